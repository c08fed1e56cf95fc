/*
 * Stand-in for AndroidX ViewBinding (androidx.databinding:viewbinding, not served here): a generated
 * binding gives the root view of the layout it bound.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
