/*
 * The list field starts as an empty ArrayList, so a result whose list is never set gives an empty
 * list from getList.
 */
package ak.im.module;

import java.util.ArrayList;
import java.util.List;

/**
 * The box server's answer to the interconnection requests: return code, description and the
 * interconnections it lists (empty when it lists none).
 */
public class ServerInfoReturn extends RestfulResult {
    private List<ServerInfo> list = new ArrayList<>();

    public List<ServerInfo> getList() {
        return list;
    }
}
