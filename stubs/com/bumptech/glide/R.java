// Stands in for Glide's R class (the Glide aar's resources are not merged into this build): the id
// its view targets keep their request under, the app's own glide_tag_id (StartActivity gives Glide
// the same id).
package com.bumptech.glide;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int glide_custom_view_target_tag = app.res.ViewIds.glide_tag_id;

        private id() {
        }
    }
}
