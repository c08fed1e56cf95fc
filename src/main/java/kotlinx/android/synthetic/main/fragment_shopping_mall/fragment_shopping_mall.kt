// View accessors of layout fragment_shopping_mall, found in a fragment's view with the ids of app.res.ViewIds,
// in place of what Kotlin Android Extensions generated for `import kotlinx.android.synthetic.main.fragment_shopping_mall.*`.
package kotlinx.android.synthetic.main.fragment_shopping_mall

import im.ui.view.AdvancedWebView
import androidx.fragment.app.Fragment
import app.res.ViewIds

/**
 * Resolves the view on every read: requireView throws IllegalStateException when the fragment has
 * no view (before onCreateView returns or after its view is destroyed), and a missing id makes the
 * `!!` throw.
 */
val Fragment.webView: AdvancedWebView get() = requireView().findViewById<AdvancedWebView>(ViewIds.webView)!!
