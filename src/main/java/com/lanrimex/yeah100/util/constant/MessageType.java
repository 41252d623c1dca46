/*
 * Lists the message kinds, each pairing a type code string with the Chinese label shown for it,
 * one code per constant from 1 to 5.
 */
package com.lanrimex.yeah100.util.constant;

/**
 * 消息类型（与服务器消息的type/subType对应）
 */
public enum MessageType {
	/**
	 * 考试消息
	 */
	EXAMINATION("1", "考试消息"),
	/**
	 * 好友消息（新朋友请求）
	 */
	FRIEND("2", "好友消息"),
	/**
	 * 系统消息
	 */
	SYSTEM("3", "系统消息"),
	/**
	 * 修改消息
	 */
	MODIFICATION("4", "修改消息"),
	/**
	 * 考试分享消息
	 */
	EXAMINATION_SHARE("5", "考试分享");

	/**
	 * 消息类型值
	 */
	public String type;
	/**
	 * 消息类型显示文字
	 */
	public String typeText;

	MessageType(String type, String typeText) {
		this.type = type;
		this.typeText = typeText;
	}
}
