// Stand-in for the OneWay ad SDK: the calls its rewarded, interstitial and interstitial image ad listeners share.
package mobi.oneway.sdk;

/**
 * What OWAd reports. Each public ad listener of the SDK extends this one and adds nothing.
 */
interface OWAdListener {
    void onAdReady();

    void onAdShow(String placement);

    void onAdClick(String placement);

    void onAdClose(String placement, OnewayAdCloseType type);

    void onSdkError(OnewaySdkError error, String message);
}
