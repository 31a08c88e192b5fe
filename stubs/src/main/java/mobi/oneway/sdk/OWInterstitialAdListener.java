// Stand-in for the OneWay ad SDK.
package mobi.oneway.sdk;

/**
 * Its calls (onAdReady, onAdShow, onAdClick, onAdClose, onSdkError) are those of OWAdListener.
 */
public interface OWInterstitialAdListener extends OWAdListener {
}
