package com.config;

import static com.config.TestSupport.awaitToast;
import static com.config.TestSupport.listView;
import static com.config.TestSupport.pick;
import static com.config.TestSupport.pickOnWheel;
import static com.config.TestSupport.pickPopup;
import static com.config.TestSupport.tapForToast;
import static com.config.TestSupport.text;
import static com.config.TestSupport.type;
import static com.config.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.config.activity.CheckInAndOutActivity;
import com.config.activity.ConfigModelActivity;
import com.config.activity.CreateRoomActivity;
import com.config.activity.CreateRoomTypeActivity;
import com.config.activity.CreateTagActivity;
import com.config.activity.EXTDeviceListActivity;
import com.config.activity.EXTModelActivity;
import com.config.activity.EXTRoomListActivity;
import com.config.activity.RoomDetailActivity;
import com.config.activity.RoomListActivity;
import com.config.activity.RoomManageActivity;
import com.config.activity.RoomTypeManageActivity;
import com.config.activity.TagListActivity;
import com.config.activity.TagListChooseActivity;
import com.config.model.ConfigModel;
import com.config.model.RoomGateway;
import com.config.model.RoomInfo;
import com.config.model.Tag;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * The one hotel every run shares. The room-list test works in it and keeps its rooms apart
     * with unique numbers; each other test makes a hotel of its own.
     */
    private static final String SEED_HOTEL = TestSupport.HOTEL_NAME;

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    // ------------------------------------------------------------------ room list

    @Test
    public void roomListFiltersByTabSearchesRefreshesAndOpensRoom() {
        // The B and U suffixes tell the room that will get a gateway from the one that will not;
        // both start with the same two characters, which the search below relies on.
        String bound = unique("T5B");
        String unbound = unique("T5U");
        JsonObject seed = hotelNamed(SEED_HOTEL);
        // Takes the first room type of the seed hotel, so new rooms can be added without creating
        // a type. hotelOpenApi calls take the string "hotelId", while gateway calls take the
        // numeric "id".
        int typeId = call("/hotelOpenApi/roomType/getRoomType", obj("hotelId", str(seed, "hotelId")))
                .getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
        // The returned id of this room is what the gateway record below attaches to.
        int boundId = addRoom(seed, "9", bound, typeId);
        addRoom(seed, "9", unbound, typeId);
        call("/gateway/addGatewayConfig", obj("hotelId", seed.get("id").getAsInt(), "roomId", boundId,
                "productLine", 1, "macAddress", TestSupport.newMac(), "gatewayName", bound + "主机"));

        ActivityController<RoomListActivity> list = openHotel(SEED_HOTEL);
        RoomListActivity screen = list.get();
        // The first load is asynchronous; this waits until the list has fetched the newly added
        // room.
        waitFor(() -> shownRooms(screen).contains(bound));
        // The expected contents of every tab are worked out from the gateway's own list, in its
        // order. assertEquals on lists therefore also checks that the screen keeps that order.
        JsonArray all = call("/gateway/listGatewaysConfig", obj("hotelId", seed.get("id").getAsInt())).getAsJsonArray();

        // Tab labels as the pop-up shows them: all, with host, without host, online, offline. The
        // predicates below match them index by index.
        String[] tabs = {"所有", "有主机", "无主机", "在线", "离线"};
        List<Predicate<JsonObject>> rules = Arrays.asList(
                r -> true,
                r -> r.getAsJsonArray("gateways").size() > 0,
                r -> r.getAsJsonArray("gateways").size() == 0,
                r -> r.getAsJsonArray("gateways").size() > 0 && "1".equals(firstOnline(r)),
                r -> r.getAsJsonArray("gateways").size() > 0 && !"1".equals(firstOnline(r)));
        // For each tab: open the filter pop-up, pick the tab, check that the header names it, then
        // compare the shown room numbers with the filtered gateway list.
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
        // Search works on top of the active filter, so the filter is reset to all rooms first.
        pickPopup("所有");
        // Typing "t5" for a number that starts with "T5" checks that the search ignores case and
        // matches part of the number; both seeded rooms must stay.
        type(screen, R.id.et_search, bound.substring(0, 2).toLowerCase());
        List<String> found = shownRooms(screen);
        assertTrue(found.contains(bound) && found.contains(unbound));
        // Every remaining row must contain the searched text, compared case-insensitively as on
        // screen.
        for (String no : found) assertTrue(no, no.toLowerCase().contains(bound.substring(0, 2).toLowerCase()));
        // The full number of the bound room narrows the list to that room alone.
        type(screen, R.id.et_search, bound);
        assertEquals(Arrays.asList(bound), shownRooms(screen));

        // A room added meanwhile shows after a pull down on the list.
        String added = bound + "X";
        // Adding the room on the gateway alone does not change the screen; clearing the search
        // only re-filters what was already loaded.
        addRoom(seed, "9", added, typeId);
        type(screen, R.id.et_search, "");
        assertFalse(shownRooms(screen).contains(added));
        // Only the pull-to-refresh gesture fetches again, after which the new room appears.
        TestSupport.pullDown(screen.findViewById(R.id.lv_room));
        waitFor(() -> shownRooms(screen).contains(added));

        // A room opens its detail with its gateway.
        ListView rooms = TestSupport.listView(screen, R.id.lv_room);
        // shownRooms drops items that are not RoomGateway, so the adapter position is the room's
        // index plus one, for the single leading row that is not a room.
        rooms.performItemClick(null, shownRooms(screen).indexOf(bound) + 1, 0);
        // Peeks without consuming, so TestSupport.next below can still start this same intent.
        Intent detail = Shadows.shadowOf(screen).peekNextStartedActivity();
        assertEquals(bound, ((RoomGateway) detail.getSerializableExtra("RoomGateway")).getRoomNo());
        // The detail screen gets both the room and its gateway configuration as serializable
        // extras.
        assertNotNull(detail.getSerializableExtra("RoomGatewayCfg"));
        assertNotNull(TestSupport.next(screen, RoomDetailActivity.class));
    }

    // ------------------------------------------------------------------ rooms

    @Test
    public void roomsAddedEditedAndDeletedShowInBothLists() {
        // Two room types let the edit step switch from one type to the other.
        JsonObject hotel = newHotel();
        addRoomType(hotel, "大床房");
        addRoomType(hotel, "双床房");
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        // Room management is reached only through the room list's pop-up menu.
        ActivityController<RoomManageActivity> manage = menu(list.get(), "房间管理", RoomManageActivity.class);
        RoomManageActivity rooms = manage.get();

        // Two rooms at once: 501 to 502 on floor 5, type and category picked from the gateway.
        rooms.findViewById(R.id.tv_action).performClick();
        // Picks up the activity that the tap on tv_action asked to start.
        ActivityController<CreateRoomActivity> create = TestSupport.start(rooms, CreateRoomActivity.class);
        CreateRoomActivity form = create.get();
        form.findViewById(R.id.rl_roomtype_name).performClick();
        // Wheel pickers are filled from the hotel's room types on the gateway; 客房 below is a room
        // category, a separate field.
        pickOnWheel("双床房");
        assertEquals("双床房", text(form, R.id.tv_roomtype_name));
        form.findViewById(R.id.rl_room_type).performClick();
        pickOnWheel("客房");
        assertEquals("客房", text(form, R.id.tv_room_type));
        type(form, R.id.et_room_floor, "5");
        type(form, R.id.et_start_num, "501");
        // A start and end number make a range; 501 to 502 creates two rooms in one submit.
        type(form, R.id.et_end_num, "502");
        tapForToast(form.findViewById(R.id.tv_action), "创建成功");
        // The form's controller is run down to destroy by the test, so only the management screen
        // stays active.
        create.pause().stop().destroy();
        back(manage);
        // After back(), the management list reloads and must show exactly the two new rooms.
        waitFor(() -> shown(rooms, R.id.lv_roomlist).equals(Arrays.asList("501", "502")));

        // Edit 501: another floor, number and room type.
        RoomInfo first = (RoomInfo) item(rooms, R.id.lv_roomlist, 0);
        row(rooms, R.id.lv_roomlist, 0).findViewById(R.id.ll_item).performClick();
        ActivityController<CreateRoomActivity> edit = TestSupport.start(rooms, CreateRoomActivity.class);
        CreateRoomActivity editForm = edit.get();
        // The edit form comes prefilled from the tapped room: its number and room type.
        assertEquals("501", text(editForm, R.id.et_start_num));
        assertEquals("双床房", text(editForm, R.id.tv_roomtype_name));
        type(editForm, R.id.et_room_floor, "6");
        type(editForm, R.id.et_start_num, "601");
        editForm.findViewById(R.id.rl_roomtype_name).performClick();
        pickOnWheel("大床房");
        tapForToast(editForm.findViewById(R.id.tv_action), "修改成功");
        // Saving an edit closes the form by itself, unlike the create path above.
        assertTrue(editForm.isFinishing());
        back(manage);
        waitFor(() -> shown(rooms, R.id.lv_roomlist).equals(Arrays.asList("502", "601")));
        JsonObject saved = roomInfo(hotel, "601");
        // Same id, new floor and type on the gateway: the edit was saved in place.
        assertEquals(first.getId(), saved.get("id").getAsInt());
        assertEquals("6", str(saved, "roomFloor"));
        assertEquals("大床房", str(saved, "roomTypeName"));

        // Delete 502, found by a search; cleared, the search no longer shows it.
        type(rooms, R.id.et_search, "50");
        tapForToast(row(rooms, R.id.lv_roomlist, 0).findViewById(R.id.tv_delete), "删除成功");
        // Clearing the search must not bring 502 back, since it was deleted on the gateway, not
        // just hidden.
        type(rooms, R.id.et_search, "");
        assertEquals(Arrays.asList("601"), shown(rooms, R.id.lv_roomlist));

        // The hotel's room list shows the same rooms on return.
        manage.pause().stop().destroy();
        // The room list under the management screen reloads on return and agrees with it.
        back(list);
        waitFor(() -> shownRooms(list.get()).equals(Arrays.asList("601")));
    }

    // ------------------------------------------------------------------ room types

    @Test
    public void roomTypesAddedEditedAndDeleted() {
        // No room types are seeded; all come from the form.
        JsonObject hotel = newHotel();
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        ActivityController<RoomTypeManageActivity> manage = menu(list.get(), "房型管理", RoomTypeManageActivity.class);
        RoomTypeManageActivity types = manage.get();

        // "Continue" keeps the form open for the next type; "create" closes it.
        types.findViewById(R.id.tv_action).performClick();
        ActivityController<CreateRoomTypeActivity> create = TestSupport.start(types, CreateRoomTypeActivity.class);
        CreateRoomTypeActivity form = create.get();
        type(form, R.id.et_roomtype_name, "海景房");
        form.findViewById(R.id.rl_checkin_type).performClick();
        pickOnWheel("日租房");
        type(form, R.id.et_roomtype_num, "3");
        // tv_continue saves and keeps the form open, clearing the name for the next entry;
        // tv_create saves and closes.
        tapForToast(form.findViewById(R.id.tv_continue), "创建成功");
        assertFalse(form.isFinishing());
        assertEquals("", text(form, R.id.et_roomtype_name));
        type(form, R.id.et_roomtype_name, "休息房");
        form.findViewById(R.id.rl_checkin_type).performClick();
        pickOnWheel("钟点房");
        tapForToast(form.findViewById(R.id.tv_create), "创建成功");
        assertTrue(form.isFinishing());
        back(manage);
        // Both types appear in the order they were created.
        waitFor(() -> shown(types, R.id.lv_roomlist).equals(Arrays.asList("海景房", "休息房")));

        // Edit the first: its fields come prefilled, the new name is saved.
        row(types, R.id.lv_roomlist, 0).findViewById(R.id.ll_item).performClick();
        // Tapping a row opens the same form in edit mode.
        CreateRoomTypeActivity edit = TestSupport.start(types, CreateRoomTypeActivity.class).get();
        assertEquals("日租房", text(edit, R.id.tv_checkin_type));
        // The maximum count of 3 typed for the first type comes back prefilled.
        assertEquals("3", text(edit, R.id.et_roomtype_num));
        type(edit, R.id.et_roomtype_name, "豪华海景房");
        tapForToast(edit.findViewById(R.id.tv_action), "保存成功");
        back(manage);
        waitFor(() -> shown(types, R.id.lv_roomlist).equals(Arrays.asList("豪华海景房", "休息房")));

        // Delete the second.
        tapForToast(row(types, R.id.lv_roomlist, 1).findViewById(R.id.tv_delete), "删除成功");
        // The delete removes the row locally; the gateway is then checked to hold only the renamed
        // type.
        assertEquals(Arrays.asList("豪华海景房"), shown(types, R.id.lv_roomlist));
        JsonArray left = call("/hotelOpenApi/roomType/getRoomType", obj("hotelId", str(hotel, "hotelId"))).getAsJsonArray();
        assertEquals(1, left.size());
        assertEquals("豪华海景房", str(left.get(0).getAsJsonObject(), "roomTypeName"));
        // The rename kept maxCount, which was not touched in the edit.
        assertEquals(3, left.get(0).getAsJsonObject().get("maxCount").getAsInt());
    }

    // ------------------------------------------------------------------ tags

    @Test
    public void tagsPickedFromLibraryCreatedListedByCategoryAndDeleted() {
        JsonObject hotel = newHotel();
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        ActivityController<TagListActivity> tagList = menu(list.get(), "标签管理", TagListActivity.class);
        TagListActivity tags = tagList.get();
        // A fresh hotel has no tags, so the list shows its no-data toast first.
        awaitToast("未能找到标签数据");

        // Two tags of the library's first category, saved at once.
        tags.findViewById(R.id.tv_action).performClick();
        ActivityController<TagListChooseActivity> choose = TestSupport.start(tags, TagListChooseActivity.class);
        TagListChooseActivity picker = choose.get();
        RecyclerView rvTag = picker.findViewById(R.id.rv_tag);
        // The library's tags load asynchronously; at least two are needed to pick the first two.
        waitFor(() -> recyclerTexts(rvTag, R.id.tv_tag_name).size() >= 2);
        // The library's first category, which the picked tags will be listed under.
        String category = recyclerTexts(picker.findViewById(R.id.rv_category), R.id.tv_tag_category).get(0);
        List<String> offered = recyclerTexts(rvTag, R.id.tv_tag_name);
        clickRecycler(rvTag, 0);
        clickRecycler(rvTag, 1);
        // The action button counts the picked tags, "(2)" here, and after saving falls back to the
        // new-tag label.
        assertEquals("添加标签(2)", text(picker, R.id.tv_action));
        tapForToast(picker.findViewById(R.id.tv_action), "添加成功");
        assertEquals("新建标签", text(picker, R.id.tv_action));

        // With nothing picked the action creates a tag of its own.
        picker.findViewById(R.id.tv_action).performClick();
        CreateTagActivity create = TestSupport.start(picker, CreateTagActivity.class).get();
        String own = unique("挂灯");
        type(create, R.id.et_tag_name, own);
        // The create form loads its categories before the category picker can be used.
        waitLoaded();
        create.findViewById(R.id.rl_device_type).performClick();
        // A tag category picked from a plain list, not a wheel; the form shows it back.
        pick("窗帘");
        assertEquals("窗帘", text(create, R.id.tv_device_type));
        tapForToast(create.findViewById(R.id.tv_action), "创建成功");

        // Back on the tag list: the three tags under their categories.
        choose.pause().stop().destroy();
        back(tagList);
        ExpandableListView lv = tags.findViewById(R.id.lv_device);
        // Three tags in all: the two from the library and the created one.
        waitFor(() -> tagNames(lv).size() == 3);
        // Each tag is listed under its category, which tagNames renders as "category/name".
        assertTrue(tagNames(lv).containsAll(Arrays.asList(category + "/" + offered.get(0),
                category + "/" + offered.get(1), "窗帘/" + own)));

        // Delete the own tag.
        int[] at = findTag(lv, own);
        // A freshly built child view carries the delete button's listener for that tag.
        View child = lv.getExpandableListAdapter().getChildView(at[0], at[1], false, null, lv);
        tapForToast(child.findViewById(R.id.tv_delete), "删除成功");
        assertEquals(2, tagNames(lv).size());
        // The gateway agrees: two tags remain.
        assertEquals(2, call("/tag/tagList", obj("hotelId", hotel.get("id").getAsInt())).getAsJsonArray().size());
    }

    // ------------------------------------------------------------------ check-in and check-out

    @Test
    public void checkInWithFaceThenCheckOutSeveralRooms() {
        JsonObject hotel = newHotel();
        // Three rooms on two floors, so the floor tabs and picks spanning floors can be tested.
        int typeId = addRoomType(hotel, "大床房");
        addRoom(hotel, "1", "101", typeId);
        addRoom(hotel, "1", "102", typeId);
        addRoom(hotel, "2", "201", typeId);
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));

        CheckInAndOutActivity in = menu(list.get(), "办理入住", CheckInAndOutActivity.class).get();
        RecyclerView floors = in.findViewById(R.id.rv_floor);
        RecyclerView grid = in.findViewById(R.id.rv_room_grid);
        // Floor rows have no fixed text id; 0 makes recyclerTexts take each row's first TextView.
        waitFor(() -> recyclerTexts(floors, 0).equals(Arrays.asList("1", "2")));
        // The grid starts on the first floor.
        assertEquals(Arrays.asList("101", "102"), recyclerTexts(grid, R.id.checkbox_room));
        type(in, R.id.et_user_name, "李四");
        type(in, R.id.et_user_phone, "13900000002");
        // Tapping the photo view takes the guest's face, which the submit then uploads.
        in.findViewById(R.id.iv_photo).performClick();
        clickRecycler(grid, 0);
        // Switching to floor 2 shows only 201. The pick of 101 is kept, so the count below reaches
        // 2.
        clickRecycler(floors, 1);
        assertEquals(Arrays.asList("201"), recyclerTexts(grid, R.id.checkbox_room));
        clickRecycler(grid, 0);
        assertEquals("提交(2)", text(in, R.id.tv_action));
        tapForToast(in.findViewById(R.id.tv_action), "人脸上传成功");
        // 101 and 201 are checked in (status 1); 102 stays free (0).
        assertEquals(Arrays.asList(1, 0, 1), roomStates(hotel, "101", "102", "201"));
        // The next guest has no face taken: the last guest's face is not uploaded for them.
        type(in, R.id.et_user_name, "张三");
        type(in, R.id.et_user_phone, "13900000004");
        clickRecycler(floors, 0);
        clickRecycler(grid, 1);
        // After this, 102 is occupied too.
        tapForToast(in.findViewById(R.id.tv_action), "未录入人脸");

        // Check-out offers only the occupied rooms; all of them are picked at once.
        CheckInAndOutActivity out = menu(list.get(), "一键退房", CheckInAndOutActivity.class).get();
        RecyclerView outGrid = out.findViewById(R.id.rv_room_grid);
        // Check-out lists only occupied rooms; floor 1 now shows both 101 and 102.
        waitFor(() -> recyclerTexts(outGrid, R.id.checkbox_room).equals(Arrays.asList("101", "102")));
        // The guest name and phone section is hidden in check-out mode.
        assertEquals(View.GONE, out.findViewById(R.id.ll_check_in).getVisibility());
        ((CheckBox) out.findViewById(R.id.checkbox_all)).setChecked(true);
        assertEquals("提交(3)", text(out, R.id.tv_action));
        tapForToast(out.findViewById(R.id.tv_action), "办理成功");
        // All three rooms are free again.
        assertEquals(Arrays.asList(0, 0, 0), roomStates(hotel, "101", "102", "201"));
    }

    // ------------------------------------------------------------------ configuration templates

    @Test
    public void configTemplatesListedRenamedAndDeleted() {
        JsonObject hotel = newHotel();
        int typeId = addRoomType(hotel, "大床房");
        int a = addRoom(hotel, "1", "101", typeId);
        int b = addRoom(hotel, "1", "102", typeId);
        // Each room gets a one-device configuration saved with isSaveTemplate, which makes the
        // gateway create one template per room.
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
        // Templates are named after their room number followed by 模板 (template).
        assertEquals(Arrays.asList("101模板", "102模板"), templateNames(models));

        // Rename the first through its dialog.
        row(models, R.id.lv_config_model, 0).findViewById(R.id.tv_rename).performClick();
        // The rename button opens an AlertDialog with one text field.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = TestSupport.dialogField();
        // Leading and trailing spaces are typed so that trimming on save can be checked below.
        name.setText("  标准模板 ");
        tapForToast(rename.getButton(AlertDialog.BUTTON_POSITIVE), "提交成功");
        // The saved name has no surrounding spaces.
        assertEquals(Arrays.asList("标准模板", "102模板"), templateNames(models));

        // Delete the second.
        tapForToast(row(models, R.id.lv_config_model, 1).findViewById(R.id.tv_delete), "删除成功");
        assertEquals(Arrays.asList("标准模板"), templateNames(models));
        // The gateway holds only the renamed template.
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
        // The screen is kept as a controller because bindScanned hands it a new intent.
        ActivityController<EXTDeviceListActivity> devices = menu(list.get(), "外部设备", EXTDeviceListActivity.class);
        // Two unique device ids, so rows from other runs cannot match.
        String first = unique("SCR");
        String second = unique("SCR");

        bindScanned(devices, first, "101", "客房欢迎屏");
        // Each bind ends with the list reloading; this waits for the new row.
        waitFor(() -> shown(devices.get(), R.id.lv_ext_device).size() == 1);
        bindScanned(devices, second, "102", "客房简洁屏");
        waitFor(() -> shown(devices.get(), R.id.lv_ext_device).size() == 2);
        List<String> rows = deviceRows(devices.get());
        // Each row reads "room(device id) template", built from tv_name and tv_model.
        assertTrue(rows.toString(), rows.contains("101(" + first + ") 客房欢迎屏"));
        assertTrue(rows.toString(), rows.contains("102(" + second + ") 客房简洁屏"));

        // Unbind the first.
        int at = rows.indexOf("101(" + first + ") 客房欢迎屏");
        tapForToast(row(devices.get(), R.id.lv_ext_device, at).findViewById(R.id.tv_unbind), "解绑成功");
        waitFor(() -> deviceRows(devices.get()).equals(Arrays.asList("102(" + second + ") 客房简洁屏")));
    }

    // ------------------------------------------------------------------ mistakes the screens check

    @Test
    public void roomAndRoomTypeFormsRefuseMissingOrWrongInput() {
        // One existing room, 301, so a duplicate number can be refused.
        JsonObject hotel = newHotel();
        int typeId = addRoomType(hotel, "大床房");
        addRoom(hotel, "3", "301", typeId);
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));

        RoomManageActivity rooms = menu(list.get(), "房间管理", RoomManageActivity.class).get();
        waitFor(() -> shown(rooms, R.id.lv_roomlist).size() == 1);
        rooms.findViewById(R.id.tv_action).performClick();
        CreateRoomActivity form = TestSupport.start(rooms, CreateRoomActivity.class).get();
        // Each tap reports only the first missing field, in this order: room type, floor, room
        // category, start number.
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("请选择房型", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rl_roomtype_name).performClick();
        pickOnWheel("大床房");
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入楼层", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_room_floor, "3");
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("请选择房间类型", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.rl_room_type).performClick();
        pickOnWheel("客房");
        form.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入起始房间号", ShadowToast.getTextOfLatestToast());
        // A number the hotel already has is refused by the gateway, and its message shown.
        type(form, R.id.et_start_num, "301");
        // Gateway errors are shown as the message followed by the code in parentheses.
        tapForToast(form.findViewById(R.id.tv_action), "房间号已存在: 301(500)");

        RoomTypeManageActivity types = menu(list.get(), "房型管理", RoomTypeManageActivity.class).get();
        // The type screen is opened from the same room list while the room form is still on top.
        waitFor(() -> shown(types, R.id.lv_roomlist).size() == 1);
        // A room type still used by a room stays.
        tapForToast(row(types, R.id.lv_roomlist, 0).findViewById(R.id.tv_delete), "房型下还有房间(301)，不能删除(500)");
        assertEquals(Arrays.asList("大床房"), shown(types, R.id.lv_roomlist));
        types.findViewById(R.id.tv_action).performClick();
        CreateRoomTypeActivity typeForm = TestSupport.start(types, CreateRoomTypeActivity.class).get();
        // Checks run in this order: name, then check-in type, then guest count.
        typeForm.findViewById(R.id.tv_create).performClick();
        assertEquals("请输入房型名称", ShadowToast.getTextOfLatestToast());
        type(typeForm, R.id.et_roomtype_name, "套房");
        typeForm.findViewById(R.id.tv_create).performClick();
        assertEquals("请选择入住类型", ShadowToast.getTextOfLatestToast());
        typeForm.findViewById(R.id.rl_checkin_type).performClick();
        pickOnWheel("日租房");
        // A fractional guest count is refused by the form before anything is sent.
        type(typeForm, R.id.et_roomtype_num, "2.5");
        typeForm.findViewById(R.id.tv_create).performClick();
        assertEquals("请输入正确的入住人数", ShadowToast.getTextOfLatestToast());
        // None of the refused forms reached the gateway: only the seeded type exists.
        assertEquals(1, call("/hotelOpenApi/roomType/getRoomType", obj("hotelId", str(hotel, "hotelId"))).getAsJsonArray().size());
    }

    /**
     * One room is enough to test picking and unpicking.
     */
    @Test
    public void checkInAndOutRefuseMissingGuestOrRooms() {
        JsonObject hotel = newHotel();
        int typeId = addRoomType(hotel, "大床房");
        addRoom(hotel, "1", "101", typeId);
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));

        CheckInAndOutActivity in = menu(list.get(), "办理入住", CheckInAndOutActivity.class).get();
        RecyclerView grid = in.findViewById(R.id.rv_room_grid);
        waitFor(() -> recyclerTexts(grid, R.id.checkbox_room).size() == 1);
        // Empty name, empty phone and no room are each reported in turn.
        in.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(in, R.id.et_user_name, "王五");
        in.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(in, R.id.et_user_phone, "13900000003");
        in.findViewById(R.id.tv_action).performClick();
        assertEquals("未选择房间", ShadowToast.getTextOfLatestToast());
        // Picked and unpicked again is nothing picked.
        clickRecycler(grid, 0);
        // A second tap on the same room unpicks it, and the label drops its count.
        clickRecycler(grid, 0);
        assertEquals("提交", text(in, R.id.tv_action));
        in.findViewById(R.id.tv_action).performClick();
        assertEquals("未选择房间", ShadowToast.getTextOfLatestToast());
        // Without a face the rooms are checked in and the upload is skipped.
        clickRecycler(grid, 0);
        // Without a face, the room is still checked in; only the upload is skipped.
        tapForToast(in.findViewById(R.id.tv_action), "未录入人脸");
        assertEquals(Arrays.asList(1), roomStates(hotel, "101"));

        CheckInAndOutActivity out = menu(list.get(), "一键退房", CheckInAndOutActivity.class).get();
        waitFor(() -> recyclerTexts(out.findViewById(R.id.rv_room_grid), R.id.checkbox_room).size() == 1);
        // Check-out with no room picked is refused and the room stays occupied.
        out.findViewById(R.id.tv_action).performClick();
        assertEquals("未选择房间", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1), roomStates(hotel, "101"));
    }

    /**
     * Neither the tag form nor the external-device scan may change anything on the gateway when
     * input is missing or wrong.
     */
    @Test
    public void tagAndDeviceScreensRefuseMissingInputAndWrongCodes() {
        JsonObject hotel = newHotel();
        ActivityController<RoomListActivity> list = openHotel(str(hotel, "hotelName"));
        TagListActivity tags = menu(list.get(), "标签管理", TagListActivity.class).get();
        tags.findViewById(R.id.tv_action).performClick();
        TagListChooseActivity picker = TestSupport.start(tags, TagListChooseActivity.class).get();
        picker.findViewById(R.id.tv_action).performClick();
        CreateTagActivity create = TestSupport.start(picker, CreateTagActivity.class).get();
        // Name is checked before category.
        create.findViewById(R.id.tv_action).performClick();
        assertEquals("请输入标签名称", ShadowToast.getTextOfLatestToast());
        type(create, R.id.et_tag_name, "壁灯");
        create.findViewById(R.id.tv_action).performClick();
        assertEquals("请选择标签类别", ShadowToast.getTextOfLatestToast());
        // Nothing was created on the gateway.
        assertEquals(0, call("/tag/tagList", obj("hotelId", hotel.get("id").getAsInt())).getAsJsonArray().size());

        // A code that is not an external device's, and a scan given up, bind nothing.
        ActivityController<EXTDeviceListActivity> devices = menu(list.get(), "外部设备", EXTDeviceListActivity.class);
        // Clears earlier toasts so that the count below covers only these two scans.
        ShadowToast.reset();
        // A code that is not JSON in the external-device format is refused with a format-error
        // toast.
        scan(devices, "http://example.com/not-a-device");
        assertEquals("二维码格式错误", ShadowToast.getTextOfLatestToast());
        // A null code is a scan that was given up; it adds no toast, so the count stays at one.
        scan(devices, null);
        assertEquals(1, ShadowToast.shownToastCount());
        // Drains every activity started from the device list; none of them may be the room picker
        // that a valid code would open.
        for (Intent next; (next = Shadows.shadowOf(devices.get()).getNextStartedActivity()) != null; ) {
            assertFalse(EXTRoomListActivity.class.getName().equals(next.getComponent() == null ? null
                    : next.getComponent().getClassName()));
        }
    }

    // ------------------------------------------------------------------ helpers: the app's screens

    /** Logs in, taps the hotel on Home and returns its room list once loaded. */
    private static ActivityController<RoomListActivity> openHotel(String hotelName) {
        // Logs in afresh and taps the hotel on Home; TestSupport.openHotel returns the room list's
        // controller.
        ActivityController<RoomListActivity> list = TestSupport.openHotel(TestSupport.login("admin", "123456"), hotelName);
        // Waits for the room list's loading dialog to close, so callers start from loaded data.
        waitLoaded();
        assertEquals(hotelName, TestSupport.title(list.get()));
        return list;
    }

    /** Opens the room list's pop-up menu and taps the item with this label. */
    private static <T extends Activity> ActivityController<T> menu(RoomListActivity list, String label, Class<T> type) {
        // The toolbar's add action opens the pop-up menu; the label picks the entry.
        TestSupport.tap(TestSupport.actionView(list, R.id.toolbar_room_add));
        TestSupport.pickPopup(label);
        // Returns the controller of whatever activity the menu entry started, cast to the expected
        // type.
        return TestSupport.start(list, type);
    }

    /** The user comes back to the screen: it is paused, stopped and resumed again. */
    private static void back(ActivityController<?> controller) {
        // The sequence a screen underneath goes through when the one on top closes; tests rely on
        // lists being refreshed after it.
        controller.pause().stop().restart().start().resume();
    }

    /** Scans a code from the device list: the scan stand-in reads it and hands it back. */
    private static void scan(ActivityController<EXTDeviceListActivity> devices, String code) {
        TestSupport.scan(devices, devices.get().findViewById(R.id.tv_action), code, HmsScan.PURE_TEXT_FORM);
    }

    /** Scans the device's code, picks the room and the template, confirms; back on the device list. */
    private static void bindScanned(ActivityController<EXTDeviceListActivity> devices, String deviceId, String roomNo,
                                    String template) {
        // The external-device code is JSON with ExtType 3 and the device's id; it opens the room
        // picker.
        scan(devices, "{\"ExtType\":3,\"Id\":\"" + deviceId + "\"}");
        EXTRoomListActivity rooms = TestSupport.start(devices.get(), EXTRoomListActivity.class).get();
        waitFor(() -> shown(rooms, R.id.lv_roomlist).contains(roomNo));
        ListView roomList = TestSupport.listView(rooms, R.id.lv_roomlist);
        // shown() drops header rows, so the room's adapter position is its index plus one.
        roomList.performItemClick(null, shown(rooms, R.id.lv_roomlist).indexOf(roomNo) + 1, 0);
        EXTModelActivity models = TestSupport.start(rooms, EXTModelActivity.class).get();
        waitFor(() -> shown(models, R.id.lv_ext_model).contains(template));
        // A search for a template that does not exist must empty the list, and clearing it must
        // bring the template back.
        type(models, R.id.et_search, "无此模板");
        waitFor(() -> shown(models, R.id.lv_ext_model).isEmpty());
        type(models, R.id.et_search, "");
        waitFor(() -> shown(models, R.id.lv_ext_model).contains(template));
        ListView modelList = models.findViewById(R.id.lv_ext_model);
        // No offset here: the template list is tapped at the index shown() gives.
        modelList.performItemClick(null, shown(models, R.id.lv_ext_model).indexOf(template), 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog's positive button binds the device and shows the success toast.
        tapForToast(confirm.getButton(AlertDialog.BUTTON_POSITIVE), "配置成功");
        // The device list is a single task: the one open gets the intent and reloads.
        Intent again = Shadows.shadowOf(models).getNextStartedActivity();
        assertEquals(EXTDeviceListActivity.class.getName(), again.getComponent().getClassName());
        // The manifest's launch mode is checked because the hand-off below relies on it.
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(EXTDeviceListActivity.class));
        // Robolectric does not route the intent to the open instance by itself, so it is delivered
        // to the device list's controller as Android would for a singleTask activity.
        devices.newIntent(again);
    }

    /**
     * Reads launchMode from the manifest through the PackageManager; any lookup failure fails the
     * test.
     */
    private static int launchMode(Class<?> type) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                    new android.content.ComponentName(RuntimeEnvironment.getApplication(), type), 0).launchMode;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * All waits in this class share one description, "the screen", in timeout messages.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        TestSupport.waitFor("the screen", condition);
    }

    /** Waits until the screen's loading dialog has closed. */
    private static void waitLoaded() {
        // A null latest dialog means none was ever shown, which also counts as loaded.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The room numbers the room list shows. */
    private static List<String> shownRooms(RoomListActivity list) {
        // Only RoomGateway items are kept, so header, footer or other rows never appear in the
        // result.
        ListView lv = TestSupport.listView(list, R.id.lv_room);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof RoomGateway) out.add(((RoomGateway) item).getRoomNo());
        }
        return out;
    }

    /** The items a list shows (header and footer rows left out), as their row texts. */
    private static List<String> shown(Activity activity, int id) {
        // Builds each row anew with getView and reads its tv_name; rows between the headers and
        // the footers are the items.
        ListView lv = listView(activity, id);
        List<String> out = new ArrayList<>();
        int headers = lv.getHeaderViewsCount();
        for (int i = headers; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    /**
     * Turns a position among the items into an adapter position by adding the header count.
     */
    private static Object item(Activity activity, int id, int position) {
        ListView lv = listView(activity, id);
        return lv.getAdapter().getItem(position + lv.getHeaderViewsCount());
    }

    /** A row of the list as it is drawn, to tap its parts. */
    private static View row(Activity activity, int id, int position) {
        // The row is built fresh from the adapter, so taps on its parts run the listeners the
        // adapter set for that item.
        ListView lv = listView(activity, id);
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    /**
     * Reads the models, not the views, skipping headers; the template list is read without a
     * footer offset.
     */
    private static List<String> templateNames(ConfigModelActivity models) {
        List<String> out = new ArrayList<>();
        ListView lv = listView(models, R.id.lv_config_model);
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            out.add(((ConfigModel) lv.getAdapter().getItem(i)).getTemplateName());
        }
        return out;
    }

    /**
     * Starts at 0 with no header offset and stops before any footers.
     */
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
        // Reads tag models straight from the adapter, so groups need not be expanded.
        List<String> out = new ArrayList<>();
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < lv.getExpandableListAdapter().getChildrenCount(g); c++) {
                Tag tag = (Tag) lv.getExpandableListAdapter().getChild(g, c);
                out.add(tag.getCategoryName() + "/" + tag.getTagName());
            }
        }
        return out;
    }

    /**
     * Returns the first match as {group, child}; fails the test if no tag has the name.
     */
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
        // The condition holds at once, so waitFor returns on its first check, before a fixed
        // layout of 1080 pixels wide and at most 4000 high.
        TestSupport.waitFor("layout", () -> true);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
    }

    /**
     * Lays out first so that the row's view holder exists, and again after the click so that rows
     * changed by it are bound before the next read.
     */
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

    /**
     * Depth-first, in child order: returns the first TextView found, or null if there is none.
     */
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

    // ------------------------------------------------------------------ helpers: data on the gateway

    /** A new hotel of its own for one test. */
    private static JsonObject newHotel() {
        // The unique name keeps each test's hotel separate; the answer holds both the string
        // "hotelId" and the numeric "id" used by other calls.
        return call("/hotelOpenApi/createAppHotel", obj("hotelName", unique("T5测试酒店"), "pmsClient", "XieZhuPms"))
                .getAsJsonObject();
    }

    /**
     * The lookup answers with an array; the first match is taken.
     */
    private static JsonObject hotelNamed(String name) {
        return call("/hotelOpenApi/hotel/getHotelByIdOrName", obj("hotelName", name)).getAsJsonArray().get(0)
                .getAsJsonObject();
    }

    /**
     * Every type made here uses check-in type 1 and a guest count of 2; the new type's id is
     * returned.
     */
    private static int addRoomType(JsonObject hotel, String name) {
        return call("/hotelOpenApi/roomType/addRoomType", obj("hotelId", str(hotel, "hotelId"), "roomTypeName", name,
                "checkinType", 1, "maxCount", 2)).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * Every room made here is of category "1"; the answer is an array, and the id of its first
     * entry is returned.
     */
    private static int addRoom(JsonObject hotel, String floor, String no, int typeId) {
        return call("/hotelOpenApi/room/addRoom", obj("hotelId", str(hotel, "hotelId"), "roomFloor", floor, "roomNo", no,
                "roomTypeId", typeId, "roomCategory", "1")).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * A page size of 1000 fetches the hotel's rooms in one page, which is then searched by number.
     */
    private static JsonObject roomInfo(JsonObject hotel, String no) {
        JsonObject page = call("/hotelOpenApi/room/getRoomByPage", obj("hotelId", str(hotel, "hotelId"), "pageSize", 1000))
                .getAsJsonObject();
        for (JsonElement e : page.getAsJsonArray("list")) {
            if (no.equals(str(e.getAsJsonObject(), "roomNo"))) return e.getAsJsonObject();
        }
        throw new AssertionError("no room " + no);
    }

    /**
     * Statuses in the order the numbers were given; the tests read 1 as checked in and 0 as free.
     */
    private static List<Integer> roomStates(JsonObject hotel, String... numbers) {
        List<Integer> out = new ArrayList<>();
        for (String no : numbers) out.add(roomInfo(hotel, no).get("roomStatus").getAsInt());
        return out;
    }

    /**
     * Only the first gateway of a room decides the online and offline tabs; "1" counts as online.
     */
    private static String firstOnline(JsonObject roomGateway) {
        return str(roomGateway.getAsJsonArray("gateways").get(0).getAsJsonObject(), "onLineStatus");
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /**
     * Takes alternating keys and values. For example, obj("hotelId", 7, "roomNo", "101") gives
     * {"hotelId":7,"roomNo":"101"}: numbers and booleans stay JSON numbers and booleans, and
     * anything else becomes a string via String.valueOf.
     */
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
        // Every path gets the /console prefix, and the answer's text is parsed into a Gson element
        // for the caller to take apart.
        return JsonParser.parseString(TestSupport.post("/console" + method, body.toString()));
    }
}
