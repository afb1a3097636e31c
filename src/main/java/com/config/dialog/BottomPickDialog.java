/*
 * Shows a bottom-anchored dialog with one non-cyclic wheel of strings and reports the chosen
 * position to a callback. Callers use it in the order constructor, optional setCallBack, init,
 * then show. init creates the dialog and wires the buttons, while show only attaches the view and
 * styles the window.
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

import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.List;

public class BottomPickDialog {

    private Dialog mDialog;
    private View contentView;
    private Context context;

    /**
     * Read when OK is tapped, not when init runs, so it can be set before or after init; when it
     * is null, OK just closes the dialog.
     */
    private BottomDialogCallBack callBack;

    public BottomPickDialog(Context context) {
        this.context = context;
    }

    public BottomPickDialog setCallBack(BottomDialogCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Each call builds a fresh Dialog and view. curIndex is the zero-based position preselected on
     * the wheel, so 2 selects the third string of itemList.
     */
    public BottomPickDialog init(List<String> itemList,int curIndex){
        mDialog = new Dialog(context, R.style.DialogTheme);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_hwpicker, null);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvOk = contentView.findViewById(R.id.tv_ok);
        WheelView wheelView = contentView.findViewById(R.id.wheelview);
        wheelView.setCyclic(false);

        ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(itemList);
        wheelView.setAdapter(arrayWheelAdapter);
        wheelView.setCurrentItem(curIndex);

        tvCancel.setOnClickListener(v -> mDialog.dismiss());
        tvOk.setOnClickListener(v -> {
            int currentItem = wheelView.getCurrentItem();
            if (callBack != null) {
                callBack.onConfirm(currentItem);
            }
            mDialog.dismiss();
        });
        return this;
    }

    public void show(){
        // Returns without showing when init has not run yet, since mDialog is also still null
        // then.
        if(contentView == null){
            return;
        }
        mDialog.setContentView(contentView);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.bottom_anim_style);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    public void dismiss(){
        if(mDialog != null){
            mDialog.dismiss();
        }
    }

    public interface BottomDialogCallBack {
        void onConfirm(int index);
    }
}
