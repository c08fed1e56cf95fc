/*
 * Gson pair of a node id and an integer mark, serialized as nodeId and mark; ServerConfigBody
 * sends a list of these as its nodeData.
 */
package app.net2;
import com.google.gson.annotations.SerializedName;

public class NodeMarker {
    @SerializedName("nodeId")
    private String nodeId;

    @SerializedName("mark")
    private int mark;

    public NodeMarker(String id, int mark) {
        this.nodeId = id;
        this.mark = mark;
    }

    public int getMark() {
        return mark;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
