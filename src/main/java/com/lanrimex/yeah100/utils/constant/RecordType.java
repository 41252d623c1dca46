package com.lanrimex.yeah100.utils.constant;

/**
 * 记录
 * @ClassName RecordType
 */
public enum RecordType {
	/**
	 * 读卡失败
	 */
	read_card_failure,
	/**
	 * 读卡成功
	 */
	read_card_success,
	/**
	 * 读取考号失败
	 */
	read_student_id_failure,
	/**
	 * 未找到考号
	 */
	not_found_student_id,
	/**
	 * 读取失败帮助
	 */
	read_failure_help,
	/**
	 * 考号读取失败帮助
	 */
	read_studen_id_failure_help,
	/**
	 * 未找到考号帮助
	 */
	not_found_student_id_help
}
