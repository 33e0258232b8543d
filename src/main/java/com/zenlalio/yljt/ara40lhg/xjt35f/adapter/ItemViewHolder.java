/*
 * A row holder that inflates a layout without attaching it to the parent. It caches child-view
 * lookups by id in a SparseArray, so repeated binds of a recycled row skip findViewById.
 */
package com.zenlalio.yljt.ara40lhg.xjt35f.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private SparseArray<View> views;

    public ItemViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        this.context = context;
        views = new SparseArray<>();
    }

    public static ItemViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // With attachToRoot false, RecyclerView adds the row itself. The parent is passed only so
        // the layout's root parameters are applied.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ItemViewHolder(context, view, parent);
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // On a cache miss the row is searched. A null result is stored, but get returns null for
        // it again, so an id that is not in the row is searched on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // This is an unchecked cast. If the caller's target type does not match the view's class,
        // a ClassCastException is raised where the result is assigned.
        return (T) view;
    }


}
