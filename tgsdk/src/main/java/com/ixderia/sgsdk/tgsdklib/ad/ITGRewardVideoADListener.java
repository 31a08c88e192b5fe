package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * AD Reward Result 接口回调
 * */

public interface ITGRewardVideoADListener {	
	// for reward AD
	void onADAwardSuccess(String adName);
	/**
	 * Reward outcome, set through setRewardVideoADListener; errmsg explains the failure.
	 */
	void onADAwardFailed(String adName, String errmsg);
}
