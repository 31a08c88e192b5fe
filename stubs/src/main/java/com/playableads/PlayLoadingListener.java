// Stand-in for the Zplayads ad SDK.
package com.playableads;

public interface PlayLoadingListener {
    void onVideoStart();

    void onVideoFinished();

    void playableAdsIncentive();

    void onLandingPageInstallBtnClicked();

    void onAdClosed();

    void onAdsError(int errorCode, String msg);
}
