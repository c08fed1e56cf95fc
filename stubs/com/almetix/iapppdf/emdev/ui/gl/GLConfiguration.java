package com.almetix.iapppdf.emdev.ui.gl;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. The viewer here draws with a plain Canvas, so there is no GL configuration to check. */
public class GLConfiguration {

    public static void checkConfiguration() {
    }
}
