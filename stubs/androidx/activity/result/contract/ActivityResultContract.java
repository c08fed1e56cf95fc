// Stands in for AndroidX Activity's ActivityResultContract (androidx.activity:activity): how an input
// becomes the intent to start and how the activity's result is read back.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
