/*
 * Passes the tip data to subscribers as given, stored at construction and read through getData.
 */
package event;

import ak.im.module.SystemFraudTipData;

/**
 * A new anti-fraud tip from the system.
 */
public class SystemFraudTipEvent {
    private SystemFraudTipData data;

    public SystemFraudTipEvent(SystemFraudTipData data) {
        this.data = data;
    }

    public SystemFraudTipData getData() {
        return data;
    }
}
