package com.config;

import static com.config.HostSupport.code;
import static com.config.HostSupport.deviceRow;
import static com.config.HostSupport.devices;
import static com.config.HostSupport.hostCode;
import static com.config.HostSupport.icon;
import static com.config.HostSupport.scanSaved;
import static com.config.TestSupport.actionView;
import static com.config.TestSupport.dialogButton;
import static com.config.TestSupport.dialogText;
import static com.config.TestSupport.newMac;
import static com.config.TestSupport.pick;
import static com.config.TestSupport.rows;
import static com.config.TestSupport.scan;
import static com.config.TestSupport.tap;
import static com.config.TestSupport.tapForToast;
import static com.config.TestSupport.text;
import static com.config.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.config.activity.NBConfigActivity;
import com.config.activity.RoomDetailActivity;
import com.config.fragment.NBFragment;
import com.config.fragment.ZHAFragment;
import com.garronex.model.Device;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Frame;
import stubs.host.HostDevice;

/**
 * Issue 6: a room's host and its devices, set up from RoomDetailActivity (a room of
 * RoomListActivity) through NBFragment, against the gateway stand-in, the broker and the host
 * stand-in (HostSupport).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomHostJobsTest {

    private final Map<String, Integer> mRoomIds = new HashMap<>();
    private boolean mListOpen;

    @Before
    public void setUp() {
        HostSupport.services();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void roomDetailShowsTheScannedHostsScreen() {
        String nbRoom = newRoom();
        String zhaRoom = newRoom();
        String mac = newMac();
        String mac2 = newMac();

        // An NB host's code: the NB screen and the NB toolbar (templates instead of scan).
        ActivityController<RoomDetailActivity> nb = openRoom(nbRoom);
        assertTrue(visible(nb.get(), R.id.toolbar_room_scan));
        assertFalse(visible(nb.get(), R.id.toolbar_room_model));
        scanSaved(nb, actionView(nb.get(), R.id.toolbar_room_scan), hostCode(mac));
        assertTrue(fragment(nb.get()) instanceof NBFragment);
        assertTrue(visible(nb.get(), R.id.toolbar_room_model));
        assertTrue(visible(nb.get(), R.id.toolbar_create_model));
        assertFalse(visible(nb.get(), R.id.toolbar_room_scan));
        assertEquals("[智能管家(1)]", groups(nb.get()).toString());

        // Another host replaces it, unsaved: leaving asks to save, and saving closes the screen.
        scan(nb, nb.get().findViewById(R.id.ll_scan), hostCode(mac2));
        assertTrue(dialogText().contains("主机已存在，是否替换?"));
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("保存", text(nb.get(), R.id.tv_action));
        nb.get().onBackPressed();
        assertTrue(dialogText().contains("是否保存当前更改/操作"));
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the screen to close", () -> nb.get().isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        leaveRoom();

        // Opened again, the room is an NB room with the new host.
        ActivityController<RoomDetailActivity> again = openRoom(nbRoom);
        assertTrue(fragment(again.get()) instanceof NBFragment);
        waitFor("the saved host", () -> devices(again.get()).contains("YW-" + mac2));
        leaveRoom();

        // A ZigBee host's code: the ZigBee screen, asking to add that host, and the scan toolbar.
        ActivityController<RoomDetailActivity> zha = openRoom(zhaRoom);
        String zigbee = newMac();
        scan(zha, actionView(zha.get(), R.id.toolbar_room_scan), zigbee);
        assertTrue(fragment(zha.get()) instanceof ZHAFragment);
        waitFor("the add-host dialog with the code", () -> dialogText().contains(zigbee));
        assertTrue(visible(zha.get(), R.id.toolbar_room_scan));
        assertFalse(visible(zha.get(), R.id.toolbar_room_model));
        zha.get().onBackPressed();
        assertTrue(zha.get().isFinishing());
    }

    @Test
    public void addDevicesListsThemByGroupRenamesAndDeletes() {
        String no = newRoom();
        ActivityController<RoomDetailActivity> room = openRoom(no);
        String host = newMac();
        String dldk = newMac();
        String dk = newMac();
        scanSaved(room, actionView(room.get(), R.id.toolbar_room_scan), hostCode(host));
        View scan = room.get().findViewById(R.id.ll_scan);
        scanSaved(room, scan, "{\"Type\":\"JZS-DLDK\",\"Id\":\"" + dldk + "\",\"Count\":2}");
        scanSaved(room, scan, lightCode(dk));
        assertEquals("[智能管家(1), 灯控(3), 多路灯端(1)]", groups(room.get()).toString());

        // Rename by picking one of the hotel's JZS-DK tags; delete another light.
        tap(deviceRow(room.get(), "灯控(" + dk + ")").findViewById(R.id.tv_name));
        pick("廊灯");
        tap(deviceRow(room.get(), "灯控(" + dldk + "01)").findViewById(R.id.tv_delete));
        assertEquals("保存", text(room.get(), R.id.tv_action));
        String lights = devices(room.get());
        assertTrue(lights, lights.contains("廊灯") && lights.contains("灯控(" + dldk + "02)"));
        assertFalse(lights, lights.contains("灯控(" + dk + ")") || lights.contains("灯控(" + dldk + "01)"));
        assertEquals("[智能管家(1), 灯控(2), 多路灯端(1)]", groups(room.get()).toString());

        tapForToast(room.get().findViewById(R.id.tv_action), "保存成功");
        assertEquals("发送", text(room.get(), R.id.tv_action));
        String saved = savedConfig(no).toString();
        assertTrue(saved, saved.contains("\"廊灯\"") && !saved.contains(dldk + "01"));

        // Opened again: the host first, then the groups and their lights sorted by name.
        leaveRoom();
        ActivityController<RoomDetailActivity> again = openRoom(no);
        waitFor("the saved devices", () -> groups(again.get()).size() == 3);
        assertEquals("[智能管家(1), 灯控(2), 多路灯端(1)]", groups(again.get()).toString());
        ExpandableListAdapter list = HostSupport.deviceList(again.get()).getExpandableListAdapter();
        assertEquals("灯控(" + dldk + "02)", ((Device) list.getChild(1, 0)).getDeviceName());
    }

    @Test
    public void connectsToTheHostOverBleAndMqtt() {
        String no = newRoom();
        String mac = newMac();
        HostDevice host = HostSupport.host(mac, "YW-" + mac);
        ActivityController<RoomDetailActivity> room = openRoom(no);
        scanSaved(room, actionView(room.get(), R.id.toolbar_room_scan), hostCode(mac));

        // Bluetooth: the host is found under its name, connected, and the status turns on.
        tap(room.get().findViewById(R.id.ll_ble));
        waitFor("the BLE status", () -> icon(room.get(), R.id.iv_bt_status) == R.mipmap.bt_status_icon);
        tapForToast(room.get().findViewById(R.id.ll_ble), "连接断开");
        assertEquals(R.mipmap.noconnect, icon(room.get(), R.id.iv_bt_status));

        // Sending asks for a connection (BaseActivity.isCommunication): MQTT through the broker.
        tap(room.get().findViewById(R.id.tv_action));
        assertTrue(dialogText().contains("请连接蓝牙或者MQTT"));
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("the MQTT status", () -> icon(room.get(), R.id.iv_mqtt_status) == R.mipmap.bt_status_icon);
        assertEquals("ABCD {\"msgType\":\"config\",\"enable\":true}", HostSupport.received(host, 1).get(0).toString());
    }

    @Test
    public void mqttRepliesArriveAgainAfterTheConnectionDrops() throws MqttException {
        HostSupport.NbRoom room = HostSupport.nbRoom(code("JZS-QD", newMac()));
        HostSupport.connect(room);

        // The broker drops the app's connection (another client takes the app's id), and the app
        // connects again (dropping the other in turn) and subscribes again, which shows the MQTT
        // status icon afresh.
        ((ImageView) room.get().findViewById(R.id.iv_mqtt_status)).setImageResource(R.mipmap.noconnect);
        MqttClient other = new MqttClient(HostSupport.BROKER_URL, "Android_" + Build.MODEL + "_" + Settings.Secure.getString(
                room.get().getContentResolver(), Settings.Secure.ANDROID_ID), new MemoryPersistence());
        other.connect();
        waitFor("the app connected again", () -> !other.isConnected());
        other.close();
        waitFor("the app subscribed again", () -> icon(room.get(), R.id.iv_mqtt_status) == R.mipmap.bt_status_icon);

        // The host's answers still arrive: the configuration is sent.
        tap(room.get().findViewById(R.id.tv_action));
        NBConfigActivity config = TestSupport.open(NBConfigActivity.class);
        ListView scenes = config.findViewById(R.id.lv_scene_command);
        assertEquals(2, commands(scenes).size());
        tap(config.findViewById(R.id.tv_scene));
        waitFor("the scene commands sent", () -> commands(scenes).stream().allMatch(r -> r.endsWith(" 发送成功")));
    }

    @Test
    public void sendsTheConfigurationToTheHost() {
        String no = newRoom();
        String mac = newMac();
        String light = newMac();
        String power = newMac();
        HostDevice host = HostSupport.host(mac, "YW-" + mac);
        ActivityController<RoomDetailActivity> room = openRoom(no);
        // An A2Pro host: over BLE the app writes it 20 bytes at a time.
        scanSaved(room, actionView(room.get(), R.id.toolbar_room_scan),
                "{\"deviceId\":\"" + mac + "\",\"deviceType\":\"3\",\"bleName\":\"YW-" + mac + "\"}");
        View scan = room.get().findViewById(R.id.ll_scan);
        scanSaved(room, scan, lightCode(light));
        scanSaved(room, scan, code("JZS-QD", power));
        tap(room.get().findViewById(R.id.ll_ble));
        waitFor("the BLE status", () -> icon(room.get(), R.id.iv_bt_status) == R.mipmap.bt_status_icon);

        tap(room.get().findViewById(R.id.tv_action));
        NBConfigActivity config = TestSupport.open(NBConfigActivity.class);
        ListView scenes = config.findViewById(R.id.lv_scene_command);
        ListView voices = config.findViewById(R.id.lv_voice_command);
        assertEquals("[取电(" + power + ")绑定主机 未发送, 设备上报 未发送]", commands(scenes).toString());
        waitFor("the voice commands", () -> !commands(voices).isEmpty());
        assertEquals("[睡眠模式 未发送, 起床模式 未发送, 打开取电(" + power + ") 未发送, 关闭取电(" + power + ") 未发送, "
                + "打开灯控(" + light + ") 未发送, 关闭灯控(" + light + ") 未发送]", commands(voices).toString());

        // The scene list, then the voice list: each command acknowledged by the host.
        tap(config.findViewById(R.id.tv_scene));
        waitFor("the scene commands sent", () -> commands(scenes).stream().allMatch(r -> r.endsWith(" 发送成功")));
        tap(config.findViewById(R.id.tv_voice));
        waitFor("the voice commands sent", () -> commands(voices).stream().allMatch(r -> r.endsWith(" 发送成功")));
        List<Frame> received = host.received();
        assertEquals(2 + 6, received.size());
        assertEquals("3302", received.get(0).type);
        String report = received.get(1).text();
        assertTrue(report, report.startsWith("{\"code\":7,") && report.contains(light) && report.contains(power));
        assertTrue(received.get(2).text(), received.get(2).text().contains("\"trigger\":\"我要睡觉\""));
    }

    @Test
    public void savesFetchesAndAppliesTemplates() {
        String roomA = newRoom();
        String roomB = newRoom();

        // Room A: host and two named lights saved, then made a template.
        ActivityController<RoomDetailActivity> a = openRoom(roomA);
        addHostAndLights(a, newMac(), "床头灯", "廊灯");
        tapForToast(actionView(a.get(), R.id.toolbar_create_model), "保存成功");
        String savedA = devices(a.get());
        leaveRoom();

        // Fetched again: the same devices.
        ActivityController<RoomDetailActivity> a2 = openRoom(roomA);
        waitFor("the saved devices", () -> devices(a2.get()).equals(savedA));
        assertEquals("发送", text(a2.get(), R.id.tv_action));
        leaveRoom();

        // Room B takes room A's template: its devices get room A's configuration.
        ActivityController<RoomDetailActivity> b = openRoom(roomB);
        String hostB = newMac();
        addHostAndLights(b, hostB, "廊灯", "床头灯");
        tap(actionView(b.get(), R.id.toolbar_room_model));
        waitFor("the templates", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        ShadowToast.reset();
        pick(roomA + "模板");
        TestSupport.awaitToast("模板关联成功");
        tapForToast(b.get().findViewById(R.id.tv_action), "保存成功");
        assertEquals(configLines(savedConfig(roomA), null), configLines(savedConfig(roomB), hostB));
    }

    // ------------------------------------------------------------------ harmless mistakes

    @Test
    public void refusesCodesItCannotTake() {
        String no = newRoom();
        String other = newRoom();
        String taken = newMac();
        ActivityController<RoomDetailActivity> otherRoom = openRoom(other);
        scanSaved(otherRoom, actionView(otherRoom.get(), R.id.toolbar_room_scan), hostCode(taken));
        leaveRoom();

        // The room screen takes only host codes.
        ActivityController<RoomDetailActivity> room = openRoom(no);
        View toolbarScan = actionView(room.get(), R.id.toolbar_room_scan);
        scan(room, toolbarScan, "not a code");
        assertEquals("二维码格式错误", ShadowToast.getTextOfLatestToast());
        scan(room, toolbarScan, lightCode(newMac()));
        assertEquals("请扫描主机二维码", ShadowToast.getTextOfLatestToast());
        scan(room, toolbarScan, "{\"deviceId\":\"" + newMac() + "\",\"deviceType\":\"NB\"}");
        assertEquals("请扫描主机二维码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, fragment(room.get()));

        // Another room's host: the gateway refuses it, nothing is saved.
        ShadowToast.reset();
        scan(room, toolbarScan, hostCode(taken));
        TestSupport.awaitToast("主机" + taken + "已绑定其他房间(500)");
        assertEquals("保存", text(room.get(), R.id.tv_action));

        // A host again asks before replacing the one there: 是 replaces it, 否 keeps it.
        View scan = room.get().findViewById(R.id.ll_scan);
        String mac = newMac();
        scan(room, scan, hostCode(mac));
        assertTrue(dialogText().contains("主机已存在，是否替换?"));
        tap(dialogButton(DialogInterface.BUTTON_POSITIVE));
        scan(room, scan, hostCode(newMac()));
        tap(dialogButton(DialogInterface.BUTTON_NEGATIVE));
        tapForToast(room.get().findViewById(R.id.tv_action), "保存成功");
        assertEquals("YW-" + mac, devices(room.get()));
        scan(room, scan, "{\"deviceId\":\"" + newMac() + "\",\"deviceType\":\"YW\",\"bleName\":\"YW-1\"}");
        assertEquals("二维码格式错误", ShadowToast.getTextOfLatestToast());

        // A web address, and the same light twice: one light.
        scan(room, scan, "https://example.com/device/" + newMac(), HmsScan.URL_FORM);
        assertEquals("qrcode", ShadowToast.getTextOfLatestToast());
        String light = newMac();
        scanSaved(room, scan, lightCode(light));
        scanSaved(room, scan, lightCode(light));
        assertEquals("[智能管家(1), 灯控(1)]", groups(room.get()).toString());

        // Without a host, devices are refused.
        tap(deviceRow(room.get(), "YW-" + mac).findViewById(R.id.tv_delete));
        scan(room, scan, lightCode(newMac()));
        assertEquals("请优先添加主机", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectingWithoutHostAsksToAddOne() {
        String no = newRoom();
        String mac = newMac();
        ActivityController<RoomDetailActivity> room = openRoom(no);
        scanSaved(room, actionView(room.get(), R.id.toolbar_room_scan), hostCode(mac));

        // The host deleted: both ways ask for one, also from the send button's question.
        tap(deviceRow(room.get(), "YW-" + mac).findViewById(R.id.tv_delete));
        tap(room.get().findViewById(R.id.ll_ble));
        assertEquals("请扫描添加主机", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(room.get().findViewById(R.id.ll_wifi));
        assertEquals("请扫描添加主机", ShadowToast.getTextOfLatestToast());
        tapForToast(room.get().findViewById(R.id.tv_action), "保存成功");
        tap(room.get().findViewById(R.id.tv_action));
        assertTrue(dialogText().contains("未建立连接"));
        tap(dialogButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("请扫描添加主机", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templateWithOtherLabelsIsNotApplied() {
        String roomA = newRoom();
        String roomB = newRoom();
        ActivityController<RoomDetailActivity> a = openRoom(roomA);
        addHostAndLights(a, newMac(), "床头灯", "廊灯");
        tapForToast(actionView(a.get(), R.id.toolbar_create_model), "保存成功");
        leaveRoom();

        // Two lights with one label: templates are not offered.
        ActivityController<RoomDetailActivity> b = openRoom(roomB);
        addHostAndLights(b, newMac(), "廊灯", "廊灯");
        tap(actionView(b.get(), R.id.toolbar_room_model));
        assertTrue(dialogText(), dialogText().contains("标签重复") && dialogText().contains("1、廊灯(2)"));
        tap(dialogButton(DialogInterface.BUTTON_NEGATIVE));

        // One light left: the template's other label is listed, nothing is applied.
        tap(deviceRow(b.get(), "廊灯").findViewById(R.id.tv_delete));
        tap(actionView(b.get(), R.id.toolbar_room_model));
        waitFor("the templates", () -> dialogText().contains("确定"));
        pick(roomA + "模板");
        waitFor("the labels that do not match", () -> dialogText().contains("设备标签不匹配"));
        assertTrue(dialogText(), dialogText().contains("1、床头灯"));
        assertEquals("[智能管家(1), 灯控(1)]", groups(b.get()).toString());
    }

    // ------------------------------------------------------------------ helpers

    /** A new room of the hotel; its number is also the key of its id in mRoomIds. */
    private String newRoom() {
        String no = TestSupport.unique("H");
        mRoomIds.put(no, HostSupport.addRoom(no));
        return no;
    }

    /** Taps the room in the hotel's room list (the first time: logs in and opens the list). */
    private ActivityController<RoomDetailActivity> openRoom(String roomNo) {
        if (!mListOpen) {
            TestSupport.inFront(TestSupport.openHotel(TestSupport.login("admin", "123456"), TestSupport.HOTEL_NAME));
            mListOpen = true;
        }
        return TestSupport.openRoom(roomNo);
    }

    private static String lightCode(String mac) {
        return code("JZS-DK", mac);
    }

    /** Leaves the room screen (already finishing, or by back) and comes back to the list. */
    private static void leaveRoom() {
        TestSupport.back();
        // Android destroys the services once the last screen unbound them, and makes new ones.
        HostSupport.services();
    }

    /** Scans a host and two lights into the room and names the lights with the tags, saved. */
    private static void addHostAndLights(ActivityController<RoomDetailActivity> room, String host, String tag1, String tag2) {
        String light1 = newMac();
        String light2 = newMac();
        scanSaved(room, actionView(room.get(), R.id.toolbar_room_scan), hostCode(host));
        scanSaved(room, room.get().findViewById(R.id.ll_scan), lightCode(light1));
        scanSaved(room, room.get().findViewById(R.id.ll_scan), lightCode(light2));
        tap(deviceRow(room.get(), "灯控(" + light1 + ")").findViewById(R.id.tv_name));
        pick(tag1);
        tap(deviceRow(room.get(), "灯控(" + light2 + ")").findViewById(R.id.tv_name));
        pick(tag2);
        tapForToast(room.get().findViewById(R.id.tv_action), "保存成功");
    }

    private JSONArray savedConfig(String roomNo) {
        return HostSupport.savedConfig(mRoomIds.get(roomNo));
    }

    /**
     * A saved configuration as "type name" lines, sorted; the host's name with hostMac in place of
     * its own MAC when hostMac is given.
     */
    private static List<String> configLines(JSONArray config, String hostMac) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < config.length(); i++) {
            JSONObject device = config.optJSONObject(i);
            String name = device.optString("deviceName");
            if (device.optInt("isGateway") == 1) {
                assertTrue(hostMac == null || hostMac.equals(device.optString("deviceMac")));
                name = "host";
            }
            lines.add(device.optString("type") + " " + name);
        }
        Collections.sort(lines);
        return lines;
    }

    private static Fragment fragment(RoomDetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    /** The device groups the NB screen shows: name and count. */
    private static List<String> groups(Activity detail) {
        ExpandableListView list = HostSupport.deviceList(detail);
        List<String> groups = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View view = adapter.getGroupView(g, false, null, list);
            groups.add(((TextView) view.findViewById(R.id.tv_name)).getText() + "" + ((TextView) view.findViewById(R.id.tv_num)).getText());
        }
        return groups;
    }

    /** The commands a list of NBConfigActivity shows: name and status. */
    private static List<String> commands(ListView list) {
        return rows(list, R.id.tv_name, R.id.tv_status);
    }

    private static boolean visible(Activity activity, int itemId) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        waitFor("the toolbar", () -> menu.findItem(itemId) != null);
        return menu.findItem(itemId).isVisible();
    }
}
