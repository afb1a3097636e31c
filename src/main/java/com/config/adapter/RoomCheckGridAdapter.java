/*
 * Drives a grid of room checkboxes from three lists: rooms shown, rooms chosen and rooms already
 * checked in. Choosing toggles a room in chooseRoomList, and a checked-in room cannot be chosen.
 * checkInAllChoose moves the current choice into the checked-in list. onBindViewHolder draws each
 * box from those lists, so the boxes hold no choice state of their own.
 */
package com.config.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.config.R;
import com.config.model.Floor;
import com.config.model.Room;

import java.util.ArrayList;
import java.util.List;

public class RoomCheckGridAdapter extends BaseAdapter<RoomCheckGridAdapter.ViewHolder> {
    ArrayList<Room> roomList = new ArrayList<>();
    ArrayList<Room> chooseRoomList = new ArrayList<>();
    ArrayList<Room> checkInRoomList = new ArrayList<>();

    public void setData(List<Room> list) {
        roomList.clear();
        roomList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the chosen count after the toggle; a checked-in room leaves the choice unchanged but
     * still returns the count. Both contains checks rely on Room equality.
     */
    public int addChooseRoom(int position) {
        Room room = roomList.get(position);
        if (checkInRoomList.contains(room)) {
            return chooseRoomList.size();
        }

        if (chooseRoomList.contains(room)) {
            chooseRoomList.remove(room);
        } else {
            chooseRoomList.add(room);
        }
        notifyItemChanged(position);
        return chooseRoomList.size();
    }

    public ArrayList<Room> getChooseRoomList() {
        return chooseRoomList;
    }

    /**
     * The choice is built from the floors' rooms, not from roomList, and checked-in rooms are then
     * removed. For example, 10 rooms with 3 checked in gives 7.
     */
    public int chooseAll(List<Floor> floors) {
        chooseRoomList.clear();
        for (Floor floor : floors) {
            chooseRoomList.addAll(floor.getRoomList());
        }

        chooseRoomList.removeAll(checkInRoomList);

        notifyDataSetChanged();
        return chooseRoomList.size();
    }

    public void clearAllChoose() {
        chooseRoomList.clear();
        notifyDataSetChanged();
    }

    /**
     * Through this adapter's methods chooseRoomList holds no checked-in room, so this adds no
     * duplicates.
     */
    public void checkInAllChoose() {
        checkInRoomList.addAll(chooseRoomList);
        chooseRoomList.clear();
        notifyDataSetChanged();
    }

    @Override
    public RoomCheckGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_checkbox, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RoomCheckGridAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        holder.checkBox.setText(roomList.get(position).getRoomNo());
        if (checkInRoomList.contains(roomList.get(position))) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(false);
        } else {
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(chooseRoomList.contains(roomList.get(position)));
        }

        // The box ignores its own taps, so its checked state comes only from the lists at the next
        // bind.
        holder.checkBox.setClickable(false);
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox_room);
        }
    }
}
