/*
 * Decodes an 80-byte scan of a 40-row by 16-column mark grid into a map of answer-sheet fields.
 * byteToMap spells each byte as eight '0'/'1' characters and cuts that text into 16-character
 * rows. It then hands the character matrix to binaryBytesToMap, which counts a cell holding the
 * character '0' as filled. The map holds the student number under "student_id", course names under
 * COURSES and the sheet type under TYPE, plus keys "1" to "50" with the letters marked for each
 * question.
 */
package com.lanrimex.yeah100.utils.markingsystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parse40x16Util {
	private static final int TOTAL_ROW_COUNT = 40;
	private static final int TOTAL_RANK_COUNT = 16;
	public static final String COURSES = "courses";
	public static final String TYPE = "type";
	public static final String STUDENT_ID = "student_id";

	// 科目代码
	private static final String[][] COURSE = {
			{ "15", "语文" },
			{ "17", "数学" },
			{ "19", "英语" },
			{ "21", "物理" },
			{ "23", "化学" },
			{ "25", "政治" },
			{ "27", "历史" },
			{ "29", "地理" },
			{ "31", "生物" },
			{ "33", "理综" },
			{ "35", "文综" },
			{ "37", "计算器" },
			{ "39", "其他" } };

	/**
	 * The list should hold an even number of bytes, at most 80, because each 16-cell row takes 2
	 * bytes. Rows that receive no data stay numeric zeros, which never equal the character '0', so
	 * they read as blank.
	 */
	public static Map<String, Object> byteToMap(List<Byte> byteList) {
		byte[][] binaryBytes = new byte[TOTAL_ROW_COUNT][TOTAL_RANK_COUNT];
		StringBuffer sbuf = new StringBuffer();

		// 将有符号的字节数据转换为无符号的int数据列表
		int[] arrUnsignedInt = new int[byteList.size()];
		int j = 0;
		for (int i = 0; i < byteList.size(); i++) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so toBinaryString gives
			// at most eight digits instead of 32.
			arrUnsignedInt[j++] = byteList.get(i) & 0xff;
		}

		for (int z = 0; z < arrUnsignedInt.length; z++) {
			String binary = Integer.toBinaryString(arrUnsignedInt[z]);
			int len = binary.length();
			// Left-padding keeps every byte at eight cells, e.g. 5 becomes "101" and then
			// "00000101", so column positions line up across rows.
			if (len < 8) {
				for (int i = 0; i < 8 - len; i++) {
					binary = "0" + binary;
				}
			}
			sbuf.append(binary);
		}
		String binaryCode = sbuf.toString();

		int start = 0;
		int x = 0;
		while (start < binaryCode.length()) {
			String s = binaryCode.substring(start, start + 16);
			// Each row keeps the character codes of its digits, 0x30 for '0' and 0x31 for '1',
			// which is what the later 0x30 tests compare against.
			byte[] tempBytes = s.getBytes();
			binaryBytes[x++] = tempBytes;
			start = start + 16;
		}

		// 将二进制数字矩阵转换为Map

		return binaryBytesToMap(binaryBytes);
	}

	private static Map<String, Object> binaryBytesToMap(byte[][] binaryBytes) {
		Map<String, Object> parseResult = new HashMap<String, Object>();

		// 学号
		String number = "";
		String tempNumber = "";
		int count = 0;
		// The ten digit columns are 3 to 12, each with bubbles in rows 0 to 9, and the row of a
		// filled bubble is the digit.
		for (int j = 3; j < 13; j++) {
			int q = 0;
			for (int i = 0; i < 10; i++) {
				// 48是二进制的0对应的编码，49是1对应的编码
				if (binaryBytes[i][j] == 0x30) {
					// 这里得到的q的值就是所读取的数字
					tempNumber += q;
					count++;
				}
				q++;
			}
			// Example: a column with rows 2 and 7 filled adds "[27]", and a column with nothing
			// filled adds "*".
			if (count == 1) {
				// 表示只读取到一个数字
				number += tempNumber;
			} else if (count > 1) {
				// 表示一个填涂区读取到了多个数字
				tempNumber = "[" + tempNumber + "]";
				number += tempNumber;
			} else if (count == 0) {
				// 表示没有读取到数字
				// 漏填符号：*
				number += "*";
			}
			count = 0;
			tempNumber = "";
		}
		// Only blank columns at either end are stripped, so "**12*3**" becomes "12*3"; an
		// all-blank number ends as an empty string.
		while (number.startsWith("*") || number.endsWith("*")) {
			if (number.startsWith("*")) {
				number = number.substring("*".length());
			}
			if (number.endsWith("*")) {
				number = number.substring(0,
						number.length() - "*".length());
			}
		}
		parseResult.put("student_id", number);

		// 判断选修科目
		String chosenCourse = "";
		List<String> optionList = new ArrayList<String>();
		// Column 3 of rows 15, 17, ..., 39 gives 13 rows matching the 13 COURSE entries, so row 15
		// + 2i selects COURSE[i]. Only the name is stored, and several courses may be chosen.
		for (int j = 15, i = 0; j < 40; j += 2, i++) {
			if (binaryBytes[j][3] == 0x30) {
				chosenCourse = COURSE[i][1];
				optionList.add(chosenCourse);
			}
		}
		parseResult.put(COURSES, optionList);

		// 判断卷种
		optionList = new ArrayList<String>();
		String type = "";
		// Both rows filled gives "AB", and neither gives an empty string.
		if (binaryBytes[11][3] == 0x30) {
			type += "A";
		}
		if (binaryBytes[12][3] == 0x30) {
			type += "B";
		}
		parseResult.put(TYPE, type);

		// 逐题读取选项，k为题号
		String temp = "";
		int k = 0;
		// Rows 11 to 39, minus the four spacer rows, give 25 questions under keys "1" to "25",
		// with options A to D in columns 6 to 9.
		for (int j = 11; j < 40; j++) {
			if (j == 16 || j == 22 || j == 28 || j == 34) {
				continue;
			}
			int flag = 0;
			for (int i = 6; i < 10; i++) {
				if (binaryBytes[j][i] == 0x30) {
					switch (flag) {
					case 0:
						temp = "A";
						break;
					case 1:
						temp = "B";
						break;
					case 2:
						temp = "C";
						break;
					case 3:
						temp = "D";
						break;
					default:
						break;
					}
					// An unanswered question keeps an empty list, and a multiply marked one keeps
					// every letter in column order.
					optionList.add(temp);
					temp = "";
				}
				flag++;
			}
			k++;
			parseResult.put("" + k, optionList);
			optionList = new ArrayList<String>();
		}
		// Options sit in columns 12 to 15 of the same rows, and k carries on, so these questions
		// get keys "26" to "50".
		for (int j = 11; j < 40; j++) {
			if (j == 16 || j == 22 || j == 28 || j == 34) {
				continue;
			}
			int flag = 0;
			for (int i = 12; i < 16; i++) {
				if (binaryBytes[j][i] == 0x30) {
					switch (flag) {
					case 0:
						temp = "A";
						break;
					case 1:
						temp = "B";
						break;
					case 2:
						temp = "C";
						break;
					case 3:
						temp = "D";
						break;
					default:
						break;
					}

					optionList.add(temp);
					temp = "";
				}
				flag++;
			}
			k++;
			parseResult.put("" + k, optionList);
			optionList = new ArrayList<String>();
		}

		return parseResult;
	}
}
