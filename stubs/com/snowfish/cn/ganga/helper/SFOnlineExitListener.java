// Part of the stand-in for the channel's sign-in and billing SDK (see SFOnlineHelper).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onSDKExit(boolean isExit);

	void onNoExiterProvide();
}
