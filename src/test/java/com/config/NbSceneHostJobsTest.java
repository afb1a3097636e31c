/*
 * Drives the room's NB scene screens and the host settings screens under Robolectric, then checks
 * what those screens produced. Each test first builds a room with room(), which sets mRoom, and
 * only then may call connect, binary, json, savedDevice or sceneFrame, since these all read mRoom.
 * Scene edits are only kept in the app until sendScenes saves the room and pushes the scene
 * commands. The results are then read back from mRoom.host.received(), either as binary frames
 * matched by a hex MAC prefix or as JSON frames matched by msgType, or from the room's saved
 * configuration.
 */
package com.config;

import static com.config.HostSupport.awaitFrames;
import static com.config.HostSupport.code;
import static com.config.HostSupport.devices;
import static com.config.TestSupport.back;
import static com.config.TestSupport.dialogButton;
import static com.config.TestSupport.dialogField;
import static com.config.TestSupport.dialogText;
import static com.config.TestSupport.newMac;
import static com.config.TestSupport.open;
import static com.config.TestSupport.pickOnWheel;
import static com.config.TestSupport.row;
import static com.config.TestSupport.rows;
import static com.config.TestSupport.tap;
import static com.config.TestSupport.tapForToast;
import static com.config.TestSupport.text;
import static com.config.TestSupport.title;
import static com.config.TestSupport.type;
import static com.config.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.config.activity.CreateTagActivity;
import com.config.activity.NBConfigActivity;
import com.config.activity.NBConfigSceneActivity;
import com.config.activity.NBCustomSceneActivity;
import com.config.activity.NBDeviceVersionActivity;
import com.config.activity.NBHostVersionActivity;
import com.config.activity.NBLeavingSceneActivity;
import com.config.activity.NBLogActivity;
import com.config.activity.NBOpenDoorSceneActivity;
import com.config.activity.NBPowerFlagActivity;
import com.config.activity.NBSettingActivity;
import com.config.activity.NBVirtualSceneActivity;
import com.config.activity.RoomDetailActivity;
import com.config.activity.XNDeviceActivity;
import com.config.model.Hotel;
import com.contrarywind.view.WheelView;
import com.garronex.XZApi;
import com.garronex.model.Device;
import com.garronex.model.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Frame;

/**
 * Issue 7, scenes and host: the NB scene screens and the host's settings screens, reached from
 * the room's NB screen (RoomDetailActivity with NBFragment) with the gateway stand-in, the broker
 * and the host stand-in (HostSupport). What a screen sends is checked on the host stand-in; what a
 * screen only keeps in XZApi is checked in the next configuration send (NBConfigActivity) or save.
 */
@RunWith(RobolectricTestRunner.class)
public class NbSceneHostJobsTest {

    /**
     * The room built by the latest room() call, holding its host, host MAC and id; it is null
     * until a test calls room().
     */
    private HostSupport.NbRoom mRoom;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with HostSupport.services() already called.
        HostSupport.services();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    // ------------------------------------------------------------------ scenes

    @Test
    public void virtualSceneSetsItsLights() {
        String a = newMac();
        String b = newMac();
        RoomDetailActivity room = room(light(a), light(b));
        // The host is connected here because sendScenes waits for every scene command to be
        // acknowledged.
        HostSupport.connect(mRoom);

        scene(room, "虚拟场景");
        NBVirtualSceneActivity virtual = open(NBVirtualSceneActivity.class);
        ListView list = virtual.findViewById(R.id.lv_scene);
        // Rows are found by scene name rather than by position, so the order of the scene list
        // does not matter.
        TestSupport.clickRow(list, sceneRow(list, "开灯"));
        NBConfigSceneActivity config = open(NBConfigSceneActivity.class);
        assertEquals("开灯配置", title(config));
        // Light a gets the first action button and light b the second; the frames below expect
        // action 01 for a and 00 for b.
        choose(config.findViewById(R.id.lv_scene_config), "灯控(" + a + ")", R.id.tv_action1);
        choose(config.findViewById(R.id.lv_scene_config), "灯控(" + b + ")", R.id.tv_action2);
        save(config);
        back();
        back();

        // Scene 1: light a on, light b off.
        List<String> sent = sendScenes(room);
        assertTrue(sent.toString(), sent.contains("灯控(" + a + ")") && sent.contains("灯控(" + b + ")"));
        // With power flag 0, action 1 and scene 1, sceneFrame gives a's MAC + "00" + "01" + "01" +
        // host MAC + "01".
        assertTrue(binary(a).toString(), binary(a).contains(sceneFrame(a, 0, 1, 1)));
        assertTrue(binary(b).toString(), binary(b).contains(sceneFrame(b, 0, 0, 1)));
    }

    @Test
    public void welcomeSceneTakesItsTriggerAndDevices() throws JSONException {
        String lock = newMac();
        String power = newMac();
        String a = newMac();
        String b = newMac();
        RoomDetailActivity room = room(code("JZS-QD", power), code("JZS-MS", lock), light(a), light(b));
        HostSupport.connect(mRoom);

        scene(room, "欢迎场景");
        NBConfigSceneActivity config = open(NBConfigSceneActivity.class);
        ListView devices = config.findViewById(R.id.lv_scene_config);
        // Before anything is picked, the trigger shows the door lock.
        assertEquals("门锁(" + lock + ")", text(config, R.id.tv_trigger_device));
        assertTrue(rows(devices, R.id.tv_device_name).contains("取电(" + power + ")"));

        // The power switch as the trigger: it is no longer offered as a device of the scene.
        tap(config.findViewById(R.id.ll_trigger));
        pickOnWheel("取电(" + power + ")");
        assertEquals("取电(" + power + ")", text(config, R.id.tv_trigger_device));
        assertFalse(rows(devices, R.id.tv_device_name).contains("取电(" + power + ")"));
        choose(devices, "灯控(" + a + ")", R.id.tv_action1);
        choose(devices, "灯控(" + b + ")", R.id.tv_action1);
        save(config);
        back();

        List<String> sent = sendScenes(room);
        assertTrue(sent.toString(), sent.contains("欢迎场景"));
        JSONObject welcome = json("welcome");
        // The trigger goes out under doorlockId even though it is the power switch.
        assertEquals(power, welcome.getString("doorlockId"));
        // Scene 157 is written as "9D" at the end of the frame, and action 01 means both lights
        // are on.
        assertTrue(binary(a).contains(sceneFrame(a, 0, 1, 157)));
        assertTrue(binary(b).contains(sceneFrame(b, 0, 1, 157)));
    }

    @Test
    public void leavingSceneSendsItsTimes() throws JSONException {
        String sensor = newMac();
        String a = newMac();
        String b = newMac();
        RoomDetailActivity room = room(code("JZS-MC", sensor), light(a), light(b));
        HostSupport.connect(mRoom);

        scene(room, "离人断电");
        NBLeavingSceneActivity leaving = open(NBLeavingSceneActivity.class);
        tap(leaving.findViewById(R.id.ll_enable));
        pickOnWheel("开");
        assertEquals("开", text(leaving, R.id.tv_enable));
        // The check time typed as 15 comes back as checktime 15 in the leaving_poweroff JSON.
        type(leaving, R.id.et_time, "15");
        tap(leaving.findViewById(R.id.ll_mc));
        pickOnWheel("门磁(" + sensor + ")");
        assertEquals("门磁(" + sensor + ")", text(leaving, R.id.tv_mc_device));
        // Minute index 3 is 30, so this adds 08:00~18:30; the next call uses index 1, giving
        // 22:00~06:10, a window that runs past midnight.
        addTime(leaving, 8, 0, 18, 3);
        addTime(leaving, 22, 0, 6, 1);
        assertEquals("[08:00~18:30, 22:00~06:10]", rows(leaving.findViewById(R.id.lv_time), R.id.tv_time).toString());
        choose(leaving.findViewById(R.id.lv_scene_config), "灯控(" + a + ")", R.id.tv_action2);
        choose(leaving.findViewById(R.id.lv_scene_config), "灯控(" + b + ")", R.id.tv_action2);
        save(leaving);
        back();

        List<String> sent = sendScenes(room);
        assertTrue(sent.toString(), sent.contains("离人断电"));
        JSONObject json = json("leaving_poweroff");
        assertEquals(sensor, json.getString("devId"));
        assertEquals(15, json.getInt("checktime"));
        assertTrue(json.getBoolean("enable") && json.getBoolean("isHaveDoorsensor"));
        // The top level repeats the first window as start_h 8 and stop_m 30, while the entries of
        // the time array name their end minute end_m.
        assertEquals(8, json.getInt("start_h"));
        assertEquals(30, json.getInt("stop_m"));
        JSONArray times = json.getJSONArray("time");
        assertEquals(2, times.length());
        assertEquals(22, times.getJSONObject(1).getInt("start_h"));
        assertEquals(10, times.getJSONObject(1).getInt("end_m"));
        // Both lights were given the second button, so both carry action 00 in scene 160, written
        // as "A0".
        assertTrue(binary(a).contains(sceneFrame(a, 0, 0, 160)));
        assertTrue(binary(b).contains(sceneFrame(b, 0, 0, 160)));
    }

    @Test
    public void openDoorSceneSendsItsTime() throws JSONException {
        String lock = newMac();
        String power = newMac();
        RoomDetailActivity room = room(code("JZS-MS", lock), code("JZS-QD", power));
        HostSupport.connect(mRoom);

        scene(room, "开门场景");
        NBOpenDoorSceneActivity door = open(NBOpenDoorSceneActivity.class);
        // The 5 typed here is in minutes: it comes back as delayms 5 * 60 * 1000 = 300000 on the
        // first checkout step.
        type(door, R.id.et_time, "5");
        // This screen saves with tv_config instead of the save() helper's tv_action, so the toast
        // and the close are checked by hand.
        tapForToast(door.findViewById(R.id.tv_config), "保存成功");
        assertTrue(door.isFinishing());
        back();

        List<String> sent = sendScenes(room);
        assertTrue(sent.toString(), sent.contains("开门场景"));
        JSONObject json = json("door_open");
        assertEquals(lock, json.getString("doorlockId"));
        JSONArray steps = json.getJSONArray("checkout_scene");
        assertEquals(2, steps.length());
        // The first step acts on the power switch, and a second step with delayms 300 follows it.
        assertEquals(power, steps.getJSONObject(0).getString("devId"));
        assertEquals(5 * 60 * 1000, steps.getJSONObject(0).getInt("delayms"));
        assertEquals(300, steps.getJSONObject(1).getInt("delayms"));
    }

    @Test
    public void customScenesAreCreatedRenamedAndDeleted() {
        String a = newMac();
        String b = newMac();
        RoomDetailActivity room = room(light(a), light(b));
        HostSupport.connect(mRoom);

        scene(room, "自定义场景(仅支持云控)");
        NBCustomSceneActivity custom = open(NBCustomSceneActivity.class);
        ListView list = custom.findViewById(R.id.lv_scene);
        createScene(custom, "阅读", a);
        createScene(custom, "睡眠", b);
        assertEquals("[阅读, 睡眠]", rows(list, R.id.tv_name).toString());

        // Rows 0 and 1 follow the creation order shown just above: 阅读 first, then 睡眠.
        tap(row(list, 0).findViewById(R.id.tv_edit));
        EditText name = dialogField();
        assertEquals("阅读", name.getText().toString());
        name.setText("看书");
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        // Row 1, 睡眠, is deleted, and with it light b's only scene.
        tap(row(list, 1).findViewById(R.id.tv_delete));
        assertEquals("[看书]", rows(list, R.id.tv_name).toString());
        back();

        // Only the kept scene (15) is sent: light a on in it, light b in none.
        List<String> sent = sendScenes(room);
        assertTrue(sent.toString(), sent.contains("灯控(" + a + ")") && !sent.contains("灯控(" + b + ")"));
        assertTrue(binary(a).contains(sceneFrame(a, 0, 1, 15)));
        // Light b gets no binary frame at all, not even one with action 00.
        assertTrue(binary(b).isEmpty());
    }

    @Test
    public void powerFlagIsKeptForEachDevice() throws JSONException {
        String a = newMac();
        String b = newMac();
        // The host is never connected here; the power flag only reaches the saved room
        // configuration.
        RoomDetailActivity room = room(light(a), light(b));

        scene(room, "上电状态");
        NBPowerFlagActivity power = open(NBPowerFlagActivity.class);
        ListView list = power.findViewById(R.id.lv_power_flag);
        choose(list, "灯控(" + a + ")", R.id.tv_action1);
        choose(list, "灯控(" + b + ")", R.id.tv_action1);
        // Light b's second tap replaces its first, so only tv_action2 stays selected and the saved
        // powerFlag is 0.
        choose(list, "灯控(" + b + ")", R.id.tv_action2);
        assertTrue(sceneDeviceRow(list, "灯控(" + a + ")").findViewById(R.id.tv_action1).isSelected());
        assertTrue(sceneDeviceRow(list, "灯控(" + b + ")").findViewById(R.id.tv_action2).isSelected());
        back();

        // Saved with the room: light a powers on, light b stays off.
        assertEquals("保存", text(room, R.id.tv_action));
        // Saving goes to the room's saved configuration, which savedDevice reads back by MAC.
        tapForToast(room.findViewById(R.id.tv_action), "保存成功");
        assertEquals(1, savedDevice(a).getInt("powerFlag"));
        assertEquals(0, savedDevice(b).getInt("powerFlag"));
    }

    // ------------------------------------------------------------------ host

    @Test
    public void settingsSendMultiDialogAndOta() {
        RoomDetailActivity room = room();
        HostSupport.connect(mRoom);
        NBSettingActivity setting = settings(room);
        // The multi-dialog setting starts at 关 before anything is sent.
        assertEquals("关", text(setting, R.id.tv_mult_dialog));

        tap(setting.findViewById(R.id.ll_mult_dialog));
        pickOnWheel("开");
        assertEquals("开", text(setting, R.id.tv_mult_dialog));
        awaitFrames(mRoom.host, "{\"msgType\":\"multi_single_config\",\"enable\":true}");
        // The second change is only tapped once the waiting dialog from the first send has closed,
        // so the tap lands on the settings screen and not on the dialog.
        waitFor("the waiting dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(setting.findViewById(R.id.ll_mult_dialog));
        pickOnWheel("关");
        assertEquals("关", text(setting, R.id.tv_mult_dialog));
        awaitFrames(mRoom.host, "{\"msgType\":\"multi_single_config\",\"enable\":false}");

        tap(setting.findViewById(R.id.ll_app_ota));
        // Each OTA tap is checked only by its devType, gateway for the app and system for the
        // system.
        awaitFrames(mRoom.host, "\"devType\":\"gateway\"");
        tap(setting.findViewById(R.id.ll_system_ota));
        awaitFrames(mRoom.host, "\"devType\":\"system\"");
        List<Frame> frames = mRoom.host.received();
        // The last frame is the system OTA, so the one before it is the app OTA; this checks that
        // it also carries msgType ota.
        assertTrue(frames.toString(), frames.get(frames.size() - 2).text().contains("\"msgType\":\"ota\""));
    }

    @Test
    public void settingsChangeTheHostAddressAndClear() throws JSONException {
        String a = newMac();
        RoomDetailActivity room = room(light(a));
        NBSettingActivity setting = settings(room);
        // A fresh MAC from newMac becomes the host's new address through the modify-MAC dialog.
        String mac = newMac();
        tap(setting.findViewById(R.id.ll_modify_mac));
        dialogField().setText(mac);
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        back();
        // The host appears in the room's device list as "YW-" plus the new MAC.
        assertTrue(devices(room).contains("YW-" + mac));
        tapForToast(room.findViewById(R.id.tv_action), "保存成功");
        // In the saved configuration, only the device with the new MAC is checked for isGateway 1.
        assertEquals(1, savedDevice(mac).getInt("isGateway"));

        // Clearing takes the host and the light off the screen.
        setting = settings(room);
        tap(setting.findViewById(R.id.ll_clear_local));
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        back();
        // After clearing, the room shows no devices at all, host included.
        assertEquals("", devices(room));
    }

    @Test
    public void hostVersionShowsWhatTheHostReports() {
        RoomDetailActivity room = room();
        HostSupport.connect(mRoom);
        // setVersions takes the app, system and host versions in that order, as the three
        // assertions below map them.
        mRoom.host.setVersions("2.1.0", "3.0.1", "1.5.2");
        NBSettingActivity setting = settings(room);
        tap(setting.findViewById(R.id.ll_host_version));
        NBHostVersionActivity version = open(NBHostVersionActivity.class);
        // The reply from the host arrives asynchronously, so the test waits for the host version
        // before reading the other two fields.
        waitFor("the versions", () -> "1.5.2".equals(text(version, R.id.tv_host_version)));
        assertEquals("2.1.0", text(version, R.id.tv_app_version));
        assertEquals("3.0.1", text(version, R.id.tv_system_version));
        List<Frame> frames = mRoom.host.received();
        // The request must be the last frame the host got, and exactly this JSON with nothing
        // else.
        assertEquals("{\"msgType\":\"version\"}", frames.get(frames.size() - 1).text());
    }

    @Test
    public void deviceVersionsAreAskedAndShown() {
        String a = newMac();
        String b = newMac();
        RoomDetailActivity room = room(light(a), light(b));
        HostSupport.connect(mRoom);
        // The versions are given as numbers and shown as four hex digits: 0x0607 shows as "0607".
        mRoom.host.setDeviceVersion(a, 0x0607);
        mRoom.host.setDeviceVersion(b, 0x0102);
        NBSettingActivity setting = settings(room);
        tap(setting.findViewById(R.id.ll_device_version));
        NBDeviceVersionActivity version = open(NBDeviceVersionActivity.class);
        ListView list = version.findViewById(R.id.lv_version_command);
        // Every row reads 未发送 until tv_action sends the requests.
        assertEquals("[未发送, 未发送]", rows(list, R.id.tv_status).toString());

        tap(version.findViewById(R.id.tv_action));
        waitFor("the versions", () -> rows(list, R.id.tv_status).toString().equals("[发送成功, 发送成功]"));
        List<String> names = rows(list, R.id.tv_name);
        List<String> versions = rows(list, R.id.tv_version);
        // Row order is not fixed, so each version is looked up at its device's index in the name
        // column.
        assertEquals("0607", versions.get(names.indexOf("灯控(" + a + ")")));
        assertEquals("0102", versions.get(names.indexOf("灯控(" + b + ")")));
    }

    @Test
    public void logListsTheSensorsReports() {
        String sensor = newMac();
        String other = newMac();
        RoomDetailActivity room = room(code("JZS-MC", sensor), light(other));
        HostSupport.connect(mRoom);
        // The log screen is opened from the sensor's own device entry, and its title is that
        // device's name.
        NBLogActivity log = HostSupport.openDevice(mRoom, "门磁(" + sensor + ")", NBLogActivity.class);
        assertEquals("门磁(" + sensor + ")", title(log));

        // The door opens and closes; the light's report is not the sensor's.
        ListView list = log.findViewById(R.id.lv_log);
        assertTrue(mRoom.host.report(sensor, 1));
        waitFor("the first report", () -> list.getAdapter().getCount() == 1);
        // The light's report lands between the sensor's two reports, and the count must reach 2,
        // not 3, so it is left out of the sensor's log.
        assertTrue(mRoom.host.report(other, 1));
        assertTrue(mRoom.host.report(sensor, 0));
        waitFor("the second report", () -> list.getAdapter().getCount() == 2);
        // The 0 report came last, so its row is first.
        assertEquals("[关门, 开门]", rows(list, R.id.tv_action).toString()); // newest first
    }

    @Test
    public void virtualDevicesAreAdded() {
        RoomDetailActivity room = room();
        NBSettingActivity setting = settings(room);
        tap(setting.findViewById(R.id.ll_xn_device));
        XNDeviceActivity xn = open(XNDeviceActivity.class);
        // The first tap is checked by its toast; the second tap adds another virtual device, which
        // the count below expects.
        tap(xn.findViewById(R.id.tv_action));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        tap(xn.findViewById(R.id.tv_action));
        back();
        back();

        String shown = devices(room);
        // Splitting the shown text on the name prefix with the host MAC and taking one from the
        // piece count gives how many such devices are listed; "\\(" escapes the regex bracket. For
        // example, two entries give three pieces, and 3 - 1 = 2.
        assertEquals(shown, 2, shown.split("虚拟温控\\(" + mRoom.hostMac).length - 1);
        // Adding virtual devices marks the room as changed, so its button reads 保存.
        assertEquals("保存", text(room, R.id.tv_action));
    }

    @Test
    public void tagsAreCreatedFromSettings() throws JSONException {
        RoomDetailActivity room = room();
        NBSettingActivity setting = settings(room);
        tap(setting.findViewById(R.id.ll_create_tag));
        CreateTagActivity create = open(CreateTagActivity.class);
        // Creating a tag waits until the category request has finished, so the picker has its
        // entries.
        waitFor("the categories", create::isHttpRequestEmpty);
        String tag1 = TestSupport.unique("床灯");
        String tag2 = TestSupport.unique("窗帘");
        createTag(create, "灯控", tag1);
        createTag(create, "窗帘电机", tag2);

        // The hotel id comes from the Hotel extra on the room's intent and scopes both tag list
        // queries.
        int hotel = ((Hotel) room.getIntent().getSerializableExtra("Hotel")).getId();
        String lights = TestSupport.post("/console/tag/tagList", new JSONObject().put("hotelId", hotel)
                .put("categoryKey", "JZS-DK").put("tagName", "")).toString();
        String curtains = TestSupport.post("/console/tag/tagList", new JSONObject().put("hotelId", hotel)
                .put("categoryKey", "JZS-CL").put("tagName", "")).toString();
        // The lights list, queried with category JZS-DK, must hold the 灯控 tag and not the 窗帘电机
        // one.
        assertTrue(lights, lights.contains(tag1) && !lights.contains(tag2));
        assertTrue(curtains, curtains.contains(tag2));
    }

    // ------------------------------------------------------------------ harmless mistakes

    @Test
    public void scenesRefuseWhatIsMissing() {
        String a = newMac();
        RoomDetailActivity room = room(light(a));

        // Leaving: no device chosen, then no time added.
        scene(room, "离人断电");
        NBLeavingSceneActivity leaving = open(NBLeavingSceneActivity.class);
        // The first save has no device chosen, so the screen refuses with a toast.
        tap(leaving.findViewById(R.id.tv_action));
        assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
        choose(leaving.findViewById(R.id.lv_scene_config), "灯控(" + a + ")", R.id.tv_action1);
        tap(leaving.findViewById(R.id.tv_action));
        // With a device chosen but no time added, a second refusal follows and the screen stays
        // open.
        assertEquals("请添加执行时间", ShadowToast.getTextOfLatestToast());
        assertFalse(leaving.isFinishing());
        back();

        // Door open without a lock; welcome without a lock or power switch.
        scene(room, "开门场景");
        NBOpenDoorSceneActivity door = open(NBOpenDoorSceneActivity.class);
        tap(door.findViewById(R.id.tv_config));
        assertEquals("请配置门锁设备", ShadowToast.getTextOfLatestToast());
        back();
        scene(room, "欢迎场景");
        // The welcome scene is refused as the row is tapped, so no screen is opened and only the
        // toast is checked.
        assertEquals("请添加门锁或者取电设备", ShadowToast.getTextOfLatestToast());

        // A custom scene renamed to nothing keeps its name.
        scene(room, "自定义场景(仅支持云控)");
        NBCustomSceneActivity custom = open(NBCustomSceneActivity.class);
        createScene(custom, "会客", a);
        ListView list = custom.findViewById(R.id.lv_scene);
        tap(row(list, 0).findViewById(R.id.tv_edit));
        // A name of one space is refused like an empty name, and the row keeps 会客.
        dialogField().setText(" ");
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("请输入场景名称", ShadowToast.getTextOfLatestToast());
        assertEquals("[会客]", rows(list, R.id.tv_name).toString());
    }

    @Test
    public void settingsRefuseWhatIsWrong() {
        RoomDetailActivity room = room();
        NBSettingActivity setting = settings(room);

        // A host address that is not 12 hex digits.
        tap(setting.findViewById(R.id.ll_modify_mac));
        // Six hex digits are refused; the check below shows XZApi still holds the old host MAC.
        dialogField().setText("A1B2C3");
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("请输入正确的Mac地址", ShadowToast.getTextOfLatestToast());
        assertEquals(mRoom.hostMac, XZApi.getInstance(setting).getZJDevice().getDeviceMac());

        // Versions and OTA without a connection: asked to connect, nothing sent.
        tap(setting.findViewById(R.id.ll_app_ota));
        // With no connection, OTA and host version each raise a dialog asking to connect, and the
        // host gets no frame.
        assertTrue(dialogText().contains("请连接蓝牙或者MQTT"));
        tap(setting.findViewById(R.id.ll_host_version));
        open(NBHostVersionActivity.class);
        assertTrue(dialogText().contains("请连接蓝牙或者MQTT"));
        back();
        assertTrue(mRoom.host.received().isEmpty());

        // A tag without a name, then without a category.
        tap(setting.findViewById(R.id.ll_create_tag));
        CreateTagActivity create = open(CreateTagActivity.class);
        waitFor("the categories", create::isHttpRequestEmpty);
        // Each missing field is tested on its own: first the name is empty, then a name is typed
        // but no category is picked.
        tap(create.findViewById(R.id.tv_action));
        assertEquals("请输入标签名称", ShadowToast.getTextOfLatestToast());
        type(create, R.id.et_tag_name, "床灯");
        tap(create.findViewById(R.id.tv_action));
        assertEquals("请选择标签类别", ShadowToast.getTextOfLatestToast());
        back();

        // Cleared, the room has no host for a virtual device.
        tap(setting.findViewById(R.id.ll_clear_local));
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        tap(setting.findViewById(R.id.ll_xn_device));
        XNDeviceActivity xn = open(XNDeviceActivity.class);
        tap(xn.findViewById(R.id.tv_action));
        assertEquals("请添加主机", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers: the room

    private static String light(String mac) {
        // A light is the device code JZS-DK with this MAC; its rows are named "灯控(" + MAC + ")".
        return code("JZS-DK", mac);
    }

    /** The test's room with its host and these devices (HostSupport.nbRoom); its screen. */
    private RoomDetailActivity room(String... codes) {
        // This sets mRoom, which every instance helper below reads, so it must run before connect,
        // binary, json, savedDevice or sceneFrame.
        mRoom = HostSupport.nbRoom(codes);
        return mRoom.get();
    }

    /** Taps the room's scene tab and the scene with this name. */
    private static void scene(RoomDetailActivity room, String name) {
        tap(room.findViewById(R.id.rl_scene));
        // The scene list is read after the tab is tapped, so it shows that tab's entries.
        ListView list = room.findViewById(R.id.lv_scene);
        TestSupport.clickRow(list, sceneRow(list, name));
    }

    private static int sceneRow(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only Scene items are compared, so other row types in the adapter are skipped.
            Object item = adapter.getItem(i);
            if (item instanceof Scene && name.equals(((Scene) item).getSceneName())) {
                return i;
            }
        }
        // Throws when no scene row has the name, so a wrong name fails the test instead of tapping
        // the wrong row.
        throw new AssertionError("no scene " + name);
    }

    /** Opens the room's settings (the set button). */
    private static NBSettingActivity settings(RoomDetailActivity room) {
        tap(room.findViewById(R.id.ll_set));
        return open(NBSettingActivity.class);
    }

    /**
     * Saves the room (its button reads 保存 after a change), opens the send screen and sends the
     * scene commands, each acknowledged by the host. Returns the commands the list names.
     */
    private static List<String> sendScenes(RoomDetailActivity room) {
        // The button must read 保存, showing there are unsaved changes; it saves with one tap, and
        // the second tap opens the send screen.
        assertEquals("保存", text(room, R.id.tv_action));
        tapForToast(room.findViewById(R.id.tv_action), "保存成功");
        tap(room.findViewById(R.id.tv_action));
        NBConfigActivity config = open(NBConfigActivity.class);
        // The send screen first waits until its HTTP requests for the voice commands have
        // finished, so its lists are filled.
        waitFor("the voice commands", config::isHttpRequestEmpty);
        ListView scenes = config.findViewById(R.id.lv_scene_command);
        tap(config.findViewById(R.id.tv_scene));
        // Waits until every row reads 发送成功; an empty list also counts as done, because allMatch
        // over no rows is true.
        waitFor("the scene commands sent", () -> rows(scenes, R.id.tv_status).stream().allMatch("发送成功"::equals));
        return rows(scenes, R.id.tv_name);
    }

    /** The binary frames the host got whose payload starts with this device's MAC, in hex. */
    private List<String> binary(String mac) {
        List<String> frames = new ArrayList<>();
        for (Frame frame : mRoom.host.received()) {
            // Frames that isAbcd marks are the JSON ones; only the others are matched here, by the
            // hex of their payload starting with the MAC.
            if (!frame.isAbcd() && Frame.hex(frame.payload).startsWith(mac)) {
                frames.add(Frame.hex(frame.payload));
            }
        }
        return frames;
    }

    /**
     * A light's scene configuration as one scene sets it: MAC, power flag, one control (action,
     * the host's MAC, the scene number).
     */
    private String sceneFrame(String mac, int powerFlag, int action, int sceneNo) {
        // Each field is two uppercase hex digits, except the MACs and the literal "01" between
        // them; for example, sceneFrame(a, 0, 0, 160) gives a + "00" + "01" + "00" + host MAC +
        // "A0".
        return String.format(Locale.ROOT, "%s%02X01%02X%s%02X", mac, powerFlag, action, mRoom.hostMac, sceneNo);
    }

    /** The JSON frame of this msgType that the host got last. */
    private JSONObject json(String msgType) throws JSONException {
        List<Frame> frames = mRoom.host.received();
        // Searching from the end returns the newest match when a msgType was sent more than once.
        for (int i = frames.size() - 1; i >= 0; i--) {
            // The match is plain text on "\"msgType\":\"" + msgType + "\"", so it depends on the
            // frame having no space after the colon.
            if (frames.get(i).isAbcd() && frames.get(i).text().contains("\"msgType\":\"" + msgType + "\"")) {
                return new JSONObject(frames.get(i).text());
            }
        }
        throw new AssertionError("no " + msgType + " in " + frames);
    }

    /** The device with this MAC in the room's configuration saved on the gateway stand-in. */
    private JSONObject savedDevice(String mac) throws JSONException {
        // The saved configuration of mRoom.id is searched for the entry whose deviceMac equals the
        // MAC; a missing MAC fails with the whole array.
        JSONArray saved = HostSupport.savedConfig(mRoom.id);
        for (int i = 0; i < saved.length(); i++) {
            if (mac.equals(saved.getJSONObject(i).getString("deviceMac"))) {
                return saved.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + mac + " in " + saved);
    }

    // ------------------------------------------------------------------ helpers: the scene screens

    /** Taps a button (tv_action1 开, tv_action2 关) on the row of the device with this name. */
    private static void choose(ListView list, String name, int button) {
        tap(sceneDeviceRow(list, name).findViewById(button));
    }

    private static View sceneDeviceRow(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only Device items are considered, so other row types in the adapter are skipped.
            if (adapter.getItem(i) instanceof Device) {
                // The row is built with getView and a null convertView, so its name and selection
                // come from the adapter's data rather than from a view on screen.
                View row = adapter.getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) {
                    return row;
                }
            }
        }
        // The error lists every device name in the list, so a misspelt name is easy to spot.
        throw new AssertionError("no device " + name + " in " + rows(list, R.id.tv_device_name));
    }

    /** Taps a scene screen's save button: the screen says so and closes. */
    private static void save(Activity screen) {
        // A scene screen counts as saved only when it shows 保存成功 and is finishing.
        tapForToast(screen.findViewById(R.id.tv_action), "保存成功");
        assertTrue(screen.isFinishing());
    }

    /** Adds a time in the leaving scene: hour and minute (index of 00, 10 .. 50) wheels, then OK. */
    private static void addTime(Activity leaving, int startHour, int startMinute, int endHour, int endMinute) {
        tap(leaving.findViewById(R.id.tv_add));
        // The time dialog is the latest dialog shown after tv_add; hour wheels take the hour
        // itself as index, and minute wheels take tens of minutes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_time_start)).setCurrentItem(startHour);
        ((WheelView) dialog.findViewById(R.id.wheel_minute_start)).setCurrentItem(startMinute);
        ((WheelView) dialog.findViewById(R.id.wheel_time_end)).setCurrentItem(endHour);
        ((WheelView) dialog.findViewById(R.id.wheel_minute_end)).setCurrentItem(endMinute);
        tap(dialog.findViewById(R.id.tv_ok));
    }

    /** In the custom scenes: types a name, creates the scene, turns a light on in it and saves. */
    private static void createScene(NBCustomSceneActivity custom, String name, String light) {
        // The scene name goes into the field with id et_phoneno.
        type(custom, R.id.et_phoneno, name);
        tap(custom.findViewById(R.id.tv_action));
        NBConfigSceneActivity config = open(NBConfigSceneActivity.class);
        // The config screen's title is the scene name followed by 配置, which shows the new scene
        // was opened.
        assertEquals(name + "配置", title(config));
        choose(config.findViewById(R.id.lv_scene_config), "灯控(" + light + ")", R.id.tv_action1);
        save(config);
        back();
    }

    /** Creates a tag: the category picked in the picker by its name, the name typed. */
    private static void createTag(CreateTagActivity create, String category, String name) {
        tap(create.findViewById(R.id.rl_device_type));
        // The category is picked by its shown name, and the label must then show it.
        TestSupport.pick(category);
        assertEquals(category, text(create, R.id.tv_device_type));
        type(create, R.id.et_tag_name, name);
        // Each tag is checked by its 创建成功 toast before the next one is created.
        tapForToast(create.findViewById(R.id.tv_action), "创建成功");
    }
}
