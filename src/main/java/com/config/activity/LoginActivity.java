/*
 * Login screen. It pre-fills the last saved user name and password and asks for location, camera
 * and storage permissions. It checks that both fields are filled, then posts the account and the
 * MD5 of the password to /login. On a successful reply it stores the access token and both
 * credentials, opens HomeActivity and closes itself. The two static byte and hex helpers are used
 * only to log a value in onCreate.
 */
package com.config.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.config.R;
import com.config.utils.CommonUtil;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.http.HttpUtil;
import com.core.utils.ByteUtil;
import com.core.utils.LogUtil;
import com.core.utils.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private TextView mTvVersion;
    private EditText mEtUserName;
    private EditText mEtUserPwd;
    private Button mBtnLogin;
    private TextView mTvPrivate;
    private final int REQUEST_CODE_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initPermission();

        LogUtil.Log("vvvvvvvv:"+ ByteUtil.convertBytes2HexString(long2byte(135168)));
        LogUtil.Log("vvvvvvvv:"+ numToHex32(135168));

    }

    // big-endian 8-byte representation of the value
    public static byte[] long2byte(long res) {
        byte[] buffer = new byte[8];
        for (int i = 0; i < 8; i++) {
            int offset = 64 - (i + 1) * 8;
            buffer[i] = (byte) ((res >> offset) & 0xff);
        }
        return buffer;
    }


    public static String numToHex32(long b) {
        // Lowercase hex with no padding or prefix, so 255 gives "ff". Negative longs print as
        // their 64-bit two's complement, so -1 gives sixteen f's.
        return String.format("%x", b);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are not inspected, so login proceeds whether or not the user grants
        // the permissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);
        int iCode = msg.getCode();
        if ("/login".equalsIgnoreCase(msg.getMethod())){
            setLoadingDialog(null);
            if (0 == iCode){
                try {
                    JSONObject jso = new JSONObject(msg.getResult().toString());
                    String access_token = jso.getString("access_token");
                    // The token and user name are written with the flag true, while the password
                    // is written with false. Readers must pass the same flag as the writer;
                    // ModifyPwdActivity uses false for the password.
                    Preference.setString(LoginActivity.this, true,
                            "preference_key_access_token",access_token);
                    // The fields are read again when the reply arrives, so any edit made while the
                    // request was in flight is what gets saved.
                    String userName = mEtUserName.getText().toString().trim();
                    String userPwd = mEtUserPwd.getText().toString().trim();
                    Preference.setString(LoginActivity.this,true,"preference_key_username",userName);
                    // ModifyPwdActivity compares the user's "old password" entry against this
                    // stored value.
                    Preference.setString(LoginActivity.this,false,"preference_key_userpwd",userPwd);
                    goActivityHome();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on a non-zero code or when the token cannot be parsed; the server's result
            // text is shown as is.
            showToast(msg.getResult().toString());
        }
    }


    private void initView(){
        // The empty defaults leave the fields blank on first launch or after logout clears
        // preferences.
        String  userName = Preference.getString(LoginActivity.this,true,"preference_key_username","");
        String  userPwd = Preference.getString(LoginActivity.this,false,"preference_key_userpwd","");
        mTvVersion = findViewById(R.id.tv_version);
        mEtUserName = findViewById(R.id.et_name);
        mEtUserPwd = findViewById(R.id.et_pwd);
        mBtnLogin = findViewById(R.id.bt_login);
        mTvPrivate = findViewById(R.id.tv_private);
        mTvVersion.setText("V"+CommonUtil.getVersion(this));
        mTvPrivate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mEtUserName.setText(userName);
        mEtUserPwd.setText(userPwd);

        mBtnLogin.setOnClickListener(v -> onClickLogin());
        mTvPrivate.setOnClickListener(v -> goActivityPrivate());

    }


    private void goActivityPrivate(){

        Intent intent = new Intent(this, PolicyActivity.class);
        startActivity(intent);
    }


    private void initPermission(){

        // If any one of the three permissions is missing, all three are requested together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE_PERMISSION);
        }
    }


    private void goActivityHome(){
        Intent intent = new Intent(this,HomeActivity.class);
        startActivity(intent);
        // finish() removes the login screen from the back stack, so Back on the home screen does
        // not return here.
        finish();
    }


    private void onClickLogin(){
        if (!checkInput()){
            return;
        }


        login();
    }

    private boolean checkInput(){
        String userName = mEtUserName.getText().toString().trim();
        String userPwd = mEtUserPwd.getText().toString().trim();
        // Only the first empty field is reported: the user name is checked before the password.
        if (userName.isEmpty()){
            showToast("请输入用户名");
            return false;
        }
        if (userPwd.isEmpty()){
            showToast("请输入密码");
            return false;
        }
        return true;
    }

    private void login(){
        setLoadingDialog(getString(R.string.waiting));
        String userName = mEtUserName.getText().toString().trim();
        String userPwd = mEtUserPwd.getText().toString().trim();
        try {
            JSONObject jso = new JSONObject();
            jso.put("account",userName);
            // Only the MD5 hash goes into the request body; the trimmed plain password is kept
            // locally only after a successful login.
            jso.put("password", HttpUtil.getMD5String(userPwd));
            hireHttpWorker(ApiType.Console, "/login", jso.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
