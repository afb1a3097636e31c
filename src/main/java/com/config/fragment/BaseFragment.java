/*
 * Base fragment that forwards HTTP requests, loading and confirmation dialogs, and the
 * communication check to its host activity, and offers report and btReport as empty hooks for HTTP
 * and Bluetooth messages. It registers itself with the host in onCreate and unregisters in
 * onDestroy. The host must therefore be a BaseActivity, and the HTTP and dialog helpers also cast
 * it to CoreActivity.
 */
package com.config.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.config.activity.BaseActivity;
import com.core.activity.CoreActivity;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.LogUtil;
import com.garronex.eventbus.BleMsg;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast below throws ClassCastException when the hosting activity is not a
        // BaseActivity.
        super.onCreate(savedInstanceState);
        LogUtil.Log("BaseFragment-onCreate");
        ((BaseActivity) getActivity()).registerFragment(this);
    }

    @Override
    public void onDestroy() {
        // The unregister call passes no fragment, so the host is told that a fragment left but not
        // which one.
        super.onDestroy();
        LogUtil.Log("BaseFragment-onDestroy");
        ((BaseActivity) getActivity()).unRegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.Log("BaseFragment-onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * HTTP 任务发布接口
     *
     * @param httpTask 需要执行的HTTP任务
     * @param tag      任务标记
     * @param object   可传递对象携带数据
     * @return 返回添加任务是否成功
     */
    public boolean hireHttpWorker(ApiType httpTask, String tag, Object... object) {
        // Every forwarding helper calls getActivity, so these helpers work only while the fragment
        // is attached; once detached, getActivity returns null.
        return ((CoreActivity) getActivity()).hireHttpWorker(httpTask, tag, object);
    }

    /**
     * HTTP 消息接受接口
     *
     * @param httpMessage 消息数据
     */
    public void report(HttpMsg httpMessage) {
    }

    public void setLoadingDialog(String msg) {
        ((CoreActivity) getActivity()).setLoadingDialog(msg);
    }

    /**
     * The three overloads differ only in which arguments they pass on; CoreActivity builds the
     * dialogs themselves.
     */
    public void showSureDialog(String msg, DialogInterface.OnClickListener onClickListener) {
        ((CoreActivity) getActivity()).showSureDialog(msg, onClickListener);
    }

    public void showSureDialog(String title, String msg, DialogInterface.OnClickListener onClickListener) {
        ((CoreActivity) getActivity()).showSureDialog(title, msg, onClickListener);
    }

    public void showSureDialog(String msg, DialogInterface.OnClickListener btnOkClickListener, DialogInterface.OnClickListener btnCancelClickListener) {
        ((CoreActivity) getActivity()).showSureDialog(msg, btnOkClickListener, btnCancelClickListener);
    }

    /**
     * The answer comes from the host BaseActivity; the fragment keeps no communication state of
     * its own.
     */
    public boolean isCommunication(){
        return ((BaseActivity) getActivity()).isCommunication();
    }

    /**
     * 蓝牙消息接收接口
     *
     * @param bleMessage 消息数据
     */
    public void btReport(BleMsg bleMessage) {
    }

    protected void showToast(String tip) {
        // Uses the host activity as the context, so it also needs the fragment to be attached.
        Toast.makeText(getActivity(),tip,Toast.LENGTH_SHORT).show();
    }
}
