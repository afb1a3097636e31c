/*
 * Lets the user set up an infrared appliance behind a gateway and then control it. The user picks
 * a type, brand, model and tag name. Toggling the switch, or stepping with Up/Down, posts these to
 * /config/addInfraredRelation once checkTest passes. The device and port ids in the response are
 * stored and used at once for a test command. Remote buttons and the status pickers send
 * /control/userControl requests with those ids through the gateway in mZJDevice. In edit mode the
 * saved settings are loaded first, and report handles each response by its request path.
 */
package com.config.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.APP;
import com.config.R;
import com.config.adapter.ArrayWheelAdapter;
import com.config.dialog.DevicePickerDialog;
import com.config.dialog.WKPickDialog;
import com.config.model.Tag;
import com.config.model.ZHADevice;
import com.config.model.ZHAHWDevice;
import com.contrarywind.view.WheelView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZHAEditHWActivity extends BaseActivity {

    /**
     * HWTYPE and HWCATEGORYKEY are parallel arrays, so index i in one matches index i in the
     * other. onClickDeviceName depends on that. transHWTypeFromName gives each label the code
     * index + 1, so HWTYPE[2] maps to "3".
     */
    private static final String[] HWTYPE = new String[]{"空调", "机顶盒", "投影仪", "电视"};
    private static final String[] HWCATEGORYKEY = new String[]{"InfraredAc", "InfraredBox", "InfraredProjector", "InfraredTv"};

    private Toolbar mToolbar;

    /**
     * mZJDevice supplies the gatewayId for every control request, and both userControl overloads
     * stop with a toast when it is null. mHWDevice must be non-null, because initToolBar reads it
     * unconditionally.
     */
    private ZHADevice mZJDevice;
    private ZHADevice mHWDevice;
    private Dialog mTagDialog;
    /**
     * Replaced as a whole by each successful /config/queryBrandModel response. Up/Down step
     * through it by index, and checkTest rejects a null or empty list.
     */
    private List<String> mModelList = new ArrayList<>();
    private List<Tag> mTagList = new ArrayList<>();

    private boolean mIsAdd = true;
    /**
     * Stays -1 until a /config/queryInfraredDeviceBrandModel response returns at least one entry.
     * In edit mode addInfraredRelation refuses to run while it is -1.
     */
    private int mRelationId = -1;
    /**
     * -1 means no relation yet. The ids are set from mHWDevice in edit mode, or from the
     * /config/addInfraredRelation response. Only onClickStatus checks the -1 sentinel, and the
     * direction, volume, channel, mute and back buttons send whatever values are current.
     */
    private int mInfraredDeviceId = -1;
    private int mInfraredPortId = -1;

    private int action = 0;
    /**
     * mMode and mWind are indexes turned into command strings by transMode and transWind. updateUI
     * resets all three to 0, 0 and 19 whenever the type label is the air-conditioner entry.
     */
    private int mMode = 0;
    private int mWind = 0;
    private int mTemperature = 19;

    private LinearLayout mLlDeviceName;
    private RelativeLayout mRlHwType, mRlHwBrand, mRlHwMode;
    private TextView mTvHwType, mTvHwBrand, mTvHwMode;
    private TextView mTvName, mTvUp, mTvDown;
    private Switch mSwitchHW;

    private LinearLayout mLlStatus;
    private TextView mTvShowName, mTvStatus;
    private LinearLayout mLlTV, mLlVolumePlus, mLlVolumeReduce, mLlChannelPlus, mLlChannelReduce;
    private ImageView mIvUp, mIvDown, mIvLeft, mIvRight;
    private LinearLayout mLlMute, mLlBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nb_edithw);

        // The extras must be read before initToolBar and initView run, since both use mHWDevice
        // and mIsAdd. IsAdd defaults to true, so a missing extra means add mode.
        Intent intent = getIntent();
        this.mZJDevice = (ZHADevice) intent.getSerializableExtra("ZJDevice");
        this.mHWDevice = (ZHADevice) intent.getSerializableExtra("HWDevice");
        this.mIsAdd = intent.getBooleanExtra("IsAdd", true);
        this.mTagList = ((APP) getApplication()).getTagList();

        initToolBar();
        initView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.Log("NBEditHWActivity-onResume");

        // Runs on every resume, including returning from the brand or model picker. It refreshes
        // mModelList so Up/Down and checkTest see the models for the current type and brand.
        String hwTypeText = mTvHwType.getText().toString();
        String brandText = mTvHwBrand.getText().toString();
        if (!hwTypeText.isEmpty() && !brandText.isEmpty()) {
            LogUtil.Log("BEditHWActivity-onResume-queryBrandModel");
            queryBrandModel(hwTypeText, brandText);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.Log("NBEditHWActivity-onActivityResult");
        // Request code 113 comes from the brand picker and 112 from the model picker, and both
        // return their choice under the "Brand" key. A new brand does not clear the model label.
        // Android calls this before onResume, so onResume reloads mModelList using the new brand.
        if (113 == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != data) {
                String hwContent = data.getStringExtra("Brand");
                LogUtil.Log("NBEditHWActivity-onActivityResult113-hwContent:" + hwContent);

                mTvHwBrand.setText(hwContent);
            }
        }

        if (112 == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != data) {
                String hwContent = data.getStringExtra("Brand");
                LogUtil.Log("NBEditHWActivity-onActivityResult112-hwContent:" + hwContent);

                mTvHwMode.setText(hwContent);
            }
        }
    }

    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);

        // Dispatches on the request path, ignoring case. Each branch clears the loading dialog
        // before it reads the code, so a failure still dismisses it.
        int code = msg.getCode();
        if ("/control/userControl".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);
            if (code == Constants.HttpCode_success) {
                showToast("操作成功");
            } else {
                showToast(msg.getResult().toString());
            }
        } else if ("/config/queryBrandModel".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);

            if (code == Constants.HttpCode_success) {
                try {
                    // Expects a JSON object whose "models" array holds strings. If parsing throws
                    // JSONException, the previous mModelList stays in place.
                    JSONObject jsonContent = new JSONObject(msg.getResult().toString());
                    JSONArray modelsJSONArray = jsonContent.getJSONArray("models");
                    Gson gson = new Gson();
                    this.mModelList = gson.fromJson(modelsJSONArray.toString(), new TypeToken<List<String>>() {
                    }.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                showToast(msg.getResult().toString());
            }

        } else if ("/config/queryInfraredDeviceBrandModel".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);

            if (code == Constants.HttpCode_success) {
                try {
                    // Only the first entry is used. The type label is written and updateUI runs
                    // before brand and model are set, because updateUI resets the status text and
                    // the air-conditioner state for that type.
                    JSONArray jsonContent = new JSONArray(msg.getResult().toString());
                    Gson gson = new Gson();

                    List<ZHAHWDevice> hwDeviceList = gson.fromJson(jsonContent.toString(), new TypeToken<List<ZHAHWDevice>>() {
                    }.getType());
                    // An empty list changes nothing, so mRelationId stays -1 and a later
                    // addInfraredRelation in edit mode shows a toast instead of sending.
                    if (hwDeviceList != null && !hwDeviceList.isEmpty()) {
                        ZHAHWDevice hwDevice = hwDeviceList.get(0);
                        this.mRelationId = hwDevice.getRelationId();
                        String typeName = hwDevice.getTypeName();
                        mTvHwType.setText(typeName);
                        updateUI();
                        mTvHwBrand.setText(hwDevice.getBrand());
                        mTvHwMode.setText(hwDevice.getModel());
                        mTvName.setText(hwDevice.getTagName());

                        // The model list is requested here directly, because onResume has already
                        // run by the time this response arrives.
                        String hwTypeText = mTvHwType.getText().toString();
                        String brandText = mTvHwBrand.getText().toString();
                        if (!hwTypeText.isEmpty() && !brandText.isEmpty()) {
                            queryBrandModel(hwTypeText, brandText);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(msg.getResult().toString());
            }

        } else if ("/config/addInfraredRelation".equalsIgnoreCase(msg.getMethod())) {
            setLoadingDialog(null);

            if (code == Constants.HttpCode_success) {
                try {
                    JSONObject jsonContent = new JSONObject(msg.getResult().toString());
                    // A new relation is tested at once. For the air-conditioner type the switch
                    // state is sent, so a checked switch gives switchStatus "1". Other types get a
                    // single "power" command with an empty value.
                    this.mInfraredDeviceId = jsonContent.getInt("infraredDeviceId");
                    this.mInfraredPortId = jsonContent.getInt("infraredPortId");

                    String typeName = mTvHwType.getText().toString().trim();
                    if (typeName.equalsIgnoreCase("空调")) {
                        //执行状态
                        int status = mSwitchHW.isChecked() ? 1 : 0;
                        List<Command> commands = new ArrayList<>();
                        commands.add(new Command("switchStatus", status + ""));
                        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
                    } else {
                        List<Command> commands = new ArrayList<>();
                        commands.add(new Command("power", ""));
                        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                showToast(msg.getResult().toString());
            }
        }
    }

    private void initToolBar() {
        // With no tag name, the title becomes the category name followed by the MAC address in
        // parentheses.
        String tagName = mHWDevice.getTagName();
        if (tagName == null || tagName.isEmpty()) {
            tagName = mHWDevice.getCategoryName() + "(" + mHWDevice.getMacAddress() + ")";
        }

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(tagName);
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initView() {
        mLlDeviceName = findViewById(R.id.ll_device_name);
        mRlHwType = findViewById(R.id.rl_hwtype);
        mTvHwType = findViewById(R.id.tv_hwtype);
        mRlHwBrand = findViewById(R.id.rl_brand);
        mTvHwBrand = findViewById(R.id.tv_brand);
        mRlHwMode = findViewById(R.id.rl_mode);
        mTvHwMode = findViewById(R.id.tv_mode);
        mTvName = findViewById(R.id.tv_device_name);
        mTvUp = findViewById(R.id.tv_up);
        mTvDown = findViewById(R.id.tv_down);
        mSwitchHW = findViewById(R.id.switch_hw);

        mLlStatus = findViewById(R.id.ll_status);
        mTvStatus = findViewById(R.id.tv_status);
        mTvShowName = findViewById(R.id.tv_show_name);

        mLlTV = findViewById(R.id.ll_tv);
        mLlVolumePlus = findViewById(R.id.ll_volume_plus);
        mLlVolumeReduce = findViewById(R.id.ll_volume_reduce);
        mLlChannelPlus = findViewById(R.id.ll_channel_plus);
        mLlChannelReduce = findViewById(R.id.ll_channel_reduce);
        mIvUp = findViewById(R.id.iv_up);
        mIvDown = findViewById(R.id.iv_down);
        mIvLeft = findViewById(R.id.iv_left);
        mIvRight = findViewById(R.id.iv_right);
        mLlMute = findViewById(R.id.ll_mute);
        mLlBack = findViewById(R.id.ll_back);

        mRlHwType.setOnClickListener(v -> bottomWindowHWType());

        // A brand can only be picked after a type, because the brand picker is opened with the
        // type label.
        mRlHwBrand.setOnClickListener(v -> {
            String hwType = mTvHwType.getText().toString();
            if (hwType.isEmpty()) {
                showToast("请选择设备类型");
                return;
            }

            goActivityHWBrand(hwType);
        });

        // The model picker needs both the type and the brand, and each missing one stops it with
        // its own toast.
        mRlHwMode.setOnClickListener(v -> {
            String hwType = mTvHwType.getText().toString();
            if (hwType.isEmpty()) {
                showToast("请选择设备类型");
                return;
            }

            String brand = mTvHwBrand.getText().toString();
            if (brand.isEmpty()) {
                showToast("请选择设品牌");
                return;
            }

            goActivityHWModel(hwType, brand);
        });

        //开关打开关闭
        mSwitchHW.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Skips changes where the view is not pressed, such as setChecked calls from code.
            // Only a user toggle resends the relation.
            if (!buttonView.isPressed()) {
                return;
            }
            if (!checkTest()) {
                return;
            }

            String name = mTvName.getText().toString();
            // The switch state itself is not sent here. The addInfraredRelation response reads
            // isChecked and sends it as switchStatus.
            addInfraredRelation(mTvHwBrand.getText().toString(), mTvHwMode.getText().toString(), transHWTypeFromName(), name);
        });

        //上一款
        mTvUp.setOnClickListener(v -> {
            if (!checkTest()) {
                return;
            }

            String name = mTvName.getText().toString();
            String brand = mTvHwBrand.getText().toString();
            String model = mTvHwMode.getText().toString();

            // indexOf gives -1 when the shown model is not in mModelList. The "<= 0" test treats
            // that the same as being on the first model.
            int position = mModelList.indexOf(model);
            LogUtil.Log("NBEditHWActivity-up-position:" + position);
            if (position <= 0) {
                showToast("已经是第一个了");
            } else {
                String newModel = mModelList.get(position - 1);
                // The label moves to the new model before the request is sent, so it shows the new
                // model even if the request later fails.
                mTvHwMode.setText(newModel);
                addInfraredRelation(brand, newModel, transHWTypeFromName(), name);
            }
        });

        mTvDown.setOnClickListener(v -> {
            if (!checkTest()) {
                return;
            }

            String name = mTvName.getText().toString();
            String brand = mTvHwBrand.getText().toString();
            String model = mTvHwMode.getText().toString();

            int position = mModelList.indexOf(model);
            LogUtil.Log("NBEditHWActivity-down-position:" + position + "; :" + mModelList.contains(model));
            // With list [A, B, C], model C gives position 2, which equals size - 1, so a toast is
            // shown; model A moves to B. A model missing from the list gives position -1, so Down
            // selects index 0, the first model.
            if (position == (mModelList.size() - 1)) {
                showToast("已经是最后一个了");
            } else {
                String newModel = mModelList.get(position + 1);
                mTvHwMode.setText(newModel);
                addInfraredRelation(brand, newModel, transHWTypeFromName(), name);
            }
        });

        mLlDeviceName.setOnClickListener(v -> onClickDeviceName());
        mLlStatus.setOnClickListener(v -> onClickStatus());
        mLlVolumePlus.setOnClickListener(v -> onClickVolumeUp());
        mLlVolumeReduce.setOnClickListener(v -> onClickVolumeDown());
        mLlChannelPlus.setOnClickListener(v -> onClickChannelUp());
        mLlChannelReduce.setOnClickListener(v -> onClickChannelDown());
        mLlMute.setOnClickListener(v -> onClickMute());
        mLlBack.setOnClickListener(v -> onClickBack());
        mIvUp.setOnClickListener(v -> onClickUp());
        mIvDown.setOnClickListener(v -> onClickDown());
        mIvLeft.setOnClickListener(v -> onClickLeft());
        mIvRight.setOnClickListener(v -> onClickRight());

        // In edit mode the ids come from the passed device, and the type label is seeded from its
        // category name. updateUI runs with that name now, and again when the query response
        // rewrites the type label.
        if (!mIsAdd) {
            // In edit mode the ids come straight from the passed device, so remote buttons work
            // before any relation is re-posted.
            this.mInfraredDeviceId = mHWDevice.getDeviceId();
            this.mInfraredPortId = mHWDevice.getPortId();
            mTvHwType.setText(mHWDevice.getCategoryName());
            queryInfraredDeviceBrandModel();

            updateUI();
        }
    }

    /**
     * Each direction, volume, channel, mute and back handler wraps one named command with an empty
     * value in a list and sends it through userControl with the current ids.
     */
    private void onClickUp() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("up", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    private void onClickDown() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("down", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    private void onClickLeft() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("turnLeft", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    private void onClickRight() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("turnRight", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    private void onClickVolumeUp() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("volUp", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    private void onClickVolumeDown() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("volDown", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    private void onClickChannelUp() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("channelUp", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    private void onClickChannelDown() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("channelDown", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    private void onClickMute() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("mute", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    private void onClickBack() {
        List<Command> commands = new ArrayList<>();
        commands.add(new Command("back", ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    /*
     * 设备控制
     * */
    private void onClickStatus() {
        // Both ids must be set, either from edit mode or from a successful addInfraredRelation.
        // Otherwise no picker opens.
        if (-1 == this.mInfraredDeviceId || -1 == this.mInfraredPortId) {
            showToast("测试失败");
        } else {
            String typeName = mTvHwType.getText().toString().trim();
            if ("空调".equalsIgnoreCase(typeName)) {//ac
                showDialogKT();
            } else {
                showDialogChannel();
            }
        }
    }

    private void showDialogKT() {
        // The picker is seeded with the last chosen mode, wind and temperature, so reopening it
        // shows the previous choice.
        WKPickDialog.Builder builder =
                new WKPickDialog.Builder(this)
                        .init(this.mMode, mWind, mTemperature);

        builder.setOnSelectedItemListener((mode, wind, temp) -> {
            mMode = mode;
            mWind = wind;
            // The dialog's temp value goes through builder.getTemp before it is stored. All four
            // commands go in one request, and switchStatus is sent as "1" with every status
            // change.
            mTemperature = builder.getTemp(temp);
            mTvStatus.setText(builder.getModeDes(mMode) + "、" + builder.getWindDes(mWind) + "、" + builder.getTempDes(temp));

            List<Command> commands = new ArrayList<>();
            commands.add(new Command("switchStatus", "1"));
            commands.add(new Command("mode", transMode()));
            commands.add(new Command("wind", transWind()));
            commands.add(new Command("temperature", mTemperature + ""));
            userControl(mInfraredDeviceId, mInfraredPortId, commands);
        }).create().show();


    }

    private void showDialogChannel() {
        // Offers the digits 0 to 9. onSelectChannel turns the choice into a command name, so
        // picking 7 sends "num7" with an empty value.
        String[] num = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        List<String> numList = new ArrayList<>(Arrays.asList(num));
        new DevicePickerDialog.Builder<String>(ZHAEditHWActivity.this)
                .setDatas(numList)
                .haveSearchView(false)
                .setOnSelectedItemListener((position, name) -> onSelectChannel(name))
                .create()
                .show();
    }

    private void onSelectChannel(String num) {
        mTvStatus.setText(num);

        List<Command> commands = new ArrayList<>();
        commands.add(new Command("num" + num, ""));
        userControl(this.mInfraredDeviceId, this.mInfraredPortId, commands);
    }

    /**
     * Checks run in order and the first failure shows its toast. A blank model label and an empty
     * mModelList both produce the same model prompt.
     */
    private boolean checkTest() {
        if ((mTvName.getText().toString().trim()).isEmpty()) {
            showToast("请输入设备名称");
            return false;
        }

        if ((mTvHwBrand.getText().toString()).isEmpty()) {
            showToast("请选择品牌");
            return false;
        }

        if ((mTvHwMode.getText().toString()).isEmpty()) {
            showToast("请选择型号");
            return false;
        }

        if (this.mModelList == null || this.mModelList.isEmpty()) {
            showToast("请选择型号");
            return false;
        }

        return true;
    }

    /**
     * The TV panel is hidden first, and only the last branch shows it again. The air-conditioner
     * branch resets mode, wind and temperature to match its default status text. HWTYPE[2] hides
     * the status row. Any other label, including an empty one, shows the digit row with "1".
     */
    private void updateUI() {
        String typeName = mTvHwType.getText().toString().trim();
        mLlTV.setVisibility(View.GONE);
        if ("空调".equalsIgnoreCase(typeName)) {
            mLlStatus.setVisibility(View.VISIBLE);
            mTvShowName.setText("状态");
            mTvStatus.setText("送风、低速、19℃");

            this.mMode = 0;
            this.mWind = 0;
            this.mTemperature = 19;
        } else if ("投影仪".equalsIgnoreCase(typeName)) {
            mLlStatus.setVisibility(View.GONE);
        } else {
            mLlStatus.setVisibility(View.VISIBLE);
            mLlTV.setVisibility(View.VISIBLE);
            mTvShowName.setText("数字键");
            mTvStatus.setText("1");
        }
    }

    /*
     * 跳转到品牌界面
     * */
    private void goActivityHWBrand(String hwType) {
        // 113 must match the brand branch in onActivityResult, which puts the result into the
        // brand label.
        Intent intentHWBrand = new Intent(this, NBBrandActivity.class);
        intentHWBrand.putExtra("Type", hwType);
        startActivityForResult(intentHWBrand, 113);
    }

    /*
     * 跳转到型号界面
     * */
    private void goActivityHWModel(String hwType, String brand) {
        Intent intentHWMode = new Intent(this, NBModeActivity.class);
        intentHWMode.putExtra("Type", hwType);
        intentHWMode.putExtra("Brand", brand);
        startActivityForResult(intentHWMode, 112);
    }

    /*
     * 底部弹出 红外设备类型
     * */
    private void bottomWindowHWType() {
        // Lists HWTYPE in array order. Picking a label goes to onSelectHWType.
        List<String> hwTypes = new ArrayList<>(Arrays.asList(HWTYPE));
        new DevicePickerDialog.Builder<String>(ZHAEditHWActivity.this)
                .setDatas(hwTypes)
                .haveSearchView(false)
                .setOnSelectedItemListener((position, item) -> onSelectHWType(item))
                .create()
                .show();
    }

    private void onSelectHWType(String item) {
        // Another type has other brands and models, so the chosen ones are cleared.
        if (!item.equals(mTvHwType.getText().toString().trim())) {
            mTvHwBrand.setText("");
            mTvHwMode.setText("");
            mModelList = new ArrayList<>();
        }
        mTvHwType.setText(item);
        updateUI();
    }

    /**
     * Maps the type label to its request code: HWTYPE[3] gives "4", HWTYPE[1] gives "2", HWTYPE[2]
     * gives "3", and anything else, including HWTYPE[0] or an empty label, gives "1".
     */
    private String transHWTypeFromName() {
        String name = mTvHwType.getText().toString().trim();
        String type = "1";

        if ("电视".equalsIgnoreCase(name)) {
            type = "4";
        } else if ("机顶盒".equalsIgnoreCase(name)) {
            type = "2";
        } else if ("投影仪".equalsIgnoreCase(name)) {
            type = "3";
        } else {
            type = "1";
        }

        return type;
    }

    /**
     * The reverse of transHWTypeFromName. "4", "2" and "3" map back to their labels, and any other
     * string maps to HWTYPE[0].
     */
    private String transHWType(String type) {
        String name = "空调";

        if ("4".equalsIgnoreCase(type)) {
            name = "电视";
        } else if ("2".equalsIgnoreCase(type)) {
            name = "机顶盒";
        } else if ("3".equalsIgnoreCase(type)) {
            name = "投影仪";
        } else {
            name = "空调";
        }

        return name;
    }

    private void addInfraredRelation(String brand, String model, String type, String name) {
        // In add mode the request carries mHWDevice's device id. In edit mode it carries
        // mRelationId, so the edit-mode query must have succeeded first.
        if (mIsAdd == false && -1 == mRelationId) {
            showToast("未获取到配置信息");
            return;
        }

        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONObject object = new JSONObject();
            if (mIsAdd) {
                object.put("deviceId", mHWDevice.getDeviceId());
            } else {
                object.put("deviceId", mRelationId);
            }

            object.put("brand", brand);
            object.put("model", model);
            // type is the string code from transHWTypeFromName, not the label text.
            object.put("type", type);
            object.put("tagName", name);

            hireHttpWorker(ApiType.Console, "/config/addInfraredRelation", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queryInfraredDeviceBrandModel() {
        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONObject object = new JSONObject();

            // The lookup is keyed only by mHWDevice's device id. report handles the response and
            // fills the labels.
            object.put("deviceId", mHWDevice.getDeviceId());

            hireHttpWorker(ApiType.Console, "/config/queryInfraredDeviceBrandModel", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode index 0 gives Common, 1 gives Cold and 2 gives Hot. Any other value falls back to
     * Common.
     */
    private String transMode() {
        if (mMode == 0) {
            return "Common";
        } else if (1 == mMode) {
            return "Cold";
        } else if (2 == mMode) {
            return "Hot";
        }

        return "Common";
    }

    /**
     * Wind index 0 gives Low, 1 gives Midden and 2 gives High. Any other value, such as 3, gives
     * Auto.
     */
    private String transWind() {
        if (mWind == 0) {
            return "Low";
        } else if (1 == mWind) {
            return "Midden";
        } else if (2 == mWind) {
            return "High";
        }
        return "Auto";
    }

    /*
     * 设备控制
     * */
    private void userControl(int deviceId, int portId, List<Command> dataCmds) {
        if (null == this.mZJDevice) {
            showToast("未配置主机");
            return;
        }

        setLoadingDialog(getString(R.string.waiting));

        try {
            // The body is a one-element array: [{"gatewayId":…, "deviceId":…, "portId":…,
            // "commands":[{"command":"mute","value":""}]}]. Each Command adds one object to
            // commands, in list order.
            JSONArray body = new JSONArray();
            JSONObject data = new JSONObject();
            data.put("gatewayId", this.mZJDevice.getDeviceId());
            data.put("deviceId", deviceId);
            data.put("portId", portId);

            JSONArray cmds = new JSONArray();
            for (Command dataCmd : dataCmds) {
                JSONObject cmd = new JSONObject();
                cmd.put("command", dataCmd.getCommand());
                cmd.put("value", dataCmd.getValue());

                cmds.put(cmd);
            }

            data.put("commands", cmds);
            body.put(data);
            hireHttpWorker(ApiType.Control, "/control/userControl", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same body for a single command, but value is written as a JSON number instead of
     * a string.
     */
    private void userControl(int deviceId, int portId, String command, int value) {
        if (null == this.mZJDevice) {
            showToast("未配置主机");
            return;
        }

        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONArray body = new JSONArray();
            JSONObject data = new JSONObject();
            data.put("gatewayId", this.mZJDevice.getDeviceId());
            data.put("deviceId", deviceId);
            data.put("portId", portId);

            JSONArray cmds = new JSONArray();
            JSONObject cmd = new JSONObject();
            cmd.put("command", command);
            cmd.put("value", value);
            cmds.put(cmd);

            data.put("commands", cmds);
            body.put(data);
            hireHttpWorker(ApiType.Control, "/control/userControl", body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void queryBrandModel(String type, String brand) {
        setLoadingDialog(getString(R.string.waiting));

        try {
            JSONObject object = new JSONObject();

            // The type code is read from the current type label through transHWTypeFromName. The
            // brand comes from the argument.
            object.put("type", transHWTypeFromName());
            object.put("brand", brand);

            hireHttpWorker(ApiType.Console, "/config/queryBrandModel", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 底部弹出 标签
     * */
    private void onClickDeviceName() {
        String typeName = mTvHwType.getText().toString().trim();
        if (typeName.isEmpty()) {
            showToast("请选择红外设备类型");
            return;
        }

        // Finds the index of the type label in HWTYPE and takes the key at that index in
        // HWCATEGORYKEY. If the label matches no entry, the key stays empty.
        String categoryKey = "";
        for (int index = 0; index < HWTYPE.length; index++) {
            if (typeName.equalsIgnoreCase(HWTYPE[index])) {
                categoryKey = HWCATEGORYKEY[index];
                break;
            }
        }

        List<String> tagNames = new ArrayList<>();
        for (Tag tag : mTagList) {
            if (tag.getCategoryKey().equalsIgnoreCase(categoryKey)) {
                tagNames.add(tag.getTagName());
            }
        }

        // No tag for this category means no dialog opens, and the name label keeps its value.
        if (tagNames.isEmpty()) {
            showToast("未找到对应标签");
            return;
        }

        showDialogTagList(tagNames);
    }

    private void showDialogTagList(List<String> tagNames) {
        new DevicePickerDialog.Builder<String>(ZHAEditHWActivity.this)
                .setDatas(tagNames)
                .haveSearchView(true)
                .setOnSelectedItemListener((position, name) -> onSelectTag(name))
                .create()
                .show();
    }

    private void onSelectTag(String name) {
        mTvName.setText(name);
    }

    /*
     * 底部弹出 标签
     * */
    private void bottomWindow(final List<String> tagList) {
        // Builds a bottom sheet with a search box and a non-cyclic wheel over tagList. Pressing OK
        // writes the highlighted tag into the name label.
        mTagDialog = new Dialog(this, R.style.DialogTheme);

        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_tagpicker, null);

        SearchView mTagSearch = view.findViewById(R.id.searchview);
        TextView mTagOK = view.findViewById(R.id.tv_ok);
        WheelView mTagWheel = view.findViewById(R.id.wheelview);
        mTagWheel.setCyclic(false);

        // The adapter is held in a one-element array so the anonymous listeners can swap it. A
        // captured local must be effectively final, but an array slot can be reassigned.
        final ArrayWheelAdapter[] mTagAdapter = {new ArrayWheelAdapter(tagList)};
        mTagWheel.setAdapter(mTagAdapter[0]);

        mTagSearch.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full tag list.
                mTagAdapter[0] = new ArrayWheelAdapter(tagList);
                mTagWheel.setAdapter(mTagAdapter[0]);
                return false;
            }
        });

        mTagSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtil.Log("onQueryTextSubmit-query:" + query);
                // Only a submitted query filters the list, with a case-sensitive substring match.
                // Typing alone does not change the wheel.
                List<String> selectedList = Stream.of(tagList).filter(tag -> tag.contains(query)).collect(Collectors.toList());
                mTagAdapter[0] = new ArrayWheelAdapter(selectedList);
                mTagWheel.setAdapter(mTagAdapter[0]);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        mTagOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty filtered list there is nothing to pick, so the dialog closes and
                // the name label is left as it was.
                if (mTagAdapter[0].getItemsCount() == 0) {// 列表无数据
                    mTagDialog.dismiss();
                    return;
                }

                LogUtil.Log("ZHAEditHWActivity-bottomWindow:" + mTagWheel.getCurrentItem());

                // The current index is read from whichever adapter is installed, so after a search
                // it points into the filtered list.
                String selectName = mTagAdapter[0].getItem(mTagWheel.getCurrentItem());
                mTvName.setText(selectName);

                mTagDialog.dismiss();
            }
        });

        mTagDialog.setContentView(view);
        // The window sits at the bottom, fills the width and wraps its content height.
        Window window = mTagDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_anim_style);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        if (!mTagDialog.isShowing()) {
            mTagDialog.show();
        }
    }

    /**
     * Holds a command name and its string value. userControl turns each Command into one
     * {"command", "value"} object.
     */
    private class Command {
        private String command;
        private String value;

        public Command(String command, String value) {
            this.command = command;
            this.value = value;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
