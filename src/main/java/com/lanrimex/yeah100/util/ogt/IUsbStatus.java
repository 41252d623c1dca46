/*
 * Callbacks that receive USB connection changes and connection failures from UsbHelper.
 */
package com.lanrimex.yeah100.util.ogt;

/**
 * Usb状态监听接口，在<code>UsbHelper</code>对Usb状态的改变都会调这个接口。
 * 
 */
public interface IUsbStatus {

	public void connUsbChange(boolean isConn);

	public void connUsbFailure(boolean isConn, Exception e);

}
