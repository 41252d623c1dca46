/*
 * Turns a list of annotated data objects into an expandable tree shown in a ListView. The
 * constructor converts the data to Nodes by reflection, links children to parents by id, and
 * flattens the tree in pre-order into mAllNodes; it then derives mNodes, the visible subset that
 * the adapter methods index into. A click on a list row toggles its node, which rebuilds mNodes
 * from mAllNodes and refreshes the list. Subclasses draw each row through getConvertView, and
 * getView then indents the row by its level.
 */
package com.lanrimex.yeah100.ui.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.annotation.TreeNodeBeginNo;
import com.lanrimex.yeah100.entity.annotation.TreeNodeEndNo;
import com.lanrimex.yeah100.entity.annotation.TreeNodeId;
import com.lanrimex.yeah100.entity.annotation.TreeNodePid;
import com.lanrimex.yeah100.entity.annotation.TreeNodePoint;
import com.lanrimex.yeah100.entity.annotation.TreeNodeTopicName;
import com.lanrimex.yeah100.entity.annotation.TreeNodeTotalPoint;
import com.lanrimex.yeah100.entity.annotation.TreeNodeType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表适配器
 * <p>
 * 通过反射读取数据对象上带TreeNode*注解的字段生成节点，按父子关系排好序；
 * 层级小于defaultExpandLevel的节点默认展开，点击有子节点的行展开或收起。
 * 子类实现getConvertView绘制每一行。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** 所有节点（已排序） */
    private List<Node> mAllNodes;
    /** 当前显示的节点 */
    private List<Node> mNodes;

    /**
     * Setting the listener here replaces any click listener already on mTree. Header rows are
     * subtracted so the position indexes mNodes, and a click on a header gives a negative
     * position, which expandOrCollapse ignores.
     */
    public TreeListViewAdapter(final ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mAllNodes = getSortedNodes(datas, defaultExpandLevel);
        mNodes = filterVisibleNodes(mAllNodes);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandOrCollapse(position - mTree.getHeaderViewsCount());
            }
        });
    }

    /**
     * 展开或收起一个节点
     */
    public void expandOrCollapse(int position) {
        // Positions outside the visible list are ignored.
        if (position < 0 || position >= mNodes.size()) {
            return;
        }
        Node node = mNodes.get(position);
        if (!node.isLeaf()) {
            // Toggling a node and then rebuilding from the pre-ordered mAllNodes keeps the rows in
            // tree order; collapsing also collapses every descendant through Node.setExpand.
            node.setExpand(!node.isExpand());
            setNodeIcon(node);
            mNodes = filterVisibleNodes(mAllNodes);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are display positions, so they shift whenever a node expands or collapses.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // 按层级缩进
        int indent = (int) (node.getLevel() * 20 * mContext.getResources().getDisplayMetrics().density);
        convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
                convertView.getPaddingBottom());
        return convertView;
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    /**
     * 数据转为节点，建立父子关系，并按树的先序排好
     */
    private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        // The walk starts only from roots, in data order, and adds each root's subtree
        // depth-first, so every node directly follows its parent and a child's whole subtree comes
        // before its next sibling.
        List<Node> nodes = convertDataToNodes(datas);
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel);
            }
        }
        return result;
    }

    private void addNode(List<Node> result, Node node, int defaultExpandLevel) {
        result.add(node);
        // Levels come from parent links, which are set before this walk. With defaultExpandLevel 1
        // only roots start open, showing their children collapsed; with 0 every node starts
        // collapsed.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        setNodeIcon(node);
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel);
        }
    }

    private List<Node> convertDataToNodes(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        if (datas == null) {
            return nodes;
        }
        for (T t : datas) {
            String id = null;
            String pId = null;
            String name = null;
            int topicType = 0;
            int beginNo = 0;
            int endNo = 0;
            int point = 0;
            int totalPoint = 0;
            // Only fields declared on the object's own class are read, not inherited ones, and
            // each field counts only for the first matching annotation in this order. Id, parent
            // id and name go through String.valueOf; the numbers use getInt, which accepts int,
            // short, char or byte fields and throws IllegalArgumentException for any other type.
            for (Field f : t.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    id = toStringValue(f.get(t));
                } else if (f.getAnnotation(TreeNodePid.class) != null) {
                    pId = toStringValue(f.get(t));
                } else if (f.getAnnotation(TreeNodeTopicName.class) != null) {
                    name = toStringValue(f.get(t));
                } else if (f.getAnnotation(TreeNodeType.class) != null) {
                    topicType = f.getInt(t);
                } else if (f.getAnnotation(TreeNodeBeginNo.class) != null) {
                    beginNo = f.getInt(t);
                } else if (f.getAnnotation(TreeNodeEndNo.class) != null) {
                    endNo = f.getInt(t);
                } else if (f.getAnnotation(TreeNodePoint.class) != null) {
                    point = f.getInt(t);
                } else if (f.getAnnotation(TreeNodeTotalPoint.class) != null) {
                    totalPoint = f.getInt(t);
                }
            }
            // A value with no annotated field keeps its default: null for id, parent id and name,
            // and 0 for the numbers.
            nodes.add(new Node(id, pId, name, topicType, beginNo, endNo, point, totalPoint));
        }
        // 建立父子关系
        for (Node child : nodes) {
            // A node becomes a child of the first other node whose id equals its parent id. A null
            // parent id, or one that matches no id (such as "-1"), leaves the node a root. Every
            // pair of nodes is compared, so the time grows with the square of the count.
            if (child.getpId() == null) {
                continue;
            }
            for (Node parent : nodes) {
                // parent != child keeps a node whose id equals its own parent id from becoming its
                // own child.
                if (parent != child && child.getpId().equals(parent.getId())) {
                    parent.getChildren().add(child);
                    child.setParent(parent);
                    break;
                }
            }
        }
        return nodes;
    }

    private String toStringValue(Object value) {
        // Null stays null instead of becoming the string "null".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 有子节点的显示展开/收起图标，叶子节点没有图标
     */
    private void setNodeIcon(Node node) {
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            node.setIcon(node.isExpand() ? R.drawable.tree_expanded : R.drawable.tree_collapsed);
        }
    }

    private List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            // Checking only the direct parent is enough: collapsing collapses a whole subtree, and
            // nodes start expanded only below defaultExpandLevel, so no expanded node sits under a
            // collapsed one. Icons are refreshed for every visible node on each rebuild.
            if (node.isRoot() || node.isParentExpand()) {
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }
}
