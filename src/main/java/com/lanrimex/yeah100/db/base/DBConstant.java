/*
 * Holds the database name, the schema version and the column names shared by the entity
 * annotations and the query code. MyDBUtil and each entity implement this interface, so they can
 * use these names without qualification. Some names carry the same column text: user_id and
 * USER_ID are both "user_id", and CUSTOMIZED_TOPIC_TYPE_ID and MESSAGE_SERVICE_ID are both "id".
 */
package com.lanrimex.yeah100.db.base;

/**
 * 数据库常量接口
 *
 */
public interface DBConstant {
    //DB属性
    String DB_NAME = "yeah100.db";
    /**
     * MyDBUtil passes this to its DaoConfig together with DB_NAME, so changing it changes the
     * version the database is opened with.
     */
    int DB_VERSION = 1;

    //user 表属性
    String user_id = "user_id";

    String TOPIC_BEGIN = "topic_begin";
    String TOPIC_END = "topic_end";
    String TOPIC_ID = "topic_id";
    String PAPANS_ID = "papans_id";

    String OBJ_ANS = "obj_ans";
    String SUJ_ANS = "suj_ans";

    //自定义题型表属性
    String CUSTOMIZED_TOPIC_TYPE_ID = "id";
    String CUSTOMIZED_TOPIC_TYPE_NAME = "topic_type_name";

    //考试状态
    String STATE = "state";

    //试卷答案卡表属性
    String CARD_TYPE = "card_type";
    String USER_ID = "user_id";
    String USER_NAME = "user_name";
    String EFFECT_DATE = "effect_date";
    String LAST_MODIFIED_DATE = "last_modified_date";

    //学生表属性
    String STUDENT_NAME = "student_name";
    String STUDENT_NO = "student_no";
    String STUDENT_SEX = "sex";
    String STUDENT_ID = "student_id";
    String STUDENT_REMARK = "remark";

    //班级表属性
    String CLASS_NAME = "class_name";
    String CLASS_ID = "class_id";

    //考试表属性
    String EXAM_ID = "exam_id";
    String RELATION_ID = "relation_id";
    String EXAM_NAME = "exam_name";
    String SUBJECT_NAME = "subject_name";

    //题型表属性
    String TOPIC_NAME = "topic_name";
    String TOPIC_TYPE = "topic_type";
    String TOPIC_POINT = "topic_point";
    String TOPIC_PART_POINT = "topic_part_point";
    String STANDARD_ID = "standard_id";

    //消息表
    String MESSAGE_ID = "messageId";
    String MESSAGE_SERVICE_ID = "id";
    String MESSAGE_OBJECT_ID = "objectId";
    String MESSAGE_TYPE = "type";
    String MESSAGE_DESCRIPTION = "description";
    String MESSAGE_TEXT = "text";
    String MESSAGE_DATE = "date";
    String MESSAGE_READ = "messageRead";
}
