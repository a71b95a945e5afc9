// Part of the stand-in for the channel's sign-in and billing SDK (see SFOnlineHelper): a signed-in
// account.
package com.snowfish.cn.ganga.helper;

public class SFOnlineUser {
	private final String channelUserId;
	private final String productCode;
	private final String token;

	public SFOnlineUser(String channelUserId, String productCode, String token) {
		this.channelUserId = channelUserId;
		this.productCode = productCode;
		this.token = token;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "SFOnlineUser{channelUserId=" + channelUserId + ", productCode=" + productCode + ", token=" + token + "}";
	}
}
