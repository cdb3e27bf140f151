/*
 * Backs a list widget with a list the caller keeps owning: getCount and getItem read that list on
 * every call, the item id is just the position, and every row is built by the subclass's
 * createView. calculateImageWidth reads the screen width through the stored Context.
 */
package com.pelvelio.coolstart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：条目取自构造时传入的列表本身（不复制），调用者改动列表后调用 notifyDataSetChanged；
 * 每一行由子类的 createView 生成。
 * 字段是私有的，匿名子类里的同名变量仍然指向外部类的变量。
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    private List<T> list;
    private Context context;

    public MyBaseAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so an item's id changes when items are inserted or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    public abstract View createView(int position, View convertView, ViewGroup parent);

    /**
     * 计算每个项目封面图片的宽度：封面横贯整行，与屏幕同宽（高度由调用者按 0.618 的比例算）。
     */
    public int calculateImageWidth() {
        // Raw pixel width of the current display with no density conversion, e.g. 1080 on a screen
        // 1080 pixels wide.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
