// Stand-in for the Dianjoy ad SDK.
package com.dianjoy.video;

public interface DianViewListener {
    void onComplete(Object result);

    void onVideoError(Object error);
}
