// Stand-in for the Unity engine's player view; the engine is not rebuilt. A plain FrameLayout that
// logs each call the activity makes, so a run can read what reached the engine.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	static final String TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public boolean injectEvent(InputEvent event) {
		Log.i(TAG, "injectEvent " + event);
		return true;
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged " + newConfig);
	}

	/**
	 * This stub only logs the call, unlike Unity, where UnitySendMessage delivers it to the named
	 * GameObject's method in the running engine.
	 */
	public static void UnitySendMessage(String object, String method, String args) {
		Log.i(TAG, "UnitySendMessage " + object + " " + method + " " + args);
	}
}
