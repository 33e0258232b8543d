/*
 * A generic RecyclerView adapter that inflates the same layout for every row and leaves filling
 * each row to a subclass through bindItem. Creating a row goes onCreateViewHolder →
 * createItemHolder → ItemViewHolder.create with the stored layoutId. Binding goes onBindViewHolder
 * → bindViewHolder → bindItem with items.get(position). The list is kept by reference, so
 * getItemCount and binding read whatever it holds when they run.
 */
package com.zenlalio.yljt.ara40lhg.xjt35f.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int layoutId;
    protected List<T> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only what createItemHolder gives, and
        // that method's return type is ItemViewHolder.
        this.bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemHolder(parent, viewType);
    }

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }


    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // After the list is replaced, every row is redrawn. The list must be non-null, because
        // getItemCount calls size() on it.
        this.items = items;
        notifyDataSetChanged();
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return ItemViewHolder.create(context, parent, layoutId);
    }


    public void bindViewHolder(ItemViewHolder holder, int position) {
        // RecyclerView passes a position from 0 to getItemCount()-1. items.get stays in range as
        // long as the list is not changed without a notify call.
        this.bindItem(holder, items.get(position));
    }

    public abstract void bindItem(ItemViewHolder holder, T item);


    @Override
    public int getItemCount() {
        return items.size();
    }


}
