/*
 * Robolectric checks of the app uninstall screen against a fake PackageManager holding two user
 * apps and one system app. Rows are selected by tapping them or with the select-all box. The
 * button starts one ACTION_DELETE intent per selected app. Once LIMIT_PREFERENCE is true, menu
 * item 0 runs pm uninstall commands on a background thread, and the tests wait for its completion
 * toast. The command lines run by that path are read back from the file named by the PM_LOG
 * environment variable.
 */
package com.android.apkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.apkmanager.model.MainFileModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UninstallAppActivityTest {
	/**
	 * The PM_LOG environment variable must be set; otherwise new File(null) throws
	 * NullPointerException and class initialisation fails.
	 */
	private static final File PM_LOG = new File(System.getenv("PM_LOG"));
	private ShadowPackageManager packageManager;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each test starts with no log, so a missing log later shows that no command ran.
		PM_LOG.delete();
		packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The app itself counts as a system app here, so the list holds only the apps below.
		packageManager.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		install("com.example.notes", 0);
		install("com.example.game", 0);
		// The system app must never appear, which keeps the expected count at two.
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
	}

	private void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		packageManager.installPackage(info);
	}

	private static void idle() {
		// Advances the main looper 200 ms of virtual time, running any posts delayed by up to that
		// much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** One-tap uninstall runs in its own thread; its finish message then reaches the main looper. */
	private static void awaitToast() throws InterruptedException {
		// Runs up to 200 rounds of 25 ms real sleep, about five seconds, since the work runs on a
		// real thread. It stops at the first toast and leaves failure to the caller's assertion.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			idle();
		}
	}

	private static UninstallAppActivity start(ActivityController<UninstallAppActivity> controller) {
		// setup runs create through resume, and with inline AsyncTasks the scan ends inside it.
		controller.setup();
		idle();
		return controller.get();
	}

	private static List<String> startedDeletes(UninstallAppActivity activity) {
		List<String> packages = new ArrayList<String>();
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_DELETE, intent.getAction());
			// The data has the form package:<name>.
			packages.add(intent.getData().toString());
		}
		return packages;
	}

	@Test
	public void listsTheUserAppsButNoSystemApp() {
		UninstallAppActivity activity = start(Robolectric.buildActivity(UninstallAppActivity.class));
		ListView list = activity.findViewById(R.id.list);
		assertEquals("已安装软件(2)", ((TextView) activity.findViewById(R.id.show_detail_counter)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.textViewEmpty).getVisibility());
	}

	@Test
	public void noUserAppsShowsTheEmptyText() {
		packageManager.removePackage("com.example.notes");
		packageManager.removePackage("com.example.game");
		UninstallAppActivity activity = start(Robolectric.buildActivity(UninstallAppActivity.class));
		TextView empty = activity.findViewById(R.id.textViewEmpty);
		assertEquals("已安装软件(0)", ((TextView) activity.findViewById(R.id.show_detail_counter)).getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.uninstall_msg_no_app_installed), empty.getText().toString());
	}

	@Test
	public void uninstallButtonOpensTheSystemScreenForEachSelectedAppAndRescansOnReturn() {
		ActivityController<UninstallAppActivity> controller = Robolectric.buildActivity(UninstallAppActivity.class);
		UninstallAppActivity activity = start(controller);
		ListView list = activity.findViewById(R.id.list);
		String tapped = "package:" + ((MainFileModel) list.getAdapter().getItem(1)).getPackageName();
		shadowOf(list).performItemClick(1);
		// The tap must also update the visible checkbox, not only the selection map.
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.app_uninstall_chk)).isChecked());
		activity.findViewById(R.id.btn_default_conf).performClick();
		assertEquals(List.of(tapped), startedDeletes(activity));

		List<Runnable> rescans = new ArrayList<Runnable>();
		// From here on, AsyncTasks are queued instead of run, so the rescan triggered on return
		// can be run by hand.
		ShadowPausedAsyncTask.overrideExecutor(rescans::add);
		packageManager.removePackage(tapped.substring("package:".length()));
		controller.pause().stop().restart().start().resume();
		// Runs the background part on this thread, while its result is still posted to the main
		// looper.
		rescans.get(0).run();
		// The shown list keeps its rows until the rescan's result reaches the main thread.
		assertEquals(2, list.getAdapter().getCount());
		idle();
		// After idling, the removed app is gone from the list.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void buttonAndOneTapUninstallDoNothingBeforeTheFirstScanFinishes() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AdvertisementActivity.LIMIT_PREFERENCE, true).commit();
		// The scan is queued and never run, so the screen has no rows.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		UninstallAppActivity activity = start(Robolectric.buildActivity(UninstallAppActivity.class));
		activity.findViewById(R.id.btn_default_conf).performClick();
		assertEquals(List.of(), startedDeletes(activity));
		shadowOf(activity).clickMenuItem(0);
		awaitToast();
		// Completion is reported even with nothing selected, while no pm command ran.
		assertEquals("卸载命令已经执行完成", ShadowToast.getTextOfLatestToast());
		assertFalse(PM_LOG.exists());
	}

	@Test
	public void tappingARowTwiceUnselectsIt() {
		UninstallAppActivity activity = start(Robolectric.buildActivity(UninstallAppActivity.class));
		ListView list = activity.findViewById(R.id.list);
		shadowOf(list).performItemClick(0);
		// The second tap toggles the selection back off.
		shadowOf(list).performItemClick(0);
		activity.findViewById(R.id.btn_default_conf).performClick();
		assertEquals(List.of(), startedDeletes(activity));
	}

	@Test
	public void selectAllSelectsEveryAppAndClearingItSelectsNone() {
		UninstallAppActivity activity = start(Robolectric.buildActivity(UninstallAppActivity.class));
		CheckBox all = activity.findViewById(R.id.btn_do_select_all);
		all.setChecked(true);
		activity.findViewById(R.id.btn_default_conf).performClick();
		List<String> deleted = startedDeletes(activity);
		// Sorted because the scan does not fix row order.
		Collections.sort(deleted);
		assertEquals(List.of("package:com.example.game", "package:com.example.notes"), deleted);
		// Clearing the box unselects every row.
		all.setChecked(false);
		activity.findViewById(R.id.btn_default_conf).performClick();
		assertEquals(List.of(), startedDeletes(activity));
	}

	@Test
	public void oneTapUninstallShowsThePointsDialogWhileLocked() {
		UninstallAppActivity activity = start(Robolectric.buildActivity(UninstallAppActivity.class));
		shadowOf(activity).clickMenuItem(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The points dialog is identified by its points text view.
		assertNotNull(dialog.findViewById(R.id.points_textview));
		assertFalse(PM_LOG.exists());
	}

	@Test
	public void oneTapUninstallRunsPmUninstallForTheSelectedAppsOnceUnlocked() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(AdvertisementActivity.LIMIT_PREFERENCE, true).commit();
		UninstallAppActivity activity = start(Robolectric.buildActivity(UninstallAppActivity.class));
		ListView list = activity.findViewById(R.id.list);
		ListAdapter before = list.getAdapter();
		String selected = ((MainFileModel) before.getItem(0)).getPackageName();
		shadowOf(list).performItemClick(0);
		shadowOf(activity).clickMenuItem(0);
		awaitToast();
		// Exactly one line, because only the tapped app was uninstalled, as pm uninstall followed
		// by its package name.
		assertEquals(List.of("pm uninstall " + selected), Files.readAllLines(PM_LOG.toPath()));
		assertEquals("卸载命令已经执行完成", ShadowToast.getTextOfLatestToast());
		// The adapter is replaced once the commands finish, so the list was rebuilt.
		assertNotSame(before, list.getAdapter());
	}
}
