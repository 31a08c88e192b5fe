/*
 * Seven status constants with no fields or methods; only their names and order carry meaning.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * 广告状态，getAdStatus 的返回值
 */
public enum TGAdStatus {
    TGSDKNotInitialize,
    TGADNotPreload,
    TGADNoNetwork,
    TGADConfigNotFound,
    TGADIsABTest,
    TGADNotReady,
    TGADIsOK
}
