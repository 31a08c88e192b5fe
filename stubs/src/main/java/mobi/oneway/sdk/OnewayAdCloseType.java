// Stand-in for the OneWay ad SDK.
package mobi.oneway.sdk;

public enum OnewayAdCloseType {
    COMPLETED,
    ERROR
}
