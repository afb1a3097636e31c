/*
 * Drives a two-level expandable list in which each group is a user and its children are that
 * user's hotel authorisations. addDatas replaces the whole data set, and getGroupView and
 * getChildView bind rows through holder objects kept in each recycled view's tag. Each child's
 * delete button gets a listener that closes the swipe menu and reports the group and child
 * positions to the registered callback. delete removes a child by those same positions and drops
 * the group once it has no children left.
 */
package com.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.config.R;
import com.config.model.AuthUser;
import com.config.model.AuthUserHotel;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class AuthUsersAdt extends BaseExpandableListAdapter {

    /**
     * Every getter and delete index straight into this list, so the group and child positions
     * reported to the callback are only valid until the next change.
     */
    private List<AuthUser> mAuthUserList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnActionClickInter mOnActionClickInter;

    public AuthUsersAdt(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void addDatas(List<AuthUser> authUsers) {
        mAuthUserList.clear();
        mAuthUserList.addAll(authUsers);
        notifyDataSetChanged();
    }

    /**
     * Removes the child at childPosition of the group, and removes the group too if that leaves it
     * with no hotels. For example, deleting the only child of group 2 moves group 3 to index 2.
     * notifyDataSetChanged then rebinds the rows so their listeners carry the new positions.
     */
    public void delete(int groupPosition, int childPosition) {
        mAuthUserList.get(groupPosition).getHotelModels().remove(childPosition);
        if (mAuthUserList.get(groupPosition).getHotelModels().isEmpty()){
            mAuthUserList.remove(groupPosition);
        }
        notifyDataSetChanged();
    }

    public void setOnActionClickInter(OnActionClickInter onActionClickInter) {
        mOnActionClickInter = onActionClickInter;
    }

    public interface OnActionClickInter {
        void onItemClick(View view, int groupPosition, int childPosition);
    }

    /**
     * Captures the swipe layout and the positions at bind time. Rows are rebound after each
     * change, so these positions match the data shown when the row is clicked.
     */
    private class OnActionListener implements View.OnClickListener {
        private View mView;
        private int mGroupPosition;
        private int mChildPosition;

        public OnActionListener(View view, int groupPosition, int childPosition) {
            mView = view;
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        @Override
        public void onClick(View view) {
            // With no callback set, the tap is ignored. Otherwise the swipe menu is closed first
            // so the row is not left open, and then the swipe layout, not the tapped button, is
            // reported with the positions.
            if (mOnActionClickInter != null) {
                if (mView instanceof SwipeMenuLayout) {
                    ((SwipeMenuLayout) mView).quickClose();
                }
                mOnActionClickInter.onItemClick(mView,  mGroupPosition, mChildPosition);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mAuthUserList.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return mAuthUserList.get(i).getHotelModels().size();
    }

    @Override
    public Object getGroup(int i) {
        return mAuthUserList.get(i);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mAuthUserList.get(groupPosition).getHotelModels().get(childPosition);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups. hasStableIds returns false, so the list does not rely on
        // ids to track rows.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int i, boolean b, View convertView, ViewGroup viewGroup) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_authusers_group, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        AuthUser authUser = mAuthUserList.get(i);
        // The group row shows the user name followed by the phone number in parentheses.
        groupHolder.tvName.setText(authUser.getUserName() + "(" + authUser.getPhonenumber() + ")");
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ChildHolder childHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_authusers_child, null);
            childHolder = new ChildHolder();
            childHolder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
            childHolder.tvName = convertView.findViewById(R.id.tv_name);
            childHolder.tvDelete = convertView.findViewById(R.id.tv_delete);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        AuthUserHotel authUserHotel = mAuthUserList.get(groupPosition).getHotelModels().get(childPosition);
        String startTime = authUserHotel.getStartDate();
        // Dates are cut to their first 10 characters, so a 19-character value shows only its
        // leading 10, and a string shorter than 10 is shown whole. Both dates must be non-null,
        // since length() is called on them.
        startTime = 10 <= startTime.length() ? startTime.substring(0, 10) : startTime;
        String endTime = authUserHotel.getEndDate();
        endTime = 10 <= endTime.length() ? endTime.substring(0, 10) : endTime;
        childHolder.tvName.setText(authUserHotel.getHotelName() + "(" + startTime +  "~" + endTime + ")");
        // A new listener is set on every bind because a recycled row may now stand for a different
        // position.
        childHolder.tvDelete.setOnClickListener(new OnActionListener(childHolder.swipeMenuLayout, groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children are not selectable; the delete button is the only interaction on a child row.
        return false;
    }

    private class GroupHolder {
        TextView tvName;

        GroupHolder(View view) {
            tvName = view.findViewById(R.id.tv_name);
        }
    }

    private class ChildHolder {
        SwipeMenuLayout swipeMenuLayout;
        TextView tvName;
        TextView tvDelete;
    }
}
