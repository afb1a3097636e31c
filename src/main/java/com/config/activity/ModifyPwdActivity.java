/*
 * Lets the signed-in user change their password. onClickAction checks that all three fields are
 * filled, that the new entries match, and that the old password equals the one saved at login.
 * changePwd then posts the stored user id with the MD5 of the new password. When report() sees
 * success, it overwrites the saved password so later checks and the login pre-fill use the new
 * one.
 */
package com.config.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.http.HttpUtil;
import com.core.utils.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTvAction;


    private EditText mEtSrcPwd;
    private EditText mEtDstPwd;
    private EditText mEtSurePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);

        initToolBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);
        int iCode = msg.getCode();
        if ("/system/user/changePwd".equalsIgnoreCase(msg.getMethod())){
            setLoadingDialog(null);
            if (0 == iCode){
                // surePwd is re-read from its field here; it equalled dstPwd when the request was
                // sent.
                Preference.setString(this, false, "preference_key_userpwd",mEtSurePwd.getText().toString().trim());
                showToast("修改成功");
                finish();
            }else {
                showToast(msg.getResult().toString());
            }
        }
    }

    private void initToolBar(){
        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setTitle("修改密码");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));

        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        // The back arrow closes the screen without a request, leaving the saved password as it is.
        mToolbar.setNavigationOnClickListener(v -> finish());
    }


    private void initView(){
        mTvAction = findViewById(R.id.tv_action);
        mEtSrcPwd = findViewById(R.id.et_src_pwd);
        mEtDstPwd = findViewById(R.id.et_dst_pwd);
        mEtSurePwd = findViewById(R.id.et_sure_pwd);

        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("立即修改");
        mTvAction.setOnClickListener(v -> onClickAction());
    }



    private void onClickAction(){
        String srcPwd = mEtSrcPwd.getText().toString().trim();
        String dstPwd = mEtDstPwd.getText().toString().trim();
        String surePwd = mEtSurePwd.getText().toString().trim();
        // Uses the same store flag (false) that LoginActivity used when saving the password.
        String savedPwd = Preference.getString(ModifyPwdActivity.this,false,"preference_key_userpwd","");
        if (srcPwd.isEmpty()){
            showToast("请填写原密码");
            return;
        }

        if (dstPwd.isEmpty()){
            showToast("请填写新密码");
            return;
        }

        if (surePwd.isEmpty()){
            showToast("请再次填写确认");
            return;
        }

        if (!dstPwd.equals(surePwd)){
            showToast("两次填写不一致");
            return;
        }

        // The old password is checked only against the locally saved copy. If nothing was saved,
        // the default "" never equals the non-empty srcPwd, so the change is refused.
        if (!savedPwd.equals(srcPwd)){
            showToast("密码错误");
            return;
        }

        changePwd(surePwd);


    }



    private void changePwd(String pwd){
        setLoadingDialog(getString(R.string.waiting));

        // Defaults to 0 when no getInfo reply on the home screen has stored an id.
        int userId = Preference.getInt(ModifyPwdActivity.this,false,"PreferenceUserId",0);
        try {
            JSONObject jso = new JSONObject();
            jso.put("id",userId);
            jso.put("password",HttpUtil.getMD5String(pwd));
            hireHttpWorker(ApiType.Console, "/system/user/changePwd", jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
