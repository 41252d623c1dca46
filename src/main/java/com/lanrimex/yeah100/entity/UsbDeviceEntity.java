/*
 * Pairs an Android UsbDevice with the usb-serial UsbSerialDriver kept for it, so both are passed
 * around together. The constructor stores both, and toString prints them.
 */
package com.lanrimex.yeah100.entity;

import android.hardware.usb.UsbDevice;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

/**
 * 针对主流 USB 设备的实例实体（单片机、阅卷仪、扫描仪等）。
 *
 */

public class UsbDeviceEntity {

    /**
     * 主流 USB 设备。
     */
    public UsbDevice device;

    /**
     * 用于 USB 串口通信的驱动。
     */
    public UsbSerialDriver driver;

    public UsbDeviceEntity(UsbDevice device, UsbSerialDriver driver) {
        this.device = device;
        this.driver = driver;
    }

    @Override
    public String toString() {
        return "UsbDeviceEntity [device=" + device + ", driver=" + driver + "]";
    }
}
