/*
 * Builds a form for creating a hotel on the server and sends it. onCreate loads a province, city
 * and county tree from the bundled city.json asset for the address picker, then requests the PMS
 * client types and the PMS codes. report routes the three replies by path. Each bottom picker
 * stores its chosen position in an index field, and createAppHotel turns those indexes, the text
 * fields and the radio groups into the JSON body. A successful create sets result 111 and closes
 * the screen.
 */
package com.config.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.dialog.BottomPickDialog;
import com.config.model.City;
import com.config.model.County;
import com.config.model.PmsCode;
import com.config.model.PmsType;
import com.config.model.Province;
import com.config.utils.CommonUtil;
import com.config.utils.DateUtil;
import com.config.view.AddressPickerView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateHotelActivity extends BaseActivity {

    /**
     * The address dialog, built on first use in bottomWindow and then reused, so its wheel keeps
     * the last position between openings.
     */
    private Dialog mDialog;

    private RelativeLayout mRlAddress;
    private TextView mTvAddress;
    private EditText mEtHotelName;
    private TextView mTvAction;
    private Toolbar mToolbar;
    private RadioGroup radioGroupPay;
    private EditText etAuthCode;
    private TextView tvAction1;
    private TextView tvAction;
    private TextView tvPmsClass;
    private TextView tvPmsCode;
    /**
     * Stays null until the types reply is parsed; showPmsTypeDialog does nothing while it is null.
     */
    private List<PmsType> pmsTypeList;
    /**
     * Stays null until the codes reply is parsed; showPmsCodeDialog does nothing while it is null.
     */
    private List<PmsCode> pmsCodeList;
    /**
     * Starts as an empty list, so a failed asset read leaves the address picker with no entries
     * instead of null.
     */
    private List<Province> mProvinceList = new ArrayList<>();
    private RadioGroup radioGroupTest;
    private RadioGroup radioGroupDeposit;
    private TextView tvHotelStar;
    private TextView tvEndTime;
    private EditText etQtPhone;
    private RadioGroup radioGroupFace;
    private RadioGroup radioGroupFaceUpload;
    private RadioGroup radioGroupMessage;
    private EditText etDetailAddress;

    /**
     * The three current area fields are written only when OK is tapped in the address dialog, and
     * any of them may be null.
     */
    private City mCurrentCity;
    private County mCurrentCounty;
    private Province mCurrentProvince;
    private DatePickerDialog mDatePickerDialog;
    private String[] hotelLevelArray = {"经济型/二星以下", "舒适性/三星", "高档/四星", "豪华/五星"};
    /**
     * A negative index means no choice yet. createAppHotel only tests for >= 0, so the -2 start of
     * hotelLevelIndex behaves like -1 there and differs only as the initial selection handed to
     * BottomPickDialog.
     */
    private int pmsClassIndex = -1;
    private int pmsCodeIndex = -1;
    private int hotelLevelIndex = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_hotel);
        try {
            // The asset stream is read into a string and parsed as a list of provinces; an
            // IOException leaves the empty default in place.
            String provinceStr = CommonUtil.toString(getAssets().open("city.json"));
            Gson gson = new Gson();
            mProvinceList = gson.fromJson(provinceStr, new TypeToken<List<Province>>() {
            }.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }
        initToolBar();
        initView();
        // Both lookups are sent one after the other without waiting, and their replies may arrive
        // in either order.
        initData();
    }

    private void initData() {
        getPmsClientTypeEnums();
        getQueryPmsCodes();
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
        if ("/hotelOpenApi/createAppHotel".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("创建成功");
                // Result code 111 tells the calling screen that a hotel was created.
                setResult(111);
                finish();
                return;
            }
            showToast(httpMsg.getResult()
                             .toString());
        } else if ("/hotelOpenApi/getPmsClientTypeEnums".equalsIgnoreCase(httpMsg.getMethod())) {
            reportPmsClientTypeEnums(httpMsg, code);
        } else if ("/hotelOpenApi/queryPmsCodes".equalsIgnoreCase(httpMsg.getMethod())) {
            reportQueryPmsCodes(httpMsg, code);
        }

    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("创建酒店");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        mRlAddress = findViewById(R.id.rl_address);
        mTvAddress = findViewById(R.id.tv_address);
        mEtHotelName = findViewById(R.id.et_hotel_name);
        mTvAction = findViewById(R.id.tv_action);
        // The same view is looked up again later as tvAction; both fields refer to one button.
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("立即创建");
        mRlAddress.setOnClickListener(v -> onClickAddress());
        mTvAction.setOnClickListener(v -> onClickAction());
        tvPmsClass = findViewById(R.id.tv_pms_class);
        tvPmsCode = findViewById(R.id.tv_pms_code);
        tvHotelStar = findViewById(R.id.tv_hotel_star);
        tvHotelStar.setOnClickListener(v -> showHotelLevelDialog());
        etQtPhone = findViewById(R.id.et_qt_phone);
        tvEndTime = findViewById(R.id.tv_end_time);
        // An empty field opens the picker at today's date. Otherwise it opens at the date already
        // shown, which uses the same yyyy-MM-dd form that onDateSet writes.
        tvEndTime.setOnClickListener(v -> {
            String text = tvEndTime.getText()
                                   .toString();
            if (text.isEmpty()) {
                text = DateUtil.getCurrentDate("yyyy-MM-dd");
            }
            showDatePickerDialog(tvEndTime, DateUtil.getDateFromString(text, "yyyy-MM-dd"));
        });
        etAuthCode = findViewById(R.id.et_auth_code);
        tvAction1 = findViewById(R.id.tv_action1);
        tvAction = findViewById(R.id.tv_action);
        tvPmsClass.setOnClickListener(v -> showPmsTypeDialog());
        tvPmsCode.setOnClickListener(v -> showPmsCodeDialog());

        /**
         * 初始化控件
         */
        radioGroupPay = findViewById(R.id.radioGroupPay);
        radioGroupTest = findViewById(R.id.radioGroupTest);
        radioGroupDeposit = findViewById(R.id.radioGroupDeposit);
        radioGroupFace = findViewById(R.id.radioGroupFace);
        radioGroupFaceUpload = findViewById(R.id.radioGroupFaceUpload);
        radioGroupMessage = findViewById(R.id.radioGroupMessage);
        etDetailAddress = findViewById(R.id.etDetailAddress);
    }

    /**
     * Only the trimmed name and the PMS type are required; every other field may be blank or
     * unpicked and is still sent.
     */
    private void onClickAction() {
        String hotelName = mEtHotelName.getText()
                                       .toString()
                                       .trim();
        if (hotelName.isEmpty()) {
            showToast("请输入酒店名称");
            return;
        }
        if (pmsClassIndex < 0) {
            showToast("请选择PMS类");
            return;
        }
        createAppHotel(hotelName);
    }

    private void onClickAddress() {
        bottomWindow();
    }

    private void bottomWindow() {
        // Built once; later taps only show it again.
        if (null == mDialog) {
            mDialog = new Dialog(this, R.style.DialogTheme);
            View dialogView = LayoutInflater.from(this)
                                     .inflate(R.layout.dialog_address_picker, null);
            TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
            TextView tvOk = dialogView.findViewById(R.id.tv_ok);
            final AddressPickerView wheelView = dialogView.findViewById(R.id.wheelview);
            wheelView.addDatas(mProvinceList);
            tvCancel.setOnClickListener(v -> mDialog.dismiss());
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentProvince = wheelView.getCurrentProvince();
                    mCurrentCity = wheelView.getCurrentCity();
                    mCurrentCounty = wheelView.getCurrentCounty();
                    LogUtil.Log("CreateHotelActivity-Province:" + mCurrentProvince + "; city:" + mCurrentCity + "; "
                            + "county:" + mCurrentCounty);
                    // Names are joined with no separator and a null level is skipped, so a picked
                    // province and city with no county gives just those two names run together.
                    String str = "";
                    if (mCurrentProvince != null)
                        str += mCurrentProvince.getAreaName();
                    if (mCurrentCity != null)
                        str += mCurrentCity.getAreaName();
                    if (mCurrentCounty != null)
                        str += mCurrentCounty.getAreaName();
                    mTvAddress.setText(str);
                    mDialog.dismiss();
                }
            });
            mDialog.setContentView(dialogView);
            Window dialogWindow = mDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.bottom_anim_style);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Avoids calling show on a dialog that is already on screen.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void getPmsClientTypeEnums() {
        setLoadingDialog(getString(R.string.waiting));
        // The lookup takes an empty body.
        hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/getPmsClientTypeEnums", "");
    }

    private void reportPmsClientTypeEnums(HttpMsg httpMsg, int code) {
        setLoadingDialog(null);
        if (code == Constants.HttpCode_success) {
            try {
                JSONArray array = new JSONArray(httpMsg.getResult()
                                                       .toString());
                Gson gson = new Gson();
                pmsTypeList = gson.fromJson(array.toString(), new TypeToken<List<PmsType>>() {
                }.getType());
                // Preselects the first type whose code equals the fixed code string. If none
                // matches, pmsClassIndex stays -1 and onClickAction blocks creation until the user
                // picks a type.
                for (int i = 0; i < pmsTypeList.size(); ++i) {
                    PmsType pmsType = pmsTypeList.get(i);
                    if ("XieZhuPms".equals(pmsType.getCode())) {
                        tvPmsClass.setText(pmsType.getValue());
                        pmsClassIndex = i;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showPmsTypeDialog() {
        if (pmsTypeList == null) {
            return;
        }
        // Labels keep the order of pmsTypeList, so a picked position indexes straight back into
        // that list in createAppHotel.
        List<String> mPmsTypeList = Stream.of(pmsTypeList)
                                          .map(pmsType -> pmsType.getValue())
                                          .collect(Collectors.toList());
        new BottomPickDialog(this).init(mPmsTypeList, pmsClassIndex)
                                  .setCallBack(position -> {
                                      tvPmsClass.setText(mPmsTypeList.get(position));
                                      pmsClassIndex = position;
                                  })
                                  .show();
    }

    private void getQueryPmsCodes() {
        setLoadingDialog(getString(R.string.waiting));
        hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/queryPmsCodes", "");
    }

    private void reportQueryPmsCodes(HttpMsg httpMsg, int code) {
        setLoadingDialog(null);
        if (code == Constants.HttpCode_success) {
            try {
                JSONArray array = new JSONArray(httpMsg.getResult()
                                                       .toString());
                Gson gson = new Gson();
                // No code is preselected; pmsCodeIndex stays -1 unless the user picks one, and
                // then pmsCode is left out of the body.
                pmsCodeList = gson.fromJson(array.toString(), new TypeToken<List<PmsCode>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showPmsCodeDialog() {
        if (pmsCodeList == null) {
            return;
        }
        // Labels keep the order of pmsCodeList, so the picked position indexes back into it.
        List<String> mPmsCodeList = Stream.of(pmsCodeList)
                                          .map(pmsCode -> pmsCode.getPmsName())
                                          .collect(Collectors.toList());
        new BottomPickDialog(this).init(mPmsCodeList, pmsCodeIndex)
                                  .setCallBack(position -> {
                                      tvPmsCode.setText(mPmsCodeList.get(position));
                                      pmsCodeIndex = position;
                                  })
                                  .show();
    }

    private void showDatePickerDialog(TextView tvDate, Calendar date) {
        mDatePickerDialog = new DatePickerDialog(this);
        // Calendar months count from zero, as updateDate expects, so the month passes through
        // unchanged.
        mDatePickerDialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.setOnDateSetListener((view, year, month, dayOfMonth) -> onDateSet(tvDate, year,
                month, dayOfMonth));
        mDatePickerDialog.show();
    }

    private void onDateSet(TextView tvDate, int year, int month, int dayOfMonth) {
        // The picker month counts from zero, so 1 is added; month 0 and day 5 give the suffix
        // -01-05, the form the click handler parses back.
        tvDate.setText(String.valueOf(year) + "-" + String.format("%02d", month + 1)
                + "-" + String.format("%02d", dayOfMonth));
    }

    private void showHotelLevelDialog() {
        List<String> hotelLevelList = Arrays.asList(hotelLevelArray);
        new BottomPickDialog(this).init(hotelLevelList, hotelLevelIndex)
                                  .setCallBack(position -> {
                                      // Stores the picked position so the next opening starts on
                                      // it and createAppHotel can derive the level code.
                                      tvHotelStar.setText(hotelLevelArray[position]);
                                      hotelLevelIndex = position;
                                  })
                                  .show();
    }

    private void createAppHotel(String hotelName) {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject hotel = new JSONObject();
            // A fresh random code is made on each submit, so a retry after a failure sends a
            // different hotelCode.
            hotel.put("hotelCode", getUUID());
            hotel.put("hotelName", hotelName);
            if (hotelLevelIndex >= 0) {
                // The level code is the position plus 2, sent as a string: the first label gives
                // "2" and the fourth gives "5".
                hotel.put("hotelLevelCode", "" + (hotelLevelIndex + 2));
                hotel.put("hotelLevelName", hotelLevelArray[hotelLevelIndex]);
            }
            if (pmsClassIndex >= 0) {
                // Sends the type's code, not the label shown in the picker.
                hotel.put("pmsClient", pmsTypeList.get(pmsClassIndex)
                                                  .getCode());
            }
            if (pmsCodeIndex >= 0) {
                hotel.put("pmsCode", pmsCodeList.get(pmsCodeIndex)
                                                .getPmsCode());
            }
            hotel.put("alipayUserId", etAuthCode.getText()
                                                .toString());
            hotel.put("frontDeskPhone", etQtPhone.getText()
                                                 .toString());
            // Picker text and detail text are joined with no separator; either may be empty.
            hotel.put("address", mTvAddress.getText()
                                           .toString() + etDetailAddress.getText()
                                                                        .toString());
            // Holds the yyyy-MM-dd text from the picker, or an empty string if no date was chosen.
            hotel.put("acceptanceDate", tvEndTime.getText()
                                                 .toString());

            //支付行为
            int payWay = radioGroupPay.getCheckedRadioButtonId() == R.id.radioPayXZ ? 0 : 1;
            hotel.put("payWay", payWay);

            //0免人脸上传
            int faceUploadFlag =
                    radioGroupFaceUpload.getCheckedRadioButtonId() == R.id.radioFaceUploadNo ? 0 : 1;
            hotel.put("faceUploadFlag", faceUploadFlag);

            //0免人脸
            int faceCheckFlag =
                    radioGroupFace.getCheckedRadioButtonId() == R.id.radioFaceClose ? 0 : 1;
            hotel.put("faceCheckFlag", faceCheckFlag);

            //免押金
            int collectingDeposit =
                    radioGroupDeposit.getCheckedRadioButtonId() == R.id.radioDepositNo ? 0 : 1;
            hotel.put("collectingDeposit", collectingDeposit);

            //试运行
            int isTest =
                    radioGroupTest.getCheckedRadioButtonId() == R.id.radioTextNo ? 0 : 1;
            hotel.put("isTest", isTest);

            //消息
            int sendMsgFlag =
                    radioGroupMessage.getCheckedRadioButtonId() == R.id.radioMessageSendNo ? 0 : 1;
            hotel.put("sendMsgFlag", sendMsgFlag);

            hireHttpWorker(ApiType.Hotel, "/hotelOpenApi/createAppHotel", hotel.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads only the first half of the UUID text, from its middle back to the start, skipping
     * dashes: 16 hex characters.
     */
    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        String uuidstr = uuid.toString();  //取得UUID并转化为String对象
        char[] arr = new char[32]; //创建待返回的字符数组对象
        int len = uuidstr.length();
        int j = 0;
        // The UUID text is 36 characters, so i runs from 18 down to 1 and reads indexes 17 to 0 in
        // reverse; the dashes at indexes 8 and 13 are skipped, leaving 16 characters.
        for (int i = len / 2; i > 0; i--) {
            if (uuidstr.charAt(i - 1) != '-') {   //当前字符不‘-'时，生成新的字符
                arr[j++] = uuidstr.charAt(i - 1);
            }
        }
        // Only the first j slots are filled, so the 32-slot array is cut to them.
        return String.valueOf(arr, 0, j);
    }
}
