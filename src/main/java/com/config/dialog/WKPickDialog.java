/*
 * Builds a bottom dialog with three non-cyclic wheels for mode, wind and temperature, filled from
 * the fixed MODE, WIND and TEMP arrays, and returns the three wheel positions to a listener on OK.
 * init stores the starting positions, create builds the view and preselects them, and the
 * Builder's helpers turn positions back into labels or degrees. Temperatures are held as positions
 * 0 to 12, mapped to 19 to 31 degrees by an offset of 19.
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

import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.config.view.SearchView;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

public class WKPickDialog extends Dialog {

    private static final String[] MODE = {"送风","制冷","制热"};
    private static final String[] WIND = {"低速","中速","高速"};
    /**
     * Thirteen labels in one-degree steps, so position i shows 19 + i degrees; init and getTemp
     * rely on this layout.
     */
    private static final String[] TEMP = {"19℃","20℃","21℃","22℃","23℃","24℃","25℃","26℃","27℃","28℃","29℃","30℃","31℃"};
    public WKPickDialog(@NonNull Context context) {
        super(context,R.style.DialogTheme);
    }

    public static class Builder{
        private int mModeIndex;
        private int mWindIndex;
        private int mTempIndex;
        private WheelView mWheelView;
        private SearchView mSearchView;
        private TextView mTvOk;
        private TextView mTvCancel;

        private Context mContext;
        private Builder.OnSelectedItemListener mOnSelectedItemListener;
        private boolean mHaveSearch;


        public Builder(Context context) {
            mContext = context;
        }

        /**
         * mode and wind are already wheel positions, while temp is in degrees, so temp 24 becomes
         * position 5. create reads these fields, so call init first; otherwise all three wheels
         * start at position 0.
         */
        public Builder init(int mode, int wind, int temp) {
            mModeIndex = mode;
            mWindIndex = wind;
            // temperature wheel starts at 19℃
            mTempIndex = temp - 19;
            return this;
        }

        public WKPickDialog create() {
            WKPickDialog wkPickDialog = new WKPickDialog(mContext);
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_statuspicker, null);

            TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
            TextView tvOk = contentView.findViewById(R.id.tv_ok);
            WheelView modeWheel = contentView.findViewById(R.id.wheel_mode);
            modeWheel.setCyclic(false);
            WheelView windWheel = contentView.findViewById(R.id.wheel_wind);
            windWheel.setCyclic(false);
            WheelView tempWheel = contentView.findViewById(R.id.wheel_temp);
            tempWheel.setCyclic(false);

            // The arrays are copied into fresh lists, so the adapters never hold the static arrays
            // directly.
            ArrayList<String> modeList = new ArrayList<>(Arrays.asList(MODE));
            ArrayList<String> windList = new ArrayList<>(Arrays.asList(WIND));
            ArrayList<String> tempList = new ArrayList<>(Arrays.asList(TEMP));


            ArrayWheelAdapter arrayWheelModeAdapter = new ArrayWheelAdapter(modeList);
            ArrayWheelAdapter arrayWheelWindAdapter = new ArrayWheelAdapter(windList);
            ArrayWheelAdapter arrayWheelTempAdapter = new ArrayWheelAdapter(tempList);

            modeWheel.setAdapter(arrayWheelModeAdapter);
            modeWheel.setCurrentItem(mModeIndex);
            windWheel.setAdapter(arrayWheelWindAdapter);
            windWheel.setCurrentItem(mWindIndex);
            tempWheel.setAdapter(arrayWheelTempAdapter);
            tempWheel.setCurrentItem(mTempIndex);


            tvCancel.setOnClickListener(v -> wkPickDialog.dismiss());
            // OnClickConfirm reads the listener field at click time, so setOnSelectedItemListener
            // may be called after create.
            tvOk.setOnClickListener(new OnClickConfirm(wkPickDialog, modeWheel, windWheel, tempWheel));

            wkPickDialog.setContentView(contentView);
            Window dialogWindow = wkPickDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.bottom_anim_style);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return wkPickDialog;
        }

        /**
         * A non-static inner class, so it reads the Builder's current listener; it keeps the three
         * wheels and the dialog it was created for.
         */
        private class OnClickConfirm implements View.OnClickListener {
            private WKPickDialog wkPickDialog;
            private WheelView wheelMode;
            private WheelView wheelWind;
            private WheelView wheelTemp;
            public OnClickConfirm(WKPickDialog wkPickDialog, WheelView modeWheel, WheelView windWheel, WheelView tempWheel) {
                this.wkPickDialog = wkPickDialog;
                this.wheelMode = modeWheel;
                this.wheelWind = windWheel;
                this.wheelTemp = tempWheel;
            }

            @Override
            public void onClick(View v) {
                if(mOnSelectedItemListener != null){
                    mOnSelectedItemListener.onSelect(wheelMode.getCurrentItem(),
                            wheelWind.getCurrentItem(),wheelTemp.getCurrentItem());
                }
                // Dismisses whether or not a listener is set.
                wkPickDialog.dismiss();
            }
        }

        /**
         * index is a mode position as passed to onSelect; values outside 0 to 2 throw
         * ArrayIndexOutOfBoundsException, as do values outside 0 to 2 for wind and 0 to 12 for
         * temperature below.
         */
        public String getModeDes(int index){
            return MODE[index];
        }

        public String getWindDes(int index){
            return WIND[index];
        }

        public String getTempDes(int index){
            return TEMP[index];
        }

        public Builder setOnSelectedItemListener(OnSelectedItemListener onSelectedItemListener) {
            mOnSelectedItemListener = onSelectedItemListener;
            return this;
        }

        /**
         * Inverse of the offset in init: position 5 gives 24 degrees.
         */
        public int getTemp(int index){
            return 19 + index;
        }

        /**
         * All three values are wheel positions, not degrees; pass temp through getTemp or
         * getTempDes to get the temperature.
         */
        public interface OnSelectedItemListener {
            void onSelect(int mode,int wind,int temp);
        }
    }
}
