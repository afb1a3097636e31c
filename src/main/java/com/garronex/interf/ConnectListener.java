/*
 * One-method callback handed the Android BluetoothDevice, usable as a lambda.
 */
package com.garronex.interf;

import android.bluetooth.BluetoothDevice;

public interface ConnectListener {
    void connect(BluetoothDevice device);
}
