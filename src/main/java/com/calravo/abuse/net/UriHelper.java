/*
 * Holds server base addresses and paths. A request URL is built by concatenating a base such as
 * REALM_NAME with a path, as MyRequest's authority plus path.
 */
package com.calravo.abuse.net;

public class UriHelper {
	public static final String REALM_NAME = "http://api.example";
	public static final String CHANGE_HOST = "http://www.portal.example/android/config.html";
	public static final String CRASH_HOST = "http://crash.example";
	public static final String URL_MAIN_PATH = "/index.php";
	public static final String URL_DING_PATH = "/sortkv.php";
	public static final String URL_NEWLIST_PATH = "/newlist.php";
	public static final String URL_LOGIN_PATH = "/login.php";
	public static final String URL_DETAIL_PATH = "/content.php";
	public static final String URL_TUCAO_PATH = "/tucaoadd.php";
	public static final String CRASH_PATH = "/android_upload_error.php";
	public final static String URL_QQ_USER = "https://graph.qq.com/user/";
}
