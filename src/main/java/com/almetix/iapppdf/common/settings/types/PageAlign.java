/*
 * Carries no data; callers tell the modes apart by the constant alone.
 */
package com.almetix.iapppdf.common.settings.types;

/** How a page is fitted to the view: to its width, to its height, or whichever fits whole. */
public enum PageAlign {
    WIDTH, HEIGHT, AUTO
}
