/*
 * Collects a name, a phone number and a date range for a new user, and grants that user access to
 * the hotels chosen on the previous screen. The hotel ids arrive in the HotelIdList extra. The two
 * date labels start at today and one month later, and both are edited through one shared
 * date-picker helper. The action button checks the input before sending the add request, and when
 * report sees that request succeed it opens AuthManageActivity.
 */
package com.config.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.config.R;
import com.config.utils.DateUtil;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.core.utils.Preference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthUserActivity extends BaseActivity {

    private Toolbar mToolbar;

    private TextView mTvAction;
    private RelativeLayout mRlStartDate;
    private RelativeLayout mRlEndDate;
    private TextView mTvStartDate;
    private TextView mTvEndDate;
    private EditText mEtName;
    private EditText mEtPhone;

    private DatePickerDialog mDatePickerDialog;

    /**
     * onCreate replaces this with the extra, so it becomes null if the starting intent has no
     * HotelIdList.
     */
    private List<Integer> mHotelIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_user);

        Intent mIntent = getIntent();
        // Unchecked cast: the extra is the List<Integer> of ids that AuthHotelActivity put there.
        mHotelIdList = (List<Integer>) mIntent.getSerializableExtra("HotelIdList");
        LogUtil.Log("AuthUserActivity-onCreate-mHotelIdList:" + mHotelIdList);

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
    protected void report(HttpMsg httpMsg) {
        super.report(httpMsg);
        int code = httpMsg.getCode();
        if ("/system/app/addAuthHotel".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("授权成功");
                goActivityAuthManage();
            } else {
                showToast(httpMsg.getResult().toString());
            }
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("设置授权用户");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> {
            finish();
        });
    }

    private void initView() {
        mTvAction = findViewById(R.id.tv_action);
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("立即授权");
        mTvAction.setOnClickListener( v -> onClickAction());

        mRlStartDate = findViewById(R.id.rl_start_time);
        mRlEndDate = findViewById(R.id.rl_end_time);
        mTvStartDate = findViewById(R.id.tv_start_time);
        mTvEndDate = findViewById(R.id.tv_end_time);
        mEtName = findViewById(R.id.et_name);
        mEtPhone = findViewById(R.id.et_phone);

        // Both labels use yyyy-MM-dd, the same pattern that onDateSet writes and the click
        // handlers parse back.
        mTvStartDate.setText(DateUtil.getCurrentDate("yyyy-MM-dd"));
        mTvEndDate.setText(DateUtil.getNextMonthDate("yyyy-MM-dd"));

        mRlStartDate.setOnClickListener(v -> onClickStartDate());
        mRlEndDate.setOnClickListener(v -> onClickEndDate());
    }

    private void onClickAction() {
        String name = mEtName.getText().toString().trim();
        String phone = mEtPhone.getText().toString().trim();

        if (name.isEmpty()) {
            showToast("请输入用户名");
            return;
        }
        if (phone.isEmpty()) {
            showToast("请输入手机号");
            return;
        }

        String startDate = mTvStartDate.getText().toString().trim();
        String endDate = mTvEndDate.getText().toString().trim();
        // A plain string comparison gives chronological order because every date is zero-padded
        // yyyy-MM-dd. Equal dates are rejected too, so the range must cover at least two calendar
        // days.
        if (endDate.compareTo(startDate) <= 0) {
            showToast("开始时间需小于结束时间");
            return;
        }

        // 提交创建授权用户
        addAuthHotel(name, phone, startDate, endDate);
    }

    private void onClickStartDate() {
        String s = mTvStartDate.getText().toString().trim();
        // The picker opens on the date the label currently shows.
        Calendar cal = DateUtil.getDateFromString(s, "yyyy-MM-dd");
        showDatePickerDialog(mTvStartDate, cal);
    }

    private void onClickEndDate() {
        String s = mTvEndDate.getText().toString().trim();
        Calendar cal = DateUtil.getDateFromString(s, "yyyy-MM-dd");
        showDatePickerDialog(mTvEndDate, cal);
    }

    private void showDatePickerDialog(TextView view, Calendar cal) {
        mDatePickerDialog = new DatePickerDialog(this);
        // Calendar.MONTH is zero-based, the same convention updateDate expects, so no adjustment
        // is needed here.
        mDatePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The lambda captures the target TextView, so one method serves both the start and end
        // labels; the picker's own view argument is ignored.
        mDatePickerDialog.setOnDateSetListener((view1, year, month, dayOfMonth) -> onDateSet(view, year, month, dayOfMonth));
        mDatePickerDialog.show();
    }

    private void onDateSet(TextView view, int year, int month, int dayOfMonth) {
        LogUtil.Log("AuthUserActivity-onDataSetListener-year:" + year + "; month:" + month + "; dayOfMonth:" + dayOfMonth);
        // The picker's month is zero-based, hence the +1. %02d pads month and day, e.g. month
        // index 0 and day 5 become 01 and 05, which keeps the text in the yyyy-MM-dd form that the
        // comparison and parsing rely on.
        view.setText(year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", dayOfMonth));
    }

    private void goActivityAuthManage() {
        // Opens the management screen, which reloads its list in onCreate or onNewIntent.
        Intent mIntent = new Intent(this, AuthManageActivity.class);
        startActivity(mIntent);
    }

    private void addAuthHotel(String name, String phone, String startDate, String endDate) {
        setLoadingDialog(getString(R.string.waiting));

        int authUserId = Preference.getInt(this, false, "PreferenceUserId", 0);

        try {
            JSONObject object = new JSONObject();
            object.put("authUserId", authUserId);
            object.put("name", name);
            object.put("phoneNumber", phone);
            // The hotel ids are sent as a JSON array, e.g. [3,7].
            object.put("hotelIds", new JSONArray(mHotelIdList));
            // The start and end times are fixed to the first and last second of their days, so the
            // grant covers both chosen days in full.
            object.put("startDate", startDate + " 00:00:00");
            object.put("endDate", endDate + " 23:59:59");
            hireHttpWorker(ApiType.Console, "/system/app/addAuthHotel", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
