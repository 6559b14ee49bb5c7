/*
 * Node of a display tree holding values read from tagged fields, plus an icon resource id, an
 * expanded flag and links to its parent and children. TreeBuilder sets the parent link and the
 * child list separately, so both sides have to be updated together to stay consistent. The
 * expanded flag and the parent link decide whether collectRoots treats a node as visible.
 */
package com.iss.yimi.view.tree;

import com.iss.yimi.model.SiteItem;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private int icon;
    private int id;
    private int pId = 0;
    private int position = -1;
    private String name;
    private String startTime;
    private String startSite;
    private SiteItem siteItem;
    private int level;
    private boolean expanded = false;
    /**
     * TreeBuilder appends to this list through getChildren; setChildren swaps the list without
     * touching each child's parent field.
     */
    private List<TreeNode> children = new ArrayList<TreeNode>();
    private TreeNode parent;

    public TreeNode() {
    }

    public TreeNode(int id, int pId, String name, String startTime, String startSite, SiteItem siteItem, int position) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.startTime = startTime;
        this.startSite = startSite;
        this.siteItem = siteItem;
        this.position = position;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartSite() {
        return startSite;
    }

    public void setStartSite(String startSite) {
        this.startSite = startSite;
    }

    public SiteItem getSiteItem() {
        return siteItem;
    }

    public void setSiteItem(SiteItem siteItem) {
        this.siteItem = siteItem;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    /**
     * Based on the parent link, not pId, so a node whose pId names no existing node counts as a
     * root.
     */
    public boolean isRoot() {
        return parent == null;
    }

    public boolean hasExpandedParent() {
        // A root has no parent and so returns false.
        return parent == null ? false : parent.isExpanded();
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * Counts links up to the root: a root gives 0 and its child 1, while flattenNodes numbers
     * roots as depth 1.
     */
    public int getDepth() {
        return parent == null ? 0 : parent.getDepth() + 1;
    }

    /**
     * Collapsing recurses to all descendants while expanding changes only this node. Example:
     * collapsing A also collapses its child B and grandchild C, so expanding A again shows B with
     * C still hidden.
     */
    public void setExpand(boolean isExpand) {
        this.expanded = isExpand;

        if (!isExpand) {
            for (TreeNode child : children) {
                child.setExpand(isExpand);
            }
        }
    }
}
