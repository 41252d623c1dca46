/*
 * Serializable record of one question in a mistake notebook or question library, holding its
 * origin ids and root names, its text and up to eight options, the standard and student answers, a
 * favourite flag, per-option counts, image ids and knowledge tags. Setters exist only for the
 * question id, the notebook id and the favourite flag, so these are the fields code can change
 * after loading. Sequence number and type are kept as strings, so callers compare them as text
 * rather than as numbers.
 */
package com.lanrimex.yeah100.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 错题详情（错题本/题库中的一道题）。
 */
public class QuestionDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    private String id;

    /**
     * 题目id
     */
    private String questionId;

    /**
     * 所属考试id
     */
    private String examinationId;

    /**
     * 所属错题本id
     */
    private String mistakeNotebookId;

    /**
     * 所属错题本根目录名称
     */
    private String mistakeNotebookRootName;

    /**
     * 所属题库id
     */
    private String questionLibId;

    /**
     * 所属题库根目录名称
     */
    private String questionLibRootName;

    /**
     * 题号
     */
    private String seqNo;

    /**
     * 题目类型，"3"：主观题
     */
    private String type;

    /**
     * 公共题干
     */
    private String commonPart;

    /**
     * 题目内容
     */
    private String questionText;

    /**
     * 选项1
     */
    private String option1;

    /**
     * 选项2
     */
    private String option2;

    /**
     * 选项3
     */
    private String option3;

    /**
     * 选项4
     */
    private String option4;

    /**
     * 选项5
     */
    private String option5;

    /**
     * 选项6
     */
    private String option6;

    /**
     * 选项7
     */
    private String option7;

    /**
     * 选项8
     */
    private String option8;

    /**
     * 标准答案
     */
    private String standardAnswer;

    /**
     * 学生答案
     */
    private String answer;

    /**
     * 解析/评论
     */
    private String comment;

    /**
     * 是否已收藏，"1"：已收藏
     */
    private String favorited;

    /**
     * 选择选项A的人数
     */
    private Integer subTotalOption1;

    /**
     * 选择选项B的人数
     */
    private Integer subTotalOption2;

    /**
     * 选择选项C的人数
     */
    private Integer subTotalOption3;

    /**
     * 选择选项D的人数
     */
    private Integer subTotalOption4;

    /**
     * 图片id
     */
    private List<ImageId> imageids;

    /**
     * 知识点标签
     */
    private List<Tag> tags;

    public String getId() {
        return id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getExaminationId() {
        return examinationId;
    }

    public String getMistakeNotebookId() {
        return mistakeNotebookId;
    }

    public void setMistakeNotebookId(String mistakeNotebookId) {
        this.mistakeNotebookId = mistakeNotebookId;
    }

    public String getMistakeNotebookRootName() {
        return mistakeNotebookRootName;
    }

    public String getQuestionLibId() {
        return questionLibId;
    }

    public String getQuestionLibRootName() {
        return questionLibRootName;
    }

    public String getSeqNo() {
        return seqNo;
    }

    /**
     * Type is a string code; compare it with equals, since == tests identity and may fail for
     * equal text.
     */
    public String getType() {
        return type;
    }

    public String getCommonPart() {
        return commonPart;
    }

    public String getQuestionText() {
        return questionText;
    }

    /**
     * Options are eight separate fields rather than a list, so showing all of them means calling
     * each getter in turn and checking each for null or empty.
     */
    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public String getOption5() {
        return option5;
    }

    public String getOption6() {
        return option6;
    }

    public String getOption7() {
        return option7;
    }

    public String getOption8() {
        return option8;
    }

    public String getStandardAnswer() {
        return standardAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public String getComment() {
        return comment;
    }

    public String getFavorited() {
        return favorited;
    }

    /**
     * Favourite flag is a string code, so callers write and compare the text value.
     */
    public void setFavorited(String favorited) {
        this.favorited = favorited;
    }

    /**
     * Only options one to four have a matching count field; options five to eight have none.
     * Counts are boxed Integers, so null means no count was supplied and unboxing without a check
     * throws NullPointerException.
     */
    public Integer getSubTotalOption1() {
        return subTotalOption1;
    }

    public Integer getSubTotalOption2() {
        return subTotalOption2;
    }

    public Integer getSubTotalOption3() {
        return subTotalOption3;
    }

    public Integer getSubTotalOption4() {
        return subTotalOption4;
    }

    /**
     * Returns the stored list itself or null when unset; no empty list is substituted.
     */
    public List<ImageId> getImageids() {
        return imageids;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
