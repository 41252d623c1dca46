package com.lanrimex.yeah100.entity.json;

import java.util.HashMap;
import java.util.Map;

/**
 * 回答情况。
 */
public class AnswersCountJson extends BaseJson {
    /**
     * 答案数量。
     */
    public Map<String, Integer> answersMap = new HashMap<String, Integer>();

}
