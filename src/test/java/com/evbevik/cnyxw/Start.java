/*
 * Runs the app the way Android launches it, under Robolectric: it builds the launcher activity
 * named in the manifest with its launch intent, sets it up, then prints the activity's name, its
 * lifecycle stage and its first content view.
 */
package com.evbevik.cnyxw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start command: Android's launch of the app, with the log streamed to stdout (see README). */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Sends every android.util.Log line to the console for the whole run.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		// This is null when the manifest declares no launcher activity, and then the next line
		// throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start, postCreate and resume, and makes it
		// visible.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(activity.getLocalClassName() + " " + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)
				+ ", content: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}
}
