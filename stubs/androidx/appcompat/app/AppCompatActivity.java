// Stands in for AndroidX AppCompatActivity (androidx.appcompat:appcompat, not served here): the
// FragmentActivity stand-in; the platform theme already draws the app's widgets on this API level.
// Like AppCompat's, its findViewById carries no nullability annotation, so Kotlin callers get the
// view as a platform type.
package androidx.appcompat.app;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * No AppCompatDelegate: no Theme.AppCompat check, no support action bar.
 */
public class AppCompatActivity extends FragmentActivity {

    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }
}
