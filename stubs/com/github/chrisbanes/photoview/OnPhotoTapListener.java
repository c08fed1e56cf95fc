// Stands in for PhotoView's tap callback (com.github.chrisbanes:PhotoView, not served): x and y are
// where the photo was tapped, as fractions (0..1) of the displayed image's width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
