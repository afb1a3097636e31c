/*
 * Shows the hotels each authorised user may access, and lets the current user revoke one grant or
 * start creating a new one. queryAuthHotel runs in onCreate and again in onNewIntent. Its reply,
 * routed through report, refills AuthUsersAdt with AuthUser groups whose children are
 * AuthUserHotel entries. A child's action button saves its group and child positions and sends a
 * cancel request, and when report sees that request succeed it deletes the row at the saved
 * positions. The toolbar action opens AuthHotelActivity, whose flow ends by starting this activity
 * again.
 */
package com.config.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.adapter.AuthUsersAdt;
import com.config.model.AuthUser;
import com.config.model.AuthUserHotel;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.core.utils.Preference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthManageActivity extends BaseActivity {

    private Toolbar mToolbar;
    private TextView mTvAction;
    private ExpandableListView mLvUsers;

    private AuthUsersAdt mAuthUsersAdt;

    /**
     * Holds the last non-empty list received from the server; it is cleared and refilled in place
     * rather than replaced.
     */
    private List<AuthUser> mAuthUserList = new ArrayList<>();

    /**
     * Positions of the grant being cancelled, saved before the request so that report can remove
     * the matching row. A second tap before the reply arrives overwrites them.
     */
    private int mGroupPosition;
    private int mChildPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Log("AuthManageActivity-onCreate");
        setContentView(R.layout.activity_account_manage);
        initToolBar();
        initView();
        queryAuthHotel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.Log("AuthManageActivity-onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Log("AuthManageActivity-onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.Log("AuthManageActivity-onNewIntent");
        // Reloads the list when an existing instance receives a new intent, for example when
        // AuthUserActivity starts this screen after adding a grant and the launch reuses the
        // instance.
        queryAuthHotel();
    }

    @Override
    protected void report(HttpMsg httpMsg) {
        super.report(httpMsg);
        int code = httpMsg.getCode();
        if("/system/app/queryAuthHotel".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                try {
                    JSONArray mJsonArray = new JSONArray(httpMsg.getResult().toString());

                    List<AuthUser> authUsers = new Gson().fromJson(mJsonArray.toString(), new TypeToken<List<AuthUser>>() {}.getType());

                    LogUtil.Log("AuthManageActivity-httpReport-Method_queryAuthHotel:" + authUsers);

                    // A null or empty reply keeps the entries already on screen.
                    if (authUsers != null && !authUsers.isEmpty()) {
                        mAuthUserList.clear();
                        mAuthUserList.addAll(authUsers);
                        mAuthUsersAdt.addDatas(mAuthUserList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(httpMsg.getResult().toString());
                }
            } else {
                showToast(httpMsg.getResult().toString());
            }
        } else if ("/system/app/cancelAuthHotel".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                // The row is removed locally using the saved positions instead of reloading the
                // whole list.
                mAuthUsersAdt.delete(mGroupPosition, mChildPosition);
                showToast("删除成功");
            } else {
                showToast(httpMsg.getResult().toString());
            }
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("授权管理");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> {
            finish();
        });
    }

    private void initView() {
        mTvAction = findViewById(R.id.tv_action);
        mLvUsers = findViewById(R.id.lv_users);

        View view = LayoutInflater.from(this).inflate(R.layout.footerview_save, mLvUsers, false);
        mLvUsers.addFooterView(view, null, false);
        mLvUsers.setFooterDividersEnabled(false);

        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("创建授权");
        mTvAction.setOnClickListener(v -> onClickAction());

        mAuthUsersAdt = new AuthUsersAdt(this);
        mLvUsers.setAdapter(mAuthUsersAdt);
        // The adapter reports which child's action was tapped, and each such tap goes straight to
        // a cancel request with no confirmation step.
        mAuthUsersAdt.setOnActionClickInter((v, groupPosition, childPosition) -> onItemAction(groupPosition, childPosition));
    }

    private void onItemAction(int groupPosition, int childPosition) {
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        AuthUser user = (AuthUser) mAuthUsersAdt.getGroup(groupPosition);
        AuthUserHotel authUserHotel = (AuthUserHotel) mAuthUsersAdt.getChild(groupPosition, childPosition);
        cancelAuthHotel(user, authUserHotel);
    }

    private void onClickAction() {
        goActivityAuthHotel();
    }

    private void goActivityAuthHotel() {
        Intent mIntent = new Intent(this, AuthHotelActivity.class);
        startActivity(mIntent);
    }

    private void queryAuthHotel() {
        setLoadingDialog(getString(R.string.waiting));

        // The signed-in user's id comes from preferences and defaults to 0 if the key is missing.
        // It is sent as authUserId, e.g. {"authUserId":12}.
        int authUserId = Preference.getInt(this, false, "PreferenceUserId", 0);

        try {
            JSONObject object = new JSONObject();
            object.put("authUserId", authUserId);
            hireHttpWorker(ApiType.Console, "/system/app/queryAuthHotel", object.toString());
        } catch (JSONException e) {
            // put declares the checked JSONException, so the catch is required; if it is reached,
            // no request is sent.
            e.printStackTrace();
        }
    }

    private void cancelAuthHotel(AuthUser user, AuthUserHotel authUserHotel) {
        setLoadingDialog(getString(R.string.waiting));

        int authUserId = Preference.getInt(this, false, "PreferenceUserId", 0);
        try {
            JSONObject object = new JSONObject();
            object.put("authUserId", authUserId);
            // The body names the granting user, the user whose access is revoked and the hotel,
            // e.g. {"authUserId":12,"userId":34,"hotelId":56}.
            object.put("userId", user.getId());
            object.put("hotelId", authUserHotel.getHotelId());
            hireHttpWorker(ApiType.Console, "/system/app/cancelAuthHotel", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
