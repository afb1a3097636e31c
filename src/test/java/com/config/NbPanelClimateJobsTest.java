package com.config;

import static com.config.HostSupport.awaitFrames;
import static com.config.HostSupport.awaitSent;
import static com.config.HostSupport.code;
import static com.config.HostSupport.openDevice;
import static com.config.HostSupport.send;
import static com.config.TestSupport.back;
import static com.config.TestSupport.dialog;
import static com.config.TestSupport.dialogText;
import static com.config.TestSupport.drag;
import static com.config.TestSupport.newMac;
import static com.config.TestSupport.pickOnWheel;
import static com.config.TestSupport.rows;
import static com.config.TestSupport.tap;
import static com.config.TestSupport.tapForToast;
import static com.config.TestSupport.text;
import static com.config.TestSupport.title;
import static com.config.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.config.activity.NBConfig24JActivity;
import com.config.activity.NBConfig485Activity;
import com.config.activity.NBConfigActivity;
import com.config.activity.NBConfigMBActivity;
import com.config.activity.NBConfigTGDKActivity;
import com.config.activity.NBConfigTGMBActivity;
import com.config.activity.NBConfigTSDKActivity;
import com.config.activity.NBConfigWKActivity;
import com.config.activity.NBKeyActivity;
import com.config.activity.NBTGMBModeActivity;
import com.garronex.XZApi;
import com.garronex.model.Device;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 7, switch and panel devices and climate: the screens NBFragment opens for panels and
 * their keys, dimmers, colour lights, thermostats, the 24-way module and the 485 door sensor,
 * driven from the room detail screen against the gateway stand-in, the broker and the host
 * stand-in (HostSupport).
 */
@RunWith(RobolectricTestRunner.class)
public class NbPanelClimateJobsTest {

    private HostSupport.NbRoom mRoom;

    @Before
    public void setUp() {
        HostSupport.services();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void panelKeysBindDevicesAndGoIntoTheNextSend() {
        String panel = newMac();
        String light1 = newMac();
        String light2 = newMac();
        mRoom = HostSupport.nbRoom(code("JZS-MB", panel), code("JZS-DK", light1), code("JZS-DK", light2));
        HostSupport.connect(mRoom);

        // The panel is made a two-key panel.
        NBKeyActivity keys = openDevice(mRoom, "面板(" + panel + ")", NBKeyActivity.class);
        assertEquals("四键面板", text(keys, R.id.tv_key_type));
        tap(keys.findViewById(R.id.ll_key_type));
        pickOnWheel("双键面板");
        assertEquals("[按键01 未配置, 按键02 未配置]", keyRows(keys).toString());

        // Key 1 toggles the first light; its name follows the light.
        NBConfigMBActivity key1 = openKey(keys, 0);
        assertEquals("单控", text(key1, R.id.tv_type));
        tap(deviceRow(key1, "灯控(" + light1 + ")").findViewById(R.id.tv_action3));
        assertEquals("灯控(" + light1 + ")", text(key1, R.id.et_key_name));
        saveKey(key1);

        // Key 2 is a scene: the bright preset turns every light on.
        NBConfigMBActivity key2 = openKey(keys, 1);
        tap(key2.findViewById(R.id.ll_type));
        pickOnWheel("场景");
        assertEquals("场景配置", text(key2, R.id.tv_config_type));
        tap(key2.findViewById(R.id.ll_premode));
        pickOnWheel("明亮模式");
        assertEquals("明亮模式", text(key2, R.id.et_key_name));
        assertTrue(deviceRow(key2, "灯控(" + light2 + ")").findViewById(R.id.tv_action1).isSelected());
        saveKey(key2);
        assertEquals("[灯控(" + light1 + ") 已配置, 明亮模式 已配置]", keyRows(keys).toString());
        back();

        // A press of key 2 on the panel opens its keys with that key marked.
        mRoom.host.report(panel, 2);
        waitFor("the panel's keys", () -> shadowOf(mRoom.get()).peekNextStartedActivity() != null);
        assertTrue(highlighted(TestSupport.open(NBKeyActivity.class), 1));
        back();

        // Saved, the next send configures both lights for the panel's keys, each acknowledged.
        tapForToast(mRoom.get().findViewById(R.id.tv_action), "保存成功");
        tap(mRoom.get().findViewById(R.id.tv_action));
        NBConfigActivity config = TestSupport.open(NBConfigActivity.class);
        ListView scenes = config.findViewById(R.id.lv_scene_command);
        List<String> names = rows(scenes, R.id.tv_name);
        assertTrue(names.toString(), names.contains("灯控(" + light1 + ")") && names.contains("灯控(" + light2 + ")"));
        tap(config.findViewById(R.id.tv_scene));
        waitFor("the scene commands sent", () -> rows(scenes, R.id.tv_status).stream().allMatch("发送成功"::equals));
        String frames = mRoom.host.received().toString();
        assertTrue(frames, frames.contains(light1) && frames.contains(light2));
    }

    @Test
    public void cubeFacesGoIntoTheNextSendBesideACubeWithoutFaces() {
        String cube = newMac();
        String empty = newMac();
        String wk = newMac();
        mRoom = HostSupport.nbRoom(code("JZS-MF", cube), code("JZS-MF", empty), code("JZS-WK", wk));
        HostSupport.connect(mRoom);

        // Face 1 of one cube switches the thermostat; the other cube has no face set.
        NBKeyActivity faces = openDevice(mRoom, "魔方(" + cube + ")", NBKeyActivity.class);
        NBConfigMBActivity face = openKey(faces, 0);
        tap(deviceRow(face, "温控(" + wk + ")").findViewById(R.id.tv_action1));
        saveKey(face);
        back();

        tapForToast(mRoom.get().findViewById(R.id.tv_action), "保存成功");
        tap(mRoom.get().findViewById(R.id.tv_action));
        List<String> names = rows(TestSupport.open(NBConfigActivity.class).findViewById(R.id.lv_scene_command), R.id.tv_name);
        assertTrue(names.toString(), names.contains("魔方面1配置温控(" + wk + ")"));
    }

    @Test
    public void keyBacklightFollowsThePanelPressed() {
        String a = newMac();
        String b = newMac();
        mRoom = HostSupport.nbRoom(qdmb(a), qdmb(b));
        HostSupport.connect(mRoom);

        // Panel A: two keys, no panel type; its backlight is turned on.
        NBKeyActivity keys = openDevice(mRoom, "强电面板(" + a + ")", NBKeyActivity.class);
        assertEquals(View.GONE, keys.findViewById(R.id.ll_key_type).getVisibility());
        assertEquals("[按键01 未配置, 按键02 未配置]", keyRows(keys).toString());
        backlight(keys, "开");
        assertEquals("开", text(keys, R.id.tv_backlight));

        // A key pressed on panel B turns the screen to panel B, its key marked.
        mRoom.host.report(b, 1);
        waitFor("panel B", () -> ("强电面板(" + b + ")").equals(title(keys)));
        assertTrue(highlighted(keys, 0));
        drainStartedActivities();

        // Panel B's backlight is turned off.
        backlight(keys, "关");
        awaitFrames(mRoom.host, "8206 " + a + "01", "8206 " + b + "00");
        XZApi api = XZApi.getInstance(keys);
        assertEquals(1, api.getDeviceByMac(a).getPowerFlag());
        assertEquals(0, api.getDeviceByMac(b).getPowerFlag());
    }

    @Test
    public void dimmerPanelSwitchesDimsAndKeepsItsDefault() {
        String t1 = newMac();
        String t2 = newMac();
        mRoom = HostSupport.nbRoom(code("JZS-KKGTG", t1), code("JZS-KKGTG", t2));
        HostSupport.connect(mRoom);

        NBConfigTGMBActivity dimmer = openDevice(mRoom, "调光面板(" + t1 + ")", NBConfigTGMBActivity.class);
        send(dimmer.findViewById(R.id.tv_switch_test));
        send(dimmer.findViewById(R.id.tv_switch_test));
        send(dimmer.findViewById(R.id.tv_up_test));
        send(dimmer.findViewById(R.id.tv_down_test));
        drag(dimmer.findViewById(R.id.sb_tgmb), 60);
        awaitSent();
        assertEquals("60", text(dimmer, R.id.tv_light));
        awaitFrames(mRoom.host, "3601 " + t1 + "64", "3601 " + t1 + "00", "3602 " + t1 + "0019", "3602 " + t1 + "0119",
                "3605 " + t1 + "193C1919191901");

        // Its mode screen shows the value dragged to, sends it on save and closes.
        tap(dimmer.findViewById(R.id.tv_mode));
        NBTGMBModeActivity mode = TestSupport.open(NBTGMBModeActivity.class);
        drag(mode.findViewById(R.id.sb_tgmb), 30);
        assertEquals("30", text(mode, R.id.tv_value));
        send(TestSupport.actionView(mode, R.id.toolbar_save));
        awaitFrames(mRoom.host, "3605 " + t1 + "191E");
        assertTrue(mode.isFinishing());
        back();
        back();

        // The second panel gets its own default; the first keeps 60.
        NBConfigTGMBActivity second = openDevice(mRoom, "调光面板(" + t2 + ")", NBConfigTGMBActivity.class);
        assertEquals("0", text(second, R.id.tv_light));
        drag(second.findViewById(R.id.sb_tgmb), 20);
        awaitSent();
        awaitFrames(mRoom.host, "3605 " + t2 + "1914");
        back();
        NBConfigTGMBActivity again = openDevice(mRoom, "调光面板(" + t1 + ")", NBConfigTGMBActivity.class);
        assertEquals("60", text(again, R.id.tv_light));
        assertEquals(60, ((SeekBar) again.findViewById(R.id.sb_tgmb)).getProgress());
    }

    @Test
    public void dimmerLightsFollowTheSeekBarAndTests() {
        String d1 = newMac();
        String d2 = newMac();
        mRoom = HostSupport.nbRoom(code("JZS-TGDK", d1), code("JZS-TGDK", d2));
        HostSupport.connect(mRoom);

        NBConfigTGDKActivity first = openDevice(mRoom, "调光灯(" + d1 + ")", NBConfigTGDKActivity.class);
        assertEquals("调光灯(" + d1 + ")", text(first, R.id.tv_title));
        drag(first.findViewById(R.id.seekBar), 40);
        assertEquals("40%", text(first, R.id.tv_value));
        awaitSent();
        send(first.findViewById(R.id.tv_play));
        back();

        NBConfigTGDKActivity second = openDevice(mRoom, "调光灯(" + d2 + ")", NBConfigTGDKActivity.class);
        send(second.findViewById(R.id.tv_close));
        awaitFrames(mRoom.host, "3C01 " + d1 + "28", "3C01 " + d1 + "64", "3C01 " + d2 + "00");
    }

    @Test
    public void colourLightChannelsAndPresetColours() {
        String s1 = newMac();
        String s2 = newMac();
        mRoom = HostSupport.nbRoom(code("JZS-TSDK", s1), code("JZS-TSDK", s2));
        HostSupport.connect(mRoom);

        // Red dragged to 30, green stepped up twice: all three channels go each time.
        NBConfigTSDKActivity first = openDevice(mRoom, "调色灯(" + s1 + ")", NBConfigTSDKActivity.class);
        drag(first.findViewById(R.id.sb_red), 30);
        awaitSent();
        send(first.findViewById(R.id.tv_green_add));
        send(first.findViewById(R.id.tv_green_add));
        assertEquals("30%", text(first, R.id.tv_red_value));
        assertEquals("2%", text(first, R.id.tv_green_value));

        // The red preset plays full red; close puts it out.
        tap(first.findViewById(R.id.ll_red));
        assertTrue(first.findViewById(R.id.iv_red).isSelected());
        assertFalse(first.findViewById(R.id.iv_white).isSelected());
        send(first.findViewById(R.id.tv_play));
        send(first.findViewById(R.id.tv_close));
        awaitFrames(mRoom.host, "3704 " + s1 + "001E00000000", "3704 " + s1 + "001E00020000",
                "3701 " + s1 + "FF000000", "3701 " + s1 + "00000000");
        back();

        // The second light plays the default white; the first keeps its channels.
        NBConfigTSDKActivity second = openDevice(mRoom, "调色灯(" + s2 + ")", NBConfigTSDKActivity.class);
        assertEquals("0%", text(second, R.id.tv_red_value));
        send(second.findViewById(R.id.tv_play));
        awaitFrames(mRoom.host, "3701 " + s2 + "FFFFFF00");
        back();
        NBConfigTSDKActivity again = openDevice(mRoom, "调色灯(" + s1 + ")", NBConfigTSDKActivity.class);
        assertEquals("30%", text(again, R.id.tv_red_value));
        assertEquals("2%", text(again, R.id.tv_green_value));
    }

    @Test
    public void thermostatsBindTheAirGatewayAndTest() {
        String wk = newMac();
        String zhwg = newMac();
        mRoom = HostSupport.nbRoom(code("JZS-WK", wk), code("JZS-ZHWG", zhwg));
        HostSupport.connect(mRoom);

        // The thermostat is bound to the air gateway, set to cool, high, 26 degrees and switched on.
        NBConfigWKActivity thermostat = openDevice(mRoom, "温控(" + wk + ")", NBConfigWKActivity.class);
        assertEquals("送风、低速、19℃", text(thermostat, R.id.tv_status));
        tap(thermostat.findViewById(R.id.ll_hwbind));
        pickOnWheel("空调小网关(" + zhwg + ")");
        assertEquals("空调小网关(" + zhwg + ")", text(thermostat, R.id.tv_hw_device));
        tap(thermostat.findViewById(R.id.ll_status));
        Dialog status = dialog();
        TestSupport.turnTo(status.findViewById(R.id.wheel_mode), "制冷");
        TestSupport.turnTo(status.findViewById(R.id.wheel_wind), "高速");
        TestSupport.turnTo(status.findViewById(R.id.wheel_temp), "26℃");
        tap(status.findViewById(R.id.tv_ok));
        assertEquals("制冷、高速、26℃", text(thermostat, R.id.tv_status));
        tap(thermostat.findViewById(R.id.switch_wk));
        send(thermostat.findViewById(R.id.tv_test));
        back();

        // The air gateway has no binding row; its test sends the defaults, switched off.
        NBConfigWKActivity gateway = openDevice(mRoom, "空调小网关(" + zhwg + ")", NBConfigWKActivity.class);
        assertEquals(View.INVISIBLE, gateway.findViewById(R.id.ll_config_hw).getVisibility());
        send(gateway.findViewById(R.id.tv_test));
        awaitFrames(mRoom.host, "3B03 " + wk + "0101021A1A", "3E03 " + zhwg + "0000001313");
        back();

        // The binding is kept for the next send.
        NBConfigWKActivity again = openDevice(mRoom, "温控(" + wk + ")", NBConfigWKActivity.class);
        assertEquals("空调小网关(" + zhwg + ")", text(again, R.id.tv_hw_device));
    }

    @Test
    public void module24JTestsAndSavesItsSwitchesLightsAndThermostats() {
        String j = newMac();
        String wk = newMac();
        String wk2 = newMac();
        String qd = newMac();
        mRoom = HostSupport.nbRoom(code("JZS-24J", j), code("JZS-WK", wk), code("JZS-WK", wk2), code("JZS-QD", qd));
        HostSupport.connect(mRoom);

        NBConfig24JActivity screen = openDevice(mRoom, "Smart 24J(" + j + ")", NBConfig24JActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_mx_show).getVisibility());
        // Tests: its power switch, a light, then relay 2 once bound to the first thermostat;
        // relay 5 is bound to the second, and no other relay is picked.
        send(listRow(screen, R.id.lv_qd, "取电(" + j + "00)").findViewById(R.id.tv_test));
        send(listRow(screen, R.id.lv_dk, "灯控(" + j + "01)").findViewById(R.id.tv_test));
        View relay2 = listRow(screen, R.id.lv_wk, "空调2");
        tap(relay2.findViewById(R.id.tv_bind_wk));
        pickOnWheel("温控(" + wk + ")");
        assertEquals("温控(" + wk + ")", ((TextView) relay2.findViewById(R.id.tv_bind_wk)).getText().toString());
        assertTrue(((CheckBox) relay2.findViewById(R.id.cb_config)).isChecked());
        send(relay2.findViewById(R.id.tv_test));
        awaitFrames(mRoom.host, "810A " + j + "01", "8101 " + j + "0102", "8105 " + j + "020001011A");
        tap(listRow(screen, R.id.lv_wk, "空调5").findViewById(R.id.tv_bind_wk));
        pickOnWheel("温控(" + wk2 + ")");

        // Its power switch, two lights and a door display are picked; the power switch already
        // in the room is replaced; the thermostat binding goes to the module once.
        tap(listRow(screen, R.id.lv_qd, "取电(" + j + "00)").findViewById(R.id.cb_config));
        tap(listRow(screen, R.id.lv_dk, "灯控(" + j + "01)").findViewById(R.id.cb_config));
        tap(listRow(screen, R.id.lv_dk, "灯控(" + j + "02)").findViewById(R.id.cb_config));
        tap(listRow(screen, R.id.lv_mx, "入住").findViewById(R.id.cb_config));
        ShadowToast.reset();
        tap(screen.findViewById(R.id.tv_action));
        assertTrue(dialogText().contains("已有取电设备是否覆盖？"));
        tap(TestSupport.dialogButton(DialogInterface.BUTTON_POSITIVE));
        TestSupport.awaitToast("发送成功");
        assertTrue(screen.isFinishing());
        awaitSent();
        String bind = "8106 " + j + "0202" + wk + "05" + wk2;
        assertEquals(1, mRoom.host.received().stream().filter(f -> f.toString().equals(bind)).count());
        back();

        // Reopened, only relays 2 and 5 are checked, still bound: the next Save sends again.
        NBConfig24JActivity again = openDevice(mRoom, "Smart 24J(" + j + ")", NBConfig24JActivity.class);
        for (int relay = 1; relay <= 8; relay++) {
            View row = listRow(again, R.id.lv_wk, "空调" + relay);
            assertEquals("空调" + relay, relay == 2 || relay == 5, ((CheckBox) row.findViewById(R.id.cb_config)).isChecked());
        }
        tapForToast(again.findViewById(R.id.tv_action), "发送成功");
        back();

        // The room now lists the module's switch, lights and door display instead of the old switch.
        String devices = HostSupport.devices(mRoom.get());
        assertTrue(devices, devices.contains("取电(" + j + "00)") && devices.contains("灯控(" + j + "01)")
                && devices.contains("灯控(" + j + "02)") && devices.contains("入住"));
        assertTrue(devices, !devices.contains("取电(" + qd + ")"));
    }

    @Test
    public void doorSensor485BindsTheLockToTheHostOrSwitchAndTests() {
        String ucam = newMac();
        String lock = newMac();
        String qd = newMac();
        mRoom = HostSupport.nbRoom(code("JZS-UCAM485", ucam), code("JZS-MS", lock), code("JZS-QD", qd));
        HostSupport.connect(mRoom);

        NBConfig485Activity sensor = openDevice(mRoom, "UCam 485(" + ucam + ")", NBConfig485Activity.class);
        ShadowToast.reset();
        tap(sensor.findViewById(R.id.ll_msbind));
        pickOnWheel("YW-" + mRoom.hostMac);
        TestSupport.awaitToast("发送成功");
        tap(sensor.findViewById(R.id.ll_msbind));
        pickOnWheel("取电(" + qd + ")");
        TestSupport.awaitToast("发送成功");
        assertEquals("取电(" + qd + ")", text(sensor, R.id.tv_bind_device));
        send(sensor.findViewById(R.id.tv_test));
        awaitFrames(mRoom.host, "8703 " + ucam + mRoom.hostMac + lock, "8703 " + ucam + qd + lock, "8701 " + ucam + qd + "01");
        back();

        NBConfig485Activity again = openDevice(mRoom, "UCam 485(" + ucam + ")", NBConfig485Activity.class);
        assertEquals("取电(" + qd + ")", text(again, R.id.tv_bind_device));
    }

    // ------------------------------------------------------------------ harmless mistakes

    @Test
    public void panelKeyNeedsANameAndCommandsNeedAConnection() {
        String panel = newMac();
        String dimmer = newMac();
        mRoom = HostSupport.nbRoom(qdmb(panel), code("JZS-KKGTG", dimmer));

        // A key whose name is cleared is not saved.
        NBKeyActivity keys = openDevice(mRoom, "强电面板(" + panel + ")", NBKeyActivity.class);
        NBConfigMBActivity key = openKey(keys, 0);
        TestSupport.type(key, R.id.et_key_name, "  ");
        tap(key.findViewById(R.id.tv_action));
        assertEquals("请设置按键名称", ShadowToast.getTextOfLatestToast());
        assertFalse(key.isFinishing());
        key.finish();
        back();

        // Without a connection the backlight is kept but not sent: the user is asked to connect.
        tap(keys.findViewById(R.id.ll_back_light));
        pickOnWheel("开");
        assertTrue(dialogText().contains("请连接蓝牙或者MQTT"));
        assertEquals(1, XZApi.getInstance(keys).getDeviceByMac(panel).getPowerFlag());
        dialog().dismiss();
        back();

        NBConfigTGMBActivity tgmb = openDevice(mRoom, "调光面板(" + dimmer + ")", NBConfigTGMBActivity.class);
        tap(tgmb.findViewById(R.id.tv_up_test));
        assertTrue(dialogText().contains("请连接蓝牙或者MQTT"));
        assertEquals(0, mRoom.host.received().size());
    }

    @Test
    public void climateScreensRefuseWhatTheyCannotSend() {
        String wk = newMac();
        String hw = newMac();
        String j = newMac();
        String ucam = newMac();
        mRoom = HostSupport.nbRoom(code("JZS-WK", wk), code("JZS-HW", hw), code("JZS-24J", j), code("JZS-UCAM485", ucam));

        // An infrared device without an air-conditioner code cannot be bound.
        NBConfigWKActivity thermostat = openDevice(mRoom, "温控(" + wk + ")", NBConfigWKActivity.class);
        tap(thermostat.findViewById(R.id.ll_hwbind));
        Dialog picker = dialog();
        pickOnWheel("红外(" + hw + ")");
        assertEquals("请先获取空调红外语令", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        picker.dismiss();
        back();

        // A relay picked without a thermostat is not saved.
        NBConfig24JActivity module = openDevice(mRoom, "Smart 24J(" + j + ")", NBConfig24JActivity.class);
        tap(listRow(module, R.id.lv_wk, "空调2").findViewById(R.id.cb_config));
        tap(module.findViewById(R.id.tv_action));
        assertEquals("空调2没有绑定温控设备", ShadowToast.getTextOfLatestToast());
        assertFalse(module.isFinishing());
        back();

        // The 485 sensor: no test before a binding, no binding without a door lock.
        NBConfig485Activity sensor = openDevice(mRoom, "UCam 485(" + ucam + ")", NBConfig485Activity.class);
        tap(sensor.findViewById(R.id.tv_test));
        assertEquals("请绑定门锁", ShadowToast.getTextOfLatestToast());
        tap(sensor.findViewById(R.id.ll_msbind));
        pickOnWheel("YW-" + mRoom.hostMac);
        assertEquals("请添加门锁设备", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(sensor, R.id.tv_bind_device));
        assertEquals(0, mRoom.host.received().size());
    }

    // ------------------------------------------------------------------ helpers

    /** A switch panel with two relays (and its background light). */
    private static String qdmb(String mac) {
        return "{\"Type\":\"JZS-QDMB\",\"Id\":\"" + mac + "\",\"RelayCount\":2,\"Count\":2}";
    }

    /** Sets the panel's backlight in its picker: sent, as the screen says. */
    private static void backlight(NBKeyActivity keys, String state) {
        ShadowToast.reset();
        tap(keys.findViewById(R.id.ll_back_light));
        pickOnWheel(state);
        TestSupport.awaitToast("发送成功");
    }

    /** Taps a key of the panel's key screen: its setup screen, started for a result. */
    private static NBConfigMBActivity openKey(NBKeyActivity keys, int position) {
        TestSupport.clickRow(keys.findViewById(R.id.lv_key), position);
        return TestSupport.openForResult(NBConfigMBActivity.class);
    }

    /** Saves the key: its screen closes and hands it back to the key screen. */
    private static void saveKey(NBConfigMBActivity key) {
        tap(key.findViewById(R.id.tv_action));
        assertTrue("the key screen closes", key.isFinishing());
        back();
    }

    /** The keys a key screen lists: name and status. */
    private static List<String> keyRows(Activity keys) {
        return rows(keys.findViewById(R.id.lv_key), R.id.tv_name, R.id.tv_status);
    }

    /** Whether the key at this position shows marked (pressed on the panel). */
    private static boolean highlighted(Activity keys, int position) {
        TextView name = TestSupport.row(keys.findViewById(R.id.lv_key), position).findViewById(R.id.tv_name);
        return keys.getResources().getColor(R.color.colorBg) == name.getCurrentTextColor();
    }

    /** The row of the key setup screen's device list showing this device. */
    private static View deviceRow(Activity key, String name) {
        ListView list = key.findViewById(R.id.lv_contorl_device);
        ShadowLooper.idleMainLooper();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Device && name.equals(((Device) item).getDeviceName())) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no device " + name);
    }

    /** The row of a list of the 24J screen with this name, as laid out on the screen. */
    private static View listRow(Activity screen, int listId, String name) {
        ListView list = screen.findViewById(listId);
        waitFor("the list " + name, () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Drops the screens the room started in the background. (The room opens the key screen for
     * every panel key pressed, also while another screen is in front.)
     */
    private static void drainStartedActivities() {
        ShadowLooper.idleMainLooper();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }
}
