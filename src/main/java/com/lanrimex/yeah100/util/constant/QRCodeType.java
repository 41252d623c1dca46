/*
 * Maps each QR code kind to its integer qrcode_type value.
 */
package com.lanrimex.yeah100.util.constant;

/**
 * 二维码类型（二维码JSON中的qrcode_type）
 */
public enum QRCodeType {
	/**
	 * 班级二维码（扫码加入班级）
	 */
	QR_CLASS(1),
	/**
	 * 用户二维码（扫码加好友）
	 */
	QR_USER(2);

	public int type;

	QRCodeType(int type) {
		this.type = type;
	}
}
