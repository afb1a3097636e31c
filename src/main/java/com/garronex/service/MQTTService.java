/*
 * Bound Android service that runs a queue of device commands over an MQTT broker and turns broker
 * messages into EventBus events. Callers bind through MyBinder, call connect with a device id to
 * build per-device report and control topics, then hand write a list of commands. Commands are
 * published one at a time; the head of mCommandList waits for a matching reply in messageArrived
 * or for the 5-second timeout, and sendNext then advances the queue. Some incoming frames are
 * posted as reports whether or not a command is pending. Status changes and queue progress go out
 * as BleMsg events, and queue changes from the broker thread, the timeout and write all lock the
 * same monitor (the service itself).
 */
package com.garronex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.core.utils.LogUtil;
import com.garronex.core.Protocol;
import com.garronex.enumeration.BLEStatus;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.model.AABBReport;
import com.garronex.model.ABCDReport;
import com.garronex.model.Command;
import com.garronex.utils.ByteUtil;
import com.garronex.utils.CommonUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTService extends Service {

    /**
     * Milliseconds a non-ignored command waits for a reply before mTimeoutRunnable marks it failed
     * and moves to the next command.
     */
    private static final long TIMEOUT = 5 * 1000;

    /**
     * Returned by onBind so a bound client can call the public methods of this exact service
     * instance.
     */
    public class MyBinder extends Binder {
        public MQTTService getService() {
            return MQTTService.this;
        }
    }


    private MyBinder mMyBinder = new MyBinder();

    /**
     * Pending commands in send order; index 0 is the command in flight. write replaces the
     * contents and sendNext removes the head, so isSending is true until the last reply or
     * timeout.
     */
    private List<Command> mCommandList = new ArrayList<>();

    /**
     * connectComplete resubscribes only when this is Communication, a value that only a successful
     * subscribe sets.
     */
    private BLEStatus mCommunicationStatus = BLEStatus.Connect;

    private MqttAsyncClient mMqttClient;

    private MqttConnectOptions mMqttConnectOptions;

    // The system property mqtt.url (e.g. tcp://127.0.0.1:1883), when set, replaces the default address
    private String mHostAddress = System.getProperty("mqtt.url", "tcp://mqtt-broker.example:1883");

    /**
     * connect appends the device id to these bases, e.g. id "X1" gives the subscribe topic
     * "xz/voiceGateway/report/X1".
     */
    private static final String SubTopic = "xz/voiceGateway/report/";
    private static final String PubTopic = "xz/voiceGateway/control/";

    /**
     * Hold the bare bases until connect runs; connect keeps the previous subscribe topic so it can
     * unsubscribe it when the device id changes.
     */
    private String mSubTopic = SubTopic;
    private String mPubTopic = PubTopic;

    /**
     * Created with the Looper of the thread that builds the service, the main thread for an
     * Android Service, so the timeout runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Because this is the service itself, the synchronized blocks below and the synchronized write
     * method share one monitor. Broker callbacks and the timeout therefore never advance the queue
     * at the same time.
     */
    private Object mLocker = this;

    private MqttCallback mMqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectionLost(Throwable cause) {
            // Asks the client to reconnect with the options of the last connect; if that fails,
            // the exception is only printed.
            LogUtil.Log("MQTTService-MqttCallback-connectionLost:" + cause.getMessage() + "; :" + cause.toString());
            try {
                mMqttClient.reconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // 会话是干净的(cleanSession)：断线重连(reconnect)后，此前已订阅的主题需要重新订阅
            if (BLEStatus.Communication == mCommunicationStatus) {
                subscribe();
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            synchronized (mLocker) {
                byte[] buffer = mqttMessage.getPayload();

                String srcHexString = ByteUtil.convertBytes2HexString(buffer);

                LogUtil.Log("MQTTService-MqttCallback-messageArrived-srcHexString:" + srcHexString);

                String dataHexString;
                try {
                    JSONObject jsonObject = new JSONObject(new String(buffer));
                    String msgType = jsonObject.getString("msgType");

                    if (msgType.equalsIgnoreCase("heartbeat")) {
                        return;
                    } else if (msgType.equalsIgnoreCase("devRsp")) {
                        return;
                    } else if (msgType.equalsIgnoreCase("host-version") || msgType.equalsIgnoreCase("version")) {
                        LogUtil.Log("messageArrived-version:" + new String(buffer));
                        ABCDReport data = new ABCDReport();
                        data.setSrc(buffer);
                        BleMsg dataMsg = new BleMsg(5, data);
                        EventBus.getDefault().post(dataMsg);
                        return;
                    }
                    // A missing "data" field also throws JSONException, so such envelopes fall
                    // back to the hex of the whole payload.
                    dataHexString = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Not a JSON envelope: fall back to the raw payload as hex
                    dataHexString = srcHexString;

                    LogUtil.Log("MQTTService-MqttCallback-messageArrived-JSONException:" + e.getMessage());
                }

                LogUtil.Log("MQTTService-MqttCallback-messageArrived-dataHexString:" + dataHexString);
                byte[] bytes = null;
                try {
                    bytes = ByteUtil.hexStringToBytes(dataHexString);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.Log("MQTTService-MqttCallback-messageArrived-hexStringToBytes:" + e.toString());
                    return;
                }

                // These prefix checks are case-sensitive, so data in lowercase hex skips them. In
                // these frames bytes 5..10 are the 6-byte MAC and byte 11 the value, which is why
                // at least 12 bytes are required.
                if (dataHexString.startsWith("AABB8205")
                        || dataHexString.startsWith("AABB3101")
                        || dataHexString.startsWith("AABB3F02")
                        || dataHexString.startsWith("AABB3901")
                        || dataHexString.startsWith("AABB5001")) {

                    if (bytes == null || bytes.length < 12) {
                        return;
                    }

                    byte val;

                    AABBReport data = new AABBReport();

                    byte[] macBytes = new byte[6];
                    System.arraycopy(bytes, 5, macBytes, 0, macBytes.length);

                    String mac = ByteUtil.convertBytes2HexString(macBytes);
                    val = bytes[11];

                    data.setDeviceMac(mac);
                    data.setValue(val);
                    data.setTime(CommonUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss"));

                    BleMsg dataMsg = new BleMsg(3, data);
                    EventBus.getDefault().post(dataMsg);

                    return;
                }

                if (dataHexString.startsWith("AABB5C03")) {

                    if (bytes == null || bytes.length < 12) {
                        return;
                    }

                    byte[] macBytes = new byte[6];
                    System.arraycopy(bytes, 5, macBytes, 0, macBytes.length);

                    // Takes the bytes from index 11 up to but not including the last byte. A
                    // 20-byte frame yields bytes 11..18, and a 12-byte frame yields an empty
                    // string.
                    String data = new String(bytes,11,bytes.length-12);

                    BleMsg dataMsg = new BleMsg(6, macBytes,data);
                    EventBus.getDefault().post(dataMsg);

                    return;
                }

                // Any frame reaching this point is treated as a reply; with no command queued it
                // is dropped.
                if (mCommandList.size() == 0) {
                    return;
                }

                Command command = mCommandList.get(0);
                // Only results 0 and -1 are acted on below; any other result leaves the head
                // command waiting until the timeout.
                int res = Protocol.getInstance().success(command.getCmd(), bytes);
                LogUtil.Log("MQTTService-MqttCallback-messageArrived-success:" + res);

                if (command.getDeviceMac() != null && res == 0) {
                    // For this type with child type 2, hex characters 10..23 (7 bytes) must equal
                    // the whole command MAC, and a second-to-last byte of 1 means success. On a
                    // mismatch or another value the command stays queued until the timeout.
                    if (DeviceType.JZS_DK.value.equalsIgnoreCase(command.getType())
                            && 2 == command.getChildType()) {
                        if (dataHexString.length() < 24 || bytes == null || bytes.length < 2) {
                            return;
                        }
                        String src = dataHexString.substring(10, 24);
                        if (!src.equalsIgnoreCase(command.getDeviceMac().toUpperCase())) {
                            return;
                        }
                        if (1 == bytes[bytes.length - 2]) {
                            sendNext(false, bytes);
                            LogUtil.Log("MQTTService-强电面板配置成功:" + command.getDeviceMac().toUpperCase()
                                    + "; name:" + command.getDes()
                                    + "; res:" + dataHexString);
                        } else {
                            LogUtil.Log("MQTTService-强电面板配置失败:" + command.getDeviceMac().toUpperCase()
                                    + "; name:" + command.getDes()
                                    + "; res:" + dataHexString);
                        }
                        return;
                    }

                    // Other devices compare hex characters 10..21 (bytes 5..10) with the first 12
                    // characters of the command MAC, so that MAC needs at least 12 characters. A
                    // reply for another device is ignored.
                    if (dataHexString.length() < 22) {
                        return;
                    }
                    String src = dataHexString.substring(10, 22);
                    if (src.equalsIgnoreCase(command.getDeviceMac().substring(0, 12).toUpperCase())) {
                        sendNext(false, bytes);
                    }

                } else if (command.getDeviceMac() == null && res == 0) {
                    sendNext(false, bytes);
                } else if (-1 == res) {
                    sendNext(true, bytes);
                }
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            LogUtil.Log("MQTTService-MqttCallback-deliveryComplete:" + token.isComplete() + "; msg:" + token.toString());
            token.isComplete();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mMyBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is built once here; connect builds a new one only after close has set it to
        // null.
        initMQTTClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.Log("MQTTService-onDestroy-mMqttClient:" + mMqttClient);
    }

    /**
     * Sets the new topics first so that subscribe uses them. When already connected, it only swaps
     * subscriptions if the id changed and returns true. Otherwise it starts an asynchronous
     * connect: onSuccess sets Connected and subscribes, onFailure sets ConnectTimeout. A return of
     * true means the request was issued, not that the connection exists.
     */
    public boolean connect(String DeviceId) {
        String oldSubTopic = mSubTopic;
        mSubTopic = SubTopic + DeviceId;
        mPubTopic = PubTopic + DeviceId;

        if (mMqttClient == null) {
            initMQTTClient();
        }

        boolean isConnected = mMqttClient.isConnected();

        LogUtil.Log("MQTTService-connect-isConnected:" + isConnected);

        if (isConnected) {
            if (!oldSubTopic.equals(mSubTopic)) {
                try {
                    mMqttClient.unsubscribe(oldSubTopic);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
                subscribe();
            }
            return true;
        }

        try {
            mMqttClient.connect(mMqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.Log("MQTTService-connect-onSuccess");
                    setCommunicationStatus(BLEStatus.Connected);
                    subscribe();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.Log("MQTTService-connect-onFailure:" + exception.getMessage());
                    setCommunicationStatus(BLEStatus.ConnectTimeout);
                }
            });

            setCommunicationStatus(BLEStatus.Connecting);
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Subscribes at QoS 2 to the current topic. Success sets Communication, which enables the
     * resubscribe after a reconnect; a failure is only logged.
     */
    private void subscribe() {
        try {
            mMqttClient.subscribe(mSubTopic, 2, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.Log("MQTTService-subscribe-onSuccess");
                    setCommunicationStatus(BLEStatus.Communication);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.Log("MQTTService-subscribe-onFailure:" + exception.getMessage());
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a connected client and a non-empty list, because get(0) is called. Any queued
     * commands are discarded. It posts BleMsg(2, 1, first) as the start event, then sends the
     * head.
     */
    public synchronized boolean write(List<Command> commands) {
        if (mMqttClient == null || !mMqttClient.isConnected()) {
            return false;
        }

        mCommandList.clear();
        mCommandList.addAll(commands);

        Command command = mCommandList.get(0);
        BleMsg dataMsg = new BleMsg(2, 1, command);
        EventBus.getDefault().post(dataMsg);

        send(command);
        return true;
    }

    /**
     * Ignore commands finish at once with a null ack, so a run of them is sent back to back
     * through sendNext. Other commands restart the timer; removing it first keeps only one timeout
     * pending.
     */
    public void send(Command command) {
        publish(command.getCmd());

        if (command.isIgnore()) {
            sendNext(false, null);
            return;
        }

        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT);
    }

    /**
     * The status becomes Disconnecting right after the request is made and Disconnected on
     * success. The client is kept, so connect can reuse it.
     */
    public void disConnect() {
        try {
            mMqttClient.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.Log("MQTTService-onFailure-主动断开(disconnect)成功");
                    setCommunicationStatus(BLEStatus.Disconnected);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.Log("MQTTService-onFailure-主动断开(disconnect)失败：" + exception.toString());
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }

        setCommunicationStatus(BLEStatus.Disconnecting);
    }

    /**
     * Requires a client, since isConnected is called directly. Nulling the field makes the next
     * connect build a fresh client through initMQTTClient.
     */
    public void close() {
        if (mMqttClient.isConnected()) {
            try {
                mMqttClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        try {
            mMqttClient.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        mMqttClient = null;
    }

    public boolean isSending() {
        return !mCommandList.isEmpty();
    }

    public BLEStatus getCommunicationStatus() {
        return mCommunicationStatus;
    }

    /**
     * Runs on the handler thread under the shared lock and fails the head command with no ack.
     * Once the queue is empty, a late run does nothing because sendNext checks the size.
     */
    private Runnable mTimeoutRunnable = () -> {
        synchronized (mLocker) {
            sendNext(true, null);
        }
    };

    /**
     * The client id combines the phone model and Android ID. With clean sessions and memory
     * persistence, the broker keeps no subscriptions across a connection, which is why
     * connectComplete subscribes again. If construction throws, the error is only logged and
     * mMqttClient keeps its previous value.
     */
    private void initMQTTClient() {
        LogUtil.Log("MQTTService-initMQTTClient:" + mHostAddress);

        String clientId = "Android_" + CommonUtil.getPhoneModel() + "_" + CommonUtil.getAndroidID(this);
        MemoryPersistence persistence = new MemoryPersistence();

        try {
            mMqttClient = new MqttAsyncClient(mHostAddress, clientId, persistence);

            mMqttConnectOptions = new MqttConnectOptions();
            mMqttConnectOptions.setCleanSession(true);
            // The system properties mqtt.user and mqtt.password, when set, replace the default account
            mMqttConnectOptions.setUserName(System.getProperty("mqtt.user", "app_user"));
            mMqttConnectOptions.setPassword(System.getProperty("mqtt.password", "YOUR_MQTT_PASSWORD").toCharArray());
            mMqttConnectOptions.setCleanSession(true);

            mMqttClient.setCallback(mMqttCallback);
        } catch (Exception e) {
            e.getMessage();
            LogUtil.Log("MQTT init Exctption:" + e.toString());
        }
    }

    /**
     * Published at QoS 0 to the current control topic. A publish exception is only logged, so send
     * still arms the timeout and the command fails after 5 seconds.
     */
    private void publish(byte[] msg) {
        LogUtil.Log("MQTTService-publish-values:" + ByteUtil.convertBytes2HexString(msg));
        MqttMessage message = new MqttMessage(msg);
        message.setQos(0);
        try {
            mMqttClient.publish(mPubTopic, message);
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtil.Log("MQTTService-publish-MqttException:" + e.getMessage());
        }
    }


    /**
     * Rebuilds one frame from chunks using mReadBuffer and mPackageLen. A chunk longer than 3
     * bytes starting with the header opens a frame whose total length is the length field plus 5
     * (field 16 gives 21 bytes). Later chunks are appended only when that total exceeds 20. A
     * completed frame is copied out, the buffer cleared, and BleMsg type 5 posted.
     */
    private void abcdReport(byte[] buffer) {
        int bufferLen = mReadBuffer.position();

        // 满足解析条件
        if (mPackageLen == 0 && 3 < buffer.length) {
            // Packet header 0xAB 0xCD, followed by a two-byte length
            if (-85 == buffer[0] && -51 == buffer[1]) {
                mPackageLen = ByteUtil.byte2Int(buffer[2], buffer[3]) + 5;
                mReadBuffer.put(buffer);
            }
        } else if (20 < mPackageLen && bufferLen > 0 && bufferLen != mPackageLen) {
            mReadBuffer.put(buffer);
        }

        bufferLen = mReadBuffer.position();

        if (mPackageLen != 0 && bufferLen == mPackageLen) {
            mPackageLen = 0;
            int len = mReadBuffer.position();
            byte[] newBuffer = new byte[len];
            mReadBuffer.rewind();
            mReadBuffer.get(newBuffer, 0, len);
            mReadBuffer.clear();

            ABCDReport data = new ABCDReport();
            data.setSrc(newBuffer);
            BleMsg dataMsg = new BleMsg(5, data);
            EventBus.getDefault().post(dataMsg);
        }
    }

    /**
     * Position counts the bytes collected for the current frame. Frames above 1024 bytes do not
     * fit, since put beyond capacity throws BufferOverflowException. mPackageLen 0 means no frame
     * is in progress.
     */
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(1024);
    private int mPackageLen = 0;

    private void setCommunicationStatus(BLEStatus status) {
        mCommunicationStatus = status;
        BleMsg dataMsg = new BleMsg(1, status, false);
        EventBus.getDefault().post(dataMsg);
    }

    /**
     * Removes the head and attaches the reply bytes (null on timeout or ignore). When the queue
     * empties it posts code 0 with the finished command. Otherwise it posts code 2 with both the
     * finished and the next command, then sends the next one.
     */
    private void sendNext(boolean isFailure, byte[] ack) {
        if (mCommandList.size() == 0) {
            return;
        }

        Command cmd = mCommandList.get(0);
        cmd.setAck(ack);

        mCommandList.remove(0);

        int size = mCommandList.size();
        if (size == 0) {
            BleMsg dataMsg = new BleMsg(2,
                    0, isFailure, cmd);
            EventBus.getDefault().post(dataMsg);
        } else {
            BleMsg dataMsg = new BleMsg(2,
                    2, isFailure, cmd, mCommandList.get(0));
            EventBus.getDefault().post(dataMsg);
            send(mCommandList.get(0));
        }
    }
}
