/*
 * Shows the hotel's rooms with their gateway configuration, fetched from the console API each time
 * the screen resumes or is pulled to refresh. report replaces mRoomGatewayList with the server's
 * array. quaryList then narrows it by the chosen status filter, and onClickSearch narrows it by
 * room-number text before handing it to the adapter. A reload or a filter change applies both
 * steps. Both the toolbar menu and the status filter are popup menus whose chosen positions map to
 * fixed indices. Tapping a row opens the room detail, and a successful gateway update triggers a
 * fresh fetch.
 */
package com.config.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.config.R;
import com.config.adapter.RoomGatewayAdt;
import com.config.adapter.ZHARoomAdt;
import com.config.model.Hotel;
import com.config.model.Room;
import com.config.model.RoomGateway;
import com.config.model.RoomGatewayCfg;
import com.config.view.PopupWindowMenu;
import com.config.view.SearchView;
import com.core.http.ApiType;
import com.core.http.HttpMsg;
import com.core.utils.Constants;
import com.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomListActivity extends BaseActivity{

    private Toolbar mToolbar;
    private PullToRefreshListView mLvRoom;
    private List<Room> mRoomList = new ArrayList<>();
    private ZHARoomAdt mZHARoomAdt;
    private Hotel mHotel;
    private int mGroupPosition;
    private int mChildPosition;
    /**
     * Room-picker popup created by showPop; the grid's click handler dismisses it after sending
     * the update.
     */
    private PopupWindow pw;
    private List<RoomGateway> mRoomGatewayList = new ArrayList<>();
    private RoomGatewayAdt mRoomGatewayAdt;
    private SearchView searchView;
    private int mShowListType = 0;
    private LinearLayout mLlQuary;
    private TextView mTvQuaryText;
    /**
     * Index of the status filter (0 all, 1 with gateway, 2 without, 3 online, 4 offline). It is
     * kept so that every reload in report reapplies the same filter.
     */
    private int mQuaryPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_list);
        // The Hotel extra must be present: initToolBar reads its name for the title and every
        // request reads its id, so it is read before either runs.
        mHotel = (Hotel) getIntent().getSerializableExtra("Hotel");
        initToolBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume makes changes made in the screens launched from here show up
        // on return.
        listGatewaysConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_room_add, menu);
        // The menu item uses a custom action view, and clicks on such a view do not reach
        // onOptionsItemSelected, so the listener is set on the view directly.
        View addToolView = menu.findItem(R.id.toolbar_room_add).getActionView();
        addToolView.setOnClickListener(v -> onClickToolBar());
        return true;
    }

    @Override
    protected void report(HttpMsg msg) {
        super.report(msg);
        int code = msg.getCode();
        if("/gateway/listGatewaysConfig".equalsIgnoreCase(msg.getMethod())){
            // The pull-to-refresh indicator and the loading dialog are cleared whether the request
            // succeeded or not.
            mLvRoom.onRefreshComplete();
            setLoadingDialog(null);
            if(code == Constants.HttpCode_success) {
                try {
                    // The result must be a JSON array. Parsing it with JSONArray first means any
                    // other shape throws JSONException and falls through to the toast below. Gson
                    // then maps the text to RoomGateway objects, replacing the whole list.
                    JSONArray jsonArray = new JSONArray(msg.getResult().toString());
                    mRoomGatewayList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<RoomGateway>>() {
                    }.getType());
                    LogUtil.Log("RoomListActivity-httpReport-mRoomGatewayList:" + mRoomGatewayList);
                    // Reapplies the saved status filter and the current search text to the fresh
                    // data.
                    quaryList(mQuaryPosition);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on a non-success code or when the result is not a JSON array; the server
            // result is shown as the message.
            showToast(msg.getResult().toString());
        }else if("/gateway/updateGatewayConfig".equalsIgnoreCase(msg.getMethod())){
            setLoadingDialog(null);
            if(code == Constants.HttpCode_success) {
                // On success the whole list is fetched again, so the row shows its new room
                // binding.
                listGatewaysConfig();
                return;
            }
            showToast(msg.getResult().toString());
        }
    }

    private void initToolBar(){
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(mHotel.getHotelName());
        mToolbar.setTitleTextColor(ContextCompat.getColor(RoomListActivity.this, R.color.colorText));
        mToolbar.setNavigationIcon(R.mipmap.back_icon_new);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initView() {
        searchView = findViewById(R.id.searchView);
        mLvRoom = findViewById(R.id.lv_room);
        mLlQuary = findViewById(R.id.ll_quary);
        mTvQuaryText = findViewById(R.id.tv_quary_name);
        mRoomGatewayAdt = new RoomGatewayAdt(this);
        // The adapter goes on the inner ListView that the pull-to-refresh widget wraps.
        mLvRoom.getRefreshableView().setAdapter(mRoomGatewayAdt);
        mLvRoom.setOnRefreshListener(refreshView -> {
            listGatewaysConfig();
        });
        mLvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 列表位置减一对应适配器位置
                if(i-1 >= 0){
                    // The guard keeps a tap on position 0 at 0 instead of -1. For example, list
                    // position 3 becomes adapter item 2.
                    i = i-1;
                }
                onItemClickRoom(i);
            }
        });
        // Typing searches the full fetched list, not the status-filtered one; the status filter is
        // applied again only the next time quaryList runs.
        searchView.setSearchViewListener(s -> onClickSearch(mRoomGatewayList, s));
        mLlQuary.setOnClickListener(v -> onClickQuary());
    }

    private void onItemClickRoom(int position) {
        // The position indexes the adapter's current, filtered rows, not mRoomGatewayList.
        RoomGateway mRoomGateway = (RoomGateway) mRoomGatewayAdt.getItem(position);
        goActivityRoomDetail(mRoomGateway);
    }

    private void onClickQuary(){
        List<PopupWindowMenu.ItemData> mQuaryItemDatas = new ArrayList<>();
        mQuaryItemDatas.add(new PopupWindowMenu.ItemData(0, "所有"));
        mQuaryItemDatas.add(new PopupWindowMenu.ItemData(0, "有主机"));
        mQuaryItemDatas.add(new PopupWindowMenu.ItemData(0, "无主机"));
        mQuaryItemDatas.add(new PopupWindowMenu.ItemData(0, "在线"));
        mQuaryItemDatas.add(new PopupWindowMenu.ItemData(0, "离线"));
        // The entry order must match the case numbers in quaryList, since the popup reports only
        // the position; 0 as the first argument gives the entries no icon.
        showPopupWindow(mLlQuary, mQuaryItemDatas, (position, data) -> onPopItemQuaryClick(position, data));
    }

    private void onClickToolBar() {
        List<PopupWindowMenu.ItemData> mItemDatas = new ArrayList<>();
        mItemDatas.add(new PopupWindowMenu.ItemData(R.drawable.vector_room_type, "房型管理"));
        mItemDatas.add(new PopupWindowMenu.ItemData(R.drawable.vector_room, "房间管理"));
        mItemDatas.add(new PopupWindowMenu.ItemData(R.drawable.vector_tag, "标签管理"));
        mItemDatas.add(new PopupWindowMenu.ItemData(R.drawable.vector_model, "模板管理"));
        mItemDatas.add(new PopupWindowMenu.ItemData(R.drawable.vector_ext_device, "外部设备"));
        mItemDatas.add(new PopupWindowMenu.ItemData(R.drawable.vector_check_in, "办理入住"));
        mItemDatas.add(new PopupWindowMenu.ItemData(R.drawable.vector_check_out, "一键退房"));
        // Anchored to the toolbar child at index 2, so the anchor depends on the toolbar's child
        // order.
        showPopupWindow(mToolbar.getChildAt(2), mItemDatas, (position, data) -> onPopItemClick(position, data));
    }

    private void onPopItemQuaryClick(int position, PopupWindowMenu.ItemData data){
        // Stored so that later reloads keep this filter.
        mQuaryPosition = position;
        mTvQuaryText.setText(data.name);
        quaryList(mQuaryPosition);
    }

    /**
     * Builds the visible list from the full list. Case 0 and any unknown position keep the full
     * list itself. Online and offline both require at least one gateway and look only at the first
     * gateway's status, compared with "1" ignoring case. For example, a room whose gateways are
     * [status "0", status "1"] counts as having a gateway and as offline, while a room with none
     * appears in neither 3 nor 4.
     */
    private void quaryList(int position){
        List<RoomGateway> list = mRoomGatewayList;
        switch (position){
            case 0:
                break;
            case 1:
                list = Stream.of(mRoomGatewayList).filter(value -> (
                        value.getGateways() != null && value.getGateways().size() != 0
                )).collect(Collectors.toList());
                break;
            case 2:
                list = Stream.of(mRoomGatewayList).filter(value -> (
                        value.getGateways() == null || value.getGateways().size() == 0
                )).collect(Collectors.toList());
                break;
            case 3:
                list = Stream.of(mRoomGatewayList).filter(value -> (
                        value.getGateways() != null && value.getGateways().size() != 0 &&
                        "1".equalsIgnoreCase(value.getGateways().get(0).getOnLineStatus())
                )).collect(Collectors.toList());
                break;
            case 4:
                list = Stream.of(mRoomGatewayList).filter(value -> (
                        value.getGateways() != null && value.getGateways().size() != 0 &&
                        !"1".equalsIgnoreCase(value.getGateways().get(0).getOnLineStatus())
                )).collect(Collectors.toList());
                break;
        }
        // The search text is applied last, so the adapter receives rows that pass both filters.
        onClickSearch(list, searchView.getQueryText());
    }

    /**
     * Positions follow the entry order built in onClickToolBar. Check-in and check-out share one
     * screen and are told apart by CheckType 1 or 2.
     */
    private void onPopItemClick(int position, PopupWindowMenu.ItemData data) {
        switch (position){
            case 0:
                goActivityRoomTypeManage();
                break;
            case 1:
                goActivityRoomManage();
                break;
            case 2:
                goActivityTaglist();
                break;
            case 3:
                goActivityConfigModel();
                break;
            case 4:
                goActivityExtDeviceList();
                break;
            case 5:
                goActivityCheckInAndOut(1);
                break;
            case 6:
                goActivityCheckInAndOut(2);
                break;
        }
    }

    /**
     * Request code passed to ScanUtil.startScan.
     */
    private static final int REQUEST_CODE_SCAN_ONE = 1;
    /**
     * Reads a scanned code as a JSON object and returns its ID and TYPE values in that order. It
     * throws JSONException when the text is not a JSON object or either key is missing.
     */
    private String[] checkHostQRCode(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        String ID = jsonObject.getString("ID");
        String TYPE = jsonObject.getString("TYPE");
        return new String[]{ID,TYPE};
    }

    /**
     * With an empty query the given list goes to the adapter as is. Otherwise rooms are kept whose
     * number contains the query, ignoring case; for example "10" keeps "1001" and "A110" but not
     * "2001".
     */
    private void onClickSearch(List<RoomGateway> list, String queryText){
        if(queryText.isEmpty()){
            mRoomGatewayAdt.addDatas(list);
            return;
        }
        List<RoomGateway> mShowRoomGatewayList = Stream.of(list).filter(entity -> entity.getRoomNo().toLowerCase().contains(queryText.toLowerCase()))
                .collect(Collectors.toList());
        mRoomGatewayAdt.addDatas(mShowRoomGatewayList);
    }

    private void goActivityExtDeviceList(){
        Intent mIntent = new Intent(this, EXTDeviceListActivity.class);
        mIntent.putExtra("Hotel", mHotel);
        mIntent.putExtra("ProductLineId", 100);
        startActivity(mIntent);
    }

    /**
     * The RoomGateway extra is always sent. The RoomGatewayCfg extra is sent only when the room
     * has at least one gateway, and then only the first one.
     */
    private void goActivityRoomDetail(RoomGateway mRoomGateway){
        Intent mIntent = new Intent(this, RoomDetailActivity.class);
        mIntent.putExtra("Hotel",mHotel);
        List<RoomGatewayCfg> mRoomGatewayCfgList = mRoomGateway.getGateways();
        mIntent.putExtra("RoomGateway",mRoomGateway);
        if(mRoomGatewayCfgList != null && mRoomGatewayCfgList.size() != 0) {
            mIntent.putExtra("RoomGatewayCfg", mRoomGatewayCfgList.get(0));
        }
        startActivity(mIntent);
    }

    private void goActivityCapture(){
        // 创建扫码配置对象
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().create();
        // Request code 1 identifies this scan's result when it is delivered back to the activity.
        ScanUtil.startScan(this, REQUEST_CODE_SCAN_ONE, options);
    }

    /**
     * Requests only page 1 with a page size of 1000, both sent as strings. The loading dialog
     * shown here is cleared in report when the response for this path arrives.
     */
    private void listGatewaysConfig() {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("hotelId", mHotel.getId());
            mJSONObject.put("pageNo", "1");
            mJSONObject.put("pageSize", "1000");
            hireHttpWorker(ApiType.Console, "/gateway/listGatewaysConfig", mJSONObject.toString());
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Binds the gateway to the given room. report handles the response and refetches the list on
     * success.
     */
    private void updateGatewayConfig(String roomId, RoomGatewayCfg roomGatewayCfg) {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("gatewayId", roomGatewayCfg.getId());
            mJSONObject.put("hotelId", mHotel.getId());
            mJSONObject.put("roomId", roomId);
            hireHttpWorker(ApiType.Console, "/gateway/updateGatewayConfig", mJSONObject.toString());
        } catch (JSONException e) {e.printStackTrace();}
    }

    private void deleteGatewayConfig(RoomGatewayCfg roomGatewayCfg) {
        setLoadingDialog(getString(R.string.waiting));
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("gatewayId", roomGatewayCfg.getId());
            // Only the gateway id is sent; the hotel is not part of this request.
            hireHttpWorker(ApiType.Console, "/gateway/deleteGatewayConfig", mJSONObject.toString());
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * The grid lists mRoomList. Picking a room binds the given gateway to that room's id through
     * updateGatewayConfig and closes the popup.
     */
    private void showPop(RoomGatewayCfg roomGatewayCfg) {// 弹出选择房间
        View viewList = getLayoutInflater().inflate(R.layout.pop_choosetag_lst, null);
        GridView mGvRoom = viewList.findViewById(R.id.gv);
        pw = getPopWindow(viewList);
        mZHARoomAdt = new ZHARoomAdt(RoomListActivity.this, mRoomList);
        mGvRoom.setAdapter(mZHARoomAdt);
        mGvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Room room = (Room) mZHARoomAdt.getItem(i);
                updateGatewayConfig(room.getRoomId(), roomGatewayCfg);
                pw.dismiss();
            }
        });
    }

    private void goActivityCreateRoomType(){
        Intent mIntent = new Intent(this, CreateRoomTypeActivity.class);
        mIntent.putExtra("Hotel",mHotel);
        startActivity(mIntent);
    }

    private void goActivityRoomManage(){
        Intent mIntent = new Intent(this, RoomManageActivity.class);
        mIntent.putExtra("Hotel",mHotel);
        startActivity(mIntent);
    }

    private void goActivityRoomTypeManage(){
        Intent mIntent = new Intent(this, RoomTypeManageActivity.class);
        mIntent.putExtra("Hotel",mHotel);
        startActivity(mIntent);
    }

    private void goActivityConfigModel(){
        Intent mIntent = new Intent(this, ConfigModelActivity.class);
        mIntent.putExtra("Hotel",mHotel);
        startActivity(mIntent);
    }

    private void goActivityTaglist(){
        Intent mIntent = new Intent(this, TagListActivity.class);
        mIntent.putExtra("Hotel",mHotel);
        startActivity(mIntent);
    }

    private void goActivityCheckInAndOut(int type){
        Intent mIntent = new Intent(this, CheckInAndOutActivity.class);
        mIntent.putExtra("Hotel",mHotel);
        mIntent.putExtra("CheckType",type);
        startActivity(mIntent);
    }

    /**
     * Shows a full-width, focusable popup at the bottom of the window. The empty ColorDrawable
     * background together with outside touch lets a tap outside dismiss it. Window alpha is set to
     * 1 both on show and on dismiss, so the screen behind is never left dimmed.
     */
    public PopupWindow getPopWindow(View v) {
        PopupWindow pw_type = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw_type.setOutsideTouchable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        pw_type.setBackgroundDrawable(new ColorDrawable());
        pw_type.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        pw_type.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        return pw_type;
    }

}
