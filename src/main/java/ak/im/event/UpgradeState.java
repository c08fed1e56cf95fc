/*
 * Wraps an UpgradeManager.UpgradeCheckBean state plus an optional message, which the one-argument
 * constructor leaves null.
 */
package ak.im.event;

import ak.im.sdk.manager.UpgradeManager;

public class UpgradeState {
    public UpgradeManager.UpgradeCheckBean state;
    public String message;

    public UpgradeState(UpgradeManager.UpgradeCheckBean state) { this.state = state; }

    public UpgradeState(UpgradeManager.UpgradeCheckBean state, String message) {
        this.state = state;
        this.message = message;
    }
}
