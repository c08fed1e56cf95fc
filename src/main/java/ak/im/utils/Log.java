/*
 * Level-filtered logging: d, e, i, w and v write to the LogManager buffer when the static logLevel
 * is at least 4, 1, 3, 2 and 5 respectively. Each entry is tagged with a level letter plus the
 * thread id and name, e.g. "E-12-main". With the default of 6 every level passes, and
 * setLogLevel(0) silences them all. json and xml go straight to the Logger library and ignore the
 * level, while debug discards its input.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.sdk.manager.LogManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;

import com.orhanobut.logger.Logger;

public class Log {
    private static int logLevel = 6;

    private static String getThreadTag() {
        return "" + Thread.currentThread().getId() + "-" + Thread.currentThread().getName();
    }

    public static void debug(String tag, String msg) {
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Logger.t sets a tag for the next Logger call only; a null tag leaves the output untagged.
     */
    public static void json(String tag, String d) {
        if (tag != null)
            Logger.t(tag);
        Logger.json(d);
    }

    public static void d(String tag, String message) {
        if (logLevel >= 4) {
            LogManager.getInstance().writeToBuffer(tag, message, "D-" + getThreadTag());
        }
    }

    /**
     * Throwable overloads append the throwable's toString directly to the message with no
     * separator; the message-less forms pass an empty message, so only the throwable text is
     * written.
     */
    public static void d(String tag, String message, Throwable throwable) {
        if (logLevel >= 4) {
            LogManager.getInstance().writeToBuffer(tag, message + throwable, "D-" + getThreadTag());
        }
    }

    public static void d(String tag, Throwable throwable) {
        if (logLevel >= 4) {
            d(tag, "", throwable);
        }
    }

    public static void e(String tag, String message) {
        if (logLevel >= 1) {
            LogManager.getInstance().writeToBuffer(tag, message, "E-" + getThreadTag());
        }
    }

    public static void e(String tag, Throwable throwable) {
        if (logLevel >= 1) {
            e(tag, "", throwable);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (logLevel >= 1) {
            LogManager.getInstance().writeToBuffer(tag, message + throwable, "E-" + getThreadTag());
        }
    }

    public static void i(String tag, String message) {
        if (logLevel >= 3) {
            LogManager.getInstance().writeToBuffer(tag, message, "I-" + getThreadTag());
        }
    }

    public static void i(String tag, Throwable throwable) {
        if (logLevel >= 3) {
            i(tag, "", throwable);
        }
    }

    public static void i(String tag, String message, Throwable throwable) {
        if (logLevel >= 3) {
            LogManager.getInstance().writeToBuffer(tag, message + throwable, "I-" + getThreadTag());
        }
    }

    public static void w(String tag, String message) {
        if (logLevel >= 2) {
            LogManager.getInstance().writeToBuffer(tag, message, "W-" + getThreadTag());
        }
    }

    public static void w(String tag, Throwable throwable) {
        if (logLevel >= 2) {
            w(tag, "", throwable);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (logLevel >= 2) {
            LogManager.getInstance().writeToBuffer(tag, message + throwable, "W-" + getThreadTag());
        }
    }

    public static void v(String tag, String message) {
        if (logLevel >= 5) {
            // BN tags are only written while not effectively online and when the configuration allows it
            if ("BNL1".equals(tag) || "BNL2".equals(tag)) {
                // Effectively online means all three hold here: the app has logged in, the
                // connection state is effective, and BN is not marked offline.
                if (AKApplication.isAppHadLogin() && XMPPConnectionManager.ConnectionState.getInstance().isEffective()
                        && !AKApplication.isBnOffLine()) {
                    return;
                }
                if (!AKCAppConfiguration.instance.CanLogBn()) {
                    return;
                }
            }
            LogManager.getInstance().writeToBuffer(tag, message, "V-" + getThreadTag());
        }
    }

    public static void v(String tag, Throwable throwable) {
        if (logLevel >= 5) {
            v(tag, "", throwable);
        }
    }

    /**
     * This form writes any tag, BNL1 and BNL2 included, without the online and configuration
     * checks of the two-argument form.
     */
    public static void v(String tag, String message, Throwable throwable) {
        if (logLevel >= 5) {
            LogManager.getInstance().writeToBuffer(tag, message + throwable, "V-" + getThreadTag());
        }
    }

    /**
     * Applies to every later call on any thread; values above 5 act like 6, and values below 1
     * turn off all level-gated output.
     */
    public static void setLogLevel(int logLevelnew) {
        logLevel = logLevelnew;
    }

    public static void xml(String tag, String d) {
        if (tag != null)
            Logger.t(tag);
        Logger.xml(d);
    }
}
