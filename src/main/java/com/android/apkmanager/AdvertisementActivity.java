/*
 * Base activity that gates features behind a points count. A subclass calls
 * showDialog(LIMIT_DIALOG), onCreateDialog builds the dialog once through initLimitDialog, and
 * onPrepareDialog retitles it with the current points on every showing. The unlock button stores
 * LIMIT_PREFERENCE as true in the default shared preferences when WAPS_AD_POINTS is at least 50,
 * and subclasses read that flag to allow the gated action. prefs is only set in onCreate, so
 * subclasses must call super.onCreate before using it.
 */
package com.android.apkmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AdvertisementActivity extends Activity implements View.OnClickListener{
	/**
	 * Static, so a single value is shared by this class and every subclass instance; it is read
	 * for the dialog title and the unlock check.
	 */
	static float WAPS_AD_POINTS = 0;
	SharedPreferences  prefs;
	Button unLockBtn;
	Button recommendBtn;
	Button returnBtn;
	
	static final int LIMIT_DIALOG = 10001;
	static final String LIMIT_PREFERENCE = "LimitPreference";
	
	/**
	 * Builds a new dialog and rebinds the three button fields on each call; all buttons report to
	 * this activity's onClick, which tells them apart by view id.
	 */
	protected Dialog initLimitDialog(){
		Dialog mLimitDialog = new Dialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.points_dialog, null);
		mLimitDialog.setContentView(view);
		TextView textView = (TextView) view.findViewById(R.id.points_textview);
		textView.setText("感谢您使用本软件^O^,只需50积分(约下载安装一个推荐应用)就可以解锁《一键卸载》和《一键安装》两项功能，积分可以通过点击《推荐应用》按钮进入应用下载页面免费获得，里面的应用都不错啦:),推荐您使用Wifi下载，安装了软件未成功获取到积分请使用列表最下方的《找回积分》功能，蓝鲸团队在此感谢您的大力支持!!!");
		textView.setLineSpacing(3.4f, 1.0f);
		unLockBtn = (Button) view.findViewById(R.id.button1);
		recommendBtn = (Button) view.findViewById(R.id.button2);
		returnBtn = (Button) view.findViewById(R.id.button3);
		unLockBtn.setOnClickListener(this);
		recommendBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		return mLimitDialog; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case LIMIT_DIALOG:
			// The float is concatenated as is, so 0 points shows as "0.0" in the title.
			dialog.setTitle("您现在的积分是：" + WAPS_AD_POINTS);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids fall through and return null, so the framework shows no dialog for them.
		Dialog dialog = null;
		switch (id) {
		case LIMIT_DIALOG:
			dialog = initLimitDialog();
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.button1://解锁功能按钮
			// Threshold test on the float: 49.5 points fails, 50.0 passes. commit writes the flag
			// synchronously before the toast appears.
			if(WAPS_AD_POINTS >= 50) {
				prefs.edit().putBoolean(LIMIT_PREFERENCE, true).commit();
				Toast.makeText(this, "解锁成功，感谢您的支持，我们将努力为您提供更好用的应用", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "对不起，积分不足50,请您先安装推荐应用来赚取积分", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button3://返回按钮
			// dismissDialog keeps the managed dialog cached, so the next showDialog reuses it and
			// onPrepareDialog refreshes its title.
			dismissDialog(LIMIT_DIALOG);
			break;
		}
	}

}
