/*
 * Runs a bound Android service that drives one Bluetooth LE peripheral: it turns on the adapter,
 * scans for a device by name, connects to it, and enables notifications before reporting that
 * communication can start. Callers load a list of commands with write(). Each command is split
 * into packets and written one at a time. Incoming notifications are rebuilt into whole frames. A
 * frame is either posted as a report or matched against the head command, which then moves the
 * queue on. Progress, reports and connection status go out as BleMsg events on the EventBus. A
 * single Handler runs the scan, connect and per-command timeouts, and every queue change is
 * serialized on the service instance.
 */
package com.garronex.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.core.utils.LogUtil;
import com.garronex.core.Protocol;
import com.garronex.enumeration.BLEStatus;
import com.garronex.enumeration.DeviceType;
import com.garronex.eventbus.BleMsg;
import com.garronex.interf.ConnectListener;
import com.garronex.model.AABBReport;
import com.garronex.model.ABCDReport;
import com.garronex.model.Command;
import com.garronex.utils.ByteUtil;
import com.garronex.utils.CommonUtil;
import com.garronex.utils.Constants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

// 蓝牙4.0通信
public class BLEService extends Service {

    /**
     * Connection setup must reach Communication status within 10 000 ms, or
     * mConnectTimeoutRunnable tears the link down.
     */
    private static final long CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Largest packet, in bytes, that getPackageList cuts a command into when mBleType is not 1.
     */
    private static final int MaxLen = 20;
    /**
     * Time in milliseconds a command waits for its reply before mTimeoutRunnable advances the
     * queue as a failure.
     */
    private static final long TIMEOUT = 8000;
    private MyBinder mMyBinder = new MyBinder();
    // 适配器
    private BluetoothAdapter mBluetoothAdapter;
    // 连接的设备
    private BluetoothGatt mBluetoothGatt;
    // 连接状态
    private BLEStatus mBleStatus = BLEStatus.Connect;
    /**
     * Queue of notify or indicate characteristics still to be enabled; descriptor writes take them
     * from the front, one per onDescriptorWrite callback.
     */
    private List<BluetoothGattCharacteristic> mNotifyCharacteristics = new ArrayList<>();

    // 用于同步操作
    private Object mLocker = this;
    /**
     * Pending commands. The head element is the command in flight, and replies, acks and timeouts
     * all act on index 0.
     */
    private List<Command> mCommandList = new ArrayList<>();
    /**
     * Selects the service, the characteristic and the packet splitting in getCharacteristic and
     * getPackageList; write() overwrites it, and getCharacteristic can change 1 into 3.
     */
    private int mBleType = 2;
    private boolean mIsScanning = false;
    /**
     * Runnables posted here run on the looper of the thread that constructed the service; the
     * scan, connect and command timeouts all share it.
     */
    private Handler mHandler = new Handler();
    /**
     * Unsent packets of the command in flight; writeCharacteristic removes each packet before
     * writing it, so the list never holds the packet being written.
     */
    private List<byte[]> mPackageList = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return mMyBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the GATT first and then removing every pending callback ensures no timeout fires
        // against a destroyed service.
        close();
        mHandler.removeCallbacksAndMessages(null);
    }

    // 开启蓝牙
    public boolean enableBLE() {
        // Must succeed before startScan or connect, because it is the only place mBluetoothAdapter
        // is assigned; enable() only requests power-on and returns whether the request was
        // accepted.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            return mBluetoothAdapter.enable();
        }
        return true;
    }

    // 蓝牙扫描
    private ScanListener mScanListener;
    /**
     * Receives the found device from ScanListener, or null when the scan times out.
     */
    private ConnectListener mConnectListener;

    /**
     * A second call while scanning is ignored, and it keeps the first listener and the first
     * timeout.
     */
    public void startScan(int timeout, String deviceName, ConnectListener listener) {
        if (mIsScanning) {
            return;
        }
        mConnectListener = listener;
        mIsScanning = true;
        // 扫描超时后停止扫描
        mHandler.postDelayed(mScanTimeoutRunnable, timeout);

        // If getting the scanner or starting the scan throws, the method returns quietly with
        // mIsScanning still true, so the timeout posted above later stops the scan and reports
        // null.
        try {
            BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            mScanListener = new ScanListener(deviceName);
            bluetoothLeScanner.startScan(mScanListener);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * On timeout it reports null to the listener, which means no device was found; the mIsScanning
     * check skips the report if a match already stopped the scan.
     */
    private Runnable mScanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsScanning) {
                stopScan();
                if (mConnectListener != null) {
                    mConnectListener.connect(null);
                }
            }
        }
    };

    /**
     * The early return makes repeated calls harmless; an exception from the scanner is swallowed
     * after mIsScanning has been cleared.
     */
    public void stopScan() {
        if (!mIsScanning) {
            return;
        }
        LogUtil.Log("BLEService-stopScan");
        mIsScanning = false;
        try {
            BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            bluetoothLeScanner.stopScan(mScanListener);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Dropping both queues and the reply timer leaves isSending() false; a reply that arrives
     * later finds an empty list and is ignored in dealData.
     */
    public synchronized void clearCommand() {
        mCommandList.clear();
        mPackageList.clear();
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    // 蓝牙连接
    public boolean connect(BluetoothDevice device) {
        // Returns false without touching the status when enableBLE has not set the adapter;
        // otherwise it starts the 10-second timer before the GATT callbacks can run.
        if (mBluetoothAdapter == null) {
            return false;
        }
        LogUtil.Log("BLEService-connect-mBluetoothGatt:" + mBluetoothGatt);
        // 定时 10 秒 蓝牙如果没有连上 则关闭蓝牙连接
        mHandler.postDelayed(mConnectTimeoutRunnable, CONNECT_TIMEOUT);
        setBLEStatus(BLEStatus.Connecting);
        // The callback drives setup in sequence: connected, then discoverServices, then
        // onServicesDiscovered enables the first notification, then each onDescriptorWrite enables
        // the next, until the last one sets Communication.
        mBluetoothGatt = device.connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // Only a success status with STATE_CONNECTED starts discovery; any non-success
                // status closes the GATT and returns to the Connect status.
                if (status == BluetoothGatt.GATT_SUCCESS) {  // 连接成功
                    if (newState == BluetoothProfile.STATE_CONNECTED) {  // 连接状态
                        LogUtil.Log("BLEService-onConnectionStateChange-STATE_CONNECTED");
                        // 启动扫描服务
                        discoverServices();
                        setBLEStatus(BLEStatus.Connected);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A clean disconnect also closes the GATT, so mBluetoothGatt becomes null
                        // and later writes return false.
                        LogUtil.Log("BLEService-onConnectionStateChange-STATE_DISCONNECTED");
                        close();
                        setBLEStatus(BLEStatus.Disconnected);
                    }
                } else {
                    close();
                    setBLEStatus(BLEStatus.Connect);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // Collects, from the three known services, every characteristic that has
                // descriptors and supports notify or indicate. If none are found, no descriptor
                // write happens, Communication is never reached, and the connect timeout ends the
                // link.
                if (BluetoothGatt.GATT_SUCCESS == status) {
                    mNotifyCharacteristics.clear();
                    for (BluetoothGattService gattService : gatt.getServices()) {
                        String serviceUUID = gattService.getUuid().toString();
                        LogUtil.Log("onServicesDiscovered-BluetoothGattService:" + serviceUUID);
                        if (serviceUUID.equalsIgnoreCase(Constants.GATTServiceVoiceUUID) ||
                                serviceUUID.equalsIgnoreCase(Constants.GATTServiceUUID) ||
                                serviceUUID.equalsIgnoreCase(Constants.GATTServiceVoiceUUID1)) {
                            List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = gattService.getCharacteristics();
                            for (BluetoothGattCharacteristic characteristic : bluetoothGattCharacteristics) {
                                // A characteristic without descriptors has no configuration
                                // descriptor to write, so it is skipped.
                                if (0 == characteristic.getDescriptors().size()) {
                                    continue;
                                }
                                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                    mNotifyCharacteristics.add(characteristic);
                                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                    mNotifyCharacteristics.add(characteristic);
                                }
                            }
                        }
                    }
                    // Only the first characteristic is enabled here, because GATT runs one write
                    // at a time; onDescriptorWrite continues with the rest.
                    if (0 != mNotifyCharacteristics.size()) {
                        // 启动特征
                        setCharacteristicNotification(mNotifyCharacteristics.get(0), true);
                        mNotifyCharacteristics.remove(0);
                    }
                } else {
                    // A failed discovery disconnects; the resulting state change then closes the
                    // GATT.
                    disConnect();
                    LogUtil.Log("BLEService-onServicesDiscovered-(BluetoothGatt.GATT_SUCCESS != status)");
                }
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // mLocker is this, so the callback shares the monitor with the synchronized write,
                // merge, dealData and clearCommand.
                synchronized (mLocker) {
                    LogUtil.Log("BLEService-onCharacteristicWrite：" + ByteUtil.convertBytes2HexString(characteristic.getValue()));
                    // 如果长包为空
                    if (0 == mPackageList.size()) {
                        // With no packets left, the command has been fully written; an ignore
                        // command advances at once, while any other waits for a reply or the
                        // 8-second timeout.
                        if (0 == mCommandList.size()) {
                            return;
                        }
                        Command command = mCommandList.get(0);
                        LogUtil.Log("BLEService-onCharacteristicWrite-ignore：" + command.isIgnore());
                        // 如果不需要回包 则 直接走下一包流程
                        if (command.isIgnore()) {
                            sendNext(false, null);
                        }
                    } else { // 发送长包信息
                        // Each finished write triggers the next packet. For a 45-byte command the
                        // writes are 20, then 20, then 5 bytes.
                        writeCharacteristic(characteristic, mPackageList.get(0));
                    }

                }


            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                synchronized (mLocker) {
                    byte[] value = characteristic.getValue();
                    // Notifications can arrive split across several callbacks, so they are passed
                    // to merge to rebuild whole frames.
                    merge(value);
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                LogUtil.Log("BLEService-onMtuChanged-mtu:" + mtu);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                synchronized (mLocker) {
                    // When the queue is empty, every characteristic has been enabled; cancelling
                    // the connect timer before setting Communication keeps it from tearing down a
                    // working link.
                    if (0 == mNotifyCharacteristics.size()) {
                        // 完成了连接流程
                        mHandler.removeCallbacks(mConnectTimeoutRunnable);
                        // 设置全局状态为可以通信阶段
                        setBLEStatus(BLEStatus.Communication);
                    } else {
                        setCharacteristicNotification(mNotifyCharacteristics.get(0), true);
                        mNotifyCharacteristics.remove(0);
                    }
                }

            }
        });
        // Reflects only whether connectGatt returned an object; the actual outcome arrives later
        // in onConnectionStateChange.
        return null != mBluetoothGatt;
    }

    /**
     * Holds one frame being reassembled, at most 1024 bytes; a chunk that would overflow it
     * discards the frame.
     */
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(1024);
    /**
     * Expected total length of the frame in progress, 0 when none is; merge compares the buffer
     * position against it.
     */
    private int mPackageLen = 0;

    // 合并处理数据
    private synchronized void merge(byte[] values) {
        // Empty or null chunks are dropped before the buffer is touched.
        if ((null == values) || (0 == values.length)) {
            return;
        }
        int pos = mReadBuffer.position();
        LogUtil.Log("BLEService-merge:" + ByteUtil.convertBytes2HexString(values));
        // An AB CD header restarts the frame. Its length is the value ByteUtil.byte2Int builds
        // from bytes 2 and 3, plus 5 bytes of header and trailer.
        if ((values.length >= 4) && ((byte) 0xAB == values[0]) && ((byte) 0xCD == values[1])) {
            mPackageLen = ByteUtil.byte2Int(values[2], values[3]) + 5;
            mReadBuffer.clear();
            if (!appendToReadBuffer(values)) {
                return;
            }
        } else if ((values.length >= 5) && ((byte) 0xAA == values[0]) && ((byte) 0xBB == values[1])) {
            // An AA BB header restarts the frame with length byte 4 plus 5. For example, with byte
            // 4 = 0x0A the expected length is 15: an 8-byte first chunk leaves the position at 8,
            // and a 7-byte second chunk brings it to 15, which completes the frame.
            mPackageLen = (values[4] & 0xFF) + 5;
            mReadBuffer.clear();
            if (!appendToReadBuffer(values)) {
                return;
            }
        } else {
            // A chunk without a header is appended only while a frame is in progress and short;
            // otherwise it is discarded.
            if ((0 != pos) && (pos < mPackageLen)) {
                if (!appendToReadBuffer(values)) {
                    return;
                }
            }
        }
        pos = mReadBuffer.position();
        LogUtil.Log("BLEService-merge:" + pos + "; mPackageLen:" + mPackageLen);
        // A frame is dispatched only when the buffered count equals the expected length exactly.
        if ((0 == mPackageLen) || (pos != mPackageLen)) {
            return;
        }
        // Resetting the length and clearing the buffer before dealData means the next chunk is
        // only accepted if it starts a new frame.
        mPackageLen = 0;
        byte[] buffer = new byte[pos];
        // 读取缓冲区数据
        mReadBuffer.rewind();
        mReadBuffer.get(buffer, 0, buffer.length);
        mReadBuffer.clear();
        dealData(buffer);
    }

    /**
     * On overflow the frame in progress is abandoned and mPackageLen is reset, so continuation
     * chunks are dropped until the next header.
     */
    private boolean appendToReadBuffer(byte[] values) {
        if (values.length > mReadBuffer.remaining()) {
            mReadBuffer.clear();
            mPackageLen = 0;
            return false;
        }
        mReadBuffer.put(values);
        return true;
    }

    // 处理数据
    private synchronized void dealData(byte[] values) {
        // Frames are classified by the hex text of their leading bytes. Listed AA BB types and AB
        // CD types become reports; anything else is checked as a reply to the head command.
        String value = ByteUtil.convertBytes2HexString(values);
        LogUtil.Log("BLEService-dealData-value:" + value);
        if (value.startsWith("AABB8205") || value.startsWith("AABB3101")
                || value.startsWith("AABB3F02") || value.startsWith("AABB3901")
                || value.startsWith("AABB5001")
        ) {
            // These reports need at least 12 bytes: a 6-byte address at offsets 5 to 10 and the
            // value at offset 11.
            if (values.length < 12) {
                return;
            }
            // AABB系列 上报
            AABBReport report = new AABBReport();
            // 设备MAC地址
            byte[] macBuffer = new byte[6];
            System.arraycopy(values, 5, macBuffer, 0, 6);
            String deviceMac = ByteUtil.convertBytes2HexString(macBuffer);

            // Only the single byte at offset 11 is reported, stamped with the local time at
            // parsing.
            byte buffer = values[11];
            report.setDeviceMac(deviceMac);
            report.setValue(buffer);
            report.setTime(CommonUtil.getCurrentTime("yyyy/MM/dd HH:mm:ss"));
            BleMsg msg = new BleMsg(3, report);
            EventBus.getDefault().post(msg);
        } else if (value.startsWith("AABB5C03")) {
            if (values.length < 12) {
                return;
            }
            byte[] macBuffer = new byte[6];
            System.arraycopy(values, 5, macBuffer, 0, 6);
            // The text runs from offset 11 up to, but not including, the final byte. A 20-byte
            // frame yields 8 characters' worth of bytes.
            String text = new String(values, 11, values.length - 12);
            LogUtil.Log("vvvvvvvvv1:" + text);
            BleMsg msg = new BleMsg(6, macBuffer, text);
            EventBus.getDefault().post(msg);
        } else if (value.startsWith("ABCD")
                && !value.startsWith("ABCD000A7B22636F6465223A327D")
                && !value.startsWith("ABCD000A7B22636F6465223A317D")) {
            // ABCD系列上报
            byte[] temp = new byte[values.length - 5];
            // Drops the 4-byte header and the last byte; a 10-byte frame gives a 5-byte payload
            // from offsets 4 to 8. The two excluded ABCD prefixes fall through to command matching
            // instead.
            System.arraycopy(values, 4, temp, 0, temp.length);
            ABCDReport report = new ABCDReport();
            report.setSrc(temp);
            BleMsg msg = new BleMsg(5, report);
            EventBus.getDefault().post(msg);
        } else {
            // 命令集合为空则不处理
            if (0 == mCommandList.size()) {
                return;
            }
            // Protocol decides whether the frame answers the head command. 0 is a match, -1
            // advances as a failure, and any other value leaves the command waiting for its
            // timeout.
            Command command = mCommandList.get(0);
            // 检查回包
            int success = Protocol.getInstance().success(command.getCmd(), values);
            LogUtil.Log("BLEService-onCharacteristicChanged-success:" + success);
            // For type JZS_DK with child type 2, hex characters 10 to 23 (7 bytes from offset 5)
            // must equal the whole device MAC, and the second-to-last byte must be 1 to advance. A
            // mismatch or a failed result only logs.
            if ((null != command.getDeviceMac()) && (0 == success)) {
                // 强电面板配置
                if (DeviceType.JZS_DK.value.equalsIgnoreCase(command.getType())
                        && (2 == command.getChildType())) {
                    // 如果当前回包是当前设备
                    if ((value.length() >= 24) && value.substring(10, 24).equalsIgnoreCase(command.getDeviceMac().toUpperCase())) {
                        // 如果是 1 说明配置成果 则发送下一条
                        if (1 == values[values.length - 2]) {
                            sendNext(false, values);
                        } else {
                            LogUtil.Log("BLEService-强电面板配置失败:" + command.getDeviceMac().toUpperCase() + "; name:" + command.getDes() + "; res:" + value);
                        }
                    }
                } else {
                    // 当前回包是当前正在处理的设备
                    if ((value.length() >= 22) && value.substring(10, 22).equalsIgnoreCase(command.getDeviceMac().substring(0, 12).toUpperCase())) {
                        // For other addressed commands, hex characters 10 to 21 (bytes 5 to 10)
                        // must match the first 12 characters of the command's MAC; a reply from
                        // another device is ignored.
                        sendNext(false, values);
                    }
                }
            } else if ((null == command.getDeviceMac()) && (0 == success)) {
                // A command with no MAC advances on any matching reply.
                sendNext(false, values);
            } else if (-1 == success) {
                sendNext(true, values);
            }
        }

    }

    /**
     * Reads mCommandList.get(0) for logging, so it may only be called with a non-empty queue.
     * Every call also restarts the 8-second reply timer for the command being split.
     */
    private List<byte[]> getPackageList(byte[] sends) {
        LogUtil.Log("BLEService-getPackageList" + "-size:" + sends.length + "; mac:" + mCommandList.get(0).getDeviceMac() + "; des:" + mCommandList.get(0).getDes() + "; sends:" + ByteUtil.convertBytes2HexString(sends));
        List<byte[]> packages = new ArrayList<>();
        // 发送超时计时
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT);
        // Type 1 sends the whole command as one write, whatever its length.
        if (1 == mBleType) {
            packages.add(sends);
            return packages;
        }
        if (sends.length <= MaxLen) {
            packages.add(sends);
            return packages;
        }

        int length = sends.length;
        // Rounds up so the tail is kept: a 45-byte command gives ceil(2.25) = 3 packets.
        int count = (int) Math.ceil(length / (double) MaxLen);

        for (int i = 0; i < count; i++) {
            // Every packet is 20 bytes except the last, which takes the remainder: 45 − 2 × 20 =
            // 5.
            int realLen = (i == (count - 1)) ? (length - i * MaxLen) : MaxLen;
            byte[] realBuffer = new byte[realLen];
            System.arraycopy(sends, i * MaxLen, realBuffer, 0, realBuffer.length);
            packages.add(realBuffer);
        }
        return packages;
    }

    /**
     * Runs under the shared lock, so a timeout cannot interleave with a reply that is being
     * processed; it advances the head as failed with no ack bytes.
     */
    private Runnable mTimeoutRunnable = () -> {
        LogUtil.Log("mTimeoutRunnable");
        // 发送命令超时，直接走下一条，如果为空则直接结束
        synchronized (mLocker) {
            sendNext(true, null);
        }
    };

    /**
     * Removes the head after attaching the reply bytes. Then it posts either a completion event,
     * when the queue is empty, or a progress event carrying the next command, and starts that
     * command.
     */
    private void sendNext(boolean isFailure, byte[] values) {
        if (0 == mCommandList.size()) {
            return;
        }
        Command command = mCommandList.get(0);
        // The ack is null when the advance comes from a timeout or from an ignore command.
        command.setAck(values);
        mCommandList.remove(0);
        if (0 == mCommandList.size()) {
            BleMsg msg = new BleMsg(2, 0, isFailure, command);
            EventBus.getDefault().post(msg);
        } else { // 如果列表中还有下一笔命令 则 直接进行下发
            BleMsg msg = new BleMsg(2, 2, isFailure, command, mCommandList.get(0));
            EventBus.getDefault().post(msg);
            // Replaces the packet list and re-arms the reply timer for the new head before its
            // first write.
            mPackageList = getPackageList(mCommandList.get(0).getCmd());
            BluetoothGattCharacteristic characteristic = getCharacteristic();
            // Without a usable characteristic the remaining commands cannot be sent, so both
            // queues are emptied.
            if (null == characteristic) {
                LogUtil.Log("BLEService-writeCharacteristic-发送失败，蓝牙状态不在通信状态");
                mCommandList.clear();
                mPackageList.clear();
                return;
            }

            if (0 == mPackageList.size()) {
                LogUtil.Log("BLEService-writeCharacteristic-(0 == mPackageList.size())");
                return;
            }

            writeCharacteristic(characteristic, mPackageList.get(0));
        }
    }

    // 获取用于发送命令的 characteristic
    private BluetoothGattCharacteristic getCharacteristic() {
        // 如果 蓝牙连接信息为 null 则 直接退出
        if (null == mBluetoothGatt) {
            return null;
        }
        // Types 1 and 3 use the voice characteristic UUID on a voice service; any other type uses
        // the default service and its own characteristic.
        BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(Constants.GATTServiceUUID));
        String uuid = Constants.GATTCharacVoiceUUID;
        if (1 == mBleType) {
            bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(Constants.GATTServiceVoiceUUID));
            if (null == bluetoothGattService) {
                // When the first voice service is absent, the type switches to 3 permanently, so
                // later lookups go straight to the second voice service.
                mBleType = 3;
                bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(Constants.GATTServiceVoiceUUID1));
            }
        } else if (3 == mBleType) {
            bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(Constants.GATTServiceVoiceUUID1));
        } else {
            // Only this branch changes the characteristic UUID; the service stays the one looked
            // up first.
            uuid = Constants.GATTCharacUUID;
        }
        LogUtil.Log("BLEService-getCharacteristic-mBleType:" + mBleType + "; bluetoothGattService:" + bluetoothGattService);
        return (null == bluetoothGattService) ? null : bluetoothGattService.getCharacteristic(UUID.fromString(uuid));
    }

    /**
     * Releases the GATT and nulls the field, which makes getCharacteristic, writes and
     * notification setup return early until the next connect.
     */
    public void close() {
        LogUtil.Log("BLEService-close-mBluetoothGatt:" + mBluetoothGatt);
        if (null != mBluetoothGatt) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // The connect timer is cancelled here so a closed link is never timed out a second time.
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
    }

    /**
     * Keeps mBluetoothGatt alive; the GATT is closed only when the disconnect callback arrives.
     */
    public void disConnect() {
        LogUtil.Log("BLEService-disConnect-mBluetoothGatt:" + mBluetoothGatt);
        if (null != mBluetoothGatt) {
            mBluetoothGatt.disconnect();
        }
        mHandler.removeCallbacks(mConnectTimeoutRunnable);
    }

    /**
     * Binding clients reach the running instance through getService and call its public methods
     * directly.
     */
    public class MyBinder extends Binder {
        // 此处将BluetoothService返回，这样activoty才可以调用该类方法，从而实现绑定该服务改变其中的某个值
        public BLEService getService() {
            return BLEService.this;
        }
    }

    public BLEStatus getBleStatus() {
        return mBleStatus;
    }

    /**
     * True while any command is queued or any packet of the current command is unsent.
     */
    public boolean isSending() {
        return (!mCommandList.isEmpty() || !mPackageList.isEmpty());
    }

    /**
     * Replaces any queued commands, posts a start event for the head, and writes its first packet;
     * later packets and commands are driven by the GATT callbacks.
     */
    public synchronized boolean write(int type, List<Command> commands) {
        // 如果 蓝牙 连接信息为 null 则直接退出
        if (null == mBluetoothGatt) {
            return false;
        }
        // The type is set before getCharacteristic, because it chooses which service and
        // characteristic the lookup uses.
        mBleType = type;
        // 清空
        mCommandList.clear();
        // 设置命令集合
        mCommandList.addAll(commands);
        BluetoothGattCharacteristic characteristic = getCharacteristic();
        LogUtil.Log("BLEService-write-size:" + mCommandList.size());
        // An empty list or a missing characteristic sends nothing and returns false.
        if (mCommandList.isEmpty() || null == characteristic) {
            mCommandList.clear();
            return false;
        }
        Command command = mCommandList.get(0);
        BleMsg msg = new BleMsg(2, 1, command);
        EventBus.getDefault().post(msg);
        mPackageList = getPackageList(command.getCmd());
        // getPackageList always returns at least one packet, so get(0) is valid; the result is
        // only whether the write was queued.
        return writeCharacteristic(characteristic, mPackageList.get(0));
    }

    /**
     * The packet is removed before the write so that onCharacteristicWrite sees only packets still
     * to send; the list must not be empty when this is called.
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] packet) {
        // 设置当前下发命令
        mPackageList.remove(0);
        bluetoothGattCharacteristic.setValue(packet);
        if (null == mBluetoothGatt) {
            return false;
        }
        return mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    // 启动特征
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Enables the local callback first, then writes the client configuration descriptor; the
        // device sends nothing until that descriptor write completes.
        LogUtil.Log("onServicesDiscovered-size:" + mNotifyCharacteristics.size());
        if (null == mBluetoothGatt) {
            return;
        }
        // The enabled flag affects only this local switch; the descriptor below is always written
        // with an enable value.
        boolean setCharacteristicNotification = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        LogUtil.Log("setCharacteristicNotification:" + setCharacteristicNotification);
        for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
            // 只写客户端特征配置描述符(0x2902)，GATT 一次只能进行一个写操作
            if ((null != dp) && UUID.fromString("00002902-0000-1000-8000-00805F9B34FB").equals(dp.getUuid())) {
                // Notify takes precedence; indicate is used only when the characteristic lacks
                // notify.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    boolean setValue = dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    LogUtil.Log("setCharacteristicNotification1:" + setValue);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    boolean setValue = dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    LogUtil.Log("setCharacteristicNotification2:" + setValue);

                }
                // The completion of this write arrives in onDescriptorWrite, which enables the
                // next queued characteristic.
                mBluetoothGatt.writeDescriptor(dp);
            }
        }

    }

    /**
     * Every status change is posted immediately with the new value, including repeats of the same
     * status.
     */
    private void setBLEStatus(BLEStatus bleStatus) {
        mBleStatus = bleStatus;
        BleMsg msg = new BleMsg(1, mBleStatus, true);
        EventBus.getDefault().post(msg);
    }

    /**
     * Fires only if Communication was not reached in time. A link stuck at Connected is
     * disconnected, any other state except Communication is closed, and ConnectTimeout is posted
     * in every case.
     */
    public Runnable mConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.Log("mConnectTimeoutRunnable");
            if (BLEStatus.Connected == mBleStatus) {
                disConnect();
            } else if (BLEStatus.Communication != mBleStatus) {
                close();
            }
            setBLEStatus(BLEStatus.ConnectTimeout);
        }
    };

    // 扫描服务
    private void discoverServices() {
        LogUtil.Log("BLEService-discoverServices-mBluetoothGatt:" + mBluetoothGatt);
        if (null == mBluetoothGatt) {
            return;
        }
        // The result arrives in onServicesDiscovered; if the GATT was already closed, nothing
        // happens and setup stalls until the timeout.
        mBluetoothGatt.discoverServices();

    }

    /**
     * Holds the name to match for one scan; startScan builds a new one each time, so stopScan can
     * stop the same callback.
     */
    private class ScanListener extends ScanCallback {
        private String name;

        public ScanListener(String name) {
            this.name = name;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();

            LogUtil.Log("ScanListener-device:" + device.getName() + "; name:" + name);
            // The name match ignores case, and devices that advertise no name are skipped. On the
            // first match the scan and its timeout are stopped before the device is reported.
            if ((null != device.getName()) && (null != name) && (name.equalsIgnoreCase(device.getName()))) {
                stopScan();
                mHandler.removeCallbacks(mScanTimeoutRunnable);
                if (null != mConnectListener) {
                    mConnectListener.connect(device);
                }
            }
        }
    }
}
