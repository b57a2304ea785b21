/*
 * Robolectric checks of the main tab screen, the manifest entries and the lottery screen. The tab
 * test reads the shadow's private tabSpecs list by reflection, because the shadow TabHost records
 * tabs without starting their screens. It joins each tab's indicator title with the short class
 * name of that tab's content intent. The component test resolves three classes through the
 * PackageManager, which only succeeds when the manifest declares them.
 */
package com.android.apkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APKManagerActivityTest {
	@Test
	public void showsThreeTabsInOrderEachOpeningItsScreen() {
		APKManagerActivity activity = Robolectric.buildActivity(APKManagerActivity.class).setup().get();
		List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(shadowOf(activity.getTabHost()), "tabSpecs");
		List<String> shown = new ArrayList<String>();
		for (TabHost.TabSpec tab : tabs) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tab);
			TextView title = spec.getIndicatorAsView().findViewById(R.id.title);
			// getShortClassName drops the package prefix and leaves a leading dot, as in
			// .UninstallAppActivity.
			shown.add(title.getText() + " " + spec.getContentAsIntent().getComponent().getShortClassName());
		}
		assertEquals(List.of("已安装软件 .UninstallAppActivity", "安装包管理 .InstallAppActivity",
				"福利彩票 .AiLeTouActivity"), shown);
	}

	@Test
	public void pushAdComponentsResolveFromTheManifest() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		// getActivityInfo and its sibling calls throw NameNotFoundException for an undeclared
		// component, so a missing entry fails the test rather than returning null.
		assertEquals(COMA.class.getName(), pm.getActivityInfo(new ComponentName(context, COMA.class), 0).name);
		assertEquals(COMR.class.getName(), pm.getReceiverInfo(new ComponentName(context, COMR.class), 0).name);
		assertEquals(COMS.class.getName(), pm.getServiceInfo(new ComponentName(context, COMS.class), 0).name);
	}

	@Test
	public void lotteryTabLoadsItsPageInsideTheWebView() {
		AiLeTouActivity activity = Robolectric.buildActivity(AiLeTouActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		assertEquals(AiLeTouActivity.LOTTERY_URL, shadowOf(webView).getLastLoadedUrl());
		// A non-null client is what keeps link clicks inside this WebView.
		assertTrue(shadowOf(webView).getWebViewClient() != null);
	}
}
