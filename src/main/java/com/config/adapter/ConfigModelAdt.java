/*
 * Lists configuration templates by name in swipeable rows with rename and delete buttons. Each
 * button gets its own listener carrying an action number, the bound position and the ConfigModel.
 * On click, the listener closes the swipe menu and forwards these values with the swipe layout to
 * the single registered callback. addDatas replaces the data and remove drops a model by equality;
 * both refresh the list, so the listeners are rebuilt with current positions.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.config.R;
import com.config.model.ConfigModel;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class ConfigModelAdt extends android.widget.BaseAdapter {

    private List<ConfigModel> mConfigModelList = new ArrayList<>();
    private Context mContext;
    private OnActionClickInter mOnActionClickInter;

    public ConfigModelAdt(Context context) {
        this.mContext = context;
    }

    public void addDatas(List<ConfigModel> configModels) {
        mConfigModelList.clear();
        mConfigModelList.addAll(configModels);
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to the argument. An absent model leaves the list as it is but
     * still triggers a refresh.
     */
    public void remove(ConfigModel configModel) {
        mConfigModelList.remove(configModel);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mConfigModelList.size();
    }

    @Override
    public Object getItem(int i) {
        return mConfigModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_config_model, null);
            viewHolder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.tvRename = convertView.findViewById(R.id.tv_rename);
            viewHolder.tvDelete = convertView.findViewById(R.id.tv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ConfigModel configModel = mConfigModelList.get(i);
        viewHolder.tvName.setText(configModel.getTemplateName());
        // Action 1 means rename and action 2 means delete. Rows are rebound after each refresh, so
        // the stored position and model come from the latest bind.
        viewHolder.tvRename.setOnClickListener(new OnActionListener(viewHolder.swipeMenuLayout, 1, i, configModel));
        viewHolder.tvDelete.setOnClickListener(new OnActionListener(viewHolder.swipeMenuLayout, 2, i, configModel));
        return convertView;
    }

    public void setOnActionClickInter(OnActionClickInter onActionClickInter) {
        mOnActionClickInter = onActionClickInter;
    }

    public interface OnActionClickInter {
        /**
         * Called with the swipe layout, the action number (1 for rename, 2 for delete), the row
         * position and the model shown in that row.
         */
        void onItemClick(View view, int actionIndex,  int position, ConfigModel configModel);
    }

    private class OnActionListener implements View.OnClickListener {
        private int mActionNo;
        private View mView;
        private int mPosition;
        private ConfigModel mConfigModel;

        public OnActionListener(View view, int actionNo, int position, ConfigModel configModel) {
            mView = view;
            mActionNo = actionNo;
            mPosition = position;
            mConfigModel = configModel;
        }

        @Override
        public void onClick(View view) {
            // Without a callback the tap is ignored; otherwise the swipe menu is closed before the
            // callback runs.
            if (mOnActionClickInter != null) {
                if (mView instanceof SwipeMenuLayout) {
                    ((SwipeMenuLayout) mView).quickClose();
                }
                mOnActionClickInter.onItemClick(mView, mActionNo, mPosition, mConfigModel);
            }
        }
    }

    class ViewHolder {
        SwipeMenuLayout swipeMenuLayout;
        TextView tvName;
        TextView tvRename;
        TextView tvDelete;
    }
}
