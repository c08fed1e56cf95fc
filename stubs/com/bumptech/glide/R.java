// Stands in for Glide's R class (the Glide aar's resources are not merged into this build): the id
// its ViewTarget keeps its request under in a view's tags, the app's own glide_tag_id (the id the
// app hands to ViewTarget.setTagId at start).
package com.bumptech.glide;

import app.res.ViewIds;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int glide_custom_view_target_tag = ViewIds.glide_tag_id;

        private id() {
        }
    }
}
