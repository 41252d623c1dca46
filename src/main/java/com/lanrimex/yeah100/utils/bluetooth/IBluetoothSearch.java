/*
 * Callback for device search: bonded devices at start, each new device found, then the full list
 * of discovered devices.
 */
package com.lanrimex.yeah100.utils.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IBluetoothSearch {

    void start(List<BluetoothDevice> paired);

    void found(BluetoothDevice device);

    void complete(List<BluetoothDevice> newDevices);
}
