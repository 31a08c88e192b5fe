// Stand-in for the Zplayads ad SDK.
package com.playableads;

public interface PlayPreloadingListener {
    void onLoadFinished();

    void onLoadFailed(int errorCode, String msg);
}
