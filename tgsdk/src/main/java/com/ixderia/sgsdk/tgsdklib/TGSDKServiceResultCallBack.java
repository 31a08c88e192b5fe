/*
 * Callback for a service call's result with a string map, or a failure message.
 */
package com.ixderia.sgsdk.tgsdklib;

import java.util.Map;

public interface TGSDKServiceResultCallBack {
    void onSuccess(Object obj, Map<String, String> map);
    void onFailure(Object obj, String message);
}
