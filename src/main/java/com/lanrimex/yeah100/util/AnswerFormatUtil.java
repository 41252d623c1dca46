/*
 * Converts between answer strings of the form "serial:answer,serial:answer" and lists of maps
 * keyed by SERIAL_NUMBER and ANSWER, and grades student answers against standard ones. str2Map is
 * the one parser: the topic builders write a blank "n:" item for each serial from a topic's begin
 * to its end and parse that, and topicsList2Str and correctAnswers fill such a list from an answer
 * list before map2Str joins it back. getStudentGrade combines these to award each topic's full or
 * partial points.
 */
package com.lanrimex.yeah100.util;

import com.lanrimex.yeah100.db.entity.TopicsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerFormatUtil {
	// 作答内容
	public static final String SERIAL_NUMBER = "serial_number";
	public static final String ANSWER = "answer";
	public static final String PAPER_TYPE = "paperType";

	/**
	 * "3:B" gives serial 3 and answer B, and "3:" gives answer "" because split drops trailing
	 * empty strings; an item such as ":" splits to nothing and stops parsing, dropping it and all
	 * later items. An empty input yields one entry whose serial and answer are both empty, and
	 * with "3:B:C" only B is kept.
	 */
	public static List<Map<String, String>> str2Map(String str) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String[] strings = str.split(",");
		for (String s : strings) {
			Map<String, String> map = new HashMap<String, String>();
			String[] mapStr = s.split(":");
			if (mapStr.length == 0) {
				break;
			}
			map.put(SERIAL_NUMBER, mapStr[0]);
			if (mapStr.length > 1) {
				map.put(ANSWER, mapStr[1]);
			} else {
				map.put(ANSWER, "");
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * 根据试题模型列表得到空答案的List<Map<String, String>>
	 * 
	 * @param topicsEntities
	 *            试题模型列表
	 * @return 答案列表：[{serial_number:1,answer:},{serial_number:2,answer:
	 *         },...]
	 */
	public static List<Map<String, String>> topicsList2Map(final List<TopicsEntity> topicsEntities) {
		List<Map<String, String>> list;
		StringBuffer standardContentBuf = new StringBuffer();
		List<TopicsEntity> tempEntities;
		if (topicsEntities == null) {
			tempEntities = new ArrayList<TopicsEntity>();
		} else {
			tempEntities = topicsEntities;
		}
		for (TopicsEntity t : tempEntities) {
			int startNum = t.getTopicBegin();
			int endNum = t.getTopicEnd();
			for (int i = startNum; i <= endNum; i++) {
				standardContentBuf.append(i + "");
				standardContentBuf.append(":");
				standardContentBuf.append("");
				standardContentBuf.append(",");
			}
		}
		String anserStr = "";
		if (standardContentBuf.toString().length() > 0) {
			// Drops the final comma: a topic covering 1 to 3 gives "1:,2:,3:" and three entries
			// with empty answers.
			anserStr = standardContentBuf.substring(0, standardContentBuf
					.toString().length() - 1);
		}
		list = str2Map(anserStr);

		return list;
	}

	/**
	 * 根据试题模型得到空答案的List<Map<String, String>>
	 * 
	 * @param topicsEntity
	 *            试题模型
	 * @return 答案列表：[{serial_number:1,answer:},{serial_number:2,answer:
	 *         },...]
	 */
	public static List<Map<String, String>> topics2Map(TopicsEntity topicsEntity) {
		List<Map<String, String>> list;
		StringBuffer standardContentBuf = new StringBuffer();
		TopicsEntity tempEntity;
		if (topicsEntity == null) {
			tempEntity = new TopicsEntity();
		} else {
			tempEntity = topicsEntity;
		}
		int startNum = tempEntity.getTopicBegin();
		int endNum = tempEntity.getTopicEnd();
		for (int i = startNum; i <= endNum; i++) {
			standardContentBuf.append(i + "");
			standardContentBuf.append(":");
			standardContentBuf.append("");
			standardContentBuf.append(",");
		}
		String anserStr = "";
		if (standardContentBuf.toString().length() > 0) {
			anserStr = standardContentBuf.substring(0, standardContentBuf
					.toString().length() - 1);
		}
		list = str2Map(anserStr);

		return list;
	}

	/**
	 * 学生作答列表 -> 学生作答窜
	 * 
	 * @param list
	 *            学生作答列表：[{serial_number:0,answer:a},{serial_number:1,answer:
	 *            b},...]
	 * @return 答案窜：0:1,1:2,...
	 */
	public static String map2Str(List<Map<String, String>> list) {
		List<Map<String, String>> templist;
		StringBuffer sBuf = new StringBuffer();
		if (list == null) {
			templist = new ArrayList<Map<String, String>>();
		} else {
			templist = list;
		}
		for (Map<String, String> m : templist) {
			sBuf.append(m.get(SERIAL_NUMBER));
			sBuf.append(":");
			sBuf.append(m.get(ANSWER));
			sBuf.append(",");
		}
		if (sBuf.length() == 0) {
			return "";
		}
		// Drops the trailing comma; a map missing either key contributes the text "null", as
		// StringBuffer appends a null string that way.
		return sBuf.toString().substring(0, sBuf.toString().length() - 1);
	}

	/**
	 * 将试题模型和作答列表转化为窜
	 * 
	 * @param topicsEntities
	 *            试题模型
	 * @param aniswerMap
	 *            作答列表
	 * @return 作答窜：0:1,1:2,...
	 */
	public static String topicsList2Str(List<TopicsEntity> topicsEntities,
			List<Map<String, String>> aniswerMap) {
		// The result lists every serial of the topics in topic order, whatever aniswerMap covers;
		// its serials outside the topics are ignored. aniswerMap must not be null, and each
		// matched entry is removed from it, so the caller is left holding only unmatched entries.
		List<Map<String, String>> list = topicsList2Map(topicsEntities);

		for (int i = 0; i < list.size(); i++) {
			String tempPosI = list.get(i).get(SERIAL_NUMBER);
			for (int j = 0; j < aniswerMap.size(); j++) {
				Map<String, String> tempMap = aniswerMap.get(j);
				String tempPosJ = tempMap.get(SERIAL_NUMBER);
				if (tempPosI.equals(tempPosJ)) {
					list.get(i).put(AnswerFormatUtil.ANSWER,
							tempMap.get(ANSWER));
					aniswerMap.remove(tempMap);
					break;
				}
			}
		}
		return AnswerFormatUtil.map2Str(list);
	}

	/**
	 * 将原始答案窜和作答列表转化为窜
	 * 
	 * @param originalAniswer 
	 * 			 原始模板答案
	 * @param aniswerMap
	 * 			   作答列表
	 * @return 作答窜：0:1,1:2,...
	 */
	public static String correctAnswers(String originalAniswer,
			List<Map<String, String>> aniswerMap) {
		// Same merge as topicsList2Str, but order and default answers come from originalAniswer,
		// so unmatched serials keep their old answers: "1:A,2:B" with an entry for serial "1"
		// answer C gives "1:C,2:B".
		List<Map<String, String>> list = str2Map(originalAniswer);

		for (int i = 0; i < list.size(); i++) {
			String tempPosI = list.get(i).get(SERIAL_NUMBER);
			for (int j = 0; j < aniswerMap.size(); j++) {
				Map<String, String> tempMap = aniswerMap.get(j);
				String tempPosJ = tempMap.get(SERIAL_NUMBER);
				if (tempPosI.equals(tempPosJ)) {
					list.get(i).put(AnswerFormatUtil.ANSWER,
							tempMap.get(ANSWER));
					aniswerMap.remove(tempMap);
					break;
				}
			}
		}
		return AnswerFormatUtil.map2Str(list);
	}
	
	/**
	 * 获取学生分数
	 * 
	 * @param tempTopicsEntities
	 *            试题模型列表
	 * @param staAns
	 *            标准答案窜：0:A,1:B,...
	 * @param stuAns
	 *            学生答案窜：0:A,1:B,...
	 * @return 成绩
	 */
	public synchronized static float getStudentGrade(
			List<TopicsEntity> tempTopicsEntities, String staAns, String stuAns) {
		// 解析学生答案和标准答案
		List<Map<String, String>> stuAnsList = str2Map(stuAns);
		List<Map<String, String>> staAnsList = str2Map(staAns);
		float studentGrage = 0;
		// Each topic's serial range is first filled with standard answers; a serial without one
		// keeps "" and cannot score. Matched entries are then removed, so a repeated student
		// serial scores once.
		for (TopicsEntity t : tempTopicsEntities) {
			// 科目序号
			List<Map<String, String>> stuList = topics2Map(t);
			// 设置科目序号对于标准答案
			for (int i = 0; i < stuList.size(); i++) {
				String serialNumber = stuList.get(i).get(SERIAL_NUMBER);
				for (Map<String, String> m : staAnsList) {
					if (serialNumber.equals(m.get(SERIAL_NUMBER))) {
						stuList.get(i).put(AnswerFormatUtil.ANSWER,
								m.get(ANSWER));
						break;
					}
				}
			}
			for (int i = 0; i < stuAnsList.size(); i++) {
				Map<String, String> ansMap = stuAnsList.get(i);
				String ansPosI = ansMap.get(SERIAL_NUMBER);
				for (int j = 0; j < stuList.size(); j++) {
					Map<String, String> stuMap = stuList.get(j);
					String tempPosJ = stuMap.get(SERIAL_NUMBER);
					// stuMap here holds the standard answer: full points need exact equality,
					// partial points need the student's answer to contain it. Example: points 2,
					// part points 1, standard "1:AB,2:C", student "1:AB,2:CD" gives 2 + 1 = 3.
					if (ansPosI.equals(tempPosJ)) {
						// 取得该序号的标准答案
						String stuAnswer = stuMap.get(ANSWER);
						// 学生答案与标准答案相同;
						if (stuAnswer.equals(ansMap.get(ANSWER))
								&& !stuAnswer.equals("")) {
							studentGrage += t.getTopicPoint();
						} else if (ansMap.get(ANSWER).contains(stuAnswer)
								&& !stuAnswer.equals(""))
						// 学生答案包含标准答案
						{
							studentGrage += t.getTopicPartPoint();
						}
						stuList.remove(stuMap);
						break;
					}
				}
			}
		}
		return studentGrage;
	}
}
