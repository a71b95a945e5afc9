/*
 * One shared instance is made on the first call to the synchronized accessor, so concurrent first
 * calls cannot build two; callers write the user and login flag through the setters.
 */
package com.evbevik.cnyxw;

import android.app.Activity;
import android.os.Handler;

import com.snowfish.cn.ganga.helper.SFOnlineUser;

/**
 * Holds the SDK's signed-in user and login state, and hands out a Handler on the main looper for
 * work that must run on the UI thread.
 */
public class LoginHelper {
	private static LoginHelper instance;
	private SFOnlineUser onlineUser;
	private boolean login;

	public static synchronized LoginHelper instance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}

	public void setOnlineUser(SFOnlineUser onlineUser) {
		this.onlineUser = onlineUser;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	/**
	 * Builds a new Handler on every call instead of caching one, bound to this activity's main
	 * looper.
	 */
	public Handler getHandler(Activity activity) {
		return new Handler(activity.getMainLooper());
	}
}
