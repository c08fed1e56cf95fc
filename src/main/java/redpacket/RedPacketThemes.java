/*
 * The theme list lives in a static field, so newInstance and getRedPackageThemeList hand every
 * caller the same objects to fill and read. The password flag is not held in memory: every get and
 * set goes straight to the store.
 */
package redpacket;

import ak.im.sdk.manager.AppConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The red packet themes loaded from the wallet server, shared by every screen (the list is
 * refilled in place), and whether the wallet's payment password is set (1) or not (0), kept in
 * the app's key-value store.
 */
public class RedPacketThemes {
    private static final String KEY_PWD_SET = "red_packet_pay_pwd_set";
    private static final RedPacketThemes INSTANCE = new RedPacketThemes();

    public static final List<RedPackageThemeData> redPackageThemeList = new ArrayList<>();

    private RedPacketThemes() {
    }

    public static RedPacketThemes newInstance() {
        return INSTANCE;
    }

    public static List<RedPackageThemeData> getRedPackageThemeList() {
        return redPackageThemeList;
    }

    public int getSetPWd() {
        // Gives 0 when nothing was ever stored, so a fresh install counts as no password set.
        return AppConfigManager.getInstance().getMMKV().getInt(KEY_PWD_SET, 0);
    }

    public void setSetPWd(int setPWd) {
        AppConfigManager.getInstance().getMMKV().putInt(KEY_PWD_SET, setPWd);
    }

    /**
     * 1 once the payment password is set.
     */
    public int getIsSetPWd() {
        return getSetPWd();
    }
}
