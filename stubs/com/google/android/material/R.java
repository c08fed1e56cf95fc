// Stands in for the Material Components library's R class (the Material aar's resources are not
// merged into this build): the id of the snackbar's message view, as Snackbar's stand-in sets it.
package com.google.android.material;

import android.view.View;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int snackbar_text = View.generateViewId();
        public static final int snackbar_action = View.generateViewId();

        private id() {
        }
    }
}
