// Stand-in for usb-serial-for-android (com.hoho.android.usbserial), not served by Maven: the device
// prober. It knows one kind of serial port, a CDC data interface with a bulk IN and a bulk OUT
// endpoint (BulkSerialDriver), and finds a driver for such a device when the app may open it.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Collections;
import java.util.List;

public class UsbSerialProber {

    /** The drivers that can talk to device: one for a serial port the app has permission for, else none. */
    public static List<UsbSerialDriver> probeSingleDevice(UsbManager usbManager, UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface data = device.getInterface(i);
            if (data.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && BulkSerialDriver.endpoint(data, UsbConstants.USB_DIR_IN) != null
                    && BulkSerialDriver.endpoint(data, UsbConstants.USB_DIR_OUT) != null
                    && usbManager.hasPermission(device)) {
                UsbDeviceConnection connection = usbManager.openDevice(device);
                if (connection != null) {
                    return Collections.<UsbSerialDriver>singletonList(new BulkSerialDriver(data, connection));
                }
            }
        }
        return Collections.emptyList();
    }
}
