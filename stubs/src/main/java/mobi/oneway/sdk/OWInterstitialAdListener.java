// Stand-in for the OneWay ad SDK.
package mobi.oneway.sdk;

public interface OWInterstitialAdListener {
    void onAdReady();

    void onAdShow(String placement);

    void onAdClick(String placement);

    void onAdClose(String placement, OnewayAdCloseType type);

    void onSdkError(OnewaySdkError error, String message);
}
