/*
 * Carries one flag, fixed at construction; getSupport returns it for subscribers to act on.
 */
package event;

/**
 * Whether burn-after-reading is supported now.
 */
public class BurnFeatureEvent {
    private boolean support;

    public BurnFeatureEvent(boolean support) {
        this.support = support;
    }

    public boolean getSupport() {
        return support;
    }
}
