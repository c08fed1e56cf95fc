// Stands in for AndroidX Activity's ActivityResultCallback (androidx.activity:activity): receives the
// parsed result of an activity started through a launcher.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
