/*
 * A runnable walk-through rather than an assertion test. It resolves the launcher intent from the
 * manifest and starts that activity, which must be a TabActivity. It then starts the screen behind
 * every tab and prints the tab title, class and visible content. AsyncTasks run inline and the
 * main looper is idled after each start, so screens that scan in the background print their loaded
 * state.
 */
package com.android.apkmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Starts the app from the manifest's launcher intent and prints each tab and what its screen shows.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity main = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		// The cast fails if the launcher activity is not a TabActivity.
		TabHost tabHost = ((TabActivity) main).getTabHost();
		System.out.println(main.getClass().getSimpleName() + " shows these tabs:");
		// Robolectric's TabHost records its tabs and starts no screen: each is started here.
		List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(shadowOf(tabHost), "tabSpecs");
		for (TabHost.TabSpec tab : tabs) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tab);
			TextView title = spec.getIndicatorAsView().findViewById(R.id.title);
			Intent content = spec.getContentAsIntent();
			Activity screen = Robolectric.buildActivity(activityClass(content), content).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("  " + title.getText() + " -> " + screen.getClass().getSimpleName() + ": "
					+ shows(screen.getWindow().getDecorView()));
		}
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
		// Loads the class named by the intent's component; asSubclass throws if that class is not
		// an Activity.
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/** The visible texts of a screen, and the page of a WebView. */
	private static String shows(View view) {
		// WebView is itself a ViewGroup, so it is matched first to print its URL instead of
		// walking its children.
		if (view instanceof WebView) {
			return "web page " + shadowOf((WebView) view).getLastLoadedUrl();
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Hidden or empty text adds nothing, so only what a user would see is printed.
			return view.isShown() && text.length() > 0 ? "[" + text + "] " : "";
		}
		StringBuilder out = new StringBuilder();
		// The instanceof check in the loop condition makes any other leaf view yield an empty
		// string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(shows(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
