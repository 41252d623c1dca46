/*
 * Decodes a 51-row by 32-column mark grid packed four bytes per row. byteToBinary skips a 10-byte
 * prefix, joins the next 204 bytes big-endian into 51 ints and spreads them into a flat list of
 * 1632 bits, most significant bit first. binaryToAnswer checks that size, reorders each row's bits
 * through PATTERNS into a matrix and passes it to parseBinaryTypeset. That method counts a cell
 * equal to 1 as filled and returns the student number, the marked subjects and the letters for
 * questions "1" to "105".
 */
package com.lanrimex.yeah100.utils.markingsystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parse51x32Util {
	private static final int TOTAL_ROW_COUNT = 51;	// 总行数
	private static final int TOTAL_RANK_COUNT = 32;	// 总列数
	private static final int TOTAL_BYTE_COUNT = 204;	// 总字节数：51*32bit/8=204字节
	
	public static final String COURSE_ID = "course_id";
	public static final String STUDENT_ID = "student_id";

	// 问题位置的像素坐标对应的二进制坐标矩阵(pattern)
	private static final int[][] PATTERNS = { { 1, 1 }, { 2, 2 }, { 3, 3 },
			{ 4, 4 }, { 5, 8 }, { 6, 12 }, { 7, 16 }, { 8, 20 }, { 9, 24 },
			{ 10, 28 }, { 11, 5 }, { 12, 9 }, { 13, 13 }, { 14, 17 },
			{ 15, 21 }, { 16, 25 }, { 17, 29 }, { 18, 6 }, { 19, 10 },
			{ 20, 14 }, { 21, 18 }, { 22, 22 }, { 23, 26 }, { 24, 30 },
			{ 25, 7 }, { 26, 11 }, { 27, 15 }, { 28, 19 }, { 29, 23 },
			{ 30, 27 }, { 31, 31 }, { 32, 32 } };

	// 科目代码
	private static final String[][] COURSE = { { "1", "政治" }, { "2", "语文" },
			{ "3", "数学" }, { "4", "物理" }, { "5", "化学" }, { "6", "外语" },
			{ "7", "历史" }, { "8", "地理" }, { "9", "生物" }, { "10", "文综" },
			{ "11", "理综" } };

	/**
	 * 字节数组转二进制List
	 */
	public static List<Integer> byteToBinary(List<Byte> byteList) {
		// The list is created before any byte is read, so an input shorter than 214 bytes returns
		// a partial list after the stack trace is printed. binaryToAnswer then rejects that list
		// by size and returns null.
		List<Integer> binaryList = null;
		try {
			binaryList = new ArrayList<Integer>();

			// 将有符号的字节数据转换为无符号的int数据列表，跳过前10个字节
			int[] arrUnsignedInt = new int[TOTAL_BYTE_COUNT];
			int j = 0;
			// Input indices 10 through 213 are read.
			for (int i = 10; i < 10 + TOTAL_BYTE_COUNT; i++) {
				arrUnsignedInt[j++] = byteList.get(i) & 0xff;
			}

			// 合并数据，无符号int型，最大数字也就是0xff，所以需要4个无符号int（32位）合并成4个字节的int数据
			int nCur = 0;
			int[] arrData = new int[TOTAL_ROW_COUNT];
			int k = 0;
			for (int i = 0; i < TOTAL_BYTE_COUNT; i++) {
				int value = arrUnsignedInt[i];
				// Byte i lands at bit offset (3 - i % 4) * 8, so bytes 0x80, 0x00, 0x00, 0x01 form
				// 0x80000001. Every fourth byte closes a row, and 204 bytes give exactly 51 rows.
				nCur |= (value) << ((3 - (i % 4)) * 8);
				if ((i + 1) % 4 == 0) {
					arrData[k++] = nCur;
					nCur = 0;
				}
			}

			// 循环51次
			// 将int数据转换为二进制数据列表
			for (int i = 0; i < TOTAL_ROW_COUNT; i++) {
				int nVal = arrData[i];
				for (int z = 0; z < TOTAL_RANK_COUNT; z++) {
					// z = 0 tests bit 31, so 0x80000001 is emitted as 1, thirty 0s and then 1.
					int nData = nVal & (0x01 << (31 - z));
					int bit = (nData != 0 ? 1 : 0);
					binaryList.add(bit);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return binaryList;
	}
	
	/**
	 * 二进制列表转换为卷面信息Map
	 * @param binaryList 二进制列表数据
	 * @return 需要返回的卷面信息Map
	 */
	public static Map<String, Object> binaryToAnswer(List<Integer> binaryList) {
		// 51*32
		Map<String, Object> parseResult = null;
		// Any count other than 51 * 32 = 1632 returns null rather than a partial map.
		if (binaryList == null || binaryList.size() != TOTAL_ROW_COUNT * TOTAL_RANK_COUNT) {
			return parseResult;
		}

		// 创建常用的二进制解析矩阵
		int i = 0, j = 0, k = 0;
		int[][] binaryTypeset = new int[TOTAL_ROW_COUNT][TOTAL_RANK_COUNT];
		while (i < binaryList.size()) {
			List<Integer> tempList = binaryList.subList(i, i + TOTAL_RANK_COUNT);
			j = 0;
			while (j < tempList.size()) {
				// Output column j takes input bit PATTERNS[j][1] - 1, e.g. column 4 reads bit 7
				// and column 10 reads bit 4. The second values are a permutation of 1 to 32, so no
				// bit is dropped or read twice, and the first values are not used.
				int pos = PATTERNS[j][1] - 1;
				binaryTypeset[k][j] = tempList.get(pos);
				j++;
			}
			
			i += TOTAL_RANK_COUNT;
			k++;
		}
		
		// 读取答题卡信息
		parseResult = parseBinaryTypeset(binaryTypeset);
		return parseResult;
	}
	

	/**
	 * Row index i and column index j are read so that questions run along columns, with their four
	 * options stacked in rows.
	 */
	public static Map<String, Object> parseBinaryTypeset(int[][] binaryTypeset) {
		Map<String, Object> parseResult = new HashMap<String, Object>();
		
		// 学号
		String number = "";
		int tempNumber = 0;			// 定义中间数字量
		int count = 0;				// 填涂区域的填涂记数
		// The nine digit columns are 13 to 21, each with bubbles in rows 1 to 10, and the digit is
		// the row minus 1.
		for (int j = 13; j < 22; j++) {
			int q = 0;				// 定义填涂区域偏移
			for (int i = 1; i < 11; i++) {
				if (binaryTypeset[i][j] == 1) {
					// 这里得到的q的值就是所读取的数字
					tempNumber = q;
					count++;
				}
				q++;
			}

			// A column with no mark or more than one mark throws away the digits read so far,
			// stores a fixed failure message instead and stops the scan.
			if (count == 1) {
				// 表示只读取到一个数字
				number += tempNumber;
			} else {
				number = "读取学号失败!";
				break;
			}

			// 每次判断后清零
			count = 0;
			tempNumber = 0;
		}

		parseResult.put("student_id", number);
		
		// 判断科目
		String subject = "";
		List<String> subjectList = new ArrayList<String>();
		// Rows 1 to 11 of column 25 map to COURSE[0] to COURSE[10]. Each filled row adds its name,
		// so the list can hold several subjects or none.
		for (int i = 1; i < 12; i++) {
			if (binaryTypeset[i][25] == 1) {
				// 对应值为1说明填涂了
				subject = COURSE[i - 1][1];
				subjectList.add(subject);
			}
		}
		parseResult.put(COURSE_ID, subjectList);

		// 逐题读取选项，k为题号
		String temp = "";
		int k = 0;
		subjectList = new ArrayList<String>();
		// Columns 3 to 25, minus spacers 8, 14 and 20, give 20 questions per block; here the
		// option rows are 15 to 18 and the keys are "1" to "20".
		for (int j = 3; j < 26; j++) {
			// 跳过分隔列
			if (j == 8 || j == 14 || j == 20) {
				continue;
			}
			int flag = 0;
			for (int i = 15; i < 19; i++) {
				// flag is row i's offset from the block's first row, so the first row gives A and
				// the fourth gives D.
				if (binaryTypeset[i][j] == 1) {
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
					subjectList.add(temp);
					temp = "";
				}
				flag++;
			}

			k++;
			parseResult.put("" + k, subjectList);
			subjectList = new ArrayList<String>();
		}

		// Option rows are 21 to 24, and k continues with keys "21" to "40".
		for (int j = 3; j < 26; j++) {
			// 跳过分隔列
			if (j == 8 || j == 14 || j == 20) {
				continue;
			}
			int flag = 0;
			for (int i = 21; i < 25; i++) {
				if (binaryTypeset[i][j] == 1) {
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

					subjectList.add(temp);
					temp = "";
				}
				flag++;
			}
			k++;
			parseResult.put("" + k, subjectList);
			subjectList = new ArrayList<String>();
		}

		// Option rows are 27 to 30, with keys "41" to "60".
		for (int j = 3; j < 26; j++) {
			// 跳过分隔列
			if (j == 8 || j == 14 || j == 20) {
				continue;
			}
			int flag = 0;
			for (int i = 27; i < 31; i++) {
				if (binaryTypeset[i][j] == 1) {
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

					subjectList.add(temp);
					temp = "";
				}
				flag++;
			}

			k++;
			parseResult.put("" + k, subjectList);
			subjectList = new ArrayList<String>();
		}

		// The lower three blocks stop before column 20, so each holds 15 questions and the j == 20
		// test never matches. Here rows 33 to 36 give keys "61" to "75".
		for (int j = 3; j < 20; j++) {
			if (j == 8 || j == 14 || j == 20) {
				continue;
			}
			int flag = 0;
			for (int i = 33; i < 37; i++) {
				if (binaryTypeset[i][j] == 1) {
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
					subjectList.add(temp);
					temp = "";
				}
				flag++;
			}

			k++;
			parseResult.put("" + k, subjectList);
			subjectList = new ArrayList<String>();
		}
		
		// Rows 39 to 42 give keys "76" to "90".
		for (int j = 3; j < 20; j++) {
			// 跳过分隔列
			if (j == 8 || j == 14 || j == 20) {
				continue;
			}
			int flag = 0;
			for (int i = 39; i < 43; i++) {
				if (binaryTypeset[i][j] == 1) {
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
					subjectList.add(temp);
					temp = "";
				}
				flag++;
			}
			
			k++;
			parseResult.put("" + k, subjectList);
			subjectList = new ArrayList<String>();
		}
		
		// Rows 45 to 48 give keys "91" to "105".
		for (int j = 3; j < 20; j++) {
			// 跳过分隔列
			if (j == 8 || j == 14 || j == 20) {
				continue;
			}
			int flag = 0;
			for (int i = 45; i < 49; i++) {
				if (binaryTypeset[i][j] == 1) {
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
					subjectList.add(temp);
					temp = "";
				}
				flag++;
			}
			
			k++;
			parseResult.put("" + k, subjectList);
			subjectList = new ArrayList<String>();
		}
		return parseResult;
	}

}
