/*
 * Batch hotel check-in (CheckType 1) or check-out (CheckType 2) for rooms chosen in a floor list
 * and room grid. onCreate reads the mode and the Hotel from the intent, builds the views and
 * requests the floors. The reply reaches report, which parses the floors, keeps only rooms whose
 * status is 1 in check-out mode, and fills both lists. Submitting checks the guest name and phone
 * (check-in only) and a non-empty selection, then posts batchCheckIn or batchCheckOut. After a
 * successful check-in, the face captured by liveness detection is uploaded for the same rooms.
 * Every request reads its room selection from the grid adapter.
 */
package com.config.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.RoomCheckGridAdapter;
import com.config.adapter.TagCategoryAdapter;
import com.config.model.Floor;
import com.config.model.Hotel;
import com.config.model.Room;
import com.config.utils.BASE64Encoder;
import com.config.utils.DateUtil;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.mlsdk.livenessdetection.MLLivenessCapture;
import com.huawei.hms.mlsdk.livenessdetection.MLLivenessCaptureConfig;
import com.huawei.hms.mlsdk.livenessdetection.MLLivenessCaptureResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInAndOutActivity extends BaseActivity {

    /** 1 - 办理入住，2 - 一键退房 */
    private int checkType = 1;
    /**
     * Read without a null check in getFloorList, so the intent must carry a "Hotel" extra. getId
     * is sent for the floor request and the face upload, getHotelId for check-in and check-out.
     */
    private Hotel mHotel;
    private Toolbar mToolbar;
    private LinearLayout llCheckIn;
    private RelativeLayout rlUserName;
    private EditText etUserName;
    private RelativeLayout rlUserPhone;
    private EditText etUserPhone;
    private ImageView ivPhoto;
    private CheckBox checkboxAll;
    private RecyclerView rvFloor;
    private RecyclerView rvRoom;
    private TextView mTvAction;
    private TextView tvCheckTypeInfo;
    private RadioGroup rgGender;

    /**
     * Only handed to the adapter at creation. setAdapter passes a new local list, floorNames, so
     * this field stays empty.
     */
    private List<String> mFloorList = new ArrayList<>();
    /**
     * Floors from the last getFloorRoom reply, in the same order as the floor adapter rows; null
     * until that reply is parsed.
     */
    private List<Floor> allFloor;
    private TagCategoryAdapter floorAdapter;
    private RoomCheckGridAdapter checkGridAdapter;

    /**
     * Captured on submit and read again by uploadFacePhoto after check-in succeeds, so the face
     * upload uses the values as submitted.
     */
    private String phone;
    private String username;
    /**
     * Set only by a successful liveness capture and cleared once a check-in has used it. While
     * null, the face upload is skipped with a toast.
     */
    private Bitmap faceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_and_out);

        // Defaults to 1, check-in, when the extra is absent.
        checkType = getIntent().getIntExtra("CheckType", 1);
        mHotel = (Hotel) getIntent().getSerializableExtra("Hotel");

        initToolBar();
        initView();
        // The request is asynchronous, so the grid stays empty until report handles the reply.
        getFloorList();
    }

    private void initToolBar() {
        //创建并设置 Toolbar
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(checkType == 1 ? "办理入住" : "一键退房");
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        llCheckIn = findViewById(R.id.ll_check_in);
        rlUserName = findViewById(R.id.rl_user_name);
        etUserName = findViewById(R.id.et_user_name);
        rlUserPhone = findViewById(R.id.rl_user_phone);
        etUserPhone = findViewById(R.id.et_user_phone);
        ivPhoto = findViewById(R.id.iv_photo);
        checkboxAll = findViewById(R.id.checkbox_all);
        rvFloor = findViewById(R.id.rv_floor);
        rvRoom = findViewById(R.id.rv_room_grid);
        mTvAction = findViewById(R.id.tv_action);
        tvCheckTypeInfo = findViewById(R.id.tv_check_type_info);
        rgGender = findViewById(R.id.rg_gender);

        // Check-out needs no guest details, so the name, phone and photo block and the gender
        // choice are hidden.
        if(checkType == 2) {
            tvCheckTypeInfo.setText("选择退房房间");
            llCheckIn.setVisibility(View.GONE);
            rgGender.setVisibility(View.GONE);
        }

        rvFloor.setLayoutManager(new LinearLayoutManager(this));
        floorAdapter = new TagCategoryAdapter(mFloorList);
        rvFloor.setAdapter(floorAdapter);
        // A click on the floor already shown is ignored; any other floor replaces the grid
        // contents with that floor's rooms. The floor list only has rows once allFloor has been
        // parsed.
        floorAdapter.setOnItemClickListener(index -> {
            if(index != floorAdapter.getCurrentIndex()) {
                Floor floor = allFloor.get(index);
                checkGridAdapter.setData(floor.getRoomList());
                floorAdapter.setCurrentIndex(index);
            }
        });

        rvRoom.setLayoutManager(new GridLayoutManager(this, 2));
        checkGridAdapter = new RoomCheckGridAdapter();
        rvRoom.setAdapter(checkGridAdapter);
        checkGridAdapter.setOnItemClickListener(index -> {
            // addChooseRoom returns the number of chosen rooms, which goes into the button label:
            // 3 gives "提交(3)", and 0 resets it to plain "提交".
            int chooseRoomNum = checkGridAdapter.addChooseRoom(index);
            if(chooseRoomNum > 0) {
                mTvAction.setText("提交(" + chooseRoomNum +")");
            }else {
                mTvAction.setText("提交");
            }
        });

        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText("提交");
        mTvAction.setOnClickListener(v -> onClickAction());

        checkboxAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                // chooseAll is given every floor, not only the one on screen, so the count can
                // include rooms on other floors.
                int chooseRoomNum = checkGridAdapter.chooseAll(allFloor);
                if(chooseRoomNum > 0) {
                    mTvAction.setText("提交(" + chooseRoomNum +")");
                }else {
                    mTvAction.setText("提交");
                }
            }else {
                // Unchecking clears the whole selection, not just the visible floor.
                checkGridAdapter.clearAllChoose();
                mTvAction.setText("提交");
            }
        });

        ivPhoto.setOnClickListener(v -> startCaptureActivity());
    }

    @Override
    protected void report(HttpMsg httpMsg) {
        super.report(httpMsg);

        int code = httpMsg.getCode();
        // Replies are matched by request path, ignoring case, and each branch clears the loading
        // dialog before looking at the code.
        if("/hotelOpenApi/room/getFloorRoom".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if(code == Constants.HttpCode_success) {
                try {
                    JSONArray jsonArray = new JSONArray(httpMsg.getResult().toString());
                    // Parsing through JSONArray first means a result that is not an array raises
                    // JSONException, and the raw result is then shown as a toast.
                    allFloor = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Floor>>() {}.getType());
                    if(checkType == 2) {
                        for (Floor floor : allFloor) {
                            // In check-out mode only rooms with status 1 are kept, so rooms with
                            // any other status never appear and cannot be chosen.
                            floor.setRoomList(Stream.of(floor.getRoomList()).filter(value -> value.getRoomStatus() == 1).collect(Collectors.toList()));
                        }
                    }
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(httpMsg.getResult().toString());
                }
            }else{
                showToast(httpMsg.getResult().toString());
            }

        }else if("/hotelOpenApi/room/batchUploadCustomerFace".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if(code == Constants.HttpCode_success) {
                showToast("人脸上传成功");
            }else{
                showToast(httpMsg.getResult().toString());
            }

        }else if("/hotelOpenApi/room/batchCheckIn".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if(code == Constants.HttpCode_success) {
                showToast("办理成功");
                // Order matters: uploadFacePhoto reads faceBitmap and the chosen rooms, so it runs
                // before faceBitmap is cleared and before checkInAllChoose is called. The bitmap
                // has already been encoded into the upload body at that point.
                uploadFacePhoto();
                // Clearing the face means the next check-in needs a new capture, or its upload is
                // skipped.
                faceBitmap = null;
                ivPhoto.setImageBitmap(null);
                checkGridAdapter.checkInAllChoose();
                mTvAction.setText("提交");
            }else{
                showToast(httpMsg.getResult().toString());
            }

        }else if("/hotelOpenApi/room/batchCheckOut".equalsIgnoreCase(httpMsg.getMethod())) {
            setLoadingDialog(null);
            if(code == Constants.HttpCode_success) {
                showToast("办理成功");
                // Check-out sends no face upload.
                checkGridAdapter.checkInAllChoose();
                mTvAction.setText("提交");
            }else{
                showToast(httpMsg.getResult().toString());
            }
        }
    }

    private void setAdapter() {
        // Floor names keep the order of allFloor, so row n of the floor list maps to
        // allFloor.get(n).
        List<String> floorNames = Stream.of(allFloor).map(Floor::getRoomFloor).collect(Collectors.toList());
        floorAdapter.setData(floorNames);

        // Shows the floor at the adapter's current index. An empty floor list leaves the grid
        // empty.
        if(allFloor.isEmpty()) {
            return;
        }
        // Uses the adapter's current index, which a reload does not reset here.
        Floor floor = allFloor.get(floorAdapter.getCurrentIndex());
        checkGridAdapter.setData(floor.getRoomList());
    }

    private void getFloorList() {
        try {
            JSONObject body = new JSONObject();
            body.put("hotelKeyId", mHotel.getId());

            hireHttpWorker(ApiType.Hotel,"/hotelOpenApi/room/getFloorRoom", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClickAction() {
        // Check-in needs both name and phone to be non-empty after trimming; check-out skips this
        // step.
        if(checkType == 1) {
            username = etUserName.getText().toString().trim();
            phone = etUserPhone.getText().toString().trim();
            if (username.isEmpty()) {
                showToast("请输入姓名");
                return;
            }

            if (phone.isEmpty()) {
                showToast("请输入手机号");
                return;
            }
        }
        // An empty selection blocks both modes before any request is sent.
        List<Room> chooseRoomList = checkGridAdapter.getChooseRoomList();
        if(chooseRoomList.isEmpty()) {
            showToast("未选择房间");
            return;
        }

        // A checkType other than 1 or 2 passes validation but sends no request.
        if(checkType == 1) {
            checkInAll();
        }else if(checkType == 2) {
            checkOutAll();
        }
    }

    /**
     * 批量入住
     */
    private void checkInAll() {
        setLoadingDialog(getString(R.string.waiting));
        try {
            // Check-in and check-out send room numbers, while the face upload sends room ids.
            List<String> chooseRoomNoList = Stream.of(checkGridAdapter.getChooseRoomList()).map(Room::getRoomNo).collect(Collectors.toList());

            JSONObject body = new JSONObject();
            body.put("hotelId", mHotel.getHotelId());

            JSONArray roomNoArray = new JSONArray();
            for (String no : chooseRoomNoList) {
                roomNoArray.put(no);
            }
            body.put("roomNoList", roomNoArray);
            body.put("startTime", DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
            body.put("endTime", DateUtil.getNextDayDate("yyyy-MM-dd HH:mm:ss"));
            body.put("name", username);
            body.put("mobileNo", phone);
            // Sends "1" only when the man button is checked; any other state, including no
            // selection, sends "2".
            body.put("sex", rgGender.getCheckedRadioButtonId() == R.id.rb_man ? "1" : "2");

            hireHttpWorker(ApiType.Hotel,"/hotelOpenApi/room/batchCheckIn", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 一键退房
     */
    private void checkOutAll() {
        setLoadingDialog(getString(R.string.waiting));
        try {
            List<String> chooseRoomNoList = Stream.of(checkGridAdapter.getChooseRoomList()).map(Room::getRoomNo).collect(Collectors.toList());

            JSONObject body = new JSONObject();
            body.put("hotelId", mHotel.getHotelId());

            JSONArray roomNoArray = new JSONArray();
            for (String no : chooseRoomNoList) {
                roomNoArray.put(no);
            }
            body.put("roomNoList", roomNoArray);

            hireHttpWorker(ApiType.Hotel,"/hotelOpenApi/room/batchCheckOut", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadFacePhoto() {
        // Called only from the check-in success branch, so a missing face leaves the check-in done
        // and only shows a toast.
        if(faceBitmap == null) {
            showToast("未录入人脸");
            return;
        }
        // This new loading dialog is cleared when the batchUploadCustomerFace reply arrives in
        // report.
        setLoadingDialog(getString(R.string.waiting));

        try {
            List<Integer> chooseRoomIdList = Stream.of(checkGridAdapter.getChooseRoomList()).map(Room::getId).collect(Collectors.toList());

            JSONObject body = new JSONObject();
            body.put("hotelId", mHotel.getId());

            JSONArray roomIdArray = new JSONArray();
            for (Integer id : chooseRoomIdList) {
                roomIdArray.put(id.intValue());
            }
            body.put("roomIdList", roomIdArray);
            body.put("name", username);
            // Sent as a data URI holding the JPEG bytes.
            body.put("personPicture", bitmapToBase64(faceBitmap));
            body.put("customerType", 1);

            hireHttpWorker(ApiType.Hotel,"/hotelOpenApi/room/batchUploadCustomerFace", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startCaptureActivity() {
        MLLivenessCaptureConfig config = new MLLivenessCaptureConfig.Builder()
                .setOptions(1)
                .build();

        MLLivenessCapture capture = MLLivenessCapture.getInstance();
        capture.setConfig(config);
        // The result arrives later through callback, whose onSuccess replaces any earlier capture
        // and its preview.
        capture.startDetect(CheckInAndOutActivity.this, callback);
    }

    private MLLivenessCapture.Callback callback = new MLLivenessCapture.Callback() {
        @Override
        public void onSuccess(MLLivenessCaptureResult result) {
            faceBitmap = result.getBitmap();
            ivPhoto.setImageBitmap(faceBitmap);
        }

        @Override
        public void onFailure(int errorCode) {
            // A failure only shows the error code; any face captured earlier stays in place.
            showToast("error: " + errorCode);
        }
    };

    /**
     * Encodes the JPEG at quality 100 with BASE64Encoder and prefixes it as a data URI.
     * uploadFacePhoto only calls it after checking faceBitmap for null.
     */
    public static String bitmapToBase64(Bitmap bitmap){
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still returns the compressed bytes.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = BASE64Encoder.encode(bitmapBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "data:image/jpeg;base64," + result;
    }

    /**
     * Same steps as bitmapToBase64, except that encoding uses Android Base64 with DEFAULT flags,
     * which breaks the output into lines.
     */
    public static String bitmapToBase64WithLineBreaks(Bitmap bitmap){
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "data:image/jpeg;base64," + result;
    }
}
