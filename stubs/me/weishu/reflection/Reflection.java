// Stands in for FreeReflection (me.weishu:free_reflection), which no registry serves. It lifts
// Android's hidden-API limits; a desktop JVM has none to lift, so unseal succeeds at once.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {
    /** 0 when hidden APIs are reachable, which they always are here. */
    public static int unseal(Context context) {
        return 0;
    }
}
