// Stand-in for the Dianjoy ad SDK.
package com.dianjoy.video;

public enum ScreenOrientationTpye {
    AUTO
}
