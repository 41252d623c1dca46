package com.lanrimex.yeah100.util.ogt;

import android.hardware.usb.UsbDevice;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

/**
 * 搜索Usb接口
 * 
 */
public interface IUsbSearch {

	/**
	 * 开始搜索
	 */
	void start();

	/**
	 * 搜索完成
	 */
	void complete(UsbSerialDriver driver, UsbDevice device);

}
