/*
 * Hosts the Unity player as the activity's only view and forwards input and lifecycle events to it
 * and to SFOnlineHelper. It also bridges SDK login and payment to the game. Login calls from the
 * game (initSDK, login, logout, logoutBySDK) all go through doLogin. The SDK listener passes a
 * successful user to LoginCheck, which checks it against the game server on a background thread
 * using executeHttpGet. LoginCheck then updates useID, token, lastUseID and the login flags and
 * reports to Unity through sendU3dMessage. getSDKPlatform must run before login(), because only it
 * sets platformId.
 */
package com.evbevik.cnyxw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.snowfish.cn.ganga.base.IUtils;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerNativeActivity extends Activity {
	/**
	 * Passed to IUtils.getMetaDataString inside anonymous classes, where this would refer to the
	 * inner object.
	 */
	final UnityPlayerNativeActivity me = this;
	/**
	 * Stays 0 until getSDKPlatform runs, so login() starts nothing before then.
	 */
	private int platformId;
	protected UnityPlayer mUnityPlayer; // Unity Entry
	/**
	 * Static, so every instance shares it; onLogout only acts when onCreate has already set it.
	 */
	static LoginHelper helper = null;
	/**
	 * token and useID hold the last server-verified login and stay empty until LoginCheck first
	 * succeeds.
	 */
	private String token = "";
	private String useID = "";
	private boolean bExit = false;
	
	/**
	 * Channel user id of the previous verified login, compared in LoginCheck to detect an account
	 * switch.
	 */
	private String lastUseID = "";
	/**
	 * Set only when LoginCheck sees a different user, and cleared on each server reply; while set,
	 * logoutBySDK does not start a new login.
	 */
	private boolean bLoginChanage = false;
	/**
	 * True after a verified login; login() starts a new SDK login only while this is false.
	 */
	private boolean bLoginFinish = false;
	
	/**
	 * Filled by pay(); cash is the only one of these that pay() reads afterwards.
	 */
	String orderId;
    String cash;
    String desc;
    String productName;
    String zone;
    
    boolean _first = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		// The Unity view fills the whole window and takes focus so key events reach it.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);// 初始化Bugly
		// The SDK is initialised before its login listener is registered.
		SFOnlineHelper.onCreate(this);
		helper = LoginHelper.instance();
		SFOnlineHelper.setLoginListener(this, new SFOnlineLoginListener() {
			
			
			@Override
			public void onLoginSuccess(SFOnlineUser user, Object customParams) {
				System.out.println("!!!user=="+user);
				// Server verification blocks on network I/O, so LoginCheck moves it to its own
				// thread.
				LoginCheck(user);
				
			}
			
			@Override
			public void onLoginFailed(String reason, Object customParams) {
				System.out.println("登录失败了============"+reason);
				// On failure the game gets "loginFail" and a new SDK login starts at once, so
				// login repeats until it succeeds.
				bLoginFinish = false;
				
				sendU3dMessage("OnMessage","loginFail");
				doLogin();
			}
			
			@Override
			public void onLogout(Object customParams) {
				if (helper != null) {
					// Clears the helper's user, then tells the game "logout" 200 ms later on the
					// helper's handler.
					helper.setOnlineUser(null);
					helper.setLogin(false);
					helper.getHandler(UnityPlayerNativeActivity.this).postDelayed(new Runnable() {
						@Override
						public void run() {
							System.out.println("onLogout===");
							bLoginFinish = false;
							sendU3dMessage("OnMessage", "logout");
						}
					}, 200);
				}
			}
		});
		
	}

	/**
	 * Input events go to Unity, and injectEvent's result decides whether they count as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(
			MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	/**
	 * Only ACTION_MULTIPLE events are injected here; other key events take the normal path to
	 * onKeyDown and onKeyUp.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override protected void onDestroy ()
	{
		// Unity is shut down before the activity and the SDK are torn down.
		mUnityPlayer.quit();
		super.onDestroy();
		SFOnlineHelper.onDestroy(this);
	}

	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		SFOnlineHelper.onPause(this);
	}
	
	@Override public void onRestart (){
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }
   

	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		SFOnlineHelper.onResume(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onStop ()
	{
		super.onStop();
		SFOnlineHelper.onStop(this);
	}
	
	/**
	 * The only place that starts an SDK login; its outcome arrives in the listener set in
	 * onCreate.
	 */
	private void doLogin() {
		SFOnlineHelper.login(this, "Login"); // 登录方法
		
	}
	// 这里是SDK集成，判断与我方服务器是否登录
	public void LoginCheck(final SFOnlineUser user) 
	{
		Log.e("ganga", "LoginCheck user:"+user.toString());
		System.out.println("user====="+user);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 对接入者而言要对游戏中间服做登录判断
					String productCode = user.getProductCode();
					// For example, product code "AB-CD-EF" gives app=ABCD. A code with fewer than
					// two dash parts throws, the catch below logs it, and the game gets no
					// message. Only the token is URL-encoded.
					String uri = IUtils.getMetaDataString(me, "serverUrl") + "CheckLogin.php?sdk="
							+ IUtils.getMetaDataString(me, "channelid") + "&app="
							+ productCode.split("-")[0] + productCode.split("-")[1]
							+ "&uin=" + user.getChannelUserId()
							+ "&sess=" + URLEncoder.encode(user.getToken(), "UTF-8");
					// A null result, meaning the request failed, takes the failure branch below.
					String result = executeHttpGet(uri);
					System.out.println("result====="+result);
					bLoginChanage = false;
					// Only a body equal to "SUCCESS", ignoring case, counts as verified.
					if(result != null && result.equalsIgnoreCase("SUCCESS"))// 如果后台验证用户数据成功
					{
						System.out.println("useID====="+user.getChannelUserId());
						System.out.println("lastUseID====="+lastUseID);
						// 通知c#层登录成功！
						if (lastUseID.equals("")) 
						{
							 useID = user.getChannelUserId();
							 token = user.getToken();
							System.out.println("登录成功~!@");
							bLoginFinish = true;
							sendU3dMessage("OnMessage", "loginSuccess");
							lastUseID = useID;
						} 
						else if (lastUseID.equals(user.getChannelUserId())) 
						{
							useID = user.getChannelUserId();
							token = user.getToken();
							 System.out.println("登录成功~!@");
							 bLoginFinish = true;
							 sendU3dMessage("OnMessage", "loginSuccess");
							// 只要useid没变 只监听登录成功
							lastUseID = user.getChannelUserId();
						} 
						else if (!lastUseID.equals(user.getChannelUserId())) 
						{
							System.out.println("lastUseID!====useID");
							lastUseID = user.getChannelUserId();
							bLoginChanage = true;
							bLoginFinish = true;
							useID = user.getChannelUserId();
							token = user.getToken();
							System.out.println("lastUseID!!"+lastUseID);
							sendU3dMessage("OnMessage", "logout");
							sendU3dMessage("OnMessage", "loginSuccess");
						}

					} 
					else 
					{
						System.out.println("登录失败！！！！！");
						bLoginFinish = false;
						sendU3dMessage("OnMessage","loginFail");
						// Starts the login again from this background thread.
						doLogin();
					}
				} catch (Exception e) {
					Log.e("ganga", "LoginCheck ERROR:"+e.toString());
				}
			}
		}).start();
	}
	private void Logout(){
		SFOnlineHelper.logout(UnityPlayerNativeActivity.this, "LoginOut"); // 登出方法
	}

	/**
	 * Every notification goes to the Unity object "Main GameObject"; callers here always use its
	 * OnMessage method.
	 */
	public static void sendU3dMessage(String method, String args) {
		UnityPlayer.UnitySendMessage("Main GameObject", method, args);
	}


	@Override
	public void onBackPressed() {
		// Finishes only when the SDK confirms exit; if the SDK provides no exit dialog, back does
		// nothing.
		SFOnlineHelper.exit(this, new SFOnlineExitListener() {
			@Override
			public void onSDKExit(boolean isExit) {
				if (isExit) {
					finish();
				}
			}

			@Override
			public void onNoExiterProvide() {

			}
		});
	}

	/**
	 * Returns bExit as it stands when exit() returns. onNoExiterProvide sets it to true; a
	 * confirmed exit clears it, finishes the activity and ends the process.
	 */
	public boolean onEscapeButton() {
		SFOnlineHelper.exit(this, new SFOnlineExitListener() {
			@Override
			public void onNoExiterProvide() {
				bExit = true;
			}

			@Override
			public void onSDKExit(boolean isExit) {
				if (isExit) {
					bExit = false;
					finish();
					System.exit(0);
				}
			}
		});
		return bExit;
	}

	//--------------c# invoke-------------
	public int initSDK(){
		// Posting to the main looper runs doLogin on the UI thread whatever thread the game calls
		// from; 1 is returned before login starts.
		new Handler(Looper.getMainLooper()).post( new Runnable() 
		{
			public void run() 
			{
				doLogin();
			}
		});
		return 1;
	}
	public void login() {
		System.out.println("platformId==" + platformId);
		System.out.println("bLoginFinish==" + bLoginFinish);
		// Starts a login only for platform ids 237 or 224 and only when no verified login is held.
		if ((platformId == 237 || platformId == 224) && bLoginFinish == false) {
			doLogin();
		}

	}
	/**
	 * Clears the login flag, logs out of the SDK and then immediately starts a fresh login.
	 */
	public void logout() {
		System.out.println("logout===");
		bLoginFinish = false;
		Logout();
		doLogin();
	}
	public void onTokenInvalid() {

	}
	public void logoutBySDK(){
		if (!bLoginChanage) {
			System.out.println("logoutBySDK");
			doLogin();
		}
	}
	/**
	 * Relaunches the app's launch activity with CLEAR_TOP, which clears the activities above it in
	 * the task.
	 */
	public void restartApplication() {
		final Intent intent = this
				.getPackageManager()
				.getLaunchIntentForPackage(this.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}
	/**
	 * This and the following game-facing methods up to changeAccount do nothing.
	 */
	public void hideToolBar() {

	}
	public void showToolBar() { 

	}
	public void showIcon(String tip) {

	}
	public void startAccountHome() {

	}
	public void startForum() {

	}
	public void startCustomerService(String userName) {

	}
	public void startWebView(String url) {

	}
	public void openUrl(String url) {

	}
	public void sendWeibo(String content) {

	}
	public void sendWeChat(String content) {

	}
	public void changeAccount() {

	}

	/**
	 * The getters below return fixed values, except the ones that read useID, token or metadata.
	 */
	public String getPf() {
		return "";
	}
	public String getPfKey() {
		return "";
	}
	
	/**
	 * getUserStrId and getUDID both return the verified channel user id, which is empty before the
	 * first login.
	 */
	public String getUserStrId() {
		return useID;
	}
	
	public long getUserId_2() {
		return 0L;
	}
	public int getPlatTtype() {
		return 0;
	}
	public int getChannelId() {
		return 0;
	}
	public String getUDID() {
		return useID;
	}
	public String getUserName() {
		return "";
	}
	public String getToken() {
		return token;
	}
	
	public int getLoginStatus() {
		return 0;
	}
	public int getProgress() {
		return 0;
	}
	/**
	 * Keeps the text before the first 's' of the "platformId" metadata, e.g. "12s3" gives 12, and
	 * stores it for login(). Non-numeric text throws NumberFormatException.
	 */
	public int getSDKPlatform() {
		String plat = IUtils.getMetaDataString(me, "platformId");
		plat = plat.split("s")[0];
		System.out.println("platformId===" + plat);
		platformId = Integer.parseInt(plat);
		return Integer.parseInt(plat);
	}
	public String getSDKPlatformName() {
		System.out.println("PlatformName===" + IUtils.getMetaDataString(me, "platformName"));
		// Reads the metadata a second time for the return value.
		return IUtils.getMetaDataString(me, "platformName");
	}
	public boolean isSDKFinished() {
		return true;
	}
	public String getPayToken() {
		return "";
	}
	public boolean checkGuestAccount() {
		return true;
	}
	public boolean isHdVersion() {
		return false;
	}
	public long getTimeStamp() {
		return 0L;
	}
	public boolean canPay() {
		return false;
	}
	
	int retCode = 0;
	//java用的是get方式
	public static String executeHttpGet(String url)
	{
	    // Joins the response lines with no separators, e.g. lines "A" and "B" give "AB". Any
	    // exception is printed and null is returned.
	    InputStreamReader in = null;
	    HttpURLConnection connection = null;

	    BufferedReader buffer = null;
	    String resultBuffer = null;

	    try
	    {
	        URL getUrl = new URL(url);
	        connection = (HttpURLConnection) getUrl.openConnection();
	        // Limits each read to 5 seconds; a read that times out ends in the catch below and
	        // returns null.
	        connection.setReadTimeout(5000);
	        // 取得输入流，并使用Reader读取
	        in = new InputStreamReader(
	                connection.getInputStream());
	        buffer = new BufferedReader(in);
	        StringBuffer sb = new StringBuffer();
	        String line = "";
	        while ((line = buffer.readLine()) != null)
	        {
	            sb.append(line);
	        }
	        resultBuffer = sb.toString();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        // Runs on success and failure alike, so the connection is released either way.
	        if (connection != null)
	        {
	            connection.disconnect();
	        }
	        if (in != null)
	        {
	            try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        }
	    }
	    return resultBuffer;
	}
	public void pay(String _orderId, String _cash,
			String _desc, String gamename, String zoneidstr,
			String _productName) {
		
		orderId = _orderId;
		cash = _cash;
		desc = _desc;
		productName = _productName;

		System.out.println("_productId======"+zoneidstr);
		System.out.println("_desc======"+_desc);

		// cash must be an integer string, e.g. "6" becomes 600 sent to the SDK; "6.5" throws
		// NumberFormatException. The count is fixed at 1, and the callback URL is serverUrl plus
		// PayCallback.php.
		SFOnlineHelper.pay(UnityPlayerNativeActivity.this,(Integer.parseInt(cash)*100),productName,1,desc,IUtils.getMetaDataString(me, "serverUrl") + "PayCallback.php",new SFOnlinePayResultListener()
		{
	        @Override
	        public void onSuccess(String orderid) {
	        	System.out.println("paySuccesspaySuccesspaySuccesspaySuccess");
	        	sendU3dMessage("OnMessage", "paySuccess");
	        }
	        @Override
	        public void onOderNo(String orderid) {
	        	System.out.println("payFailpayFailpayFailpayFailpayFail");
	        	sendU3dMessage("OnMessage", "payFail");
	        }
	        @Override
	        public void onFailed(String orderid) {
	        	System.out.println("payFailpayFailpayFailpayFailpayFailpayFail");
	        	sendU3dMessage("OnMessage", "payFail");
	        }
	    });
	}
	public void submitLoginCharacterInfo(String roleId, String roleName, String roleLevel, String zoneId, String zoneName,String createTime) {
		System.out.println("roleId=="+roleId+"roleName=="+roleName+"roleLevel=="+roleLevel+"zoneId=="+zoneId+"zoneName=="+zoneName);
		// Sends role data to the SDK, then builds the JSON payload. Balance, vip and party name
		// are fixed values, and createTime fills both time fields.
		SFOnlineHelper.setRoleData(this,roleId,roleName,roleLevel,zoneId,zoneName);
		   JSONObject js = new JSONObject();                     
	        try {
				js.put("roleId", roleId);// 角色ID
				js.put("roleName", roleName); // 角色名
				js.put("roleLevel", roleLevel); // 角色等级
				js.put("zoneId", zoneId); //gameServerId
				js.put("zoneName", zoneName); // 服务器名称
				js.put("balance", "0");// 用户当前余额
				js.put("vip", "1");// 用户VIP
				js.put("partyName", "无帮派");// 所属帮派
				js.put("roleCTime", createTime);// 角色创建时间
				js.put("roleLevelMTime", createTime);// 角色等级变化时间
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// "createrole" is sent only when roleLevel is exactly "1"; "enterServer" is always
			// sent after it.
			if (roleLevel.equals("1")){
				SFOnlineHelper.setData(this,"createrole",js.toString());
			}
			SFOnlineHelper.setData(this,"enterServer",js.toString());
	}
	public void submitLeverUpCharacterInfo(String roleId, String roleName, String roleLevel, String zoneId, String zoneName,String roleLevelMTime) {
		System.out.println("roleId=="+roleId+"roleName=="+roleName+"roleLevel=="+roleLevel+"zoneId=="+zoneId+"zoneName=="+zoneName);
		// Same payload as on login, but roleLevelMTime fills both time fields and the event is
		// sent as "levelup".
		SFOnlineHelper.setRoleData(this,roleId,roleName,roleLevel,zoneId,zoneName);
		   JSONObject js = new JSONObject();                     
	        try {
				js.put("roleId", roleId);// 角色ID
				js.put("roleName", roleName); // 角色名
				js.put("roleLevel", roleLevel); // 角色等级
				js.put("zoneId", zoneId); //gameServerId
				js.put("zoneName", zoneName); // 服务器名称
				js.put("balance", "0");// 用户当前余额
				js.put("vip", "1");// 用户VIP
				js.put("partyName", "无帮派");// 所属帮派
				js.put("roleCTime", roleLevelMTime);// 角色创建时间
				js.put("roleLevelMTime", roleLevelMTime);// 角色等级变化时间
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SFOnlineHelper.setData(this,"levelup", js.toString());
	}
}
