// Stands in for AndroidAutoSize's CancelAdapt (me.jessyan:autosize, not served): a screen marked
// with it keeps the system density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
