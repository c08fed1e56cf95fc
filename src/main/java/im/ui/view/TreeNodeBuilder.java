/*
 * Turns a list of plain beans into a flat, depth-first list of tree nodes. buildTree reads each
 * bean's annotated id, parent id, name and payload fields by reflection and takes a BaseNode from
 * the static nodeCache, reused when one exists. It links parents and children by comparing every
 * pair, then sets arrow icons. getSortedNodes orders the nodes from each root downward and expands
 * the top levels. filterVisibleNode is the later step that keeps only nodes that are roots or
 * whose parent is expanded.
 */
package im.ui.view;

import ak.im.module.BaseNode;

import app.res.DrawableRes2;

import node.NodeId;
import node.NodeName;
import node.NodeObject;
import node.NodeParentId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TreeNodeBuilder {
    /**
     * The cache is keyed by id, created on the first build and never cleared here, so the same id
     * yields the same node object across calls.
     */
    public static ConcurrentHashMap<String, BaseNode> nodeCache;

    /**
     * 把一个节点上的所有的内容都挂到Node上面
     */
    private static void addExpandedNodes(List<BaseNode> nodes, BaseNode rotNode, int defaultExpandLevel, int levelHasExpanded) {
        // The node is added before its children, which gives pre-order. levelHasExpanded is the
        // depth, starting at 1 for roots. With defaultExpandLevel 2, roots and their children are
        // expanded, and deeper nodes keep the false set in buildTree.
        nodes.add(rotNode);
        if (defaultExpandLevel >= levelHasExpanded) {
            rotNode.setExpand(true);
        }
        if (rotNode.isLeaf()) {
            return;
        }
        for (int i = 0; i < rotNode.getChildren().size(); i++) {
            addExpandedNodes(nodes, rotNode.getChildren().get(i), defaultExpandLevel, levelHasExpanded + 1);
        }
    }

    /**
     * 传入我们的普通Bean的数据，转化为Node
     */
    private static <T> List<BaseNode> buildTree(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<BaseNode> nodes = new ArrayList<BaseNode>();
        BaseNode node;
        String id;
        String pid;
        String name;
        Object object;
        for (T t : datas) {
            // Both ids start as "-1", which stays when a bean has no matching annotated field.
            id = "-1";
            pid = "-1";
            name = null;
            object = null;
            Class<? extends Object> clazz = t.getClass();
            Field[] declaredFields = clazz.getDeclaredFields();
            // Only fields declared on the bean's own class are read. The id, parent id and name
            // are cast to String, so a non-String annotated field throws ClassCastException.
            for (Field field : declaredFields) {
                if (field.getAnnotation(NodeId.class) != null) {
                    field.setAccessible(true);
                    id = (String) field.get(t);
                }
                if (field.getAnnotation(NodeParentId.class) != null) {
                    field.setAccessible(true);
                    pid = (String) field.get(t);
                }
                if (field.getAnnotation(NodeName.class) != null) {
                    field.setAccessible(true);
                    name = (String) field.get(t);
                }
                if (field.getAnnotation(NodeObject.class) != null) {
                    field.setAccessible(true);
                    object = field.get(t);
                }
                // Scanning stops once all four values are found.
                if (!"-1".equals(id) && !"-1".equals(pid) && name != null && object != null) {
                    break;
                }
            }
            // Beans whose id is "0" get no node at all.
            if ("0".equals(id)) {
                continue;
            }

            //使用缓存
            if (nodeCache == null) {
                // The initial capacity is sized from the first list passed in.
                nodeCache = new ConcurrentHashMap<>(datas.size());
            }
            node = nodeCache.get(id);
            if (node == null) {
                node = new BaseNode(id, pid, name);
                nodeCache.put(id, node);
            } else {
                //重置缓存的节点
                node.setId(id);
                // Clearing children and parent drops links left from an earlier build before the
                // pairing loop rebuilds them.
                node.setpId(pid);
                node.setName(name);
                node.getChildren().clear();
                node.setParent(null);
            }
            node.setExpand(false);
            node.mObj = object;
            nodes.add(node);
        }
        /**
         * 设置Node间，父子关系;让每两个节点都比较一次，即可设置其父子关系
         */
        for (int i = 0; i < nodes.size(); i++) {
            // Each pair is checked once, in either direction. With A (id 1, pid -1) and then B (id
            // 2, pid 1), when A is node and B is m, B's pid equals A's id, so B becomes A's child.
            node = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                BaseNode m = nodes.get(j);
                if (m.getpId().equals(node.getId())) {
                    node.getChildren().add(m);
                    m.setParent(node);
                } else if (m.getId().equals(node.getpId())) {
                    m.getChildren().add(node);
                    node.setParent(m);
                }
            }
        }

        // 设置图标
        for (BaseNode n : nodes) {
            // Icons are set after linking because they depend on child count; every node is still
            // collapsed here, so each parent gets arrow_right.
            updateIcon(n);
        }
        return nodes;
    }

    /**
     * 获取所有根节点
     */
    private static List<BaseNode> getRootNodes(List<BaseNode> baseNodes) {
        List<BaseNode> result = new ArrayList<BaseNode>();
        for (BaseNode node : baseNodes) {
            if (node.isRoot()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 更新指定节点前的图标状态
     */
    private static void updateIcon(BaseNode n) {
        // A parent gets arrow_down when expanded and arrow_right when collapsed; a node with no
        // children gets -1 instead of a drawable.
        if (n.getChildren().size() > 0 && n.isExpand()) {
            n.setIcon(DrawableRes2.arrow_down);
        } else if (n.getChildren().size() > 0 && !n.isExpand()) {
            n.setIcon(DrawableRes2.arrow_right);
        } else {
            n.setIcon(-1);
        }
    }

    /**
     * 过滤出所有可见的Node，并设置其图标
     */
    public static List<BaseNode> filterVisibleNode(List<BaseNode> baseNodes) {
        List<BaseNode> result = new ArrayList<BaseNode>();
        for (BaseNode node : baseNodes) {
            // 如果为跟节点，或者上层目录为展开状态
            if (node.isRoot() || node.isParentExpand()) {
                // 设置节点图标
                updateIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 将我们的数据转化为树的节点
     *
     * @param defaultExpandLevel 默认展开几级树
     */
    public static <T> List<BaseNode> getSortedNodes(List<T> datas,
                                                         int defaultExpandLevel, boolean deepSearch) throws IllegalArgumentException,
            IllegalAccessException {
        List<BaseNode> result = new ArrayList<BaseNode>();

        // The icons from buildTree predate the expansion done below; filterVisibleNode re-runs
        // updateIcon to bring them in line.
        List<BaseNode> nodes = buildTree(datas);
        // 获取所有根节点
        List<BaseNode> rootNodes = getRootNodes(nodes);
        for (BaseNode node : rootNodes) {
            addExpandedNodes(result, node, defaultExpandLevel, 1);
        }
        return result;
    }
}
