// Stand-in for the OneWay ad SDK.
package mobi.oneway.sdk;

public class AdShowActivity extends android.app.Activity {}
