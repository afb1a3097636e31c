package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The BLE side of the host stand-in, through Robolectric's Bluetooth shadows: the host is seen in
 * a scan under its name, takes the GATT connection, offers the services BLEService looks for
 * (0000FFE0 with characteristic 0000FFE2, and the voice gateway's 1B7E8251 with 40B7DE33, each
 * writable and notifying, with its 0x2902 descriptor), and answers each frame written to it with
 * the replies of its {@link HostDevice}, as notifications of at most 20 bytes.
 * <p>
 * Like a device, it answers later, not inside the call: the callbacks go to BLEService through
 * the main looper (idle it to let them run).
 */
public class BleHost {

    private static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000FFE2-0000-1000-8000-00805F9B34FB");
    private static final UUID VOICE_SERVICE = UUID.fromString("1B7E8251-2877-41C3-B46E-CF057C562023");
    private static final UUID VOICE_CHARACTERISTIC = UUID.fromString("40B7DE33-93E4-4C8B-A876-D833B415A6CE");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final int MAX_NOTIFY = 20;

    private final HostDevice mHost;
    private final String mAddress;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Frame.Assembler mAssembler = new Frame.Assembler();

    private BluetoothGatt mGatt;
    private BluetoothGattCallback mApp;
    private BluetoothGattCharacteristic mNotify;

    private BleHost(HostDevice host, String address) {
        mHost = host;
        mAddress = address;
    }

    /**
     * Puts the host within reach of the phone: Bluetooth on, a scan result for a device with
     * this name (the name the app scans for) whose address is made from the MAC (12 hex digits),
     * and the GATT connection to it answered by host.
     */
    public static BleHost install(HostDevice host, String name, String mac) {
        String hex = mac.toUpperCase();
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            address.append(i == 0 ? "" : ":").append(hex, i, i + 2);
        }
        final BleHost bleHost = new BleHost(host, address.toString());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(bleHost.mAddress);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(bleHost::connected);
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
        return bleHost;
    }

    /**
     * Sends, as a notification, the AABB report of an event on a sub-device (see
     * {@link HostDevice#reportFrame}). False when the app is not connected.
     */
    public boolean report(String mac, int value) {
        if (mGatt == null || mNotify == null) {
            return false;
        }
        notifyApp(mHost.reportFrame(mac, value));
        return true;
    }

    // The app called connectGatt: offer the services, relay the callbacks, then connect.
    private void connected(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        mNotify = addService(shadowGatt, SERVICE, CHARACTERISTIC);
        addService(shadowGatt, VOICE_SERVICE, VOICE_CHARACTERISTIC);
        mGatt = gatt;
        mApp = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Relay());
        mHandler.post(() -> shadowGatt.notifyConnection(mAddress));
    }

    private static BluetoothGattCharacteristic addService(ShadowBluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(characteristic);
        gatt.addDiscoverableService(service);
        gatt.allowCharacteristicNotification(characteristic);
        return characteristic;
    }

    private void notifyApp(byte[] frame) {
        final BluetoothGattCharacteristic characteristic = mNotify;
        for (int start = 0; start < frame.length; start += MAX_NOTIFY) {
            final byte[] piece = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + MAX_NOTIFY));
            mHandler.post(() -> {
                characteristic.setValue(piece);
                mApp.onCharacteristicChanged(mGatt, characteristic, piece);
            });
        }
    }

    /** Stands between the shadow and BLEService's callback. */
    private class Relay extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mApp.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(() -> mApp.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(() -> mApp.onDescriptorWrite(gatt, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            byte[] piece = characteristic.getValue().clone();
            mNotify = characteristic;
            mHandler.post(() -> mApp.onCharacteristicWrite(gatt, characteristic, status));
            byte[] frame = mAssembler.add(piece);
            if (frame == null) {
                return;
            }
            List<HostDevice.Reply> replies = mHost.answer(frame);
            for (HostDevice.Reply reply : replies) {
                notifyApp(reply.frame);
            }
        }
    }
}
