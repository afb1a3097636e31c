package stubs.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stand-in for a room's host (the NB gateway device). It answers each frame the app sends as
 * BLEService and MQTTService wait for, and keeps the frames it got ({@link #received()}).
 * <p>
 * Over MQTT ({@link #start}): subscribes to xz/voiceGateway/control/&lt;mac&gt; and answers on
 * xz/voiceGateway/report/&lt;mac&gt;; frames go inside {"msgType":"report","data":"&lt;hex&gt;"},
 * version reports as their JSON with msgType "version" / "host-version". Over BLE see
 * {@link BleHost}, which answers with the same replies.
 * <p>
 * Replies, worked out from the frame received:
 * <ul>
 * <li>AABB command: an AABB frame of the same type carrying the first bytes of the command's
 * payload (the device MAC, up to 7 bytes) and the result 0x01.</li>
 * <li>AABB 5C01 (device version query, payload MAC + 0x53): AABB 5C01 with the MAC and the
 * device's two version bytes.</li>
 * <li>Radar settings (50 09/0B/0C/0D "AT+KEY=n\n", 50 04 reset): kept per radar and acked; the
 * query 5C03 is answered by one AABB 5C03 report per setting line.</li>
 * <li>ABCD {"msgType":"version"}: the reports {"code":2001,"msgInfo":{"gateway","system"}} and
 * {"code":2003,"msgInfo":{"host"}}.</li>
 * <li>Other ABCD JSON: {"code":1}; {"code":7,"device":[{"id","type"}]} also sets which devices
 * the host reports ({@link #reportFrame}). Text that is not a JSON object: {"code":2}.</li>
 * </ul>
 */
public class HostDevice {

    private static final String CONTROL_TOPIC = "xz/voiceGateway/control/";
    private static final String REPORT_TOPIC = "xz/voiceGateway/report/";
    private static final int DEFAULT_DEVICE_VERSION = 0x0100;

    private final List<Frame> mReceived = new ArrayList<>();
    private final Map<String, Integer> mDeviceVersions = new HashMap<>();
    private final Map<String, Integer> mReportTypes = new HashMap<>();
    private final Map<String, Map<String, String>> mRadars = new HashMap<>();

    private String mGatewayVersion = "1.0.0";
    private String mSystemVersion = "1.0.0";
    private String mHostVersion = "1.0.0";

    private MqttAsyncClient mClient;
    private String mMac;

    /** A reply: a frame, and for a version report over MQTT the msgType it goes out under. */
    static final class Reply {
        final byte[] frame;
        final String msgType;

        Reply(byte[] frame, String msgType) {
            this.frame = frame;
            this.msgType = msgType;
        }
    }

    private static final long PROCESSING_MILLIS = 30;

    /** Connects to the broker as the host with this MAC and starts answering. */
    public void start(String brokerUrl, String mac) throws MqttException {
        mMac = mac;
        mClient = new MqttAsyncClient(brokerUrl, "host_" + mac, new MemoryPersistence());
        mClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                System.out.println("HostDevice-connectionLost:" + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // A device takes a moment to act on a frame before it answers.
                Thread.sleep(PROCESSING_MILLIS);
                for (Reply reply : answer(message.getPayload())) {
                    publish(reply);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        mClient.connect(options).waitForCompletion();
        mClient.subscribe(CONTROL_TOPIC + mac, 0).waitForCompletion();
    }

    public void stop() {
        if (mClient == null) {
            return;
        }
        try {
            if (mClient.isConnected()) {
                mClient.disconnect().waitForCompletion();
            }
            mClient.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        mClient = null;
    }

    /** The frames received so far (over MQTT and BLE), oldest first. */
    public synchronized List<Frame> received() {
        return new ArrayList<>(mReceived);
    }

    /** Versions reported for {"msgType":"version"}. */
    public synchronized void setVersions(String gateway, String system, String host) {
        mGatewayVersion = gateway;
        mSystemVersion = system;
        mHostVersion = host;
    }

    /** Version (two bytes, e.g. 0x0607) a sub-device reports; others report 0x0100. */
    public synchronized void setDeviceVersion(String mac, int version) {
        mDeviceVersions.put(mac.toUpperCase(), version);
    }

    /**
     * Sends, over MQTT, the AABB report of an event on a sub-device (a key pressed, a sensor
     * triggered): MAC and value. False when not connected.
     */
    public boolean report(String mac, int value) {
        if (mClient == null || !mClient.isConnected()) {
            return false;
        }
        publish(new Reply(reportFrame(mac, value), null));
        return true;
    }

    /**
     * The AABB report of an event on a sub-device: type byte as the app gave it in
     * {"code":7,"device":[...]} (0x31 panel when not given), MAC (6 bytes) and value.
     */
    synchronized byte[] reportFrame(String mac, int value) {
        Integer type = mReportTypes.get(mac.toUpperCase());
        int head = type == null ? 0x31 : type;
        int second = 0x01;
        if (0x82 == head) {
            second = 0x05;
        } else if (0x3F == head) {
            second = 0x02;
        }
        byte[] macBytes = Arrays.copyOf(Frame.unhex(mac), 6);
        byte[] payload = Arrays.copyOf(macBytes, 7);
        payload[6] = (byte) value;
        return Frame.aabb((byte) head, (byte) second, payload);
    }

    /** Decodes a whole frame, keeps it, and works out the replies. */
    synchronized List<Reply> answer(byte[] bytes) {
        List<Reply> replies = new ArrayList<>();
        Frame frame = Frame.decode(bytes);
        if (frame == null) {
            System.out.println("HostDevice-not a frame:" + Frame.hex(bytes));
            return replies;
        }
        mReceived.add(frame);
        System.out.println("HostDevice<-" + frame);
        if (frame.isAbcd()) {
            answerJson(frame, replies);
        } else {
            answerBinary(frame, replies);
        }
        return replies;
    }

    private void answerJson(Frame frame, List<Reply> replies) {
        JsonObject json;
        try {
            JsonElement element = JsonParser.parseString(frame.text());
            if (!element.isJsonObject()) {
                replies.add(new Reply(Frame.abcd("{\"code\":2}"), null));
                return;
            }
            json = element.getAsJsonObject();
        } catch (RuntimeException e) {
            replies.add(new Reply(Frame.abcd("{\"code\":2}"), null));
            return;
        }
        if (json.has("msgType") && "version".equals(json.get("msgType").getAsString())) {
            JsonObject gateway = new JsonObject();
            gateway.addProperty("code", 2001);
            JsonObject info = new JsonObject();
            info.addProperty("gateway", mGatewayVersion);
            info.addProperty("system", mSystemVersion);
            gateway.add("msgInfo", info);
            replies.add(new Reply(Frame.abcd(gateway.toString()), "version"));

            JsonObject host = new JsonObject();
            host.addProperty("code", 2003);
            JsonObject hostInfo = new JsonObject();
            hostInfo.addProperty("host", mHostVersion);
            host.add("msgInfo", hostInfo);
            replies.add(new Reply(Frame.abcd(host.toString()), "host-version"));
            return;
        }
        if (json.has("code") && 7 == json.get("code").getAsInt() && json.has("device")) {
            mReportTypes.clear();
            JsonArray devices = json.getAsJsonArray("device");
            for (JsonElement device : devices) {
                JsonObject d = device.getAsJsonObject();
                mReportTypes.put(d.get("id").getAsString().toUpperCase(), d.get("type").getAsInt() & 0xFF);
            }
        }
        replies.add(new Reply(Frame.abcd("{\"code\":1}"), null));
    }

    private void answerBinary(Frame frame, List<Reply> replies) {
        byte[] payload = frame.payload;
        byte type0 = frame.raw[2];
        byte type1 = frame.raw[3];
        switch (frame.type) {
            case "5C01": {
                // device version query: MAC + 0x53
                byte[] mac = Arrays.copyOf(payload, Math.max(payload.length - 1, 0));
                Integer version = mDeviceVersions.get(Frame.hex(mac));
                int v = version == null ? DEFAULT_DEVICE_VERSION : version;
                byte[] reply = Arrays.copyOf(mac, mac.length + 2);
                reply[mac.length] = (byte) (v >> 8);
                reply[mac.length + 1] = (byte) v;
                replies.add(new Reply(Frame.aabb(type0, type1, reply), null));
                return;
            }
            case "5C03": {
                // radar query: MAC + "AT+...\n"; one report per setting line
                int at = indexOfAt(payload);
                byte[] mac = Arrays.copyOf(payload, at);
                for (Map.Entry<String, String> setting : radar(mac).entrySet()) {
                    byte[] line = ("AT+" + setting.getKey() + "=" + setting.getValue() + "\n").getBytes(StandardCharsets.UTF_8);
                    byte[] report = Arrays.copyOf(Arrays.copyOf(mac, 6), 6 + line.length);
                    System.arraycopy(line, 0, report, 6, line.length);
                    replies.add(new Reply(Frame.aabb(type0, type1, report), null));
                }
                return;
            }
            case "5004":
                // radar reset: MAC + 1
                mRadars.remove(Frame.hex(Arrays.copyOf(payload, Math.max(payload.length - 1, 0))));
                break;
            case "5009":
            case "500B":
            case "500C":
            case "500D": {
                // radar setting: MAC + "AT+KEY=value\n"
                int at = indexOfAt(payload);
                String text = new String(payload, at, payload.length - at, StandardCharsets.UTF_8).trim();
                int eq = text.indexOf('=');
                if (text.startsWith("AT+") && eq > 3) {
                    radar(Arrays.copyOf(payload, at)).put(text.substring(3, eq), text.substring(eq + 1));
                }
                break;
            }
            default:
                break;
        }
        // ack: the command's MAC (first bytes of its payload, up to 7) and the result 1
        int echo = Math.min(7, payload.length);
        byte[] ack = Arrays.copyOf(payload, echo + 1);
        ack[echo] = 0x01;
        replies.add(new Reply(Frame.aabb(type0, type1, ack), null));
    }

    private Map<String, String> radar(byte[] mac) {
        String key = Frame.hex(mac);
        Map<String, String> settings = mRadars.get(key);
        if (settings == null) {
            // the values NBConfigRadarActivity shows after a reset
            settings = new LinkedHashMap<>();
            settings.put("POW", "1000");
            settings.put("CFARTH", "6");
            settings.put("WRANGE", "3500");
            settings.put("RANGE", "5000");
            mRadars.put(key, settings);
        }
        return settings;
    }

    private static int indexOfAt(byte[] payload) {
        for (int i = 0; i + 2 < payload.length; i++) {
            if ('A' == payload[i] && 'T' == payload[i + 1] && '+' == payload[i + 2]) {
                return i;
            }
        }
        return payload.length;
    }

    private void publish(Reply reply) {
        String json;
        if (reply.msgType != null) {
            JsonObject report = JsonParser.parseString(Frame.decode(reply.frame).text()).getAsJsonObject();
            report.addProperty("msgType", reply.msgType);
            json = report.toString();
        } else {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("msgType", "report");
            envelope.addProperty("data", Frame.hex(reply.frame));
            json = envelope.toString();
        }
        System.out.println("HostDevice->" + json);
        MqttMessage message = new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
        message.setQos(0);
        try {
            mClient.publish(REPORT_TOPIC + mMac, message);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the host by hand: HostDevice [brokerUrl] mac, e.g.
     * HostDevice tcp://127.0.0.1:1883 A1B2C3D4E5F6. Runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        String url = args.length > 1 ? args[0] : "tcp://127.0.0.1:1883";
        String mac = args.length > 1 ? args[1] : args[0];
        final HostDevice host = new HostDevice();
        host.start(url, mac);
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        System.out.println("HostDevice " + mac + " on " + url);
        Thread.currentThread().join();
    }
}
