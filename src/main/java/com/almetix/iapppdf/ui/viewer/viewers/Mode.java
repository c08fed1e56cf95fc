/*
 * With one constant, any non-null Mode value equals Viewing.
 */
package com.almetix.iapppdf.ui.viewer.viewers;

/** What touches on the document do: plain viewing (scroll, zoom, tap) is the viewer's mode. */
public enum Mode {
    Viewing
}
