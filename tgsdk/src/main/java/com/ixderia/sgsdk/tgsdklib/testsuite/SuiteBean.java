/*
 * Holds one ad source's row data for the test views: its name, whether it is installed, and
 * whether an ad can be shown now. Only couldShow can change after construction, which lets
 * SuiteDialog.refresh update rows in place.
 */
package com.ixderia.sgsdk.tgsdklib.testsuite;

public final class SuiteBean {
    private String adName;
    private boolean installed = false;
    private boolean couldShow = false;

    public SuiteBean() {

    }

    public SuiteBean(String adName, boolean couldShow) {
        this.adName = adName;
        this.couldShow = couldShow;
    }

    public SuiteBean(String adName, boolean installed, boolean couldShow) {
        this.adName = adName;
        this.installed = installed;
        this.couldShow = couldShow;
    }

    public final String getAdName() {
        return adName;
    }


    public final boolean getCouldShow() {
        return couldShow;
    }

    public final void setCouldShow(boolean couldShow) {
        this.couldShow = couldShow;
    }

    public final boolean getInstalled() {
        return installed;
    }

    @Override
    public final String toString() {
        // The installed flag is left out of this text.
        return "SuiteBean{" +
                "adName='" + adName + '\'' +
                ", couldShow=" + couldShow +
                '}';
    }
}
