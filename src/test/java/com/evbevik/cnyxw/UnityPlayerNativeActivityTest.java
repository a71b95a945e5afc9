package com.evbevik.cnyxw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	private HttpServer server;
	private String serverUrl;
	/**
	 * Kept so the lifecycle test can drive the same activity through pause, stop and destroy after
	 * setup.
	 */
	private ActivityController<UnityPlayerNativeActivity> controller;
	private UnityPlayerNativeActivity activity;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port. Only alice and bob are known, so any other
		// account, such as mallory, gets FAIL.
		server = GameServer.start(0, "alice", "bob");
		serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/1sdk/";
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class);
		// The URL goes into the manifest metadata before setup() runs, so the activity finds this
		// server under serverUrl; the pay test sees it as the base of the callback URL.
		shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo("com.evbevik.cnyxw")
				.applicationInfo.metaData.putString("serverUrl", serverUrl);
		activity = controller.setup().get();
		// Drops the startup onCreate and onResume entries so each test's log starts empty; the
		// start test builds a second activity to see them.
		ShadowLog.clear();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// paid is static in the stub, so a test that sets it would otherwise make later payments
		// succeed.
		SFOnlineHelper.paid = false;
	}

	/** What reached the engine (tag "Unity") or the SDK (tag "SFOnlineHelper"), in order. */
	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static List<String> unityMessages() {
		// 43 is the length of the prefix "UnitySendMessage Main GameObject OnMessage ", so only
		// the argument is kept, such as loginSuccess.
		return log("Unity").stream().filter(msg -> msg.startsWith("UnitySendMessage Main GameObject OnMessage "))
				.map(msg -> msg.substring(43)).collect(Collectors.toList());
	}

	private static long prompts() {
		return log("SFOnlineHelper").stream().filter("login prompt"::equals).count();
	}

	private static AlertDialog dialog() {
		// Runs pending main-thread work first, so a dialog posted through runOnUiThread from
		// another thread is already showing.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Answers the login prompt, then waits for the LoginCheck thread to tell Unity as many messages as expected. */
	private static void answerLogin(String account, int button, String... expected) throws InterruptedException {
		AlertDialog prompt = dialog();
		((EditText) shadowOf(prompt).getView()).setText(account);
		// Counted before the click so that only the messages this answer causes are compared.
		int before = unityMessages().size();
		prompt.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Polls every 20 ms for up to 5 s. On timeout the loop just ends, and the assertion below
		// reports what did arrive.
		for (long end = System.currentTimeMillis() + 5000; unityMessages().size() < before + expected.length
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// Runs anything the check thread posted back to the main thread, such as the new prompt
		// after a failure.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> all = unityMessages();
		assertEquals(Arrays.asList(expected), all.subList(before, all.size()));
	}

	@Test
	public void startMakesTheUnityPlayerTheFocusedContentAndStartsTheSdk() {
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(player.isFocused());
		assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
		// Only the second activity's create and resume appear, because setUp cleared the first
		// one's entries.
		assertEquals(Arrays.asList("onCreate", "onResume"), log("SFOnlineHelper"));
	}

	@Test
	public void inputEventsReachTheEngine() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// A key event built from a string of characters, here "ab", has the action
		// ACTION_MULTIPLE.
		activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, 1, 0));
		List<String> injected = log("Unity");
		// Each dispatched event reaches injectEvent exactly once, in dispatch order.
		assertEquals(5, injected.size());
		assertTrue(injected.get(0).contains("ACTION_DOWN") && injected.get(1).contains("ACTION_UP"));
		assertTrue(injected.get(2).contains("ACTION_MULTIPLE") && injected.get(3).contains("ACTION_DOWN"));
		assertTrue(injected.get(4).contains("ACTION_SCROLL"));
	}

	@Test
	public void lifecycleReachesTheEngineAndTheSdk() {
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The engine and the SDK see different subsets. Focus and configuration changes reach only
		// the engine, stop and restart reach only the SDK, and destroy becomes the engine's quit.
		controller.pause().resume().windowFocusChanged(false).configurationChange(landscape);
		controller.pause().stop().restart().resume().pause().stop().destroy();
		// Everything after " {" is a dumped object, here the Configuration, so the split leaves
		// just the call name.
		assertEquals(Arrays.asList("pause", "resume", "windowFocusChanged false", "configurationChanged",
				"pause", "resume", "pause", "quit"),
				log("Unity").stream().map(msg -> msg.split(" \\{")[0]).collect(Collectors.toList()));
		assertEquals(Arrays.asList("onPause", "onResume", "onPause", "onStop", "onRestart", "onResume", "onPause",
				"onStop", "onDestroy"), log("SFOnlineHelper"));
	}

	@Test
	public void platformComesFromTheManifest() {
		// 237 is the platform in the test manifest's metadata; the login tests depend on it too.
		assertEquals(237, activity.getSDKPlatform());
		assertEquals("Channel 237", activity.getSDKPlatformName());
	}

	@Test
	public void restartStartsTheLaunchIntentOnTop() {
		activity.restartApplication();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(UnityPlayerNativeActivity.class.getName(), started.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes Android drop the activities above an existing instance
		// instead of stacking a new one.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void initSdkSignsInAnAccountTheServerKnows() throws Exception {
		// initSDK returns 1 at once; the prompt and the server check follow, which answerLogin
		// waits for.
		assertEquals(1, activity.initSDK());
		answerLogin("alice", AlertDialog.BUTTON_POSITIVE, "loginSuccess");
		assertEquals("alice", activity.getUserStrId());
		// The UDID reported is the account id itself, and the token is the session id the stub
		// generated.
		assertEquals("alice", activity.getUDID());
		assertFalse(activity.getToken().isEmpty());
	}

	@Test
	public void refusedOrCancelledSignInTellsUnityAndPromptsAgain() throws Exception {
		activity.initSDK();
		// mallory is not one of the server's accounts, so it answers FAIL. Each failure shows the
		// prompt again, which gives 2 after the first one.
		answerLogin("mallory", AlertDialog.BUTTON_POSITIVE, "loginFail");
		assertEquals(2, prompts());
		// Cancel fails without asking the server; the empty account would not matter.
		answerLogin("", AlertDialog.BUTTON_NEGATIVE, "loginFail");
		assertEquals(3, prompts());
		// With the server stopped the check cannot connect, and that also ends as loginFail.
		server.stop(0);
		answerLogin("alice", AlertDialog.BUTTON_POSITIVE, "loginFail");
		assertEquals(4, prompts());
	}

	@Test
	public void anotherAccountSwitchesAndLogoutBySdkThenDoesNotPrompt() throws Exception {
		activity.initSDK();
		answerLogin("alice", AlertDialog.BUTTON_POSITIVE, "loginSuccess");
		// A second initSDK while alice is signed in prompts again. Signing in bob reports logout
		// before loginSuccess.
		activity.initSDK();
		answerLogin("bob", AlertDialog.BUTTON_POSITIVE, "logout", "loginSuccess");
		assertEquals("bob", activity.getUserStrId());
		// A logout started through logoutBySDK brings no new prompt, so the count stays at 2.
		activity.logoutBySDK();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prompts());
		activity.logout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		answerLogin("alice", AlertDialog.BUTTON_POSITIVE, "logout", "loginSuccess");
		activity.getSDKPlatform();
		// Signed in again, login shows no prompt even after getSDKPlatform, so the count stays at
		// 3.
		activity.login();
		assertEquals(3, prompts());
	}

	@Test
	public void logoutTellsUnity200msLaterAndPromptsAgain() {
		// Robolectric's SystemClock only moves when the looper is idled, so the 200 ms bound
		// measures the posted delay, not wall time.
		long start = SystemClock.uptimeMillis();
		activity.logout();
		assertEquals(Arrays.asList("logout", "login prompt"), log("SFOnlineHelper"));
		// Steps the clock 10 ms at a time, up to 1 s, and stops at the first Unity message.
		for (int i = 0; i < 100 && unityMessages().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertEquals(Arrays.asList("logout"), unityMessages());
		assertTrue(SystemClock.uptimeMillis() - start >= 200);
	}

	@Test
	public void loginPromptsOnlyOnPlatform237WhileSignedOut() throws Exception {
		// Before getSDKPlatform has been called, login shows nothing.
		activity.login();
		assertEquals(0, prompts());
		activity.getSDKPlatform();
		activity.login();
		assertEquals(1, prompts());
		answerLogin("alice", AlertDialog.BUTTON_POSITIVE, "loginSuccess");
		// Once an account is signed in, login does not prompt again.
		activity.login();
		assertEquals(1, prompts());
	}

	@Test
	public void backAsksTheSdkAndFinishesOnlyWhenConfirmed() {
		activity.onBackPressed();
		// No answers onSDKExit(false), which leaves the activity running; Yes, below, finishes it.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void escapeShowsTheExitPromptAndReturnsFalse() {
		// Returns false right away while the prompt stays open.
		assertFalse(activity.onEscapeButton());
		assertTrue(dialog().isShowing());
		assertEquals(Arrays.asList("exit prompt"), log("SFOnlineHelper"));
	}

	@Test
	public void payAsksTheSdkForCashTimes100AndTellsUnityTheAnswer() {
		// Cash "6" becomes amount 600. The stub logs item gems, count 1, the third argument "60
		// gems" as callback info, and serverUrl followed by PayCallback.php.
		activity.pay("order1", "6", "60 gems", "game", "zone1", "gems");
		assertEquals(Arrays.asList("pay 600 gems 1 60 gems " + serverUrl + "PayCallback.php"), log("SFOnlineHelper"));
		SFOnlineHelper.paid = true;
		activity.pay("order2", "6", "60 gems", "game", "zone1", "gems");
		// The unpaid order reports payFail and the paid one paySuccess.
		assertEquals(Arrays.asList("payFail", "paySuccess"), unityMessages());
	}

	@Test
	public void roleDataReachesTheSdk() throws Exception {
		// The report at level 1 also yields createrole before enterServer; the one at level 2
		// yields only enterServer.
		activity.submitLoginCharacterInfo("7", "Ann", "1", "3", "Zone3", "100");
		activity.submitLoginCharacterInfo("7", "Ann", "2", "3", "Zone3", "100");
		activity.submitLeverUpCharacterInfo("7", "Ann", "3", "3", "Zone3", "200");
		List<String> sdk = log("SFOnlineHelper");
		assertEquals(Arrays.asList("setRoleData 7 Ann 1 3 Zone3", "setData createrole", "setData enterServer",
				"setRoleData 7 Ann 2 3 Zone3", "setData enterServer", "setRoleData 7 Ann 3 3 Zone3", "setData levelup"),
				sdk.stream().map(msg -> msg.split(" \\{")[0]).collect(Collectors.toList()));
		// Index 1 is the createrole entry, and its JSON follows the key and a space.
		JSONObject role = new JSONObject(sdk.get(1).substring("setData createrole ".length()));
		assertEquals("Ann", role.getString("roleName"));
		assertEquals("1", role.getString("roleLevel"));
		JSONObject levelUp = new JSONObject(sdk.get(6).substring("setData levelup ".length()));
		assertEquals("3", levelUp.getString("roleLevel"));
		// Both times carry the last argument, 200, as given.
		assertEquals("200", levelUp.getString("roleCTime"));
		assertEquals("200", levelUp.getString("roleLevelMTime"));
	}
}
