/*
 * Tab that lists APK files with checkboxes and installs the checked ones. onCreate starts
 * ScanApkTask, which shows a spinner, fills apkFileList through FileHelper.scanAllAPKFile in the
 * background, and then posts HANDLER_SCAN_FINISH_MSG so that mHandler, on the main thread,
 * dismisses the spinner and builds the adapter. Selection lives in the adapter's isSelectedMap,
 * keyed by list position, and is read by the install button, the select-all box and the menu
 * action. The menu action is gated by the base class's LIMIT_PREFERENCE; when that is set, it
 * copies the checked files with shell commands on a separate thread.
 */
package com.android.apkmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.apkmanager.adapter.APKListAdapter;
import com.android.apkmanager.adapter.MainListViewAdapter;
import com.android.apkmanager.model.APKFileModel;
import com.android.apkmanager.model.MainFileModel;
import com.android.apkmanager.util.FileHelper;
import com.android.apkmanager.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class InstallAppActivity extends AdvertisementActivity {
	private ListView mListView;
	private TextView showDetailCounterText;
	private ArrayList<MainFileModel> apkFileList;
	private APKListAdapter adapter;
	private ProgressDialog mProgressDialog;
	private ProgressDialog installProgressDialog;
	private CheckBox allCheckBox;
	private Button installButton;
	private TextView emptyText;
	
	/**
	 * Message codes for mHandler; 10001 matches LIMIT_DIALOG, but message codes and dialog ids
	 * live in separate spaces and cannot clash.
	 */
	private static final int HANDLER_SCAN_FINISH_MSG = 10001; //通知扫描
	private static final int HANDLER_INSTALL_FINISH_MSG = 10002;
	private static final int HANDLER_INSTALL_MSG = 10003;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; worker threads only post codes to it.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANDLER_SCAN_FINISH_MSG:
				//扫描完成
				//取消进度对话框
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				//传递数据
				if(apkFileList != null && apkFileList.size() !=0){	
					// The adapter is only built when the scan found at least one file; on a null
					// or empty result it stays as it was, which the click handlers check before
					// use.
					adapter = new APKListAdapter(InstallAppActivity.this,apkFileList);
					mListView.setAdapter(adapter);
					
					showDetailCounterText.setText("发现安装包("+apkFileList.size()+")");
					emptyText.setVisibility(View.GONE);
				}
				else
				{
					// Null and empty scan results are both shown as a count of zero, with the
					// empty label made visible.
					showDetailCounterText.setText("发现安装包(0)");
					emptyText.setText("没有安装包");
					emptyText.setVisibility(View.VISIBLE);
				}
				break;
				
			case HANDLER_INSTALL_FINISH_MSG:
				//安装完成
				//取消进度对话框
				if(installProgressDialog != null){
					installProgressDialog.dismiss();
				}
				// Sent only after every shell command has returned, whatever their results.
				Toast.makeText(InstallAppActivity.this, "全部安装命令已经执行，后台任务仍在继续，请稍后...", Toast.LENGTH_LONG).show();
				break;
				
			case HANDLER_INSTALL_MSG:
				//安装中
				//更新进度对话框的提示信息
				if(installProgressDialog != null){
					// msg.obj is cast to String, so a sender must attach a String or this throws
					// ClassCastException.
					installProgressDialog.setMessage((String) msg.obj);
				}
				break;
			}
		}

	};
	
	/**
	 * Performs the same scan as ScanApkTask but reports only through the handler, with no spinner
	 * of its own.
	 */
	private Runnable ScanApkThread = new Runnable(){

		@Override
		public void run() {
			FileHelper fileHelper = new FileHelper(InstallAppActivity.this);
			apkFileList = fileHelper.scanAllAPKFile();
			mHandler.sendEmptyMessage(HANDLER_SCAN_FINISH_MSG);
		}
		
	};
	
	private Runnable InstallApkThread = new Runnable(){

		@Override
		public void run() {
			// Started in its own thread, as the shell copies block. The finish message is sent
			// after the loop whatever the shell commands return; no adapter means no scan result
			// yet, and so no selection.
			for (int i = 0, len = adapter == null ? 0 : apkFileList.size(); i < len; i++){
				boolean select = adapter.isSelectedMap.get(i);
				if (select) {
					APKFileModel item = (APKFileModel) apkFileList.get(i);
					String filePath = item.getFile().getAbsolutePath();
					// 路径加引号，防止文件名中的特殊字符被shell解释
					String cmd = "cp '"+ filePath.replace("'", "'\\''") + "' /data/app";
					 // Each selected file gets its own command, run one after another in list
					 // order on this thread.
					 Utils.executeShellCmd(cmd);
				}
			}
			mHandler.sendEmptyMessage(HANDLER_INSTALL_FINISH_MSG);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.apps_manager);

		setupViews();

		// A new scan runs on every onCreate, so a recreated activity rescans and rebuilds its
		// list.
		new ScanApkTask(this).execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the value that onOptionsItemSelected matches.
		menu.add(0, 0, 0, "一键安装(需root)").setIcon(getResources().getDrawable(R.drawable.menu_move_all));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 0){
			// The preference defaults to false, so until the unlock succeeds the limit dialog is
			// shown instead.
			if(prefs.getBoolean(AdvertisementActivity.LIMIT_PREFERENCE, false) == true)
			{
				// The dialog is created on the main thread before the worker starts, so the finish
				// message always finds a dialog to dismiss.
				initInstallProgressDialog();
				new Thread(InstallApkThread).start();
			}else{
				showDialog(AdvertisementActivity.LIMIT_DIALOG);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called from onPreExecute on the main thread, so the spinner is up before the background scan
	 * begins.
	 */
	private void initProgressDialog(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在扫描SD卡上的安装包...");
		mProgressDialog.show();
	}
	
	private void initInstallProgressDialog(){
		installProgressDialog = new ProgressDialog(this);
		installProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		installProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		installProgressDialog.setMessage("正在一键安装所选软件...");
		installProgressDialog.show();
	}

	private void setupViews() {
		showDetailCounterText = (TextView) findViewById(R.id.show_detail_counter);
		mListView = (ListView) findViewById(R.id.list);
		emptyText = (TextView) findViewById(R.id.textViewEmpty);
		installButton = (Button) findViewById(R.id.btn_default_conf);
		allCheckBox = (CheckBox) findViewById(R.id.btn_do_select_all);
		
		/***防止item里面的控件抢走item的焦点，导致item不能选中****/
        mListView.setItemsCanFocus(false); 
        // Each row's tag is cast to MainListViewAdapter.ViewHolder; the box is toggled first and
        // its new state is then mirrored into isSelectedMap at the clicked position.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				MainListViewAdapter.ViewHolder holder = (MainListViewAdapter.ViewHolder) view.getTag();
				holder.checkBox.toggle(); 
				if(adapter!=null){
					adapter.isSelectedMap.put(position, holder.checkBox.isChecked());
				}
			}
    	});
        
		/***安装所选软件***/
		installButton.setText("安装软件");
		// For each checked position, starts one system installer Intent in list order, so several
		// install screens can stack; before any scan result exists, the click does nothing.
		installButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(adapter == null){
					return;
				}
				for (int i = 0, len = apkFileList.size(); i < len; i++){
					boolean select = adapter.isSelectedMap.get(i);
					if (select) {
						APKFileModel item = (APKFileModel) apkFileList.get(i);
						String filePath = item.getFile().getAbsolutePath();
						installAPKFile(filePath);
					}
				}
			}
		});
		
	    
		// Writes the new state for every position, then notifyDataSetChanged redraws the visible
		// rows from the map.
		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(adapter == null){
					return;
				}
				for (int i = 0, len = apkFileList.size(); i < len; i++){
					adapter.isSelectedMap.put(i, isChecked);
				}
	            adapter.notifyDataSetChanged();
     		}
			
		});

	}
	
    /***安装软件***/  
    private void installAPKFile(String path) {
    	Intent intent = new Intent(Intent.ACTION_VIEW); 
    	Uri data = Uri.fromFile(new File(path));  
    	intent.setDataAndType(data, "application/vnd.android.package-archive");  
    	startActivity(intent);
    }  


	/**
	 * Background scan used by onCreate; its String parameter and result are unused, and
	 * doInBackground always returns null.
	 */
	private class ScanApkTask extends AsyncTask<String, Void, String> {

		private Context context;

		public ScanApkTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			initProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			FileHelper fileHelper = new FileHelper(InstallAppActivity.this);
			apkFileList = fileHelper.scanAllAPKFile();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread once doInBackground has returned, and routes the result
			// through the same handler code that builds the list.
			mHandler.sendEmptyMessage(HANDLER_SCAN_FINISH_MSG);
		}

	}

}
