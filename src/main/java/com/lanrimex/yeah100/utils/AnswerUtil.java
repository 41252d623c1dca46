/*
 * Converts exam answers between comma-separated answer strings, per-question lists and maps, and
 * grades objective answers against a standard. Objective answers travel in an encoded form: each
 * item is an integer whose bits 0–7 stand for the letters A–H; encryptAnswer builds it and
 * decryptAnswer turns it back into letters. Topics describe question-number ranges (topicBegin to
 * topicEnd, counted from 1) and a type, where 3 marks subjective questions; most converters walk
 * those ranges and read item i-1 of the split string for question i. The list builders and the
 * string builders are meant to be used as pairs, and the map-based variants share the
 * SERIAL_NUMBER and ANSWER keys. The two grading methods compare standard and student lists by
 * question number.
 */
package com.lanrimex.yeah100.utils;

import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.Answer;
import com.lanrimex.yeah100.entity.marking.Standard;
import com.lanrimex.yeah100.entity.marking.StandardAnswer;
import com.lanrimex.yeah100.entity.marking.SubTopic;
import com.lanrimex.yeah100.entity.marking.SubjectAnswer;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.entity.marking.TopicNew;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerUtil {

	/**
	 * Map key holding the Integer question number in the map-based answer lists;
	 * listToStudentAnswer, mapListToAnswer, listOneToAnswer and the grading methods cast it back
	 * to Integer.
	 */
	public static final String SERIAL_NUMBER = "serial_number";

	/**
	 * Map key holding the String answer in the map-based answer lists; readers cast it to String.
	 */
	public static final String ANSWER = "answer";

	/**
	 * Returns each matching topic once per question number it covers, so a topic spanning 5–8 (dex
	 * 3) is added four times. Types 1 and 2 are folded together on both sides, so asking for type
	 * 1 or 2 returns both single and multiple choice topics.
	 */
	public static List<Topic> getAllTopicByType(List<Topic> topicBeens, int type) {
		List<Topic> topics = new ArrayList<>();

		for (Topic b : topicBeens) {
			if ((b.getTopicType() == 2 ? 1 : b.getTopicType()) == (type == 2 ? 1 : type)) {
				int dex = b.getTopicEnd() - b.getTopicBegin();
				for (int i = 0; i <= dex; i++) {
					topics.add(b);
				}

			}
		}

		return topics;
	}

	/**
	 * Strings for types other than 3 are decoded from the bit form first, while subjective strings
	 * are split as given. A type-3 request yields one Answer per subjective topic, at its begin
	 * number. Any other type yields one Answer per number in each matching range, with types 1 and
	 * 2 treated alike.
	 */
	public static List<Answer> getAnswersByTopicStud(List<Topic> topicBeens, String objectAnswer, int type) {
		List<Answer> anserBeans = new ArrayList<>();
		String str = objectAnswer;
		if (type != 3) {
			str = decryptAnswer(objectAnswer);
		}
		String[] anser = str.split(",");
		for (Topic bean : topicBeens) {
			if (type == 3 && bean.getTopicType() == 3) {
				anserBeans.add(getAnswer(bean.getTopicBegin(), bean, anser));
			} else {
				if ((bean.getTopicType() == 2 ? 1 : bean.getTopicType()) == (type == 2 ? 1 : type)) {
					for (int i = bean.getTopicBegin(); i <= bean.getTopicEnd(); i++) {
						anserBeans.add(getAnswer(i, bean, anser));
					}
				}
			}
		}

		return anserBeans;
	}

	/**
	 * Question numbers start at 1, so number n reads item n-1. A string that is too short gives ""
	 * rather than an index error: with three items, number 4 gets "".
	 */
	private static Answer getAnswer(int begin, Topic bean, String[] anser) {
		Answer answer = new Answer();
		answer.setSerialNumber(begin);
		answer.setTopic(bean);
		if (answer != null && anser.length <= begin - 1)
			answer.setAnswer("");
		else
			answer.setAnswer(anser == null ? "" : anser[begin - 1]);
		return answer;
	}

	/**
	 * 获取解析中的topic
	 */
	public static ArrayList<Topic> getTopics(JSONObject response) throws JSONException {
		ArrayList<Topic> topicBeens;
		if (response != null && !response.isNull("topics")) {
			JSONArray answers = response.getJSONArray("topics");
			Gson gson = new Gson();
			Type type = new TypeToken<List<Topic>>() {
			}.getType();
			topicBeens = gson.fromJson(answers.toString(), type);
		} else {
			topicBeens = new ArrayList<>();
		}
		return topicBeens;
	}
	
	/**
	 * 获取解析中的topic
	 */
	public static ArrayList<TopicNew> getParentTopics(JSONObject response) throws JSONException {
		ArrayList<TopicNew> topicBeens;
		if (response != null && !response.isNull("topics")) {
			JSONArray answers = response.getJSONArray("topics");
			Gson gson = new Gson();
			Type type = new TypeToken<List<TopicNew>>() {
			}.getType();
			topicBeens = gson.fromJson(answers.toString(), type);
		} else {
			topicBeens = new ArrayList<>();
		}
		return topicBeens;
	}
	
	/**
	 * Reads subtopics from the "allOrmSubTopics" key; a missing or null key gives an empty list.
	 */
	public static ArrayList<SubTopic> getSubTopics(JSONObject response)
			 throws JSONException{
		ArrayList<SubTopic> topicBeens;
		if (response != null && !response.isNull("allOrmSubTopics")) {
			JSONArray answers = response.getJSONArray("allOrmSubTopics");
			Gson gson = new Gson();
			Type type = new TypeToken<List<SubTopic>>() {
			}.getType();
			topicBeens = gson.fromJson(answers.toString(), type);
		} else {
			topicBeens = new ArrayList<>();
		}
		return topicBeens;
	}

	/**
	 * 主观题总分数
	 */
	public static float getSubTotalScore2(List<Topic> topics) {
		float subTotalScore = 0;
		if (topics == null) {
			return 0f;
		}
		for (Topic t : topics) {
			if (t.getTopicType() == 3) {
				subTotalScore += t.getTopicPoint();
			}
		}
		return subTotalScore;
	}
	
	/**
	 * 获取标准答案
	 */
	public static List<Standard> getStandardAnswers(JSONObject response) throws JSONException {
		List<Standard> standardAnswers;
		if (response != null && !response.isNull("standardAnswers")) {
			JSONArray answers = response.getJSONArray("standardAnswers");
			Gson gson = new Gson();
			Type type = new TypeToken<List<Standard>>() {
			}.getType();
			standardAnswers = gson.fromJson(answers.toString(), type);
		} else {
			standardAnswers = new ArrayList<>();
		}
		return standardAnswers;
	}
	
	/**
	 * 获取班级答案列表
	 */
	public static List<ClassManage> getStudentAnswers(JSONObject response)
			throws JSONException {
		List<ClassManage> classManages;
		if (response != null && !response.isNull("studentAnswers")) {
			JSONObject answers = response.getJSONObject("studentAnswers");
			if (answers.isNull("classes"))
				classManages = new ArrayList<>();
			else {
				JSONArray classes = answers.getJSONArray("classes");
				Gson gson = new Gson();
				Type type = new TypeToken<List<ClassManage>>() {
				}.getType();
				classManages = gson.fromJson(classes.toString(), type);
			}
		} else {
			classManages = new ArrayList<>();
		}
		return classManages;
	}
	
	
	/**
	 * 客观题总分数
	 */
	public static float getObjTotalScore(List<Topic> topics) {
		float objTotalScore = 0;
		if (topics == null) {
			return 0f;
		}
		for (Topic t : topics) {
			if (t.getTopicType() != 3) {
				objTotalScore += (t.getTopicEnd() - t.getTopicBegin() + 1)
						* t.getTopicPoint();
			}
		}
		return objTotalScore;
	}

	/**
	 * answerToList(String answerContent,List<Topic> topics)
	 * 
	 * @Description 将答案字符串转换成列表
	 * 
	 * @param answerContent
	 *            答案字符串
	 * @param topics
	 *            试题列表
	 */
	public static ArrayList<StandardAnswer> answerToList(String answerContent,
			List<Topic> topics) {
		// Stays null when the content is null or blank, and then every question below gets "".
		String[] answers = null;
		if (null != answerContent
				&& !answerContent.trim().equals("")) {
			// split drops trailing empty strings, so "3,4," would lose its last slot; the appended
			// space keeps it.
			if (answerContent.endsWith(",")) {
				answerContent += " ";
			}
			// 解析答案字符串
			answerContent = decryptAnswer(answerContent);
			answers = answerContent.split(",");
		}
		ArrayList<StandardAnswer> answerList = null;
		// A null topic list returns null, not an empty list. Example: "3,4" decodes to "AB,C", so
		// a single-choice topic spanning 1–2 yields number 1 = "AB" and number 2 = "C".
		if (topics != null) {
			answerList = new ArrayList<StandardAnswer>();
			for (Topic t : topics) {
				if (t.getTopicType() != 3) {
					Integer topicBegin = t.getTopicBegin();
					Integer topicEnd = t.getTopicEnd();
					for (int i = topicBegin; i <= topicEnd; i++) {
						StandardAnswer standardAnswer = new StandardAnswer();
						standardAnswer.setSerialNumber(i);
						if (answers != null && answers.length <= i - 1)
							standardAnswer.setAnswer("");
						else
							standardAnswer
									.setAnswer(answers == null ? "" : answers[i - 1]);
						answerList.add(standardAnswer);
					}
				}
			}
		}
		return answerList;
	}

	/**
	 * objectAnswerToList(String answerContent,List<Topic> topics)
	 * 
	 * @Description 将答案字符串转换成列表
	 * 
	 * @param answerContent
	 *            答案字符串
	 * @param topics
	 *            试题列表
	 */
	public static ArrayList<Answer> objectAnswerToList(String answerContent,
			List<Topic> topics) {
		// Same parsing as answerToList, but builds Answer objects; subjective topics are skipped.
		String[] answers = null;
		if (null != answerContent
				&& !answerContent.trim().equals("")) {
			if (answerContent.endsWith(",")) {
				answerContent += " ";
			}
			// 解析答案字符串
			answerContent = decryptAnswer(answerContent);
			answers = answerContent.split(",");
		}
		ArrayList<Answer> answerList = null;
		if (topics != null) {
			answerList = new ArrayList<>();
			for (Topic t : topics) {
				if (t.getTopicType() != 3) {
					Integer topicBegin = t.getTopicBegin();
					Integer topicEnd = t.getTopicEnd();
					for (int i = topicBegin; i <= topicEnd; i++) {
						Answer objectAnswer = new Answer();
						objectAnswer.setSerialNumber(i);
						if (answers != null && answers.length <= i - 1)
							objectAnswer.setAnswer("");
						else
							objectAnswer
									.setAnswer(answers == null ? "" : answers[i - 1]);
						answerList.add(objectAnswer);
					}
				}
			}
		}
		return answerList;
	}

	/**
	 * listToAnswer(List<StandardAnswer> standardAnswers,int maxSeqno)
	 * 
	 * @Description 将答案列表转换为答案字符串
	 * 
	 * @param standardAnswers
	 *            标准答案列表
	 * @param maxSeqno
	 *            最大题号
	 */
	public static String listToAnswer(List<StandardAnswer> standardAnswers,
			int maxSeqno) {
		StringBuilder answerContent = new StringBuilder();
		// 先将答案信息组装map中，以题目序号为键，答案为值
		Map<Integer, String> answerMap = new HashMap<Integer, String>();
		for (int i = 0; i < standardAnswers.size(); i++) {
			StandardAnswer standardAnswer = standardAnswers.get(i);
			answerMap.put(standardAnswer.getSerialNumber(),
					standardAnswer.getAnswer());
		}
		// Every number from 1 to maxSeqno gets a slot, and a missing one is written as "0", which
		// encodes to 0. Example: {1:"AB", 3:"D"} with maxSeqno 3 gives "AB,0,D", which encodes to
		// "3,0,8". With maxSeqno 0 the empty string still encodes to "0".
		for (int seqno = 1; seqno <= maxSeqno; seqno++) {
			String answer = answerMap.get(seqno);
			if (answer == null) {
				answerContent.append("0");
			} else {
				answerContent.append(answer);
			}
			if (seqno != maxSeqno) {
				answerContent.append(",");
			}
		}
		return encryptAnswer(answerContent.toString());
	}
	
	/**
	 * listToObjectAnswer(List<Answer> objectAnswers,int maxSeqno)
	 * 
	 * @Description 将objectAnswer列表转换为答案字符串
	 * 
	 * @param objectAnswers
	 *            答案列表
	 * @param maxSeqno
	 *            最大题号
	 */
	public static String listToObjectAnswer(List<Answer> objectAnswers,
			int maxSeqno) {
		// Mirror of listToAnswer for Answer objects: fills numbers 1..maxSeqno by serial number,
		// writes "0" where none is given, and encodes the result.
		StringBuilder answerContent = new StringBuilder();
		// 先将答案信息组装map中，以题目序号为键，答案为值
		Map<Integer, String> answerMap = new HashMap<Integer, String>();
		for (int i = 0; i < objectAnswers.size(); i++) {
			Answer objectAnswer = objectAnswers.get(i);
			answerMap.put(objectAnswer.getSerialNumber(),
					objectAnswer.getAnswer());
		}
		for (int seqno = 1; seqno <= maxSeqno; seqno++) {
			String answer = answerMap.get(seqno);
			if (answer == null) {
				answerContent.append("0");
			} else {
				answerContent.append(answer);
			}
			if (seqno != maxSeqno) {
				answerContent.append(",");
			}
		}
		return encryptAnswer(answerContent.toString());
	}

	/**
	 * listToSubjectAnswer(List<SubjectAnswer> mSubList,List<Topic> topics)
	 * 
	 * @Description 将主观题答案列表转换成答案字符串
	 * 
	 * @param mSubList
	 *            主观题答案列表
	 * @param topics
	 *            试题列表
	 */
	public static String listToSubjectAnswer(List<SubjectAnswer> mSubList,
			List<Topic> topics) {
		// Builds one item per topic, not per question number, and does not encode. Subjective
		// topics take entries from mSubList in order, so mSubList needs at least as many entries
		// as there are type-3 topics. Example: types [1,3,1] with sub-answer "X" give "0,X,0".
		StringBuilder answerContent = new StringBuilder();
		int count = 0;
		for (int i = 1; i <= topics.size(); i++) {
			Topic topic = topics.get(i - 1);
			if (topic.getTopicType() == 3) {
				String answer = mSubList.get(count).getAnswer();
				answerContent.append(answer);
				count++;
			} else {
				answerContent.append("0");
			}
			if (i != topics.size()) {
				answerContent.append(",");
			}
		}
		return answerContent.toString();
	}

	public static String listOneToAnswer(List<Answer> list, List<Topic> topics,
			int maxSeqno) {
		StringBuilder answerContent = new StringBuilder();
		List<SubjectAnswer> subjectAnswerList = new ArrayList<>();
		// 先组织符合maxSeqno的列表
		for (int seqno = 1; seqno <= maxSeqno; seqno++) {
			SubjectAnswer subjectAnswer = new SubjectAnswer();
			subjectAnswer.setSerialNumber(seqno);
			subjectAnswer.setAnswer("0");
			subjectAnswerList.add(subjectAnswer);
		}
		// 将列表中的每一项找到topic起始号码后赋值给subjectAnswerList
		int count = 0;
		// Each subjective topic replaces slot topicBegin-1 with the next entry of list, taken in
		// order; the remove then add keeps the list length at maxSeqno. topicBegin must be between
		// 1 and maxSeqno.
		for (int i = 0; i < topics.size(); i++) {
			Topic topic = topics.get(i);
			int beginNo = topic.getTopicBegin();
			topic.getTopicEnd().intValue();
			if (topic.getTopicType() == 3) {
				subjectAnswerList.remove(beginNo - 1);
				SubjectAnswer answer = new SubjectAnswer();
				answer.setAnswer(list.get(count).getAnswer());
				answer.setSerialNumber(beginNo);
				subjectAnswerList.add(beginNo - 1, answer);
				count += 1;
			}
		}
		// A null answer is written as "0"; the result is not encoded.
		for (int seqno = 1; seqno <= maxSeqno; seqno++) {
			String answer = subjectAnswerList.get(seqno - 1).getAnswer();
			if (answer == null) {
				answerContent.append("0");
			} else {
				answerContent.append(answer);
			}
			if (seqno != maxSeqno) {
				answerContent.append(",");
			}
		}
		return answerContent.toString();
	}

	/**
	 * mapToList(Map<String,Object> answerMap,List<Topic>topics)
	 * 
	 * @Description 将答案map转换成使用的列表
	 * 
	 * @param answerMap
	 *            答案Map(key = topicSerialNo,value=answer)
	 * @param topics
	 *            试题列表
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Map<String, Object>> mapToList(
			Map<String, Object> answerMap, List<Topic> topics) {
		// Returns null for null topics. Map values are lists of single letters keyed by the
		// question number as a string, so "3" -> ["A","C"] becomes "AC"; a missing key gives "".
		ArrayList<Map<String, Object>> list = null;
		if (topics != null) {
			list = new ArrayList<Map<String, Object>>();
			for (Topic t : topics) {
				if (t.getTopicType() != 3) {
					Integer topicBegin = t.getTopicBegin();
					Integer topicEnd = t.getTopicEnd();
					for (int i = topicBegin; i <= topicEnd; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						List<String> answerList = (List<String>) answerMap
								.get("" + i);
						String answer = "";
						if (answerList != null) {
							for (String s : answerList) {
								answer = answer + s;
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

	public static String listToStudentAnswer(List<Map<String, Object>> list,
			int maxSeqno) {
		StringBuilder answerContent = new StringBuilder();
		// 先将答案信息组装map中，以题目序号为键，答案为值
		Map<Integer, String> answerMap = new HashMap<Integer, String>();
		// The casts require SERIAL_NUMBER to hold an Integer and ANSWER to hold a String, as
		// produced by the map-building methods here.
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> m = list.get(i);
			answerMap.put((Integer) m.get(SERIAL_NUMBER),
					(String) m.get(ANSWER));
		}
		// Numbers with no entry become "0", and the joined letters are encoded like listToAnswer.
		for (int seqno = 1; seqno <= maxSeqno; seqno++) {
			String answer = answerMap.get(seqno);
			if (answer == null) {
				answerContent.append("0");
			} else {
				answerContent.append(answer);
			}
			if (seqno != maxSeqno) {
				answerContent.append(",");
			}
		}
		return encryptAnswer(answerContent.toString());
	}

	/**
	 * answerToStudentList(String answerContent,List<Topic> topics)
	 * 
	 * @Description 将答案字符串转换成列表
	 * 
	 * @param answerContent
	 *            答案字符串
	 * @param topics
	 *            试题列表
	 */
	public static ArrayList<Map<String, Object>> answerToStudentList(
			String answerContent, List<Topic> topics) {
		// Same decode-and-split as answerToList, but each objective number becomes a map keyed by
		// SERIAL_NUMBER and ANSWER.
		String[] answers = null;
		if (null != answerContent
				&& !answerContent.trim().equals("")) {
			if (answerContent.endsWith(",")) {
				answerContent += " ";
			}
			answerContent = decryptAnswer(answerContent);
			answers = answerContent.split(",");
		}
		ArrayList<Map<String, Object>> list = null;
		if (topics != null) {
			list = new ArrayList<Map<String, Object>>();
			for (Topic t : topics) {
				if (t.getTopicType() != 3) {
					Integer topicBegin = t.getTopicBegin();
					Integer topicEnd = t.getTopicEnd();
					for (int i = topicBegin; i <= topicEnd; i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(SERIAL_NUMBER, i);
						if (answers != null && answers.length <= i - 1)
							map.put(ANSWER, "");
						else
							map.put(ANSWER,
									(answers == null ? "" : answers[i - 1]));
						list.add(map);
					}
				}
			}
		}
		return list;
	}

	/**
	 * The subjective string is split without decoding, and each subjective topic takes the item at
	 * its begin number minus one. A null topic list returns null.
	 */
	public static ArrayList<Answer> answerSubOneList(String answerContent,
			List<Topic> topics) {
		ArrayList<Answer> list = null;
		if (topics != null) {
			list = new ArrayList<Answer>();
			String[] answers = null;
			if (!StringUtil.stringIsNull(answerContent)) {
				answers = answerContent.split(",");
			}
			for (int i = 0; i < topics.size(); i++) {
				Topic topic = topics.get(i);
				if (topic.getTopicType() == 3) {
					Answer subjectAnswer = new Answer();
					subjectAnswer.setTopic(topic);
					subjectAnswer.setSerialNumber(topic.getTopicBegin());
					if (null != answers && answers.length <= topic.getTopicBegin() - 1)
						subjectAnswer.setAnswer("");
					else
						subjectAnswer.setAnswer((answers == null ? ""
								: answers[topic.getTopicBegin() - 1]));
					list.add(subjectAnswer);
				}
			}
		}
		return list;
	}

	/**
	 * answerSubToList(String answerContent,List<Topic> topics)
	 * 
	 * @Description 将答案字符串转换成列表(主观)
	 * 
	 * @param answerContent
	 *            答案字符串
	 * @param topics
	 *            试题列表
	 */
	public static ArrayList<SubjectAnswer> answerSubToList(String answerContent,
			List<Topic> topics) {
		// 处理接收的答案
		String[] answers = null;
		// Subjective content is not encoded, so it is split as given; the padding keeps the final
		// empty item that split would otherwise drop.
		if (null != answerContent
				&& !answerContent.trim().equals("")) {
			if (answerContent.endsWith(",")) {
				answerContent += "  ";
			}
			answers = answerContent.split(",");
		}
		ArrayList<SubjectAnswer> list = null;
		if (topics != null) {
			list = new ArrayList<SubjectAnswer>();
			// Yields one entry per number in every subjective range, reading item i-1 for number i
			// and "" past the end of the string.
			for (Topic t : topics) {
				if (t.getTopicType() == 3) {
					Integer topicBegin = t.getTopicBegin();
					Integer topicEnd = t.getTopicEnd();
					for (int i = topicBegin; i <= topicEnd; i++) {
						SubjectAnswer subjectAnswer = new SubjectAnswer();
						subjectAnswer.setSerialNumber(i);
						if (answers != null && answers.length <= i - 1)
							subjectAnswer.setAnswer("");
						else
							subjectAnswer
									.setAnswer(answers == null ? "" : answers[i - 1]);
						list.add(subjectAnswer);

					}
				}
			}
		}
		return list;
	}

	/**
	 * getStudentGrade(List<Topic> topics,List<Map<String,Object>>
	 * staList,List<Map<String,Object>> stuList)
	 * 
	 * @Description 计算学生成绩
	 * 
	 * @param topics
	 *            试题列表
	 * @param staList
	 *            答案列表
	 * @param stuList
	 *            学生答案列表
	 */
	public synchronized static float getStudentGrade(List<Topic> topics,
													 List<Map<String, Object>> staList, List<Map<String, Object>> stuList) {
		// Each standard entry is paired with every student entry of the same number, and then with
		// every topic whose range covers that number. So points are added once per such
		// combination, and duplicate numbers or overlapping ranges add more than once. Static
		// synchronized makes this method and getStudentGradeForList share one lock on the class.
		float studentGrage = 0;
		if (topics != null && staList != null && stuList != null) {
			for (int i = 0; i < staList.size(); i++) {
				Map<String, Object> m = staList.get(i);
				String staAnswer = (String) m.get(ANSWER);
				int staTopicNo = (Integer) m.get(SERIAL_NUMBER);
				for (int j = 0; j < stuList.size(); j++) {
					Map<String, Object> stuMap = stuList.get(j);
					String stuAnswer = (String) stuMap.get(ANSWER);
					int stuTopicNo = (Integer) stuMap.get(SERIAL_NUMBER);
					// 只有序号相同的才能进行答案比对
					if (staTopicNo == stuTopicNo) {
						for (Topic t : topics) {
							Integer topicBegin = t.getTopicBegin();
							Integer topicEnd = t.getTopicEnd();
							// 判断是否在题号范围之内
							if (staTopicNo < topicBegin
									|| staTopicNo > topicEnd)
								continue;
							// 单选
							if (t.getTopicType() == 1) {
								if (!StringUtil.stringIsNull(staAnswer) && !StringUtil.stringIsNull(stuAnswer)) {
									if (staAnswer.equals(stuAnswer)) {
										studentGrage += t.getTopicPoint();
									}
								}
							} else {
								// 全对
								if (!StringUtil.stringIsNull(staAnswer) && staAnswer.equals(stuAnswer)) {
									studentGrage += t.getTopicPoint();
								}
								// 少选
								else if (!StringUtil.stringIsNull(staAnswer) && !StringUtil.stringIsNull(stuAnswer)){
									int staA = answerToInt(staAnswer);
									int stuA = answerToInt(stuAnswer);
									if ((staA & stuA) == stuA) {
										studentGrage += t.getTopicPartPoint();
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
	 * Same scoring rules as getStudentGrade, but student answers come as Answer objects instead of
	 * maps.
	 */
	public synchronized static float getStudentGradeForList(List<Topic> topics,
														   List<Map<String, Object>> staList, List<Answer> stuList) {
		float studentGrage = 0;
		if (topics != null && staList != null && stuList != null) {
			for (int i = 0; i < staList.size(); i++) {
				Map<String, Object> m = staList.get(i);
				String staAnswer = (String) m.get(ANSWER);
				int staTopicNo = (Integer) m.get(SERIAL_NUMBER);
				for (int j = 0; j < stuList.size(); j++) {
					Answer objectAnswer = stuList.get(j);
					String stuAnswer = objectAnswer.getAnswer();
					int stuTopicNo = objectAnswer.getSerialNumber();
					// 只有序号相同的才能进行答案比对
					if (staTopicNo == stuTopicNo) {
						for (Topic t : topics) {
							Integer topicBegin = t.getTopicBegin();
							Integer topicEnd = t.getTopicEnd();
							// 判断是否在题号范围之内
							if (staTopicNo < topicBegin
									|| staTopicNo > topicEnd)
								continue;
							// 单选
							if (t.getTopicType() == 1) {
								if (!StringUtil.stringIsNull(staAnswer) && !StringUtil.stringIsNull(stuAnswer)) {
									if (staAnswer.equals(stuAnswer)) {
										studentGrage += t.getTopicPoint();
									}
								}
							} else {
								// 全对
								if (!StringUtil.stringIsNull(staAnswer) && staAnswer.equals(stuAnswer)) {
									studentGrage += t.getTopicPoint();
								}
								// 少选
								else if (!StringUtil.stringIsNull(staAnswer) && !StringUtil.stringIsNull(stuAnswer)){
									int staA = answerToInt(staAnswer);
									int stuA = answerToInt(stuAnswer);
									if ((staA & stuA) == stuA) {
										studentGrage += t.getTopicPartPoint();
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
	 * 上传用(补主观题空答案)
	 */
	public static List<StandardAnswer> standaAnswerToUpload(
			List<StandardAnswer> standardAnswers, int maxSeqno,
			List<Topic> topics) {
		// Builds exactly maxSeqno entries. Positions whose type is 3 get "0"; every other position
		// takes the next entry of standardAnswers, so that list needs one entry per non-subjective
		// position. The type lookup and the stored serial number both use seqno-1, so the first
		// entry has serial number 0.
		List<StandardAnswer> answerList = new ArrayList<>();
		int count = 0;
		for (int seqno = 1; seqno <= maxSeqno; seqno++) {
			StandardAnswer answer = new StandardAnswer();
			if (getCurrentTopicType(seqno - 1, topics) == 3) {
				answer.setAnswer("0");
				answer.setSerialNumber(seqno - 1);
			} else {
				answer.setAnswer(standardAnswers.get(count).getAnswer());
				answer.setSerialNumber(seqno - 1);
				count++;
			}
			answerList.add(answer);
		}
		return answerList;
	}

	/**
	 * mapToStandardList(Map<String, Object> answerMap,List<Topic>topics)
	 * 
	 * @Description 将答案map转换成使用的列表
	 * 
	 * @param answerMap
	 *            答案Map(key = topicSerialNo,value=answer)
	 * @param topics
	 *            试题列表
	 */
	@SuppressWarnings({ "unchecked", "null" })
	public static ArrayList<StandardAnswer> mapToStandardList(
			Map<String, Object> answerMap, List<Topic> topics) {
		// Same as mapToList but fills StandardAnswer objects; answerMap must be non-null when any
		// objective range exists.
		ArrayList<StandardAnswer> standardAnswers = null;
		if (topics != null) {
			standardAnswers = new ArrayList<StandardAnswer>();
			for (Topic t : topics) {
				if (t.getTopicType() != 3) {
					Integer topicBegin = t.getTopicBegin();
					Integer topicEnd = t.getTopicEnd();
					for (int i = topicBegin; i <= topicEnd; i++) {
						StandardAnswer standardAnswer = new StandardAnswer();
						List<String> answerList = (List<String>) answerMap.get(""
								+ i);
						String answer = "";
						if (answerList != null) {
							for (String s : answerList) {
								answer = answer + s;
							}
						}
						standardAnswer.setSerialNumber(i);
						if (answer == null) {
							answer = "";
						}
						standardAnswer.setAnswer(answer);
						standardAnswers.add(standardAnswer);
					}
				}
			}
		}
		return standardAnswers;
	}

	/**
	 * topicsToAnswerContent(List<Topic> topics)
	 * 
	 * @Description 根据试题生成空的答案
	 * 
	 * @param topics
	 *            试题列表
	 */
	public static String topicsToAnswerContent(List<Topic> topics) {
		// Writes one "0" per objective question number, then drops the final comma. Example:
		// topics 1–3 single choice and 4 subjective give "0,0,0"; with no objective numbers the
		// result is "".
		StringBuilder answerContent = new StringBuilder();
		for (Topic t : topics) {
			if (t.getTopicType() != 3) {
				Integer topicBegin = t.getTopicBegin();
				Integer topicEnd = t.getTopicEnd();
				for (int startNo = topicBegin; startNo <= topicEnd; startNo++) {
					answerContent.append("0").append(",");
				}
			}
		}
		String content = "";
		if (answerContent.toString().endsWith(",")) {
			content = answerContent.toString().substring(0,
					answerContent.toString().length() - 1);
		}
		return content;
	}

	/**
	 * getCurrentTopicType (int topicNo,List<Topic> topics)
	 * 
	 * @Description 根据题号判断当前题型
	 * 
	 * @param topicNo
	 *            题号
	 * @param topics
	 *            试题序列
	 */
	public static int getCurrentTopicType(int topicNo, List<Topic> topics) {
		// Returns the type of the first topic whose range contains topicNo, or 0 when no range
		// contains it.
		int type = 0;
		for (Topic t : topics) {
			Integer topicBegin = t.getTopicBegin();
			Integer topicEnd = t.getTopicEnd();
			// 判断是否在题号范围之内
			if (topicNo >= topicBegin && topicNo <= topicEnd) {
				type = t.getTopicType();
				break;
			}
		}
		return type;
	}

	//=============================Map形式的答案列表（旧版阅卷界面使用）

	/**
	 * 将参加者结果String转换ArrayList<Map<String,Object>>
	 * 
	 * @param answerContent
	 *            答案内容
	 * @param topics
	 *            试题模型
	 * @return ArrayList集合
	 */
	public static ArrayList<Map<String, Object>> answerToMapList(
			String answerContent, List<Topic> topics) {
		String answerStr;
		String[] answers = null;
		// Pads a trailing comma both before and after decoding, so an empty last item survives
		// both splits.
		if (answerContent != null && !answerContent.trim().equals("")) {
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
			// Objective numbers become maps keyed by SERIAL_NUMBER and ANSWER, with "" for numbers
			// past the end of the string; a null topic list returns null.
			for (Topic t : topics) {
				//试题类型：1单选；2多选；3解答， 4判断题
				if(t.getTopicType()!= 3){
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
	public static ArrayList<Map<String, Object>> answerSubOneMapList(
			String answerContent, List<Topic> topics) {
		// Unlike the other subjective converters, items are indexed by the topic's position i in
		// the list, not by its question number. Each map stores the Topic under "subject" and no
		// SERIAL_NUMBER. Nothing is added when answerContent is empty by StringUtil.stringIsNull.
		ArrayList<Map<String, Object>> list = null;
		if (topics != null) {
			list = new ArrayList<Map<String, Object>>();
			String[] answers = null;
			if(!StringUtil.stringIsNull(answerContent)){
				answers = answerContent.split(",");
			}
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
	public static ArrayList<Map<String, Object>> answerSubToMapList(
			String answerContent, List<Topic> topics) {
		// The two-space padding keeps a trailing empty item; subjective text is split without
		// decoding.
		String[] answers = null;

		if (answerContent != null && !answerContent.trim().equals("")) {
			answers = (answerContent.endsWith(",") ? (answerContent + "  ")
					: answerContent).split(",");
		}

		ArrayList<Map<String, Object>> list = null;
		if (topics != null) {
			list = new ArrayList<Map<String, Object>>();
			// Yields one map per number in every subjective range, reading item i-1 for number i.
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
	public static String mapListToAnswer(List<Map<String, Object>> list,
			int maxSeqno) {
		
		// Map-based counterpart of listToAnswer: it needs Integer serial numbers and String
		// answers, fills gaps with "0" and encodes the result.
		StringBuilder answerContent = new StringBuilder();
		Map<Integer, String> answerMap = new HashMap<Integer, String>();

		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> m = list.get(i);
			answerMap.put((Integer) m.get(SERIAL_NUMBER),
					(String) m.get(ANSWER));
		}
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
		// One item per topic in topic order; subjective topics consume mSubList entries in
		// sequence via their ANSWER values, others get "0". The result is not encoded.
		StringBuilder answerContent = new StringBuilder();
		int count = 0;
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
		// Same layout as mapListToAnswer(list, maxSeqno), but returns the letters without encrypting.
		StringBuilder answerContent = new StringBuilder();
		Map<Integer, String> answerMap = new HashMap<Integer, String>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> m = list.get(i);
			answerMap.put((Integer) m.get(SERIAL_NUMBER),
					(String) m.get(ANSWER));
		}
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
	 * decryptAnswer(String sAnswer)
	 * 
	 * @Description 解析答案字符串
	 * 
	 * @param sAnswer
	 *            原始答案字符串
	 */
	public static String decryptAnswer(String sAnswer) {
		// Null input gives "". Items stay comma-separated, and each one is parsed to an integer
		// and expanded bit by bit.
		String sDecryptAnswer = "";
		if (sAnswer == null) {
			sDecryptAnswer = "";
		} else {
			String[] sItemAnswer = sAnswer.split(",");// 拆分
			int nItemCnt = sItemAnswer.length;
			for (int i = 0; i < nItemCnt; i++) {
				if (i > 0) {
					sDecryptAnswer = sDecryptAnswer + ",";
				}
				int i_ans = 0;
				if ("" == sItemAnswer[i]) {
					i_ans = 0;
				} else {
					i_ans = StringUtil.parseInt(sItemAnswer[i], 0);
				}
				// Bits 0–7 are tested from the lowest, so letters always come out in A–H order,
				// and bits above 7 are ignored. Example: "13,2" gives "ACD,B", and 256 gives "".
				for (int j = 0; j < 8; j++) {
					int i_bit = i_ans & (int) Math.pow(2, j);
					if (i_bit > 0) {
						sDecryptAnswer = sDecryptAnswer + intToStr(i_bit);
					}
				}
			}
		}
		return sDecryptAnswer;
	}

	/**
	 * encryptAnswer(String sItemAnswer)
	 * 
	 * @Description 将答案字符串编码为数字字符串
	 * @param sItemAnswer
	 *            原始答案字符串
	 */
	private static String encryptAnswer(String sItemAnswer) {
		// The padding keeps a trailing empty item, so "A," encodes to "1,0" instead of "1".
		if (sItemAnswer.endsWith(",")) {
			sItemAnswer += " ";
		}
		String sEnAnswer = "";
		String[] arrAnswer = sItemAnswer.split(",");// 拆分
		int nItemCnt = arrAnswer.length;
		// The letters of each item are ORed together, so order and repeats do not matter ("CA" and
		// "AAC" both give 5). Characters outside A–H, including "0" and spaces, add nothing, so an
		// empty or "0" item encodes to 0.
		for (int i = 0; i < nItemCnt; i++) {
			int nResult = 0;
			char[] arrChrAns = arrAnswer[i].toCharArray();
			int nLen = arrChrAns.length;
			for (int j = 0; j < nLen; j++) {
				nResult |= letterToInt(arrChrAns[j]);
			}
			if (i > 0) {
				sEnAnswer = sEnAnswer + ",";
			}
			sEnAnswer += nResult;
		}
		return sEnAnswer;
	}

	/**
	 * answerToInt(String answer)
	 * 
	 * @Description 将答案转换成整型
	 * 
	 * @param answer
	 *            答案字符串
	 */
	public static int answerToInt(String answer) {
		// Bit form of one answer without separators, as used by the grading subset test; null
		// gives 0.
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
	 * letterToInt(char ch)
	 * 
	 * @Description 将字母转换成整型
	 * 
	 * @param ch
	 *            答案字符
	 */
	private static int letterToInt(char ch) {
		// Maps 'A'..'H' to 1<<0 .. 1<<7, so 'D' gives 8 and 'H' gives 128; any other character,
		// including lowercase, gives 0.
		int i_ans = 0;
		if ('A' <= ch && 'H' >= ch) {
			int n_bitOff = ch - 'A';
			i_ans = 1 << n_bitOff;
		}
		return i_ans;
	}

	/**
	 * intToStr(int n_bit)
	 * 
	 * @Description 将整型转换为字符
	 * 
	 * @param n_bit
	 *            整型答案
	 */
	private static String intToStr(int n_bit) {
		String sLetter;
		// Only single-bit values from 1 to 128 map to a letter, and any other value gives "".
		// decryptAnswer only ever passes single bits.
		switch (n_bit) {
			case 1:
				sLetter = "A";
				break;
			case 2:
				sLetter = "B";
				break;
			case 4:
				sLetter = "C";
				break;
			case 8:
				sLetter = "D";
				break;
			case 16:
				sLetter = "E";
				break;
			case 32:
				sLetter = "F";
				break;
			case 64:
				sLetter = "G";
				break;
			case 128:
				sLetter = "H";
				break;
			default:
				sLetter = "";
				break;
		}
		return sLetter;
	}
}
