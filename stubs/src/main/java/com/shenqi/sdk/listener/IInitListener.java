// Stand-in for the Shenqi ad SDK.
package com.shenqi.sdk.listener;

public interface IInitListener {
    /**
     * resultCode 0 means the SDK is ready; any other code is a failure described by msg.
     */
    void onInit(int resultCode, String msg);
}
