// Stand-in for the Centrixlink ad SDK.
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {
    void centrixLinkAdPlayability(boolean playability);

    void centrixLinkVideoADWillShow(Map map);

    void centrixLinkVideoADDidShow(Map map);

    void centrixLinkVideoADClose(Map map);

    void centrixLinkVideoADShowFail(Map map);

    void centrixLinkVideoADAction(Map map);
}
