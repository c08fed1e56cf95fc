/*
 * Holds one support flag, fixed at construction and read back through getSupport.
 */
package event;

/**
 * Whether the theme (DLP) feature is supported, for the profile screen.
 */
public class ThemeUrl {
    private boolean support;

    public ThemeUrl(boolean support) {
        this.support = support;
    }

    public boolean getSupport() {
        return support;
    }
}
