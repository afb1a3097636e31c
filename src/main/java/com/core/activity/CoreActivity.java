/*
 * Base activity that gives subclasses a shared way to run HTTP calls and show loading, toast and
 * confirmation dialogs. hireHttpWorker records the method name in a static bounded queue and hands
 * an HttpWorker to the application's PoolFactory. The worker later posts an HttpMsg on EventBus,
 * which httpNotify receives on the main thread. httpNotify removes that method from the queue and,
 * if this activity sent it, either shows the error or passes the message to httpReport. The
 * registrations made in onCreate must be undone in onDestroy, which also dismisses any open
 * dialogs.
 */
package com.core.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.core.CoreApp;
import com.core.R;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.http.HttpWorker;
import com.core.http.PoolFactory;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.core.view.LoadingView;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The type Core activity.
 */
public class CoreActivity extends AppCompatActivity {
    /**
     * The constant MaxLink.
     */
    private static final int MaxLink = 10;
    /**
     * The Basket.
     */
    private final static LinkedBlockingQueue<String> basket = new LinkedBlockingQueue<>(CoreActivity.MaxLink);


    /**
     * The M factory.
     */
    private PoolFactory mFactory;
    /**
     * The M ok http client.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * The M loading dialog.
     */
    private AlertDialog mLoadingDialog;
    /**
     * The M sure dialog.
     */
    private AlertDialog mSureDialog;

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.Log("CoreActivity-onCreate:"+this);

        // Registers with the application, which tracks live activities; onDestroy removes this
        // entry again.
        CoreApp app = (CoreApp) this.getApplication();
        app.addActivity(this);

        // Registration is what lets httpNotify receive HttpMsg events; onDestroy must unregister
        // to balance it.
        EventBus.getDefault().register(this);

        // The pool comes from the application, so every activity submits its workers to the same
        // PoolFactory.
        mFactory = ((CoreApp)getApplication()).getFactory();
        // Each activity builds its own client; the 60-second read timeout bounds how long a worker
        // waits for data before it reports an IOException.
        mOkHttpClient =  new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

    }

    /**
     * On destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.Log("CoreActivity-onDestroy:"+this);

        CoreApp app = (CoreApp) this.getApplication();
        app.removeActivity(this);

        // Unregistering stops httpNotify from being called on a destroyed activity.
        EventBus.getDefault().unregister(this);

        // Passing null takes the dismiss branch of both dialog methods, so no dialog stays
        // attached to the destroyed window.
        setLoadingDialog(null);
        showSureDialog(null, null);
    }

    /**
     * Hire http worker boolean.
     *
     * @param apiType the api type
     * @param method  the method
     * @param params  the params
     * @return the boolean
     */
    public boolean hireHttpWorker(ApiType apiType, String method, Object... params){

        // offer never blocks: once the static queue holds 10 method names from any CoreActivity,
        // it returns false and no worker is created. The same method name may sit in the queue
        // more than once.
        boolean success = CoreActivity.basket.offer(method);
        LogUtil.Log( "CoreActivity-hireHttpWorker-success:"+success+"; size:"+CoreActivity.basket.size());

        if(success){
            // HttpWorker casts params[0] to String as the request body, so callers pass the JSON
            // text first; this activity becomes the message context that httpNotify later compares
            // against.
            HttpWorker worker = new HttpWorker(this, mOkHttpClient, apiType, method, params);
            mFactory.submit(worker);
        }

        // Callers must check for false, because a rejected request produces no HttpMsg and so
        // never reaches httpReport.
        return success;

    }

    /**
     * Is http request empty boolean.
     *
     * @return the boolean
     */
    public boolean isHttpRequestEmpty(){
        // The queue is static, so true means no request from any CoreActivity is still waiting for
        // its HttpMsg, not just this activity's requests.
        return CoreActivity.basket.isEmpty();
    }
    /**
     * Show toast.
     *
     * @param msg the msg
     */
    protected void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show toast.
     *
     * @param id the id
     */
    protected void showToast(int id){
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets loading dialog.
     *
     * @param des the des
     */
    public void setLoadingDialog(String des){
        // Non-empty text shows or relabels the spinner; null or empty text dismisses it. Example:
        // setLoadingDialog("Loading") creates the dialog, setLoadingDialog("Saving") only changes
        // the label of that same dialog, and setLoadingDialog(null) dismisses and drops it, so the
        // next call builds a new one.
        if(des != null && !des.isEmpty()){
            if(mLoadingDialog == null){
                mLoadingDialog = new AlertDialog.Builder(this,R.style.waitting_dialog).create();
                // Touches outside do not close the spinner, so it stays until code dismisses it.
                mLoadingDialog.setCanceledOnTouchOutside(false);

                View loadingView = getLayoutInflater().inflate(R.layout.dialogview_loading,null);
                // 请求时异步加载数据的提示
                LoadingView loadingSpinner = loadingView.findViewById(R.id.loading_view);
                loadingSpinner.setColorSchemeResources(android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);

                TextView tvWaiting = loadingView
                        .findViewById(R.id.tv_waitting);

                tvWaiting.setText(des);

                mLoadingDialog.setView(loadingView);

            }else {
                ((TextView) mLoadingDialog.findViewById(R.id.tv_waitting)).setText(des);
            }

            // Shown only if hidden, so repeated calls while loading just update the label.
            if(!mLoadingDialog.isShowing())
                mLoadingDialog.show();

        }else {

            if (mLoadingDialog != null){
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }

        }

    }

    /**
     * Show sure dialog.
     *
     * @param des      the des
     * @param listener the listener
     */
    public void showSureDialog(String des,DialogInterface.OnClickListener listener){

        // Same contract as setLoadingDialog: null or empty text dismisses. Each non-empty call
        // builds a fresh dialog and replaces the stored reference.
        if(des != null && !des.isEmpty()){
            mSureDialog = new AlertDialog.Builder(this).create();
            mSureDialog.setCanceledOnTouchOutside(false);

            mSureDialog.setMessage(des);

            if(listener != null){
                mSureDialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定",listener);
            }

            // AlertDialog buttons close the dialog when clicked, so the empty listener is enough
            // for this button to dismiss it.
            mSureDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消", (dialog, which) -> {
            });

            if(!mSureDialog.isShowing())
                mSureDialog.show();

        }else {

            if (mSureDialog != null){
                mSureDialog.dismiss();
                mSureDialog = null;
            }

        }

    }

    /**
     * Show sure dialog.
     *
     * @param title    the title
     * @param des      the des
     * @param listener the listener
     */
    public void showSureDialog(String title,String des,DialogInterface.OnClickListener listener){

        // Behaves like the two-argument version, with a title set only when title is non-null.
        if(des != null && !des.isEmpty()){
            mSureDialog = new AlertDialog.Builder(this).create();
            mSureDialog.setCanceledOnTouchOutside(false);

            if(title != null)
                mSureDialog.setTitle(title);

            mSureDialog.setMessage(des);

            if(listener != null){
                mSureDialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定",listener);
            }

            mSureDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消", (dialog, which) -> {
            });

            if (!mSureDialog.isShowing())
                mSureDialog.show();

        }else {

            if (mSureDialog != null){
                mSureDialog.dismiss();
                mSureDialog = null;
            }

        }

    }

    /**
     * Show sure dialog.
     *
     * @param title     the title
     * @param des       the des
     * @param bleListener  the listener of the 蓝牙 button
     * @param mqttListener the listener of the MQTT button
     */
    public void showSureDialog(String title, String des, DialogInterface.OnClickListener bleListener, DialogInterface.OnClickListener mqttListener){

        if(des != null && !des.isEmpty()){
            mSureDialog = new AlertDialog.Builder(this).create();
            mSureDialog.setCanceledOnTouchOutside(false);

            if(title != null)
                mSureDialog.setTitle(title);

            mSureDialog.setMessage(des);

            // The 蓝牙 choice uses the negative slot, MQTT the positive slot and cancel the neutral
            // slot. Each of the first two is left out when its listener is null, while cancel is
            // always added.
            if(bleListener != null){
                mSureDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"蓝牙",bleListener);
            }

            if(mqttListener != null){
                mSureDialog.setButton(AlertDialog.BUTTON_POSITIVE,"MQTT",mqttListener);
            }

            mSureDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"取消", (dialog, which) -> {

            });

            if (!mSureDialog.isShowing())
                mSureDialog.show();

        }else {

            if (mSureDialog != null){
                mSureDialog.dismiss();
                mSureDialog = null;
            }

        }

    }

    /**
     * Show sure dialog.
     *
     * @param des       the des
     * @param okListener     the listener of the 确定 button
     * @param cancelListener the listener of the 取消 button
     */
    public void showSureDialog(String des,DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener){

        if(des != null && !des.isEmpty()){
            mSureDialog = new AlertDialog.Builder(this).create();
            mSureDialog.setCanceledOnTouchOutside(false);

            mSureDialog.setMessage(des);

            if(okListener != null){
                mSureDialog.setButton(AlertDialog.BUTTON_POSITIVE,"确定",okListener);
            }

            // Unlike the other overloads, no cancel button is added when cancelListener is null.
            // That leaves only the positive button, or no button if both listeners are null.
            if(cancelListener != null){
                mSureDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"取消", cancelListener);
            }

            if(!mSureDialog.isShowing())
                mSureDialog.show();

        }else {

            if (mSureDialog != null){
                mSureDialog.dismiss();
                mSureDialog = null;
            }

        }

    }

    /**
     * Http notify.
     *
     * @param msg the msg
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void httpNotify(HttpMsg msg){

        String method = msg.getMethod();
        int code = msg.getCode();

        // Removal comes before the ownership check, so the queue slot for this method is freed
        // whichever activity sent the request; remove drops one matching entry.
        CoreActivity.basket.remove(method);

        // Every registered activity receives every HttpMsg, so only the instance that was passed
        // to HttpWorker acts on it.
        if(this.equals( msg.getContext())){

            LogUtil.Log( "CoreActivity-httpMsg-requestFrom:"+ msg.getContext()+"; method:"+method+"; code:"+code);

            // Only this code hides the spinner here and toasts the result HttpWorker attached.
            // Every other code goes to httpReport, including server error codes and non-200 HTTP
            // statuses, and httpReport must then hide the spinner itself.
            if (Constants.HttpCode_fail_error == code) {

                setLoadingDialog(null);

                showToast( msg.getResult().toString());

            }else {
                httpReport(msg);
            }

        }
    }

    /**
     * Http report.
     *
     * @param msg the msg
     */
    public void httpReport(HttpMsg msg){
        // Does nothing by default; subclasses override it to read results for the methods they
        // issued.
        return;
    }

}
