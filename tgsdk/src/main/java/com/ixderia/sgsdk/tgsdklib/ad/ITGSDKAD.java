/*
 * Contract for an ad network adapter. It covers identity (name, platform id, version) and setup
 * checks against a TGSDKAD. It also covers preload and reload, price and readiness checks and
 * showing against a TGSDKADConfig. Finally it covers listener registration and the forwarding of
 * activity lifecycle and result events.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

import android.app.Activity;
import android.content.Intent;

public interface ITGSDKAD {

    void init(TGSDKAD tgsdkAd);

    boolean checkParams(TGSDKAD tgsdkAd);
	
	// 检查各广告平台的广告 sdk 是否集成
	boolean checkADSDK(TGSDKAD tgsdkAd);

    // sdk name
    String name();

    String platformId();

    String version();

    // preload ad
    void preload(Activity act, TGSDKAD tgsdkAd, TGSDKADConfig config, final ITGPreloadListener preloadListener);

	// 刷新广告
	void reloadAd(Activity act, TGSDKAD tgsdkAd);

	// AD Flow Check
	TGSDKADFlow.AdFlow checkPrice(TGSDKADConfig config);

    // check ad status
    boolean couldShow(TGSDKADConfig config);
	
	// set showad callback
	void setADListener(ITGADListener listener);
	/**
	 * Reward and monitor listeners are registered apart from the main ITGADListener passed to
	 * setADListener.
	 */
	void setRewardVideoADListener(ITGRewardVideoADListener listener);
	void setADMonitorListener(ITGADMonitorListener listener);
	
	// show ad
	void show(Activity act, TGSDKAD tgsdkAd, TGSDKADConfig config);
	
	// 返回键处理
	void back(Activity act);
	
	// lifecycle
	void onStart(Activity activity);
	void onStop(Activity activity);
	void onPause(Activity activity);
	void onResume(Activity activity);
	void onDestroy(Activity activity);
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	/**
	 * Mirrors Activity.onRequestPermissionsResult, where permissions and grantResults are parallel
	 * arrays.
	 */
	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

	// 清除缓存
	void cleanCache();
	
	// set banner callback
	void setBannerADListener(ITGBannerADListener listener);
	// close banner
	void closeBanner();
}
