/*
 * Drives the package install screen against a fake SD card holding two copies of the built
 * resource archive and one text file. setUp makes AsyncTask run inline and mounts storage, so the
 * scan finishes inside start. Tests select rows by item clicks, press the install button or menu
 * item 0, and then read started intents, toasts and files in /data/app. Menu item 0 is the one-tap
 * install; it skips the points dialog only when LIMIT_PREFERENCE is stored as true.
 */
package com.android.apkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InstallAppActivityTest {
	/**
	 * The build's packaged resources serve as a real archive, so the PackageManager can read a
	 * label and version from it. The build must have produced this file before the tests run.
	 */
	private static final File RESOURCE_APK = new File("target/apkmanager.ap_");
	private File sdCard;
	/**
	 * Target of the one-tap install copies. tearDown removes them so each test starts without
	 * them.
	 */
	private final File dataApp = new File("/data/app");
	private File first;
	private File second;

	@Before
	public void setUp() throws Exception {
		// Runs each AsyncTask on the calling thread, so the scan is done by the time start
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdCard = Environment.getExternalStorageDirectory();
		first = copyApk(new File(sdCard, "download/first.apk"));
		// The nested folder and upper-case extension check that the scan recurses and matches
		// case-insensitively.
		second = copyApk(new File(sdCard, "backup/apps/second.APK"));
		// The scan must ignore this file, which keeps the expected count at two.
		Files.write(new File(sdCard, "download/notes.txt").toPath(), "not a package".getBytes());
	}

	@After
	public void tearDown() {
		// Runs even when a test copied nothing; delete simply returns false for an absent file.
		new File(dataApp, first.getName()).delete();
		new File(dataApp, second.getName()).delete();
	}

	private static File copyApk(File to) throws Exception {
		to.getParentFile().mkdirs();
		Files.copy(RESOURCE_APK.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return to;
	}

	private InstallAppActivity start() {
		InstallAppActivity activity = Robolectric.buildActivity(InstallAppActivity.class).setup().get();
		// Lets UI updates posted by the finished scan reach the views before the assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return activity;
	}

	/** One-tap install runs in its own thread; its finish message then reaches the main looper. */
	private static void awaitToast() throws InterruptedException {
		// Polls for up to 200 rounds of 25 ms real sleep, about five seconds, advancing the main
		// looper 200 ms of virtual time each round. It returns early on the first toast and does
		// not fail on timeout, leaving that to the caller's assertion.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	private static String text(InstallAppActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEveryApkOnTheCardWithItsLabelAndVersion() {
		InstallAppActivity activity = start();
		ListView list = activity.findViewById(R.id.list);
		assertEquals("发现安装包(2)", text(activity, R.id.show_detail_counter));
		assertEquals(View.GONE, activity.findViewById(R.id.textViewEmpty).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Builds a fresh row for position 0. Both files are the same archive, so whichever comes
		// first shows the same label and version.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("APK安装器", ((TextView) row.findViewById(R.id.app_uninstall_name)).getText().toString());
		assertEquals("版本: 1.0", ((TextView) row.findViewById(R.id.app_uninstall_version)).getText().toString());
		assertEquals("安装软件", text(activity, R.id.btn_default_conf));
	}

	@Test
	public void anEmptyCardShowsNoPackages() {
		first.delete();
		second.delete();
		InstallAppActivity activity = start();
		assertEquals("发现安装包(0)", text(activity, R.id.show_detail_counter));
		assertEquals("没有安装包", text(activity, R.id.textViewEmpty));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewEmpty).getVisibility());
	}

	@Test
	public void installButtonOpensTheInstallerForEachSelectedFile() {
		InstallAppActivity activity = start();
		ListView list = activity.findViewById(R.id.list);
		// A tap toggles the row's selection instead of installing.
		shadowOf(list).performItemClick(1);
		activity.findViewById(R.id.btn_default_conf).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		File selected = new File(intent.getData().getPath());
		// Either file may sit at position 1, because scan order follows directory listing order.
		assertTrue(selected.equals(first) || selected.equals(second));
		// With one selected row, exactly one installer intent is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void buttonAndOneTapInstallDoNothingBeforeTheScanFinishes() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AdvertisementActivity.LIMIT_PREFERENCE, true).commit();
		// AsyncTasks are queued into a list that nobody runs, so the scan never completes and the
		// screen has no rows.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		InstallAppActivity activity = start();
		activity.findViewById(R.id.btn_default_conf).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// With the flag set, one-tap install skips the dialog and still reports completion even
		// with nothing to copy.
		shadowOf(activity).clickMenuItem(0);
		awaitToast();
		assertEquals("全部安装命令已经执行，后台任务仍在继续，请稍后...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void selectAllMarksEveryRow() {
		InstallAppActivity activity = start();
		((CheckBox) activity.findViewById(R.id.btn_do_select_all)).setChecked(true);
		// Checking the select-all box marks both rows, so the button starts two installer intents
		// and then no more.
		activity.findViewById(R.id.btn_default_conf).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity() != null);
		assertTrue(shadowOf(activity).getNextStartedActivity() != null);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void oneTapInstallShowsThePointsDialogWhileLocked() {
		InstallAppActivity activity = start();
		// Without the flag in preferences, the menu item only opens the points dialog, which shows
		// zero points as a float.
		shadowOf(activity).clickMenuItem(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您现在的积分是：0.0", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void oneTapInstallCopiesTheSelectedFilesIntoDataApp() throws Exception {
		// The copy target must exist before the install runs.
		dataApp.mkdirs();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AdvertisementActivity.LIMIT_PREFERENCE, true).commit();
		InstallAppActivity activity = start();
		ListView list = activity.findViewById(R.id.list);
		shadowOf(list).performItemClick(0);
		shadowOf(activity).clickMenuItem(0);
		awaitToast();
		// One selected row yields exactly one copy, whichever file it was.
		int copied = (new File(dataApp, first.getName()).exists() ? 1 : 0) + (new File(dataApp, second.getName()).exists() ? 1 : 0);
		assertEquals(1, copied);
		assertEquals("全部安装命令已经执行，后台任务仍在继续，请稍后...", ShadowToast.getTextOfLatestToast());
	}
}
