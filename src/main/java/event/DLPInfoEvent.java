/*
 * Passes the chosen DLPInfo reference to subscribers unchanged through getDlpInfo, stored at
 * construction.
 */
package event;

import ak.im.modules.dlp.DLPInfo;

/**
 * The data-loss-prevention settings chosen for the files being sent.
 */
public class DLPInfoEvent {
    private DLPInfo dlpInfo;

    public DLPInfoEvent(DLPInfo dlpInfo) {
        this.dlpInfo = dlpInfo;
    }

    public DLPInfo getDlpInfo() {
        return dlpInfo;
    }
}
