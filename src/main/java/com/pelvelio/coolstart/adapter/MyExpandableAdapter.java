/*
 * Feeds an ExpandableListView from two parallel lists that the caller keeps owning: groups gives
 * one row per group, and the inner list at the same index in children gives that group's child
 * rows. Counts and items are read from those lists on each call, ids are plain positions, and both
 * kinds of row are built by the subclass through createGroupView and createChildView.
 */
package com.pelvelio.coolstart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 通用二级列表适配器：groups 是分组，children 的第 i 项是第 i 组的子项（都不复制，调用者可以继续往里加）。
 * 分组行和子行由子类的 createGroupView、createChildView 生成。
 */
public abstract class MyExpandableAdapter<G, C> extends BaseExpandableListAdapter {

    private List<G> groups;
    /**
     * Must hold an inner list for every group index; getChildrenCount and getChild index it with
     * the group position, so a missing inner list makes List.get throw IndexOutOfBoundsException.
     */
    private List<List<C>> children;

    /**
     * @param context 行视图所在的界面；行由子类自己生成，这里不用
     */
    public MyExpandableAdapter(List<G> groups, List<List<C>> children, Context context) {
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is returned, so child 0 of group 0 and child 0 of group 1 both
        // get id 0; ids repeat across groups, and hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return createGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be clicked or selected; no per-child check is made.
        return true;
    }

    public abstract View createGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild,
                                         View convertView, ViewGroup parent);
}
