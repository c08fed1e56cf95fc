// Stands in for the state type of the sliding-up panel library (com.sothree.slidinguppanel, not
// served): the states a sliding panel can be in.
package com.sothree.slidinguppanel;

public enum PanelState {
    EXPANDED,
    COLLAPSED,
    ANCHORED,
    HIDDEN,
    DRAGGING
}
