/*
 * Ten local ad type constants carrying no data, from TGAdTypeNone to TGAdType3rdRewardVideo.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * 广告类型（本地）
 */
public enum TGAdType {
    TGAdTypeNone,
    TGAdTypeCP,
    TGAdType3rdCP,
    TGAdType3rdAward,
    TGAdType3rdVideo,
    TGAdType3rdPop,
    TGAdType3rdInteract,
    TGAdType3rdBanner,
    TGAdType3rdNative,
    TGAdType3rdRewardVideo
}
