/*
 * Robolectric tests that run the app's ZigBee device list and the screens it opens, tapping views
 * the way a user would. Each test checks three things: the toasts, the rows that the list adapter
 * builds, and the commands in the gateway's control log, with some answers read back by posting to
 * the gateway's console endpoints. The helpers below share one piece of state. mRoom holds the
 * room screen opened last, so openRoom has to run before scan. Log checks count entries from a
 * size taken just before the taps, so entries left by earlier work do not affect them. After each
 * test, tearDown hands cleanup to TestSupport.
 */
package com.config;

import static com.config.TestSupport.HOTEL_ID;
import static com.config.TestSupport.actionView;
import static com.config.TestSupport.describe;
import static com.config.TestSupport.login;
import static com.config.TestSupport.newMac;
import static com.config.TestSupport.next;
import static com.config.TestSupport.post;
import static com.config.TestSupport.press;
import static com.config.TestSupport.tap;
import static com.config.TestSupport.text;
import static com.config.TestSupport.turnWheel;
import static com.config.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.config.activity.NBBrandActivity;
import com.config.activity.NBModeActivity;
import com.config.activity.RoomDetailActivity;
import com.config.activity.RoomListActivity;
import com.config.activity.ZHACLActivity;
import com.config.activity.ZHAConfigWKActivity;
import com.config.activity.ZHAEditHWActivity;
import com.config.activity.ZHAZJControlActivity;
import com.config.activity.ZHAZJDetailActivity;
import com.config.adapter.ZHADevice2Adt;
import com.config.fragment.ZHAFragment;
import com.config.model.RoomGateway;
import com.config.model.ZHADevice;
import com.contrarywind.view.WheelView;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The ZigBee (ZHA) jobs (issue 8), run as a user runs them against the gateway stand-in: a room's
 * host added from its scanned code and removed, its devices listed, tagged, switched and deleted,
 * and the screens opened from the device list (curtain, thermostat, infrared appliance, host).
 * Jobs that change what the gateway holds run in a room of their own, made on the gateway with a
 * host scanned into it; the others use room 101 of the starting data and leave it as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhaJobsTest {

    /** The room screen opened last. */
    private ActivityController<RoomDetailActivity> mRoom;

    /**
     * Runs after each test and leaves all cleanup to TestSupport.tearDown, which the class shares
     * with the other test classes.
     */
    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    // ---------------------------------------------------------------- the device list (ZHAFragment)

    @Test
    public void hostsAddedFromScannedCodesAndRemoved() {
        // A new room keeps the hosts added and deleted here out of the starting data.
        RoomDetailActivity detail = openRoom(newRoom());
        // Two MACs from newMac. The rows and the dialog checks tell the hosts apart only by these
        // codes.
        String first = newMac();
        String second = newMac();

        // A raw 12 character code, scanned from the room screen, opens the ZigBee list and its
        // add-host dialog filled with the code.
        scan(first);
        // Looked up only after the scan, because the scan is what puts the ZigBee list into the
        // room screen's frame. zhaFragment also waits until that fragment is resumed.
        ZHAFragment fragment = zhaFragment(detail);
        confirmHostDialog(first);
        // A host without a tag is listed as 主机 followed by its MAC in brackets.
        waitFor("the first host", () -> rowOf(fragment, "主机(" + first + ")") != null);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // A host's JSON code, scanned from the list.
        scan("{\"ID\":\"" + second + "\",\"TYPE\":\"A\"}");
        confirmHostDialog(second);
        waitFor("both hosts", () -> rowOf(fragment, "主机(" + second + ")") != null);
        // The group header is described as text. The multiline regex strips the leading indent
        // from every line, and removing "AppCompat" turns AppCompatTextView into TextView. The
        // expected result is the 主机 header with a count of (2).
        assertEquals("TextView: 主机\nTextView: (2)\n", describe(adapter(fragment).getGroupView(0, true, null,
                deviceList(fragment))).replaceAll("(?m)^ +", "").replace("AppCompat", ""));

        // Removing a host empties the list; a pull shows what the room still holds.
        tapRow(fragment, "主机(" + second + ")", R.id.tv_delete);
        // Deleting one host clears the whole list at once. The first host only comes back after
        // the pull below.
        waitFor("the list cleared", () -> adapter(fragment).getGroupCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        pullDown(fragment);
        waitFor("the first host again", () -> rowOf(fragment, "主机(" + first + ")") != null);
        // After the reload only the first host is listed, so the deletion reached the gateway and
        // did not just drop a row.
        assertEquals(null, rowOf(fragment, "主机(" + second + ")"));

        tapRow(fragment, "主机(" + first + ")", R.id.tv_delete);
        waitFor("the list cleared", () -> adapter(fragment).getGroupCount() == 0);
        pullDown(fragment);
        // A group count of zero is already true before the reload finishes, so the test waits for
        // the header to stop reading 正在刷新... before it trusts the count.
        waitFor("the refresh done", () -> !refreshing(fragment));
        assertEquals(0, adapter(fragment).getGroupCount());
        // Checks the gateway itself: the room found by roomId(detail) must now report an empty
        // gateways array.
        assertTrue(post("/console/gateway/listGatewaysConfig", "{\"hotelId\":\"" + HOTEL_ID + "\",\"roomId\":"
                + roomId(detail) + "}").contains("\"gateways\":[]"));
    }

    @Test
    public void devicesListedByCategory() {
        // Waits for the dimmer row, so the whole list of room 101 has been filled before the
        // headers are read.
        ZHAFragment fragment = devicesOf("101", "调光灯(00158D0000A10106)");
        ZHADevice2Adt adapter = adapter(fragment);

        // Joins the description of every group header into one string. It is also passed as the
        // assertion message, so a failure shows all the headers.
        String groups = "";
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups += describe(adapter.getGroupView(g, false, null, deviceList(fragment)));
        }
        // The (3) is the count shown in one group header, here the lights group.
        assertTrue(groups, groups.contains("主机\n") && groups.contains("灯光\n") && groups.contains("(3)")
                && groups.contains("窗帘\n") && groups.contains("空调温控\n") && groups.contains("电视\n"));
        assertTrue(describe(rowOf(fragment, "101主机")).contains("在线"));
        // The tagged light's row shows a port label and port number 1.
        assertTrue(describe(rowOf(fragment, "床头灯")).contains("端口:\n") && describe(rowOf(fragment, "床头灯")).contains("1\n"));
        assertTrue(describe(rowOf(fragment, "灯光(00158D0000A10101)")).contains("在线"));
        // The dimmer is offline in the starting data, and deviceListRejectsWrongCodesTagsAndTimes
        // relies on that.
        assertTrue(describe(rowOf(fragment, "调光灯(00158D0000A10106)")).contains("离线"));
        // Lights and locks offer a test button, the others an arrow to their screen.
        assertEquals(View.VISIBLE, rowOf(fragment, "房门锁").findViewById(R.id.tv_test).getVisibility());
        assertEquals(View.VISIBLE, rowOf(fragment, "纱帘").findViewById(R.id.tv_arrow).getVisibility());
    }

    @Test
    public void devicesTaggedInTheRoom() {
        // A new room with a new host. The assertions expect the gateway to list a light at the
        // host MAC plus 0001 once the host is added.
        RoomDetailActivity detail = openRoom(newRoom());
        String host = newMac();
        ZHAFragment fragment = addHost(detail, host);
        // Both ports of that light show this same name until they are tagged.
        String port1 = "灯光(" + host + "0001)";
        waitFor("the lights", () -> rowOf(fragment, port1) != null);

        // Each port of the light gets its own tag, picked from the hotel's light tags.
        ShadowToast.reset();
        // n = 0 takes the first untagged row. Once port 1 is tagged its row is renamed, so the
        // same call below reaches the remaining port 2.
        tapRow(fragment, port1, 0, R.id.tv_name);
        // Index 1 of the tag wheel. The row that appears afterwards is 床头灯, and index 2 below
        // gives 廊灯.
        pickTag(1);
        waitFor("the first tag", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowOf(fragment, "床头灯") != null);
        ShadowToast.reset();
        tapRow(fragment, port1, 0, R.id.tv_name);
        pickTag(2);
        waitFor("the second tag", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rowOf(fragment, "廊灯") != null);

        // The port number is shown in each renamed row: 1 for 床头灯 and 2 for 廊灯.
        assertTrue(describe(rowOf(fragment, "床头灯")).contains("1\n"));
        assertTrue(describe(rowOf(fragment, "廊灯")).contains("2\n"));
        // Reads the host's ports from the gateway, so the check covers what was saved and not only
        // what is shown.
        String devices = devicesOnGateway(fragment, host);
        // Both entries share the MAC host + 0001 and differ only in port and tagName.
        assertTrue(devices, devices.contains("\"port\":\"1\",\"categoryKey\":\"Light\",\"categoryName\":\"灯光\",\"macAddress\":\""
                + host + "0001\",\"tagName\":\"床头灯\""));
        assertTrue(devices, devices.contains("\"port\":\"2\",\"categoryKey\":\"Light\",\"categoryName\":\"灯光\",\"macAddress\":\""
                + host + "0001\",\"tagName\":\"廊灯\""));
    }

    @Test
    public void devicesDeleted() {
        RoomDetailActivity detail = openRoom(newRoom());
        String host = newMac();
        ZHAFragment fragment = addHost(detail, host);
        // The blaster at 0003 is the last of the three devices that come with the host, so waiting
        // for it means the list is complete.
        waitFor("the devices", () -> rowOf(fragment, "红外转发(" + host + "0003)") != null);
        // A lock joins the host, so two groups follow the curtain's.
        post("/console/device/addDeviceConfig", "{\"gatewayId\":" + device(fragment, "主机(" + host + ")").getDeviceId()
                + ",\"macAddress\":\"" + host + "0004\",\"categoryKey\":\"DoorLock\",\"ports\":[\"1\"]}");
        // The list does not learn of devices added on the gateway until it is refreshed, so a pull
        // is needed before the lock row can appear.
        pullDown(fragment);
        waitFor("the lock", () -> rowOf(fragment, "门锁(" + host + "0004)") != null);

        // The delete view is clicked directly with performClick, so no swipe gesture is needed in
        // the test.
        tapRow(fragment, "窗帘(" + host + "0002)", R.id.tv_delete);
        waitFor("the curtain gone", () -> rowOf(fragment, "窗帘(" + host + "0002)") == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        tapRow(fragment, "红外转发(" + host + "0003)", R.id.tv_delete);
        waitFor("the blaster gone", () -> rowOf(fragment, "红外转发(" + host + "0003)") == null);

        // The light at 0001 survives, while the curtain and the blaster are gone from the
        // gateway's own list.
        String devices = devicesOnGateway(fragment, host);
        assertTrue(devices, devices.contains(host + "0001") && !devices.contains(host + "0002")
                && !devices.contains(host + "0003"));
    }

    @Test
    public void devicesAndNetworkSwitched() {
        // Room 101 of the starting data. Commands go to the log, and no device data in the room
        // changes.
        ZHAFragment fragment = devicesOf("101", "房门锁");
        ZHADevice light = device(fragment, "床头灯");
        ZHADevice lock = device(fragment, "房门锁");

        // Each tap adds exactly one entry, so entries before + 1, before + 2 and so on are this
        // test's commands in the order they were sent.
        int before = log().size();
        tapRow(fragment, "床头灯", R.id.tv_test);
        waitFor("the light switched", () -> log().size() == before + 1);
        // n = 0 picks the first untagged row of that light, which sends switchStatus 1, as the
        // assertion at before + 1 shows.
        tapRow(fragment, "灯光(00158D0000A10101)", 0, R.id.tv_test);
        waitFor("the second port switched", () -> log().size() == before + 2);
        tapRow(fragment, "房门锁", R.id.tv_test);
        waitFor("the lock opened", () -> log().size() == before + 3);
        waitFor("the toast", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Waits through TestSupport.awaitAnswers before the log is read in full.
        TestSupport.awaitAnswers();
        List<String> log = log();
        // strip removes the leading gatewayId, and command builds the rest. The light and the lock
        // are matched on their own deviceId and portId.
        assertEquals(command(light, "switchStatus", "0"), strip(log.get(before)));
        assertTrue(log.get(before + 1).contains("\"command\":\"switchStatus\",\"value\":\"1\""));
        assertEquals(command(lock, "switchStatus", "1"), strip(log.get(before + 2)));

        // The room's network opened for new devices, counted down, and closed.
        EditText time = fragment.getView().findViewById(R.id.et_net_time);
        Switch net = fragment.getView().findViewById(R.id.switch_net);
        // The typed seconds are the value of openNetwork. For example, 30 gives an entry ending in
        // "openNetwork","value":"30".
        time.setText("30");
        press(net);
        waitFor("the network opened", () -> log().size() == before + 4);
        assertTrue(log().get(before + 3).endsWith("\"command\":\"openNetwork\",\"value\":\"30\"}"));
        TestSupport.awaitAnswers();
        waitFor("the countdown", () -> !"30".equals(time.getText().toString()));
        // Moves the main looper's clock forward 3 seconds after the countdown has started. The
        // assertion then requires a reading of at most 27, so the field must drop by at least one
        // each simulated second.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(time.getText().toString(), Integer.parseInt(time.getText().toString()) <= 27);
        press(net);
        waitFor("the network closed", () -> log().size() == before + 5);
        assertTrue(log().get(before + 4).contains("\"command\":\"closeNetwork\""));
        // Closing the network puts the field back to the 30 that was typed.
        waitFor("the time back", () -> "30".equals(time.getText().toString()));
        // The switch must be off again after the close.
        assertFalse(net.isChecked());
    }

    @Test
    public void deviceListRejectsWrongCodesTagsAndTimes() {
        // The room screen knows no such code.
        RoomDetailActivity empty = openRoom(newRoom());
        // The room screen rejects a code that is neither 12 characters nor host JSON. The
        // assertion below shows that no fragment was put into its frame.
        scan("not a host");
        assertEquals("二维码格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals(null, empty.getSupportFragmentManager().findFragmentById(R.id.frame_content));

        // Room 101 already has a host, and the refusal below depends on that.
        RoomDetailActivity detail = openRoom("101");
        ZHAFragment fragment = zhaFragment(detail);
        waitFor("the devices of 101", () -> rowOf(fragment, "调光灯(00158D0000A10106)") != null);
        // A code of the wrong length, and a host already in room 101.
        scan("12345");
        assertEquals("二维码格式不正确", ShadowToast.getTextOfLatestToast());
        // This MAC is the host of room 101, so the gateway refuses it. The toast names the hotel,
        // the room and the code 500.
        scan("00158D00A101");
        confirmHostDialog("00158D00A101");
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已绑定"));
        assertEquals("主机00158D00A101已绑定悦居测试酒店101房间(500)", ShadowToast.getTextOfLatestToast());

        // The hotel has no tags for dimmer lights, and the dimmer is offline.
        tapRow(fragment, "调光灯(00158D0000A10106)", R.id.tv_name);
        assertEquals("未找到对应标签", ShadowToast.getTextOfLatestToast());
        int before = log().size();
        // The offline dimmer is refused before anything is sent. The log size is still before.
        tapRow(fragment, "调光灯(00158D0000A10106)", R.id.tv_test);
        waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("设备离线"));
        assertEquals(before, log().size());

        // The network's open time is needed, and at most 200 seconds.
        EditText time = fragment.getView().findViewById(R.id.et_net_time);
        Switch net = fragment.getView().findViewById(R.id.switch_net);
        // An empty time is rejected before any range check.
        time.setText("");
        press(net);
        assertEquals("请输入开网时间", ShadowToast.getTextOfLatestToast());
        // The second press flips the switch again before the next value is tried, and only the
        // press after 201 is typed has its toast checked.
        press(net);
        time.setText("201");
        press(net);
        // 201 is one past the allowed 0 to 200.
        assertEquals("开网时间范围：0~200", ShadowToast.getTextOfLatestToast());
        // No attempt in this test added a command to the log.
        assertEquals(before, log().size());
    }

    // ---------------------------------------------------------------- curtain (ZHACLActivity)

    @Test
    public void curtainControlled() {
        ZHAFragment fragment = devicesOf("101", "纱帘");
        ZHADevice curtain = device(fragment, "纱帘");
        // The curtain's arrow opens ZHACLActivity. next takes the activity that the list's
        // activity started.
        tapRow(fragment, "纱帘", R.id.ll_arrow);
        ZHACLActivity screen = next(fragment.getActivity(), ZHACLActivity.class);
        assertEquals("纱帘", TestSupport.title(screen));

        int before = log().size();
        screen.findViewById(R.id.tv_cl_open).performClick();
        waitFor("opened", () -> log().size() == before + 1);
        screen.findViewById(R.id.tv_cl_close).performClick();
        waitFor("closed", () -> log().size() == before + 2);
        screen.findViewById(R.id.tv_cl_up).performClick();
        waitFor("the upper limit", () -> log().size() == before + 3);
        waitFor("the toast", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Open is sent as switchStatus 4, close as switchStatus 5, and the upper limit as
        // curtainConfigUpperLimit 1, each to the curtain's own port.
        assertEquals(command(curtain, "switchStatus", "4"), strip(log().get(before)));
        assertEquals(command(curtain, "switchStatus", "5"), strip(log().get(before + 1)));
        assertEquals(command(curtain, "curtainConfigUpperLimit", "1"), strip(log().get(before + 2)));
    }

    @Test
    public void curtainReverseReadAndSet() {
        ZHAFragment fragment = devicesOf("101", "纱帘");
        tapRow(fragment, "纱帘", R.id.ll_arrow);
        ZHACLActivity screen = next(fragment.getActivity(), ZHACLActivity.class);
        TextView reverse = screen.findViewById(R.id.tv_cl_fx);

        // Cleared so that the wait only passes on the toast from this click and not on one left
        // from an earlier step.
        ShadowToast.reset();
        reverse.performClick();
        // The reverse view is selected only when the gateway has accepted the change and the toast
        // has shown.
        waitFor("reversed", () -> reverse.isSelected() && "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        // Opened again, the screen reads the reversed state from the gateway, and turns it back.
        tapRow(fragment, "纱帘", R.id.ll_arrow);
        ZHACLActivity again = next(fragment.getActivity(), ZHACLActivity.class);
        TextView reverseAgain = again.findViewById(R.id.tv_cl_fx);
        waitFor("the reversed state read", reverseAgain::isSelected);
        ShadowToast.reset();
        reverseAgain.performClick();
        waitFor("back to normal", () -> !reverseAgain.isSelected() && "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // The console reports false for the curtain after it is turned back.
        assertEquals("false", post("/console/config/queryDeviceReserveStatus", "{\"deviceId\":"
                + device(fragment, "纱帘").getDeviceId() + "}"));
    }

    // ---------------------------------------------------------------- thermostat (ZHAConfigWKActivity)

    @Test
    public void thermostatModeFanAndTemperatureSent() {
        ZHAFragment fragment = devicesOf("101", "卧室空调");
        ZHADevice ac = device(fragment, "卧室空调");
        tapRow(fragment, "卧室空调", R.id.ll_arrow);
        ZHAConfigWKActivity screen = next(fragment.getActivity(), ZHAConfigWKActivity.class);

        int before = log().size();
        screen.findViewById(R.id.ll_status).performClick();
        // The picker is found by its temperature wheel. The same Dialog object is used again after
        // ll_status is clicked a second time, so the screen shows the same picker again.
        Dialog picker = dialogWith(R.id.wheel_temp);
        // Mode 1, wind 3 and temp 7 give 制冷、高速、26℃. Mode 2, wind 1 and temp 0 give 制热、低速、19℃, so
        // temp index 0 is 19℃, 7 is 26℃, and each step is one degree.
        turnWheelTo(picker.findViewById(R.id.wheel_mode), 1);
        turnWheelTo(picker.findViewById(R.id.wheel_wind), 3);
        turnWheelTo(picker.findViewById(R.id.wheel_temp), 7);
        picker.findViewById(R.id.tv_ok).performClick();
        assertEquals("制冷、高速、26℃", text(screen, R.id.tv_status));
        ((Switch) screen.findViewById(R.id.switch_wk)).setChecked(true);
        screen.findViewById(R.id.tv_test).performClick();
        // One test press sends four commands in order: switchStatus, mode, temperature and
        // windSpeed. That is why the waits go to before + 4 and before + 8.
        waitFor("the settings sent", () -> log().size() == before + 4);

        screen.findViewById(R.id.ll_status).performClick();
        turnWheelTo(picker.findViewById(R.id.wheel_mode), 2);
        turnWheelTo(picker.findViewById(R.id.wheel_wind), 1);
        turnWheelTo(picker.findViewById(R.id.wheel_temp), 0);
        picker.findViewById(R.id.tv_ok).performClick();
        assertEquals("制热、低速、19℃", text(screen, R.id.tv_status));
        ((Switch) screen.findViewById(R.id.switch_wk)).setChecked(false);
        screen.findViewById(R.id.tv_test).performClick();
        waitFor("the second settings sent", () -> log().size() == before + 8);
        waitFor("the toast", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        List<String> log = log();
        assertEquals(command(ac, "switchStatus", "1"), strip(log.get(before)));
        assertEquals(command(ac, "mode", "Cold"), strip(log.get(before + 1)));
        assertEquals(command(ac, "temperature", "26"), strip(log.get(before + 2)));
        assertEquals(command(ac, "windSpeed", "High"), strip(log.get(before + 3)));
        assertEquals(command(ac, "switchStatus", "0"), strip(log.get(before + 4)));
        assertEquals(command(ac, "mode", "Hot"), strip(log.get(before + 5)));
        assertEquals(command(ac, "temperature", "19"), strip(log.get(before + 6)));
        assertEquals(command(ac, "windSpeed", "Low"), strip(log.get(before + 7)));
    }

    @Test
    public void thermostatRelationsAddedListedAndDeleted() {
        ZHAFragment fragment = devicesOf("101", "卧室空调");
        ZHADevice host = device(fragment, "101主机");
        ZHADevice ac = device(fragment, "卧室空调");
        // The body for queryDeviceRelation names the host as gatewayId and the air conditioner as
        // bindDeviceId.
        String query = "{\"gatewayId\":" + host.getDeviceId() + ",\"bindDeviceId\":" + ac.getDeviceId() + "}";
        tapRow(fragment, "卧室空调", R.id.ll_arrow);
        ZHAConfigWKActivity screen = next(fragment.getActivity(), ZHAConfigWKActivity.class);
        // Without a relation the field is empty. After a deletion it reads 无 instead, as the end
        // of this test shows.
        assertEquals("", text(screen, R.id.tv_hw_device));

        // The room's infrared blasters are offered after "无" (the picker is closed and opened
        // again until the room's devices have arrived).
        waitFor("the blasters", () -> {
            screen.findViewById(R.id.ll_hwbind).performClick();
            Dialog shown = dialogWith(R.id.wheelview);
            turnWheel(shown.findViewById(R.id.wheelview), 1);
            boolean offered = ((WheelView) shown.findViewById(R.id.wheelview)).getCurrentItem() == 1;
            shown.findViewById(offered ? R.id.tv_ok : R.id.tv_cancel).performClick();
            return offered;
        });
        assertEquals("红外转发器", text(screen, R.id.tv_hw_device));
        // The relation is checked on the gateway, and the wait allows for the save to arrive after
        // the screen has updated.
        waitFor("the relation kept", () -> post("/console/gateway/queryDeviceRelation", query).contains("红外转发器"));

        // Opened again, the screen lists the relation; "无" deletes it.
        tapRow(fragment, "卧室空调", R.id.ll_arrow);
        ZHAConfigWKActivity again = next(fragment.getActivity(), ZHAConfigWKActivity.class);
        waitFor("the relation listed", () -> "红外转发器".equals(text(again, R.id.tv_hw_device)));
        again.findViewById(R.id.ll_hwbind).performClick();
        // Confirming with the wheel at item 0, 无, deletes the stored relation instead of keeping
        // it.
        dialogWith(R.id.wheelview).findViewById(R.id.tv_ok).performClick();
        waitFor("the relation deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The gateway answers an empty JSON array once no relation is left.
        assertEquals("[]", post("/console/gateway/queryDeviceRelation", query));
        assertEquals("无", text(again, R.id.tv_hw_device));
    }

    // ---------------------------------------------------------------- infrared (ZHAEditHWActivity)

    @Test
    public void infraredApplianceBoundByBrandAndModelAndTested() {
        RoomDetailActivity detail = openRoom(newRoom());
        String host = newMac();
        ZHAFragment fragment = addHost(detail, host);
        String blaster = "红外转发(" + host + "0003)";
        waitFor("the blaster", () -> rowOf(fragment, blaster) != null);
        tapRow(fragment, blaster, R.id.ll_arrow);
        // Gets the editor through TestSupport.open and not through next.
        ZHAEditHWActivity screen = TestSupport.open(ZHAEditHWActivity.class);

        screen.findViewById(R.id.rl_hwtype).performClick();
        Dialog types = dialogWith(R.id.wheelview);
        // Type index 0 is 空调. Later tests use index 2 for 投影仪 and 3 for 电视.
        turnWheelTo(types.findViewById(R.id.wheelview), 0);
        types.findViewById(R.id.tv_ok).performClick();
        assertEquals("空调", text(screen, R.id.tv_hwtype));

        // The brand must be chosen before the model, because the model list depends on it, as
        // infraredScreenChecksItsFields shows.
        pickFromList(screen, R.id.rl_brand, NBBrandActivity.class, "美的");
        assertEquals("美的", text(screen, R.id.tv_brand));
        pickFromList(screen, R.id.rl_mode, NBModeActivity.class, "KFR-35GW/BP3");
        assertEquals("KFR-35GW/BP3", text(screen, R.id.tv_mode));

        screen.findViewById(R.id.ll_device_name).performClick();
        // Confirming the name wheel at its starting item gives the tag 卧室空调.
        dialogWith(R.id.wheelview).findViewById(R.id.tv_ok).performClick();
        assertEquals("卧室空调", text(screen, R.id.tv_device_name));

        // Switching on binds the appliance to the blaster and switches it on.
        int before = log().size();
        // Pressing the switch binds the appliance and sends one switchStatus 1 command.
        press(screen.findViewById(R.id.switch_hw));
        waitFor("the appliance tried", () -> log().size() == before + 1);
        assertTrue(log().get(before).endsWith("\"command\":\"switchStatus\",\"value\":\"1\"}"));
        // The next model is bound to the same appliance and tried.
        screen.findViewById(R.id.tv_down).performClick();
        assertEquals("KFR-26GW/WCBD", text(screen, R.id.tv_mode));
        waitFor("the next model tried", () -> log().size() == before + 2);

        // Back on the list, a pull shows the appliance with its tag.
        TestSupport.back();
        pullDown(fragment);
        waitFor("the appliance listed", () -> rowOf(fragment, "卧室空调") != null);
        // The reloaded list shows the bound appliance under category 空调.
        assertEquals("空调", device(fragment, "卧室空调").getCategoryName());

        // Opened again from the list, it shows the air conditioner's status, and sends a new one.
        tapRow(fragment, "卧室空调", R.id.ll_arrow);
        ZHAEditHWActivity again = next(fragment.getActivity(), ZHAEditHWActivity.class);
        // An air conditioner has a 状态 row and no TV row. The TV in the next test shows 数字键 and the
        // TV row.
        assertEquals("状态", text(again, R.id.tv_show_name));
        assertEquals("送风、低速、19℃", text(again, R.id.tv_status));
        assertEquals(View.GONE, again.findViewById(R.id.ll_tv).getVisibility());
        again.findViewById(R.id.ll_status).performClick();
        // Confirming the status picker at its defaults sends commands. Only the first is checked,
        // so the wait accepts any number past before + 2.
        dialogWith(R.id.wheel_mode).findViewById(R.id.tv_ok).performClick();
        waitFor("the status sent", () -> log().size() > before + 2);
        assertTrue(log().get(before + 2).endsWith("\"command\":\"switchStatus\",\"value\":\"1\"}"));
        // Everything before ,"command matches the first try, so the status goes to the same
        // gateway, device and port.
        assertEquals(log().get(before).replaceAll(",\"command.*", ""), log().get(before + 2).replaceAll(",\"command.*", ""));

        // Another type clears the air conditioner's brand and model, so Down binds none of them.
        again.findViewById(R.id.rl_hwtype).performClick();
        Dialog tv = dialogWith(R.id.wheelview);
        turnWheelTo(tv.findViewById(R.id.wheelview), 3);
        tv.findViewById(R.id.tv_ok).performClick();
        assertEquals("电视", text(again, R.id.tv_hwtype));
        // Both fields are read as one string, so the check passes only if brand and model are both
        // cleared.
        assertEquals("", text(again, R.id.tv_brand) + text(again, R.id.tv_mode));
        again.findViewById(R.id.tv_down).performClick();
        // With no brand left, Down gives a toast and binds nothing.
        assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infraredApplianceEditedByModel() {
        ZHAFragment fragment = devicesOf("101", "电视");
        tapRow(fragment, "电视", R.id.ll_arrow);
        ZHAEditHWActivity screen = next(fragment.getActivity(), ZHAEditHWActivity.class);
        // The stored model arrives after the screen opens, so the test waits for it before reading
        // the other fields.
        waitFor("the stored appliance", () -> "HZ55E3D".equals(text(screen, R.id.tv_mode)));
        assertEquals("电视", text(screen, R.id.tv_hwtype));
        assertEquals("海信", text(screen, R.id.tv_brand));
        assertEquals("电视", text(screen, R.id.tv_device_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tv).getVisibility());
        assertEquals("数字键", text(screen, R.id.tv_show_name));

        // Its brand's models are read, so the next one can be chosen, bound and tried; then a
        // channel key is pressed.
        int before = log().size();
        // Down is tapped again until the brand's models have arrived, and the first tap after that
        // moves from HZ55E3D to HZ65E5A.
        waitFor("the models", () -> {
            screen.findViewById(R.id.tv_down).performClick();
            return "HZ65E5A".equals(text(screen, R.id.tv_mode));
        });
        waitFor("the new model tried", () -> log().size() == before + 1);
        // A TV model is tried with power and an empty value. An air conditioner is tried with
        // switchStatus 1 instead.
        assertTrue(log().get(before).endsWith("\"command\":\"power\",\"value\":\"\"}"));
        screen.findViewById(R.id.ll_status).performClick();
        Dialog keys = dialogWith(R.id.wheelview);
        // Key index 7 sends num7 with an empty value.
        turnWheelTo(keys.findViewById(R.id.wheelview), 7);
        keys.findViewById(R.id.tv_ok).performClick();
        waitFor("the key sent", () -> log().size() == before + 2);
        assertTrue(log().get(before + 1).endsWith("\"command\":\"num7\",\"value\":\"\"}"));
        tapRow(fragment, "电视", R.id.ll_arrow);
        ZHAEditHWActivity again = next(fragment.getActivity(), ZHAEditHWActivity.class);
        waitFor("the new model stored", () -> "HZ65E5A".equals(text(again, R.id.tv_mode)));
        // HZ65E5A is the brand's last model, so Down keeps showing 已经是最后一个了 once the models are
        // loaded.
        waitFor("the last model", () -> {
            again.findViewById(R.id.tv_down).performClick();
            return "已经是最后一个了".equals(ShadowToast.getTextOfLatestToast());
        });
        // Up goes back to HZ55E3D and tries it. That is the third command of this test.
        again.findViewById(R.id.tv_up).performClick();
        assertEquals("HZ55E3D", text(again, R.id.tv_mode));
        waitFor("the first model tried", () -> log().size() == before + 3);
    }

    @Test
    public void infraredScreenChecksItsFields() {
        // The room's blaster has nothing set, so the editor starts with every field empty.
        ZHAFragment fragment = devicesOf("101", "红外转发器");
        tapRow(fragment, "红外转发器", R.id.ll_arrow);
        ZHAEditHWActivity screen = next(fragment.getActivity(), ZHAEditHWActivity.class);
        int before = log().size();

        // Brand and device name both need a type first. Testing with nothing chosen gives 测试失败.
        screen.findViewById(R.id.rl_brand).performClick();
        assertEquals("请选择设备类型", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ll_device_name).performClick();
        assertEquals("请选择红外设备类型", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ll_status).performClick();
        assertEquals("测试失败", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.rl_hwtype).performClick();
        Dialog types = dialogWith(R.id.wheelview);
        turnWheelTo(types.findViewById(R.id.wheelview), 2);
        types.findViewById(R.id.tv_ok).performClick();
        assertEquals("投影仪", text(screen, R.id.tv_hwtype));
        // With a type but no brand, the model row gives its own toast, whose text is checked as
        // the screen shows it.
        screen.findViewById(R.id.rl_mode).performClick();
        assertEquals("请选择设品牌", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ll_device_name).performClick();
        // The hotel has no tag for projectors, so the name dialog does not open.
        assertEquals("未找到对应标签", ShadowToast.getTextOfLatestToast());
        // Both the switch and Up are refused while there is no device name.
        press(screen.findViewById(R.id.switch_hw));
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tv_up).performClick();
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());
        // None of the refusals above added a command.
        assertEquals(before, log().size());
    }

    // ---------------------------------------------------------------- host (ZHAZJControlActivity, ZHAZJDetailActivity)

    @Test
    public void hostControlled() {
        // A new room, because the host's network, wifi, channel and firmware are all changed here.
        RoomDetailActivity detail = openRoom(newRoom());
        String mac = newMac();
        ZHAFragment fragment = addHost(detail, mac);
        tapRow(fragment, "主机(" + mac + ")", R.id.ll_arrow);
        ZHAZJControlActivity screen = next(fragment.getActivity(), ZHAZJControlActivity.class);
        int before = log().size();

        EditText time = screen.findViewById(R.id.et_net_time);
        time.setText("60");
        press(screen.findViewById(R.id.switch_net));
        // Waits for the countdown to start, then moves the clock 2 seconds forward.
        waitFor("the countdown", () -> !"60".equals(time.getText().toString()));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The remaining seconds are kept, because closing sends the time still left as
        // closeNetwork's value.
        String closedAt = time.getText().toString();
        assertTrue(Integer.parseInt(closedAt) < 60);
        press(screen.findViewById(R.id.switch_net));
        waitFor("the network closed", () -> log().size() == before + 2);
        waitFor("the time back", () -> "60".equals(time.getText().toString()));

        Switch wifi = screen.findViewById(R.id.switch_wifi);
        // The switch's state before the press decides the value sent: 0 if it was on, 1 if it was
        // off.
        boolean wifiOn = wifi.isChecked();
        press(wifi);
        waitFor("the wifi switched", () -> log().size() == before + 3);

        screen.findViewById(R.id.rl_channel_no).performClick();
        Dialog channels = dialogWith(R.id.wheelview);
        // Channel index 2 shows 20.
        turnWheelTo(channels.findViewById(R.id.wheelview), 2);
        channels.findViewById(R.id.tv_ok).performClick();
        // The channel change asks for confirmation in an androidx AlertDialog, not in the platform
        // dialog that confirmHostDialog reads. It is cast to match.
        androidx.appcompat.app.AlertDialog sure = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work left after the positive button, so the channel field is
        // updated before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20", text(screen, R.id.tv_channel_no));
        waitFor("the channel set", () -> log().size() == before + 4);

        screen.findViewById(R.id.tv_xtq_reboot).performClick();
        waitFor("the coordinator restarted", () -> log().size() == before + 5);
        screen.findViewById(R.id.tv_zj_reboot).performClick();
        waitFor("the host restarted", () -> log().size() == before + 6);
        screen.findViewById(R.id.tv_zj_ota).performClick();
        waitFor("the host updated", () -> log().size() == before + 7);
        waitFor("the toast", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        List<String> log = log();
        // The expected order of the seven commands. Entry before + i must end with "command":
        // followed by expected[i] and the closing brace.
        String[] expected = {"\"openNetwork\",\"value\":\"60\"", "\"closeNetwork\",\"value\":\"" + closedAt + "\"",
                "\"controlWifi\",\"value\":\"" + (wifiOn ? 0 : 1) + "\"", "\"selectCoordinatorChannelNumber\",\"value\":\"20\"",
                "\"restartCoordinator\",\"value\":\"\"", "\"restartGateway\",\"value\":\"\"",
                "\"updateFireWareVersion\",\"value\":\"\""};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(log.get(before + i), log.get(before + i).endsWith("\"command\":" + expected[i] + "}"));
        }

        // The host's details now show the channel and the updated firmware.
        tap(actionView(screen, R.id.toolbar_zj_detail));
        ZHAZJDetailActivity details = next(screen, ZHAZJDetailActivity.class);
        // Both the firmware version and the channel are waited for, because the details come from
        // the gateway after the screen opens.
        waitFor("the versions", () -> "FW-V1.4.0".equals(text(details, R.id.tv_xtq_version))
                && "20".equals(text(details, R.id.tv_channel_no)));
        assertEquals(mac, text(details, R.id.tv_zj_mac));
    }

    @Test
    public void hostDetailsShown() {
        ZHAFragment fragment = devicesOf("101", "101主机");
        ZHADevice host = device(fragment, "101主机");
        tapRow(fragment, "101主机", R.id.ll_arrow);
        ZHAZJControlActivity control = next(fragment.getActivity(), ZHAZJControlActivity.class);
        assertEquals("主机控制", TestSupport.title(control));
        tap(actionView(control, R.id.toolbar_zj_detail));
        ZHAZJDetailActivity details = next(control, ZHAZJDetailActivity.class);

        // The fields fill in only after the gateway answers, so the test waits until all three are
        // non-empty.
        waitFor("the network and versions", () -> !text(details, R.id.tv_net_no).isEmpty()
                && !text(details, R.id.tv_zj_sys_version).isEmpty() && !text(details, R.id.tv_xtq_version).isEmpty());
        // The host number shown is the host's device id.
        assertEquals(String.valueOf(host.getDeviceId()), text(details, R.id.tv_zj_no));
        assertEquals("00158D00A101", text(details, R.id.tv_zj_mac));
        assertEquals("192.168.1.101", text(details, R.id.tv_zj_ip));
        assertEquals("HW-V2.0", text(details, R.id.tv_zj_sys_version));
        assertEquals("FW-V1.3.2", text(details, R.id.tv_xtq_version));
        assertEquals("15", text(details, R.id.tv_channel_no));
    }

    @Test
    public void offlineHostRefusesControlsAndDetails() {
        // Room 102's host is offline in the starting data.
        ZHAFragment fragment = devicesOf("102", "102主机");
        tapRow(fragment, "102主机", R.id.ll_arrow);
        ZHAZJControlActivity screen = next(fragment.getActivity(), ZHAZJControlActivity.class);
        int before = log().size();

        EditText time = screen.findViewById(R.id.et_net_time);
        Switch net = screen.findViewById(R.id.switch_net);
        time.setText("");
        press(net);
        assertEquals("请输入开网时间", ShadowToast.getTextOfLatestToast());
        press(net);
        // 3000000000 is larger than any int. The screen shows the same range toast for it as for
        // 300.
        time.setText("3000000000");
        press(net);
        assertEquals("开网时间范围：0~200", ShadowToast.getTextOfLatestToast());
        press(net);
        time.setText("300");
        press(net);
        assertEquals("开网时间范围：0~200", ShadowToast.getTextOfLatestToast());
        press(net);
        time.setText("60");
        press(net);
        // Only a valid time reaches the gateway, which refuses the offline host with code 500.
        waitFor("the refusal", () -> "主机离线(500)".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the switch is off and nothing has been logged.
        assertFalse(net.isChecked());
        assertEquals(before, log().size());

        // The control screen showed the same toast, so it is cleared first and the wait can only
        // match the details screen's own refusal.
        ShadowToast.reset();
        tap(actionView(screen, R.id.toolbar_zj_detail));
        ZHAZJDetailActivity details = next(screen, ZHAZJDetailActivity.class);
        waitFor("the refusal", () -> "主机离线(500)".equals(ShadowToast.getTextOfLatestToast()));
        // The MAC is still shown for the offline host, while the version stays empty.
        assertEquals("00158D00A102", text(details, R.id.tv_zj_mac));
        assertEquals("", text(details, R.id.tv_xtq_version));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, taps the hotel on Home, types the room number into the room search and taps it. */
    private RoomDetailActivity openRoom(String roomNo) {
        // Each call logs in again and opens the hotel's room list before searching.
        RoomListActivity rooms = TestSupport.inFront(TestSupport.openHotel(login("admin", "123456"),
                TestSupport.HOTEL_NAME)).get();
        TestSupport.type(rooms, R.id.et_search, roomNo);
        // Kept in mRoom so that scan can use the screen opened last.
        mRoom = TestSupport.openRoom(roomNo);
        return mRoom.get();
    }

    /** Opens the room of the starting data; its ZigBee list once it shows the device. */
    private ZHAFragment devicesOf(String roomNo, String device) {
        // Waiting for the named device means the room's list has loaded before the caller reads
        // it.
        ZHAFragment fragment = zhaFragment(openRoom(roomNo));
        waitFor(device + " in room " + roomNo, () -> rowOf(fragment, device) != null);
        return fragment;
    }

    /** Scans the code with the room screen's scan button, as the camera would read it. */
    private void scan(String code) {
        // Always scans on mRoom, the room screen opened last, so openRoom must be called before
        // this.
        TestSupport.scan(mRoom, actionView(mRoom.get(), R.id.toolbar_room_scan), code);
    }

    /** Confirms the add-host dialog, which shows the scanned MAC. */
    private static void confirmHostDialog(String mac) {
        // The dialog can appear after the scan returns, so the test waits until it is both present
        // and showing.
        waitFor("the add-host dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("主机Mac地址", Shadows.shadowOf(dialog).getTitle().toString());
        // The dialog's custom view is the field itself, already filled with the scanned code.
        EditText field = (EditText) Shadows.shadowOf(dialog).getView();
        assertEquals(mac, field.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cleared so a later call cannot find this dialog instead of the new one.
        ShadowAlertDialog.reset();
    }

    /** Scans a new host into the room and confirms it; returns the list that then shows it. */
    private ZHAFragment addHost(RoomDetailActivity detail, String mac) {
        scan(mac);
        ZHAFragment fragment = zhaFragment(detail);
        confirmHostDialog(mac);
        waitFor("the host", () -> rowOf(fragment, "主机(" + mac + ")") != null);
        return fragment;
    }

    private static ZHAFragment zhaFragment(RoomDetailActivity detail) {
        // Waits until the frame holds a ZHAFragment that is resumed, so its views exist when the
        // helpers use them.
        waitFor("the ZigBee screen", () -> detail.getSupportFragmentManager().findFragmentById(R.id.frame_content)
                instanceof ZHAFragment && ((ZHAFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.frame_content)).isResumed());
        return (ZHAFragment) detail.getSupportFragmentManager().findFragmentById(R.id.frame_content);
    }

    private static ExpandableListView deviceList(ZHAFragment fragment) {
        // The pull-to-refresh view wraps the ExpandableListView, and the device adapter is set on
        // that inner list.
        return ((PullToRefreshExpandableListView) fragment.getView().findViewById(R.id.lv_devices)).getRefreshableView();
    }

    private static ZHADevice2Adt adapter(ZHAFragment fragment) {
        return (ZHADevice2Adt) deviceList(fragment).getExpandableListAdapter();
    }

    /** The row the list shows for the device of that name, null when there is none. */
    private static View rowOf(ZHAFragment fragment, String name) {
        return rowOf(fragment, name, 0);
    }

    /** The row of the n-th device (0 first) of that name, null when there is none. */
    private static View rowOf(ZHAFragment fragment, String name, int n) {
        // Each row is built fresh through getChildView with no view to reuse, so it is found even
        // when its group is collapsed or off screen.
        ZHADevice2Adt adapter = adapter(fragment);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, deviceList(fragment));
                // n is lowered only when a name matches. For n = 1, the first match tests 1 == 0
                // and fails, leaving n at 0, and the second match returns.
                if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString()) && n-- == 0) {
                    return row;
                }
            }
        }
        // Tests use the null result to wait for a row to appear or to check that it is gone.
        return null;
    }

    /** The device that the row of that name stands for. */
    private static ZHADevice device(ZHAFragment fragment, String name) {
        ZHADevice2Adt adapter = adapter(fragment);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Matches on the device's toString, and the first match wins. This gives the tests
                // the model object with its ids, not its row.
                ZHADevice device = (ZHADevice) adapter.getChild(g, c);
                if (name.equals(device.toString())) {
                    return device;
                }
            }
        }
        // Throws instead of returning null, so a missing device fails the test with its name.
        throw new AssertionError("no device " + name);
    }

    /** Taps the view of the device's row: its name, test button, arrow or (swiped) delete. */
    private static void tapRow(ZHAFragment fragment, String name, int viewId) {
        tapRow(fragment, name, 0, viewId);
    }

    private static void tapRow(ZHAFragment fragment, String name, int n, int viewId) {
        View row = rowOf(fragment, name, n);
        if (row == null) {
            // The message describes the whole list, so a failure shows which rows were there.
            throw new AssertionError("no row " + name + " in\n" + describe(deviceList(fragment)));
        }
        // The click goes to a view of a freshly built row, which runs the same click handling as
        // the list's own row.
        row.findViewById(viewId).performClick();
        // Runs the main-thread work left by the click, such as dialogs and toasts, before the
        // caller checks them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the tag at that position of the tag dialog and confirms it. */
    private static void pickTag(int index) {
        // The tag dialog is the one that contains a search view. Its wheel and OK button are then
        // looked up inside it.
        Dialog dialog = dialogWith(R.id.searchview);
        turnWheelTo(dialog.findViewById(R.id.wheelview), index);
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    /** The dialog shown last that holds the view. */
    private static Dialog dialogWith(int viewId) {
        // Runs the queued main-thread work first, so a dialog that was only posted is already
        // showing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backward and skips dismissed ones, so a dialog reused
        // after a close is still found.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** Turns a wheel to the item as a user does: taps on the rows below or above its middle one. */
    private static void turnWheelTo(View view, int index) {
        WheelView wheel = (WheelView) view;
        // Ten turns are enough for any index reached here. The loop fails instead of spinning when
        // the wheel will not move.
        for (int taps = 0; wheel.getCurrentItem() != index; taps++) {
            if (taps == 10) {
                throw new AssertionError("the wheel does not reach item " + index);
            }
            // Each turn moves at most two items. For example, going from 0 to 7 turns by 2, 2, 2
            // and then 1.
            turnWheel(wheel, Math.max(-2, Math.min(2, index - wheel.getCurrentItem())));
        }
    }

    /** Pulls the device list down from its top and lets go. */
    private static void pullDown(ZHAFragment fragment) {
        TestSupport.pullDown(fragment.getView().findViewById(R.id.lv_devices));
        // Right after the pull, the header must already read as refreshing.
        assertTrue(refreshing(fragment));
    }

    /** True while the list's pull header reads that it is refreshing. */
    private static boolean refreshing(ZHAFragment fragment) {
        // Reads the pull header's text from the view's description.
        return describe(fragment.getView().findViewById(R.id.lv_devices)).contains("正在刷新...");
    }

    /**
     * Taps the row that opens a list screen for a result and taps the entry there; the list
     * closes and hands it back.
     */
    private static void pickFromList(Activity screen, int rowId, Class<? extends Activity> listType, String entry) {
        screen.findViewById(rowId).performClick();
        // The list screen was started for a result, and openForResult hands it over.
        Activity list = TestSupport.openForResult(listType);
        ListView items = list.findViewById(R.id.lv_hw);
        waitFor(entry + " in the list", () -> position(items, entry) >= 0);
        // The tap needs no view. Only the position matters to the list's item handler.
        items.performItemClick(null, position(items, entry), 0);
        // Finishing after the tap shows that the list handed its result back.
        assertTrue(list.isFinishing());
        TestSupport.back();
    }

    private static int position(ListView items, String entry) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Compares the entry with each adapter item using equals. The list's items are its
            // display strings.
            if (entry.equals(items.getAdapter().getItem(i))) {
                return i;
            }
        }
        // Returns -1 when the entry is not listed yet, which the wait above polls on.
        return -1;
    }

    /** The commands the gateway has sent on so far. */
    private static List<String> log() {
        // The entries are the JSON strings that the gateway has recorded for each command, in the
        // order they were sent.
        return TestSupport.gateway().getControlLog();
    }

    /** The log entry of a command to a device's port. */
    private static String command(ZHADevice device, String command, String value) {
        // Builds the part after the gateway id. For example, device 7, port 1, switchStatus 0
        // gives "deviceId":7,"portId":1,"command":"switchStatus","value":"0"}.
        return "\"deviceId\":" + device.getDeviceId() + ",\"portId\":" + device.getPortId()
                + ",\"command\":\"" + command + "\",\"value\":\"" + value + "\"}";
    }

    /** A log entry without the gateway it went through. */
    private static String strip(String entry) {
        // Removes only the leading {"gatewayId":<digits>, part. For example,
        // {"gatewayId":3,"deviceId":7,… becomes "deviceId":7,…, which matches what command builds.
        return entry.replaceFirst("^\\{\"gatewayId\":\\d+,", "");
    }

    /** Makes a room of its own on the gateway, as the room management would; returns its number. */
    private static String newRoom() {
        // A unique number starting with Z keeps each test's room apart from the starting rooms and
        // from each other.
        String roomNo = TestSupport.unique("Z");
        HostSupport.addRoom(roomNo);
        return roomNo;
    }

    /** The host's device ports as the gateway lists them. */
    private static String devicesOnGateway(ZHAFragment fragment, String hostMac) {
        // The gatewayId sent is the host's device id, taken from the list's model of that host
        // row.
        return post("/console/config/listDevices", "{\"hotelId\":\"" + HOTEL_ID + "\",\"gatewayId\":"
                + device(fragment, "主机(" + hostMac + ")").getDeviceId() + "}");
    }

    private static int roomId(RoomDetailActivity detail) {
        // The room id comes from the RoomGateway that the room screen was started with.
        return ((RoomGateway) detail.getIntent().getSerializableExtra("RoomGateway")).getRoomId();
    }
}
