/*
 * Holds the server endpoint addresses as string constants, each built by appending a path to one
 * shared base address. Most entries are complete addresses. Some are templates with positional
 * placeholders such as %1$s, which callers fill with String.format before use, passing arguments
 * in the order the placeholder numbers give.
 */
package com.norvetra.base.model;

/**
 * Holds only static constants and no state. Templates with %d placeholders, such as
 * W_HOMEWORK_ONLINE with %2$d and %3$d, need integer arguments; passing a String there makes
 * String.format throw IllegalFormatConversionException. The %s placeholders accept any object
 * through its toString.
 */
public class BaseURL {
    /**
     * Every other constant here is this prefix plus a path. Because both parts are literals, each
     * result is a compile-time constant that Java inlines into the classes that read it, so code
     * compiled against an old prefix keeps the old address until it is recompiled. The prefix ends
     * with a slash, so each appended path starts without one; for example FEEDBACK_URL is the
     * prefix followed directly by feedback.ashx.
     */
    public static final String BASE_URL = "http://api.learning.example/api/";

    /**
     * 意见反馈
     */
    public static final String FEEDBACK_URL = BASE_URL + "feedback.ashx";

    /**
     * 版本更新
     */
    public static final String UPDATE_URL = BASE_URL + "GetNewVersion.ashx";

    /**
     * 登录
     */
    public static final String LOGIN = BASE_URL + "login_7_0.ashx";

    /**
     * 修改密码
     */
    public static final String CHANGE_PASSWORD = BASE_URL + "UpdatePassword_7_0.ashx";

    /**
     * 忘记密码
     */
    public static final String FORGET_PASSWORD = BASE_URL + "MobilePage/ResetPwd.aspx?clienttype=%1$s&oid=%2$s&key=%3$s";

    /**
     * 注册页面
     */
    public static final String REGISTER_WEB_PAGE = BASE_URL + "UserReg/%1$s";

    /**
     * 修改个人资料
     */
    public static final String CHANGE_USERINFO = BASE_URL + "UpdateUserInfo_7_0.ashx";

    /**
     * 上传用户头像
     */
    public static final String UPLOAD_USER_PHOTO = BASE_URL + "UpdateHeadImg_7_0.ashx";

    /**
     * 首页信息
     */
    public static final String GET_HOME_PAGE = BASE_URL + "GetHomePage_7_0.ashx";

    /**
     * A plain address with no placeholders, so callers use it without String.format.
     */
    public static final String GET_ADVERTISEMENT = BASE_URL + "getAdvertisementInfo.ashx";

    /**
     * 动态信息列表
     */
    public static final String DYANMIC_LIST = BASE_URL + "get_trends_list_page.ashx";

    /**
     * 单条通知动态
     */
    public static final String DYNAMIC_LIST_SINGLE = BASE_URL + "get_trend.ashx";

    /**
     * 根据班级号获取信息列表
     */
    public static final String DYNAMIC_LIST_BY_CLASSID = BASE_URL + "get_class_trends_list_page.ashx";

    /**
     * 班级信息列表
     */
    public static final String DYNAMIC_LIST_BY_USERID = BASE_URL + "get_user_trends_list_page.ashx";

    /**
     * 增加新留言
     */
    public static final String COMMENT_ADD = BASE_URL + "trends_comment.ashx";

    /**
     * 删除留言
     */
    public static final String COMMENT_DELETE = BASE_URL + "trends_comment_delete.ashx";

    /**
     * 增加新动态
     */
    public static final String DYANMIC_ADD = BASE_URL + "trends_add.ashx";

    /**
     * 删除动态
     */
    public static final String DYANMIC_DELETE = BASE_URL + "trends_delete.ashx";

    /**
     * 更新动态列表
     */
    public static final String DYANMIC_UPDATE_LIST = BASE_URL + "get_trends_list_0.ashx";

    /**
     * 上传动态封面图
     */
    public static final String UPLOAD_TRENDS_COVER = BASE_URL + "upload_trends_cover.ashx";

    /**
     * 在线直播
     */
    public static final String SHOW_LIVE_INFO = BASE_URL + "v3/applive/ShowLiveInfo?roomid=%1$s&key=%2$s";

    /**
     * 获取直播资源状态
     */
    public static final String LIVE_GET_RESOURCE = BASE_URL + "getLiveResource.ashx";

    /**
     * 获取学习条目
     */
    public static final String GET_STUDY_ITEMS = BASE_URL + "GetStudyItem_8_0.ashx";

    /**
     * 获取教学信息
     */
    public static final String JX_LIST = BASE_URL + "GetJxList_8_0.ashx";

    /**
     * 收藏单词 反馈数据上传
     */
    public static final String STUDY_COUNT = BASE_URL + "AddStudySituation.ashx";

    /**
     * 获取单词信息
     */
    public static final String STUDY_GET_WORD = BASE_URL + "getWordInfo.ashx?key=%1$s&id=%2$s&Lang=%3$s";

    /**
     * 绘本
     */
    public static final String STUDY_PICTURE_BOOK = BASE_URL + "GetDrawBook.ashx?key=%1$s&id=%2$s&Lang=%3$s";

    /**
     * 绘本收藏
     */
    public static final String STUDY_PICTURE_BOOK_UPLOAD = BASE_URL + "UploadPictureBook.ashx";

    /**
     * 获取联系的学校组织架构中的老师学生信息
     */
    public static final String GET_ME_LIST = BASE_URL + "GetMeList.ashx";

    /**
     * 获取学校中的老师学生信息
     */
    public static final String LINK_LIST = BASE_URL + "GetTalkList_7_0.ashx";

    /**
     * Chat list address that sits beside CHAT_LIST but has its own path. Unlike the templates in
     * this class it carries no query string, so nothing is formatted into it.
     */
    public static final String CHAT_LIST_MAIL = BASE_URL + "GetMailChatList.ashx";


    // 平台邮箱获取班级老师学生数据
    public static final String LINK_LIST_MAIL = BASE_URL + "GetMailTalkList.ashx";


    /**
     * Plain address with no placeholders; like every entry here it resolves to the base prefix
     * followed by the file name, here GetHomeworkStudentList.ashx.
     */
    public static final String LINK_LIST_HOMEWORK = BASE_URL + "GetHomeworkStudentList.ashx";

    /**
     * 获取聊天信息
     */
    public static final String CHAT_LIST = BASE_URL + "GetChatList_7_0.ashx";

    /**
     * 添加聊天信息
     */
    public static final String CHAT_ADD_DATA = BASE_URL + "AddChat_7_0.ashx";

    /**
     * 邮箱聊天添加
     */
    public static final String CHAT_ADD_DATA_MAIL = BASE_URL + "AddMailChat.ashx";

    /**
     * 获取最后的消息
     */
    public static final String GET_NEW_MESSAGE = BASE_URL + "GetNewList_7_1.ashx";

    /**
     * 转发聊天信息
     */
    public static final String CHAT_FORWARD_DATA = BASE_URL + "ForwardChat.ashx";

    /**
     * 邮件转发聊天信息
     */
    public static final String CHAT_FORWARD_DATA_MAIL = BASE_URL + "ForwardMailChat.ashx";

    /**
     * 撤回一条发出去的信息
     */
    public static final String CHAT_RECALL_MESSAGE = BASE_URL + "RecallChatMessage.ashx";

    /**
     * 在线作业直接回答
     */
    public static final String W_HOMEWORK_ONLINE = BASE_URL + "v3/homework/AssignWebWork?key=%1$s&itemid=%2$d&type=%3$d";


    // 分配网络作业
    public static final String W_ASSIGN_MEDIA_WORK = BASE_URL + "AssignMediaWork.ashx";

    // 做网络作业
    public static final String W_DO_MEDIA_WORK = BASE_URL + "doMediaWork.ashx";

    // 获取分配我的任务
    public static final String W_GET_MEDIA_WORK = BASE_URL + "viewMediaWork.ashx";

    // 获取学生作业
    public static final String W_GET_STU_MEDIA_WORK = BASE_URL + "viewStuMediaWork.ashx";


    // 获取作业的问答对
    public static final String W_GET_MEDIA_WORK_DATA = BASE_URL + "viewMediaData.ashx";

    // 分配作业中的题目
    public static final String W_GET_MEDIA_WORK_SECNE = BASE_URL + "getMediaWorkScene.ashx";

    // 更新作业问答对
    public static final String W_UPLOAD_MEDIA_WORK_DATA = BASE_URL + "uploadMediaData.ashx";

    // 打分
    public static final String W_SCORE_MEDIA_WORK = BASE_URL + "addMediaWorkScore.ashx";

    // 保存到相册
    public static final String SAVE_TO_ALBUM = BASE_URL + "savePicture.ashx";

    // 获取相册列表
    public static final String ALBUM_LIST = BASE_URL + "getAlbumList.ashx";

    // 删除相册图片
    public static final String DEL_IMAGE_FROM_ALBUM = BASE_URL + "deletePicture.ashx";

    // 地理信息
    public static final String LOCATION_GEOCODER_STATISTICS = BASE_URL + "geocoderStatistics.ashx";

    // 用户协议
    public static final String USER_AGREEMENT = BASE_URL + "MobilePage/UserAgreement.aspx?clienttype=%1$s&oid=%2$s";
}
