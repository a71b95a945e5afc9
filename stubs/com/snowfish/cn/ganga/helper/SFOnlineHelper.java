// Stand-in for the channel's sign-in and billing SDK; the SDK is not rebuilt. It logs what the app
// hands it, asks for an account in a login prompt and answers exit prompts; billing answers unpaid.
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

public class SFOnlineHelper {
	static final String TAG = "SFOnlineHelper";
	/** Product code of the game at the channel. */
	static final String PRODUCT_CODE = "1001-2002-3003";
	/** Off: every payment is answered unpaid. Only a test turns it on. */
	public static boolean paid = false;
	private static SFOnlineLoginListener loginListener;

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	/** Shows the login prompt on the UI thread: Login signs its account in with a new session. */
	public static void login(final Activity activity, final Object customParams) {
		activity.runOnUiThread(() -> {
			Log.i(TAG, "login prompt");
			final EditText account = new EditText(activity);
			new AlertDialog.Builder(activity).setTitle("Login").setView(account).setCancelable(false)
					.setPositiveButton("Login", (dialog, which) -> loginListener.onLoginSuccess(new SFOnlineUser(
							account.getText().toString(), PRODUCT_CODE, UUID.randomUUID().toString()), customParams))
					.setNegativeButton("Cancel", (dialog, which) -> loginListener.onLoginFailed("cancelled", customParams))
					.show();
		});
	}

	public static void logout(Activity activity, Object customParams) {
		Log.i(TAG, "logout");
		loginListener.onLogout(customParams);
	}

	public static void exit(final Activity activity, final SFOnlineExitListener listener) {
		activity.runOnUiThread(() -> {
			Log.i(TAG, "exit prompt");
			new AlertDialog.Builder(activity).setTitle("Exit?").setCancelable(false)
					.setPositiveButton("Yes", (dialog, which) -> listener.onSDKExit(true))
					.setNegativeButton("No", (dialog, which) -> listener.onSDKExit(false))
					.show();
		});
	}

	public static void pay(Activity activity, int amount, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		Log.i(TAG, "pay " + amount + " " + itemName + " " + count + " " + callBackInfo + " " + callBackUrl);
		if (paid) {
			listener.onSuccess(callBackInfo);
		} else {
			listener.onFailed(callBackInfo);
		}
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId,
			String zoneName) {
		Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public static void setData(Context context, String key, String value) {
		Log.i(TAG, "setData " + key + " " + value);
	}
}
