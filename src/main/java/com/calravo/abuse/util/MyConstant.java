/*
 * Gathers the app's shared constants in one interface: string keys and codes, and integer codes
 * for messages, recording states and click states. Nothing enforces that the integer codes are
 * unique, so any new code must avoid every value already used.
 */
package com.calravo.abuse.util;

public interface MyConstant {
	/**
	 * Every field of an interface is implicitly public static final, so these modifiers change
	 * nothing, and an implementing class can use the names unqualified.
	 */
	public static final String SYNCHRONIZEDS = "synchronizeds";
	// 执行请求成功返回的代码
	public static final String CODE_HTTP_SUCCEED = "200";
	/**
	 * The HTTP codes are strings, not ints, so they must be compared with equals against a string
	 * status.
	 */
	public static final String CODE_HTTP_NOT_FOUND = "404";
	public static final String NET_ERROR = "net_error";
	public static final String SERVER_NOT_RESPONDING = "server_not_responding";

	// 共享文件清单内容
	public static final String GENDER = "gender";
	public static final String PER_FILE = "love_sp";
	public final static String SIGN = "sign";
	public final static String NICKNAME = "nickname";

	public final static String APP_KEY = "app_key";
	public final static String FACEURL = "faceurl";
	public final static String CONTENT = "content";
	public final static String UID = "uid";
	public final static String ISNEW = "isnew";
	public final static String USERSTATUS = "userstatus";
	public final static String FILENAME = "filename";
	public final static String FILECONTENT = "fileContent";
	public final static String NID = "nid";
	public final static String TUCAONUM = "tucaonum";
	public final static String SAYTIME = "saytime";
	public final static String SHOWTIME = "showtime";
	public final static String DETAIL_FIRST = "detail_first";
	public final static String DETAIL_RELEASE = "detail_release";

	public final static String QQ_PROFILE = "qq_profile";
	public final static String QQ_NAME = "qq_name";
	public final static String WEIBO_PROFILE = "weibo_profile";
	public final static String WEIBO_NAME = "weibo_name";
	public final static String WEIBO_ID = "weibo_id";

	public final static String POSITION = "position";

	/**
	 * The codes skip 9, 15, 21 and 27, so a new code can take one of those gaps or a value above
	 * 37.
	 */
	public static final int LOADING = 1;
	public static final int GET_DATA_FAIL = 2;
	public static final int LOADING_DISMISS = 3;
	public static final int EXIT = 4;
	public static final int HOME_LIST = 5;
	public static final int QQ_LOGIN = 6;
	public static final int LOGIN = 7;
	public static final int WEIBO_LOGIN = 8;
	public static final int DETAIL = 10;
	public static final int DING = 11;
	public static final int CLEAR = 12;
	public static final int TUCAO = 13;
	public static final int ERROR_INFO = 14;
	public static final int NEW_LIST = 16;
	public static final int REMOVE_BANGDING = 17;

	/**
	 * RECORD_NO, RECORD_ING and RECORD_ED are three states of recording, numbered 18 to 20 in that
	 * order.
	 */
	public static final int RECORD_NO = 18;
	public static final int RECORD_ING = 19;
	public static final int RECORD_ED = 20;
	/**
	 * MAX_TIME and MIX_TIME are limits, not codes, even though they sit in this block. MIX_TIME
	 * has the same value, 1, as LOADING, so only context tells them apart.
	 */
	public static final int MAX_TIME = 60;
	public static final int MIX_TIME = 1;
	public static final int RECODE_OVERTIME = 22;
	public static final int RECODE_UPDATE = 23;
	public static final int ALL_TALK = 24;
	public static final int GOOD_TALK = 25;
	public static final int PLAY = 26;
	/**
	 * The values here are not in declaration order: STOP_COOL is 28, below PLAY_COMPLETE at 29.
	 */
	public static final int PLAY_COMPLETE = 29;
	public static final int DOWNKLOADING = 30;
	public static final int STOP_COOL = 28;
	public static final int PLAY_ING = 31;

	public static final int CLICK_NEXT = 32;
	public static final int CLICK_FORWARD = 33;
	public static final int CLICK_IDLE = 34;
	public static final int LOGOUT = 35;
	public static final int CRASH = 36;
	public static final int CHECK_URL = 37;

	public static final String MAPPID = "YOUR_APP_ID";
	public static final String KEY = "YOUR_APP_KEY";
	// 登录成功的标记

	public static final String LOGINED = "Logined";
	public final static String TOKEN = "token";
	public final static String OPENID = "openid";
	public final static String LOGINTYPE = "logintype";
	/**
	 * Action string built under the app's own package name.
	 */
	public final static String NEWS_ACTION = "com.calravo.abuse.remind";
	public static final String NET_MOBILE = "mobile";
	public static final String NET_WIFI = "wifi";
	public static final String SCOPE = "get_simple_userinfo";
	public static final String SOURCE_URL = "source_url";
	public static final String TARGET_URL = "target_url";
	/**
	 * JUMP_DETAIL is set at 100, well apart from the run of small codes above.
	 */
	public static final int JUMP_DETAIL = 100;
	public static final String AUDIO_MODE = "audio_mode";

}
