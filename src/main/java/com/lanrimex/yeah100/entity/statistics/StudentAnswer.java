/*
 * Read-only wrapper around one student's list of objective-question answers.
 */
package com.lanrimex.yeah100.entity.statistics;

import java.util.List;

/**
 * 学生的客观题答案
 */
public class StudentAnswer {

    private List<ObjectAnswer> objectAnswer;

    public List<ObjectAnswer> getObjectAnswer() {
        return objectAnswer;
    }
}
