/*
 * Base class for RecyclerView adapters that wires a whole-row click to one optional listener. It
 * also holds a second listener type for clicks on views inside a row.
 */
package com.config.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * BaseAdapter
 *
 * @param <V> mBaseViewHolder
 */
public abstract class BaseAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    public OnItemClickListener itemClickListener;
    public OnItemChildClickListener itemChildClickListener;
    public Context mContext;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public void onBindViewHolder(V holder, final int position) {

        // Reports the position captured at bind time, and a null listener makes the click do
        // nothing. A subclass that overrides onBindViewHolder must call this to keep row clicks
        // working.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public interface OnItemChildClickListener {
        /**
         * 子项点击事件
         *
         * @param position 位置
         * @param viewType viewType
         */
        void onItemChildClick(int position, int viewType);
    }

    public void setOnItemChildClickListener(OnItemChildClickListener l) {
        this.itemChildClickListener = l;
    }

}
