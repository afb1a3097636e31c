/*
 * Robolectric tests that drive the configuration screens for curtains, clothes racks, speakers,
 * door locks, radars, body sensors and infrared hubs, each opened from a room's device list
 * through the HostSupport helpers. A test builds its room from device codes with room(), connects
 * it when commands must go out, taps or types into the screens, then checks the frames the host
 * received, toasts, dialogs and device records read back through XZApi. Tags queued by newTag live
 * in mNewTags and are registered only inside room(), so newTag must run first. The helpers add
 * infrared devices in the order the screens demand, and look up the codes expected back.
 */
package com.config;

import static com.config.HostSupport.awaitFrames;
import static com.config.HostSupport.code;
import static com.config.HostSupport.deviceRow;
import static com.config.HostSupport.openDevice;
import static com.config.HostSupport.send;
import static com.config.TestSupport.back;
import static com.config.TestSupport.dialog;
import static com.config.TestSupport.newMac;
import static com.config.TestSupport.pick;
import static com.config.TestSupport.pickOnWheel;
import static com.config.TestSupport.rows;
import static com.config.TestSupport.tap;
import static com.config.TestSupport.text;
import static com.config.TestSupport.title;
import static com.config.TestSupport.type;
import static com.config.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.config.activity.NBBrandActivity;
import com.config.activity.NBConfigActivity;
import com.config.activity.NBConfigCLActivity;
import com.config.activity.NBConfigClothesRackActivity;
import com.config.activity.NBConfigHWActivity;
import com.config.activity.NBConfigMSActivity;
import com.config.activity.NBConfigMusicActivity;
import com.config.activity.NBConfigRadarActivity;
import com.config.activity.NBEditHWActivity;
import com.config.activity.NBLogActivity;
import com.config.activity.NBModeActivity;
import com.config.activity.NBRTZFActivity;
import com.garronex.XZApi;
import com.garronex.model.Device;
import com.garronex.model.Infrared;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 7, appliances and infrared: the screens NBFragment opens for curtains, clothes racks,
 * music, door locks, radars and infrared devices, driven from the room detail screen against the
 * gateway stand-in, the broker and the host stand-in (HostSupport).
 */
@RunWith(RobolectricTestRunner.class)
public class NbApplianceJobsTest {

    /** New infrared name tags of the hotel (category JZS-HW), added before the test's room opens. */
    private final List<String> mNewTags = new ArrayList<>();
    /**
     * Set by room(); the radar and irCode helpers read it, so a test must call room() before using
     * them.
     */
    private HostSupport.NbRoom mRoom;

    /**
     * JUnit runs this before each test, so HostSupport.services() has run before any room is
     * built.
     */
    @Before
    public void setUp() {
        HostSupport.services();
    }

    /**
     * Runs after every test, also a failing one, so the next test does not inherit leftover state.
     */
    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void curtainsAreControlledAndReversed() {
        // Each newMac call gives a fresh address, so each device's frames can be told apart by the
        // address embedded in them.
        String cl = newMac();
        String vesda = newMac();
        room(code("JZS-CL", cl), code("JZS-VESDA_CL", vesda));
        // Without this connection, commands open a dialog asking for Bluetooth or MQTT instead of
        // sending (see appliancesRefuseBadInputAndWaitForAConnection).
        HostSupport.connect(mRoom);

        // The plain curtain: open, stop, close, then reversed; its settings block stays hidden.
        NBConfigCLActivity curtain = openDevice(mRoom, "窗帘(" + cl + ")", NBConfigCLActivity.class);
        // The settings block tells the two curtain kinds apart: hidden for the plain curtain,
        // shown for the motor curtain.
        assertEquals(View.GONE, curtain.findViewById(R.id.ll_cl_set).getVisibility());
        tap(curtain.findViewById(R.id.tv_play));
        tap(curtain.findViewById(R.id.tv_stop));
        tap(curtain.findViewById(R.id.tv_close));
        tap(curtain.findViewById(R.id.tv_fx));
        // Tapping reverse toggles the view's selected state, which is what the reopen check below
        // relies on.
        assertTrue(curtain.findViewById(R.id.tv_fx).isSelected());
        // Each expected frame is a prefix, a space, the device address and a payload in hex, one
        // frame per tap above.
        awaitFrames(mRoom.host, "3401 " + cl + "01", "3401 " + cl + "02", "3401 " + cl + "00", "3403 " + cl + "01");
        back();

        // The motor curtain: its limits are set and it is reversed too.
        NBConfigCLActivity motor = openDevice(mRoom, "威仕达窗帘(" + vesda + ")", NBConfigCLActivity.class);
        assertEquals(View.VISIBLE, motor.findViewById(R.id.ll_cl_set).getVisibility());
        // The reverse just set on the plain curtain does not show here: the flag is kept per
        // device.
        assertFalse(motor.findViewById(R.id.tv_fx).isSelected());
        tap(motor.findViewById(R.id.tv_upLimit));
        tap(motor.findViewById(R.id.tv_downLimit));
        tap(motor.findViewById(R.id.tv_fx));
        awaitFrames(mRoom.host, "8402 " + vesda + "02", "8402 " + vesda + "03", "8403 " + vesda + "01");
        back();

        // Opened again, the plain curtain shows its reverse kept; tapped, it turns back.
        NBConfigCLActivity again = openDevice(mRoom, "窗帘(" + cl + ")", NBConfigCLActivity.class);
        // The reverse survives leaving and reopening the screen, so it is held in the device
        // record, not only in the view.
        assertTrue(again.findViewById(R.id.tv_fx).isSelected());
        tap(again.findViewById(R.id.tv_fx));
        assertFalse(again.findViewById(R.id.tv_fx).isSelected());
        awaitFrames(mRoom.host, "3403 " + cl + "00");
        // Turning the plain curtain back leaves the motor curtain's stored flag at 1.
        assertEquals(1, XZApi.getInstance(again).getDeviceByMac(vesda).getIsReverse());
    }

    @Test
    public void clothesRacksMoveSwitchAndTakeAnAddress() {
        String rack1 = newMac();
        String rack2 = newMac();
        String ucam = newMac();
        room(code("JZS-CLOTHES-RACK", rack1), code("JZS-CLOTHES-RACK", rack2), code("JZS-UCAM485", ucam));
        HostSupport.connect(mRoom);

        NBConfigClothesRackActivity first = openDevice(mRoom, "晾衣架(" + rack1 + ")", NBConfigClothesRackActivity.class);
        send(first.findViewById(R.id.tv_up));
        send(first.findViewById(R.id.tv_light));
        back();

        NBConfigClothesRackActivity second = openDevice(mRoom, "晾衣架(" + rack2 + ")", NBConfigClothesRackActivity.class);
        send(second.findViewById(R.id.tv_down));
        send(second.findViewById(R.id.tv_hot_off));
        // Typed with spaces and lower case; the expected payload "0A0B" shows the address is
        // trimmed and upper-cased before sending.
        type(second, R.id.et_address, " 0a0b ");
        send(second.findViewById(R.id.tv_config));
        // Each rack's frames carry its own address, so commands from the two screens do not mix.
        awaitFrames(mRoom.host, "8801 " + rack1 + "0101", "8801 " + rack1 + "0201", "8801 " + rack2 + "0102",
                "8801 " + rack2 + "0400", "8803 " + rack2 + "0A0B");
        back();

        // From the room's list: the second rack's light, then the 485 sensor's 入住, each switched on.
        send(deviceRow(mRoom.get(), "灯控(" + rack2 + "01)").findViewById(R.id.tv_action1));
        send(deviceRow(mRoom.get(), "入住").findViewById(R.id.tv_action1));
        awaitFrames(mRoom.host, "8801 " + rack2 + "0201", "8707 " + ucam + "11");
    }

    @Test
    public void musicIsControlledAndGetsVolumeNameAndPassword() {
        String m1 = newMac();
        String m2 = newMac();
        room(code("JZS-MUSIC", m1), code("JZS-MUSIC", m2));
        HostSupport.connect(mRoom);

        // Source, play and volume up; the default volume dragged; name and password saved.
        NBConfigMusicActivity music = openDevice(mRoom, "蓝牙音乐(" + m1 + ")", NBConfigMusicActivity.class);
        tap(music.findViewById(R.id.tv_sd));
        assertTrue(music.findViewById(R.id.tv_sd).isSelected());
        tap(music.findViewById(R.id.tv_play));
        tap(music.findViewById(R.id.tv_volume_up));
        awaitFrames(mRoom.host, "8601 " + m1 + "07", "8601 " + m1 + "01", "8601 " + m1 + "03");
        SeekBar bar = music.findViewById(R.id.sb_volume);
        // Half the bar's maximum; for a maximum of 100 that is 50, which the frame below writes as
        // "32" through %02X.
        int volume = bar.getMax() / 2;
        TestSupport.drag(bar, volume);
        assertEquals(String.valueOf(volume), text(music, R.id.tv_volume));
        // The dragged value goes out as a single upper-case hex byte after the "01" payload
        // prefix.
        awaitFrames(mRoom.host, "8602 " + m1 + "01" + String.format("%02X", volume));
        type(music, R.id.et_name, "客房音箱");
        type(music, R.id.et_pwd, "8888");
        tap(music.findViewById(R.id.tv_action));
        // Saving closes the screen, and the name and password frames are checked only after that.
        waitFor("the screen to close", music::isFinishing);
        // Name and password travel as their UTF-8 bytes in hex, produced by hex(String).
        awaitFrames(mRoom.host, "8602 " + m1 + "02" + hex("客房音箱"), "8602 " + m1 + "03" + hex("8888"));
        back();

        // The second speaker: Bluetooth source, its own name and password.
        NBConfigMusicActivity second = openDevice(mRoom, "蓝牙音乐(" + m2 + ")", NBConfigMusicActivity.class);
        // The second speaker starts with an empty name, so the first speaker's saved name is not
        // shared.
        assertEquals("", text(second, R.id.et_name));
        tap(second.findViewById(R.id.tv_bt));
        type(second, R.id.et_name, "套房音箱");
        type(second, R.id.et_pwd, "1234");
        tap(second.findViewById(R.id.tv_action));
        waitFor("the screen to close", second::isFinishing);
        awaitFrames(mRoom.host, "8601 " + m2 + "08", "8602 " + m2 + "02" + hex("套房音箱"), "8602 " + m2 + "03" + hex("1234"));
        back();

        // Opened again, the first speaker shows what was saved.
        NBConfigMusicActivity again = openDevice(mRoom, "蓝牙音乐(" + m1 + ")", NBConfigMusicActivity.class);
        // The saved name and password come back on reopening, so they are stored with the device.
        assertEquals("客房音箱", text(again, R.id.et_name));
        assertEquals("8888", text(again, R.id.et_pwd));
    }

    @Test
    public void doorLockIsTestedSetAndBoundToASocket() {
        String ms = newMac();
        String qd1 = newMac();
        String qd2 = newMac();
        room(code("JZS-MS", ms), code("JZS-QD", qd1), code("JZS-QD", qd2));
        HostSupport.connect(mRoom);
        // The host's address is part of the binding frames, between the socket and the lock
        // addresses.
        String host = XZApi.getInstance(mRoom.get()).getZJDevice().getDeviceMac();

        NBConfigMSActivity lock = openDevice(mRoom, "门锁(" + ms + ")", NBConfigMSActivity.class);

        // Bound to the second socket picked in the wheel, then unbound.
        tap(lock.findViewById(R.id.ll_bind_qudian));
        // The second socket is picked, not the first, so the binding is shown to follow the wheel
        // choice.
        pickOnWheel("取电(" + qd2 + ")");
        waitFor("the binding", () -> ("取电(" + qd2 + ")").equals(text(lock, R.id.tv_qudian)));
        awaitFrames(mRoom.host, "3303 " + qd2 + host + ms);
        // The binding is stored on the lock's device record, not only shown on screen.
        assertEquals(qd2, XZApi.getInstance(lock).getDeviceByMac(ms).getWkBindhwDevice().getDeviceMac());
        send(lock.findViewById(R.id.ll_unbind));
        // Unbinding clears the label at once.
        assertEquals("", text(lock, R.id.tv_qudian));
        // After unbinding, the lock address slot in the frame is filled with twelve F digits.
        awaitFrames(mRoom.host, "3303 " + qd2 + host + "FFFFFFFFFFFF");

        // Tested and given a new key with the key the gateway holds for it.
        send(lock.findViewById(R.id.ll_test));
        send(lock.findViewById(R.id.ll_modify_key));
        awaitFrames(mRoom.host, "3805 " + ms, "3807 " + ms);

        // The advanced settings: motor time, heart time, key reset.
        tap(lock.findViewById(R.id.ll_show));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ll_show_config).getVisibility());
        type(lock, R.id.et_ms_time, "5");
        send(lock.findViewById(R.id.ll_time));
        type(lock, R.id.et_ms_heartime, "30");
        send(lock.findViewById(R.id.ll_heart_time));
        send(lock.findViewById(R.id.ll_rest_key));
        // The heart time 30 goes out as the two-byte hex "001E" (30 = 0x1E).
        awaitFrames(mRoom.host, "3803 " + ms, "3809 " + ms + "001E", "3831 " + ms);
    }

    @Test
    public void radarSettingsAreSetQueriedAndReset() {
        String r1 = newMac();
        String r2 = newMac();
        room(code("JZS-RADAR", r1), code("JZS-RADAR", r2));
        HostSupport.connect(mRoom);

        // The radar's settings screen is reached only through its body sensor screen; see radar().
        NBConfigRadarActivity radar = radar(r1);
        type(radar, R.id.et_energy, "2000");
        send(radar.findViewById(R.id.tv_config_energy));
        type(radar, R.id.et_cfar, "8");
        send(radar.findViewById(R.id.tv_config_cfar));
        type(radar, R.id.et_cl_dis, "3000");
        send(radar.findViewById(R.id.tv_config_cl_dis));
        type(radar, R.id.et_scan_dis, "6000");
        send(radar.findViewById(R.id.tv_config_scan_dis));
        // Each setting goes out as an AT text line ending in a newline, hex-encoded as UTF-8;
        // "AT+POW=2000\n" becomes the bytes of those twelve characters.
        awaitFrames(mRoom.host, "5009 " + r1 + hex("AT+POW=2000\n"), "500B " + r1 + hex("AT+CFARTH=8\n"),
                "500C " + r1 + hex("AT+WRANGE=3000\n"), "500D " + r1 + hex("AT+RANGE=6000\n"));

        // The query shows what the radar holds, line by line.
        tap(radar.findViewById(R.id.ll_quary_config));
        // The reply is shown as the four stored lines joined exactly, in the order they were set.
        waitFor("the radar's settings", () -> text(radar, R.id.tv_msg).equals("AT+POW=2000\nAT+CFARTH=8\nAT+WRANGE=3000\nAT+RANGE=6000\n"));

        // Reset: the form shows the defaults, and so does the next query.
        send(radar.findViewById(R.id.ll_reset_config));
        // After reset the form holds the defaults: energy 1000, threshold 6, distances 3500 and
        // 5000.
        assertEquals("1000", text(radar, R.id.et_energy));
        assertEquals("6", text(radar, R.id.et_cfar));
        assertEquals("3500", text(radar, R.id.et_cl_dis));
        assertEquals("5000", text(radar, R.id.et_scan_dis));
        tap(radar.findViewById(R.id.ll_quary_config));
        // Only the first line is matched, enough to show the radar itself went back to 1000.
        waitFor("the defaults", () -> text(radar, R.id.tv_msg).startsWith("AT+POW=1000\n"));
        // Two steps back: the radar settings screen, then the body sensor screen under it.
        back();
        back();

        // The other radar keeps its own settings.
        NBConfigRadarActivity second = radar(r2);
        type(second, R.id.et_energy, "300");
        send(second.findViewById(R.id.tv_config_energy));
        tap(second.findViewById(R.id.ll_quary_config));
        // The second radar shows its own energy of 300 with the default threshold 6, untouched by
        // the first radar's settings.
        waitFor("the second radar's settings", () -> text(second, R.id.tv_msg).startsWith("AT+POW=300\nAT+CFARTH=6\n"));
    }

    @Test
    public void bodySensorsOpenTheirInfraredLogAndRadarScreens() {
        String rtzf = newMac();
        String radar = newMac();
        // No connection is made: opening these screens and moving between them needs none.
        room(code("JZS-RTandZF", rtzf), code("JZS-RADAR", radar));

        // The body sensor: infrared devices and its log; no radar settings.
        NBRTZFActivity sensor = openDevice(mRoom, "人体乐控(" + rtzf + ")", NBRTZFActivity.class);
        assertEquals(View.GONE, sensor.findViewById(R.id.ll_radar_config).getVisibility());
        assertEquals("红外人感", text(sensor, R.id.tv_show_text2));
        tap(sensor.findViewById(R.id.ll_hw));
        // TestSupport.next takes the activity the sensor screen started; its title names the
        // sensor the devices belong to.
        assertEquals("人体乐控(" + rtzf + ")", title(TestSupport.next(sensor, NBConfigHWActivity.class)));
        tap(sensor.findViewById(R.id.ll_rthw));
        // The log screen is handed the whole Device as a serializable extra under "Device", and
        // its address is compared.
        assertEquals(rtzf, ((Device) TestSupport.next(sensor, NBLogActivity.class).getIntent()
                .getSerializableExtra("Device")).getDeviceMac());
        back();

        // The radar: the same rows, its log named so, and its settings.
        NBRTZFActivity radarSensor = openDevice(mRoom, "雷达人感(" + radar + ")", NBRTZFActivity.class);
        assertEquals(View.VISIBLE, radarSensor.findViewById(R.id.ll_radar_config).getVisibility());
        assertEquals("雷达人感", text(radarSensor, R.id.tv_show_text2));
        tap(radarSensor.findViewById(R.id.ll_hw));
        assertEquals("雷达人感(" + radar + ")", title(TestSupport.next(radarSensor, NBConfigHWActivity.class)));
        tap(radarSensor.findViewById(R.id.ll_radar_config));
        assertEquals("雷达人感(" + radar + ")", title(TestSupport.next(radarSensor, NBConfigRadarActivity.class)));
    }

    @Test
    public void infraredDevicesAndTheirVoiceCommandsAreSent() {
        // The tag must be queued before room(), since room() registers queued tags only while the
        // room is being created.
        String ac = newTag("空调");
        String hub = newMac();
        room(code("JZS-HW", hub));
        HostSupport.connect(mRoom);

        // A television and an air conditioner on the hub, each added and tested.
        NBConfigHWActivity hw = openDevice(mRoom, "红外(" + hub + ")", NBConfigHWActivity.class);
        addInfrared(hw, "电视", "电视", "海信", "HZ55E3D");
        // addInfrared leaves its adding screen in front, so this returns to the hub's screen.
        back();
        NBEditHWActivity acScreen = addInfrared(hw, "空调", ac, "格力", "KFR-35GW");

        // The air conditioner's state picked: its code is tested with mode, fan and temperature.
        tap(acScreen.findViewById(R.id.ll_status));
        Dialog state = dialog();
        TestSupport.turnTo(state.findViewById(R.id.wheel_mode), "制冷");
        TestSupport.turnTo(state.findViewById(R.id.wheel_wind), "高速");
        TestSupport.turnTo(state.findViewById(R.id.wheel_temp), "26℃");
        send(state.findViewById(R.id.tv_ok));
        assertEquals("制冷、高速、26℃", text(acScreen, R.id.tv_status));
        // The library's "on" code for the air conditioner, as bytes, is the base the picked state
        // is written into.
        byte[] code = unhex(irCode("1", "格力", "KFR-35GW", "打开"));
        // These fixed offsets are overwritten with what the screen is expected to produce for the
        // picked mode, fan and temperature.
        code[4] = 26;
        code[5] = 0x04;
        code[8] = 1;
        code[10] = 0x02;
        // The last byte is a checksum, zeroed and then summed again over the edited bytes.
        code[code.length - 1] = 0;
        // Byte addition wraps modulo 256; for example 0x80 + 0x90 + 0x10 = 0x120, which leaves
        // 0x20 in the last byte.
        for (int i = 0; i < code.length - 1; i++) {
            code[code.length - 1] += code[i];
        }
        awaitFrames(mRoom.host, "3501 " + hub + hex(code));
        back();
        ListView devices = hw.findViewById(R.id.lv_brand);
        // Devices are listed in the order they were added, the air conditioner under its new tag.
        assertEquals("[电视, " + ac + "]", rows(devices, R.id.tv_name).toString());

        // Their voice commands (every key of the television, the air conditioner's first), sent.
        ListView voices = hw.findViewById(R.id.lv_voice);
        // Twenty-three voice rows in all, each still unsent before the send.
        assertEquals(23, rows(voices, R.id.tv_status).size());
        assertTrue(rows(voices, R.id.tv_status).stream().allMatch("未发送"::equals));
        // The host's count is taken first so only messages from this send are counted and
        // inspected.
        int before = mRoom.host.received().size();
        tap(hw.findViewById(R.id.tv_action));
        waitFor("the voice commands sent", () -> rows(voices, R.id.tv_status).stream().allMatch("发送成功"::equals));
        String sent = mRoom.host.received().subList(before, mRoom.host.received().size()).toString();
        // Exactly one message per voice row reaches the host.
        assertEquals(before + 23, mRoom.host.received().size());
        // The messages are JSON; one of them has to carry the voice config type, a key trigger and
        // the air conditioner's name.
        assertTrue(sent, sent.contains("\"msgType\":\"voiceConfig\"") && sent.contains("\"trigger\":\"声音大\"")
                && sent.contains("\"name\":\"" + ac + "\""));
    }

    @Test
    public void voiceCommandsOfAnInfraredHubGoIntoTheNextSendBesideAnEmptyHub() {
        String hub = newMac();
        String empty = newMac();
        // The second hub gets no infrared device, so the next send has to cope with a hub that has
        // nothing to contribute.
        room(code("JZS-HW", hub), code("JZS-HW", empty));
        HostSupport.connect(mRoom);

        // A television on one hub only: its voice commands are among the next send's.
        NBConfigHWActivity hw = openDevice(mRoom, "红外(" + hub + ")", NBConfigHWActivity.class);
        addInfrared(hw, "电视", "电视", "海信", "HZ55E3D");
        back();
        // The hub's voice names are read before leaving, to be looked for in the room's send list.
        List<String> keys = rows(hw.findViewById(R.id.lv_voice), R.id.tv_name);
        back();
        // The room is saved first; the next tap on the same button opens the send screen.
        TestSupport.tapForToast(mRoom.get().findViewById(R.id.tv_action), "保存成功");
        tap(mRoom.get().findViewById(R.id.tv_action));
        ListView voices = TestSupport.open(NBConfigActivity.class).findViewById(R.id.lv_voice_command);
        // The send screen fills its list asynchronously, so the test waits for a first row.
        waitFor("the voice commands", () -> !rows(voices, R.id.tv_name).isEmpty());
        // Guards the containsAll below, which an empty key list would pass trivially.
        assertFalse(keys.isEmpty());
        assertTrue(rows(voices, R.id.tv_name).toString(), rows(voices, R.id.tv_name).containsAll(keys));
    }

    @Test
    public void infraredDeviceIsAddedAndEditedByBrandAndModel() {
        String hub = newMac();
        room(code("JZS-HW", hub));
        HostSupport.connect(mRoom);
        NBConfigHWActivity hw = openDevice(mRoom, "红外(" + hub + ")", NBConfigHWActivity.class);

        // Added by type, name, brand and model: switched on, the model's "on" code is tested;
        // the next model is tried too, and that one is kept.
        NBEditHWActivity add = addInfrared(hw, "电视", "电视", "小米", "L55M5-AZ");
        // Switching on tests the picked model's "on" code, fetched from the library by irCode.
        awaitFrames(mRoom.host, "3501 " + hub + irCode("4", "小米", "L55M5-AZ", "打开"));
        send(add.findViewById(R.id.ll_volume_plus));
        awaitFrames(mRoom.host, "3501 " + hub + irCode("4", "小米", "L55M5-AZ", "声音大"));
        // Stepping down tries the next model, L65M5-AD, and tests its "on" code; that model stays
        // chosen when the screen closes.
        send(add.findViewById(R.id.tv_down));
        awaitFrames(mRoom.host, "3501 " + hub + irCode("4", "小米", "L65M5-AD", "打开"));
        back();

        // Edited: the other model of the brand is tried with its "off" code and kept.
        ListView devices = hw.findViewById(R.id.lv_brand);
        // Tapping the first device opens the same screen in edit mode.
        TestSupport.clickRow(devices, 0);
        NBEditHWActivity screen = TestSupport.open(NBEditHWActivity.class);
        assertEquals("编辑红外设备", title(screen));
        // The edit screen shows the model kept after stepping down, not the one first chosen.
        assertEquals("电视 小米 L65M5-AD 电视", text(screen, R.id.tv_hwtype) + " " + text(screen, R.id.tv_brand) + " "
                + text(screen, R.id.tv_mode) + " " + text(screen, R.id.tv_device_name));
        // The step below only runs once the screen reports isHttpRequestEmpty as true.
        waitFor("the models", screen::isHttpRequestEmpty);
        // Stepping up returns to L55M5-AZ and tests its "off" code this time.
        send(screen.findViewById(R.id.tv_up));
        assertEquals("L55M5-AZ", text(screen, R.id.tv_mode));
        awaitFrames(mRoom.host, "3501 " + hub + irCode("4", "小米", "L55M5-AZ", "关闭"));
        back();
        assertEquals("[电视]", rows(devices, R.id.tv_name).toString());
        // The stored record of the hub's first infrared device, read back through XZApi.
        Infrared tv = XZApi.getInstance(hw).getHWVDevice(XZApi.getInstance(hw).getDeviceByMac(hub)).get(0);
        assertEquals("L55M5-AZ", tv.getModel());
        // The first stored voice code is the kept model's "on" code, so the stored codes follow
        // the model change.
        assertEquals(irCode("4", "小米", "L55M5-AZ", "打开"), tv.getHwVoiceList().get(0).getCode());
    }

    // ------------------------------------------------------------------ harmless mistakes

    @Test
    public void appliancesRefuseBadInputAndWaitForAConnection() {
        String rack = newMac();
        String music = newMac();
        String ms = newMac();
        String radar = newMac();
        // No connection here, so commands should stop at the connection dialog and nothing reaches
        // the host.
        room(code("JZS-CLOTHES-RACK", rack), code("JZS-MUSIC", music), code("JZS-MS", ms), code("JZS-RADAR", radar));

        // Not connected: a command asks for a connection first.
        NBConfigClothesRackActivity rackScreen = openDevice(mRoom, "晾衣架(" + rack + ")", NBConfigClothesRackActivity.class);
        tap(rackScreen.findViewById(R.id.tv_up));
        assertTrue(TestSupport.dialogText().contains("请连接蓝牙或者MQTT"));
        dialog().dismiss();
        // The address: empty, longer than two bytes, not hex.
        assertToasts(rackScreen, R.id.et_address, R.id.tv_config, "", "请输入地址", "0A0B0C", "请输入两字节地址",
                "0G", "请输入两字节16进制地址");
        back();

        // Music: the name and the password are both needed.
        NBConfigMusicActivity musicScreen = openDevice(mRoom, "蓝牙音乐(" + music + ")", NBConfigMusicActivity.class);
        type(musicScreen, R.id.et_pwd, "8888");
        // A name of only a space counts as missing.
        assertToasts(musicScreen, R.id.et_name, R.id.tv_action, " ", "请输入蓝牙名称");
        // With the password cleared and a name given, the password check is the one that fails.
        type(musicScreen, R.id.et_pwd, "");
        assertToasts(musicScreen, R.id.et_name, R.id.tv_action, "客房音箱", "请输入蓝牙密码");
        // Both refusals leave the screen open.
        assertFalse(musicScreen.isFinishing());
        back();

        // The door lock: times are needed; nothing to unbind.
        NBConfigMSActivity lock = openDevice(mRoom, "门锁(" + ms + ")", NBConfigMSActivity.class);
        tap(lock.findViewById(R.id.ll_show));
        assertToasts(lock, R.id.et_ms_time, R.id.ll_time, "", "请填写门锁电机时间");
        assertToasts(lock, R.id.et_ms_heartime, R.id.ll_heart_time, "", "请填写心跳间隔时间");
        tap(lock.findViewById(R.id.ll_unbind));
        // Unbinding with no socket bound only shows a toast.
        assertEquals("请绑定取电", ShadowToast.getTextOfLatestToast());
        back();

        // The radar: each setting within its range.
        NBConfigRadarActivity r = radar(radar);
        // Both bounds of the energy range are probed from just outside: 99 and 100000.
        assertToasts(r, R.id.et_energy, R.id.tv_config_energy, "99", "请输入范围:100-99999", "100000", "请输入范围:100-99999");
        // An empty threshold gets the same range message as an out-of-range one.
        assertToasts(r, R.id.et_cfar, R.id.tv_config_cfar, "0", "请输入范围:1-99", "", "请输入范围:1-99");
        // Text that is not a number gets its own message before any range check.
        assertToasts(r, R.id.et_cl_dis, R.id.tv_config_cl_dis, "3米", "请输入数字");
        assertToasts(r, R.id.et_scan_dis, R.id.tv_config_scan_dis, "9321", "请输入范围:100-9320");
        // None of the refused or unconnected commands sent anything.
        assertEquals("[]", mRoom.host.received().toString());
    }

    @Test
    public void infraredRefusesWhatIsMissing() {
        String hub = newMac();
        room(code("JZS-HW", hub));
        HostSupport.connect(mRoom);
        NBConfigHWActivity hw = openDevice(mRoom, "红外(" + hub + ")", NBConfigHWActivity.class);
        tap(hw.findViewById(R.id.tv_action));
        // With no voice commands yet, the hub refuses to send.
        assertEquals("请添加红外语令", ShadowToast.getTextOfLatestToast());

        // Each choice in its order: type, name, brand, model.
        tap(hw.findViewById(R.id.ll_add_hw));
        NBEditHWActivity screen = TestSupport.open(NBEditHWActivity.class);
        // Choosing a brand before a type is refused; the choices must go type, name, brand, model.
        tap(screen.findViewById(R.id.rl_brand));
        assertEquals("请选择设备类型", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.rl_hwtype));
        pickOnWheel("电视");
        tap(screen.findViewById(R.id.rl_mode));
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.ll_device_name));
        pick("电视");
        tap(screen.findViewById(R.id.rl_mode));
        assertEquals("请选择设品牌", ShadowToast.getTextOfLatestToast());
        // Switching on with any choice missing names the first missing one.
        TestSupport.press(screen.findViewById(R.id.switch_hw));
        assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.rl_brand));
        choose(NBBrandActivity.class, "创维");
        TestSupport.press(screen.findViewById(R.id.switch_hw));
        assertEquals("请选择型号", ShadowToast.getTextOfLatestToast());
        // Everything after the first received message is empty, so none of the refused switch-ons
        // sent a frame; this needs at least one message, or subList(1, 0) throws.
        assertEquals("[]", mRoom.host.received().subList(1, mRoom.host.received().size()).toString());
        tap(screen.findViewById(R.id.rl_mode));
        choose(NBModeActivity.class, "55G20");
        // Cleared so awaitToast cannot match a toast left over from the refusals above.
        ShadowToast.reset();
        TestSupport.press(screen.findViewById(R.id.switch_hw));
        TestSupport.awaitToast("发送成功");
        back();

        // A second device may take neither the first one's type nor its name.
        tap(hw.findViewById(R.id.ll_add_hw));
        NBEditHWActivity second = TestSupport.open(NBEditHWActivity.class);
        tap(second.findViewById(R.id.rl_hwtype));
        // pickOnWheel fails when the item is not on the wheel; its message ends with the items
        // offered, showing the television type is gone.
        AssertionError types = assertThrows(AssertionError.class, () -> pickOnWheel("电视"));
        assertTrue(types.getMessage(), types.getMessage().endsWith("[机顶盒, 空调, 投影仪]"));
        dialog().dismiss();
        tap(second.findViewById(R.id.ll_device_name));
        pick("电视");
        assertEquals("设备名称已存在", ShadowToast.getTextOfLatestToast());
        // The duplicate name is not taken: the label stays empty.
        assertEquals("", text(second, R.id.tv_device_name));
    }

    // ------------------------------------------------------------------ helpers

    /** The test's room with its host and these devices, the hotel's new tags added first. */
    private void room(String... codes) {
        // The callback gets the new room's hotel id and posts every queued tag, so tags from
        // newTag exist by the time the room opens.
        mRoom = HostSupport.nbRoom(hotelId -> {
            for (String tag : mNewTags) {
                try {
                    TestSupport.post("/console/tag/saveTagConfig", new JSONObject().put("hotelId", hotelId)
                            .put("tagName", tag).put("categoryId", "26"));
                } catch (JSONException e) {
                    // JSONException is checked, so it is rethrown unchecked and fails the test.
                    throw new IllegalStateException(e);
                }
            }
        }, codes);
    }

    /** A new infrared name tag of the hotel (category JZS-HW), added when the test's room opens. */
    private String newTag(String prefix) {
        String name = TestSupport.unique(prefix);
        // Queued here and registered only when room() runs, so this must come before room().
        mNewTags.add(name);
        return name;
    }

    /** The radar's settings, opened from its body sensor screen. */
    private NBConfigRadarActivity radar(String mac) {
        // The radar row opens the body sensor screen; its radar settings row starts the settings
        // screen returned here.
        NBRTZFActivity sensor = openDevice(mRoom, "雷达人感(" + mac + ")", NBRTZFActivity.class);
        tap(sensor.findViewById(R.id.ll_radar_config));
        return TestSupport.open(NBConfigRadarActivity.class);
    }

    /**
     * In the infrared hub's screen: adds an appliance by type, name (a tag), brand and model, and
     * switches it on to test the model's code. Returns the adding screen, still in front.
     */
    private static NBEditHWActivity addInfrared(NBConfigHWActivity hw, String type, String name, String brand, String model) {
        // The steps follow the order the adding screen enforces: type, then name, then brand, then
        // model.
        tap(hw.findViewById(R.id.ll_add_hw));
        NBEditHWActivity screen = TestSupport.open(NBEditHWActivity.class);
        assertEquals("添加红外设备", title(screen));
        tap(screen.findViewById(R.id.rl_hwtype));
        pickOnWheel(type);
        tap(screen.findViewById(R.id.ll_device_name));
        pick(name);
        tap(screen.findViewById(R.id.rl_brand));
        choose(NBBrandActivity.class, brand);
        tap(screen.findViewById(R.id.rl_mode));
        choose(NBModeActivity.class, model);
        // All four choices must show before switching on, joined with spaces as type, brand,
        // model, name.
        assertEquals(type + " " + brand + " " + model + " " + name, text(screen, R.id.tv_hwtype) + " "
                + text(screen, R.id.tv_brand) + " " + text(screen, R.id.tv_mode) + " " + text(screen, R.id.tv_device_name));
        // Cleared so the wait below sees the toast of this switch-on, not an earlier one.
        ShadowToast.reset();
        TestSupport.press(screen.findViewById(R.id.switch_hw));
        TestSupport.awaitToast("发送成功");
        // The adding screen is still in front; callers go back() to reach the hub screen.
        return screen;
    }

    /** In the brand or model list the screen in front started: the item typed into its search and tapped. */
    private static void choose(Class<? extends Activity> type, String item) {
        // The picker was started for a result by the screen in front, and is taken from those
        // started activities.
        Activity picker = TestSupport.openForResult(type);
        ListView list = picker.findViewById(R.id.lv_hw);
        // The list loads asynchronously, so searching before it has rows would filter nothing.
        waitFor("the list of " + type.getSimpleName(), () -> list.getAdapter().getCount() > 0);
        type(picker, R.id.et_search, item);
        // The search must narrow the list to exactly the wanted item before its row is tapped.
        assertEquals("[" + item + "]", rows(list, R.id.tv_name).toString());
        TestSupport.clickRow(list, 0);
        // Tapping a row finishes the picker, handing the choice back; back() then drops it.
        assertTrue(picker.isFinishing());
        back();
    }

    /** The code the gateway's library holds for this appliance and key. */
    private String irCode(String type, String brand, String model, String key) {
        try {
            // Asks the server for the codes of this type, brand, model and key for the test's
            // room; mRoom must be set.
            JSONArray codes = (JSONArray) TestSupport.post("/console/config/infraCode", new JSONObject()
                    .put("hotelId", TestSupport.HOTEL_ID).put("roomId", mRoom.id).put("type", type).put("brand", brand)
                    .put("model", model).put("name", key));
            // The reply can hold several codes; only the entry whose "key" matches is used.
            for (int i = 0; i < codes.length(); i++) {
                if (key.equals(codes.getJSONObject(i).getString("key"))) {
                    return codes.getJSONObject(i).getString("code");
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Reached on an empty reply too, failing the test instead of returning null.
        throw new AssertionError("no code for " + key);
    }

    /** Types each value into the field, taps the button, and checks the toast that follows. */
    private static void assertToasts(Activity activity, int field, int button, String... valuesAndToasts) {
        // Arguments come in pairs, value then expected toast; an odd count throws on the missing
        // toast.
        for (int i = 0; i < valuesAndToasts.length; i += 2) {
            type(activity, field, valuesAndToasts[i]);
            // Reset so a button that shows no toast yields null and fails, instead of matching the
            // previous one.
            ShadowToast.reset();
            tap(activity.findViewById(button));
            // The typed value is the assertion message, so a failure names the input that caused
            // it.
            assertEquals(valuesAndToasts[i], valuesAndToasts[i + 1], ShadowToast.getTextOfLatestToast());
        }
    }

    private static String hex(String text) {
        return hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking widens the byte to 0..255 before formatting, so byte -27 prints as "E5".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        // Two digits per byte; an odd-length string drops its last digit.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Values above 127 wrap in the cast, so "FF" becomes byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
