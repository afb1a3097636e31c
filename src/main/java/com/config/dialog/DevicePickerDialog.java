/*
 * Builds a bottom-anchored dialog with one non-cyclic wheel of arbitrary items, an optional search
 * box that narrows the wheel, and a listener that receives the chosen item. The Builder keeps the
 * full list in mDatas and uses a single adapter whose own list is the one shown; setDatas and each
 * search replace that shown list. create inflates the view, binds the wheel, search box and
 * buttons to the Builder's state, and sizes the window full-width at the bottom.
 */
package com.config.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.view.SearchView;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备选择对话框
 */

public class DevicePickerDialog<T> extends Dialog {

    public DevicePickerDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
    }

    public static class Builder<T> {
        private WheelView mWheelView;
        private SearchView mSearchView;
        private TextView mTvOk;
        private TextView mTvCancel;
        /**
         * Full, unfiltered list; each search filters this list, and an empty search restores it.
         */
        private List<T> mDatas;
        private Context mContext;
        /**
         * Created once in the constructor and reused for every list change, so the filtered and
         * full lists share one adapter object.
         */
        private Builder<T>.DevicePickerAdt mDevicePickerAdt;
        private OnSelectedItemListener mOnSelectedItemListener;
        private boolean mHaveSearch;

        public Builder(Context context) {
            mContext = context;
            mDevicePickerAdt = new DevicePickerAdt();
        }

        public Builder<T> setDatas(List<T> datas) {
            mDatas = datas;
            mDevicePickerAdt.addDatas(mDatas);
            return this;
        }

        /**
         * When true, the search box is shown and the Cancel text is hidden; when false, the
         * reverse.
         */
        public Builder<T> haveSearchView(boolean isHaveSearch) {
            mHaveSearch = isHaveSearch;
            return this;
        }

        public DevicePickerDialog<T> create() {
            DevicePickerDialog devicePickerDialog = new DevicePickerDialog(mContext);
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_device_picker, null);
            devicePickerDialog.setContentView(contentView);

            mWheelView = contentView.findViewById(R.id.wheelview);
            mSearchView = contentView.findViewById(R.id.searchView);
            mTvOk = contentView.findViewById(R.id.tv_ok);
            mTvCancel = contentView.findViewById(R.id.tv_cancel);
            mWheelView.setCyclic(false);
            mSearchView.setVisibility(mHaveSearch ? View.VISIBLE : View.GONE);
            mTvCancel.setVisibility(mHaveSearch ? View.GONE:View.VISIBLE);

            mWheelView.setAdapter(mDevicePickerAdt);
            mSearchView.setSearchViewListener(searchText -> {
                if (searchText.isEmpty()) {
                    mDevicePickerAdt.addDatas(mDatas);
                    mWheelView.setAdapter(mDevicePickerAdt);
                } else {
                    // Case-insensitive substring match on each item's toString; for example, the
                    // search "lamp" keeps an item whose toString is "Hall Lamp 2".
                    List<T> filterList = Stream.of(mDatas).filter(item -> item.toString().toLowerCase().contains(searchText.toLowerCase()))
                            .collect(Collectors.toList());
                    mDevicePickerAdt.addDatas(filterList);
                    mWheelView.setAdapter(mDevicePickerAdt);

                }
            });

            mTvCancel.setOnClickListener(view -> devicePickerDialog.dismiss());
            mTvOk.setOnClickListener(view -> {
                // When nothing is shown (no data or no search match), OK only closes the dialog,
                // so getItem is never called on an empty list.
                if(mDevicePickerAdt.getItemsCount() == 0){
                    devicePickerDialog.dismiss();
                    return;
                }
                if (mOnSelectedItemListener != null) {
                    // The index is the position in the currently shown, possibly filtered list,
                    // not in the list passed to setDatas.
                    int currentItem = mWheelView.getCurrentItem();
                    mOnSelectedItemListener.onSelect(currentItem, mDevicePickerAdt.getItem(currentItem));
                    devicePickerDialog.dismiss();
                }
            });

            Window dialogWindow = devicePickerDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.bottom_anim_style);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return devicePickerDialog;
        }

        public Builder<T> setOnSelectedItemListener(OnSelectedItemListener<T> onSelectedItemListener) {
            mOnSelectedItemListener = onSelectedItemListener;
            return this;
        }

        public interface OnSelectedItemListener<T> {
            void onSelect(int index, T selectItem);
        }

        /**
         * Wheel adapter backed by its own list, so the caller's list is copied in rather than
         * held.
         */
        public class DevicePickerAdt implements WheelAdapter<T> {
            public List<T> mDeviceList;

            public DevicePickerAdt() {
                mDeviceList = new ArrayList<>();
            }

            /**
             * Clears first, so the shown list always equals the argument instead of growing across
             * searches.
             */
            public void addDatas(List<T> list) {
                mDeviceList.clear();
                mDeviceList.addAll(list);
            }

            @Override
            public int getItemsCount() {
                return mDeviceList.size();
            }

            @Override
            public T getItem(int index) {
                return mDeviceList.get(index);
            }

            @Override
            public int indexOf(T o) {
                return mDeviceList.indexOf(o);
            }
        }
    }
}
