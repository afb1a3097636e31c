package com.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.config.activity.CheckInAndOutActivity;
import com.config.activity.ConfigModelActivity;
import com.config.activity.CreateRoomActivity;
import com.config.activity.CreateRoomTypeActivity;
import com.config.activity.CreateTagActivity;
import com.config.activity.EXTDeviceListActivity;
import com.config.activity.EXTModelActivity;
import com.config.activity.EXTRoomListActivity;
import com.config.activity.HomeActivity;
import com.config.activity.RoomDetailActivity;
import com.config.activity.RoomListActivity;
import com.config.activity.RoomManageActivity;
import com.config.activity.RoomTypeManageActivity;
import com.config.activity.TagListActivity;
import com.config.activity.TagListChooseActivity;
import com.config.model.ConfigModel;
import com.config.model.Hotel;
import com.config.model.RoomGateway;
import com.config.model.RoomInfo;
import com.config.model.Tag;
import com.config.view.PopupWindowMenu;
import com.contrarywind.view.WheelView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * The hotel's screens reached from a hotel on Home: the room list and its pop-up menu, rooms,
 * room types, tags, check-in and check-out, configuration templates and external devices, each
 * driven as a user would against the gateway stand-in. Each test makes its own hotel (or its own
 * rooms) on the gateway first.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelJobsTest {

    private static final String SEED_HOTEL = "悦居测试酒店";
    private static int sSerial;
    private static String sToken;

    /** The permissions the login screen asks for at its start, granted as the user would. */
    @Before
    public void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ------------------------------------------------------------------ room list

    @Test
    public void roomListFiltersByTabSearchesRefreshesAndOpensRoom() {
        String bound = unique("T5B");
        String unbound = unique("T5U");
        JsonObject seed = hotelNamed(SEED_HOTEL);
        int typeId = call("/hotelOpenApi/roomType/getRoomType", obj("hotelId", str(seed, "hotelId")))
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
        int boundId = addRoom(seed, "9", bound, typeId);
        addRoom(seed, "9", unbound, typeId);
        call("/gateway/addGatewayConfig", obj("hotelId", seed.get("id").getAsInt(), "roomId", boundId,
                "productLine", 1, "macAddress", uniqueMac(), "gatewayName", bound + "主机"));

        ActivityController<RoomListActivity> list = openHotel(SEED_HOTEL);
        RoomListActivity screen = list.get();
        waitFor(() -> shownRooms(screen).contains(bound));
        JsonArray all = call("/gateway/listGatewaysConfig", obj("hotelId", seed.get("id").getAsInt())).getAsJsonArray();

        String[] tabs = {"所有", "有主机", "无主机", "在线", "离线"};
        List<Predicate<JsonObject>> rules = Arrays.asList(
                r -> true,
                r -> r.getAsJsonArray("gateways").size() > 0,
                r -> r.getAsJsonArray("gateways").size() == 0,
                r -> r.getAsJsonArray("gateways").size() > 0 && "1".equals(firstOnline(r)),
                r -> r.getAsJsonArray("gateways").size() > 0 && !"1".equals(firstOnline(r)));
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(R.id.ll_quary).performClick();
            pickPopup(tabs[i]);
            assertEquals(tabs[i], text(screen, R.id.tv_quary_name));
            List<String> expected = new ArrayList<>();
            for (JsonElement e : all) {
                if (rules.get(i).test(e.getAsJsonObject())) expected.add(str(e.getAsJsonObject(), "roomNo"));
            }
            assertEquals(tabs[i], expected, shownRooms(screen));
        }
        assertFalse(shownRooms(screen).contains(bound));

        // Back to all rooms, then the search by room number keeps the filter's rooms that match.
        screen.findViewById(R.id.ll_quary).performClick();
        pickPopup("所有");
        type(screen.findViewById(R.id.searchView), bound.substring(0, 2).toLowerCase());
        List<String> found = shownRooms(screen);
        assertTrue(found.contains(bound) && found.contains(unbound));
        for (String no : found) assertTrue(no, no.toLowerCase().contains(bound.substring(0, 2).toLowerCase()));
        type(screen.findViewById(R.id.searchView), bound);
        assertEquals(Arrays.asList(bound), shownRooms(screen));

        // A room added meanwhile shows after a pull down on the list.
        String added = bound + "X";
        addRoom(seed, "9", added, typeId);
        type(screen.findViewById(R.id.searchView), "");
        assertFalse(shownRooms(screen).contains(added));
        pull(screen.findViewById(R.id.lv_room));
        waitFor(() -> shownRooms(screen).contains(added));

        // A room opens its detail with its gateway.
        ListView rooms = ((PullToRefreshListView) screen.findViewById(R.id.lv_room)).getRefreshableView();
        rooms.performItemClick(null, shownRooms(screen).indexOf(bound) + 1, 0);
        Intent detail = Shadows.shadowOf(screen).peekNextStartedActivity();
        assertEquals(bound, ((RoomGateway) detail.getSerializableExtra("RoomGateway")).getRoomNo());
        assertNotNull(detail.getSerializableExtra("RoomGatewayCfg"));
        assertNotNull(TestSupport.next(screen, RoomDetailActivity.class));
    }

    // ------------------------------------------------------------------ rooms

    @Test
    public void roomsAddedEditedAndDeletedShowInBothLists() {
        JsonObject hotel = newHotel();
        addRoomType(hotel, "大床房");
        addRoomType(hotel, "双床房");
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        ActivityController<RoomManageActivity> manage = menu(list.get(), "房间管理", RoomManageActivity.class);
        RoomManageActivity rooms = manage.get();

        // Two rooms at once: 501 to 502 on floor 5, type and category picked from the gateway.
        rooms.findViewById(R.id.tv_action).performClick();
        ActivityController<CreateRoomActivity> create = open(rooms, CreateRoomActivity.class);
        CreateRoomActivity form = create.get();
        form.findViewById(R.id.rl_roomtype_name).performClick();
        pickInWheel(1);
        assertEquals("双床房", text(form, R.id.tv_roomtype_name));
        form.findViewById(R.id.rl_room_type).performClick();
        pickInWheel(0);
        assertEquals("客房", text(form, R.id.tv_room_type));
        ((EditText) form.findViewById(R.id.et_room_floor)).setText("5");
        ((EditText) form.findViewById(R.id.et_start_num)).setText("501");
        ((EditText) form.findViewById(R.id.et_end_num)).setText("502");
        tap(form.findViewById(R.id.tv_action));
        waitToast("创建成功");
        create.pause().stop().destroy();
        back(manage);
        waitFor(() -> shown(rooms, R.id.lv_roomlist).equals(Arrays.asList("501", "502")));

        // Edit 501: another floor, number and room type.
        RoomInfo first = (RoomInfo) item(rooms, R.id.lv_roomlist, 0);
        row(rooms, R.id.lv_roomlist, 0).findViewById(R.id.ll_item).performClick();
        ActivityController<CreateRoomActivity> edit = open(rooms, CreateRoomActivity.class);
        CreateRoomActivity editForm = edit.get();
        assertEquals("501", ((EditText) editForm.findViewById(R.id.et_start_num)).getText().toString());
        assertEquals("双床房", text(editForm, R.id.tv_roomtype_name));
        ((EditText) editForm.findViewById(R.id.et_room_floor)).setText("6");
        ((EditText) editForm.findViewById(R.id.et_start_num)).setText("601");
        editForm.findViewById(R.id.rl_roomtype_name).performClick();
        pickInWheel(0);
        tap(editForm.findViewById(R.id.tv_action));
        waitToast("修改成功");
        assertTrue(editForm.isFinishing());
        back(manage);
        waitFor(() -> shown(rooms, R.id.lv_roomlist).equals(Arrays.asList("502", "601")));
        JsonObject saved = roomInfo(hotel, "601");
        assertEquals(first.getId(), saved.get("id").getAsInt());
        assertEquals("6", str(saved, "roomFloor"));
        assertEquals("大床房", str(saved, "roomTypeName"));

        // Delete 502.
        tap(row(rooms, R.id.lv_roomlist, 0).findViewById(R.id.tv_delete));
        waitToast("删除成功");
        assertEquals(Arrays.asList("601"), shown(rooms, R.id.lv_roomlist));

        // The hotel's room list shows the same rooms on return.
        manage.pause().stop().destroy();
        back(list);
        waitFor(() -> shownRooms(list.get()).equals(Arrays.asList("601")));
    }

    // ------------------------------------------------------------------ room types

    @Test
    public void roomTypesAddedEditedAndDeleted() {
        JsonObject hotel = newHotel();
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        ActivityController<RoomTypeManageActivity> manage = menu(list.get(), "房型管理", RoomTypeManageActivity.class);
        RoomTypeManageActivity types = manage.get();

        // "Continue" keeps the form open for the next type; "create" closes it.
        types.findViewById(R.id.tv_action).performClick();
        ActivityController<CreateRoomTypeActivity> create = open(types, CreateRoomTypeActivity.class);
        CreateRoomTypeActivity form = create.get();
        ((EditText) form.findViewById(R.id.et_roomtype_name)).setText("海景房");
        form.findViewById(R.id.rl_checkin_type).performClick();
        pickInWheel(0);
        ((EditText) form.findViewById(R.id.et_roomtype_num)).setText("3");
        tap(form.findViewById(R.id.tv_continue));
        waitToast("创建成功");
        assertFalse(form.isFinishing());
        assertEquals("", ((EditText) form.findViewById(R.id.et_roomtype_name)).getText().toString());
        ((EditText) form.findViewById(R.id.et_roomtype_name)).setText("休息房");
        form.findViewById(R.id.rl_checkin_type).performClick();
        pickInWheel(1);
        tap(form.findViewById(R.id.tv_create));
        waitToast("创建成功");
        assertTrue(form.isFinishing());
        back(manage);
        waitFor(() -> shown(types, R.id.lv_roomlist).equals(Arrays.asList("海景房", "休息房")));

        // Edit the first: its fields come prefilled, the new name is saved.
        row(types, R.id.lv_roomlist, 0).findViewById(R.id.ll_item).performClick();
        CreateRoomTypeActivity edit = open(types, CreateRoomTypeActivity.class).get();
        assertEquals("日租房", text(edit, R.id.tv_checkin_type));
        assertEquals("3", ((EditText) edit.findViewById(R.id.et_roomtype_num)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_roomtype_name)).setText("豪华海景房");
        tap(edit.findViewById(R.id.tv_action));
        waitToast("保存成功");
        back(manage);
        waitFor(() -> shown(types, R.id.lv_roomlist).equals(Arrays.asList("豪华海景房", "休息房")));

        // Delete the second.
        tap(row(types, R.id.lv_roomlist, 1).findViewById(R.id.tv_delete));
        waitToast("删除成功");
        assertEquals(Arrays.asList("豪华海景房"), shown(types, R.id.lv_roomlist));
        JsonArray left = call("/hotelOpenApi/roomType/getRoomType", obj("hotelId", str(hotel, "hotelId"))).getAsJsonArray();
        assertEquals(1, left.size());
        assertEquals("豪华海景房", str(left.get(0).getAsJsonObject(), "roomTypeName"));
        assertEquals(3, left.get(0).getAsJsonObject().get("maxCount").getAsInt());
    }

    // ------------------------------------------------------------------ tags

    @Test
    public void tagsPickedFromLibraryCreatedListedByCategoryAndDeleted() {
        JsonObject hotel = newHotel();
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        ActivityController<TagListActivity> tagList = menu(list.get(), "标签管理", TagListActivity.class);
        TagListActivity tags = tagList.get();
        waitToast("未能找到标签数据");

        // Two tags of the library's first category, saved at once.
        tags.findViewById(R.id.tv_action).performClick();
        ActivityController<TagListChooseActivity> choose = open(tags, TagListChooseActivity.class);
        TagListChooseActivity picker = choose.get();
        RecyclerView rvTag = picker.findViewById(R.id.rv_tag);
        waitFor(() -> recyclerTexts(rvTag, R.id.tv_tag_name).size() >= 2);
        String category = recyclerTexts(picker.findViewById(R.id.rv_category), R.id.tv_tag_category).get(0);
        List<String> offered = recyclerTexts(rvTag, R.id.tv_tag_name);
        clickRecycler(rvTag, 0);
        clickRecycler(rvTag, 1);
        assertEquals("添加标签(2)", text(picker, R.id.tv_action));
        tap(picker.findViewById(R.id.tv_action));
        waitToast("添加成功");
        assertEquals("新建标签", text(picker, R.id.tv_action));

        // With nothing picked the action creates a tag of its own.
        picker.findViewById(R.id.tv_action).performClick();
        CreateTagActivity create = open(picker, CreateTagActivity.class).get();
        String own = unique("挂灯");
        ((EditText) create.findViewById(R.id.et_tag_name)).setText(own);
        waitLoaded();
        create.findViewById(R.id.rl_device_type).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.searchView), "窗帘");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("窗帘", text(create, R.id.tv_device_type));
        tap(create.findViewById(R.id.tv_action));
        waitToast("创建成功");

        // Back on the tag list: the three tags under their categories.
        choose.pause().stop().destroy();
        back(tagList);
        ExpandableListView lv = tags.findViewById(R.id.lv_device);
        waitFor(() -> tagNames(lv).size() == 3);
        assertTrue(tagNames(lv).containsAll(Arrays.asList(category + "/" + offered.get(0),
                category + "/" + offered.get(1), "窗帘/" + own)));

        // Delete the own tag.
        int[] at = findTag(lv, own);
        View child = lv.getExpandableListAdapter().getChildView(at[0], at[1], false, null, lv);
        tap(child.findViewById(R.id.tv_delete));
        waitToast("删除成功");
        assertEquals(2, tagNames(lv).size());
        assertEquals(2, call("/tag/tagList", obj("hotelId", hotel.get("id").getAsInt())).getAsJsonArray().size());
    }

    // ------------------------------------------------------------------ check-in and check-out

    @Test
    public void checkInWithFaceThenCheckOutSeveralRooms() {
        JsonObject hotel = newHotel();
        int typeId = addRoomType(hotel, "大床房");
        addRoom(hotel, "1", "101", typeId);
        addRoom(hotel, "1", "102", typeId);
        addRoom(hotel, "2", "201", typeId);
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));

        CheckInAndOutActivity in = menu(list.get(), "办理入住", CheckInAndOutActivity.class).get();
        RecyclerView floors = in.findViewById(R.id.rv_floor);
        RecyclerView grid = in.findViewById(R.id.rv_room_grid);
        waitFor(() -> recyclerTexts(floors, 0).equals(Arrays.asList("1", "2")));
        assertEquals(Arrays.asList("101", "102"), recyclerTexts(grid, R.id.checkbox_room));
        ((EditText) in.findViewById(R.id.et_user_name)).setText("李四");
        ((EditText) in.findViewById(R.id.et_user_phone)).setText("13900000002");
        in.findViewById(R.id.iv_photo).performClick();
        clickRecycler(grid, 0);
        clickRecycler(floors, 1);
        assertEquals(Arrays.asList("201"), recyclerTexts(grid, R.id.checkbox_room));
        clickRecycler(grid, 0);
        assertEquals("提交(2)", text(in, R.id.tv_action));
        tap(in.findViewById(R.id.tv_action));
        waitToast("人脸上传成功");
        assertEquals(Arrays.asList(1, 0, 1), roomStates(hotel, "101", "102", "201"));

        // Check-out offers only the occupied rooms; all of them are picked at once.
        CheckInAndOutActivity out = menu(list.get(), "一键退房", CheckInAndOutActivity.class).get();
        RecyclerView outGrid = out.findViewById(R.id.rv_room_grid);
        waitFor(() -> recyclerTexts(outGrid, R.id.checkbox_room).equals(Arrays.asList("101")));
        assertEquals(View.GONE, out.findViewById(R.id.ll_check_in).getVisibility());
        ((CheckBox) out.findViewById(R.id.checkbox_all)).setChecked(true);
        assertEquals("提交(2)", text(out, R.id.tv_action));
        tap(out.findViewById(R.id.tv_action));
        waitToast("办理成功");
        assertEquals(Arrays.asList(0, 0, 0), roomStates(hotel, "101", "102", "201"));
    }

    // ------------------------------------------------------------------ configuration templates

    @Test
    public void configTemplatesListedRenamedAndDeleted() {
        JsonObject hotel = newHotel();
        int typeId = addRoomType(hotel, "大床房");
        int a = addRoom(hotel, "1", "101", typeId);
        int b = addRoom(hotel, "1", "102", typeId);
        for (int room : new int[]{a, b}) {
            JsonArray devices = new JsonArray();
            devices.add(obj("deviceName", "灯光", "type", "DK"));
            JsonObject body = obj("hotelId", hotel.get("id").getAsInt(), "roomId", room, "isSaveTemplate", true);
            body.add("data", devices);
            call("/config/saveGarronexConfig", body);
        }
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        ConfigModelActivity models = menu(list.get(), "模板管理", ConfigModelActivity.class).get();
        waitFor(() -> shown(models, R.id.lv_config_model).size() == 2);
        assertEquals(Arrays.asList("101模板", "102模板"), templateNames(models));

        // Rename the first through its dialog.
        row(models, R.id.lv_config_model, 0).findViewById(R.id.tv_rename).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEditText(rename.getWindow().getDecorView());
        name.setText("  标准模板 ");
        tap(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        waitToast("提交成功");
        assertEquals(Arrays.asList("标准模板", "102模板"), templateNames(models));

        // Delete the second.
        tap(row(models, R.id.lv_config_model, 1).findViewById(R.id.tv_delete));
        waitToast("删除成功");
        assertEquals(Arrays.asList("标准模板"), templateNames(models));
        JsonArray left = call("/configTemplate/getList", obj("hotelId", hotel.get("id").getAsInt())).getAsJsonArray();
        assertEquals(1, left.size());
        assertEquals("标准模板", str(left.get(0).getAsJsonObject(), "templateName"));
    }

    // ------------------------------------------------------------------ external devices

    @Test
    public void externalDevicesScannedBoundToRoomsAndUnbound() {
        JsonObject hotel = newHotel();
        int typeId = addRoomType(hotel, "大床房");
        addRoom(hotel, "1", "101", typeId);
        addRoom(hotel, "1", "102", typeId);
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        ActivityController<EXTDeviceListActivity> devices = menu(list.get(), "外部设备", EXTDeviceListActivity.class);
        String first = unique("SCR");
        String second = unique("SCR");

        bindScanned(devices, first, "101", "客房欢迎屏");
        waitFor(() -> shown(devices.get(), R.id.lv_ext_device).size() == 1);
        bindScanned(devices, second, "102", "客房简洁屏");
        waitFor(() -> shown(devices.get(), R.id.lv_ext_device).size() == 2);
        List<String> rows = deviceRows(devices.get());
        assertTrue(rows.toString(), rows.contains("101(" + first + ") 客房欢迎屏"));
        assertTrue(rows.toString(), rows.contains("102(" + second + ") 客房简洁屏"));

        // Unbind the first.
        int at = rows.indexOf("101(" + first + ") 客房欢迎屏");
        tap(row(devices.get(), R.id.lv_ext_device, at).findViewById(R.id.tv_unbind));
        waitToast("解绑成功");
        waitFor(() -> deviceRows(devices.get()).equals(Arrays.asList("102(" + second + ") 客房简洁屏")));
    }

    // ------------------------------------------------------------------ mistakes the screens check

    @Test
    public void roomAndRoomTypeFormsRefuseMissingOrWrongInput() {
        JsonObject hotel = newHotel();
        int typeId = addRoomType(hotel, "大床房");
        addRoom(hotel, "3", "301", typeId);
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));

        RoomManageActivity rooms = menu(list.get(), "房间管理", RoomManageActivity.class).get();
        waitFor(() -> shown(rooms, R.id.lv_roomlist).size() == 1);
        rooms.findViewById(R.id.tv_action).performClick();
        CreateRoomActivity form = open(rooms, CreateRoomActivity.class).get();
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("请选择房型", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rl_roomtype_name).performClick();
        pickInWheel(0);
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入楼层", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_room_floor)).setText("3");
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("请选择房间类型", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rl_room_type).performClick();
        pickInWheel(0);
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入起始房间号", ShadowToast.getTextOfLatestToast());
        // A number the hotel already has is refused by the gateway, and its message shown.
        ((EditText) form.findViewById(R.id.et_start_num)).setText("301");
        tap(form.findViewById(R.id.tv_action));
        waitToast("房间号已存在: 301(500)");

        RoomTypeManageActivity types = menu(list.get(), "房型管理", RoomTypeManageActivity.class).get();
        waitFor(() -> shown(types, R.id.lv_roomlist).size() == 1);
        // A room type still used by a room stays.
        tap(row(types, R.id.lv_roomlist, 0).findViewById(R.id.tv_delete));
        waitToast("房型下还有房间(301)，不能删除(500)");
        assertEquals(Arrays.asList("大床房"), shown(types, R.id.lv_roomlist));
        types.findViewById(R.id.tv_action).performClick();
        CreateRoomTypeActivity typeForm = open(types, CreateRoomTypeActivity.class).get();
        typeForm.findViewById(R.id.tv_create).performClick();
        assertEquals("请输入房型名称", ShadowToast.getTextOfLatestToast());
        ((EditText) typeForm.findViewById(R.id.et_roomtype_name)).setText("套房");
        typeForm.findViewById(R.id.tv_create).performClick();
        assertEquals("请选择入住类型", ShadowToast.getTextOfLatestToast());
        typeForm.findViewById(R.id.rl_checkin_type).performClick();
        pickInWheel(0);
        ((EditText) typeForm.findViewById(R.id.et_roomtype_num)).setText("2.5");
        typeForm.findViewById(R.id.tv_create).performClick();
        assertEquals("请输入正确的入住人数", ShadowToast.getTextOfLatestToast());
        assertEquals(1, call("/hotelOpenApi/roomType/getRoomType", obj("hotelId", str(hotel, "hotelId"))).getAsJsonArray().size());
    }

    @Test
    public void checkInAndOutRefuseMissingGuestOrRooms() {
        JsonObject hotel = newHotel();
        int typeId = addRoomType(hotel, "大床房");
        addRoom(hotel, "1", "101", typeId);
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));

        CheckInAndOutActivity in = menu(list.get(), "办理入住", CheckInAndOutActivity.class).get();
        RecyclerView grid = in.findViewById(R.id.rv_room_grid);
        waitFor(() -> recyclerTexts(grid, R.id.checkbox_room).size() == 1);
        in.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) in.findViewById(R.id.et_user_name)).setText("王五");
        in.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) in.findViewById(R.id.et_user_phone)).setText("13900000003");
        in.findViewById(R.id.tv_action).performClick();
        assertEquals("未选择房间", ShadowToast.getTextOfLatestToast());
        // Picked and unpicked again is nothing picked.
        clickRecycler(grid, 0);
        clickRecycler(grid, 0);
        assertEquals("提交", text(in, R.id.tv_action));
        in.findViewById(R.id.tv_action).performClick();
        assertEquals("未选择房间", ShadowToast.getTextOfLatestToast());
        // Without a face the rooms are checked in and the upload is skipped.
        clickRecycler(grid, 0);
        tap(in.findViewById(R.id.tv_action));
        waitToast("未录入人脸");
        assertEquals(Arrays.asList(1), roomStates(hotel, "101"));

        CheckInAndOutActivity out = menu(list.get(), "一键退房", CheckInAndOutActivity.class).get();
        waitFor(() -> recyclerTexts(out.findViewById(R.id.rv_room_grid), R.id.checkbox_room).size() == 1);
        out.findViewById(R.id.tv_action).performClick();
        assertEquals("未选择房间", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1), roomStates(hotel, "101"));
    }

    @Test
    public void tagAndDeviceScreensRefuseMissingInputAndWrongCodes() {
        JsonObject hotel = newHotel();
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        TagListActivity tags = menu(list.get(), "标签管理", TagListActivity.class).get();
        tags.findViewById(R.id.tv_action).performClick();
        TagListChooseActivity picker = open(tags, TagListChooseActivity.class).get();
        picker.findViewById(R.id.tv_action).performClick();
        CreateTagActivity create = open(picker, CreateTagActivity.class).get();
        create.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入标签名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_tag_name)).setText("壁灯");
        create.findViewById(R.id.tv_action).performClick();
        assertEquals("请选择标签类别", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("/tag/tagList", obj("hotelId", hotel.get("id").getAsInt())).getAsJsonArray().size());

        // A code that is not an external device's, and a scan given up, bind nothing.
        ActivityController<EXTDeviceListActivity> devices = menu(list.get(), "外部设备", EXTDeviceListActivity.class);
        ShadowToast.reset();
        scan(devices.get(), "http://example.com/not-a-device");
        assertEquals("二维码格式错误", ShadowToast.getTextOfLatestToast());
        scan(devices.get(), null);
        assertEquals(1, ShadowToast.shownToastCount());
        for (Intent next; (next = Shadows.shadowOf(devices.get()).getNextStartedActivity()) != null; ) {
            assertFalse(EXTRoomListActivity.class.getName().equals(next.getComponent() == null ? null
                    : next.getComponent().getClassName()));
        }
    }

    // ------------------------------------------------------------------ helpers: the app's screens

    /** Logs in, taps the hotel on Home and returns its room list once loaded. */
    private static ActivityController<RoomListActivity> openHotel(String hotelName) {
        HomeActivity home = TestSupport.login("admin", "123456");
        ListView hotels = ((PullToRefreshListView) home.findViewById(R.id.lv_hotel)).getRefreshableView();
        int[] at = {-1};
        waitFor(() -> {
            Adapter adapter = hotels.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof Hotel && hotelName.equals(((Hotel) item).getHotelName())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        hotels.performItemClick(null, at[0], 0);
        ActivityController<RoomListActivity> list = open(home, RoomListActivity.class);
        waitLoaded();
        assertEquals(hotelName, ((Toolbar) list.get().findViewById(R.id.toolbar)).getTitle().toString());
        return list;
    }

    /** Opens the room list's pop-up menu and taps the item with this label. */
    private static <T extends Activity> ActivityController<T> menu(RoomListActivity list, String label, Class<T> type) {
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.toolbar_room_add) != null);
        toolbar.getMenu().findItem(R.id.toolbar_room_add).getActionView().performClick();
        pickPopup(label);
        return open(list, type);
    }

    /** Starts, as Android would, the activity the given one started last, and keeps its controller. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("expected " + type.getSimpleName() + " to be started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The user comes back to the screen: it is paused, stopped and resumed again. */
    private static void back(ActivityController<?> controller) {
        controller.pause().stop().restart().start().resume();
    }

    private static void pickPopup(String label) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(((PopupWindowMenu.ItemData) items.getAdapter().getItem(i)).name)) {
                items.performItemClick(null, i, i);
                assertFalse(popup.isShowing());
                return;
            }
        }
        fail("no menu item " + label);
    }

    /** Taps the view; toasts shown before are forgotten, so the next one is its answer. */
    private static void tap(View view) {
        ShadowToast.reset();
        view.performClick();
    }

    /** Turns the open picker's wheel to the item and taps OK. */
    private static void pickInWheel(int index) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.wheelview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheelview)).setCurrentItem(index);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Types into a SearchView's field. */
    private static void type(View searchView, String text) {
        ((EditText) searchView.findViewById(R.id.et_search)).setText(text);
    }

    /** Pulls the list down from its top and lets go. */
    private static void pull(View view) {
        long t = System.currentTimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 40; y <= 910; y += 70) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 910, 0));
    }

    /** Scans a code from the device list: the scan stand-in reads it and hands it back. */
    private static void scan(EXTDeviceListActivity devices, String code) {
        devices.findViewById(R.id.tv_action).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(devices).getNextStartedActivityForResult();
        Shadows.shadowOf(devices).getNextStartedActivity();
        assertEquals(ScanKitActivity.class.getName(), started.intent.getComponent().getClassName());
        if (code != null) {
            ScanKitActivity.setNextResult(new HmsScan(code, HmsScan.PURE_TEXT_FORM));
        }
        ScanKitActivity scan = Robolectric.buildActivity(ScanKitActivity.class, started.intent).setup().get();
        assertTrue(scan.isFinishing());
        Shadows.shadowOf(devices).receiveResult(started.intent, Shadows.shadowOf(scan).getResultCode(),
                Shadows.shadowOf(scan).getResultIntent());
    }

    /** Scans the device's code, picks the room and the template, confirms; back on the device list. */
    private static void bindScanned(ActivityController<EXTDeviceListActivity> devices, String deviceId, String roomNo,
                                    String template) {
        scan(devices.get(), "{\"ExtType\":3,\"Id\":\"" + deviceId + "\"}");
        EXTRoomListActivity rooms = open(devices.get(), EXTRoomListActivity.class).get();
        waitFor(() -> shown(rooms, R.id.lv_roomlist).contains(roomNo));
        ListView roomList = ((PullToRefreshListView) rooms.findViewById(R.id.lv_roomlist)).getRefreshableView();
        roomList.performItemClick(null, shown(rooms, R.id.lv_roomlist).indexOf(roomNo) + 1, 0);
        EXTModelActivity models = open(rooms, EXTModelActivity.class).get();
        waitFor(() -> shown(models, R.id.lv_ext_model).contains(template));
        ListView modelList = models.findViewById(R.id.lv_ext_model);
        modelList.performItemClick(null, shown(models, R.id.lv_ext_model).indexOf(template), 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        waitToast("配置成功");
        // The device list is a single task: the one open gets the intent and reloads.
        Intent again = Shadows.shadowOf(models).getNextStartedActivity();
        assertEquals(EXTDeviceListActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(EXTDeviceListActivity.class));
        devices.newIntent(again);
    }

    private static int launchMode(Class<?> type) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                    new android.content.ComponentName(RuntimeEnvironment.getApplication(), type), 0).launchMode;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        TestSupport.waitFor("the screen", condition);
    }

    /** Waits until the screen's loading dialog has closed. */
    private static void waitLoaded() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void waitToast(String text) {
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The room numbers the room list shows. */
    private static List<String> shownRooms(RoomListActivity list) {
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_room)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof RoomGateway) out.add(((RoomGateway) item).getRoomNo());
        }
        return out;
    }

    private static ListView listView(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /** The items a list shows (header and footer rows left out), as their row texts. */
    private static List<String> shown(Activity activity, int id) {
        ListView lv = listView(activity, id);
        List<String> out = new ArrayList<>();
        int headers = lv.getHeaderViewsCount();
        for (int i = headers; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    private static Object item(Activity activity, int id, int position) {
        ListView lv = listView(activity, id);
        return lv.getAdapter().getItem(position + lv.getHeaderViewsCount());
    }

    /** A row of the list as it is drawn, to tap its parts. */
    private static View row(Activity activity, int id, int position) {
        ListView lv = listView(activity, id);
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    private static List<String> templateNames(ConfigModelActivity models) {
        List<String> out = new ArrayList<>();
        ListView lv = listView(models, R.id.lv_config_model);
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            out.add(((ConfigModel) lv.getAdapter().getItem(i)).getTemplateName());
        }
        return out;
    }

    private static List<String> deviceRows(EXTDeviceListActivity devices) {
        List<String> out = new ArrayList<>();
        ListView lv = devices.findViewById(R.id.lv_ext_device);
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_model)).getText());
        }
        return out;
    }

    /** The tags the tag list shows, as "category/name". */
    private static List<String> tagNames(ExpandableListView lv) {
        List<String> out = new ArrayList<>();
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < lv.getExpandableListAdapter().getChildrenCount(g); c++) {
                Tag tag = (Tag) lv.getExpandableListAdapter().getChild(g, c);
                out.add(tag.getCategoryName() + "/" + tag.getTagName());
            }
        }
        return out;
    }

    private static int[] findTag(ExpandableListView lv, String name) {
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < lv.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (name.equals(((Tag) lv.getExpandableListAdapter().getChild(g, c)).getTagName())) {
                    return new int[]{g, c};
                }
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /** Lays the recycler view out, so its rows exist as on screen. */
    private static void layOut(RecyclerView rv) {
        TestSupport.waitFor("layout", () -> true);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
    }

    private static void clickRecycler(RecyclerView rv, int position) {
        layOut(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.performClick();
        layOut(rv);
    }

    /** The texts of the recycler view's rows: of the view with this id in each, or the row itself. */
    private static List<String> recyclerTexts(RecyclerView rv, int id) {
        layOut(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder == null) continue;
            View v = id == 0 ? firstText(holder.itemView) : holder.itemView.findViewById(id);
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static View firstText(View v) {
        if (v instanceof TextView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText t = findEditText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers: data on the gateway

    private static synchronized String unique(String prefix) {
        return prefix + (System.currentTimeMillis() % 100000) + (++sSerial);
    }

    private static synchronized String uniqueMac() {
        return String.format("00AA%08X", (int) (System.nanoTime() & 0x7FFFFFFF) + (++sSerial));
    }

    /** A new hotel of its own for one test. */
    private static JsonObject newHotel() {
        return call("/hotelOpenApi/createAppHotel", obj("hotelName", unique("T5测试酒店"), "pmsClient", "XieZhuPms"))
                .getAsJsonObject();
    }

    private static JsonObject hotelNamed(String name) {
        return call("/hotelOpenApi/hotel/getHotelByIdOrName", obj("hotelName", name)).getAsJsonArray().get(0)
                .getAsJsonObject();
    }

    private static int addRoomType(JsonObject hotel, String name) {
        return call("/hotelOpenApi/roomType/addRoomType", obj("hotelId", str(hotel, "hotelId"), "roomTypeName", name,
                "checkinType", 1, "maxCount", 2)).getAsJsonObject().get("id").getAsInt();
    }

    private static int addRoom(JsonObject hotel, String floor, String no, int typeId) {
        return call("/hotelOpenApi/room/addRoom", obj("hotelId", str(hotel, "hotelId"), "roomFloor", floor, "roomNo", no,
                "roomTypeId", typeId, "roomCategory", "1")).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
    }

    private static JsonObject roomInfo(JsonObject hotel, String no) {
        JsonObject page = call("/hotelOpenApi/room/getRoomByPage", obj("hotelId", str(hotel, "hotelId"), "pageSize", 1000))
                .getAsJsonObject();
        for (JsonElement e : page.getAsJsonArray("list")) {
            if (no.equals(str(e.getAsJsonObject(), "roomNo"))) return e.getAsJsonObject();
        }
        throw new AssertionError("no room " + no);
    }

    private static List<Integer> roomStates(JsonObject hotel, String... numbers) {
        List<Integer> out = new ArrayList<>();
        for (String no : numbers) out.add(roomInfo(hotel, no).get("roomStatus").getAsInt());
        return out;
    }

    private static String firstOnline(JsonObject roomGateway) {
        return str(roomGateway.getAsJsonArray("gateways").get(0).getAsJsonObject(), "onLineStatus");
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Number) o.addProperty((String) pairs[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) pairs[i], (Boolean) v);
            else o.addProperty((String) pairs[i], String.valueOf(v));
        }
        return o;
    }

    /** Posts to the gateway stand-in as the admin account and returns the answer's data. */
    private static JsonElement call(String method, JsonObject body) {
        if (sToken == null) {
            sToken = "";
            JsonObject login = post("/login", obj("account", "admin", "password", md5("123456")));
            sToken = login.getAsJsonObject("data").get("access_token").getAsString();
        }
        JsonObject answer = post(method, body);
        assertEquals(method + ": " + answer, 0, answer.get("code").getAsInt());
        return answer.get("data");
    }

    private static JsonObject post(String method, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.gateway().getBaseUrl() + "/console" + method)
                    .openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setRequestProperty("Authorization", "Bearer " + sToken);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8.name())).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
