/*
 * Groups tags by category name into an expandable list. Each group row shows a category and its
 * tag count, and each child row shows one tag name with a swipe-out delete action. addDatas
 * rebuilds all groups from a flat tag list, while update and delete edit one child by group and
 * child position and then redraw. A delete click closes the swipe menu and passes action number 3
 * with the row positions to the registered OnActionClickInter. Positions serve as ids, so a
 * removal shifts the positions of later rows.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.model.Tag;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class TagCategoryExpandAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * One entry per category; child positions index into each entry's tag list.
     */
    private List<Data> mDataList = new ArrayList<>();
    private OnItemClickInter mOnItemClickInter;
    private OnActionClickInter mOnActionClickInter;


    public TagCategoryExpandAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setOnItemClickInter(OnItemClickInter onItemClickInter) {
        this.mOnItemClickInter = onItemClickInter;
    }

    public void setOnActionClickInter(OnActionClickInter onActionClickInter) {
        this.mOnActionClickInter = onActionClickInter;
    }

    /**
     * Puts the tag into the existing slot; invalid positions make the list access throw
     * IndexOutOfBoundsException.
     */
    public void update(Tag tag, int groupPosition, int childPosition) {
        mDataList.get(groupPosition).getTagList().set(childPosition, tag);
        notifyDataSetChanged();
    }

    /**
     * Removing a group's last tag also removes the group, so later group positions drop by one;
     * for example, deleting the only tag in group 1 of 3 leaves 2 groups, and the old group 2
     * becomes group 1.
     */
    public void delete(int groupPosition, int childPosition) {
        List<Tag> tagList = mDataList.get(groupPosition).getTagList();
        tagList.remove(childPosition);
        if (1 > tagList.size()) {
            mDataList.remove(groupPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds from scratch with one Data per distinct category name, each holding every input tag
     * with that name. For example, tags in categories A, B, A give group A with two tags and group
     * B with one.
     */
    public void addDatas(List<Tag> datas) {
        mDataList.clear();

        List<String> categoryNameList = Stream.of(datas).map(tag -> tag.getCategoryName()).distinct().collect(Collectors.toList());
        for (String categoryName : categoryNameList) {
            // The whole input is scanned once per category, so the cost grows with tags times
            // categories.
            List<Tag> tagList = Stream.of(datas).filter(tag -> tag.getCategoryName().equals(categoryName)).collect(Collectors.toList());
            Data data = new Data();
            data.setCategoryName(categoryName);
            data.setTagList(tagList);

            mDataList.add(data);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDataList.get(groupPosition).getTagList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Out-of-range positions return null here instead of throwing.
        try {
            return mDataList.get(groupPosition).getTagList().get(childPosition);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change after delete, so they are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // A newly inflated group view gets its holder once; a recycled one reuses the holder from
        // its tag.
        if (null == convertView) {
            convertView = this.mInflater.inflate(R.layout.listitem_device_group, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        //绑定数据
        holder.tvName.setText(mDataList.get(groupPosition).getCategoryName());
        // Shows the group's current tag count, for example "(4)", so the header changes after
        // delete.
        holder.tvNum.setText("(" + mDataList.get(groupPosition).getTagList().size() + ")");

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (null == convertView) {
            convertView = this.mInflater.inflate(R.layout.listitem_device_child, null);
            holder = new ChildHolder();
            holder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
            holder.llArrow = convertView.findViewById(R.id.ll_arrow);
            holder.llTest = convertView.findViewById(R.id.ll_test);
            holder.tvName = convertView.findViewById(R.id.tv_name);

            holder.tvDelete = convertView.findViewById(R.id.tv_delete);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Each child hides the arrow and test areas of the shared child layout, leaving only the
        // name and the delete action.
        holder.llArrow.setVisibility(View.GONE);
        holder.llTest.setVisibility(View.GONE);

        // A new listener is attached on every bind, so a recycled row reports its current
        // positions; 3 is the action number the delete button sends.
        holder.tvDelete.setOnClickListener(new OnActionListener(holder.swipeMenuLayout, 3, groupPosition, childPosition));

        //绑定数据
        Tag tag = mDataList.get(groupPosition).getTagList().get(childPosition);
        holder.tvName.setText(tag.getTagName());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false here stops the list from delivering its own child-click callbacks, so
        // the delete button is the only row action.
        return false;
    }

    /**
     * 监听
     */
    private class OnActionListener implements View.OnClickListener {

        private int mActionNo;
        private int mGroupPosition;
        private int mChildPosition;
        private View mView;

        public OnActionListener(View view, int actionNo, int groupPosition, int childPosition) {
            this.mView = view;
            this.mActionNo = actionNo;
            this.mGroupPosition = groupPosition;
            this.mChildPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            // With no action listener registered, the click does nothing, and the menu is not
            // closed either.
            if (null != mOnActionClickInter) {

                // The swipe menu closes before the callback, so the row is back in place when the
                // handler changes the data.
                if (mView instanceof SwipeMenuLayout) {
                    ((SwipeMenuLayout) mView).quickClose();
                }

                mOnActionClickInter.onItemClick(mView, mActionNo, mGroupPosition, mChildPosition);
            }
        }
    }

    /**
     * Passes the positions it captured to the item-click listener, doing nothing when none is set.
     */
    private class OnItemListener implements View.OnClickListener {

        private int mGroupPosition;
        private int mChildPosition;

        public OnItemListener(int groupPosition, int childPosition) {
            this.mGroupPosition = groupPosition;
            this.mChildPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            if (null != mOnItemClickInter) {
                mOnItemClickInter.onItemClick(mGroupPosition, mChildPosition);
            }
        }
    }

    /**
     * Pairs a category name with its tags; getTagList returns the live list that update and delete
     * edit.
     */
    private class Data {

        private String categoryName;
        private List<Tag> tagList;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public List<Tag> getTagList() {
            return tagList;
        }

        public void setTagList(List<Tag> tagList) {
            this.tagList = tagList;
        }
    }

    private class GroupHolder {

        //分组名称
        TextView tvName;
        //分组数量
        TextView tvNum;
        //箭头
        ImageView ivArrow;

        /**
         * The group row's views are looked up once, when the holder is built.
         */
        GroupHolder(View convertView) {
            this.tvName = convertView.findViewById(R.id.tv_name);
            this.tvNum = convertView.findViewById(R.id.tv_num);
            this.ivArrow = convertView.findViewById(R.id.iv_arrow);
        }
    }

    private class ChildHolder {
        SwipeMenuLayout swipeMenuLayout;
        //箭头
        LinearLayout llArrow;
        //测试
        LinearLayout llTest;
        //标签名称
        TextView tvName;

        //删除
        TextView tvDelete;
    }

    public interface OnItemClickInter {
        public abstract void onItemClick(int groupPosition, int childPosition);
    }

    /**
     * actionNo identifies which row action fired; the delete button sends 3.
     */
    public interface OnActionClickInter {
        public abstract void onItemClick(View view, int actionNo, int groupPosition, int childPosition);
    }
}
