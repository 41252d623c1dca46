/*
 * Computes score totals and grades for topics, where type 3 marks subjective topics and other
 * types objective ones, and converts answers between map lists (Integer SERIAL_NUMBER, String
 * ANSWER) and comma strings. Objective strings are stored encoded: listToAnswer turns each field's
 * letters A–H into a bit mask through encryptAnswer and letterToInt, and answerToList reverses it
 * with decryptAnswer and intToStr before splitting by serial. The subjective readers and writers
 * and listOneToAnswer work on plain fields, and getStudentGrade reuses the same masks through
 * answerToInt for partial credit.
 */
package com.lanrimex.yeah100.util;

import com.lanrimex.yeah100.entity.marking.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerUtil {

	public static final String SERIAL_NUMBER = "serial_number";
	public static final String ANSWER = "answer";

	/**
	 * 获取客观题总分
	 * 
	 * @param topics
	 * @return
	 */
	public static float getObjTotalScore(List<Topic> topics) {
		float result = 0;
		if (topics != null) {
			for (Topic t : topics) {
				//试题类型：1单选；2多选；3解答， 4判断题
				if (t.getTopicType() != 3) {
					// A topic covers each serial from begin to end, so begin 1, end 10 and 2
					// points contribute 20.
					result += (t.getTopicEnd() - t.getTopicBegin() + 1)
							* t.getTopicPoint();
				}
			}
		}
		return result;
	}

	/**
	 * 获取所有主观题总分
	 * 
	 * @param topics
	 * @return
	 */
	public static float getSubTotalScore(List<Topic> topics) {
		float result = 0;
		if (topics != null) {
			for (Topic t : topics) {
				//试题类型：1单选；2多选；3解答， 4判断题
				if (t.getTopicType() == 3) {
					result += (t.getTopicEnd() - t.getTopicBegin() + 1)
							* t.getTopicPoint();
				}
			}
		}
		return result;
	}

	/**
	 * 获取各主观大题每题分数之和
	 * 
	 * @param topics
	 * @return
	 */
	public static float getSubTotalScore2(List<Topic> topics) {
		float result = 0;
		if (topics != null) {
			for (Topic t : topics) {
				//试题类型：1单选；2多选；3解答， 4判断题
				if (t.getTopicType() == 3) {
					// Unlike getSubTotalScore, each subjective topic's points count once, not once
					// per serial.
					result += t.getTopicPoint();
				}
			}
		}
		return result;
	}

	/**
	 * 获取学生分数
	 * 
	 * @param topics
	 *            试题模型
	 * @param staList
	 *            标准答案
	 * @param stuList
	 *            学生答案
	 * @return
	 */
	public synchronized static float getStudentGrade(List<Topic> topics,
			List<Map<String, Object>> staList, List<Map<String, Object>> stuList) {
		float studentGrage = 0;
		// Any null argument gives 0. Each standard and student pair with equal serials is checked
		// against each topic whose range holds it, so a repeated serial or overlapping topics add
		// points more than once. Serials must be Integer and answers String, as answerToList and
		// mapToList produce.
		if (topics != null && staList != null && stuList != null) {
			for (int i = 0; i < staList.size(); i++) {
				Map<String, Object> m = staList.get(i);
				String staAnswer = (String) m.get(ANSWER);
				int staTopicNo = (Integer) m.get(SERIAL_NUMBER);
				for (int j = 0; j < stuList.size(); j++) {
					Map<String, Object> stuMap = stuList.get(j);
					String stuAnswer = (String) stuMap.get(ANSWER);
					int stuTopicNo = (Integer) stuMap.get(SERIAL_NUMBER);
					if (staTopicNo == stuTopicNo) {
						for (Topic t : topics) {
							Integer topicBegin = t.getTopicBegin();
							Integer topicEnd = t.getTopicEnd();
							if (staTopicNo >= topicBegin
									&& staTopicNo <= topicEnd) {
								//试题类型：1单选；2多选；3解答， 4判断题
								if (t.getTopicType() == 1) {
									// Type 1 needs an exact match with neither answer flagged by
									// StringUtil.stringIsNull, and gets no partial points.
									if (!StringUtil.stringIsNull(staAnswer)
											&& !StringUtil.stringIsNull(stuAnswer)
											&& staAnswer.equals(stuAnswer)) {
										studentGrage += t.getTopicPoint();
									}
								} else {
									// 全对
									if (!StringUtil.stringIsNull(staAnswer)
											&& staAnswer.equals(stuAnswer)) {
										studentGrage += t.getTopicPoint();
									} else if (!StringUtil
											.stringIsNull(staAnswer)
											&& !StringUtil
													.stringIsNull(stuAnswer)) {
										int staA = answerToInt(staAnswer);
										int stuA = answerToInt(stuAnswer);
										// Partial points when the student's letters are a subset
										// of the standard ones: ABC is 7 and AB is 3, 7 & 3 == 3
										// scores; AD is 9, 7 & 9 == 1 does not.
										if ((staA & stuA) == stuA) {
											studentGrage += t
													.getTopicPartPoint();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return studentGrage;
	}

	/**
	 * 将答案转成32位二进制码
	 * 
	 * @param answer
	 * @return
	 */
	public static int answerToInt(String answer) {
		// Letters outside A–H add nothing: "AC" gives 1 | 4 = 5.
		int result = 0;
		if (answer != null) {
			char[] charArray = answer.toCharArray();
			for (char c : charArray) {
				result |= letterToInt(c);
			}
		}
		return result;
	}

	/**
	 * 将参加者结果Map转换ArrayList<Map<String,Object>>
	 * 
	 * @param answerMap
	 * @param topics
	 * @return
	 */
	public static ArrayList<Map<String, Object>> mapToList(
			Map<String, Object> answerMap, List<Topic> topics) {
		// Null topics give null. answerMap is keyed by the serial as a decimal string, each value
		// a list of strings that are concatenated; a missing key gives "". Only non-subjective
		// topics produce entries.
		ArrayList<Map<String, Object>> list = null;
		if (topics != null) {
			list = new ArrayList<Map<String, Object>>();
			for (Topic t : topics) {
				//试题类型：1单选；2多选；3解答， 4判断题
				if (t.getTopicType() != 3) {
					// 取得数据库中保存的科目起止序号
					Integer topicBegin = t.getTopicBegin();
					Integer topicEnd = t.getTopicEnd();
					for (int i = topicBegin; i <= topicEnd; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						List<String> answerList = (List<String>) answerMap
								.get(i + "");
						String answer = "";
						if (answerList != null) {
							for (String s : answerList) {
								answer += s;
							}
						}
						map.put(SERIAL_NUMBER, i);
						if (answer == null) {
							answer = "";
						}
						map.put(ANSWER, answer);
						list.add(map);
					}
				}
			}

		}
		return list;
	}

	/**
	 * 获取当前试题序号的试题类型
	 * 
	 * @param topicNo
	 * @param topics
	 * @return
	 */
	public static int getCurrentTopicType(int topicNo, List<Topic> topics) {
		//试题类型：1单选；2多选；3解答， 4判断题
		int type = 0;
		// topics must not be null; returns the type of the first topic whose range holds topicNo,
		// or 0.
		for (Topic t : topics) {
			// 取得数据库中保存的科目起止序号
			Integer topicBegin = t.getTopicBegin();
			Integer topicEnd = t.getTopicEnd();
			if (topicNo >= topicBegin && topicNo <= topicEnd) {
				type = t.getTopicType();
				break;
			}
		}
		return type;
	}

	/**
	 * 将参加者结果String转换ArrayList<Map<String,Object>>
	 * 
	 * @param answerContent
	 *            答案内容
	 * @param topics
	 *            试题模型
	 * @return ArrayList集合
	 */
	public static ArrayList<Map<String, Object>> answerToList(
			String answerContent, List<Topic> topics) {
		String answerStr;
		String[] answers = null;
		if (answerContent != null && !answerContent.trim().equals("")) {
			// String.split drops trailing empty fields, so a space after a final comma keeps the
			// last field and the field count in step with serials; this is repeated after
			// decoding.
			answerStr = answerContent.endsWith(",") ? answerContent + " "
					: answerContent;
			answerStr = decryptAnswer(answerStr);
			if (answerStr.endsWith(",")) {
				answerStr = answerStr + " ";
			}
			answers = answerStr.split(",");
		}
		ArrayList<Map<String, Object>> list = null;
		if (topics != null) {
			list = new ArrayList<Map<String, Object>>();
			for (Topic t : topics) {
				//试题类型：1单选；2多选；3解答， 4判断题
				if(t.getTopicType()!= 3){
					// 取得数据库中保存的科目起止序号
					Integer topicBegin = t.getTopicBegin();
					Integer topicEnd = t.getTopicEnd();
					// Serial n reads field n − 1. Example: "3,4" decodes to "AB,C", so a topic
					// covering 1 to 3 gets AB, C and "" for serial 3, which has no field.
					for (int i = topicBegin; i <= topicEnd; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// 序列序号
						map.put(SERIAL_NUMBER, i);
						if (answers != null && answers.length <= i - 1) {
							map.put(ANSWER, "");
						} else {
							map.put(ANSWER, (answers == null) ? "" : answers[i - 1]);
						}
						list.add(map);
					}
				}
			}	
		}
		
		return list;
	}
	
	/**
	 * 将参加者结果String转换ArrayList<Map<String,Object>>
	 * 
	 * @param answerContent
	 *            答案内容
	 * @param topics
	 *            试题模型
	 * @return ArrayList结合
	 */
	public static ArrayList<Map<String, Object>> answerSubOneList(
			String answerContent, List<Topic> topics) {
		ArrayList<Map<String, Object>> list = null;
		if (topics != null) {
			list = new ArrayList<Map<String, Object>>();
			String[] answers = null;
			if(!StringUtil.stringIsNull(answerContent)){
				answers = answerContent.split(",");
			}
			// Fields are indexed by topic position, not serial, matching listToAnswer with a topic
			// list; nothing is added when answerContent is flagged by StringUtil.stringIsNull, and
			// the Topic itself sits under "subject". No decoding.
			for(int i =0 ;i<topics.size(); i++){
				Topic topic = topics.get(i);
				//试题类型：1单选；2多选；3解答， 4判断题
				if(topic.getTopicType()== 3 && !StringUtil.stringIsNull(answerContent)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("subject", topic);
					if (answers != null && answers.length <= i) {
						map.put(ANSWER, "");
					} else {
						map.put(ANSWER, (answers == null) ? "" : answers[i]);
					}
					list.add(map);
				}
			}

		}
		return list;
	}

	/**
	 * 创建并返回主观题咨询队列
	 * 
	 * @param answerContent
	 *            答案内容
	 * @param topics
	 *            试题模型
	 * @return ArrayList结合
	 */
	public static ArrayList<Map<String, Object>> answerSubToList(
			String answerContent, List<Topic> topics) {
		String[] answers = null;

		if (answerContent != null && !answerContent.trim().equals("")) {
			// Same trailing-comma padding as answerToList, with fields used undecoded; serial n
			// reads field n − 1.
			answers = (answerContent.endsWith(",") ? (answerContent + "  ")
					: answerContent).split(",");
		}

		ArrayList<Map<String, Object>> list = null;
		if (topics != null) {
			list = new ArrayList<Map<String, Object>>();
			for (Topic t : topics) {
				//试题类型：1单选；2多选；3解答， 4判断题
				if (t.getTopicType()== 3) {
					// 取得数据库中保存的科目起止序号
					Integer topicBegin = t.getTopicBegin();
					Integer topicEnd = t.getTopicEnd();
					for (int i = topicBegin; i <= topicEnd; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						// 序列序号
						map.put(SERIAL_NUMBER, i);
						if (answers != null && answers.length <= i - 1) {
							map.put(ANSWER, "");
						} else {
							map.put(ANSWER,
									(answers == null) ? "" : answers[i - 1]);
						}
						list.add(map);
					}
				}
			}
		}
		return list;
	}

	/**
	 * 将ArrayList<Map<String, Object>>转换成String
	 * 
	 * @param list
	 *            list集合
	 * @param maxSeqno
	 *            最大序号
	 * @return 结果答案窜
	 */
	public static String listToAnswer(List<Map<String, Object>> list,
			int maxSeqno) {
		
		StringBuilder answerContent = new StringBuilder();
		Map<Integer, String> answerMap = new HashMap<Integer, String>();

		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> m = list.get(i);
			answerMap.put((Integer) m.get(SERIAL_NUMBER),
					(String) m.get(ANSWER));
		}
		// One field per serial from 1 to maxSeqno, "0" where absent, later duplicates replacing
		// earlier ones: {1: AB, 3: C} with maxSeqno 3 builds "AB,0,C", encoded as "3,0,4".
		for (int seqno = 1; seqno <= maxSeqno; seqno++) {
			String answer = answerMap.get(seqno);
			if (answer == null) {
				answerContent.append("0");
			} else {
				answerContent.append(answer);
			}
			if (seqno != maxSeqno)
				answerContent.append(",");
		}
		return encryptAnswer(answerContent.toString());
	}

	/**
	 * 主观题进行截频后结果保存
	 * 
	 * @param mSubList
	 *            主观题作答列表
	 * @param topics
	 *            试题模型
	 * @return 结果答案窜
	 */
	public static String listToAnswer(List<Map<String, Object>> mSubList,
			List<Topic> topics) {
		StringBuilder answerContent = new StringBuilder();
		int count = 0;
		// One field per topic: subjective topics take mSubList entries in order, so it needs at
		// least that many entries; others write "0". Not encoded.
		for (int i = 1; i <= topics.size(); i++) {
			Topic topic = topics.get(i - 1);
			if (topic.getTopicType() == 3) {
				String answer = (String) mSubList.get(count).get(ANSWER);
				answerContent.append(answer);
				count++;
			} else {
				answerContent.append("0");
			}
			if (i != topics.size())
				answerContent.append(",");
		}
		return answerContent.toString();
	}

	/**
	 * 将ArrayList<Map<String, Object>>转换成String 主观最后解题能力第一次截屏提交转换
	 * 
	 * @param list
	 *            list集合
	 * @param maxSeqno
	 *            最大序号
	 * @return 结果答案窜
	 */
	public static String listOneToAnswer(List<Map<String, Object>> list,
			int maxSeqno) {
		StringBuilder answerContent = new StringBuilder();
		Map<Integer, String> answerMap = new HashMap<Integer, String>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> m = list.get(i);
			answerMap.put((Integer) m.get(SERIAL_NUMBER),
					(String) m.get(ANSWER));
		}
		// Same layout as listToAnswer with maxSeqno, but not encoded.
		for (int seqno = 1; seqno <= maxSeqno; seqno++) {
			String answer = answerMap.get(seqno);
			if (answer == null) {
				answerContent.append("0");
			} else {
				answerContent.append(answer);
			}
			if (seqno != maxSeqno)
				answerContent.append(",");
		}
		return answerContent.toString();
	}

	/**
	 * 试题内容转化成答案内容，默认全都是‘0’
	 * 
	 * @param topics
	 * @return
	 */
	public static String topicsToAnswerContent(List<Topic> topics) {
		StringBuilder answerContent = new StringBuilder();
		for (Topic t : topics) {
			//试题类型：1单选；2多选；3解答， 4判断题
			if (t.getTopicType()!= 3) {
				Integer topicBegin = t.getTopicBegin();
				Integer topicEnd = t.getTopicEnd();
				for (int startNo = topicBegin; startNo <= topicEnd; startNo++) {
					answerContent.append("0").append(",");
				}
			}
		}
		String content = "";
		// With no objective topics the builder stays empty and "" is returned; topics covering 1
		// to 3 give "0,0,0".
		if (answerContent.toString().endsWith(",")) {
			content = answerContent.toString().substring(0,
					answerContent.toString().length() - 1);
		}
		return content;
	}

	/**
	 * 解析答案
	 * 
	 * @param sAnswer
	 * @return
	 */
	public static String decryptAnswer(String sAnswer) {

		String sDecryptAnswer;

		if (null == sAnswer) {
			sDecryptAnswer = "";
		} else {
			sDecryptAnswer = "";

			int nAns;
			int nItemCnt;

			// Each field's low eight bits become letters A–H in bit order, "5,2" giving "AC,B";
			// higher bits are ignored and null gives "".
			String[] sItemAnswer = sAnswer.split(",");

			nItemCnt = sItemAnswer.length;

			for (int i = 0; i < nItemCnt; i++) {
				int nBit;
				if (i > 0)
					sDecryptAnswer += ",";

				if ("" == sItemAnswer[i]) {
					nAns = 0;
				} else {
					nAns = StringUtil.parseInt(sItemAnswer[i], 0);
				}

				for (int j = 0; j < 8; j++) {
					nBit = nAns & (int) Math.pow(2, j);
					if (nBit > 0) {
						sDecryptAnswer = sDecryptAnswer + intToStr(nBit);
					}
				}
			}
		}

		return sDecryptAnswer;
	}

	/**
	 * @param nBit
	 * @return
	 */
	private static String intToStr(int nBit) {
		String sLetter = "";

		// Only a single bit maps to a letter; combined bits or other values give "".
		switch (nBit) {
		case 0x01:
			sLetter = ("A");
			break;
		case 0x02:
			sLetter = ("B");
			break;
		case 0x04:
			sLetter = ("C");
			break;
		case 0x08:
			sLetter = ("D");
			break;
		case 0x10:
			sLetter = ("E");
			break;
		case 0x20:
			sLetter = ("F");
			break;
		case 0x40:
			sLetter = ("G");
			break;
		case 0x80:
			sLetter = ("H");
			break;
		}

		return sLetter;
	}

	/**
	 * 答案加密。　例如：　ABC　-> 7（二进制１１１）
	 * 
	 * @param sItemAnswer
	 * @return
	 */
	private static String encryptAnswer(String sItemAnswer) {
		String s;
		int nResult;
		int j, nLen;

		s = sItemAnswer;
		// Padding keeps a final empty field; the space is not a letter and encodes as 0, so
		// "AB,C," becomes "3,4,0".
		s = (s.endsWith(",")) ? (s + " ") : s;

		String sResult;
		String sEnAnswer = "";

		String[] arrAnswer = s.split(",");

		int nItemCnt = arrAnswer.length;

		for (int i = 0; i < nItemCnt; i++) {
			nResult = 0;

			char[] arrChrAns = arrAnswer[i].toCharArray();

			nLen = arrChrAns.length;

			for (j = 0; j < nLen; j++) {
				nResult = nResult | letterToInt(arrChrAns[j]);
			}

			sResult = String.valueOf(nResult);

			if (i > 0)
				sEnAnswer += ",";

			sEnAnswer += sResult;
		}

		return sEnAnswer;
	}

	/**
	 * @param ch
	 * @return
	 */
	private static int letterToInt(char ch) {
		int nRet = 0;
		int nBitOff; // 该选项在32位中的位偏移

		// The offset is the distance from 'A', so A is bit 0 and H bit 7; other characters give 0.
		if ('A' <= ch && 'H' >= ch) {
			nBitOff = ch - 65;
			nRet = (1 << nBitOff);
		}

		return nRet;
	}
}
