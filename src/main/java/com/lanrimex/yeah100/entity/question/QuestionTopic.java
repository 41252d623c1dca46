/*
 * Read-only bean for one topic on the question upload screen, holding its name, type and its
 * question numbers with their upload flags.
 */
package com.lanrimex.yeah100.entity.question;

import java.util.List;

/**
 * 上传题目界面的一个大题：名称、类型及其题号
 */
public class QuestionTopic {
    private String topicName;
    private String topicType;
    private List<QuestionUploadNo> questionNos;

    public String getTopicName() {
        return topicName;
    }

    public String getTopicType() {
        return topicType;
    }

    public List<QuestionUploadNo> getQuestionNos() {
        return questionNos;
    }
}
