/*
 * Holds the fixed seven-byte command frames that BluetoothHelper.sendCommand writes to the device;
 * DETECTION_MACHINE also serves as the heartbeat probe.
 */
package com.lanrimex.yeah100.utils.bluetooth;

public class BluetoothCommand {

    /**
     * 走纸
     */
    public static byte[] FORWARD = {0x0B, 0x01, 0x03, (byte) 0xD3, 0x00, (byte) 0xD3, 0x0E};

    /**
     * 返回
     */
    public static byte[] BACKWARD = {0x0B, 0x01, 0x03, (byte) 0xD4, 0x00, (byte) 0xD4, 0x0E};

    /**
     * 设备自检
     */
    public static byte[] DETECTION_MACHINE = {0x0B, 0x01, 0x03, (byte) 0xD6, 0x00, (byte) 0xD6, 0x0E};
}
