/*
 * Holds constants that other code reads: store key names, broadcast action strings, tab and type
 * codes, directory paths built on one root, and database and table names. There is no behaviour
 * here. KEY_LAST_LOGIN_THIRD, for example, is the key that SsoLoginManager writes after a
 * third-party authorization and removes after a successful logout.
 */
package com.iss.yimi.config;

public class AppConstants {
	
	/**
	 * Tab codes are strings, so compare them with equals rather than ==, and not as numbers.
	 */
	public static final String TAB_CODE_12 = "12";
	public static final String TAB_CODE_4 = "4";
	
	//index通信录列表sp文件标示
	public static final String KEY_INDEX_CONTACTS_LIST = "index_contacts_list";
	//提交通信录time
	public static final String KEY_LAST_SUBMIT_CONTACTS_TIME = "last_submit_contacts_time";
	//上次登录时间
	public static final String KEY_LAST_LOGIN_TIME = "last_login_time";
	//版本更新信息前缀
	public static final String KEY_UPDATE_INFO_PREFIX = "v4_update_info_";
	//企业图标是否点开
	public static final String KEY_QIYE_IC_NEW_USED = "v4_qiye_ic_new_is_used";
	/**
	 * The value text, not the constant name, is the key. Renaming the constant is harmless, but
	 * changing the value makes anything stored under the old text unreachable.
	 */
	public static final String KEY_MINE_USED = "v6_mine_is_used";
	//积分商城图标是否点开
	public static final String KEY_SCORE_IC_NEW_USED = "v4_score_ic_new_is_used";
	public static final String KEY_MONEY_ZHOUXIN_USED = "v6_money_zhouxin_is_used";
	//返线端获取角标数字sp key
	public static final String KEY_MONEY_FANXIAN_USED = "v6_money_fanxian_is_used";
	//有信贷角标数字sp key
	public static final String KEY_MONEY_YOUXINDAI_USED = "v6_money_youxindai_is_used";
	/**
	 * The value is spelled frist_ as it stands, and the other first-use keys share that spelling,
	 * so any lookup must match it exactly.
	 */
	public static final String KEY_FIRST_USE_ZHOUXIN = "frist_use_zhouxin";
	//返线第一次使用key
	public static final String KEY_FIRST_USE_FANXIAN = "frist_use_fanxian";
	//积分商城是否返线
	public static final String KEY_SCORE_IC_NEW_IS_FANXIAN = "v4_score_ic_new_is_fanxian";
	//上次登录的第三方
	public static final String KEY_LAST_LOGIN_THIRD = "last_login_third";
	//省市区的标示
	public static final String KEY_AREA_INFO_MARK = "area_info_mark";
	//配置信息的标示
	public static final String KEY_CONFIG_INFO_MARK = "config_info_mark";
	
	/**
	 * Tab tags are single-letter strings and are separate from the numeric TAB_INDEX_ values
	 * below.
	 */
	public static final String TAB_TAG_A = "a";
	public static final String TAB_TAG_B = "b";
	//欢迎页加载的文件标志
	public static final String KEY_WELCOME_PATH = "welcome_path";
	public static final String KEY_FIRST_USE_MICUN = "frist_use_micun";
	
	/**
	 * The NUM_NOTIFICATION_ values share the prefix com.iss.yimi.MainActivity.NumNotification. and
	 * differ only in the last segment, so a new one needs its own distinct suffix.
	 */
	public static final String NUM_NOTIFICATION_MESSAGE_ACTION = "com.iss.yimi.MainActivity.NumNotification.Message";
	
	public static final String NUM_NOTIFICATION_MINE_ACTION = "com.iss.yimi.MainActivity.NumNotification.Mine";	
	
	public static final String NUM_NOTIFICATION_SERVICE_ACTION = "com.iss.yimi.MainActivity.NumNotification.Service";
	//返线角标
	public static final String NUM_NOTIFICATION_FANXIAN_ACTION = "com.iss.yimi.MainActivity.NumNotification.Fanxian";
	
	/**
	 * Each directory constant below is this root plus a subpath ending in a slash; for example,
	 * CACHE_IMG_DIR is /YIMI/cache/img/.
	 */
	public static final String ROOT_DIR = "/YIMI";
	public static final String ACTION_BASE = "com.iss.yimi.ACTION";
	public static final String TAB_NOTIFICATION_ACTION = "com.iss.yimi.MainActivity.TabNotification";

	/**
	 * The two BROADCAST_ values share the com.iss.yimi.BROADCAST. prefix and must stay different
	 * from each other.
	 */
	public static final String BROADCAST_LOGIN_OTHER = "com.iss.yimi.BROADCAST.LOGIN_OTHER";

	public static final String BROADCAST_LOGIN_DISABLE = "com.iss.yimi.BROADCAST.LOGIN_DISABLE";

	// tabExtra
	public static final String TAB_EXTRA = "tab";

	/**
	 * Tab indexes are not contiguous (0 to 3, then 6, 16, 20 and 99), so they cannot serve as
	 * array positions without a mapping.
	 */
	public static final int TAB_INDEX_0 = 0;
	public static final int TAB_INDEX_1 = 1;
	public static final int TAB_INDEX_2 = 2;
	public static final int TAB_INDEX_3 = 3;
	public static final int TAB_INDEX_6 = 6;
	public static final int TAB_INDEX_16 = 16;
	public static final int TAB_INDEX_20 = 20;
	public static final int TAB_INDEX_99 = 99;
	
	// 私有路径
	public static final String CACHE_IMG_DIR = ROOT_DIR
			+ "/cache/img/";
	/**
	 * Because every directory ends with a slash, a file name can be appended directly;
	 * IM_VOICE_DIR + "a.amr" gives /YIMI/im/voice/a.amr.
	 */
	public static final String IM_VOICE_DIR = ROOT_DIR
			+ "/im/voice/";
	public static final String IM_IMG_DIR = ROOT_DIR
			+ "/im/img/";
	public static final String IMG_DIR = ROOT_DIR
			+ "/img/";
	public static final String LOG_DIR = ROOT_DIR
			+ "/log/";
	public static final String PATCH_DIR = ROOT_DIR
			+ "/patch/";

	/**
	 * Only the database file name and plain table-name strings are kept here; no schema is
	 * defined.
	 */
	public static final String DATABASE_NAME = "YIMI.db";
	public static final String USER_TABLE = "user";
	public static final String IM_USER_TABLE = "im_user";
	public static final String KEFU_TABLE = "kefu";
	public static final String RESUME_TABLE = "resume";

	// 版本标志
	public static final String VERSION_TAG = "V2_2_8";
	// 版本提示
	public static final String KEY_FIRST_USER_V421 = "frist_user_v421";
	// 上次检查更新
	public static final String KEY_LAST_CHECK = "last_check";
	// 检查到版本
	public static final String KEY_LAST_VERSION = "last_version";
	// 更新出错
	public static final String KEY_LAST_ERROR = "last_error";

	//通信录第一次安装时提示，周边
	public static final String KEY_FIRST_NEARBY = "frist_nearby";
	//通信录第一次安装时提示，本地人
	public static final String KEY_FIRST_TOWNSMAN = "frist_townsman";
	//通信录第一次安装时提示，同行人
	public static final String KEY_FIRST_WORKMATE = "frist_workmate";
	public static final String KEY_FIRST_WORK_CHARGE = "frist_work_charge";

	/**
	 * Type codes are strings listed out of numeric order, so compare them as text.
	 */
	public static final String TYPE_CODE_5 = "5";
	public static final String TYPE_CODE_3 = "3";
	public static final String TYPE_CODE_9 = "9";
	public static final String TYPE_CODE_11 = "11";
	public static final String TYPE_CODE_10 = "10";

}
