/*
 * Lists user-installed apps and uninstalls the ones the user checks. ScanAppTask fills
 * installedAppInfoList off the main thread and then posts HANDLER_SCAN_FINISH_MSG to mHandler,
 * which builds a new AppListAdapter for the list. The adapter's isSelectedMap, keyed by list
 * position, holds the checks set by row taps and by the select-all box. The button opens one
 * system uninstall dialog per checked package and sets uninstallBack so that onResume rescans. The
 * menu item instead runs pm uninstall in a worker thread when LIMIT_PREFERENCE is on, and rescans
 * when that thread finishes.
 */
package com.android.apkmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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

import com.android.apkmanager.adapter.AppListAdapter;
import com.android.apkmanager.adapter.MainListViewAdapter;
import com.android.apkmanager.model.AppModel;
import com.android.apkmanager.model.MainFileModel;
import com.android.apkmanager.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UninstallAppActivity extends AdvertisementActivity {

	private ArrayList<MainFileModel> installedAppInfoList;
	private TextView showDetailCounterText;
	private TextView emptyText;
	private ListView mListView;
	private Button uninstallButton;
	private CheckBox allCheckBox;
	private ProgressDialog mProgressDialog;
	private AppListAdapter adapter;
	private ProgressDialog uninstallProgressDialog;
	/**
	 * Set once the button has launched uninstall dialogs; onResume consumes it to rescan when the
	 * user comes back.
	 */
	private boolean uninstallBack;

	private static final int HANDLER_SCAN_FINISH_MSG = 10001;
	private static final int HANDLER_UNINSTALL_FINISH_MSG = 10002;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may update views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case HANDLER_SCAN_FINISH_MSG:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// A null list means no scan has stored results yet; both cases show the empty text
				// with a count of 0.
				if (installedAppInfoList == null
						|| installedAppInfoList.size() == 0) {
					showDetailCounterText.setText("已安装软件(0)");
					emptyText.setVisibility(View.VISIBLE);
				} else {
					// A new adapter per scan, so its isSelectedMap positions index this new list.
					adapter = new AppListAdapter(UninstallAppActivity.this,
							installedAppInfoList);
					mListView.setAdapter(adapter);
					showDetailCounterText.setText("已安装软件("
							+ installedAppInfoList.size() + ")");
					emptyText.setVisibility(View.GONE);
				}
				break;
				
			case HANDLER_UNINSTALL_FINISH_MSG:
				if (uninstallProgressDialog != null) {
					uninstallProgressDialog.dismiss();
					// uninstallProgressDialog is always set before UnInstallApkThread is started, so
					// this rescan follows every bulk uninstall.
					new ScanAppTask(UninstallAppActivity.this).execute();
				}
				// The toast is shown even when no uninstall dialog exists.
				Toast.makeText(UninstallAppActivity.this,
						"卸载命令已经执行完成", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apps_manager);
		setupViews();
		new ScanAppTask(this).execute();
		// onCreate has already started a scan, so the first onResume does not start a second one.
		uninstallBack = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (uninstallBack) {
			new ScanAppTask(UninstallAppActivity.this).execute();
			uninstallBack = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the id that onOptionsItemSelected checks for.
		menu.add(0, 0, 0, "一键卸载(需root)").setIcon(getResources().getDrawable(R.drawable.menu_move_all));
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Scans on whichever thread runs it, then posts the finish message so the list is built on the
	 * main thread.
	 */
	private Runnable ScanAppThread = new Runnable() {

		@Override
		public void run() {
			getInstalledApps();
			mHandler.sendEmptyMessage(HANDLER_SCAN_FINISH_MSG);
		}
	};
	
	
	private Runnable UnInstallApkThread = new Runnable() {

		@Override
		public void run() {
			// No adapter until the first scan has finished, so nothing is selected yet.
			int len = adapter == null ? 0 : installedAppInfoList.size();
			for (int i = 0; i < len; i++) {
				boolean isSelected = adapter.isSelectedMap.get(i);
				if (isSelected) {
					AppModel app = (AppModel) installedAppInfoList.get(i);
					String packageName = app.getPackageName();
					// Each checked package gets its own shell pm uninstall call, with no
					// confirmation dialog; the menu title marks this action as needing root.
					String cmd = "pm uninstall " + packageName;
					Utils.executeShellCmd(cmd);
				}
			}
			mHandler.sendEmptyMessage(HANDLER_UNINSTALL_FINISH_MSG);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			// If LIMIT_PREFERENCE is not set, LIMIT_DIALOG is shown instead and nothing is
			// uninstalled.
			if (prefs.getBoolean(LIMIT_PREFERENCE, false)) {
				initUninstallProgressDialog();
				// The shell commands block, so the loop runs in its own thread; its finish message
				// comes back through mHandler.
				new Thread(UnInstallApkThread).start();
			} else {
				showDialog(LIMIT_DIALOG);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void initUninstallProgressDialog() {
		uninstallProgressDialog = new ProgressDialog(this);
		uninstallProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		uninstallProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		uninstallProgressDialog.setMessage("正在一键卸载所选软件...");
		uninstallProgressDialog.show();
	}

	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在扫描已安装软件...");
		mProgressDialog.show();
	}

	private void setupViews() {
		showDetailCounterText = (TextView) findViewById(R.id.show_detail_counter);
		mListView = (ListView) findViewById(R.id.list);
		emptyText = (TextView) findViewById(R.id.textViewEmpty);
		uninstallButton = (Button) findViewById(R.id.btn_default_conf);
		allCheckBox = (CheckBox) findViewById(R.id.btn_do_select_all);
		// Lets the row, rather than its CheckBox, take focus, so this listener runs on a tap
		// anywhere in the row.
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Toggles the row's box through the holder in its tag, then stores the box's new
				// state by position so the choice survives row recycling.
				MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) view.getTag();
				viewHolder.checkBox.toggle();
				if (adapter != null)
					adapter.isSelectedMap.put(position,
							viewHolder.checkBox.isChecked());
			}

		});

		uninstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// no adapter, and so no selection, until the first scan has finished
				if (adapter == null) {
					return;
				}
				int len = installedAppInfoList.size();
				// Each startActivity opens a separate system uninstall dialog, and the user
				// confirms each one.
				for (int i = 0; i < len; i++) {
					boolean isSelected = adapter.isSelectedMap.get(i);
					if (isSelected) {
						AppModel app = (AppModel) installedAppInfoList.get(i);
						String packageName = app.getPackageName();
						uninstallApp(packageName);
					}
				}
				// The rescan waits for onResume, after the dialogs close, since the set of
				// installed apps may have changed by then.
				uninstallBack = true;
			}
		});

		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// no adapter exists while the list is empty
				if (adapter == null) {
					return;
				}
				// Marks every position with the new state, then redraws so the visible rows show
				// it.
				int len = installedAppInfoList.size();
				for (int i = 0; i < len; i++) {
					adapter.isSelectedMap.put(i, isChecked);
				}
				adapter.notifyDataSetChanged();
			}

		});
	}

	private void uninstallApp(String packageName) {
		// ACTION_DELETE with a package: URI asks the system to uninstall that package after the
		// user confirms.
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		startActivity(intent);
	}

	/**
	 * Fills a new list and only then swaps it in, so the list that the shown adapter reads never
	 * changes under it.
	 */
	private void getInstalledApps() {
		ArrayList<MainFileModel> apps = new ArrayList<MainFileModel>();
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// skip system apps
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				AppModel newInfo = new AppModel();
				// Labels and icons are loaded here, so when ScanAppTask runs this, that work stays
				// off the main thread.
				newInfo.setName(p.applicationInfo
						.loadLabel(getPackageManager()).toString());
				newInfo.setPackageName(p.packageName);
				newInfo.setVersionName(p.versionName);
				newInfo.setVersionCode(p.versionCode);
				newInfo.setSourcePath(p.applicationInfo.sourceDir);
				newInfo.setIcon(p.applicationInfo.loadIcon(getPackageManager()));
				apps.add(newInfo);
			}
		}
		installedAppInfoList = apps;
	}

	/**
	 * Shows the scan dialog, scans in the background, then hands the result to mHandler; the
	 * String type parameters carry no data.
	 */
	private class ScanAppTask extends AsyncTask<String, Void, String> {
		private Context context;

		public ScanAppTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			initProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			getInstalledApps();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Sending the finish message reuses the handler's view update, which also dismisses
			// the scan dialog.
			mHandler.sendEmptyMessage(HANDLER_SCAN_FINISH_MSG);
		}

	}

}
