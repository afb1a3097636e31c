/*
 * Groups a flat list of ZHADevice records into categories for an expandable list, with one group
 * per categoryKey and the devices of that key as its children. addDatas rebuilds the groups,
 * removeData drops a single device, and getZJDevice looks up the first device of the "Host" group.
 * Child rows show an online dot, a name, the port, a status text and swipe-menu buttons. Clicks
 * and long presses are forwarded to the OnActionInter and OnActionLongInter callbacks set through
 * the setters, together with an action code and the group and child positions. If no callback is
 * set, a click only closes the swipe menu.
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

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.model.ZHADevice;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class ZHADevice2Adt extends BaseExpandableListAdapter {
    /**
     * Groups in the order their category first appeared; the group and child positions passed to
     * callbacks index into this list.
     */
    private List<Data> mDataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnActionInter mOnActionInter;
    private OnActionLongInter mOnActionLongInter;

    public ZHADevice2Adt(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Finds the first group whose type matches "Host" ignoring case and returns its first device,
     * or null when there is no such group or it holds no devices.
     */
    public ZHADevice getZJDevice() {
        Optional<Data> optional = Stream.of(mDataList).filter(data -> "Host".equalsIgnoreCase(data.getType())).findFirst();
        if (!optional.isPresent()) {
            return null;
        }
        List<ZHADevice> deviceList = optional.get().getDeviceList();
        if (deviceList.size() == 0) {
            return null;
        }
        return deviceList.get(0);
    }

    /**
     * Removes the device whose getDeviceId matches from every group, and drops a group once it
     * becomes empty so no group is shown with a count of zero. The loop runs over a copy of
     * mDataList because removing from the list it is iterating would break that iteration. Only
     * the first match in each group is removed, and the list is refreshed once per group that had
     * a match.
     */
    public void removeData(ZHADevice zhaDevice) {
        Stream.of(new ArrayList<>(mDataList)).forEach(data -> {
            Optional<ZHADevice> optionalDevice = Stream.of(data.getDeviceList()).filter(device -> {
                return zhaDevice.getDeviceId() == device.getDeviceId();
            }).findFirst();
            if (optionalDevice.isPresent()) {
                data.getDeviceList().remove(optionalDevice.get());
                if (data.getDeviceList().size() == 0) {
                    mDataList.remove(data);
                }
                notifyDataSetChanged();
            }
        });
    }

    public void removeAllData() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces all groups by sorting the given devices into buckets by categoryKey, ignoring case.
     * For example, devices A(Light), B(Power), C(light) become the groups Light[A, C] and
     * Power[B]. Group order and the type and name of each group come from the first device of that
     * key. Each device needs a non-null categoryKey, because haveType calls equalsIgnoreCase on
     * it.
     */
    public void addDatas(List<ZHADevice> dataList) {
        mDataList.clear();
        Stream.of(dataList).forEach(device -> {
            Optional<Data> optional = haveType(device.getCategoryKey());
            if (optional.isPresent()) {
                optional.get().getDeviceList().add(device);
            } else {
                Data data = new Data();
                data.setType(device.getCategoryKey());
                data.setName(device.getCategoryName());
                List<ZHADevice> deviceList = new ArrayList<>();
                deviceList.add(device);
                data.setDeviceList(deviceList);
                mDataList.add(data);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Returns the existing group whose type equals the given key ignoring case, or an empty
     * Optional.
     */
    private Optional<Data> haveType(String type) {
        return Stream.of(mDataList).filter(data -> {
            return type.equalsIgnoreCase(data.getType());
        }).findFirst();
    }

    @Override
    public int getGroupCount() {
        return this.mDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.mDataList.get(groupPosition).getDeviceList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDataList.get(groupPosition);
    }

    /**
     * Returns null instead of throwing when either position is out of range; the exception is only
     * printed.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            return mDataList.get(groupPosition).getDeviceList().get(childPosition);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * IDs are plain positions and hasStableIds reports false, so the list treats them as valid
     * only until the data changes.
     */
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
        return false;
    }

    /**
     * Rows are not selectable as a whole; they react only through the listeners attached to their
     * own views in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_device_group, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        Data data = mDataList.get(groupPosition);
        holder.tvName.setText(data.getName());
        // The count is read live from the group's list, so it follows removeData after the next
        // refresh.
        holder.tvNum.setText("(" + data.getDeviceList().size() + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ChildHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_zha_device_child, null);
            holder = new ChildHolder();
            holder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvPort = convertView.findViewById(R.id.tv_port);
            holder.tvStatus = convertView.findViewById(R.id.tv_status);
            holder.tvDelete = convertView.findViewById(R.id.tv_delete);
            holder.tvTest = convertView.findViewById(R.id.tv_test);
            holder.llArrow = convertView.findViewById(R.id.ll_arrow);
            holder.tvArrow = convertView.findViewById(R.id.tv_arrow);
            holder.ivIcon = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        ZHADevice child = mDataList.get(groupPosition).getDeviceList().get(childPosition);
        String tagName = child.getTagName();
        String onLineStatus = child.getOnLineStatus();
        String categoryKey = child.getCategoryKey();
        // Resets both views before applying the category rules, because a recycled row may carry
        // the visibility set for another category.
        holder.tvTest.setVisibility(View.GONE);
        holder.tvArrow.setVisibility(View.VISIBLE);
        // Light, LightV2, DoorLock and Power rows get the test button instead of the arrow.
        // Infrared categories keep the defaults. DoorSensor hides the arrow with the test button
        // still hidden, so it has neither. Any other category shows the arrow only.
        if ("Light".equalsIgnoreCase(categoryKey) || "LightV2".equalsIgnoreCase(categoryKey)
                || "DoorLock".equalsIgnoreCase(categoryKey)
                || "Power".equalsIgnoreCase(categoryKey)) {
            holder.tvTest.setVisibility(View.VISIBLE);
            holder.tvArrow.setVisibility(View.GONE);
        } else if ("InfraredAc".equalsIgnoreCase(categoryKey) || "InfraredBox".equalsIgnoreCase(categoryKey)
                || "InfraredTv".equalsIgnoreCase(categoryKey)
                || "InfraredProjector".equalsIgnoreCase(categoryKey)) {
            holder.tvTest.setVisibility(View.GONE);
            holder.tvArrow.setVisibility(View.VISIBLE);
        } else if ("DoorSensor".equalsIgnoreCase(categoryKey)) {
            holder.tvArrow.setVisibility(View.GONE);
        }
        // Only the status value "1" counts as online; any other value, including null, shows the
        // red dot.
        if ("1".equalsIgnoreCase(onLineStatus)) {
            holder.ivIcon.setImageResource(R.drawable.circle_point_green);
        } else {
            holder.ivIcon.setImageResource(R.drawable.circle_point_red);
        }
        // Without a tag name the row falls back to the category name followed by the MAC address
        // in parentheses.
        if (tagName == null || tagName.isEmpty()) {
            holder.tvName.setText(child.getCategoryName() + "(" + child.getMacAddress() + ")");
        } else {
            holder.tvName.setText(tagName);
        }
        holder.tvPort.setText(child.getPort());
        try {
            // Shows the online or offline label using the same "1" test as the dot above.
            holder.tvStatus.setText("1".equalsIgnoreCase(child.getOnLineStatus()) ? "在线" : "离线");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Actions: 1 = name, 2 = delete, 3 = test, 4 = arrow
        holder.tvName.setOnClickListener(new OnActionClick(holder.swipeMenuLayout,
                1, groupPosition, childPosition));
        // New listeners are made on every bind so that they carry the positions of the device now
        // shown, not those of the row's earlier use.
        holder.tvDelete.setOnClickListener(new OnActionClick(holder.swipeMenuLayout,
                2, groupPosition, childPosition));
        holder.tvTest.setOnClickListener(new OnActionClick(holder.swipeMenuLayout,
                3, groupPosition, childPosition));
        holder.llArrow.setOnClickListener(new OnActionClick(holder.swipeMenuLayout,
                4, groupPosition, childPosition));
        // The long press passes the whole row view so the callback can anchor UI to it.
        holder.tvName.setOnLongClickListener(new OnActionLongClick(convertView, groupPosition, childPosition));
        return convertView;
    }

    /**
     * Click listener for one button of a child row, carrying its action code and positions.
     */
    public class OnActionClick implements View.OnClickListener {
        private SwipeMenuLayout mSwipe;
        private int mGroupPosition;
        private int mChildPosition;
        private int mAction;

        public OnActionClick(SwipeMenuLayout swipeMenuLayout,
                             int action, int groupPosition, int childPosition) {
            mSwipe = swipeMenuLayout;
            mAction = action;
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            // Closes the swipe menu first, so the row is not left open after a delete or any other
            // action.
            mSwipe.quickClose();
            if (mOnActionInter != null) {
                mOnActionInter.onAction(mAction, mGroupPosition, mChildPosition);
            }
        }
    }

    public void setOnActionLongInter(OnActionLongInter onActionLongInter) {
        mOnActionLongInter = onActionLongInter;
    }

    public interface OnActionLongInter {
        void onActionLong(View convertView, int groupPosition, int childPosition);
    }


    /**
     * Long-press listener on the name view, carrying the row view and its positions.
     */
    public class OnActionLongClick implements View.OnLongClickListener {
        private int mGroupPosition;
        private int mChildPosition;
        private View itemView;


        public OnActionLongClick(View convertView, int groupPosition, int childPosition) {
            itemView = convertView;
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnActionLongInter != null) {
                mOnActionLongInter.onActionLong(itemView, mGroupPosition, mChildPosition);
            }
            // Returning true consumes the long press, so the name's normal click (action 1) does
            // not also fire.
            return true;
        }
    }

    public void setOnActionInter(OnActionInter onActionInter) {
        mOnActionInter = onActionInter;
    }


    public interface OnActionInter {
        void onAction(int action, int groupPosition, int childPosition);
    }

    private class GroupHolder {
        TextView tvName;
        TextView tvNum;
        ImageView ivArrow;

        GroupHolder(View convertView) {
            tvName = convertView.findViewById(R.id.tv_name);
            tvNum = convertView.findViewById(R.id.tv_num);
            ivArrow = convertView.findViewById(R.id.iv_arrow);
        }

    }

    private class ChildHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvPort;
        TextView tvStatus;
        TextView tvDelete;
        TextView tvTest;
        LinearLayout llArrow;
        TextView tvArrow;
        SwipeMenuLayout swipeMenuLayout;
    }

    /**
     * One group: the category key used for matching, the display name, and the devices in it.
     */
    private class Data {
        private String type;
        private String name;
        private List<ZHADevice> deviceList;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ZHADevice> getDeviceList() {
            return deviceList;
        }

        public void setDeviceList(List<ZHADevice> deviceList) {
            this.deviceList = deviceList;
        }
    }
}
