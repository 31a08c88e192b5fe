package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * AD 接口回调（SDK 内部使用）
 * */

public interface ITGADListener {

	// show result
	void onShowSuccess(String adName);
	/**
	 * errmsg carries the reason the named ad failed to show.
	 */
	void onShowFailed(String adName, String errmsg);
	
	// other
	void onADComplete(String adName);
	void onADClick(String adName);
	void onADClose(String adName);
}
