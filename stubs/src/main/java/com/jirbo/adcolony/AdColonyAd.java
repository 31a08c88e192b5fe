// Stand-in for the AdColony ad SDK.
package com.jirbo.adcolony;

/**
 * One show attempt in a zone. show() plays the zone's ready ad: Started, then (for a V4VC ad)
 * the reward, then AttemptFinished. A zone with no ready ad finishes at once, not shown.
 */
public abstract class AdColonyAd {
    final String zoneId;
    AdColonyAdListener listener;
    private boolean shown = false;
    private boolean canceled = false;
    private boolean skipped = false;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean canceled() {
        return canceled;
    }

    public boolean skipped() {
        return skipped;
    }

    public boolean shown() {
        return shown;
    }

    abstract boolean rewarded();

    public void show() {
        if (!AdColony.takeAd(zoneId)) {
            canceled = true;
            AdColony.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdColonyAdAttemptFinished(AdColonyAd.this);
                    }
                }
            });
            return;
        }
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                shown = true;
                if (listener != null) {
                    listener.onAdColonyAdStarted(AdColonyAd.this);
                }
            }
        });
        if (rewarded()) {
            AdColony.post(new Runnable() {
                @Override
                public void run() {
                    // Success is always true here because a play never ends early; the SDK reports
                    // an unsuccessful reward when the video is not watched through.
                    AdColony.reward(new AdColonyV4VCReward(true, zoneId));
                }
            });
        }
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyAd.this);
                }
                AdColony.fill(zoneId);
            }
        });
    }
}
