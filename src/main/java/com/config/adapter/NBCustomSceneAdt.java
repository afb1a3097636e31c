/*
 * Lists scenes in swipeable rows, each with a name and hidden edit and delete buttons. addDatas
 * replaces all the scenes, delete removes one, and edit swaps one by scene number. Each tap goes
 * to the OnActionClickInter callback with an action number and the row position, and an edit or
 * delete tap first snaps the swipe menu shut.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.R;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene adapter
 */
public class NBCustomSceneAdt extends BaseAdapter {

    private Context mContext;
    private List<Scene> mSceneList = new ArrayList<>();
    private OnActionClickInter mOnActionClickInter;
    private LayoutInflater mInflater;

    public NBCustomSceneAdt(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void addDatas(List<Scene> sceneList){
        mSceneList.clear();
        mSceneList.addAll(sceneList);

        notifyDataSetChanged();
    }

    public void delete(Scene scene){
        // Removal goes by Scene.equals; a scene that is not in the list leaves it unchanged but
        // still triggers a redraw.
        mSceneList.remove(scene);

        notifyDataSetChanged();
    }

    public void edit(Scene scene){
        for(int i=0; i<mSceneList.size(); i++){
            Scene oldScene = mSceneList.get(i);

            // Only the first scene with the same number is replaced; no match means no change and
            // no redraw.
            if(scene.getSceneNo() == oldScene.getSceneNo()){
                mSceneList.set(i, scene);

                notifyDataSetChanged();
                break;
            }
        }
    }

    public void setOnActionClickInter(OnActionClickInter onActionClickInter){
        this.mOnActionClickInter = onActionClickInter;
    }

    @Override
    public int getCount() {
        return mSceneList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSceneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_nb_custom_scene, null);

            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
            viewHolder.mTvDelete = convertView.findViewById(R.id.tv_delete);
            viewHolder.mTvEdit = convertView.findViewById(R.id.tv_edit);
            viewHolder.mLlClick = convertView.findViewById(R.id.ll_click);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Scene scene = mSceneList.get(position);
        viewHolder.tvName.setText(scene.getSceneName());

        // Action 1 is edit, 2 is delete and 3 is a tap on the row body. Positions are captured at
        // bind time, and each redraw binds fresh listeners, so visible rows get current positions
        // after delete shifts the list.
        viewHolder.mTvEdit.setOnClickListener(new OnActionListener(viewHolder.swipeMenuLayout, 1, position));
        viewHolder.mTvDelete.setOnClickListener(new OnActionListener(viewHolder.swipeMenuLayout, 2, position));
        // The row body is passed as the view, so this action does not close the swipe menu.
        viewHolder.mLlClick.setOnClickListener(new OnActionListener(viewHolder.mLlClick, 3, position));

        return convertView;
    }

    private class ViewHolder {
        private TextView tvName;
        private SwipeMenuLayout swipeMenuLayout;
        private TextView mTvDelete;
        private TextView mTvEdit;
        private LinearLayout mLlClick;
    }

    private class OnActionListener implements View.OnClickListener {

        private int mActionNo;
        private int mPosition;
        private View mView;
        public OnActionListener(View view, int actionNo, int position) {
            mView = view;
            mActionNo = actionNo;
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // With no callback set, the tap does nothing, and the menu is not closed either.
            if (mOnActionClickInter != null) {
                if(mView instanceof SwipeMenuLayout){
                    ((SwipeMenuLayout)mView).quickClose();
                }

                // The callback gets the tapped view, not the view the listener holds.
                mOnActionClickInter.onActionClick(view, mActionNo, mPosition);
            }
        }
    }

    public interface OnActionClickInter {
        void onActionClick(View view, int actionNo, int position);
    }
}
