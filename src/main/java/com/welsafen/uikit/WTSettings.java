/*
 * Provides application-wide settings through a lazily created singleton: constants read once from
 * an XML resource into nested maps, user values saved in a private SharedPreferences file, and
 * some values kept only in memory, namely refresh flags and a member id. Initialized(context) must
 * run before any preference accessor is used, because prefer() returns a field that stays null
 * until then. Several getters try the saved preference first and fall back to the XML constant
 * when the saved value is absent or outside its valid range. The static DEF_URL is read by
 * WTImageLoader each time it builds an image URL.
 */
package com.welsafen.uikit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.util.Log;

import com.welsafen.R;
import com.welsafen.activitys.WelsaFenApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WTSettings {
	/** 内存堆大小最小值(8M) */
	public static final int CWJ_HEAP_SIZE = 8 * 1024 * 1024;

	/** 内存堆数据利用率阀值(75%) */
	public static final float TARGET_HEAP_UTILIZATION = 0.75f;

	/* Request Code */
	public static final int LOGIN_REGISTER_REQUEST_CODE = 1000;
	public static final int USERHOME_REQUEST_CODE = 1001;// 用户详情
	/* Result Code */
	/* 登录/注册 */
	public static final int LOGIN_SUCCESS_RESULT_CODE = 0;
	/**
	 * Result codes overlap: LOGIN_FAILED_RESULT_CODE and USERHOME_RESULT_CLOSE are both 1, so a
	 * result code is only meaningful together with the request code it answers.
	 */
	public static final int LOGIN_FAILED_RESULT_CODE = 1;
	public static final int REGISTER_SUCCESS_RESULT_CODE = 2;
	public static final int REGISTER_FAILED_RESULT_CODE = 3;
	/* 用户详情页面返回关闭当前Activity */
	public static final int USERHOME_RESULT_CLOSE = 1;

	/**
	 * Not final, so assigning a new value changes every image URL built afterwards. Its trailing
	 * slash is what lets WTImageLoader strip a leading slash from relative paths.
	 */
	public static String DEF_URL = "http://www.appserver.example/";
	/**
	 * Evaluated once when the class loads; it names a single file, so each temporary photo
	 * overwrites the one before it.
	 */
	public static String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "tmpPhoto.jpg";// 照片临时存放路径

	private static WTSettings instance = null;
	/**
	 * Mutable static that isUseBaduMap returns when the XML does not configure isUseBaduMap.
	 */
	public static boolean IS_HASE_GOOGLEMAP_SEVICE = false;

	/**
	 * Stays null until Initialized parses the XML; getConstantValue checks for that case.
	 */
	private HashMap<String, Object> constantSetting = null;
	/**
	 * Stays null until Initialized runs, and every preference getter and setter goes through it.
	 */
	private SharedPreferences prefer = null;

	/**
	 * These flags live only in memory and start as false after each process start; one screen sets
	 * a flag and another reads it to decide whether to reload.
	 */
	private Boolean spotInfoActivityNeedRefresh = false;
	private Boolean userHomeActivityNeedRefresh = false;
	private Boolean tabSignedActivityNeedRefresh = false;
	private Boolean tabCommentActivityNeedRefresh = false;

	/**
	 * Kept only in memory, so it returns to -1 whenever the process restarts.
	 */
	int memberId = -1;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances; the instance still
	 * has no data until Initialized is called.
	 */
	public static synchronized WTSettings instance() {
		if (instance == null) {
			instance = new WTSettings();
		}
		return instance;
	}

	/** Util */
	private SharedPreferences.Editor editor() {
		// Each setter takes a fresh editor and calls commit, which writes to disk synchronously
		// before it returns.
		return prefer().edit();
	}

	private SharedPreferences prefer() {
		return prefer;
	}

	Object getConstantValue(String key) {
		// Returns null both before initialization and for a missing key; nested sections come back
		// as HashMap values.
		return constantSetting == null ? null : constantSetting.get(key);
	}

	/** init constant setting from xml */
	private void InitConstantSetting(Context context) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {
		XmlResourceParser xrp = context.getResources().getXml(R.xml.constant_setting);
		try {
			// currentMapList is a stack of open maps with the root map at the bottom, and
			// currentMapKeyList holds the element name that opened each map.
			constantSetting = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> currentMapList = new ArrayList<HashMap<String, Object>>();
			ArrayList<String> currentMapKeyList = new ArrayList<String>();
			currentMapList.add(constantSetting);
			currentMapKeyList.add("root");

			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					String nodeName = xrp.getName();
					String nodeType = xrp.getAttributeValue(null, "type");
					// The root element pushes nothing, because the root map is already on the
					// stack; its end tag matches "root" and pops that entry at the end of the
					// document.
					if (nodeName.equalsIgnoreCase("root")) {
						xrp.next();
						continue;
					}
					// A type="Map" element adds a new map under its name in the current map and
					// pushes it, so the elements inside it land there. For example, a "sub" map
					// element containing an int element "a" with value 3 gives
					// constantSetting.get("sub") equal to {a=3}.
					if (nodeType != null && nodeType.equalsIgnoreCase("Map")) {
						HashMap<String, Object> newMap = new HashMap<String, Object>();
						currentMapList.get(currentMapList.size() - 1).put(nodeName, newMap);
						currentMapList.add(newMap);
						currentMapKeyList.add(nodeName);
						xrp.next();
						continue;
					} else {
						Object objData = null;
						// Leaf values are typed by their attribute. long values are read as
						// Integer, and a missing value attribute yields false, 0 or 360f; 360f is
						// the same "unset" marker that the coordinate getters test for.
						if (nodeType.equalsIgnoreCase("bool") || nodeType.equalsIgnoreCase("boolean")) {
							objData = new Boolean(xrp.getAttributeBooleanValue(null, "value", false));
						} else if (nodeType.equalsIgnoreCase("int") || nodeType.equalsIgnoreCase("short")
								|| nodeType.equalsIgnoreCase("long")) {
							objData = new Integer(xrp.getAttributeIntValue(null, "value", 0));
						} else if (nodeType.equalsIgnoreCase("float")) {
							objData = new Float(xrp.getAttributeFloatValue(null, "value", 360f));
						} else {
							objData = xrp.getAttributeValue(null, "value");
						}
						currentMapList.get(currentMapList.size() - 1).put(nodeName, objData);
					}
				} else if (xrp.getEventType() == XmlPullParser.END_TAG) {
					String currentMapKey = currentMapKeyList.get(currentMapKeyList.size() - 1);
					// Only the end tag that closes the current map pops the stack; end tags of
					// leaf elements change nothing.
					if (currentMapKey.equalsIgnoreCase(xrp.getName())) {
						currentMapList.remove(currentMapList.size() - 1);
						currentMapKeyList.remove(currentMapKeyList.size() - 1);
					}
				} else if (xrp.getEventType() == XmlPullParser.TEXT) {
					Log.i("TEXT", "-----------------");
				} else if (xrp.getEventType() == XmlPullParser.START_DOCUMENT) {
					Log.i("START_DOCUMENT", "-----------------");
				}
				// Every event ends by advancing the parser here; the two branches that continue
				// early call next themselves.
				xrp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xrp.close();
	}

	public void Initialized(Context context) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException {

		// Each part is set up only once; later calls, even with another context, keep the first
		// map and preferences.
		if (constantSetting == null) {
			InitConstantSetting(context);
			Log.i("--------constantSetting", constantSetting.toString());
		}

		if (prefer == null) {
			prefer = context.getSharedPreferences("MClientSetting", Context.MODE_PRIVATE);// 私有数据
		}
	}

	/** Instance Data */
	/**
	 * 是否是自动登录
	 */
	public boolean isAutoLogin() {
		// The flag defaults to true, so a user with a saved name and password logs in
		// automatically until the flag is turned off.
		return prefer().getBoolean("isAutoLogin", true) && userName() != null && passWord() != null;
	}

	public void setIsAutoLogin(boolean isAutoLogin) {
		editor().putBoolean("isAutoLogin", isAutoLogin).commit();
	}

	/**
	 * 是否是保存密码
	 */
	public boolean isSavePassword() {
		return prefer().getBoolean("isSavePassword", false);
	}

	public void setIsSavePassword(boolean isSavePassword) {
		editor().putBoolean("isSavePassword", isSavePassword).commit();
	}

	/**
	 * HOME默认目的地
	 */
	public int defaultDestId() {
		// The constant must exist, because unboxing a null Integer to int throws
		// NullPointerException.
		return (Integer) getConstantValue("defaultDestId");
	}

	/**
	 * 默认目的地ID
	 */
	public int defaultSenceId() {
		// A missing value (-1) and any saved value of zero or below count as unset: a saved 0
		// falls back to the XML constant, while a saved 12 is returned.
		int value = prefer().getInt("defaultSenceId", -1);
		if (value <= 0) {
			value = (Integer) getConstantValue("defaultSenceId");
		}
		return value;
	}

	public void setDefaultSenceId(int senceId) {
		editor().putInt("defaultSenceId", senceId).commit();
	}

	/**
	 * 默认目的地名称
	 */
	public String defaultSenceName() {
		// A saved name always wins; the constant is used only when the key was never saved or has
		// been removed.
		return prefer().getString("defaultSenceName", (String) getConstantValue("defaultSenceName"));
	}

	public void setDefaultSenceName(String name) {
		editor().putString("defaultSenceName", name).commit();
	}

	/**
	 * 默认目的地地图中心坐标-纬度
	 */
	public float defaultSenceCenterLat() {
		// 360 marks an unset value because real latitudes lie within ±90. The negated test also
		// treats NaN as unset: a saved 39.9 is returned, while a missing value gives 360 and falls
		// back to the constant.
		float value = prefer().getFloat("defaultSenceCenterLat", 360f);
		if (!(value < 360f)) {
			value = (Float) getConstantValue("defaultSenceCenterLat");
		}
		return value;
	}

	public void setDefaultSenceCenterLat(float value) {
		editor().putFloat("defaultSenceCenterLat", value).commit();
	}

	/**
	 * 默认目的地地图中心坐标-经度
	 */
	public float defaultSenceCenterLon() {
		// Same 360 marker as for latitude, since real longitudes lie within ±180.
		float value = prefer().getFloat("defaultSenceCenterLon", 360f);
		if (!(value < 360f)) {
			value = (Float) getConstantValue("defaultSenceCenterLon");
		}
		return value;
	}

	public void setDefaultSenceCenterLon(float value) {
		editor().putFloat("defaultSenceCenterLon", value).commit();
	}

	/**
	 * 默认服务电话
	 */
	public String defaultServiceNumber() {
		return prefer().getString("defaultServiceNumber", (String) getConstantValue("defaultServiceNumber"));
	}

	public void setDefaultServiceNumber(String value) {
		editor().putString("defaultServiceNumber", value).commit();
	}

	public int memberId() {
		return this.memberId;
	}

	public void setMemberId(int value) {
		this.memberId = value;
	}

	/**
	 * 是否授权新浪微博
	 */
	public boolean isSinaAuthorized() {
		// Needs both the token and the secret; sinaUid is not checked.
		return sinaAuthToken() != null && sinaTokenSecret() != null;
	}

	/**
	 * 是否授权腾讯微博
	 */
	public boolean isTencentAuthorized() {
		// All three values must be saved for this to return true.
		return qqTokenKey() != null && qqTokenSecret() != null && qqVerifier() != null;
	}

	/**
	 * 通知景点详情页重新加载数据
	 */
	public boolean isSpotInfoActivityNeedRefresh() {
		return this.spotInfoActivityNeedRefresh;
	}

	/**
	 * A null argument would be stored, and the boolean getter would then throw when unboxing it,
	 * so callers pass true or false.
	 */
	public void setSpotInfoActivityRefresh(Boolean refresh) {
		this.spotInfoActivityNeedRefresh = refresh;
	}

	/**
	 * 通知用户详情页重新加载数据
	 */
	public boolean isUserHomeActivityNeedRefresh() {
		return this.userHomeActivityNeedRefresh;
	}

	public void setUserHomeActivityRefresh(Boolean refresh) {
		this.userHomeActivityNeedRefresh = refresh;
	}

	/**
	 * 通知签名Tab页重新加载数据
	 */
	public boolean isTabSignedActivityNeedRefresh() {
		return this.tabSignedActivityNeedRefresh;
	}

	public void setTabSignedActivityNeedRefresh(Boolean refresh) {
		this.tabSignedActivityNeedRefresh = refresh;
	}

	/**
	 * 通知评论Tab页重新加载数据
	 */
	public boolean isTabCommentActivityNeedRefresh() {
		return this.tabCommentActivityNeedRefresh;
	}

	public void setTabCommentActivityNeedRefresh(Boolean refresh) {
		this.tabCommentActivityNeedRefresh = refresh;
	}

	/**
	 * 登录用户名(邮箱/手机号)
	 */
	public String userName() {
		return prefer().getString("loginName", null);
	}

	public void setUserName(String name) {
		// Null or empty input removes the key, so userName returns null rather than "", and
		// isAutoLogin then returns false.
		if (name != null && name.length() > 0) {
			editor().putString("loginName", name).commit();
		} else {
			editor().remove("loginName").commit();
		}
	}

	/**
	 * 昵称
	 */
	public String nickName() {
		return prefer().getString("nickName", null);
	}

	public void setNickName(String name) {
		if (name != null && name.length() > 0) {
			editor().putString("nickName", name).commit();
		} else {
			editor().remove("nickName").commit();
		}
	}

	/**
	 * 登录密码
	 */
	public String passWord() {
		return prefer().getString("loginPwd", null);
	}

	public void setPassWord(String pwd) {
		if (pwd != null && pwd.length() > 0) {
			editor().putString("loginPwd", pwd).commit();
		} else {
			editor().remove("loginPwd").commit();
		}
	}

	/**
	 * 联系电话
	 */
	public String phoneNumber() {
		return prefer().getString("phoneNumber", null);

	}

	public void setPhoneNumber(String phoneNumber) {
		if (phoneNumber != null && phoneNumber.length() > 0) {
			editor().putString("phoneNumber", phoneNumber).commit();
		} else {
			editor().remove("phoneNumber").commit();
		}
	}

	/**
	 * 邮箱
	 */
	public String email() {
		return prefer().getString("email", null);
	}

	public void setEmail(String email) {
		if (email != null && email.length() > 0) {
			editor().putString("email", email).commit();
		} else {
			editor().remove("email").commit();
		}
	}

	/**
	 * 授权新浪微博 authToken
	 */
	public String sinaAuthToken() {
		return prefer().getString("sinaAuthToken", null);
	}

	public void setSinaAuthToken(String token) {
		// Only null removes the key; an empty string is saved and still counts toward
		// isSinaAuthorized.
		if (token == null) {
			editor().remove("sinaAuthToken").commit();
		} else {
			editor().putString("sinaAuthToken", token).commit();
		}
	}

	/**
	 * 授权新浪微博 tokenSecret
	 */
	public String sinaTokenSecret() {
		return prefer().getString("sinaTokenSecret", null);
	}

	public void setSinaTokenSecret(String token) {
		if (token == null) {
			editor().remove("sinaTokenSecret").commit();
		} else {
			editor().putString("sinaTokenSecret", token).commit();
		}
	}

	public String sinaUid() {
		return prefer().getString("sinaUid", null);
	}

	public void setSinaUid(String uid) {
		if (uid == null) {
			editor().remove("sinaUid").commit();
		} else {
			editor().putString("sinaUid", uid).commit();
		}
	}

	/**
	 * 授权腾讯微博 tokenKey
	 */
	public String qqTokenKey() {
		return prefer().getString("qqTokenKey", null);
	}

	public void setQQTokenKey(String key) {
		// As with the Sina values, only null removes the key, and an empty string still counts
		// toward isTencentAuthorized.
		if (key == null) {
			editor().remove("qqTokenKey").commit();
		} else {
			editor().putString("qqTokenKey", key).commit();
		}
	}

	/**
	 * 授权腾讯微博 tokenSecret
	 */
	public String qqTokenSecret() {
		return prefer().getString("qqTokenSecret", null);
	}

	public void setQQTokenSecret(String key) {
		if (key == null) {
			editor().remove("qqTokenSecret").commit();
		} else {
			editor().putString("qqTokenSecret", key).commit();
		}
	}

	/**
	 * 授权腾讯微博 验证码
	 */
	public String qqVerifier() {
		return prefer().getString("qqVerifier", null);
	}

	public void setQQVerifier(String verifier) {
		if (verifier == null) {
			editor().remove("qqVerifier").commit();
		} else {
			editor().putString("qqVerifier", verifier).commit();
		}
	}

	/**
	 * gps dialog是否已经关闭
	 */
	public boolean getGpsOpenTipCloseFlag() {
		return prefer().getBoolean("gpsOpenTipCloseFlag", false);
	}

	public void setGpsOpenTipCloseFlag(boolean value) {
		editor().putBoolean("gpsOpenTipCloseFlag", value).commit();
	}

	/**
	 * 是否目的地版本
	 */
	public boolean isDestVersion() {
		// When the constant is absent this returns false; a value that is present must be a
		// Boolean.
		return getConstantValue("isDestVersion") != null ? (Boolean) (getConstantValue("isDestVersion")) : false;
	}

	/**
	 * 是否使用百度地图 未配置时使用IS_HASE_GOOGLEMAP_SEVICE
	 */
	public boolean isUseBaduMap() {
		// When the XML does not configure this, the current value of IS_HASE_GOOGLEMAP_SEVICE is
		// returned as it stands.
		return getConstantValue("isUseBaduMap") != null ? (Boolean) (getConstantValue("isUseBaduMap"))
				: IS_HASE_GOOGLEMAP_SEVICE;
	}

	public String homeRecommendData() {
		return prefer().getString("homeRecommendData", null);
	}

	public void setHomeRecommendData(String data) {
		// Null or empty data removes the saved copy, so the getter then returns null.
		if (data == null || data.length() <= 0) {
			editor().remove("homeRecommendData").commit();
		} else {
			editor().putString("homeRecommendData", data).commit();
		}
	}

	/** Other Static Function */

	/**
	 * 获取String资源
	 */
	public static String getString(int string_resId) {
		// Uses the application's resources rather than the prefs, so it works before Initialized
		// has run.
		return WelsaFenApplication.getInstance().getResources().getString(string_resId);
	}
}
