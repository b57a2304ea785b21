/*
 * Shows two switchable lists on one screen: APK files found on storage, and installed non-system
 * apps. At creation a progress dialog appears while a background task scans for APK files and
 * collects installed packages, and its completion step fills the APK list. The installed list gets
 * its adapter only when its tab is tapped. Tapping an APK hands it to the system installer.
 * Tapping an installed app opens the system uninstall screen and records the package and row, so
 * onRestart can confirm the removal and drop that row. Bulk uninstall and ad removal are gated by
 * preference flags and point dialogs.
 */
package com.android.apkmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.apkmanager.adapter.APKListAdapter;
import com.android.apkmanager.adapter.AppListAdapter;
import com.android.apkmanager.model.APKFileModel;
import com.android.apkmanager.model.AppModel;
import com.android.apkmanager.model.MainFileModel;
import com.android.apkmanager.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
	private TextView leftTextView;
	private TextView rightTextView;
	private ListView apkListView;
	private ListView installedListView;
	/**
	 * Assigned by the scan task off the UI thread and null until then; onPostExecute checks it
	 * before building the adapter.
	 */
	private ArrayList<MainFileModel> apkFileList;
	/**
	 * Holds only non-system apps and is rebuilt in place by getInstalledApps; the adapter made on
	 * each right-tab tap shares this list, so removals need notifyDataSetChanged.
	 */
	private ArrayList<MainFileModel> installedAppInfoList;
	private AppListAdapter installedAppListAdapter;
	private ProgressDialog progressDialog;
	/**
	 * These three fields record a pending uninstall: the tapped row, its package, and a flag for
	 * onRestart; -1 means no row is pending.
	 */
	private int unInstallIndex = -1;
	private String unInstallPackageName;
	private boolean unInstallReturn = false;
	private SharedPreferences prefs;
	/**
	 * A missing value counts as true, which keeps bulk uninstall locked; the unlock dialog writes
	 * false.
	 */
	public static final String LIMIT_PREFERENCE = "LimitPreference";
	/**
	 * A missing value counts as false; the ad dialog writes true.
	 */
	private static final String AD_PREFERENCE = "ADPreference";

	/**
	 * showDialog receives these ids, and onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int AD_DIALOG = 1001;
	private static final int LIMIT_DIALOG = 1002;
	/**
	 * Both dialogs compare this with 50 and show it in their titles.
	 */
	private static int WAPS_AD_POINTS = 0;
	/**
	 * onPrepareDialog stores these so it can retitle the cached dialogs.
	 */
	private AlertDialog limitAlertDialog;
	private AlertDialog adAlertDialog;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features can't be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setupViews();
		// The indeterminate dialog stays up until the scan task's onPostExecute dismisses it.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.scan_apk_str), true);
		new ScanAPKFileTask(this).execute();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Runs only after an uninstall was started from the installed list; clearing the flag
		// stops later restarts from checking again.
		if (unInstallReturn)
		{
			refreshInstalledAppListView();
			unInstallReturn = false;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void setupViews()
	{
		leftTextView = (TextView) this.findViewById(R.id.text1);
		rightTextView = (TextView) this.findViewById(R.id.text2);
		apkListView = (ListView) this.findViewById(R.id.list);
		installedListView = (ListView) this.findViewById(R.id.list2);
		// The APK list shows first; the two text views act as tabs that swap visibility.
		installedListView.setVisibility(View.GONE);
		leftTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				installedListView.setVisibility(View.GONE);
				apkListView.setVisibility(View.VISIBLE);
				leftTextView.setBackgroundResource(R.drawable.selected_background);
				rightTextView.setBackgroundResource(R.drawable.unselected_background);
			}
		});

		rightTextView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				apkListView.setVisibility(View.GONE);
				installedListView.setVisibility(View.VISIBLE);
				// A new adapter is built on each tap over the current installedAppInfoList;
				// refreshInstalledAppListView needs this adapter before it can drop a row.
				installedAppListAdapter = new AppListAdapter(MainActivity.this, installedAppInfoList);
				installedListView.setAdapter(installedAppListAdapter);
				leftTextView.setBackgroundResource(R.drawable.unselected_background);
				rightTextView.setBackgroundResource(R.drawable.selected_background);
			}
		});

		apkListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions index straight into apkFileList, which backs the adapter; the cast
				// expects each entry to be an APKFileModel.
				installAPKFile(((APKFileModel) apkFileList.get(position)).getFile().getAbsolutePath());
			}
		});

		installedListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String packageName = installedAppInfoList.get(position).getPackageName();
				// uninstall the app.
				uninstallApp(packageName);
				// startActivity returns at once, so these fields are set before the user comes
				// back and onRestart reads them.
				unInstallPackageName = packageName;
				unInstallIndex = position;
				unInstallReturn = true;
			}
		});

		screenDynamicAdapting();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Tab widths are recomputed here because widthPixels changes on rotation.
		screenDynamicAdapting();
	}

	private void screenDynamicAdapting()
	{
		Display mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(displayMetrics);
		// Each tab gets half the screen width; for example 720 px gives 360 px per tab, and
		// integer division drops an odd pixel.
		int textViewWidth =  displayMetrics.widthPixels / 2;
		leftTextView.setWidth(textViewWidth);
		rightTextView.setWidth(textViewWidth);
	}
	
	/**
	 * Find out all installed applications in the OS.
	 */
	private void getInstalledApps()
	{
		// The same list object is reused when it exists, so an adapter already holding it sees the
		// new contents.
		if (installedAppInfoList == null)
		{
			installedAppInfoList = new ArrayList<MainFileModel>();
		}
		else
		{
			installedAppInfoList.clear();
		}

		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++)
		{
			PackageInfo p = packs.get(i);
			// Apps with the system flag are skipped, so only user-installed apps are listed.
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
			{
				continue;
			}

			AppModel newInfo = new AppModel();
			newInfo.setName(p.applicationInfo.loadLabel(getPackageManager()).toString());
			newInfo.setPackageName(p.packageName);
			newInfo.setVersionName(p.versionName);
			newInfo.setVersionCode(p.versionCode);
			newInfo.setIcon(p.applicationInfo.loadIcon(getPackageManager()));
			installedAppInfoList.add(newInfo);
		}
	}

	// Install the apk file according to the file path.
	private void installAPKFile(String path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(path));
		// This MIME type routes the view intent to the package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 卸载指定应用程序
	 */
	private void uninstallApp(String packageName)
	{
		// ACTION_DELETE with a package: URI shows the system uninstall confirmation; no result
		// comes back to this activity.
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		startActivity(intent);
	}

	/**
	 * Determine whether the application has been successfully uninstalled.
	 * And refresh the list to reflect the change of data.
	 */
	private void refreshInstalledAppListView()
	{
		boolean uninstalled = false;
		try
		{
			// The call throws NameNotFoundException once the package is gone, and that is the only
			// sign of a finished uninstall. If the user cancelled, the call succeeds and the row
			// stays.
			getPackageManager().getPackageInfo(unInstallPackageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			uninstalled = true;
		}

		if (uninstalled == true)
		{
			// Skips the removal when the installed tab was never opened (no adapter) or no row is
			// pending. Removing by index assumes the list has not changed since the tap.
			if (installedAppInfoList != null && installedAppListAdapter != null && unInstallIndex >= 0)
			{
				installedAppInfoList.remove(unInstallIndex);
				installedAppListAdapter.notifyDataSetChanged();
				unInstallIndex = -1;
			}
		}
	}

	/**
	 * Initilize the option menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item ids are Menu.FIRST, Menu.FIRST + 1 and Menu.FIRST + 2; onOptionsItemSelected
		// switches on these ids.
		menu.add(Menu.NONE, Menu.FIRST, 1, "反馈信息").setIcon(R.drawable.menu_feedback);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "关于作者").setIcon(R.drawable.menu_author);
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "卸载全部应用").setIcon(R.drawable.menu_move_all);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Option menu clicks the listener.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch(id)
		{
		case 0:
			// The ad dialog opens only while the ad flag is unset.
			if (!prefs.getBoolean(AD_PREFERENCE, false))
			{
				showDialog(AD_DIALOG);
			}
			break;
		
		case Menu.FIRST+2:
			// Do not use the advanced function, just pop up alert dialog.
			if(prefs.getBoolean(LIMIT_PREFERENCE, true))
			{
				showDialog(LIMIT_DIALOG);
			}
			else
			{
				// Opens one uninstall screen per listed app. These launches don't set the
				// pending-uninstall fields, so onRestart does no refresh for them.
				for(MainFileModel file : installedAppInfoList)
				{
					if(file instanceof AppModel)
					{
						AppModel app = (AppModel) file;
						String packageName = app.getPackageName();
						uninstallApp(packageName);
					}
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * onCreateDialog runs once per id and the dialog is cached, but this method runs before every
     * showing, so the titles are refreshed here with the current points.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch(id)
        {
        case AD_DIALOG:
            adAlertDialog = (AlertDialog)dialog;
            adAlertDialog.setTitle("移除广告(现有积分"+WAPS_AD_POINTS+")");
            break;
        
        case LIMIT_DIALOG:
            limitAlertDialog = (AlertDialog)dialog;
            limitAlertDialog.setTitle("此项需要积分解锁(现有积分"+WAPS_AD_POINTS+")");
            break;

        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }
	
	/**
	 * Unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case AD_DIALOG:
			dialog = buildADDialog();
			break;

		case LIMIT_DIALOG:
			dialog = buildLimitDialog();
			break;
		}

		return dialog;
	}

	/**
	 * The positive button stores AD_PREFERENCE as true only when the points reach 50; otherwise it
	 * shows a toast. The negative button only closes the dialog.
	 */
	private Dialog buildADDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String promptInfo = "您需要50积分才能使用【移除广告】功能，请按【免费获取积分】按钮进入推荐软件列表，下载推荐应用后安装一次即可获得对应的积分奖励，快来试试吧!\n(注意：下载软件安装后至少启动一次才能成功获取积分。)";
		builder.setMessage(promptInfo);
		builder.setTitle("您的积分是：" + WAPS_AD_POINTS);
		builder.setNegativeButton("免费获取积分", new DialogInterface.OnClickListener()
		{
			// An empty listener, so the button only dismisses the dialog.
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		builder.setPositiveButton("移除广告", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// With 49 points, for example, the shortfall toast appears and the flag stays
				// false.
				if (WAPS_AD_POINTS >= 50)
				{
					Toast.makeText(MainActivity.this, "擦除成功,重启应用生效", Toast.LENGTH_SHORT).show();
					// commit writes synchronously, so the flag is stored before the next menu tap
					// reads it.
					prefs.edit().putBoolean(AD_PREFERENCE, true).commit();
				}
				else
				{
					Toast.makeText(MainActivity.this, "积分不足50，无法擦除", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return builder.create();
	}

	/**
	 * Works like buildADDialog, but the positive button clears LIMIT_PREFERENCE once the points
	 * reach 50.
	 */
	private Dialog buildLimitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String promptInfo = "您需要50积分才能使用【积分解锁】功能，请按【免费获取积分】按钮进入精品应用推荐，下载精品应用安装获得对应的积分奖励，快来试试吧！(注意：安装成功后至少打开一次才能成功获取积分!)";
		builder.setMessage(promptInfo);
		builder.setTitle("此项需要积分解锁(现有积分" + WAPS_AD_POINTS + ")");
		builder.setNegativeButton("免费获取积分", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		builder.setPositiveButton("积分解锁", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (WAPS_AD_POINTS >= 50)
				{
					Toast.makeText(MainActivity.this, "解锁成功", Toast.LENGTH_SHORT).show();
					// Writing false lets the next bulk-uninstall menu tap run the uninstall loop
					// instead of this dialog.
					prefs.edit().putBoolean(LIMIT_PREFERENCE, false).commit();
				}
				else
				{
					Toast.makeText(MainActivity.this, "您的积分不足50，无法解锁", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return builder.create();
	}
	
	/**
	 * Scan all APK files by a background thread.
	 */
	private class ScanAPKFileTask extends AsyncTask<String, Void, String>
	{
		private Context context;

		public ScanAPKFileTask(Context context)
		{
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// This runs on a worker thread, filling apkFileList and rebuilding
			// installedAppInfoList before onPostExecute touches any views.
			FileHelper fileHelper = new FileHelper(context);
			apkFileList = fileHelper.scanAllAPKFile();
			getInstalledApps();
			return null;
		}

		protected void onPostExecute(String err)
		{
			try
			{
				// Any exception from dismissing is only printed, so the list setup below still
				// runs.
				progressDialog.dismiss();
				progressDialog = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (apkFileList != null)
			{
				APKListAdapter apkListAdapter = new APKListAdapter(MainActivity.this, apkFileList);
				apkListView.setAdapter(apkListAdapter);
			}
			// The left tab is marked selected once the APK list is filled.
			leftTextView.setBackgroundResource(R.drawable.selected_background);
		}
	}
}
