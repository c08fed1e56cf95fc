// Stands in for AndroidX Activity's ActivityResultLauncher (androidx.activity:activity): starts the
// activity a contract describes, its result going to the callback registered with it.
package androidx.activity.result;

/**
 * No getContract or launch-with-options, unlike AndroidX.
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);

    public abstract void unregister();
}
