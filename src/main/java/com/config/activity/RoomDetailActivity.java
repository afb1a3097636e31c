package com.config.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.config.R;
import com.config.fragment.BaseFragment;
import com.config.fragment.NBFragment;
import com.config.fragment.ZHAFragment;
import com.config.model.Hotel;
import com.config.model.RoomGateway;
import com.config.model.RoomGatewayCfg;
import com.config.model.Tag;
import com.core.utils.LogUtil;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.garronex.XZApi;
import com.garronex.enumeration.DeviceType;
import com.garronex.model.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one room's gateway setup in a ZigBee or NB fragment, chosen by product line from the
 * config extra or from a scanned QR code.
 */
public class RoomDetailActivity extends BaseActivity {
    private static final int REQUEST_CODE_SCAN_ONE = 1;

    private Toolbar mToolbar;

    private List<Tag> mTagList = new ArrayList<>();
    private ZHAFragment mZHAFragment;
    private NBFragment mNBFragment;
    private BaseFragment mBaseFragment;

    private Hotel mHotel;
    private RoomGateway mRoomGateway;
    private RoomGatewayCfg mRoomGatewayCfg;

    // 1: ZigBee, 2: NB, otherwise unknown
    private int mProductLine = 0;

    /**
     * Set to true when the user picks save on the exit dialog; the activity does not finish then,
     * and the value is read and reset through getExit and setExit.
     */
    private boolean mIsEXIT = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_detail);

        mZHAFragment = new ZHAFragment();
        mNBFragment = new NBFragment();

        Intent intent = getIntent();
        mHotel = (Hotel) intent.getSerializableExtra("Hotel");
        mRoomGateway = (RoomGateway) intent.getSerializableExtra("RoomGateway");
        mRoomGatewayCfg = (RoomGatewayCfg) intent.getSerializableExtra("RoomGatewayCfg");

        LogUtil.Log("RoomDetailActivity-onCreate-mRoomGateway:" + mRoomGateway + "; mRoomGatewayCfg:" + mRoomGatewayCfg);

        if (null != mRoomGatewayCfg) {
            mProductLine = mRoomGatewayCfg.getProductLine();
        }
        initToolBar();

        initView();
        initDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.Log("RoomDetailActivity-onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_room_detail, menu);

        // These items use custom action views, so clicks are wired to the views here rather than
        // handled in onOptionsItemSelected.
        menu.findItem(R.id.toolbar_room_scan).getActionView().setOnClickListener(v -> onClickToolBarScan());

        menu.findItem(R.id.toolbar_room_ble).getActionView().setOnClickListener(v -> onClickToolBarBle());

        menu.findItem(R.id.toolbar_create_model).getActionView().setOnClickListener(v -> onClickToolCreateModel());
        menu.findItem(R.id.toolbar_room_model).getActionView().setOnClickListener(v -> onClickToolModel());

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemScan = menu.findItem(R.id.toolbar_room_scan);
        MenuItem itemBle = menu.findItem(R.id.toolbar_room_ble);

        MenuItem itemModel = menu.findItem(R.id.toolbar_room_model);
        MenuItem itemCreateModel = menu.findItem(R.id.toolbar_create_model);
        if (1 == mProductLine) {
            itemScan.setVisible(true);
            itemBle.setVisible(false);

            itemModel.setVisible(false);
            itemCreateModel.setVisible(false);
        } else if (2 == mProductLine) {
            itemModel.setVisible(true);
            itemCreateModel.setVisible(true);

            itemScan.setVisible(false);
            itemBle.setVisible(false);
        } else {
            itemScan.setVisible(true);
            itemBle.setVisible(false);

            itemModel.setVisible(false);
            itemCreateModel.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.Log("RoomDetailActivity-onActivityResult-requestCode:" + requestCode);
        if ((requestCode == REQUEST_CODE_SCAN_ONE) && (Activity.RESULT_OK == resultCode) && (null != data)) {

            HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
            if (null == obj) {
                return;
            }

            String qrResult = obj.getOriginalValue();
            Object productLineFrom = getProductLineFrom(qrResult);
            if (null == productLineFrom) {
                return;
            }

            // getProductLineFrom returns a Device for an NB host and a String array for ZigBee,
            // whose first element is the ID or 12-character code.
            if (productLineFrom instanceof Device) {
                LogUtil.Log("RoomDetailActivity-onActivityResult-NB");
                Device device = (Device) productLineFrom;
                mProductLine = 2;
                updateFragment(true, null, device, 2);
            } else {
                LogUtil.Log("RoomDetailActivity-onActivityResult-ZHA");
                String[] zigbeeDevice = (String[]) productLineFrom;
                mProductLine = 1;
                updateFragment(true, zigbeeDevice[0], null, 1);
            }

            // Re-runs onPrepareOptionsMenu so the toolbar matches the product line set by the
            // scan.
            invalidateOptionsMenu();
        }
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mRoomGateway.getRoomNo());
        mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(v -> exit());
    }

    private void exit() {
        if (2 == mProductLine && !XZApi.getInstance(this).canConfig()) {
            showSureDialog("是否保存当前更改/操作", (dialog, which) -> {
                ((NBFragment)mBaseFragment).saveConfig(false);
                mIsEXIT = true;
            },
            (dialog, which) -> {
                finish();
            });

        } else {
            finish();
        }
    }

    public void setExit(boolean isEXIT) {
        mIsEXIT = isEXIT;
    }

    public boolean getExit() {
        return mIsEXIT;
    }

    private void onClickToolBarBle() {
    }

    private void onClickToolBarScan() {
        Intent intent = new Intent(this, ScanKitActivity.class);
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                .create();
        intent.putExtra("ScanFormatValue", options.mode);
        // When a fragment is shown the scan is started from it, so that fragment also receives the
        // result.
        if(mBaseFragment != null){
            mBaseFragment.startActivityForResult(intent, REQUEST_CODE_SCAN_ONE);
        } else {
            startActivityForResult(intent, REQUEST_CODE_SCAN_ONE);
        }
    }

    private void onClickToolCreateModel() {
        ((NBFragment)mBaseFragment).saveConfig(true);
    }

    private void onClickToolModel() {
        ((NBFragment)mBaseFragment).checkDeviceRepeat();
    }

    private void initView() {
    }

    /**
     * Accepts a 12-character raw code as a ZigBee host, for example "ABCDEF012345" gives
     * {"ABCDEF012345", "Host"}. Otherwise it accepts JSON with ID and TYPE for ZigBee, or with
     * deviceId and a deviceType other than "0" for an NB host. Returns null on any other input.
     */
    private Object getProductLineFrom(String hostQRCode) {
        if (hostQRCode.length() == 12) {
            return new String[]{hostQRCode, "Host"};
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(hostQRCode);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("二维码格式错误");
            return null;
        }

        try {
            // ZigBee
            return new String[]{jsonObject.getString("ID"), jsonObject.getString("TYPE")};
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        try {
            String mac = jsonObject.getString("deviceId");
            // A deviceType of "0" falls through to null without a toast.
            if (!"0".equalsIgnoreCase(jsonObject.getString("deviceType"))) {
                // NB host
                return getNBHostDevice(mac, jsonObject);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            showToast("请扫描主机二维码");
        }

        return null;
    }

    /**
     * deviceType 2 builds a name from the MAC, 1 and any other number read bleName from the JSON.
     * A type that is not numeric text is refused as a format error.
     */
    private Device getNBHostDevice(String mac, JSONObject jsonObject) {
        // NB host
        String type = null;
        try {
            type = jsonObject.getString("deviceType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == type) {
            showToast("二维码格式错误");
            return null;
        }

        String bleName;
        String devType;
        int hostType;
        try {
            hostType = Integer.valueOf(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showToast("二维码格式错误");
            return null;
        }
        if (2 == hostType) {
            // BZ188 host
            devType = DeviceType.NB_BZ.value;

            bleName = "黑色主机(" + mac + ")";
        } else if (1 == hostType) {
            // NB YW
            devType = DeviceType.NB_YW.value;
            try {
                bleName = jsonObject.getString("bleName");
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("二维码格式错误");
                return null;
            }
        } else {
            // NB AP
            devType = DeviceType.NB_AP.value;
            try {
                bleName = jsonObject.getString("bleName");
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("二维码格式错误");
                return null;
            }
        }

        Device host = new Device();
        host.setType(devType);
        host.setDeviceName(bleName);
        host.setDeviceMac(mac);
        host.setIsGateway(1);
        host.setAction(-1);

        return host;
    }

    private void initDetail() {
        // Without a config no fragment is shown until a QR code is scanned.
        if (null == mRoomGatewayCfg) {
            return;
        }

        int productLine = mRoomGatewayCfg.getProductLine();
        LogUtil.Log("RoomDetailActivity-initDetail-productLine:" + productLine);
        updateFragment(false, null, null, productLine);
    }

    /**
     * A product line other than 1 or 2 keeps the current fragment, and does nothing if none has
     * been shown yet. The two fragment instances are reused, so each call replaces their
     * arguments.
     */
    private void updateFragment(boolean isFromQrcode, String zigbeeMac, Device nbDevice, int productLine) {
        if (1 == productLine) {
            mBaseFragment = mZHAFragment;
        } else if (2 == productLine) {
            mBaseFragment = mNBFragment;
        }

        if (null != mBaseFragment) {
            replaceFragment(isFromQrcode, zigbeeMac, nbDevice, mBaseFragment);
        }
    }

    private void replaceFragment(boolean isFromQrcode, String zigbeeMac, Device nbDevice, Fragment fragment){
        Bundle args = new Bundle();
        args.putBoolean("FromQrcode", isFromQrcode);

        args.putSerializable("Hotel", mHotel);
        args.putSerializable("RoomGateway", mRoomGateway);
        // RoomGatewayCfg is left out when absent rather than stored as null.
        if (null != mRoomGatewayCfg) {
            args.putSerializable("RoomGatewayCfg", mRoomGatewayCfg);
        }

        if (null != zigbeeMac) {
            args.putString("MAC", zigbeeMac);
        }

        if (null != nbDevice) {
            args.putSerializable("Device", nbDevice);
        }

        fragment.setArguments(args);
        FragmentManager fragmentManager =  getSupportFragmentManager() ;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragment);
        fragmentTransaction.commit();
    }
}
