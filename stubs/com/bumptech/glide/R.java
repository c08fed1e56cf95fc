// Stands in for Glide's R class (the Glide aar's resources are not merged into this build): the
// key under which ViewTarget keeps its request on a view, an app resource id as View.setTag needs.
package com.bumptech.glide;

public final class R {
    private R() {
    }

    public static final class id {
        public static int glide_custom_view_target_tag = ak.im.R.id.glide_custom_view_target_tag;

        private id() {
        }
    }
}
