package app.net2;

/**
 * Pairs a node id with an integer mark, and forms one entry of ServerConfigBody's nodeData.
 */
public class NodeMarker {
    @f7.c_2("nodeId")
    private String nodeId;

    @f7.c_2("mark")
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
