/*
 * Groups devices by type for a two-level expandable list: each group holds one type, a display
 * name and its devices, and each child row shows one device with controls chosen by its type. The
 * add methods build the groups by first expanding JZS_HW, JZS_RTZF and JZS_RADAR devices into one
 * child entry per stored Infrared entry, then merging every device into the group of its type,
 * optionally followed by the sort step. Update, delete and the prefix-based delete edit the same
 * group list in place and then refresh the view. Clicks inside rows are passed back with group and
 * child positions through the two listener interfaces.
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
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.utils.CommonUtil;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Device;
import com.garronex.model.Infrared;
import com.garronex.model.Scene;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NBDevice2Adt extends BaseExpandableListAdapter {

    /**
     * Groups in display order, shared by every method below; delete and deleteSubDeviceById drop a
     * group as soon as its device list empties, so those paths never leave an empty group behind.
     */
    private List<Data> mDataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Either listener may stay unset; the click handlers below check for null and then do nothing.
     */
    private OnItemClickInter mOnItemClickInter;
    private OnActionClickInter mOnActionClickInter;


    public NBDevice2Adt(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickInter(OnItemClickInter listener) {
        this.mOnItemClickInter = listener;
    }

    public void setOnActionClickInter(OnActionClickInter listener) {
        this.mOnActionClickInter = listener;
    }

    /**
     * Both indexes must be in range, or the List calls throw IndexOutOfBoundsException.
     */
    public void update(Device device, int groupPosition, int childPosition) {
        Data data = mDataList.get(groupPosition);
        List<Device> dataList = data.getDeviceList();
        // Replaces in place, so the device stays in this group even if its type differs from the
        // group's type.
        dataList.set(childPosition, device);
        notifyDataSetChanged();
    }

    /**
     * When removing the child leaves the group empty, the group is removed too, so every later
     * group position shifts down by one; out-of-range indexes throw IndexOutOfBoundsException.
     */
    public void delete(int groupPosition, int childPosition) {
        Data data = mDataList.get(groupPosition);
        List<Device> list = data.getDeviceList();
        list.remove(childPosition);
        if (1 > list.size()) {
            mDataList.remove(groupPosition);
        }
        notifyDataSetChanged();
    }


    /**
     * Removes every device whose MAC starts with deviceId, in every group, and asks XZApi to
     * delete each one; groups left empty are removed. The match is a prefix, so an id "AB" removes
     * both "AB01" and "AB02", along with any child entries built by addHWDevice that carry a box
     * MAC starting with it.
     */
    public void deleteSubDeviceById(String deviceId) {
        List<Data> mDataListTemp = new ArrayList<Data>();
        mDataListTemp.addAll(mDataList);
        // Iterator.remove is used on both levels so entries can be dropped during the walk without
        // a ConcurrentModificationException.
        Iterator<Data> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            Data dataBean = iterator.next();
            Iterator<Device> iteratorDevice = dataBean.deviceList.iterator();
            while (iteratorDevice.hasNext()) {
                Device device = iteratorDevice.next();
                if (device.getDeviceMac().startsWith(deviceId)) {
                    iteratorDevice.remove();

                    //删除设备数据
                    XZApi.getInstance(mContext).deleteDevice(device);
                }
            }
            if (dataBean.deviceList.isEmpty()) iterator.remove();
        }
        notifyDataSetChanged();
    }


    /**
     * 按设备类型进行分组 无排序
     */
    public void addAllDatas(List<Device> list) {
        // Clearing first means groups from earlier calls are replaced rather than merged.
        mDataList.clear();
        addDatas(false, list);
    }

    /**
     * 按设备类型进行分组 并排序
     */
    public void addAllDatasSort(List<Device> list) {
        mDataList.clear();
        addDatas(true, list);
    }

    /**
     * Merges into the current groups without clearing them, so a direct call adds to what is
     * already shown. The list passed in is itself changed: the entries from addHWDevice are
     * appended to it before grouping.
     */
    public void addDatas(boolean isSort, List<Device> deviceList) {

        // Walks a copy so the appends to deviceList do not disturb this iteration; the appended
        // entries are then grouped in the next step like any other device.
        Stream.of(new ArrayList<>(deviceList))
                .filter(v -> DeviceType.JZS_HW.value.equalsIgnoreCase(v.getType()) || DeviceType.JZS_RTZF.value.equalsIgnoreCase(v.getType())
                        || DeviceType.JZS_RADAR.value.equalsIgnoreCase(v.getType()))
                .forEach(v -> deviceList.addAll(addHWDevice(v)));

        // A device of a new type starts a new group at the end; later devices of that type are
        // inserted at the front, so devices A, B, C of one type end up listed as C, B, A.
        Stream.of(deviceList).forEach(v -> {
            String type = v.getType();
            Optional<Data> optional = Stream.of(mDataList).filter(x -> x.getType().equalsIgnoreCase(type)).findFirst();
            if (optional.isPresent()) {
                List<Device> dataList = optional.get().getDeviceList();
                // A device whose MAC, ignoring case, is already in the group is skipped, except
                // for one-character types, where repeats are kept. Entries from addHWDevice share
                // their box's MAC, so several from one box all stay only when their type has one
                // character.
                if (Stream.of(dataList).noneMatch(y -> y.getDeviceMac().equalsIgnoreCase(v.getDeviceMac()))) {
                    dataList.add(0, v);
                } else if (type.length() == 1) {
                    dataList.add(0, v);
                }
            } else {
                addNewData(v);
            }
        });
        // Without sorting, groups keep the order in which their types were first seen.
        if (isSort) {
            sort();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds one Device per Infrared entry of the box, taking the entry's name and type and the
     * box's MAC; a null or empty infrared list gives an empty result.
     */
    private List<Device> addHWDevice(Device hwBoxDevice) {
        List<Device> deviceList = new ArrayList<>();
        List<Infrared> infraredList = hwBoxDevice.getInfraredList();
        if (null != infraredList && !infraredList.isEmpty()) {
            for (int i = 0; i < infraredList.size(); i++) {
                Infrared hwBean = infraredList.get(i);
                Device deviceHW = new Device();
                String type = hwBean.getType();
                String hwName = hwBean.getHwName();
                String hwId = hwBoxDevice.getDeviceMac();
                deviceHW.setDeviceName(hwName);
                deviceHW.setType(type);
                deviceHW.setDeviceMac(hwId);
                deviceList.add(deviceHW);
            }
        }
        return deviceList;
    }

    /**
     * Compares group names, then device names, with a Collator for Locale.CHINA. Groups of type
     * NB_AP, NB_YW and NB_BZ are left out and keep their place; the sorted groups follow them.
     */
    private void sort() {
        //按组名-设备名首字母排序
        Collator collator = Collator.getInstance(Locale.CHINA);
        List<Data> sorted = Stream.of(mDataList)
                .filter(value -> !DeviceType.NB_AP.value.equalsIgnoreCase(value.getType())
                        && !DeviceType.NB_YW.value.equalsIgnoreCase(value.getType())
                        && !DeviceType.NB_BZ.value.equalsIgnoreCase(value.getType()))
                .sorted((o1, o2) -> collator.compare(o1.getName(), o2.getName()))
                .collect(Collectors.toList());
        // Data does not override equals, so removeAll drops exactly these group objects by
        // identity before they are appended again in sorted order.
        mDataList.removeAll(sorted);
        mDataList.addAll(sorted);
        // Device lists are sorted only inside the groups that took part; the NB_AP, NB_YW and
        // NB_BZ groups keep their insertion order.
        Stream.of(sorted).forEach(value -> Collections.sort(value.getDeviceList(), (o1, o2) -> collator.compare(o1.getDeviceName(), o2.getDeviceName())));
    }

    /**
     * The display name comes from CommonUtil.getTypeName for the type, and the group is appended
     * after all existing groups.
     */
    private void addNewData(Device device) {
        Data data = new Data();
        String type = device.getType();
        String typeName = CommonUtil.getTypeName(type);
        data.setType(type);
        data.setName(typeName);
        List<Device> deviceList = new ArrayList<>();
        deviceList.add(device);
        data.setDeviceList(deviceList);
        mDataList.add(data);
    }

    @Override
    public int getGroupCount() {
        return mDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDataList.get(groupPosition).getDeviceList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDataList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object device = null;
        // Any exception from the lookups is swallowed, so an out-of-range index returns null
        // instead of throwing.
        try {
            device = mDataList.get(groupPosition).getDeviceList().get(childPosition);
        } catch (Exception e) {
        }
        return device;
    }

    /**
     * Ids are just positions; with hasStableIds returning false the list does not rely on them
     * across changes.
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
     * Caches the group row's views in the row's tag so a recycled row skips the findViewById
     * calls.
     */
    private class GroupHolder {
        TextView tvName, tvNum;
        ImageView ivArrow;

        GroupHolder(View convertView) {
            tvName = convertView.findViewById(R.id.tv_name);
            tvNum = convertView.findViewById(R.id.tv_num);
            ivArrow = convertView.findViewById(R.id.iv_arrow);
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_device_group, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.tvName.setText(mDataList.get(groupPosition).getName());
        // The count is shown in brackets, e.g. "(3)" for a group of three devices.
        holder.tvNum.setText("(" + mDataList.get(groupPosition).getDeviceList().size() + ")");

        return convertView;
    }

    /**
     * Rows report clicks through the listeners set in getChildView rather than through selection.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_device_child, null);
            holder = new ChildHolder();
            holder.swipeMenuLayout = convertView.findViewById(R.id.swipe);
            holder.llArrow = convertView.findViewById(R.id.ll_arrow);
            holder.llTest = convertView.findViewById(R.id.ll_test);

            holder.tvStatus = convertView.findViewById(R.id.tv_status);
            holder.tvArrow = convertView.findViewById(R.id.tv_arrow);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            holder.tvAction1 = convertView.findViewById(R.id.tv_action1);
            holder.tvAction2 = convertView.findViewById(R.id.tv_action2);
            holder.tvDelete = convertView.findViewById(R.id.tv_delete);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Listeners are created on every bind, not at inflation, because a recycled row would
        // otherwise report the positions of the row it showed before.
        holder.llArrow.setOnClickListener(new OnItemListener(groupPosition, childPosition));
        holder.tvAction1.setOnClickListener(new OnActionListener(holder.tvAction1, 1, groupPosition, childPosition));
        holder.tvAction2.setOnClickListener(new OnActionListener(holder.tvAction2, 2, groupPosition, childPosition));
        // Delete passes the SwipeMenuLayout as its view so OnActionListener can close the menu
        // before calling back; action 1 and 2 are the two buttons, 3 is delete and 4 the name.
        holder.tvDelete.setOnClickListener(new OnActionListener(holder.swipeMenuLayout, 3, groupPosition, childPosition));
        holder.tvName.setOnClickListener(new OnActionListener(holder.tvName, 4, groupPosition, childPosition));

        // Unlike getChild, this lookup throws for out-of-range positions.
        Device device = mDataList.get(groupPosition).getDeviceList().get(childPosition);
        holder.tvName.setText(device.getDeviceName());
        setRightView(device, holder);
        return convertView;
    }

    /**
     * Picks which parts of the row show by device type; the first matching branch wins, and a
     * gateway flag of 1 takes precedence over the type.
     */
    private void setRightView(Device device, ChildHolder holder) {
        String type = device.getType();
        // Reset on every bind since a recycled row may still carry an earlier selected state.
        holder.tvAction2.setSelected(false);
        if (1 == device.getIsGateway() || DeviceType.NB_BLE.value.equalsIgnoreCase(type)
                || DeviceType.JZS_SOS.value.equalsIgnoreCase(type)) {//网关
            // Gateways, NB_BLE and JZS_SOS rows show neither the arrow area nor the test buttons.
            holder.llArrow.setVisibility(View.GONE);
            holder.llTest.setVisibility(View.GONE);
        } else if (DeviceType.JZS_QD.value.equalsIgnoreCase(type)) {
            // JZS_QD gets two buttons labelled on and off, and no arrow.
            holder.llArrow.setVisibility(View.GONE);
            holder.llTest.setVisibility(View.VISIBLE);
            holder.tvAction2.setVisibility(View.VISIBLE);
            holder.tvAction1.setText("开");
            holder.tvAction2.setText("关");
        } else if (DeviceType.JZS_DK.value.equalsIgnoreCase(type) || DeviceType.JZS_QD.value.equalsIgnoreCase(type)
                || DeviceType.JZS_MX.value.equalsIgnoreCase(type)) {
            // A single test button, with the second button hidden.
            holder.llArrow.setVisibility(View.GONE);
            holder.llTest.setVisibility(View.VISIBLE);
            holder.tvAction1.setVisibility(View.VISIBLE);
            holder.tvAction2.setVisibility(View.GONE);
            holder.tvAction1.setText("测试");
        } else if (DeviceType.JZS_MB.value.equalsIgnoreCase(type) || DeviceType.JZS_QDMB.value.equalsIgnoreCase(type)
                || DeviceType.JZS_MF.value.equalsIgnoreCase(type)) {
            // Status compares configured ports with relays: a null or empty port list shows not
            // configured in red, a port count equal to relayCount shows configured in colorBg, and
            // anything else shows the partial label in red, e.g. relayCount 4 with two ports.
            holder.llArrow.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvArrow.setVisibility(View.VISIBLE);
            holder.llTest.setVisibility(View.GONE);

            List<Scene> port = device.getPort();
            int relayCount = device.getRelayCount();
            if (null == port || port.isEmpty()) {
                holder.tvStatus.setText("未配置");
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            } else if (relayCount == port.size()) {
                holder.tvStatus.setText("已配置");
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorBg));
            } else {
                holder.tvStatus.setText("未配全");
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            }

        } else if (DeviceType.JZS_WK_XN.value.equalsIgnoreCase(type)) {
            // Virtual devices show a fixed status label; tvArrow is INVISIBLE rather than GONE, so
            // it still takes its space in the layout.
            holder.llArrow.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvArrow.setVisibility(View.INVISIBLE);
            holder.llTest.setVisibility(View.GONE);
            holder.tvStatus.setText("虚拟");
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.colorText));
        } else if (DeviceType.JZS_WK.value.equalsIgnoreCase(type)
                || DeviceType.JZS_ZHWG.value.equalsIgnoreCase(type) // 综合网关
                || DeviceType.JZS_MS.value.equalsIgnoreCase(type)// 门锁
                || DeviceType.JZS_HW.value.equalsIgnoreCase(type)// 红外转发
                || DeviceType.JZS_RTZF.value.equalsIgnoreCase(type)//RT RS 中继器
                || DeviceType.JZS_MC.value.equalsIgnoreCase(type)// 门磁
                || DeviceType.JZS_DLDK.value.equalsIgnoreCase(type)
                || DeviceType.JZS_24J.value.equalsIgnoreCase(type)
                || DeviceType.JZS_VESDA_CL.value.equalsIgnoreCase(type)
                || DeviceType.JZS_DJ_CL.value.equalsIgnoreCase(type)// 电机控制板
                || DeviceType.JZS_CL.value.equalsIgnoreCase(type)// 窗帘控制板
                || DeviceType.JZS_TGMB.value.equalsIgnoreCase(type)// 推杆门板
                || DeviceType.JZS_TG.value.equalsIgnoreCase(type)// 推杆控制板
                || DeviceType.JZS_TS.value.equalsIgnoreCase(type)// 推杆锁
                || DeviceType.JZS_MUSIC.value.equalsIgnoreCase(type)//音乐控制器
                || DeviceType.JZS_UCAM485.value.equalsIgnoreCase(type)//UCAM-485
                || DeviceType.JZS_CLOTHES_RACK.value.equalsIgnoreCase(type)//晾衣架
                || DeviceType.JZS_RADAR.value.equalsIgnoreCase(type)//毫米波雷达
                || 1 == type.length()
        ) {
            // Plain rows show the arrow with no status; this branch also covers every
            // one-character type.
            holder.tvStatus.setVisibility(View.GONE);
            holder.llArrow.setVisibility(View.VISIBLE);
            holder.tvArrow.setVisibility(View.VISIBLE);
            holder.llTest.setVisibility(View.GONE);
        }
    }


    /**
     * Child row views, looked up once at inflation in getChildView and kept in the row's tag.
     */
    private class ChildHolder {
        LinearLayout llArrow, llTest;
        SwipeMenuLayout swipeMenuLayout;
        TextView tvArrow, tvName, tvStatus, tvAction1, tvAction2, tvDelete;
    }

    /**
     * Forwards a click on the arrow area with the positions captured when the row was bound.
     */
    private class OnItemListener implements View.OnClickListener {

        private int mGroupPosition;
        private int mChildPosition;

        public OnItemListener(int groupPosition, int childPosition) {
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            if (null != mOnItemClickInter) {
                mOnItemClickInter.onItemClick(mGroupPosition, mChildPosition);
            }
        }
    }

    /**
     * Forwards a click with its action number and the view it was built with, which for delete is
     * the swipe layout rather than the clicked text.
     */
    private class OnActionListener implements View.OnClickListener {

        private int mGroupPosition;
        private int mChildPosition;
        private int mActionNo;
        private View mView;

        public OnActionListener(View view, int actionNo, int groupPosition, int childPosition) {
            mView = view;
            mActionNo = actionNo;
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            if (null != mOnActionClickInter) {
                // Closes the swipe menu at once so the row is not left open after the callback;
                // this runs only when a listener is set.
                if ((mView instanceof SwipeMenuLayout)) {
                    ((SwipeMenuLayout) mView).quickClose();
                }
                mOnActionClickInter.onItemClick(mView, mActionNo, mGroupPosition, mChildPosition);
            }
        }

    }

    /**
     * One group: type is the key devices are matched on, ignoring case, while name is only
     * displayed.
     */
    private class Data {

        private String name, type;
        private List<Device> deviceList = new ArrayList<>();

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

        public List<Device> getDeviceList() {
            return deviceList;
        }

        public void setDeviceList(List<Device> deviceList) {
            this.deviceList = deviceList;
        }
    }

    /**
     * actionNo is 1 or 2 for the row's buttons, 3 for delete and 4 for the name, as set in
     * getChildView.
     */
    public interface OnActionClickInter {
        public void onItemClick(View view, int actionNo, int groupPosition, int childPosition);
    }


    /**
     * Called for clicks on a row's arrow area.
     */
    public interface OnItemClickInter {
        public void onItemClick(int groupPosition, int childPosition);
    }
}
