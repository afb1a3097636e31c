/*
 * Shows a read-only list of external models by name. addDatas replaces the whole list and
 * refreshes it. getView reuses recycled rows through a holder kept in the view's tag, so each
 * row's text view is looked up only once.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.config.model.ExtModel;

import java.util.ArrayList;
import java.util.List;

public class ExtModelAdt extends android.widget.BaseAdapter {

    private List<ExtModel> mEXTModelList = new ArrayList<>();
    private Context mContext;

    public ExtModelAdt(Context context) {
        this.mContext = context;
    }

    public void addDatas(List<ExtModel> extModels) {
        mEXTModelList.clear();
        mEXTModelList.addAll(extModels);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEXTModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return mEXTModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids change whenever the list is replaced.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_ext_model, null);
            viewHolder.tvName = view.findViewById(R.id.tv_name);
            view.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder from its first inflation, so only the text
            // needs updating.
            viewHolder = (ViewHolder) view.getTag();
        }
        ExtModel extModel = mEXTModelList.get(i);
        viewHolder.tvName.setText(extModel.getName());
        return view;
    }

    class ViewHolder {
        private TextView tvName;
    }
}
