/*
 * Builds the full address of each server endpoint the client calls, held as public string fields
 * on one object. Every address starts with URL_PREFIX, which joins URL_HOST, WEB_NAME and CONSUMER
 * inherited from HttpBase, so changing those values there moves every endpoint at once. The
 * strings are joined when an HttpURL is constructed. They are non-final instance fields rather
 * than constants, so each instance holds its own copies and any code may reassign them. Some
 * addresses end with a slash or contain a brace placeholder, and the caller must complete them
 * before sending a request.
 */
package com.lanrimex.yeah100.http;

/**
 * Field initializers run top to bottom, after HttpBase has initialized its own fields, so
 * URL_PREFIX must stay above every field that uses it. If it were moved lower, it would still be
 * null when those fields are joined, and each of them would begin with "null/". Assigning a new
 * URL_PREFIX after construction changes none of the other fields, because their strings were
 * already joined.
 */
public class HttpURL extends HttpBase {

	// Server prefix
	public String URL_PREFIX = URL_HOST + "/" + WEB_NAME + "/" + CONSUMER;

	// ============================================ Register
	// =======================================
    public String URL_REGISTER_EMAIL = URL_PREFIX + "/user/register";
	public String URL_REGISTER_PHONE = URL_PREFIX + "/user/register/phone";
    public String URL_RESEND_MAIL = URL_PREFIX + "/user/register/remind";
    /**
     * The registration code is requested under "/user/register", while the two password-recovery
     * codes below are requested under "/password".
     */
    public String URL_PHONE_VERIFICATION_CODE = URL_PREFIX + "/user/register/phone/request/verificationCode";
    public String URL_PASSWORD_PHONE_VERIFICATION_CODE = URL_PREFIX + "/password/phone/request/verificationCode";
    public String URL_PASSWORD_EMAIL_VERIFICATION_CODE = URL_PREFIX + "/password/email/request/verificationCode";
    /**
     * Despite VERIFICATION_CODE in their names, this field and the next point at the reset paths
     * "/password/phone/reset" and "/password/email/reset", not at a code request.
     */
    public String URL_PASSWORD_CHANGE_PHONE_VERIFICATION_CODE = URL_PREFIX + "/password/phone/reset";
    public String URL_PASSWORD_CHANGE_EMAIL_VERIFICATION_CODE = URL_PREFIX + "/password/email/reset";
    public String URL_VERIFICATION = URL_PREFIX + "/verification";
	/**
	 * Student verification is under "/class/student", separate from the plain "/verification" path
	 * of URL_VERIFICATION.
	 */
	public String URL_STUDENT_VERIFICATION = URL_PREFIX + "/class/student/verification";

    // ============================================ Login
	// ========================================
    public String URL_SECURITY_LOGIN = URL_PREFIX + "/security_login";
	public String URL_SECURITY_LOGOUT = URL_PREFIX + "/security_logout";
	public String URL_LOGIN_EMAIL = URL_PREFIX + "/login/email";

	// ============================================ Message
	// ========================================
	public String URL_MESSAGE = URL_PREFIX + "/message/get";
	/**
	 * New messages have their own path, "/message/new/get", next to the general "/message/get" of
	 * URL_MESSAGE.
	 */
	public String URL_NEW_MESSAGE = URL_PREFIX + "/message/new/get";
	public String URL_MESSAGE_ACKNOWLEDGE = URL_PREFIX + "/message/acknowledge";
    public String URL_MESSAGE_DELETE = URL_PREFIX + "/message/delete";
	// ============================================ Exam
	// ===========================================
	public String URL_EXAMINATION_HISTORY_STUDENT = URL_PREFIX
			+ "/examination/history/student/list";
    public String URL_EXAMINATION_SUBJECT_LIST = URL_PREFIX + "/examination/subject/list";
    public String URL_EXAMINATION_TEACHER_SUBJECT_LIST = URL_PREFIX + "/examination/teacher/subject/list";
	/**
	 * The trailing slash lets an examination id be appended directly; for example,
	 * URL_EXAMINATION_BY_ID + 42 gives URL_PREFIX + "/examination/get/42".
	 */
	public String URL_EXAMINATION_BY_ID = URL_PREFIX + "/examination/get/";
    public String URL_EXAMINATION_HISTORY_TEACHER = URL_PREFIX + "/examination/history/teacher/list";
    public String URL_EXAMINATION_HISTORY_FRIEND = URL_PREFIX + "/examination/history/friend/list";
    public String URL_EXAMINATION_SCORE_STUDENT = URL_PREFIX + "/examination/score/student";
	public String URL_EXAMINATION_SCORE_FRIEND = URL_PREFIX + "/examination/score/friend";
    /**
     * The friend failure-rate statistics are split by the segments "object" and "subject", the
     * same split used by the class-level and student-level pairs further down.
     */
    public String URL_EXAMINATION_FAILURERATE_OBJECT_FRIEND = URL_PREFIX + "/examination/failureRate/object/friend/statistic";
    public String URL_EXAMINATION_FAILURERATE_SUBJECT_FRIEND = URL_PREFIX + "/examination/failureRate/subject/friend/statistic";
    public String URL_EXAMINATION_ANSWER_STUDENT = URL_PREFIX + "/examination/answer/student/get";
    public String URL_EXAMINATION_ANSWER_FRIEND = URL_PREFIX + "/？？？？？";
    /**
     * Holds the same path as URL_EXAMINATION_ANSWER_STUDENT, so both fields address one endpoint.
     */
    public String URL_EXAMINATION_SCORE_LIST = URL_PREFIX + "/examination/answer/student/get";
	public String URL_EXAMINATION_STUDENT_DELETE = URL_PREFIX + "/examination/student/delete";
    public String URL_EXAMINATION_TEACHER_DELETE = URL_PREFIX + "/examination/teacher/delete";
	public String URL_EXAMINATION_TEACHER_PUBLISH = URL_PREFIX + "/examination/publish";
    /**
     * The export path is under "/report/export" rather than "/examination", even though the field
     * sits in the exam group.
     */
    public String URL_EXAMINATION_TEACHER_EXPORT = URL_PREFIX + "/report/export/examination/email";
	public String URL_EXAMINATION_QUESTION_TEACHER = URL_PREFIX + "/examination/question/teacher/get";
	public String URL_EXAMINATION_QUESTION_LIST_STUDENT = URL_PREFIX + "/examination/question/list/student";
	public String URL_EXAMINATION_QUESTION_STUDENT_ANSWERS_COUNT = URL_PREFIX
			+ "/examination/question/student/answers/count";
	/**
	 * Ends with a slash so that an identifier can be appended, like URL_EXAMINATION_BY_ID.
	 */
	public String URL_EXAMINATION_STUDENT_ANSWER = URL_PREFIX + "/examination/student/answer/get/";
	public String URL_EXAMINATION_SCORE_STATISTIC = URL_PREFIX + "/examination/score/statistic";
	public String URL_EXAMINATION_CLASS_LIST = URL_PREFIX + "/examination/class/list";
	public String URL_EXAMINATION_CHECK_STATUS = URL_PREFIX + "/examination/check/status";

	// customized Exam
	public String URL_EXAMINATION_CUSTOMIZED_ADD = URL_PREFIX + "/examination/topics/customized/add";
	/**
	 * The add, delete, list and statistic addresses for customized topics share the prefix
	 * "/examination/topics/customized".
	 */
	public String URL_EXAMINATION_CUSTOMIZED_DETELE = URL_PREFIX + "/examination/topics/customized/delete";
	public String URL_EXAMINATION_CUSTOMIZED_LIST = URL_PREFIX + "/examination/topics/customized/list";
	public String URL_EXAMINATION_CUSTOMIZED_STATISTIC = URL_PREFIX + "/examination/topics/customized/statistic/get";
    public String URL_EXAMINATION_TOPIC_NUMBERS = URL_PREFIX + "/examination/topics/numbers";
    /**
     * Although grouped with the exam addresses, this path is "/software/version/list", outside
     * "/examination".
     */
    public String URL_SOFTWARE_VERSION_GET = URL_PREFIX + "/software/version/list";
    // statistic
    public String URL_EXAMINATION_CLASS_STATISTIC = URL_PREFIX + "/examination/score/class/statistic";
	/**
	 * These are class-level failure rates; the student-level pair two lines below differs only in
	 * the "student" segment.
	 */
	public String URL_EXAMINATION_FAILURERATE_OBJECT = URL_PREFIX + "/examination/failureRate/object/class/statistic";
	public String URL_EXAMINATION_FAILURERATE_SUBJECTIVE = URL_PREFIX+ "/examination/failureRate/subject/class/statistic";
	public String URL_STUDENT_EXAMINATION_FAILURERATE_OBJECT = URL_PREFIX + "/examination/failureRate/object/student/statistic";
	public String URL_STUDENT_EXAMINATION_FAILURERATE_SUBJECTIVE = URL_PREFIX + "/examination/failureRate/subject/student/statistic";

	// ============================================ UserSetting
	// ====================================
	public String URL_USER_GET = URL_PREFIX + "/userSetting/get";
	public String URL_USER_UPDATE = URL_PREFIX + "/userSetting/update";
	public String URL_USER_PASSWORD = URL_PREFIX + "/userSetting/password";
	public String URL_USER_PHONE = URL_PREFIX + "/userSetting/update/phoneno";
	public String URL_USER_EMAIL = URL_PREFIX + "/userSetting/update/email";
	/**
	 * URL_USER_FRIEND is the bare path that the nickname, invite, accept and delete addresses
	 * below extend with one more segment.
	 */
	public String URL_USER_FRIEND = URL_PREFIX + "/userSetting/friend";
	public String URL_USER_SEARCH = URL_PREFIX + "/userSetting/search";
	public String URL_USER_ROLE_UPDATE = URL_PREFIX + "/userSetting/role/update";
	public String URL_USER_FRIEND_NICKNAME = URL_PREFIX + "/userSetting/friend/nickname";
	public String URL_USER_FRIEND_INVITE = URL_PREFIX + "/userSetting/friend/invite";
	public String URL_USER_FRIEND_ACCEPT = URL_PREFIX + "/userSetting/friend/accept";
	public String URL_USER_FRIEND_DELETE = URL_PREFIX + "/userSetting/friend/delete";
	public String URL_USER_feedback = URL_PREFIX + "/userSetting/feedback/add";

	// ============================================ Class
	// =======================================
	public String URL_TEACHER_CLASS_LIST = URL_PREFIX + "/class/list";
	/**
	 * Teachers list classes at "/class/list", while students use the separate
	 * "/class/studentClass/list".
	 */
	public String URL_STUDENT_CLASS_LIST = URL_PREFIX + "/class/studentClass/list";
	public String URL_CLASS_GET = URL_PREFIX + "/class/get";
	public String URL_CLASS_CREATE = URL_PREFIX + "/class/create";
	public String URL_CLASS_UPDATE = URL_PREFIX + "/class/update";
	public String URL_CLASS_STUDENT_ADD = URL_PREFIX + "/class/student/add";
	public String URL_CLASS_STUDENT_DELETE = URL_PREFIX + "/class/student/delete";
	public String URL_CLASS_STUDENT_UPDATE = URL_PREFIX + "/class/student/update";
	public String URL_CLASS_STUDENT_LIST = URL_PREFIX + "/class/student/list";
	/**
	 * The field named URL_CLASS_STUDENT_NAME points at "/class/student/validate".
	 */
	public String URL_CLASS_STUDENT_NAME = URL_PREFIX + "/class/student/validate";
	public String URL_CLASS_DELETE = URL_PREFIX + "/class/delete";

	// join class
	public String URL_CLASS_STUDENT_JOIN = URL_PREFIX + "/class/student/join";
	/**
	 * A separate endpoint, "/class/student/join2", and not another name for
	 * URL_CLASS_STUDENT_JOIN.
	 */
	public String URL_CLASS_STUDENT_JOIN2 = URL_PREFIX + "/class/student/join2";
	/**
	 * "/class/student/remove" is a different path from "/class/student/delete" in
	 * URL_CLASS_STUDENT_DELETE.
	 */
	public String URL_CLASS_STUDENT_REMOVE = URL_PREFIX + "/class/student/remove";
	// classin url
	public String URL_CLASS_ROSTER = URL_PREFIX + "/class/roster";
	public String URL_CLASS_FOLLOW = URL_PREFIX + "/class/follow";
	public String URL_CLASS_UNFOLLOW = URL_PREFIX + "/class/unfollow";
	// ============================================ teacher Question
	// ===================================
	public String URL_NEW_QUESTION_TEACHER_LIST = URL_PREFIX
			+ "/new/question/teacher/list";
	public String URL_NEW_QUESTION_UPLOAD = URL_PREFIX
			+ "/new/question/image/upload";
	public String URL_NEW_QUESTION_IMAGE_CUT = URL_PREFIX
			+ "/new/question/image/cut";
	public String URL_NEW_QUESTION_ADD_IMAGE = URL_PREFIX
			+ "/new/question/add/image";
	public String URL_NEW_QUESTION_NOS = URL_PREFIX + "/new/question/nos";
	public String URL_NEW_QUESTION_UPDATE = URL_PREFIX + "/new/question/update";
	public String URL_NEW_QUESTION_DELETE = URL_PREFIX + "/new/question/delete";
	/**
	 * Tag and favorite operations for teacher questions are under "/custom/questionLib", not
	 * "/new/question".
	 */
	public String URL_NEW_QUESTION_TAG_LIST = URL_PREFIX
			+ "/custom/questionLib/tag/list";
	public String URL_NEW_QUESTION_TAG_DELETE = URL_PREFIX
			+ "/custom/questionLib/tag/delete";
	public String URL_NEW_QUESTION_TAG_UPDATE = URL_PREFIX
			+ "/custom/questionLib/tag/update";
	public String URL_NEW_QUESTION_TEACHER_FARORITE = URL_PREFIX
			+ "/custom/questionLib/favorite";
	public String URL_NEW_QUESTION_TEACHER_UNFARORITE = URL_PREFIX
			+ "/custom/questionLib/unfavorite";
	public String URL_NEW_QUESTION_TEACHER_TAG_QUESTION = URL_PREFIX
			+ "/custom/questionLib/tag/questions";

	// ============================================ Question Lib
	// ===================================
	public String URL_QUESTIONLIB_LIST = URL_PREFIX + "/questionLib/list";
	public String URL_QUESTIONLIB_QUESTION_LIST = URL_PREFIX
			+ "/questionLib/question/list";
	public String URL_QUESTIONLIB_QUESTION_DELETE = URL_PREFIX
			+ "/questionLib/question/delete";
	public String URL_QUESTIONLIB_QUESTION_ADD = URL_PREFIX
			+ "/questionLib/question/add";
	public String URL_QUESTIONLIB_QUESTION_UPDATE = URL_PREFIX
			+ "/questionLib/question/update";
	public String URL_QUESTIONLIB_DELETE = URL_PREFIX
			+ "/questionLib/delete";
	public String URL_QUESTIONLIB_TAG_UPDATE = URL_PREFIX
			+ "/questionLib/tag/update";
	public String URL_QUESTIONLIB_UPDATE = URL_PREFIX
			+ "/questionLib/update";

	// ============================================ Mistake Notebook
	// ===================================
	public String URL_MISTAKE_NOTEBOOK_FRIEND_LIST = URL_PREFIX
			+ "/mistakeNotebook/list/";
	/**
	 * URL_MISTAKE_NOTEBOOK_FRIEND_LIST above ends in "/mistakeNotebook/list/" with a slash for an
	 * appended segment, while URL_MISTAKE_NOTEBOOK_LIST has none. This friend question list
	 * instead ends with "/friend".
	 */
	public String URL_QUESTION_FRIEND_LIST = URL_PREFIX
			+ "/mistakeNotebook/question/list/friend";
	public String URL_MISTAKE_NOTEBOOK_LIST = URL_PREFIX
			+ "/mistakeNotebook/list";
	public String URL_QUESTION_LIST = URL_PREFIX
			+ "/mistakeNotebook/question/list";
	public String URL_MISTAKE_NOTEBOOK_GET = URL_PREFIX
			+ "/mistakeNotebook/get";
	public String URL_MISTAKE_NOTEBOOK_QUESTION_DELETE = URL_PREFIX
			+ "/mistakeNotebook/question/delete";
	public String URL_MISTAKE_NOTEBOOK_QUESTION_ADD = URL_PREFIX
			+ "/mistakeNotebook/question/add";
	public String URL_MISTAKE_NOTEBOOK_QUESTION_UPDATE = URL_PREFIX
			+ "/mistakeNotebook/question/update";
	public String URL_MISTAKE_NOTEBOOK_DELETE = URL_PREFIX
			+ "/mistakeNotebook/delete";
	public String URL_MISTAKE_NOTEBOOK_NEW = URL_PREFIX
			+ "/mistakeNotebook/new";
	public String URL_MISTAKE_NOTEBOOK_TAB_NEW = URL_PREFIX
			+ "/mistakeNotebook/tab/new";
	public String URL_MISTAKE_NOTEBOOK_TAB_UPDATE = URL_PREFIX
			+ "/mistakeNotebook/tab/update";
	public String URL_MISTAKE_NOTEBOOK_TAB_DELETE = URL_PREFIX
			+ "/mistakeNotebook/tab/delete";
	public String URL_MISTAKE_NOTEBOOK_UPDATE = URL_PREFIX
			+ "/mistakeNotebook/update";
    /**
     * Grouped with the notebook addresses, but the path is under "/examination/question".
     */
    public String URL_GET_QUESTION = URL_PREFIX + "/examination/question/get";
	// ============================================ Image
	// ========================================
	public String URL_IMAGE_GET = URL_PREFIX + "/image/get/file/";
	/**
	 * URL_IMAGE_GET above ends in "/image/get/file/", so a file segment is appended to it; uploads
	 * go to this separate "/image/upload" path.
	 */
	public String URL_IMAGE_UPDATE = URL_PREFIX + "/image/upload";

	// ============================================ Paper Teacher
	// ===================================
	public String URL_SERIES_NO_GET = URL_PREFIX + "/seriesNo/get";
	public String URL_SERIES_NO_UPDATE = URL_PREFIX + "/seriesNo/update";
	public String URL_SERIES_NO_BIND = URL_PREFIX + "/answerReaders/bind";
	public String URL_USE_TERMS_ACTIVATE = URL_PREFIX + "/answerReaders/bind/terms";

	public String URL_GUIDELINE_LIST = URL_PREFIX + "/guideline/list";

	/**
	 * --------------------------------------------------------
	 * Reckoning examination url
	 * --------------------------------------------------------
	 */
	
	// Basic info
	public String URL_E_BASICINFO_CREATE = URL_PREFIX + "/examination/basicinfo/create";
	public String URL_E_BASICINFO_UPDATE = URL_PREFIX + "/examination/basicinfo/update";
	public String URL_E_BASICINFO_UPLOAD = URL_PREFIX + "/examination/basicinfo/upload";
	/**
	 * Like the topics, standard answers and student answers GET addresses below, this ends with a
	 * slash so that an identifier can be appended.
	 */
	public String URL_E_BASICINFO_GET = URL_PREFIX + "/examination/basicinfo/get/";
	// Topics
	public String URL_E_TOPICS_UPLOAD = URL_PREFIX + "/examination/topics/upload";
	public String URL_E_TOPICS_GET = URL_PREFIX + "/examination/topics/get/";
	// Standard answers
	public String URL_E_STANDARDANSWERS_UPLOAD = URL_PREFIX + "/examination/standardanswers/upload";
	public String URL_E_STANDARDANSWERS_GET = URL_PREFIX + "/examination/standardanswers/get/";
	// Teacher share
    public String URL_E_TEACHER_SHARE_GET = URL_PREFIX + "/examination/share/teacher/record/list";
    /**
     * The last examination is fetched under "/examination/basicinfo", not under the share-record
     * paths beside it.
     */
    public String URL_E_TEACHER_GET_LAST_EXAMIANTION = URL_PREFIX + "/examination/basicinfo/last/get";
    public String URL_E_TEACHER_SHARE_DELETE = URL_PREFIX + "/examination/share/teacher/record/delete";
    // Student answers
	public String URL_E_STUDENTANSWERS_UPLOAD = URL_PREFIX + "/examination/studentanswers/upload";
	public String URL_E_STUDENTANSWERS_GET = URL_PREFIX + "/examination/studentanswers/get/";
	// Get aggregate
	public String URL_E_AGGREGATE_GET = URL_PREFIX + "/examination/aggregate/get";
	// Subject switch
	public String URL_E_SUBJECT_SWITCH = URL_PREFIX + "/examination/subject/flag/change";
	// Statistic job
	public String URL_STATISTIC_JOB = URL_PREFIX + "/examination/statistic/executeStatisticJob";
	/**
	 * "{examId}" is not filled in here, so a caller must replace it. For example, substituting 7
	 * gives URL_PREFIX + "/oss/7/errorInfo"; otherwise the braces are sent literally.
	 */
	public String URL_PROOFEADING_LIST = URL_PREFIX + "/oss/{examId}/errorInfo"; 
	/**
	 * Both "{examId}" and "{studentNo}" must be replaced before use.
	 */
	public String URL_PROOFREAD_STUDENT_CORRECT = URL_PREFIX + "/oss/{examId}/{studentNo}/answer"; 
	
	/**
	 * This placeholder is named "{examinationId}" rather than "{examId}", so a replacement keyed
	 * on "{examId}" leaves it untouched.
	 */
	public String URL_getAllSubTopics = URL_PREFIX + "/examination/topics/getAllSubTopics/{examinationId}"; 
	
	//new自动出卷URL
	public String URL_creation_new = URL_PREFIX + "/examination/creation";
	/**
	 * The placeholder sits in the middle of the path, so it must be replaced rather than having an
	 * id appended at the end.
	 */
	public String URL_GetLastExamInfo = URL_PREFIX + "/examination/{examId}/last/questionType/information";
}
