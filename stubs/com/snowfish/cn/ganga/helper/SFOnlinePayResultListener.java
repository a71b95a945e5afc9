// Part of the stand-in for the channel's sign-in and billing SDK (see SFOnlineHelper).
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onSuccess(String orderid);

	void onOderNo(String orderid);

	void onFailed(String orderid);
}
