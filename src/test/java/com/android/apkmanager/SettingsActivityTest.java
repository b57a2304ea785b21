/*
 * Robolectric checks of the settings list by row position: row 0 opens the points dialog, row 2
 * rates, row 3 shares and row 6 opens about. setUp idles the main looper so anything the screen
 * posts on creation runs first. resetPoints clears the static points counter that tests set
 * directly. The unlock rule checked here is a threshold of 50 points, with success stored as true
 * under AdvertisementActivity.LIMIT_PREFERENCE.
 */
package com.android.apkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private SettingsActivity activity;
	private ListView list;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		list = activity.findViewById(R.id.settings_list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void resetPoints() {
		// WAPS_AD_POINTS is a static field and survives between tests in the same process.
		AdvertisementActivity.WAPS_AD_POINTS = 0;
	}

	private Dialog openPointsDialog() {
		shadowOf(list).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void showsSevenRows() {
		assertEquals(7, list.getAdapter().getCount());
		// Row 6 is the last of the seven rows.
		assertEquals("关于", ((TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.item_title)).getText().toString());
	}

	@Test
	public void pointsDialogShowsThePointsAndRefusesToUnlockBelowFifty() {
		Dialog dialog = openPointsDialog();
		assertEquals("您现在的积分是：0.0", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("对不起，积分不足50,请您先安装推荐应用来赚取积分", ShadowToast.getTextOfLatestToast());
		// A refused unlock writes nothing, so the key is absent rather than false.
		assertFalse(prefs.contains(AdvertisementActivity.LIMIT_PREFERENCE));
	}

	@Test
	public void pointsDialogUnlocksWithFiftyPointsAndTheRowThenToasts() {
		AdvertisementActivity.WAPS_AD_POINTS = 50;
		Dialog dialog = openPointsDialog();
		// The title shows the points as a float, so 50 appears as 50.0.
		assertEquals("您现在的积分是：50.0", shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(prefs.getBoolean(AdvertisementActivity.LIMIT_PREFERENCE, false));
		assertEquals("解锁成功，感谢您的支持，我们将努力为您提供更好用的应用", ShadowToast.getTextOfLatestToast());

		// button3 closes the dialog. Row 0 then only toasts, because the unlock is stored.
		dialog.findViewById(R.id.button3).performClick();
		assertFalse(dialog.isShowing());
		shadowOf(list).performItemClick(0);
		assertEquals("恭喜，一键安装卸载功能已开启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateRowOpensTheMarketPageOfThisApp() {
		shadowOf(list).performItemClick(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The market URI carries this app's package name.
		assertEquals("market://details?id=com.android.apkmanager", intent.getDataString());
	}

	@Test
	public void rateRowWithoutAStoreToastsInsteadOfCrashing() {
		// Makes startActivity fail when no activity resolves the intent, as on a device without a
		// store; the screen is expected to catch this and toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(list).performItemClick(2);
		assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareRowOpensAChooserForPlainText() {
		shadowOf(list).performItemClick(3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		// The chooser wraps the actual share intent in EXTRA_INTENT.
		Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
	}

	@Test
	public void aboutRowOpensAboutWithTitleAndContact() {
		shadowOf(list).performItemClick(6);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Starts the about screen from the exact intent the settings row produced, so its extras
		// reach it.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("APK安装器\nAndroid版", ((TextView) about.findViewById(R.id.abouttitle)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.aboutcontent)).getText().toString().contains("support@mail.example"));
	}
}
