package com.config;

import static com.config.TestSupport.tap;
import static com.config.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.config.activity.HomeActivity;
import com.config.activity.RoomDetailActivity;
import com.config.model.Hotel;
import com.garronex.XZApi;
import com.garronex.service.BLEService;
import com.garronex.service.MQTTService;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.host.BleHost;
import stubs.host.Frame;
import stubs.host.HostDevice;

/**
 * The room host's side of the tests: what Android and the room give the NB screens.
 * <ul>
 * <li>{@link #services()}: Android creates a bound service when the app binds it; Robolectric does
 * not, so this creates BLEService and MQTTService (MQTTService pointed at the broker by mqtt.url)
 * and hands their binders to bindService, as XZApi.bindService / bindMQTTService ask for them.
 * Call it in @Before, before a screen that binds them (NBFragment), and again after such a screen
 * was destroyed: Android then destroys the services with the last unbind and makes new ones
 * (Robolectric instead tells XZApi they were disconnected, and XZApi closes MQTTService's client,
 * so a screen bound to that service again would fail). Each call is also a new phone's id (the
 * app's MQTT client id holds it; the broker keeps one client of an id).</li>
 * <li>{@link #host(String, String)}: starts the host stand-in (stubs/server/stubs/host) for a
 * MAC, over MQTT through the broker and over BLE under a name the phone scans for; TestSupport's
 * tearDown stops it ({@link #stop()}).</li>
 * <li>{@link #nbRoom(String...)}: a new room of the hotel with a host stand-in, opened as a user
 * does, the host's and the devices' codes scanned in; {@link #connect(NbRoom)} connects it to
 * its host over MQTT.</li>
 * <li>{@link #addRoom(String)}: a new room of the hotel on the gateway stand-in;
 * {@link #savedConfig(int)}: a room's configuration the gateway stand-in holds.</li>
 * </ul>
 */
public final class HostSupport {

    /** The broker on this machine (stubs/broker.sh, Debian's mosquitto). */
    public static final String BROKER_URL = "tcp://127.0.0.1:1883";

    private static final List<HostDevice> sHosts = new ArrayList<>();
    private static final Random RANDOM = new Random();

    private HostSupport() {
    }

    /** A room of the hotel opened on the room screen, with its host stand-in. */
    public static final class NbRoom {
        public final ActivityController<RoomDetailActivity> screen;
        public final HostDevice host;
        public final String hostMac;
        public final int id;

        NbRoom(ActivityController<RoomDetailActivity> screen, HostDevice host, String hostMac, int id) {
            this.screen = screen;
            this.host = host;
            this.hostMac = hostMac;
            this.id = id;
        }

        public RoomDetailActivity get() {
            return screen.get();
        }
    }

    /** Creates BLEService and MQTTService and registers them for bindService. */
    public static void services() {
        System.setProperty("mqtt.url", BROKER_URL);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                String.format(Locale.ROOT, "%016x", RANDOM.nextLong()));
        BLEService ble = Robolectric.buildService(BLEService.class).create().get();
        MQTTService mqtt = Robolectric.buildService(MQTTService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BLEService.class),
                new ComponentName(app, BLEService.class), ble.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MQTTService.class),
                new ComponentName(app, MQTTService.class), mqtt.onBind(null));
    }

    /**
     * Starts a host stand-in with this MAC (12 hex digits): it answers on the broker, and over BLE
     * it is seen in a scan under bleName.
     */
    public static HostDevice host(String mac, String bleName) {
        HostDevice host = new HostDevice();
        try {
            host.start(BROKER_URL, mac);
        } catch (Exception e) {
            throw new IllegalStateException("host stand-in could not reach the broker " + BROKER_URL, e);
        }
        BleHost.install(host, bleName, mac);
        sHosts.add(host);
        return host;
    }

    /** Waits, running the main looper, until the host has received count frames; returns them. */
    public static List<Frame> received(HostDevice host, int count) {
        waitFor(count + " frames at the host", () -> host.received().size() >= count);
        return host.received();
    }

    /** Stops the hosts started by this test (called by TestSupport.tearDown). */
    public static void stop() {
        for (HostDevice host : sHosts) {
            host.stop();
        }
        sHosts.clear();
    }

    /** An NB host's code (deviceType 1: the voice host, found over BLE by its bleName YW-mac). */
    public static String hostCode(String mac) {
        return "{\"deviceId\":\"" + mac + "\",\"deviceType\":\"1\",\"bleName\":\"YW-" + mac + "\"}";
    }

    /** A device's code: its type and MAC. */
    public static String code(String type, String mac) {
        return "{\"Type\":\"" + type + "\",\"Id\":\"" + mac + "\"}";
    }

    /** Scans a code that the NB screen adds and saves at once. */
    public static void scanSaved(ActivityController<? extends Activity> screen, View scanButton, String code) {
        TestSupport.scan(screen, scanButton, code);
        TestSupport.awaitToast("保存成功");
    }

    /** {@link #nbRoom(IntConsumer, String...)} with nothing done before the room opens. */
    public static NbRoom nbRoom(String... codes) {
        return nbRoom(null, codes);
    }

    /**
     * Logs in, makes a new room of the hotel and a host stand-in, opens the room from the room list
     * (beforeOpening, if given, gets the hotel's id first) and scans the host's code and then each
     * device code into it, each saved at once. The room screen is in front.
     */
    public static NbRoom nbRoom(IntConsumer beforeOpening, String... codes) {
        HomeActivity home = TestSupport.login("admin", "123456");
        String no = TestSupport.unique("N");
        int id = addRoom(no);
        String mac = TestSupport.newMac();
        HostDevice host = host(mac, "YW-" + mac);
        if (beforeOpening != null) {
            ListView hotels = TestSupport.listView(home, R.id.lv_hotel);
            waitFor("the hotels", () -> TestSupport.position(hotels, TestSupport.HOTEL_NAME) >= 0);
            beforeOpening.accept(((Hotel) hotels.getAdapter().getItem(TestSupport.position(hotels,
                    TestSupport.HOTEL_NAME))).getId());
        }
        TestSupport.inFront(TestSupport.openHotel(home, TestSupport.HOTEL_NAME));
        ActivityController<RoomDetailActivity> room = TestSupport.openRoom(no);
        scanSaved(room, TestSupport.actionView(room.get(), R.id.toolbar_room_scan), hostCode(mac));
        for (String code : codes) {
            scanSaved(room, room.get().findViewById(R.id.ll_scan), code);
        }
        return new NbRoom(room, host, mac, id);
    }

    /** Connects the room's screen to its host over MQTT, as the user does with the MQTT button. */
    public static void connect(NbRoom room) {
        tap(room.get().findViewById(R.id.ll_wifi));
        waitFor("the MQTT status", () -> icon(room.get(), R.id.iv_mqtt_status) == R.mipmap.bt_status_icon);
        waitFor("MQTT commands enabled", () -> room.host.received().size() == 1 && !XZApi.getInstance(room.get()).isSending());
    }

    /** The resource an image view of the screen shows. */
    public static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the arrow of the device with this name in the room's list: its screen comes to the front. */
    public static <T extends Activity> T openDevice(NbRoom room, String name, Class<T> type) {
        tap(deviceRow(room.get(), name).findViewById(R.id.ll_arrow));
        return TestSupport.open(type);
    }

    /** The row of the device with this name on the room's NB screen, its group opened. */
    public static View deviceRow(Activity room, String name) {
        ExpandableListView list = deviceList(room);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            list.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no device " + name + " in\n" + devices(room));
    }

    /** The devices the room's NB screen shows, one name a line, sorted. */
    public static String devices(Activity room) {
        ExpandableListView list = deviceList(room);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.tv_name))
                        .getText().toString());
            }
        }
        Collections.sort(names);
        return String.join("\n", names);
    }

    public static ExpandableListView deviceList(Activity room) {
        ShadowLooper.idleMainLooper();
        return ((PullToRefreshExpandableListView) room.findViewById(R.id.lv_device)).getRefreshableView();
    }

    /**
     * Taps a control that sends a command to the host; waits until the screen says it was sent and
     * the host has answered it.
     */
    public static void send(View control) {
        TestSupport.tapForToast(control, "发送成功");
        awaitSent();
    }

    /** Waits until no command waits for the host's answer. */
    public static void awaitSent() {
        waitFor("the host's answer", () -> !XZApi.getInstance(RuntimeEnvironment.getApplication()).isSending());
    }

    /** Waits until the host has received frames showing these texts (type and payload in hex, or JSON). */
    public static void awaitFrames(HostDevice host, String... frames) {
        waitFor(String.join(", ", frames) + " at the host", () -> {
            String got = host.received().toString();
            for (String frame : frames) {
                if (!got.contains(frame)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Adds a room with this number to the hotel on the gateway stand-in; returns the room's id. */
    public static int addRoom(String roomNo) {
        try {
            JSONObject room = (JSONObject) TestSupport.post("/hotel/hotelOpenApi/createAppRoom",
                    new JSONObject().put("hotelId", TestSupport.HOTEL_ID).put("roomNo", roomNo));
            return room.getInt("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The room's configuration as the gateway stand-in holds it. */
    public static JSONArray savedConfig(int roomId) {
        try {
            return (JSONArray) TestSupport.post("/console/config/searchConfig",
                    new JSONObject().put("hotelId", TestSupport.HOTEL_ID).put("roomId", roomId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
