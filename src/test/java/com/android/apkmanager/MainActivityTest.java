/*
 * Robolectric checks of the combined package and app screen. setUp puts one archive on a mounted
 * card, marks this app as a system app and installs two user apps. It then only creates the
 * activity, so the scan's progress dialog is still up until finishScan runs the rest of the
 * lifecycle. Tests return to the screen by pausing, stopping and restarting the controller, after
 * which the app list reflects the current packages.
 */
package com.android.apkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.android.apkmanager.model.MainFileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Menu id of the uninstall-all item, two past Menu.FIRST.
	 */
	private static final int UNINSTALL_ALL = Menu.FIRST + 2;
	private ShadowPackageManager packageManager;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private File apk;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apk = new File(Environment.getExternalStorageDirectory(), "download/tool.apk");
		apk.getParentFile().mkdirs();
		Files.copy(new File("target/apkmanager.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Flagging this app as a system app keeps it off the app list, leaving only the two
		// packages installed below.
		packageManager.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		for (String name : new String[] {"com.example.notes", "com.example.game"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			packageManager.installPackage(info);
		}
		// Only create runs here, because the first test needs the progress dialog still showing.
		controller = Robolectric.buildActivity(MainActivity.class).create();
		activity = controller.get();
	}

	@After
	public void resetPoints() {
		// WAPS_AD_POINTS is static, so a value set in one test would otherwise carry into the next
		// one in the same process.
		ReflectionHelpers.setStaticField(MainActivity.class, "WAPS_AD_POINTS", 0);
	}

	private void finishScan() {
		controller.start().resume().visible();
		// Delivers the scan results posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> startedIntents() {
		List<String> started = new ArrayList<String>();
		// Drains the queue of started intents, so each call sees only the intents started since
		// the previous call.
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			started.add(intent.getAction() + " " + intent.getData());
		}
		return started;
	}

	@Test
	public void showsScanProgressThenTheApkListAndATapOpensTheInstaller() {
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(activity.getString(R.string.scan_apk_str), shadowOf(progress).getMessage().toString());
		finishScan();
		assertFalse(progress.isShowing());
		ListView apks = activity.findViewById(R.id.list);
		assertEquals(1, apks.getAdapter().getCount());
		shadowOf(apks).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(apk.getAbsolutePath(), intent.getData().getPath());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void anUninstalledAppLeavesTheListOnReturnAndAKeptOneStays() {
		finishScan();
		ListView apps = activity.findViewById(R.id.list2);
		// text2 switches from the package list to the app list.
		activity.findViewById(R.id.text2).performClick();
		assertEquals(View.VISIBLE, apps.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
		String first = ((MainFileModel) apps.getAdapter().getItem(0)).getPackageName();

		// On this screen a tap starts the system uninstall screen at once, whereas on the separate
		// list screens a tap only selects.
		shadowOf(apps).performItemClick(0);
		assertEquals(List.of(Intent.ACTION_DELETE + " package:" + first), startedIntents());
		// Returning with the package still installed keeps both rows. After the package is
		// removed, the next return drops the list to one row.
		controller.pause().stop().restart().start().resume();
		assertEquals(2, apps.getAdapter().getCount());

		shadowOf(apps).performItemClick(0);
		packageManager.removePackage(first);
		controller.pause().stop().restart().start().resume();
		assertEquals(1, apps.getAdapter().getCount());
	}

	@Test
	public void uninstallAllShowsTheLimitDialogUntilUnlockedThenUninstallsEveryApp() {
		finishScan();
		shadowOf(activity).clickMenuItem(UNINSTALL_ALL);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The title shows the static WAPS_AD_POINTS, which resetPoints keeps at 0.
		assertEquals("此项需要积分解锁(现有积分0)", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您的积分不足50，无法解锁", ShadowToast.getTextOfLatestToast());
		// Read with a default of true: the failed unlock leaves the preference unwritten or true,
		// and no uninstall starts.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(MainActivity.LIMIT_PREFERENCE, true));
		assertEquals(List.of(), startedIntents());

		// At exactly 50 points the unlock succeeds and stores false under
		// MainActivity.LIMIT_PREFERENCE.
		ReflectionHelpers.setStaticField(MainActivity.class, "WAPS_AD_POINTS", 50);
		shadowOf(activity).clickMenuItem(UNINSTALL_ALL);
		// Clicks the positive button of the dialog captured on the first attempt, after the menu
		// item is chosen again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(MainActivity.LIMIT_PREFERENCE, true));
		shadowOf(activity).clickMenuItem(UNINSTALL_ALL);
		// Once unlocked, the menu item uninstalls at once, starting one delete intent per user
		// app.
		assertEquals(2, startedIntents().size());
	}
}
