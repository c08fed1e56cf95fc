// Stands in for AndroidX AppCompatActivity (androidx.appcompat:appcompat, not served here): the
// FragmentActivity stand-in; the platform theme already draws the app's widgets on this API level.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
