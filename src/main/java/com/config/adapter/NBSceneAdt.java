/*
 * Shows scene names in a ListView, one text row per Scene. addDatas clears the list, copies the
 * new elements in and redraws. getView reuses recycled rows through a ViewHolder kept in the tag
 * and only rewrites the name.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.List;

public class NBSceneAdt extends android.widget.BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Scene> mSceneList = new ArrayList<>();

    public NBSceneAdt(Context mContext) {
        super();
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The caller's list is copied element by element, so a later change to it is not seen until
     * the next addDatas.
     */
    public void addDatas(List<Scene> datas) {
        mSceneList.clear();
        mSceneList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSceneList.size();
    }

    @Override
    public Object getItem(int i) {
        return mSceneList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // With a null parent, the root's layout parameters from the item XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_nb_scene, null);

            holder.tvName = convertView.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Scene scene = mSceneList.get(i);
        holder.tvName.setText(scene.getSceneName());

        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
    }
}
