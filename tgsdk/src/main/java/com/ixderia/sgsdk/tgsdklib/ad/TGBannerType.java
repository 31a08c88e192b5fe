/*
 * Three banner size constants that carry no pixel values themselves.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Banner 尺寸
 */
public enum TGBannerType {
    TGBannerNormal,
    TGBannerLarge,
    TGBannerMediumRectangle
}
