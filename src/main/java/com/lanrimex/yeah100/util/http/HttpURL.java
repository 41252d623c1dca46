/*
 * Holds the server endpoint addresses the client posts to, each built as an instance field by
 * appending a fixed path to one shared prefix. The prefix joins three static parts reached through
 * the class, URL_HOST, WEB_NAME and CONSUMER, with slashes between them, and every other field
 * here is derived from it when an object is created. Request builders read these fields by simple
 * name, so changing one of the three parts moves every endpoint at once. Fields that end with a
 * slash are bases that get a trailing segment appended; the rest are used as they stand.
 */
package com.lanrimex.yeah100.util.http;

public class HttpURL extends HttpBase {
	/**
	 * Must stay above every field that uses it: the others name it by simple name in their
	 * initializers, Java rejects such a forward reference, and instance initializers run top to
	 * bottom, so it has to be set before they read it. Being an instance field, it is built again
	 * for each object.
	 */
	public String URL_PREFIX = HttpURL.URL_HOST + "/" + HttpURL.WEB_NAME + "/" + HttpURL.CONSUMER;

	/**
	 * Email and phone registration differ only by the trailing /phone segment, so the phone form
	 * resolves to URL_HOST/WEB_NAME/CONSUMER/user/register/phone.
	 */
	public String URL_REGISTER_EMAIL = URL_PREFIX + "/user/register";
	public String URL_REGISTER_PHONE = URL_PREFIX + "/user/register/phone";
	/**
	 * Sits under the same /user/register path as the two registration endpoints and only adds
	 * /remind.
	 */
	public String URL_RESEND_MAIL = URL_PREFIX + "/user/register/remind";
	/**
	 * The code request under /user/register serves sign-up, while the two /password ones serve
	 * password reset and pair with the /password/.../reset fields just below.
	 */
	public String URL_PHONE_VERIFICATION_CODE = URL_PREFIX + "/user/register/phone/request/verificationCode";
	public String URL_PASSWORD_PHONE_VERIFICATION_CODE = URL_PREFIX + "/password/phone/request/verificationCode";
	public String URL_PASSWORD_EMAIL_VERIFICATION_CODE = URL_PREFIX + "/password/email/request/verificationCode";
	/**
	 * Despite the VERIFICATION_CODE in their names, these two point at the reset paths themselves,
	 * not at code requests.
	 */
	public String URL_PASSWORD_CHANGE_PHONE_VERIFICATION_CODE = URL_PREFIX + "/password/phone/reset";
	public String URL_PASSWORD_CHANGE_EMAIL_VERIFICATION_CODE = URL_PREFIX + "/password/email/reset";

	public String URL_VERIFICATION = URL_PREFIX + "/verification";
	public String URL_STUDENT_VERIFICATION = URL_PREFIX + "/class/student/verification";
	/**
	 * Login and logout use an underscore in security_login and security_logout rather than the
	 * camel case used elsewhere, so any copy of these paths must keep that spelling.
	 */
	public String URL_SECURITY_LOGIN = URL_PREFIX + "/security_login";
	public String URL_SECURITY_LOGOUT = URL_PREFIX + "/security_logout";
	/**
	 * Despite its name, this is the path the email-based password lookup posts to.
	 */
	public String URL_LOGIN_EMAIL = URL_PREFIX + "/login/email";
	public String URL_MESSAGE = URL_PREFIX + "/message/get";
	public String URL_NEW_MESSAGE = URL_PREFIX + "/message/new/get";
	public String URL_MESSAGE_ACKNOWLEDGE = URL_PREFIX + "/message/acknowledge";
	public String URL_MESSAGE_DELETE = URL_PREFIX + "/message/delete";

	/**
	 * History, score and failure-rate paths come in student, teacher, friend and class variants
	 * that differ in a single segment, so picking the wrong field still gives a well-formed URL.
	 */
	public String URL_EXAMINATION_HISTORY_STUDENT = URL_PREFIX + "/examination/history/student/list";
	public String URL_EXAMINATION_SUBJECT_LIST = URL_PREFIX + "/examination/subject/list";
	public String URL_EXAMINATION_TEACHER_SUBJECT_LIST = URL_PREFIX + "/examination/teacher/subject/list";
	/**
	 * Ends with a slash, so text appended to it becomes the last path segment.
	 */
	public String URL_EXAMINATION_BY_ID = URL_PREFIX + "/examination/get/";
	public String URL_EXAMINATION_HISTORY_TEACHER = URL_PREFIX + "/examination/history/teacher/list";
	public String URL_EXAMINATION_HISTORY_FRIEND = URL_PREFIX + "/examination/history/friend/list";
	public String URL_EXAMINATION_SCORE_STUDENT = URL_PREFIX + "/examination/score/student";
	public String URL_EXAMINATION_SCORE_FRIEND = URL_PREFIX + "/examination/score/friend";
	public String URL_EXAMINATION_FAILURERATE_OBJECT_FRIEND = URL_PREFIX
			+ "/examination/failureRate/object/friend/statistic";

	public String URL_EXAMINATION_FAILURERATE_SUBJECT_FRIEND = URL_PREFIX
			+ "/examination/failureRate/subject/friend/statistic";

	public String URL_EXAMINATION_ANSWER_STUDENT = URL_PREFIX + "/examination/answer/student/get";
	public String URL_EXAMINATION_ANSWER_FRIEND = URL_PREFIX + "/？？？？？";

	/**
	 * Resolves to exactly the same path as URL_EXAMINATION_ANSWER_STUDENT, so both fields reach
	 * one endpoint.
	 */
	public String URL_EXAMINATION_SCORE_LIST = URL_PREFIX + "/examination/answer/student/get";
	public String URL_EXAMINATION_STUDENT_DELETE = URL_PREFIX + "/examination/student/delete";
	public String URL_EXAMINATION_TEACHER_DELETE = URL_PREFIX + "/examination/teacher/delete";
	public String URL_EXAMINATION_TEACHER_PUBLISH = URL_PREFIX + "/examination/publish";
	/**
	 * Export lives under /report rather than /examination, unlike its neighbours.
	 */
	public String URL_EXAMINATION_TEACHER_EXPORT = URL_PREFIX + "/report/export/examination/email";
	public String URL_EXAMINATION_QUESTION_TEACHER = URL_PREFIX + "/examination/question/teacher/get";
	public String URL_EXAMINATION_QUESTION_LIST_STUDENT = URL_PREFIX + "/examination/question/list/student";
	public String URL_EXAMINATION_QUESTION_STUDENT_ANSWERS_COUNT = URL_PREFIX
			+ "/examination/question/student/answers/count";
	/**
	 * Another slash-terminated base; the appended text forms the final segment.
	 */
	public String URL_EXAMINATION_STUDENT_ANSWER = URL_PREFIX + "/examination/student/answer/get/";
	public String URL_EXAMINATION_SCORE_STATISTIC = URL_PREFIX + "/examination/score/statistic";

	public String URL_EXAMINATION_CLASS_LIST = URL_PREFIX + "/examination/class/list";
	public String URL_EXAMINATION_CHECK_STATUS = URL_PREFIX + "/examination/check/status";
	public String URL_EXAMINATION_CUSTOMIZED_ADD = URL_PREFIX + "/examination/topics/customized/add";
	public String URL_EXAMINATION_CUSTOMIZED_DETELE = URL_PREFIX + "/examination/topics/customized/delete";
	public String URL_EXAMINATION_CUSTOMIZED_LIST = URL_PREFIX + "/examination/topics/customized/list";
	public String URL_EXAMINATION_CUSTOMIZED_STATISTIC = URL_PREFIX + "/examination/topics/customized/statistic/get";
	public String URL_EXAMINATION_TOPIC_NUMBERS = URL_PREFIX + "/examination/topics/numbers";
	/**
	 * Sits among the examination paths but uses its own /software segment.
	 */
	public String URL_SOFTWARE_VERSION_GET = URL_PREFIX + "/software/version/list";

	/**
	 * The class and student failure-rate paths differ only in the class or student segment; object
	 * and subject are the two halves, matching the OBJECT and SUBJECTIVE field names.
	 */
	public String URL_EXAMINATION_CLASS_STATISTIC = URL_PREFIX + "/examination/score/class/statistic";
	public String URL_EXAMINATION_FAILURERATE_OBJECT = URL_PREFIX
			+ "/examination/failureRate/object/class/statistic";
	public String URL_EXAMINATION_FAILURERATE_SUBJECTIVE = URL_PREFIX
			+ "/examination/failureRate/subject/class/statistic";

	public String URL_STUDENT_EXAMINATION_FAILURERATE_OBJECT = URL_PREFIX
			+ "/examination/failureRate/object/student/statistic";
	public String URL_STUDENT_EXAMINATION_FAILURERATE_SUBJECTIVE = URL_PREFIX
			+ "/examination/failureRate/subject/student/statistic";

	// 获取信息
	public String URL_USER_GET = URL_PREFIX + "/userSetting/get";

	// 更新信息
	public String URL_USER_UPDATE = URL_PREFIX + "/userSetting/update";
	// 更新密码
	public String URL_USER_PASSWORD = URL_PREFIX + "/userSetting/password";
	// 更新好友
	public String URL_USER_FRIEND = URL_PREFIX + "/userSetting/friend";
	// 查找好友
	public String URL_USER_SEARCH = URL_PREFIX + "/userSetting/search";
	// 更新角色
	public String URL_USER_ROLE_UPDATE = URL_PREFIX + "/userSetting/role/update";
	// 更新备注
	public String URL_USER_FRIEND_NICKNAME = URL_PREFIX + "/userSetting/friend/nickname";
	// 邀请好友
	public String URL_USER_FRIEND_INVITE = URL_PREFIX + "/userSetting/friend/invite";
	// 接收好友
	public String URL_USER_FRIEND_ACCEPT = URL_PREFIX + "/userSetting/friend/accept";
	// 删除好友
	public String URL_USER_FRIEND_DELETE = URL_PREFIX + "/userSetting/friend/delete";
	// 反馈
	public String URL_USER_feedback = URL_PREFIX + "/userSetting/feedback/add";

	// 获取班级
	public String URL_TEACHER_CLASS_LIST = URL_PREFIX + "/class/list";
	// 获取班级(学生)
	public String URL_STUDENT_CLASS_LIST = URL_PREFIX + "/class/studentClass/list";
	// 获取班级
	public String URL_CLASS_GET = URL_PREFIX + "/class/get";
	// 新建班级
	public String URL_CLASS_CREATE = URL_PREFIX + "/class/create";
	// 编辑班级
	public String URL_CLASS_UPDATE = URL_PREFIX + "/class/update";
	// 添加学生
	public String URL_CLASS_STUDENT_ADD = URL_PREFIX + "/class/student/add";
	// 删除学生
	public String URL_CLASS_STUDENT_DELETE = URL_PREFIX + "/class/student/delete";
	// 修改学生
	public String URL_CLASS_STUDENT_UPDATE = URL_PREFIX + "/class/student/update";
	// 班级学生列表
	public String URL_CLASS_STUDENT_LIST = URL_PREFIX + "/class/student/list";
	// 验证学生
	public String URL_CLASS_STUDENT_NAME = URL_PREFIX + "/class/student/validate";
	// 删除班级
	public String URL_CLASS_DELETE = URL_PREFIX + "/class/delete";
	// 学生加入班级
	public String URL_CLASS_STUDENT_JOIN = URL_PREFIX + "/class/student/join";
	/**
	 * Differs from the join path above only by its trailing 2, so the two are easy to swap by
	 * mistake.
	 */
	public String URL_CLASS_STUDENT_JOIN2 = URL_PREFIX + "/class/student/join2";
	// 学生从班级退出
	public String URL_CLASS_STUDENT_REMOVE = URL_PREFIX + "/class/student/remove";
	// 获取班级花名册
	public String URL_CLASS_ROSTER = URL_PREFIX + "/class/roster";
	// 关注班级
	public String URL_CLASS_FOLLOW = URL_PREFIX + "/class/follow";
	// 删除关注的班级
	public String URL_CLASS_UNFOLLOW = URL_PREFIX + "/class/unfollow";

	// 题库
	public String URL_QUESTIONLIB_LIST = URL_PREFIX + "/questionLib/list";
	// 题目列表
	public String URL_QUESTIONLIB_QUESTION_LIST = URL_PREFIX + "/questionLib/question/list";
	// 删除题目
	public String URL_QUESTIONLIB_QUESTION_DELETE = URL_PREFIX + "/questionLib/question/delete";
	// 题库添加题目
	public String URL_QUESTIONLIB_QUESTION_ADD = URL_PREFIX + "/questionLib/question/add";
	// 修改题目
	public String URL_QUESTIONLIB_QUESTION_UPDATE = URL_PREFIX + "/questionLib/question/update";
	// 删除题库
	public String URL_QUESTIONLIB_DELETE = URL_PREFIX + "/questionLib/delete";
	// 修改题库标签
	public String URL_QUESTIONLIB_TAG_UPDATE = URL_PREFIX + "/questionLib/tag/update";
	// 修改题库
	public String URL_QUESTIONLIB_UPDATE = URL_PREFIX + "/questionLib/update";
	// 好友错题本列表
	public String URL_MISTAKE_NOTEBOOK_FRIEND_LIST = URL_PREFIX + "/mistakeNotebook/list/";

	// 查询好友每一个题目信息
	public String URL_QUESTION_FRIEND_LIST = URL_PREFIX + "/mistakeNotebook/question/list/friend";


	// 错题本列表
	public String URL_MISTAKE_NOTEBOOK_LIST = URL_PREFIX + "/mistakeNotebook/list";
	// 错题列表
	public String URL_QUESTION_LIST = URL_PREFIX + "/mistakeNotebook/question/list";
	// 错题本详情
	public String URL_MISTAKE_NOTEBOOK_GET = URL_PREFIX + "/mistakeNotebook/get";
	// 删除错题
	public String URL_MISTAKE_NOTEBOOK_QUESTION_DELETE = URL_PREFIX + "/mistakeNotebook/question/delete";
	// 错题本添加题目
	public String URL_MISTAKE_NOTEBOOK_QUESTION_ADD = URL_PREFIX + "/mistakeNotebook/question/add";
	// 修改题目
	public String URL_MISTAKE_NOTEBOOK_QUESTION_UPDATE = URL_PREFIX + "/mistakeNotebook/question/update";
	// 删除错题本
	public String URL_MISTAKE_NOTEBOOK_DELETE = URL_PREFIX + "/mistakeNotebook/delete";
	// 新建错题本
	public String URL_MISTAKE_NOTEBOOK_NEW = URL_PREFIX + "/mistakeNotebook/new";
	// 错题本添加TAB
	public String URL_MISTAKE_NOTEBOOK_TAB_NEW = URL_PREFIX + "/mistakeNotebook/tab/new";
	// 错题本修改TAB
	public String URL_MISTAKE_NOTEBOOK_TAB_UPDATE = URL_PREFIX + "/mistakeNotebook/tab/update";
	// 错题本删除TAB
	public String URL_MISTAKE_NOTEBOOK_TAB_DELETE = URL_PREFIX + "/mistakeNotebook/tab/delete";
	// 修改错题本
	public String URL_MISTAKE_NOTEBOOK_UPDATE = URL_PREFIX + "/mistakeNotebook/update";

	/**
	 * Lives under /examination/question even though it follows the mistake-notebook group.
	 */
	public String URL_GET_QUESTION = URL_PREFIX + "/examination/question/get";

	/**
	 * Ends with a slash for an appended file segment, while URL_IMAGE_UPDATE, despite its name,
	 * points at /image/upload.
	 */
	public String URL_IMAGE_GET = URL_PREFIX + "/image/get/file/";
	public String URL_IMAGE_UPDATE = URL_PREFIX + "/image/upload";

	public String URL_SERIES_NO_GET = URL_PREFIX + "/seriesNo/get";
	public String URL_SERIES_NO_UPDATE = URL_PREFIX + "/seriesNo/update";

	/**
	 * Both bind paths live under /answerReaders although the first field is named after series
	 * numbers; the terms path only adds /terms.
	 */
	public String URL_SERIES_NO_BIND = URL_PREFIX + "/answerReaders/bind";
	public String URL_USE_TERMS_ACTIVATE = URL_PREFIX + "/answerReaders/bind/terms";

	public String URL_GUIDELINE_LIST = URL_PREFIX + "/guideline/list";

	// ***************考试相关*********************
	public String URL_E_BASICINFO_UPLOAD = URL_PREFIX + "/examination/basicinfo/upload";
	/**
	 * The GET fields in this block end with a slash for an appended segment and their UPLOAD
	 * partners do not, so each upload and get pair differs only in its last part.
	 */
	public String URL_E_BASICINFO_GET = URL_PREFIX + "/examination/basicinfo/get/";
	public String URL_E_TOPICS_UPLOAD = URL_PREFIX + "/examination/topics/upload";
	public String URL_E_TOPICS_GET = URL_PREFIX + "/examination/topics/get/";
	public String URL_E_STANDARDANSWERS_UPLOAD = URL_PREFIX + "/examination/standardanswers/upload";
	public String URL_E_STANDARDANSWERS_GET = URL_PREFIX + "/examination/standardanswers/get/";
	public String URL_E_TEACHER_SHARE_GET = URL_PREFIX + "/examination/share/teacher/record/list";
	/**
	 * Reads under /basicinfo/last/get with no trailing slash, unlike URL_E_BASICINFO_GET.
	 */
	public String URL_E_TEACHER_GET_LAST_EXAMIANTION = URL_PREFIX + "/examination/basicinfo/last/get";
	public String URL_E_TEACHER_SHARE_DELETE = URL_PREFIX + "/examination/share/teacher/record/delete";
	public String URL_E_STUDENTANSWERS_UPLOAD = URL_PREFIX + "/examination/studentanswers/upload";
	public String URL_E_STUDENTANSWERS_GET = URL_PREFIX + "/examination/studentanswers/get/";
	public String URL_E_AGGREGATE_GET = URL_PREFIX + "/examination/aggregate/get";
	public String URL_E_SUBJECT_SWITCH = URL_PREFIX + "/examination/subject/flag/change";

	/**
	 * New endpoints can be added after this one; any field placed below URL_PREFIX initializes
	 * correctly.
	 */
	public String URL_STATISTIC_JOB = URL_PREFIX + "/examination/statistic/executeStatisticJob";

}
