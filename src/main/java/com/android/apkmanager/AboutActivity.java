/*
 * Full-screen about page that fills its title and content text views with fixed strings once,
 * during onCreate.
 */
package com.android.apkmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing the same flag as value and mask turns fullscreen on without touching other
		// window flags; it is set before the content view is loaded.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	            WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.about);
		setupViews();
	}

	private void setupViews(){
		TextView titleText = (TextView) findViewById(R.id.abouttitle);
		TextView contentText = (TextView) findViewById(R.id.aboutcontent);
		
		titleText.setText("APK安装器\nAndroid版");
		contentText.setText("官方微博：http://weibo.example/app_team\nQQ群：1群10000001，2群10000002\n邮箱：support@mail.example\n");
	}
}
