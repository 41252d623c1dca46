// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by Maven: the device
// prober. It knows no serial chip, so it finds no driver for any device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Collections;
import java.util.List;

public class UsbSerialProber {

    /** The drivers that can talk to device: always none here. */
    public static List<UsbSerialDriver> probeSingleDevice(UsbManager usbManager, UsbDevice device) {
        return Collections.emptyList();
    }
}
