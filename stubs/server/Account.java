/* Stand-in server: one account and what the parts keep for it (data in memory). */
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Account {
    /** The user name (the local part of the JID). */
    public final String name;
    public volatile String password;
    /** What each part keeps for the account, by the part's own keys. */
    public final Map<String, Object> data = new ConcurrentHashMap<>();

    public Account(String name, String password) {
        this.name = name;
        this.password = password;
    }
}
