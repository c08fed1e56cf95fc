/*
 * Wraps one org.json JSONArray in a public field set at construction.
 */
package ak.im.event;

import org.json.JSONArray;

public class JsonArrayHolder {
    public JSONArray array;

    public JsonArrayHolder(JSONArray array) {
        this.array = array;
    }
}
