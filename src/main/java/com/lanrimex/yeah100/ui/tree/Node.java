/*
 * Tree node that carries one topic group's numbers, its parent and children links, and its expand
 * state. The adapter sets the links after all nodes exist; getLevel and isParentExpand walk the
 * parent link, and collapsing a node collapses its whole subtree, so checking only a node's direct
 * parent is enough to decide whether it shows.
 */
package com.lanrimex.yeah100.ui.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点（题型设置中的大题/小题）
 * <p>
 * 由TreeListViewAdapter从带TreeNode*注解的对象生成。
 */
public class Node {

    private String id;
    /** 父节点id，根节点的父id在数据中为"-1" */
    private String pId;
    private String name;
    /** 题目类型：1单选 2多选 3主观 */
    private int topicType;
    private int topicBeginNo;
    private int topicEndNo;
    private int topicPoint;
    private int topicTotalPoint;
    /** 展开/收起图标，-1表示没有（叶子节点） */
    private int icon = -1;
    private boolean isExpand = false;
    private Node parent;
    /**
     * Filled by the adapter while it links nodes; isLeaf depends only on whether this list is
     * empty.
     */
    private List<Node> children = new ArrayList<Node>();

    public Node(String id, String pId, String name, int topicType, int topicBeginNo, int topicEndNo,
                int topicPoint, int topicTotalPoint) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.topicType = topicType;
        this.topicBeginNo = topicBeginNo;
        this.topicEndNo = topicEndNo;
        this.topicPoint = topicPoint;
        this.topicTotalPoint = topicTotalPoint;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getTopicType() {
        return topicType;
    }

    public int getTopicBeginNo() {
        return topicBeginNo;
    }

    public int getTopicEndNo() {
        return topicEndNo;
    }

    public int getTopicPoint() {
        return topicPoint;
    }

    public int getTopicTotalPoint() {
        return topicTotalPoint;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    /**
     * 层级：根节点为0
     */
    public int getLevel() {
        // Counts parent links recursively: a root's child is 1 and a grandchild is 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * 父节点是否展开（根节点总是显示）
     */
    public boolean isParentExpand() {
        // Only the direct parent is checked, not the ancestors above it.
        return parent == null || parent.isExpand();
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 收起时同时收起所有子节点
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Expanding does not cascade, so reopening a node shows only its direct children, which
        // the earlier collapse left collapsed.
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(false);
            }
        }
    }
}
