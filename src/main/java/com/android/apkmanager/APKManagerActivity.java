/*
 * Main screen of the app: a tab host in which each tab runs its own activity. onCreate hides the
 * title bar, loads the layout, calls QuMiConnect.ConnectQuMi with an id and secret, builds the
 * tabs and then registers this activity with PAM for push messages. setupViews inflates one
 * tab_indicator view per tab, gives it an icon and label, and binds each spec to an Intent for its
 * activity class. Tabs appear in the order they are added, not the order their specs are created.
 */
package com.android.apkmanager;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bearhuang.game.PAM;
import com.ctsxa.mean.QuMiConnect;

public class APKManagerActivity extends TabActivity {
	/**
	 * Tag strings passed to newTabSpec; TabHost identifies each tab by its tag, so these values
	 * must stay unique.
	 */
	public static final String UNINSTALL_ACTIVITY = "uninstallActivity"; 
	public static final String INSTALL_ACTIVITY = "installActivity"; 
	public static final String SETTINGS_ACTIVITY = "settingsActivity";
	public static final String ALT_ACTIVITY = "aiLeTouActivity";
	
	private LayoutInflater mLayoutInflater;
	private TabHost mTabHost;
	private TabHost.TabSpec firstTabSpec;
	private TabHost.TabSpec secondTabSpec;
	private TabHost.TabSpec thirdTabSpec;
	private TabHost.TabSpec fourTabSpec; 
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apk_manager);
		QuMiConnect.ConnectQuMi(this, "YOUR_QUMI_APP_ID", "YOUR_QUMI_APP_SECRET");
		
		// Runs after setContentView, so the tab host is taken from the loaded apk_manager layout.
		setupViews();
		
		PAM.getInstance(this).receivePushMessage(this, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private void setupViews(){
	    mLayoutInflater = LayoutInflater.from(this);
	    mTabHost = getTabHost();

	    firstTabSpec = mTabHost.newTabSpec(UNINSTALL_ACTIVITY);
	    secondTabSpec = mTabHost.newTabSpec(INSTALL_ACTIVITY);
	    thirdTabSpec = mTabHost.newTabSpec(SETTINGS_ACTIVITY); 
	    fourTabSpec = mTabHost.newTabSpec(ALT_ACTIVITY);
	    
	    // 已安装软件选项卡  
	    final View uninstalledLayout = mLayoutInflater.inflate(R.layout.tab_indicator, null);
	    final ImageView uninstalledIcon = (ImageView) uninstalledLayout.findViewById(R.id.icon);  
	    final TextView uninstalledTitle = (TextView) uninstalledLayout.findViewById(R.id.title);  
	    uninstalledIcon.setImageResource(R.drawable.app_mgr_icon_installed);
	    uninstalledTitle.setText("已安装软件");
	    // 安装包管理选项卡
	    final View apksLayout = mLayoutInflater.inflate(R.layout.tab_indicator, null);
	    final ImageView apksIcon = (ImageView) apksLayout.findViewById(R.id.icon);  
	    final TextView apksTitle = (TextView) apksLayout.findViewById(R.id.title);  
	    apksIcon.setImageResource(R.drawable.app_mgr_icon_apks);
	    apksTitle.setText("安装包管理");
	    // 设置选项卡
	    final View settingsLayout = mLayoutInflater.inflate(R.layout.tab_indicator, null);
	    final ImageView settingsIcon = (ImageView) settingsLayout.findViewById(R.id.icon);  
	    final TextView settingsTitle = (TextView) settingsLayout.findViewById(R.id.title);  
	    settingsIcon.setImageResource(R.drawable.setting_menu_current);
	    settingsTitle.setText("软件设置");
	    
	    // assign our 4th layout
	    final View altLayout = mLayoutInflater.inflate(R.layout.tab_indicator, null);
	    final ImageView altIcon = (ImageView) altLayout.findViewById(R.id.icon);  
	    final TextView altTitle = (TextView) altLayout.findViewById(R.id.title);  
	    altIcon.setImageResource(R.drawable.caipiao_icon);
	    altTitle.setText("福利彩票");
	    
	    // With setContent(Intent), the TabHost starts each activity inside its tab when that tab
	    // is first shown, not here.
	    Intent firstIntent = new Intent(this, UninstallAppActivity.class);
	    Intent secondIntent = new Intent(this, InstallAppActivity.class);
	    Intent thirdIntent = new Intent(this, SettingsActivity.class);
	    Intent fourIntent = new Intent(this, AiLeTouActivity.class);
		// setIndicator returns the same TabSpec, which lets setContent be chained on it.
		firstTabSpec.setIndicator(uninstalledLayout).setContent(firstIntent);
		secondTabSpec.setIndicator(apksLayout).setContent(secondIntent);
		thirdTabSpec.setIndicator(settingsLayout).setContent(thirdIntent);
		fourTabSpec.setIndicator(altLayout).setContent(fourIntent);
		
		// 设置选项卡不加入TabHost
		mTabHost.addTab(firstTabSpec);
		mTabHost.addTab(secondTabSpec);
		// Added third, so the fourth spec's activity takes tab index 2 and is the last tab shown.
		mTabHost.addTab(fourTabSpec);
	}
}
