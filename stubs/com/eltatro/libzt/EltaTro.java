package com.eltatro.libzt;

/**
 * Stands in for EltaTro's libzt node (a ZeroTier-based native SDK that is not served and loads
 * on Android only): restart stops and starts the node, which here only counts its starts.
 */
public final class EltaTro {

    private static volatile boolean running;
    private static volatile int starts;

    private EltaTro() {
    }

    public static synchronized void restart() {
        running = false;
        starts++;
        running = true;
    }

    public static boolean isRunning() {
        return running;
    }

    public static int getStarts() {
        return starts;
    }
}
