/*
 * Groups a name, an int count and a JSONArray of items. The count is stored as passed and is not
 * derived from items.
 */
package ak.im.event;

import org.json.JSONArray;

public class JsonListPayload {
    public int count;
    public JSONArray items;
    public String name;

    public JsonListPayload(String name, int count, JSONArray items) {
        this.name = name;
        this.count = count;
        this.items = items;
    }
}
