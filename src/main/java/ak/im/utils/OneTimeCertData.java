/*
 * Holds six strings as process-wide static fields and copies them to and from the global key-value
 * store under fixed keys ending in ver1. Callers run load to fill the fields, with null for any
 * missing key, and save to write all six back as they currently stand, so the fields must be set
 * before save.
 */
package ak.im.utils;

import app.db.GlobalKvDatabase;

public class OneTimeCertData {
    public static String kid;
    public static String share;
    public static String cert;
    public static String key;

    public static String pass;
    public static String iv;

    public static void load() {
        kid = GlobalKvDatabase.KV().getString("OneTimeCertData:kidver1", null);
        share = GlobalKvDatabase.KV().getString("OneTimeCertData:sharever1", null);
        iv = GlobalKvDatabase.KV().getString("OneTimeCertData:ivver1", null);
        pass = GlobalKvDatabase.KV().getString("OneTimeCertData:passver1", null);
        cert = GlobalKvDatabase.KV().getString("OneTimeCertData:certver1", null);
        key = GlobalKvDatabase.KV().getString("OneTimeCertData:keyver1", null);
    }

    public static void save() {
        GlobalKvDatabase.KV().putString("OneTimeCertData:kidver1", kid);
        GlobalKvDatabase.KV().putString("OneTimeCertData:sharever1", share);
        GlobalKvDatabase.KV().putString("OneTimeCertData:ivver1", iv);
        GlobalKvDatabase.KV().putString("OneTimeCertData:passver1", pass);
        GlobalKvDatabase.KV().putString("OneTimeCertData:certver1", cert);
        GlobalKvDatabase.KV().putString("OneTimeCertData:keyver1", key);
    }
}
