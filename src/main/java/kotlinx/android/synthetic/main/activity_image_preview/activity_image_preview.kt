// View accessors of layout activity_image_preview, found in an activity with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.activity_image_preview.*`.
package kotlinx.android.synthetic.main.activity_image_preview

import android.app.Activity
import app.res.ViewIds
import im.ui.view.PhotoPreview

/**
 * photo_view is cast to im.ui.view.PhotoPreview, so the layout must declare that class under
 * ViewIds.photo_view.
 */
val Activity.photo_view: PhotoPreview get() = findViewById<PhotoPreview>(ViewIds.photo_view)!!
