/*
 * Lists scenes with a configured or not-configured status and can briefly highlight one of them.
 * Callers build Data items holding a Scene and two flags and pass them to addDatas; highlightItem
 * turns on the highlight for a matching scene and posts a runnable that turns it off a second
 * later. Both paths end in notifyDataSetChanged, and getView reads the flags to choose text and
 * colours.
 */
package com.config.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.config.R;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.List;

public class NBKeyAdt extends BaseAdapter {

    private List<Data> mDataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that creates the
     * adapter, and highlight resets run there.
     */
    private Handler mHandler = new Handler();

    public NBKeyAdt(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Highlights only the first item whose scene number equals sceneNo; with no match nothing
     * happens. Each call posts its own reset, so calls at 0 ms and 500 ms on one item clear it at
     * 1000 ms, when the first reset fires.
     */
    public void highlightItem(int sceneNo) {
        for (Data data : mDataList) {
            if (sceneNo != data.getScene().getSceneNo()) {
                continue;
            }

            // The runnable holds the Data object, not a position, so the reset reaches the same
            // item even if rows move.
            HighLightRunnable runnable = new HighLightRunnable(data);
            data.setHighLight(true);
            notifyDataSetChanged();
            mHandler.postDelayed(runnable, 1000);
            return;
        }
    }


    /**
     * Items are shared with the caller, so highlight changes made here are visible on the caller's
     * objects.
     */
    public void addDatas(List<Data> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.listitem_nb_key, null);
            holder.tvName = view.findViewById(R.id.tv_name);
            holder.tvStatus = view.findViewById(R.id.tv_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Data data = mDataList.get(position);
        holder.tvName.setText(data.getScene().getSceneName());
        if (data.isHighLight()) {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.colorBg));
        } else {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // Configured shows in colorBg, otherwise the not-configured label shows in red.
        if (data.isConfig){
            holder.tvStatus.setText("已配置");
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorBg));
        }else{
            holder.tvStatus.setText("未配置");
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        }
        return view;
    }

    private class HighLightRunnable implements Runnable {

        private Data mData;

        public HighLightRunnable(Data data) {
            mData = data;
        }

        @Override
        public void run() {
            mData.setHighLight(false);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {

        private TextView tvName,tvStatus;
    }


    /**
     * Public so callers can build items; highlight is set and cleared by highlightItem and its
     * runnable.
     */
    public static class Data {

        private Scene scene;
        private boolean isConfig,highLight;

        public boolean isConfig() {
            return isConfig;
        }

        public void setConfig(boolean config) {
            isConfig = config;
        }

        public boolean isHighLight() {
            return highLight;
        }

        public void setHighLight(boolean highLight) {
            this.highLight = highLight;
        }

        public Scene getScene() {
            return scene;
        }

        public void setScene(Scene scene) {
            this.scene = scene;
        }
    }
}
