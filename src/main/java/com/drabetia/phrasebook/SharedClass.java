package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Random;

/**
 * Static initialization creates a Handler with the no-argument constructor, which binds to the
 * current thread's Looper. This class must therefore first be touched on a thread that has one,
 * normally the main thread.
 */
public class SharedClass {
	public static final String platform="";//共享參數
	
	public static String default_lang;
	public static String default_country;
	
	public static boolean pro = true;//是否购买标准版
	public static String pro_id="";
	
	public static String public_key = "";
	public static int min_sdk = 9;//最小版本号
	
	public static int version_major;
	
	public static int col_no = 3;
	public static int share_col_count = 2;
	public static int font_size_index=1;
	/**
	 * font_size_index selects from this array, so index 1 gives a scale of 1.0. The index must
	 * stay within 0..3.
	 */
	public static float[] font_size_values = {0.9f,1.0f,1.1f,1.3f};
	public static int sound_speed_index = 2;
	public static float sound_speed=1f;
	/**
	 * sound_speed_index selects from this array, so the default index 2 gives 0. slow_ratio equals
	 * the first entry.
	 */
	public static float[] sound_speed_values = {-20f,-15f,0,10f,20f};
	public static float slow_ratio = -20f;
	
	public static final String default_voice = "m";
	public static String voice_type = default_voice;
	public static String voice_key = null;
	
	public static boolean auto_play = true;
	
	public static boolean parent_control = false;
	public static boolean show_phonetic = false;
	public static boolean hide_row = false;
	public static boolean search_fav = false;
	public static boolean long_press = false;
	
	public static boolean feedback_send=false;
	public static boolean rated = false;
		
	public static final int sound_version = 2;
	public static final String sound_folder = "sound";
	public static String sound_filename = "sound.wav";
	public static String sound_filename2 = "sound2.wav";
	public static String sound_filename3 = "sound3.wav";
	
	public static String record_folder = "record/";
	public static String record_filename = "record.3gp";
	public static String record_filename2 = "record.mp4";
	public static int record_second = 7;
	public static int record_send_threshold = 0;
	public static int default_record_send_threshold = 0;
	
	public static String translate_key = null;
	public static String onlineTranslateLink;
	public static String onlineSoundLink;//发音
	public static String onlineTranslateLink2;
	public static String onlineSoundLink2;
	
	/**
	 * Expansion files follow the main.<version>.<package>.obb pattern. The version and package
	 * here must match the expansion file actually shipped.
	 */
	public static final String expansion_filename = "main.27.com.drabetia.phrasebook.obb";
	  
	public  static Context mContext;
	public  static String learn_lang = "zh_Hant";
	public static String preferred_lang = "en";

	public  static String extra_path=null;//扩展下载目录
	public static boolean first_load = false;
	public static boolean get_default_lang = false;
	
	public static int user_type = -1;
	public static boolean has_splash_screen = false;
	public static boolean has_close_action = false;
	
	public static PhraseBean phrasebean;
	public static DataHelper helper;
	public static boolean support_billing = false;
	public static BillingController biller;

	/**
	 * A canonical PCM WAV header is 44 bytes long.
	 */
	public static final int HEADER_WAV = 44;
	public  static final int HEADER_MP3 = 32;
	
	public static int interstital_wait_time = 1000;
	public static int interstitial_adview_time = 15000;
	
	public static final String EXTRA_CUSTOM_TABS_SESSION        ="android.support.customtabs.extra.SESSION";
	public static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR        ="android.support.customtabs.extra.TOOLBAR_COLOR";
	
	public static Bundle fb_params;
	
	/**
	 * These codes are all distinct, together with SEARCH, SETTINGS and SUGGESTION below. A new
	 * code must not reuse any of them.
	 */
	public final static int FB_SHARE = 100;
	public final static int RATE_NOW = 200;
	public final static int PURCHASE_RESULT = 300;
	public final static int PURCHASE_DIALOG = 400;
	public final static int PURCHASE_DIALOG2 = 1000;
	public final static int PERMISSION_RECORDER = 500;//检测录音权限
	
	public static int translateLimit = 100;
	
	public static int max_menu_item = 7;
	public static String search_scenario = "";
	public static int max_search_no = Integer.MAX_VALUE;
	
	public static ArrayList<String> clicked_scenario;
	public static String click_scenario_str;
	public static int max_scenario_click = 4;
	
	public static int btn_circle_width = 5;//分項頁的圓圈寬度
	public static int tap_count = 0;
	public static int like_app = 0;
	
	public static ArrayList<String> suggestionList;
	
	public static Activity currentActivity=null;
	
	public static int screen_width;
	
	// dictionary
	public  static String dictLink = "";
	public static String dict_app = "";
	
	public static String twitPage = "";
	public static String fbPage = "";
	public static String twitAppPage = "";
	public static String fbAppPage = "";
	public static String homePage = "";
	public static String instagram_page = "";
	
	public static String policyLink = "";
	
	public static String shareLink = "";
	public static String feedback_email = "";
	
	public static String appLink = "";
	
	public static boolean app_opening = false;
	
	public static String admob_native_id = "";
	public static String facebook_native_id = "";
	public static String flurry_native_id = "";
	
	public static String admob_standard_id = "";
	public static String admob_interstitial_id = "";
	public static String admob_rewarded_video_id = "";
	
	public static String mopub_native_id = "";
	
	public static String facebook_native_rectangle_id = "";
	public static String facebook_native_banner_id = "";
	public static String flurry_native_rectangle_id = "";
	public static String flurry_native_banner_id = "";
	public static String mopub_native_rectangle_id = "";
	public static String mopub_native_banner_id = "";
	public static String admob_native_rectangle_id = "";
	public static String admob_native_banner_id = "";
		
	public static Term suggest_term;
	
	public static boolean pending=false;
	
	public static final String ONLINE_SOUND_LINK = "ttsLink";
	public static final String ONLINE_SOUND_LINK2 = "ttsLink2";
	public static final String ONLINE_TRANSLATE_LINK = "translate";
	public static final String ONLINE_TRANSLATE_LINK2 = "translate2";
	
	public static final String TRANSLATE_KEY = "translate_key";
	public static final String IS_ASK_GDPR = "IS_ASK_GDPR";
	 
	public static boolean isAskGDPR = true;
	
	public static final String DIALOG_SHOW_COUNT="dialog_show_count";
	public static final String VOICE_AD_LIMIT="videoAdLimit";
	
	public static final String SESSION_TIMEOUT="sessionTimeout";
	public static final String SOCKET_TIMEOUT = "socketTimeout";
	public static final String NATIVE_LINE_LIMIT="nativeAdLine";
	
	public static final String ADS_COUNT="ads_count";
	public static final String NATIVE_AD_PROVIDER = "nextAdProvider";
	public static final String NATIVE_TIMEOUT = "nativeTimeout";
	public static final String NATIVE_RANGE = "nativeAdRange";
	public static final String NATIVE_AD_LIMIT = "nativeAdLimit";
	public static final String RECORD_SEND_THRESHOLD = "recordSendThreshold";
	
	public static final String NATIVE_AD_PROVIDER_2 = "NEXT_AD_PROVIDER";
	public static final String NATIVE_AD_PROVIDER_S3 = "NEXT_AD_PROVIDER_S3";
	public static final String NATIVE_AD_PROVIDER_S4 = "NEXT_AD_PROVIDER_S4";
	public static final String NATIVE_AD_PROVIDER_S5 = "NEXT_AD_PROVIDER_S5";
	
	public static final String NATIVE_RANGE_2 = "NATIVE_AD_RANGE";
	public static final String NATIVE_RANGE_S3 = "NATIVE_AD_RANGE_S3";
	public static final String NATIVE_RANGE_S4 = "NATIVE_AD_RANGE_S4";
	public static final String NATIVE_RANGE_S5 = "NATIVE_AD_RANGE_S5";
	public static String native_ad_provider = "";
	public static String native_ad_range="";
	public static int native_ad_limit = 100;
	public static int reward_ad_limit;
	
	public static final String POLICY_LINK = "policyLink";
	
	public static final String DICT_LINK = "dictLink";
	public static final String TWIT_APPPAGE = "twitAppPage";
	
	public static final String FB_APPPAGE = "fbAppPage";
	public static final String FB_PAGE = "fbPage";
	public static final String TWIT_PAGE = "twitPage";
	public static final String HOMEPAGE = "homepage";
	public static final String INSTAGRAM_PAGE = "instagramPage";
	public static final String SHARE_LINK = "share";
	public static final String FEEDBACK_EMAIL = "email";
	public static final String APP_LINK = "review";
	public static final String DICT_APP = "dictApp";
	
	public static final String SOUND_VERSION = "sound_version";
	
	public static final String VOICE_TYPE = "voice_type";
	public static final String VOICE_KEY = "voice_key";
	
	public static final String FULL_TRACKER = "isFullTracker";
	
	public static final String STAR_RATING = "starRatingKey";
	public static final String CACHE_LIFE = "cacheLife";
	public static final String CACHE_DATE = "cacheDate";
	public static final String REWARDED = "rewarded";
	public static final String IAP_TYPE = "iapType";
	public static final String IAP_CONTROL = "newIAP";
	
	public static boolean has_config_info = false;
	public static boolean isFullTracker = true;
	
	public static int iap_type;
	public static int iap_control_threshold;
	public static int dialog_show_count = 2;
	
	public static int cacheLifeTime = 180;
	public static int cacheLimit = 1000;
	public static int native_timeout = 5000;
	public static String cacheDate = "";
	
	/**
	 * These defaults mirror the initial values of the matching fields above. Keep each pair in
	 * step.
	 */
	public static int defaultCacheLifeTime = 180;
	public static int defaultNativeAdLimit = 100;
	public static int defaultDialogShowCount = 2;
	
	public static int session_timeout = 4000;
	public static int socket_timeout = 1000;
	public static int native_line_limit = 4;
	
	public static boolean from_google = false;
	public static String install_source = "";
	
	public static int default_native_line_limit = 4;
	public static int default_native_timeout = 5000;
	public static int default_session_timeout = 4000;
	public static int default_socket_timeout = 1000;
	
	public static final String ADMOB_STANDARD_ID = "ADMOB_STANDARD_ID";
	public static final String ADMOB_INTERSTITIAL_ID = "ADMOB_INTERSTITIAL_ID";
	public static final String ADMOB_NATIVE_ID = "ADMOB_NATIVE_ID";
	public static final String ADMOB_REWARDED_VIDEO_ID = "ADMOB_REWARDED_VIDEO_ID";
	public static final String FACEBOOK_NATIVE_ID = "FACEBOOK_NATIVE_ID";
	
	public static final String FACEBOOK_NATIVE_RECTANGLE_ID = "FACEBOOK_NATIVE_RECTANGLE_ID";
	public static final String FACEBOOK_NATIVE_BANNER_ID = "FACEBOOK_NATIVE_BANNER_ID";
	public static final String MOPUB_NATIVE_RECTANGLE_ID = "MOPUB_NATIVE_RECTANGLE_ID";
	
	public static final String MOPUB_NATIVE_BANNER_ID = "MOPUB_NATIVE_BANNER_ID";
	public static final String FLURRY_NATIVE_RECTANGLE_ID = "FLURRY_NATIVE_RECTANGLE_ID";
	public static final String FLURRY_NATIVE_BANNER_ID = "FLURRY_NATIVE_BANNER_ID";
	public static final String ADMOB_NATIVE_RECTANGLE_ID = "ADMOB_NATIVE_RECTANGLE_ID";
	public static final String ADMOB_NATIVE_BANNER_ID = "ADMOB_NATIVE_BANNER_ID";
	
	public static final String FLURRY_NATIVE_ID = "FLURRY_NATIVE_ID";
	public static final String MOPUB_NATIVE_ID = "MOPUB_NATIVE_ID";
	
	public static final String ADS_CONFIG_LINK = "ADS_CONFIG_LINK";
	public static final String CONFIG_INFO = "config";
	
	public static final String CLOUD_DOWNLOAD_LINK = "CLOUD_DOWNLOAD_LINK";
	
	public static String ads_config_link = "";
	
	public static String cloud_download_link= "https://downloads.example/download/download_phrasebook.php";
	
	public static final int SEARCH = 600;
	public static final int SUGGESTION = 800;
	public static final int SETTINGS = 700;
	
	// marks a product as paid or refunded in the database, for one language or for all product languages
	public static Handler updateDB_timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String id = bundle.getString("id");
			String action = bundle.getString("action");
			String lang = bundle.getString("lang");
			
			// Messages with no action, or arriving before helper exists, are dropped. Unknown
			// actions are ignored too.
			if(action != null && SharedClass.helper != null){
				String[] langs = null;
				// Without a current activity there is no product language list. A message without
				// "lang" then updates nothing.
				if(SharedClass.currentActivity != null)
					langs = SharedClass.currentActivity.getResources().getStringArray(R.array.array_language_product);
				
				if(action.equals("paid")){
					// An explicit language updates only that language and ends here. Otherwise
					// every product language is marked paid.
					if(lang != null){
						SharedClass.helper.updatePaidProduct(id, lang);
						return;
					}
					if(langs != null){
						for(int i = 0; i < langs.length; i++)
							SharedClass.helper.updatePaidProduct(id, langs[i]);
					}
				}else if(action.equals("refunded")){
					if(lang == null){
						if(langs != null){
							for(int i = 0; i < langs.length; i++)
								SharedClass.helper.refundPaidProduct(id, langs[i]);
						}
					}else{
						SharedClass.helper.refundPaidProduct(id, lang);
					}
				}
			}
		}
	};
	
	public static Handler purchaseresult_timeHandler = null;
	public static int check_migrate_version = 1240;
	
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers must check
	 * for 0.
	 */
	public static int getResource(Context context, String name, String type){
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	/**
	 * The full stack trace is rendered into one string and logged through the String overload.
	 */
	public static void appendLog(Exception e) {
		StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);

	    e.printStackTrace(pw);
	    String sStackTrace = sw.toString();
	    appendLog(sStackTrace);
	}
	
	public static void loadAdMobBanner(Activity act, LinearLayout parent){
		
		int width = parent.getWidth();
		loadAdMobBanner(act, parent, width); 

		
	}
	
	public static void loadAdMobBanner(Activity act, LinearLayout parent, int width){
		
		if(!SharedClass.pro){
			
			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float res = metrics.density;
			
			NetworkInfo[] allNetworkInfo = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
			for (NetworkInfo info : allNetworkInfo) {
				if (info.isConnected()) {
					return;
				}
			}
			
		}
		
	}
	
	public static void dataInitialization(Context context){
		pro_id = context.getResources().getString(R.string.pro_name);
		getPreferences(context);
		// phrasebean is static, so the XML is parsed once per process, not on each call.
		if(phrasebean == null)
			loadDataXML(context);
		
		// An empty learn language skips the paid check, directory creation and suggestion list.
		if(!getLearnLanguageSetting(context).equals("")){
			// Without a helper, pro keeps its previous value, which starts as true.
			if(helper != null){
				if(helper.isPaid(getLearnLanguageSetting(context)))
					pro = true;
				else
					pro = false;
			}
			
			extra_path = getExtraSoundFilePath(context, getLearnLanguageSetting(context));
			File dir = new File(extra_path);
			if(!dir.exists())
				dir.mkdir();
			// record_folder is joined to extra_path by plain string concatenation, so extra_path
			// must end with a separator. mkdir creates only the last level, so the sound directory
			// has to be made first. A failed mkdir is ignored here.
			File recordDir = new File(extra_path + record_folder);
			if(!recordDir.exists())
				recordDir.mkdir();
			
			if(suggestionList == null)
				generateSuggestTermList(getLearnLanguageSetting(context), getPreferredLanguageSetting(context), context);
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String version = prefs.getString("version", "");
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// The stored version is rewritten whenever it differs from the installed versionName.
			// If the package lookup throws, the stored value stays as it was.
			if(version.equals("") || !version.equals(versionName)){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("version", versionName);
				editor.commit();
			}
		} catch (Exception e) {
		}
		
		// These resource values are assigned before loadConfig runs on every call.
		native_ad_range = context.getString(R.string.native_seed);
		native_ad_provider = context.getString(R.string.native_provider);
		// The context is cast to Activity here and in setAdsParemeter, so passing an application
		// context throws ClassCastException.
		loadConfig((Activity) context);
		
		// sound files cached by an older sound version are cleared for every language
		if(prefs.getInt(SOUND_VERSION, 0) < sound_version){
			// This clears every entry of array_language, not only the current learn language.
			String[] langs = context.getResources().getStringArray(R.array.array_language);
			for(int i = 0; i < langs.length; i++)
				clearAllSoundFiles2(getExtraSoundFilePath(context, langs[i]));
			SharedPreferences.Editor editor = prefs.edit();
			// The new version is written only after every language is cleared. If the loop is
			// interrupted, the clear runs again on the next start.
			editor.putInt(SOUND_VERSION, sound_version);
			editor.commit();
			appendLog("cleared sound");
		}
		
		setAdsParemeter(context);
	}
	
	public static void setAdsParemeter(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Pro users skip the purchase-model choice and always end with dialog_show_count at -1.
		if(!pro){
			// Thresholds of exactly 100 and 0 force the model on every start and overwrite any
			// stored pick. Only values in between keep a user's first random pick. The tracker
			// event is sent only for that random pick.
			if(iap_control_threshold == 100){
				iap_type = 1;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(IAP_TYPE, iap_type);
				editor.commit();
			}else if(iap_control_threshold == 0){
				iap_type = 0;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(IAP_TYPE, iap_type);
				editor.commit();
			}else if(!prefs.contains(IAP_TYPE)){
				// the purchase model is chosen once at random, weighted by the threshold percentage
				if(new Random().nextInt(100) < iap_control_threshold)
					iap_type = 1;
				else
					iap_type = 0;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(IAP_TYPE, iap_type);
				editor.commit();
				if(iap_type == 1)
					sendTrackerEvent((Activity) context, "New model", "Select new model", "", 1L);
				else
					sendTrackerEvent((Activity) context, "Current model", "Select current model", "", 1L);
			}else{
				iap_type = prefs.getInt(IAP_TYPE, 0);
			}
			
			// The return value is not used here.
			isLargeScreen((Activity) context);
			if(iap_type == 1){
				dialog_show_count = prefs.getInt(DIALOG_SHOW_COUNT, defaultDialogShowCount);
				// A stored count of 0 is mapped to -1, the same value used for the current model
				// and for pro users.
				if(dialog_show_count == 0)
					dialog_show_count = -1;
				return;
			}
			dialog_show_count = -1;
			return;
		}
		dialog_show_count = -1;
	}
}
