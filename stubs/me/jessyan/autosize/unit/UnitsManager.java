// Stands in for AndroidAutoSize's UnitsManager (me.jessyan:autosize, not served): whether text
// sizes in sp follow the adapted density.
package me.jessyan.autosize.unit;

public class UnitsManager {
    private boolean supportSP = true;

    public boolean isSupportSP() {
        return supportSP;
    }

    public void setSupportSP(boolean supportSP) {
        // This stub only stores the flag; in AndroidAutoSize it decides whether sp text follows
        // the adapted density.
        this.supportSP = supportSP;
    }
}
