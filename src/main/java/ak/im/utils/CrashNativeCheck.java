/*
 * Loads the native crash-report library when the class loads and publicly wraps its init and
 * test-crash entry points.
 */
package ak.im.utils;

public class CrashNativeCheck {

    static {
        System.loadLibrary("crash-report");
    }

    static native void nativeInit(String path);

    public static void nativeInit_(String path) {
        nativeInit(path);
    }

    static native void test_crash();

    public static void testCrash_(){
        test_crash();
    }
}
