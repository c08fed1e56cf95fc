/*
 * Nodes of an in-memory tree, each linking to its parent and to a list of children, with an expand
 * flag that says whether a node is open. Depth, root status and leaf status are computed from
 * those links on every call rather than stored. Callers must keep setParent and the children list
 * in step, because setParent does not add the node to the parent's children. Collapsing a node
 * also collapses everything below it.
 */
package ak.im.module;

import java.util.ArrayList;
import java.util.List;

public class BaseNode {
    private String name;
    private String id;
    /**
     * Stays "0" when the no-argument constructor is used and setpId is never called.
     */
    private String pId = "0";
    /**
     * Public payload slot; this class never reads or writes it.
     */
    public Object mObj;
    private int icon;
    private BaseNode parent;
    private boolean isExpand = false;
    private List<BaseNode> children = new ArrayList<BaseNode>();

    public BaseNode() {
    }

    public BaseNode(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    /**
     * Counts the leaves below this node, not the nodes. For example, children A (a leaf) and B
     * (with two leaf children) give 1 + 2 = 3, and B itself is not counted. A node with no
     * children returns 0.
     */
    public long getAllChildCount() {
        long cnt = 0;

        for (BaseNode node : children) {
            if (node.isLeaf()) {
                cnt++;
            } else {
                cnt += node.getAllChildCount();

            }
        }

        return cnt;
    }

    public List<BaseNode> getChildren() {
        return children;
    }


    public int getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    /**
     * Walks up the parent links on each call: a root is 0, its child 1 and its grandchild 2.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public String getName() {
        return name;
    }

    public BaseNode getParent() {
        return parent;
    }

    public String getpId() {
        return pId;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * A root has no parent, so it always reports false.
     */
    public boolean isParentExpand() {
        if (parent == null)
            return false;

        return parent.isExpand();
    }

    public boolean isRoot() {
        return parent == null;
    }

    public void setChildren(List<BaseNode> children) {
        this.children = children;
    }

    /**
     * Only collapsing recurses. setExpand(false) clears the flag on every descendant, while
     * setExpand(true) opens just this node, so reopening a node shows its children collapsed.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;

        if (!isExpand) {
            for (BaseNode node : children) {
                node.setExpand(isExpand);
            }
        }
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(BaseNode parent) {
        this.parent = parent;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }
}
