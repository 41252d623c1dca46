/*
 * Decodes a scanned answer-sheet grid, delivered as packed bytes, into a map of student number,
 * chosen subjects, paper type and per-question answers. byteToMap unpacks the bytes into 61 rows
 * of 16 cells, each holding the character '0' or '1', and hands the grid to binaryBytesToMap. That
 * method reads fixed cell regions and treats a cell equal to 48, the code of '0', as marked.
 * Question keys "1" to "100" map to lists of the marked letters.
 */
package com.lanrimex.yeah100.utils.markingsystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 反馈的Byte数组处理工具类
 *
 */
public class Parse61x16Util {

	/** 学生学号 **/
	public static final String STUDENT_ID = "student_id";
	/** 选考科目 **/
	public static final String COURSES = "courses";
	/** 试卷类型 **/
	public static final String TYPE = "type";

	/** 总行数 **/
	private static final int TOTAL_ROW_COUNT = 61;
	/** 总列数 **/
	private static final int TOTAL_RANK_COUNT = 16;
	/** 总科目 **/
	private static final String[][] COURSE = { { "15", "语文" }, { "17", "数学" },
			{ "19", "英语" }, { "21", "物理" }, { "23", "化学" }, { "25", "政治" },
			{ "27", "历史" }, { "29", "地理" }, { "31", "生物" }, { "33", "理综" },
			{ "35", "文综" }, { "37", "计算器" }, { "39", "其他" }, };

	/**
	 * Expects 122 bytes, which gives 976 bits, exactly 61 rows of 16 cells; the bit string is cut
	 * into rows by position only.
	 */
	public static Map<String, Object> byteToMap(final List<Byte> byteList) {

		final byte[][] temp = new byte[TOTAL_ROW_COUNT][TOTAL_RANK_COUNT];
		final StringBuffer sbuf = new StringBuffer();

		final int[] arrUnsignedInt = new int[byteList.size()];

		int index = 0;
		for (int i = 0; i < byteList.size(); i++)
			arrUnsignedInt[index++] = byteList.get(i) & 0xff;

		for (int i = 0; i < arrUnsignedInt.length; i++) {
			String binStr = Integer.toBinaryString(arrUnsignedInt[i]);
			final int l = binStr.length();
			// Left-pads to eight characters so each byte keeps its place in the grid: for example,
			// 5 gives "101", which becomes "00000101".
			if (l < 8)
				for (int j = 0; j < 8 - l; j++)
					binStr = "0" + binStr;
			sbuf.append(binStr);
		}
		final String binaryStr = sbuf.toString();
		int start = 0;
		int charCount = 0;
		// The bit string's length must be a multiple of 16, or substring runs past the end, and it
		// must give no more than 61 rows.
		for (int i = 0; i < binaryStr.length();) {
			int end = start + TOTAL_RANK_COUNT;
			// Each row stores the character codes of '0' and '1', so a zero bit appears as 48 and
			// counts as a mark.
			final byte[] charArr = binaryStr.substring(start, end).getBytes();
			temp[charCount++] = charArr;
			i = i + TOTAL_RANK_COUNT;
			start = i;
		}
		return binaryBytesToMap(temp);
	}

	/**
	 * 把二进制反馈的Byte类型二维数组转换为Map
	 * 
	 * @param binaryByteArray
	 */
	private static Map<String, Object> binaryBytesToMap(
			final byte[][] binaryByteArray) {
		final Map<String, Object> resultMap = new HashMap<String, Object>();

		// 学号
		String sNumber = "";
		String numberFlag = "";
		int trueCount = 0;
		// Columns 3 to 12 are the ten student number digits, and within each column rows 0 to 9
		// give the digit value.
		for (int j = 3; j < 13; j++) {
			int row = 0;
			for (int i = 0; i < 10; i++) {
				if (binaryByteArray[row][j] == 48) {
					numberFlag = numberFlag + i;
					trueCount++;
				}
				row++;
			}
			// One mark adds that digit, several are wrapped in brackets (rows 2 and 7 give
			// "[27]"), and none adds "*".
			if (trueCount == 1) {
				sNumber = sNumber + numberFlag;
			} else if (trueCount > 1) {
				numberFlag = "[" + numberFlag + "]";
				sNumber = sNumber + numberFlag;
			} else if (trueCount == 0) {
				sNumber = sNumber + "*";
			}
			numberFlag = "";
			trueCount = 0;
		}

		// Removes one "*" from each end per pass until neither end has one, so "12**" becomes "12"
		// but a "*" in the middle stays.
		while (sNumber.startsWith("*") || sNumber.endsWith("*")) {
			if (sNumber.startsWith("*")) {
				sNumber = sNumber.substring("*".length());
			}

			if (sNumber.endsWith("*")) {
				sNumber = sNumber.substring(0, sNumber.length()
						- "*".length());
			}
		}
		resultMap.put(STUDENT_ID, sNumber);
		// 选考科目
		List<String> answerList = new ArrayList<String>();
		int row = 0;
		// Subject rows are 15, 17 and so on up to 39 in column 3, and the k-th one is COURSE[k].
		for (int i = 15; i < 40; i = i + 2) {
			if (binaryByteArray[i][3] == 48) {

				final String tempCourse = COURSE[row][1];
				answerList.add(tempCourse);
			}
			row++;
		}
		resultMap.put(COURSES, answerList);

		answerList = new ArrayList<String>();
		// A卷/B卷
		String tempChoice = "";
		// Marks in both rows give "AB", and marks in neither give an empty string.
		if (binaryByteArray[11][3] == 48)
			tempChoice = tempChoice + "A";
		if (binaryByteArray[12][3] == 48)
			tempChoice = tempChoice + "B";

		resultMap.put(TYPE, tempChoice);

		tempChoice = "";
		int count = 0;

		// Questions 1 to 50 use rows 11 to 60, with columns 6 to 9 as choices A to D.
		for (int j = 11; j < 61; j++)
		{
			row = 6;
			int answer = 0;
			for (int i = 0; i < 4; i++)
			{
				if (binaryByteArray[j][row] == 48)
				{

                    switch (answer)
                    {
                        case 0:
                            tempChoice = "A";
                            break;
                        case 1:
                            tempChoice = "B";
                            break;
                        case 2:
                            tempChoice = "C";
                            break;
                        case 3:
                            tempChoice = "D";
                            break;
					}
					answerList.add(tempChoice);
					tempChoice = "";
				}
				row++;
				answer++;
			}
			count++;
			resultMap.put("" + count, answerList);
			answerList = new ArrayList<String>();
		}
		// Questions 51 to 100 use columns 12 to 15 on the same rows, and count continues from 50.
		for (int j = 11; j < 61; j++)
		{
			row = 12;
			int answer = 0;
			for (int i = 0; i < 4; i++)
			{
				if (binaryByteArray[j][row] == 48)
				{

                    switch (answer)
                    {
                        case 0:
                            tempChoice = "A";
                            break;
                        case 1:
                            tempChoice = "B";
                            break;
                        case 2:
                            tempChoice = "C";
                            break;
                        case 3:
                            tempChoice = "D";
                            break;
					}
					answerList.add(tempChoice);
					tempChoice = "";
				}
				row++;
				answer++;
			}
			count++;
			resultMap.put("" + count, answerList);
			answerList = new ArrayList<String>();
		}
		return resultMap;
	}
}
