/*
 * Static hub shared by the phrasebook's screens. Settings, language choices, purchase state and ad
 * state live in static fields backed by the default SharedPreferences, next to helpers for
 * dialogs, storage paths, sounds, bitmaps and analytics. dataInitialization reads the stored
 * preferences, decodes the bundled phrase data into phrasebean and picks the sound folder, then
 * calls loadConfig and setAdsParemeter, so those fields hold stored values only after it runs.
 * getConfiguration downloads a key=value file into preferences, reloads it through loadConfig and
 * getAdsConfiguration, then posts a result code to the caller's Handler. Most setters commit a
 * preference and mirror it in a field, and many methods cast their Context to Activity.
 */
package com.drabetia.phrasebook;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import javax.net.ssl.HttpsURLConnection;

/**
 * Every member is static, so values one screen sets, such as pro, tap_count, currentActivity or
 * the language fields, are what every other screen in the process reads. No field is guarded by
 * synchronization, and getConfiguration writes preferences from whatever thread calls it.
 */
public class SharedClass {
	public static final String platform="";//共享參數
	
	/**
	 * Read only by sendFeedback, which prints them under "Device language" and "ISO Country Code".
	 * No method in this class assigns them, so the mail shows null for them until some caller
	 * does.
	 */
	public static String default_lang;
	public static String default_country;
	
	/**
	 * Starts true. dataInitialization replaces it with helper.isPaid for the learned language
	 * whenever a DataHelper exists and a learned language is stored. While it is true,
	 * setAdsParemeter leaves dialog_show_count at -1 and loadAdMobBanner returns without doing
	 * anything.
	 */
	public static boolean pro = true;//是否购买标准版
	/**
	 * Filled from R.string.pro_name at the start of dataInitialization; it is empty before that.
	 */
	public static String pro_id="";
	
	public static String public_key = "";
	public static int min_sdk = 9;//最小版本号
	
	/**
	 * Major number taken from the versionName and stored under "version_major". getPreferences
	 * compares it with the installed major number; when the installed one is higher, it stores the
	 * new number and resets the rating state.
	 */
	public static int version_major;
	
	public static int col_no = 3;
	/**
	 * Column count for share targets. getShareList raises it to 3 on large screens, and nothing in
	 * this class lowers it back to 2 afterwards.
	 */
	public static int share_col_count = 2;
	/**
	 * Index into font_size_values, read from the "font_size" key with default 1 by getPreferences
	 * and getFontSizePreference. The array has four factors, so only indexes 0 to 3 are valid.
	 */
	public static int font_size_index=1;
	public static float[] font_size_values = {0.9f,1.0f,1.1f,1.3f};
	/**
	 * Index into sound_speed_values, stored under "speed". The array has five entries, so 0 to 4
	 * are valid, and the default 2 selects 0.
	 */
	public static int sound_speed_index = 2;
	/**
	 * Copy of sound_speed_values[sound_speed_index], refreshed by getPreferences and
	 * setSoundSpeedPreference. An index outside 0 to 4 makes both of those methods throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static float sound_speed=1f;
	public static float[] sound_speed_values = {-20f,-15f,0,10f,20f};
	public static float slow_ratio = -20f;
	
	public static final String default_voice = "m";
	/**
	 * getPreferences reads it from "voice_type" with "m" as default, which matches default_voice.
	 * setVoiceType writes the field and its key together.
	 */
	public static String voice_type = default_voice;
	/**
	 * Null until loadConfig reads the "voice_key" preference; after that it is the stored string,
	 * or empty.
	 */
	public static String voice_key = null;
	
	/**
	 * When false, playSound skips playback and signals its Handler at once. setHideRowPreference
	 * forces it back to true when rows are hidden.
	 */
	public static boolean auto_play = true;
	
	public static boolean parent_control = false;
	public static boolean show_phonetic = false;
	/**
	 * getPreferences sets hide_row to false and long_press to true on every load. The "hide_row"
	 * and "long_press" keys written by their setters are not read back anywhere in this class.
	 */
	public static boolean hide_row = false;
	public static boolean search_fav = false;
	public static boolean long_press = true;
	
	/**
	 * Both are reset to false, together with like_app to 0, when getPreferences sees a higher
	 * major version or helper.getUpgraded returns true.
	 */
	public static boolean feedback_send=false;
	public static boolean rated = false;
		
	/**
	 * dataInitialization compares this with the stored "sound_version", which is 0 on a fresh
	 * install. When the stored value is lower, it deletes every file in each language's sound
	 * folder and stores this value, so raising the constant clears cached sounds once on the next
	 * start.
	 */
	public static final int sound_version = 2;
	public static final String sound_folder = "sound";
	public static String sound_filename = "sound.wav";
	public static String sound_filename2 = "sound2.wav";
	public static String sound_filename3 = "sound3.wav";
	
	public static String record_folder = "record/";
	public static String record_filename = "record.3gp";
	public static String record_filename2 = "record.mp4";
	/**
	 * Loaded from "recordSendThreshold" by loadConfig, falling back to
	 * default_record_send_threshold when the key is absent.
	 */
	public static int record_second = 7;
	public static int record_send_threshold = 0;
	public static int default_record_send_threshold = 0;
	
	/**
	 * Null until loadConfig reads "translate_key"; afterwards it holds the stored string, or empty
	 * when the configuration never set it.
	 */
	public static String translate_key = null;
	/**
	 * These four come from the "translate", "ttsLink", "translate2" and "ttsLink2" preferences
	 * with no resource fallback, so they are empty strings when the configuration never set them.
	 */
	public static String onlineTranslateLink;
	public static String onlineSoundLink;//发音
	public static String onlineTranslateLink2;
	public static String onlineSoundLink2;
	
	public static final String expansion_filename = "main.27.com.drabetia.phrasebook.obb";
	  
	/**
	 * Set by setContext. showRewardAds casts it to Activity to check for a large screen and halves
	 * its odds there; when it is not an Activity, the ClassCastException is swallowed.
	 */
	public  static Context mContext;
	/**
	 * Replaced by loadLangSetting(Context) with the raw "learn_lang" preference, which is empty
	 * when none is stored. openDict passes it to getDictionaryPackage.
	 */
	public  static String learn_lang = "zh_Hant";
	/**
	 * Keeps its "en" default in this class. loadLangSetting writes the stored preferred code to
	 * prefer_lang, not to this field, and openDict passes this field to getDictionaryPackage.
	 */
	public static String preferred_lang = "en";

	/**
	 * Set by dataInitialization to the learned language's sound folder. The path ends with "/", so
	 * record_folder is appended to it directly; clearAllProcessedSoundFiles scans this folder.
	 */
	public  static String extra_path=null;//扩展下载目录
	public static boolean first_load = false;
	public static boolean get_default_lang = false;
	
	public static int user_type = -1;
	public static boolean has_splash_screen = false;
	public static boolean has_close_action = false;
	
	/**
	 * Decoded phrase tree, set by loadDataXML and null until decoding succeeds. retrivalTerm
	 * returns null while it is null, and generateSuggestTermList needs it to be non-null.
	 */
	public static PhraseBean phrasebean;
	/**
	 * DataHelper created by initBean. dataInitialization asks it whether the learned language is
	 * paid, and updateDB_timeHandler writes purchase state through it.
	 */
	public static DataHelper helper;
	public static boolean support_billing = false;
	/**
	 * Billing object: its prices fill the purchase screen's extras, and purchase and purchase2
	 * call its startPurchase methods. Every use checks it for null first.
	 */
	public static BillingController biller;

	public static final int HEADER_WAV = 44;
	public  static final int HEADER_MP3 = 32;
	
	public static int interstital_wait_time = 1000;
	public static int interstitial_adview_time = 15000;
	
	/**
	 * Custom Tabs extra names. openNewApp puts the same keys as literal strings rather than
	 * through these constants.
	 */
	public static final String EXTRA_CUSTOM_TABS_SESSION        ="android.support.customtabs.extra.SESSION";
	public static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR        ="android.support.customtabs.extra.TOOLBAR_COLOR";
	
	public static Bundle fb_params;
	
	/**
	 * Request codes for startActivityForResult. routeToAppStore uses RATE_NOW and the
	 * openInAppDialog overloads use PURCHASE_DIALOG or PURCHASE_DIALOG2, so the calling screen's
	 * onActivityResult tells the flows apart by these values.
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
	/**
	 * getPreferences loads it from the key spelled "max_scearnio" with default -1.
	 * setMaxClickScenario writes the same spelling, so both must change together.
	 */
	public static int max_scenario_click = 4;
	
	public static int btn_circle_width = 5;//分項頁的圓圈寬度
	/**
	 * Persisted under "tap_count" by addClickedScenario. showRewardAds and showNativeAds turn it
	 * into ad odds, and the rating dialogs send it as their tracker label.
	 */
	public static int tap_count = 0;
	/**
	 * 1 after the user answers yes in openRateDialog, -1 after no, and 0 after a reset; stored
	 * under "like_app".
	 */
	public static int like_app = 0;
	
	/**
	 * Term ids picked by generateSuggestTermList. dataInitialization builds the list only while it
	 * is null; later rebuilds clear and refill the same list object.
	 */
	public static ArrayList<String> suggestionList;
	
	/**
	 * Both showAds overloads need it for the connectivity service and the toast, so calling them
	 * while it is null throws. updateDB_timeHandler also reads product languages through it.
	 */
	public static Activity currentActivity=null;
	
	public static int screen_width;
	
	// dictionary
	public  static String dictLink = "";
	/**
	 * dictLink and dict_app come from the "dictLink" and "dictApp" preferences. When not empty,
	 * they take precedence over the built-in mapping in getDictionaryPackageLink and
	 * getOpenDictionaryPackage.
	 */
	public static String dict_app = "";
	
	/**
	 * loadConfig fills each page link from its preference and falls back to the matching string
	 * resource when the key is absent or holds an empty string.
	 */
	public static String twitPage = "";
	public static String fbPage = "";
	public static String twitAppPage = "";
	public static String fbAppPage = "";
	public static String homePage = "";
	public static String instagram_page = "";
	
	public static String policyLink = "";
	
	public static String shareLink = "";
	public static String feedback_email = "";
	
	/**
	 * Store link from the "review" preference. getAppLink uses it when it is not empty; otherwise
	 * it builds one from R.string.market_link and the package name.
	 */
	public static String appLink = "";
	
	public static boolean app_opening = false;
	
	/**
	 * Ad unit ids. loadConfig reads each one from the preference key named like the matching
	 * constant below, leaving an empty string when the configuration never set it.
	 */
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
	
	/**
	 * Preference key names. The methods in this class mostly use the same literal strings instead
	 * of these constants, so changing a constant alone does not change what is stored or read.
	 */
	public static final String ONLINE_SOUND_LINK = "ttsLink";
	public static final String ONLINE_SOUND_LINK2 = "ttsLink2";
	public static final String ONLINE_TRANSLATE_LINK = "translate";
	public static final String ONLINE_TRANSLATE_LINK2 = "translate2";
	
	public static final String TRANSLATE_KEY = "translate_key";
	public static final String IS_ASK_GDPR = "IS_ASK_GDPR";
	 
	/**
	 * loadConfig reads it from "IS_ASK_GDPR" with default true. getConfiguration stores false only
	 * when the remote value is exactly "NO".
	 */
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
	
	/**
	 * Keys for ad provider and range. getAdsConfiguration removes all eight and writes back only
	 * the S3, S4 and S5 ones; loadConfig reads S3 first, then S4, then S5.
	 */
	public static final String NATIVE_AD_PROVIDER_2 = "NEXT_AD_PROVIDER";
	public static final String NATIVE_AD_PROVIDER_S3 = "NEXT_AD_PROVIDER_S3";
	public static final String NATIVE_AD_PROVIDER_S4 = "NEXT_AD_PROVIDER_S4";
	public static final String NATIVE_AD_PROVIDER_S5 = "NEXT_AD_PROVIDER_S5";
	
	public static final String NATIVE_RANGE_2 = "NATIVE_AD_RANGE";
	public static final String NATIVE_RANGE_S3 = "NATIVE_AD_RANGE_S3";
	public static final String NATIVE_RANGE_S4 = "NATIVE_AD_RANGE_S4";
	public static final String NATIVE_RANGE_S5 = "NATIVE_AD_RANGE_S5";
	/**
	 * dataInitialization sets these first from R.string.native_provider and R.string.native_seed.
	 * loadConfig then replaces them with the stored S3, S4 or S5 value when one is present and not
	 * empty.
	 */
	public static String native_ad_provider = "";
	public static String native_ad_range="";
	/**
	 * Upper bound, in percent, on the chance computed by showNativeAds; loaded from
	 * "nativeAdLimit" with default 100.
	 */
	public static int native_ad_limit = 100;
	/**
	 * Upper bound, in percent, on the chance computed by showRewardAds. loadConfig uses 100 when
	 * "videoAdLimit" is absent; the field is 0 before loadConfig runs.
	 */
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
	
	/**
	 * Becomes true through loadConfig once getConfiguration has stored "config" as true, which it
	 * does after any HTTP 200 reply, verified or not.
	 */
	public static boolean has_config_info = false;
	/**
	 * Starts true, but loadConfig reads "isFullTracker" with default false. getConfiguration sends
	 * its success event only while it is true.
	 */
	public static boolean isFullTracker = true;
	
	/**
	 * 0 or 1, picked by setAdsParemeter from iap_control_threshold and stored under "iapType", so
	 * a random pick is kept across launches.
	 */
	public static int iap_type;
	/**
	 * Percentage from the "newIAP" preference, 100 when absent. 100 forces iap_type 1, 0 forces 0,
	 * and values in between are the odds of picking 1.
	 */
	public static int iap_control_threshold;
	/**
	 * How many more times openInAppDialog(Activity) and showAds2 skip their action;
	 * updateDialogShowCount counts it down. -1 means nothing is skipped.
	 */
	public static int dialog_show_count = 2;
	
	/**
	 * loadConfig loads cacheLifeTime from "cacheLife" with defaultCacheLifeTime as fallback.
	 * cacheDate comes from "cacheDate" and is empty when unset.
	 */
	public static int cacheLifeTime = 180;
	public static int cacheLimit = 1000;
	public static int native_timeout = 5000;
	public static String cacheDate = "";
	
	public static int defaultCacheLifeTime = 180;
	public static int defaultNativeAdLimit = 100;
	public static int defaultDialogShowCount = 2;
	
	/**
	 * Values in milliseconds: session_timeout is every connection's read timeout and
	 * socket_timeout its connect timeout. getConfiguration stores configured seconds times 1000,
	 * and loadConfig copies them in.
	 */
	public static int session_timeout = 4000;
	public static int socket_timeout = 1000;
	public static int native_line_limit = 4;
	
	/**
	 * loadConfig sets these from the installer package name. from_google becomes true only for the
	 * Play Store installer package and is never set back to false here; install_source keeps any
	 * non-null installer name.
	 */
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
	
	/**
	 * Base address for getAdsConfiguration. loadConfig sets it from "ADS_CONFIG_LINK" or
	 * R.string.ads_config_link, so it is empty before loadConfig runs.
	 */
	public static String ads_config_link = "";
	
	/** The phone program's package, set by its screens at start. */
	public static String package_name;
	/** The watch's native language: the preferred_lang code as stored, refreshed by loadLangSetting. */
	public static String prefer_lang = "";
	/**
	 * Built-in default, which loadConfig restores whenever the "CLOUD_DOWNLOAD_LINK" preference is
	 * absent or empty.
	 */
	public static String cloud_download_link = "https://phrasebook-app.example/download/download_phrasebook.php";
	
	public static final int SEARCH = 600;
	public static final int SUGGESTION = 800;
	public static final int SETTINGS = 700;
	
	// marks a product as paid or refunded in the database, for one language or for all product languages
	public static Handler updateDB_timeHandler = new Handler() {
		// new Handler() binds to the Looper of the thread that first loads SharedClass. That
		// thread must have a Looper, as the main thread does, or the class fails to initialize.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String id = bundle.getString("id");
			String action = bundle.getString("action");
			String lang = bundle.getString("lang");
			
			// Messages carry "id", "action" and an optional "lang" string. Only the actions "paid"
			// and "refunded" do anything, and nothing happens while helper is null.
			if(action != null && SharedClass.helper != null){
				String[] langs = null;
				// Without a current activity, langs stays null, so a message without "lang" then
				// changes nothing.
				if(SharedClass.currentActivity != null)
					langs = SharedClass.currentActivity.getResources().getStringArray(R.array.array_language_product);
				
				if(action.equals("paid")){
					// With a language, the paid flag is set for that one language only and the
					// handler returns. Without one, it is set for every entry of
					// array_language_product.
					if(lang != null){
						SharedClass.helper.updatePaidProduct(id, lang);
						return;
					}
					if(langs != null){
						for(int i = 0; i < langs.length; i++)
							SharedClass.helper.updatePaidProduct(id, langs[i]);
					}
				}else if(action.equals("refunded")){
					// Refunds follow the same rule as payments: a missing "lang" means every
					// product language.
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
	 * getIdentifier returns 0 when no resource has that name and type. Callers such as hasZipFile
	 * then pass 0 to getInteger, which throws Resources.NotFoundException.
	 */
	public static int getResource(Context context, String name, String type){
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	/**
	 * Prints the stack trace into a string and hands it to appendLog(String), whose body is empty,
	 * so nothing is recorded.
	 */
	public static void appendLog(Exception e) {
		StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);

	    e.printStackTrace(pw);
	    String sStackTrace = sw.toString();
	    appendLog(sStackTrace);
	}
	
	/**
	 * The parent's current width is 0 before layout; it is passed on unchanged.
	 */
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
	
	/**
	 * The context must be an Activity, because loadConfig and setAdsParemeter cast it, and
	 * getPreferences casts it when it sends tracker events. The steps run in order because each
	 * reads what the previous one stored: preferences, phrase data, paid state, sound folders and
	 * suggestions, then the config values and finally the ad parameters.
	 */
	public static void dataInitialization(Context context){
		pro_id = context.getResources().getString(R.string.pro_name);
		// Loads the speed, font, playback and rating preferences before anything else reads those
		// fields.
		getPreferences(context);
		// Phrase data is decoded once per process. A decode failure leaves phrasebean null, so the
		// next call tries again.
		if(phrasebean == null)
			loadDataXML(context);
		
		// getLearnLanguageSetting returns "" until a learned language is stored, so before that,
		// pro, extra_path and the suggestion list are left untouched.
		if(!getLearnLanguageSetting(context).equals("")){
			// pro follows the database only when a DataHelper exists; otherwise it keeps its
			// previous value, which is true at start.
			if(helper != null){
				if(helper.isPaid(getLearnLanguageSetting(context)))
					pro = true;
				else
					pro = false;
			}
			
			// The folder path ends with "/". mkdir creates only its last level, which is enough
			// because getExtraSoundFilePath already created the parent when it fell back to
			// setSoundPath2; the record subfolder is then made inside it.
			extra_path = getExtraSoundFilePath(context, getLearnLanguageSetting(context));
			File dir = new File(extra_path);
			if(!dir.exists())
				dir.mkdir();
			File recordDir = new File(extra_path + record_folder);
			if(!recordDir.exists())
				recordDir.mkdir();
			
			// Suggestions use the learned language as lang1 and the preferred language as lang2,
			// and are built only once per process.
			if(suggestionList == null)
				generateSuggestTermList(getLearnLanguageSetting(context), getPreferredLanguageSetting(context), context);
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Stores the installed versionName under "version" when it is missing or differs. A lookup
		// failure is ignored and leaves the old value.
		String version = prefs.getString("version", "");
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if(version.equals("") || !version.equals(versionName)){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("version", versionName);
				editor.commit();
			}
		} catch (Exception e) {
		}
		
		// Resource defaults go in first. loadConfig, which runs next and casts the context to
		// Activity, then replaces them only with stored values that are present and not empty.
		native_ad_range = context.getString(R.string.native_seed);
		native_ad_provider = context.getString(R.string.native_provider);
		loadConfig((Activity) context);
		
		// sound files cached by an older sound version are cleared for every language
		if(prefs.getInt(SOUND_VERSION, 0) < sound_version){
			String[] langs = context.getResources().getStringArray(R.array.array_language);
			// clearAllSoundFiles2 deletes plain files only, so the record subfolder and its
			// recordings survive the version bump.
			for(int i = 0; i < langs.length; i++)
				clearAllSoundFiles2(getExtraSoundFilePath(context, langs[i]));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SOUND_VERSION, sound_version);
			editor.commit();
			appendLog("cleared sound");
		}
		
		// Runs after loadConfig because it reads iap_control_threshold, which loadConfig has just
		// loaded from "newIAP".
		setAdsParemeter(context);
	}
	
	/**
	 * For users without pro, picks the purchase model and the paywall skip count; for pro users it
	 * only sets dialog_show_count to -1. The context must be an Activity for the tracker events
	 * and the screen check.
	 */
	public static void setAdsParemeter(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(!pro){
			// A threshold of 100 or 0 pins the model on every call and overwrites the stored
			// choice. Any other value keeps the first random pick once it is stored.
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
				// Example: with threshold 30, nextInt(100) returns 0 to 99, and 30 of those values
				// are below 30. A new install therefore gets model 1 about 30% of the time and
				// keeps it afterwards.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(IAP_TYPE, iap_type);
				editor.commit();
				if(iap_type == 1)
					sendTrackerEvent((Activity) context, "New model", "Select new model", "", 1L);
				else
					sendTrackerEvent((Activity) context, "Current model", "Select current model", "", 1L);
			}else{
				// Later launches read the stored pick, or 0 if the key has since been removed.
				iap_type = prefs.getInt(IAP_TYPE, 0);
			}
			
			isLargeScreen((Activity) context);
			// Model 1 reads the remaining skip count from "dialog_show_count" (default 2), and a
			// stored 0 becomes -1 so the paywall is no longer skipped. Model 0 never skips.
			if(iap_type == 1){
				dialog_show_count = prefs.getInt(DIALOG_SHOW_COUNT, defaultDialogShowCount);
				if(dialog_show_count == 0)
					dialog_show_count = -1;
				return;
			}
			dialog_show_count = -1;
			return;
		}
		dialog_show_count = -1;
	} 
	
	/**
	 * Copies the configuration that getConfiguration stored into static fields. The link fields
	 * fall back to string resources when the key is absent or empty. The online sound and
	 * translate links and the ad unit ids have no fallback and stay empty.
	 */
	public static void loadConfig(Activity activity){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		// True only after getConfiguration has completed at least one HTTP 200 fetch.
		has_config_info = settings.getBoolean("config", false);
		dictLink = settings.getString("dictLink", "");
		dict_app = settings.getString("dictApp", "");
		onlineSoundLink = settings.getString("ttsLink", "");
		onlineSoundLink2 = settings.getString("ttsLink2", "");
		onlineTranslateLink = settings.getString("translate", "");
		onlineTranslateLink2 = settings.getString("translate2", "");
		
		// Each link is read with the resource as default for a missing key, then checked again,
		// because getConfiguration may have stored an empty value.
		twitPage = settings.getString("twitPage",activity.getString(R.string.twit_link));
		if(twitPage.length() == 0){
			twitPage = activity.getString(R.string.twit_link);
		}		
		
		twitAppPage = settings.getString("twitAppPage",activity.getString(R.string.twit_link_native));
		if(twitAppPage.length() == 0){
			twitAppPage = activity.getString(R.string.twit_link_native);
		}

		fbPage = settings.getString("fbPage",activity.getString(R.string.fb_link));
		if(fbPage.length() == 0){
			fbPage = activity.getString(R.string.fb_link);
		}
		
		fbAppPage = settings.getString("fbAppPage",activity.getString(R.string.fb_link_native));
		if(fbAppPage.length() == 0){
			fbAppPage = activity.getString(R.string.fb_link_native);
		}
		
		homePage = settings.getString("homepage",activity.getString(R.string.bravolol_link));
		if(homePage.length() == 0){
			homePage = activity.getString(R.string.bravolol_link);
		}
		
		policyLink = settings.getString("policyLink",activity.getString(R.string.policy_link));
		if(policyLink.length() == 0){
			policyLink = activity.getString(R.string.policy_link);
		}
		
		instagram_page = settings.getString("instagramPage",activity.getString(R.string.instagram_link));
		if(instagram_page.length() == 0){
			instagram_page = activity.getString(R.string.instagram_link);
		}
		
		shareLink = settings.getString("share",activity.getString(R.string.share_link));
		if(shareLink.length() == 0){
			shareLink = activity.getString(R.string.share_link);
		}
		
		feedback_email = settings.getString("email",activity.getString(R.string.email_bravolol));
		if(feedback_email.length() == 0){
			feedback_email = activity.getString(R.string.email_bravolol);
		}

		appLink = settings.getString("review","");
		
		// Integer limits use their default fields when the key is absent. getConfiguration stores
		// them as ints; a value of another type would throw ClassCastException here.
		native_line_limit = settings.getInt("nativeAdLine",default_native_line_limit);
		native_ad_limit = settings.getInt("nativeAdLimit",defaultNativeAdLimit);
		reward_ad_limit = settings.getInt("videoAdLimit",100);
		record_send_threshold = settings.getInt("recordSendThreshold", default_record_send_threshold);
		
		// Range and provider come from the first ad-configuration slot that is present, checked in
		// the order S3, S4, S5. getAdsConfiguration writes only those keys, and a present but
		// empty value falls back to the resource.
		if (settings.contains("NATIVE_AD_RANGE_S3")) {
			native_ad_range = settings.getString("NATIVE_AD_RANGE_S3", activity.getString(R.string.native_seed));
		} else if (settings.contains("NATIVE_AD_RANGE_S4")){
			native_ad_range = settings.getString("NATIVE_AD_RANGE_S4", activity.getString(R.string.native_seed));
		} else {
			native_ad_range = settings.getString("NATIVE_AD_RANGE_S5", activity.getString(R.string.native_seed));
		}

		if (native_ad_range.length() == 0) {
			native_ad_range = activity.getString(R.string.native_seed);
		}

		if (settings.contains("NEXT_AD_PROVIDER_S3")) {
			native_ad_provider = settings.getString("NEXT_AD_PROVIDER_S3",
					activity.getString(R.string.native_provider));
		} else if (settings.contains("NEXT_AD_PROVIDER_S4")) {
			native_ad_provider = settings.getString("NEXT_AD_PROVIDER_S4",
					activity.getString(R.string.native_provider));
		} else {
			native_ad_provider = settings.getString("NEXT_AD_PROVIDER_S5",
					activity.getString(R.string.native_provider));
		}

		if (native_ad_provider.length() == 0) {
			native_ad_provider = activity.getString(R.string.native_provider);
		}
		
		// An empty or missing download link goes back to the built-in default.
		cloud_download_link = settings.getString("CLOUD_DOWNLOAD_LINK","https://phrasebook-app.example/download/download_phrasebook.php");
		
		if (cloud_download_link.length() == 0) {
			cloud_download_link = "https://phrasebook-app.example/download/download_phrasebook.php";
		}
		
		appendLog("load COnfig");
		
		// Reset before the read, so a ClassCastException from a non-string stored value leaves it
		// empty; the next check then turns it into the resource default.
		ads_config_link = "";
		try {
			ads_config_link = settings.getString("ADS_CONFIG_LINK",activity.getString(R.string.ads_config_link));
		} catch (Exception e) {
			//ignore
		}
		
		if (ads_config_link.length() == 0) {
			ads_config_link = activity.getString(R.string.ads_config_link);
		}
		
		// The default differs from the field initializer: isFullTracker becomes false when
		// "isFullTracker" is absent.
		isFullTracker = settings.getBoolean("isFullTracker", false);
		voice_key = settings.getString("voice_key", "");
		translate_key = settings.getString("translate_key", "");
		admob_native_id = settings.getString("ADMOB_NATIVE_ID", "");
		facebook_native_id = settings.getString("FACEBOOK_NATIVE_ID", "");
		flurry_native_id = settings.getString("FLURRY_NATIVE_ID", "");
		admob_standard_id = settings.getString("ADMOB_STANDARD_ID", "");
		admob_interstitial_id = settings.getString("ADMOB_INTERSTITIAL_ID", "");
		admob_rewarded_video_id = settings.getString("ADMOB_REWARDED_VIDEO_ID", "");
		mopub_native_id = settings.getString("MOPUB_NATIVE_ID", "");
		facebook_native_rectangle_id = settings.getString("FACEBOOK_NATIVE_RECTANGLE_ID", "");
		facebook_native_banner_id = settings.getString("FACEBOOK_NATIVE_BANNER_ID", "");
		flurry_native_rectangle_id = settings.getString("FLURRY_NATIVE_RECTANGLE_ID", "");
		flurry_native_banner_id = settings.getString("FLURRY_NATIVE_BANNER_ID", "");
		admob_native_rectangle_id = settings.getString("ADMOB_NATIVE_RECTANGLE_ID", "");
		admob_native_banner_id = settings.getString("ADMOB_NATIVE_BANNER_ID", "");
		// cacheLifeTime falls back to defaultCacheLifeTime (180) when "cacheLife" is absent.
		cacheLifeTime = settings.getInt("cacheLife", defaultCacheLifeTime);
		cacheDate = settings.getString("cacheDate", "");
		
		try {
			// The default of 100 forces model 1 in setAdsParemeter. If the stored value has
			// another type, the exception keeps the previous field value.
			iap_control_threshold = settings.getInt("newIAP", 100);
		} catch (Exception e) {
		}

		try {
			// Any read failure is treated as the default, so the GDPR question stays enabled.
			isAskGDPR = settings.getBoolean("IS_ASK_GDPR", true);
		} catch (Exception e) {
			isAskGDPR = true;
		}

		// A failure on any of the three reads resets all three timeouts to their defaults
		// together.
		try {
			session_timeout = settings.getInt("sessionTimeout", default_session_timeout);
			appendLog("load COnfig s " + session_timeout);

			socket_timeout = settings.getInt("socketTimeout", default_socket_timeout);
			native_timeout = settings.getInt("nativeTimeout", default_native_timeout);
			appendLog("load COnfig s2 " + socket_timeout);
		} catch (Exception e) {
			session_timeout = default_session_timeout;
			socket_timeout = default_socket_timeout;
			native_timeout = default_native_timeout;
		}
		
		try {
			PackageManager manager = activity.getPackageManager();
			// The installer name is null when the installer is unknown, and then both install
			// fields keep their previous values.
			String installer = manager.getInstallerPackageName(activity.getPackageName());

			if (null != installer) {
				if (installer.equals("com.android.vending")) {
					from_google = true;
					install_source = installer;
				} else {
					install_source = installer;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the stored language codes into learn_lang and prefer_lang. It then applies the
	 * preferred language as the process default Locale and to this context's resources.
	 */
	public static void loadLangSetting(Context context){
		// the watch reads the stored codes as they are (PhoneListenerService writes them)
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(context);
		learn_lang = stored.getString("learn_lang", "");
		prefer_lang = stored.getString("preferred_lang", "");
		// prefer_lang was read before this call. On a first run it is therefore "", while
		// getPreferredLanguageSetting derives the device language and stores it for later calls.
		String langSetting = getPreferredLanguageSetting(context);
		appendLog("loadLangSetting " + langSetting);
		
		
		// Both the underscore and hyphen script forms map to a region locale: zh_Hans to zh-CN
		// here, and zh_Hant to zh-TW below. Locale.setDefault changes the default for the whole
		// process, and updateConfiguration applies the locale to this context's Resources.
		if(langSetting.equals("zh_Hans") || langSetting.equals("zh-Hans")) {
			Resources resources = context.getResources();
		    Locale locale = new Locale("zh","CN");
		    Locale.setDefault(locale);
		    Configuration config = context.getResources().getConfiguration();
		    config.setLocale(locale);
		    resources.updateConfiguration(config,resources.getDisplayMetrics());
		    return;
		}
		if(langSetting.equals("zh_Hant") || langSetting.equals("zh-Hant")) {
			Resources resources = context.getResources();
		    Locale locale = new Locale("zh","TW");
		    Locale.setDefault(locale);
		    Configuration config = context.getResources().getConfiguration();
		    config.setLocale(locale);
		    resources.updateConfiguration(config,resources.getDisplayMetrics());
		    return;
		}
		// es_LA uses the numeric region 419 for Latin America; es_ES uses Spain.
		if (langSetting.equals("es_LA")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("es", "419");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
			return;
		}
		
		if (langSetting.equals("es_ES")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("es", "ES");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
			return;
		}
		
		// en_UK is accepted as an alias and maps to the same en-GB locale as en_GB.
		if (langSetting.equals("en_GB") || langSetting.equals("en_UK")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("en", "GB");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
			return;
		}
		
		if (langSetting.equals("en_US")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("en", "US");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
			return;
		}
		
		// Any other code is used whole as the language: "ja" gives Locale("ja"), and an empty code
		// gives the root locale.
		Resources resources = context.getResources();
	    Locale locale = new Locale(langSetting);
	    Locale.setDefault(locale);
	    Configuration config = context.getResources().getConfiguration();
	    config.setLocale(locale);
	    resources.updateConfiguration(config,resources.getDisplayMetrics());
	}
	
	/**
	 * Applies the given code exactly as the stored-setting overload does, without touching
	 * learn_lang or prefer_lang. Its branches are checked in another order, but no code matches
	 * two of them, so the result is the same.
	 */
	public static void loadLangSetting(Context context, String langSetting){
		if(langSetting.equals("zh_Hans") || langSetting.equals("zh-Hans")) {
			Resources resources = context.getResources();
		    Locale locale = new Locale("zh","CN");
		    Locale.setDefault(locale);
		    Configuration config = context.getResources().getConfiguration();
		    config.setLocale(locale);
		    resources.updateConfiguration(config,resources.getDisplayMetrics());
		    return;
		}
		
		if (langSetting.equals("es_LA")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("es", "419");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
			return;
		}

		if (langSetting.equals("es_ES")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("es", "ES");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
			return;
		}
	
		if (langSetting.equals("en_GB") || langSetting.equals("en_UK")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("en", "GB");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
			return;
		}
	
		if (langSetting.equals("en_US")) {
			Resources resources = context.getResources();
			Locale locale = new Locale("en", "US");
			Locale.setDefault(locale);
			Configuration config = context.getResources().getConfiguration();
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
			return;
		}
	
		if(langSetting.equals("zh_Hant") || langSetting.equals("zh-Hant")) {
			Resources resources = context.getResources();
		    Locale locale = new Locale("zh","TW");
		    Locale.setDefault(locale);
		    Configuration config = context.getResources().getConfiguration();
		    config.setLocale(locale);
		    resources.updateConfiguration(config,resources.getDisplayMetrics());
		    return;
		}
	
		Resources resources = context.getResources();
	    Locale locale = new Locale(langSetting);
	    Locale.setDefault(locale);
	    Configuration config = context.getResources().getConfiguration();
	    config.setLocale(locale);
	    resources.updateConfiguration(config,resources.getDisplayMetrics());
	}
	
	/** Loads the phrase data unless it is loaded already. */
	public static void initBean(Context context){
		// the watch runs on its own device: it makes the DataHelper that Decoder reads, as the
		// phone's screens and WearListenerService do
		if(helper == null)
			helper = new DataHelper(context.getApplicationContext());
		// loadDataXML leaves phrasebean null if decoding fails, so calling initBean again retries
		// the decode while keeping the same helper.
		if(phrasebean == null)
			loadDataXML(context);
	}

	/** A client of the Wearable message layer, for the node this context runs on. */
	public static GoogleApiClient getGoogleApiClient(Context context){
		// build() returns an unconnected client. The caller has to connect it before sending and
		// disconnect it when done.
		return new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
	}

	/**
	 * How alike two texts are, from 0 to 1: one less the share of edits (Levenshtein distance)
	 * in the longer text, ignoring case. The same text gives 1.0.
	 */
	public static double similarity(String s1, String s2){
		// Lower-cases with the default locale; a null argument throws NullPointerException.
		String a = s1.toLowerCase(), b = s2.toLowerCase();
		// Two empty texts would divide 0 by 0 on the return line, so they return 1.0 here.
		if(a.length() == 0 && b.length() == 0)
			return 1.0;
		// A single DP row. After i characters of a are processed, row[j] is the edit distance
		// between a's first i characters and b's first j. It starts as 0..n, the cost of inserting
		// j characters.
		int[] row = new int[b.length() + 1];
		for(int j = 0; j <= b.length(); j++)
			row[j] = j;
		for(int i = 1; i <= a.length(); i++){
			// diagonal keeps the previous row's value at j-1 before that value is overwritten; it
			// is the substitute-or-match cell.
			int diagonal = row[0];
			row[0] = i;
			for(int j = 1; j <= b.length(); j++){
				int above = row[j];
				// Minimum of deleting from a (row[j]+1), inserting into a (row[j-1]+1) and
				// substituting, which costs 0 when the characters match.
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				diagonal = above;
			}
		}
		// The distance is divided by the longer length. "Cat" and "cut" differ by one
		// substitution, giving 1 - 1/3 ≈ 0.667; "" against "abc" gives 1 - 3/3 = 0.
		return 1.0 - row[b.length()] * 1.0 / Math.max(a.length(), b.length());
	}

	/**
	 * Decodes R.raw.data through Decoder and stores its PhraseBean. Any exception is printed and
	 * swallowed, leaving phrasebean at its previous value.
	 */
	public static void loadDataXML(Context context){
        InputStream inputStream = context.getResources().openRawResource(R.raw.data);
        Decoder decoder = null;
        
        try {
			decoder = new Decoder(inputStream, context);
			phrasebean = decoder.getPhraseBean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks every category, scenario, sub-scenario and term, and returns a new Term for the first
	 * match, tagged with its scenario id. Returns null when phrasebean is not loaded or nothing
	 * matches. Term's constructor receives lang2 before lang1.
	 */
	public static Term retrivalTerm(String search_tid, String lang1, String lang2, int download_version, Context context){
		if(phrasebean == null) return null;
		
		CategoryBean[] categoryBeans = phrasebean.getCategoryBeanArray();
		for(int i=0; i<categoryBeans.length; i++){
			ScenarioBean[] scenarioBeans = categoryBeans[i].getScenarioBeanArray();
			for(int j=0; j<scenarioBeans.length; j++){
				SubScenarioBean[] subScenarioBeans = scenarioBeans[j].getSubScenarioBeanArray();
				for(int k=0; k<subScenarioBeans.length; k++){
					TermBean[] termBeans = subScenarioBeans[k].getTermBeanArray();
					for(int h=0; h<termBeans.length; h++){
						String tid = termBeans[h].getTid();
						
						// downloaded data uses tids prefixed with the scenario id
						if(download_version == 1){
							tid = scenarioBeans[j].getSid() + "_" + termBeans[h].getTid();
						}
						
						// Example: with download_version 1, a search for "s3_12" finds term "12"
						// in scenario "s3"; any other version compares the bare tid.
						if(tid.equals(search_tid)){
							Term term = new Term(termBeans[h], lang2, lang1, context);
							term.setScenario(scenarioBeans[j].getSid());
							
							return term;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Rebuilds suggestionList with the tids whose titles are short in both languages. When
	 * dataInitialization calls it, lang1 is the learned language and lang2 the preferred one.
	 * phrasebean must be loaded, or the scan throws NullPointerException.
	 */
	public static void generateSuggestTermList(String lang1, String lang2, Context context){
		int fLimit = 24;
		int sLimit = 24;
		
		// shorter title limits for CJK languages
		if(lang2.equals("ja") || lang2.equals("ko") || lang2.equals("zh_Hans") || lang2.equals("zh_Hant")){
			sLimit = 12;
		}
		
		if(lang1.equals("ja") || lang1.equals("ko") || lang1.equals("zh_Hans") || lang1.equals("zh_Hant")){
			fLimit = 12;
		}
		
		// The existing list object is cleared and refilled rather than replaced, so anything
		// holding the reference sees the new content.
		if(suggestionList != null){
			suggestionList.clear();
		} else {
			suggestionList = new ArrayList<String>();
		}
		
		CategoryBean[] categoryBeans = phrasebean.getCategoryBeanArray();
		for(int i=0; i<categoryBeans.length; i++){
			ScenarioBean[] scenarioBeans = categoryBeans[i].getScenarioBeanArray();
			for(int j=0; j<scenarioBeans.length; j++){
				SubScenarioBean[] subScenarioBeans = scenarioBeans[j].getSubScenarioBeanArray();
				for(int k=0; k<subScenarioBeans.length; k++){
					TermBean[] termBeans = subScenarioBeans[k].getTermBeanArray();
					for(int h=0; h<termBeans.length; h++){
						String tid = termBeans[h].getTid();
						
						// Skips terms whose flag is "R" and keeps only those whose parent field is
						// "T".
						if (!termBeans[h].getFlag().equals("R") && termBeans[h].getParent().equals("T")) {
							// Titles must be 2 characters up to the limit long in both languages.
							// A one-character title fails. With English learned and Japanese
							// preferred, a 13-character Japanese title fails its limit of 12,
							// while a 24-character English title still passes.
							if (termBeans[h].getTitle(lang2).length() > 1 && termBeans[h].getTitle(lang2).length() <= sLimit) {
								if (termBeans[h].getTitle(lang1).length() > 1 && termBeans[h].getTitle(lang1).length() <= fLimit) {
									suggestionList.add(termBeans[h].getTid());
								}
							}
						}
					}
				}
			}
		}
	}

    /**
     * Returns true when the stored "starRatingKey" equals the installed versionName without its
     * last component; otherwise it stores that value and returns false. Example: for "3.4.1" the
     * key is "3.4", so the first call on any 3.4.x build returns false and later calls return
     * true.
     */
    public static boolean compareStarRating(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {

            // Show Star rating by checking the version without its last component
            String currentVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            appendLog(sharedPrefs.getString("starRatingKey", "") + "   +     " + currentVersion.substring(0, currentVersion.lastIndexOf(".")));
            if (sharedPrefs.getString("starRatingKey", "").equals(currentVersion.substring(0, currentVersion.lastIndexOf(".")))) {
                return true;
            } else {
                Editor editor = sharedPrefs.edit();
                editor.putString("starRatingKey", currentVersion.substring(0, currentVersion.lastIndexOf(".")));
                editor.commit();
                return false;
            }
        } catch (Exception e) {
            // A versionName with no dot makes substring throw. Nothing is stored then, so every
            // call returns false.
            appendLog(e);
        }
        return false;
    }

    /**
     * Loads the user settings into static fields. On a new major version it also resets the rating
     * state and sends device and settings events; that branch casts the context to Activity.
     */
    public static void getPreferences(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        sound_speed_index = sharedPrefs.getInt("speed", 2);
        font_size_index = sharedPrefs.getInt("font_size", 1);
        auto_play = sharedPrefs.getBoolean("auto_play", true);
        parent_control = sharedPrefs.getBoolean("parent_control", false);
        // A DataHelper reporting an upgrade also clears rated, like_app and feedback_send, through
        // the setters, so storage and fields match.
        if(helper != null && helper.getUpgraded()) {
            setRated(context, false);
            setLikeApp(context, 0);
            setFeedback(context, false);
        }
        // Derived after the index is read; a stored index outside 0 to 4 throws here.
        sound_speed = SharedClass.sound_speed_values[SharedClass.sound_speed_index];
        show_phonetic = sharedPrefs.getBoolean("show_phonetic", true);

        version_major = sharedPrefs.getInt("version_major", 0);
        try {
            // The major version is the versionName text before the first dot. Example: stored 3
            // and versionName "4.0.2" give 4 > 3, so 4 is stored, the rating state is reset and
            // the events fire. A stored 0 (fresh install) always takes this branch.
            Integer curMajor = Integer.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]);
            if(version_major == 0 || version_major < curMajor) {
                Editor editor = sharedPrefs.edit();
                editor.putInt("version_major",   Integer.valueOf(context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName.split("\\.")[0]));
                editor.commit();

                setRated(context, false);
                setLikeApp(context, 0);
                setFeedback(context, false);

                // Each event goes through the Activity overload. The cast throws
                // ClassCastException for a non-Activity context, and that exception is not among
                // those caught below.
                sendTrackerEvent((Activity) context, "Device Info", "App Default Language", Locale.getDefault().toString(), 1l);
                sendTrackerEvent((Activity) context, "Device Info", "OS version", android.os.Build.VERSION.RELEASE, 1l);
                final String manufacturer = Build.MANUFACTURER;
                final String model = Build.MODEL;
                String info = "";
                // The device name avoids repeating the maker: manufacturer "acme" with model "acme
                // X1" gives "Acme X1", and with model "X1" it also gives "Acme X1".
                if (model.startsWith(manufacturer)) {
                    info = capitalize(model);
                } else {
                    info = capitalize(manufacturer) + " " + model;
                }
                sendTrackerEvent((Activity) context, "Device Info", "Device Type", info, 1l);
                sendTrackerEvent((Activity) context, "App Settings", "Adjust Speak rate", sound_speed_index+"", 1l);
                sendTrackerEvent((Activity) context, "App Settings", "Adjust Play automatically", auto_play+"", 1l);
                sendTrackerEvent((Activity) context, "App Settings", "Adjust Text size", font_size_index+"", 1l);
                sendTrackerEvent((Activity) context, "App Settings", "Parental Controls", parent_control+"", 1l);
            }
        } catch (NumberFormatException e) {
        } catch ( PackageManager.NameNotFoundException e) {
        }

        // The rating fields are read after the resets above, so they already reflect any reset.
        rated = sharedPrefs.getBoolean("rated", false);
        like_app = sharedPrefs.getInt("like_app", 0);
        feedback_send = sharedPrefs.getBoolean("feedback_send", false);

          hide_row = false;
          long_press = true;
        appendLog("get Map " + long_press + " " + hide_row + " " + pro);

        max_scenario_click = sharedPrefs.getInt("max_scearnio", -1);
        tap_count = sharedPrefs.getInt("tap_count", 0);

        voice_type = sharedPrefs.getString("voice_type", "m");
    }
    /**
     * Returns the stored preferred language. On first use it derives the language from the default
     * Locale and stores it, so later calls skip the derivation. Stored legacy codes "es" and "en"
     * are returned as "es_ES" and "en_US" without being rewritten.
     */
    public static String getPreferredLanguageSetting(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Locale native_locale = Locale.getDefault();
        String preferred_lang = sharedPrefs.getString("preferred_lang", "");
        if (preferred_lang.equals("")) {
            // Prefixes are tested in this order against Locale.toString(), which gives forms such
            // as "zh_HK_#Hant" or "en_GB". Earlier matches win, so the specific zh and en forms
            // come before the bare prefixes.
            if((native_locale.toString().startsWith("fr"))){
                preferred_lang = "fr";
            }else if(native_locale.toString().startsWith("zh_HK")){
                // getScript is empty when the locale carries no script, so a plain zh_HK becomes
                // zh_Hant.
                if(native_locale.getScript().startsWith("Hans")){
                    preferred_lang = "zh_Hans";
                }else{
                    preferred_lang = "zh_Hant";
                }
            }else if((native_locale.toString().startsWith("zh_TW"))){
                preferred_lang = "zh_Hant";
            }else if((native_locale.toString().startsWith("zh_SG") || native_locale.toString().startsWith("zh_CN")||native_locale.toString().startsWith("zh"))){
                preferred_lang = "zh_Hans";
            }else if((native_locale.toString().startsWith("de"))){
                preferred_lang = "de";
            }else if((native_locale.toString().startsWith("it"))){
                preferred_lang = "it";
            }else if((native_locale.toString().startsWith("ja"))){
                preferred_lang = "ja";
            }else if((native_locale.toString().startsWith("ko"))){
                preferred_lang = "ko";
            }else if((native_locale.toString().startsWith("nl"))){
                preferred_lang = "nl";
            }else if((native_locale.toString().startsWith("tr"))){
                preferred_lang = "tr";
            }else if((native_locale.toString().startsWith("pt"))){
                preferred_lang = "pt";
            }else if((native_locale.toString().startsWith("ru"))){
                preferred_lang = "ru";
            }else if((native_locale.toString().startsWith("el"))){
                preferred_lang = "el";
            }else if((native_locale.toString().startsWith("en_UK"))||(native_locale.toString().startsWith("en_GB"))){
                preferred_lang = "en_GB";
            }else if((native_locale.toString().startsWith("en"))){
                preferred_lang = "en_US";
            }else if((native_locale.toString().startsWith("es_ES") || native_locale.toString().startsWith("es_US"))){
                preferred_lang = "es_ES";
            }else if((native_locale.toString().startsWith("es"))){
                preferred_lang = "es_LA";
            }else if((native_locale.toString().startsWith("ar"))){
                preferred_lang = "ar";
            }else if((native_locale.toString().startsWith("th"))){
                preferred_lang = "th";
            }else if((native_locale.toString().startsWith("ms"))){
                preferred_lang = "ms";
            }else if((native_locale.toString().startsWith("vi"))){
                preferred_lang = "vi";
            }else if((native_locale.toString().startsWith("id") || native_locale.toString().startsWith("in") )){
                preferred_lang = "id";
            }else if((native_locale.toString().startsWith("hi"))){
                preferred_lang = "hi";
            }else if((native_locale.toString().startsWith("da"))){
                preferred_lang = "da";
            }else if((native_locale.toString().startsWith("sv"))){
                preferred_lang = "sv";
            }else if((native_locale.toString().startsWith("fi"))){
                preferred_lang = "fi";
            }else if((native_locale.toString().startsWith("nb"))){
                preferred_lang = "nb";
            }else if((native_locale.toString().startsWith("pl"))){
                preferred_lang = "pl";
            }else if((native_locale.toString().startsWith("hr"))){
                preferred_lang = "hr";
            }else if((native_locale.toString().startsWith("cs"))){
                preferred_lang = "cs";
            }else if((native_locale.toString().startsWith("he"))){
                preferred_lang = "he";
            }else if((native_locale.toString().startsWith("fa"))){
                preferred_lang = "fa";
            }else if((native_locale.toString().startsWith("bn"))){
                preferred_lang = "bn";
            }else{
                // Device languages not listed above use R.string.default_preferred_lang.
                preferred_lang = context.getString(R.string.default_preferred_lang);
            }
            appendLog(native_locale.toString() + " Default lang =" + preferred_lang);
            setPreferredLanguage(context, preferred_lang);
        } else {
            if (preferred_lang.equals("es")) {
                preferred_lang = "es_ES";
            } else if (preferred_lang.equals("en")) {
                preferred_lang = "en_US";
            }
        }
        return preferred_lang;
    }

    /**
     * Returns "" when no learned language is stored. Legacy "es" and "en" are returned as "es_ES"
     * and "en_US" without rewriting the stored value.
     */
    public static String getLearnLanguageSetting(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String learn_lang = sharedPrefs.getString("learn_lang", "");
        if (sharedPrefs.getString("learn_lang", "").equals("es")) {
            learn_lang = "es_ES";
        } else if (sharedPrefs.getString("learn_lang", "").equals("en")) {
            learn_lang = "en_US";
        }
        return learn_lang;
    }

    /**
     * commit writes synchronously, so a following getPreferredLanguageSetting already sees the new
     * code.
     */
    public static void setPreferredLanguage(Context context, String preferred_lang) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putString("preferred_lang", preferred_lang);
        editor.commit();
    }

    public static void setLearnLanguage(Context context, String learn_lang) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putString("learn_lang", learn_lang);
        editor.commit();
    }

    /**
     * Returns the user's ordered list of preferred languages. With nothing stored, it is the
     * resource list with the current preferred language moved to the front, or the plain resource
     * list if that language is absent. Nothing is written back here.
     */
    public static ArrayList<String> getPreferredLanguageList(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang_list = sharedPrefs.getString("preferred_lang_list", "");
        if (lang_list == null || lang_list.equals("")) {
            String[] all_my_lang = context.getResources().getStringArray(R.array.array_preferred_language);
            List<String> all_my_lang_list = new ArrayList<String>(Arrays.asList(all_my_lang));
            String prefer_language = getPreferredLanguageSetting(context);
            // Example: resource list [en_US, fr, de] with preferred "de" returns [de, en_US, fr].
            if (all_my_lang_list.contains(prefer_language)) {
                all_my_lang_list.remove(prefer_language);
                all_my_lang_list.add(0, prefer_language);
                return (new ArrayList<String>(all_my_lang_list));
            }
        } else {
            // The stored form is codes joined by "|", as setPreferredLanguageList writes them.
            String[] supported = lang_list.split("\\|");
            ArrayList<String> supportedArraylist = new ArrayList<String>(Arrays.asList(supported));
            if (supportedArraylist.size() < 32) {
                //upgraded
                String[] upgraded = context.getResources().getStringArray(R.array.array_preferred_language_32);
                // older stored lists get the languages added since
                if(supported.length < 19){
                    // The upgrade array depends on the stored size: under 19 entries uses the _19
                    // array, 19 uses _20, 20 or 21 use _22, and 22 to 31 use _32. Lists of 32 or
                    // more skip the upgrade.
                    upgraded = context.getResources().getStringArray(R.array.array_preferred_language_19);
                }else if( supported.length < 20){
                    upgraded = context.getResources().getStringArray(R.array.array_preferred_language_20);
                }else if( supported.length < 22){
                    upgraded = context.getResources().getStringArray(R.array.array_preferred_language_22);
                }
                for (String lang : upgraded) {
                    Boolean check = false;
                    for (String prefer_ : supportedArraylist) {
                        // A language counts as present when it matches ignoring case, or when the
                        // stored list holds the legacy "es" or "en" for es_ES or en_US. Upgrades
                        // therefore never add a duplicate of a legacy code.
                        if (prefer_.equalsIgnoreCase(lang)||(prefer_.equals("es") && lang.equals("es_ES")) || (prefer_.equals("en")&& lang.equals("en_US"))) {
                            check = true;
                            break;
                        }
                    }
                    // Missing languages are appended at the end, keeping the user's order for the
                    // rest.
                    if (!check && !supportedArraylist.contains(lang)) {
                        supportedArraylist.add(lang);
                    }
                }
            }
            // Legacy codes are normalized in the returned list only; storage keeps them until a
            // caller saves the list.
            for(int i = 0; i<supportedArraylist.size(); i++){
                if(supportedArraylist.get(i).equals("es")){
                    supportedArraylist.set(i, "es_ES");
                }else if(supportedArraylist.get(i).equals("en")){
                    supportedArraylist.set(i, "en_US");
                }
            }
            return supportedArraylist;
        }
        return (new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.array_preferred_language))));
    }

    /**
     * Stores the list as one "|"-joined string, so [en_US, fr] becomes "en_US|fr". An empty list
     * returns without writing, so it cannot clear the stored list.
     */
    public static void setPreferredLanguageList(Context context, ArrayList<String> lang_list) {
        if(lang_list.size() == 0)return;
        String lang = lang_list.get(0);
        for (int i = 1; i < lang_list.size(); i++) {
            lang += "|" + lang_list.get(i);
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putString("preferred_lang_list", lang);

        editor.commit();
    }

    /**
     * Learned-language counterpart of getPreferredLanguageList. Returns the resource array when
     * nothing is stored; otherwise the stored list, extended with languages added since and then
     * normalized.
     */
    public static ArrayList<String> getLearnLanguagelist(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang_list = sharedPrefs.getString("learn_lang_list", "");
        String[] lang;
        if (lang_list == null || lang_list.equals("")) {
            lang = context.getResources().getStringArray(R.array.array_language);
        } else {
            lang = lang_list.split("\\|");

            // updated lang_list
            if(lang.length < 21){
                // Lists under 21 entries are extended from array_language_extra_21, or from
                // array_language_extra_14 when under 14.
                String[] upgraded = context.getResources().getStringArray(R.array.array_language_extra_21);
                if(lang.length < 14){
                    upgraded = context.getResources().getStringArray(R.array.array_language_extra_14);
                }
                for(String target: upgraded){
                    Boolean check = false;
                    for(String src: lang){
                        // Only the legacy "es" is matched to "es_ES"; other targets must match
                        // ignoring case.
                        if((src.equalsIgnoreCase(target))||(src.equals("es") && target.equals("es_ES")) ){
                            check = true;
                            break;
                        }
                    }
                    if(!check){
                        // Missing targets are appended to the joined string, which is split again
                        // below; the extension is not stored.
                        lang_list += "|"+target;
                    }
                }
                lang = lang_list.split("\\|");
            }
            for(int i = 0; i<lang.length; i++){
                if(lang[i].equals("es")){
                    lang[i] = "es_ES";
                }else if(lang[i].equals("en")){
                    lang[i] = "en_US";
                }
            }
        }
        appendLog("get list "+lang.length);
        return (new ArrayList<String>(Arrays.asList(lang)));
    }

    public static void setLearnLanguageList(Context context, ArrayList<String> lang_list) {
        if (lang_list.size() == 0) return;
        String lang = lang_list.get(0);
        for (int i = 1; i < lang_list.size(); i++) {
            lang += "|" + lang_list.get(i);
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putString("learn_lang_list", lang);
        editor.commit();
    }

    /**
     * Counts one more tap and commits it at once, so tap_count survives a restart and feeds the ad
     * odds and tracker labels.
     */
    public static void addClickedScenario(Context context, String name) {

        tap_count++;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("tap_count", tap_count);
        editor.commit();



    }

    /**
     * Writes the "max_scearnio" key that getPreferences reads back, then updates the field.
     */
    public static void setMaxClickScenario(Context context, int max_clicks) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("max_scearnio", max_clicks);
        editor.commit();
        SharedClass.max_scenario_click = max_clicks;
    }

    /**
     * This setter and those below it, up to setRated, commit the value under the key
     * getPreferences reads and then mirror it in the static field, so field and storage agree once
     * they return.
     */
    public static void setLikeApp(Context context, int like_app) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("like_app", like_app);
        editor.commit();
        SharedClass.like_app = like_app;
    }

    public static void setFeedback(Context context, boolean feedback_send) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("feedback_send", feedback_send);
        editor.commit();
        SharedClass.feedback_send = feedback_send;
    }

    public static void setShowPhonetic(Context context, boolean show_phonetic) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("show_phonetic", show_phonetic);
        editor.commit();
        SharedClass.show_phonetic = show_phonetic;
    }

    public static void setAutoPlay(Context context, boolean auto_play) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("auto_play", auto_play);
        editor.commit();
        SharedClass.auto_play = auto_play;
    }

    public static void setParentControl(Context context, boolean parent_control) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("parent_control", parent_control);
        editor.commit();
        SharedClass.parent_control = parent_control;
    }

    public static void setRated(Context context, boolean rated) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("rated", rated);
        editor.commit();
        SharedClass.rated = rated;
    }

    /**
     * The index must be 0 to 4. The key is written before the array lookup, so a bad index is
     * stored, throws here, and throws again on every later getPreferences.
     */
    public static void setSoundSpeedPreference(Context context, int sound_speed) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("speed", sound_speed);
        editor.commit();
        SharedClass.sound_speed_index = sound_speed;
        SharedClass.sound_speed = SharedClass.sound_speed_values[sound_speed];
    }

    // 0 - large font, 1 - normal font
    public static int getFontSizePreference(Context context) {
        // Refreshes font_size_index from storage, using 1 when unset, and returns it.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedClass.font_size_index = sharedPrefs.getInt("font_size", 1);
        return SharedClass.font_size_index;
    }

    public static void setFontSizePreference(Context context, int font_size) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("font_size", font_size);
        editor.commit();
        SharedClass.font_size_index = font_size;
    }

    /**
     * Hiding rows forces auto_play on, both stored and in the field, within the same commit.
     * Turning hide_row off leaves auto_play as it is.
     */
    public static void setHideRowPreference(Context context, boolean hide_row) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("hide_row", hide_row);
        if(hide_row){
            if(!auto_play) {
                editor.putBoolean("auto_play", true);
                SharedClass.auto_play = true;
            }
        }
        editor.commit();
        SharedClass.hide_row = hide_row;
    }

    /**
     * Stores "long_press" and the field; getPreferences sets the field back to true on its next
     * run.
     */
    public static void setLongPressPreference(Context context, boolean long_press) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putBoolean("long_press", long_press);
        editor.commit();
        SharedClass.long_press = long_press;
    }

    public static void clearBackStack(FragmentManager fm) {
        // popBackStackImmediate pops at once, so the count is read once, before the first pop.
        for(int i = fm.getBackStackEntryCount();i>0;i--){
            fm.popBackStackImmediate();
        }
    }

    /**
     * Returns true exactly when inflating R.layout.large under the current configuration succeeds.
     * Any exception gives false, and a null activity gives false.
     */
    public static boolean isLargeScreen(Activity a) {
        if (a == null)
            return false;
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        try {
            View viewer = a.getLayoutInflater().inflate(R.layout.large, null);
            if (viewer != null)
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns true exactly when inflating R.layout.large2 succeeds; a failure or a null activity
     * gives false.
     */
    public static boolean isExtraLargeScreen(Activity a) {
        if (a == null)
            return false;
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        try {
            View viewer = a.getLayoutInflater().inflate(R.layout.large2, null);
            if (viewer != null)
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isLandscape(final Context a) {
        if (a == null)
            return false;
        else
            return a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Asks whether the user likes the app and branches on the answer. No records like_app -1,
     * marks feedback as sent and opens the feedback dialog. Yes records 1, clears rated and opens
     * the rating dialog. Not sure only logs an event.
     */
    public static void openRateDialog(final Activity a) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setMessage(a.getResources().getString(R.string.rate_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {

                // The tracker label is the tap count, so events show how many taps came before the
                // answer.
                sendTrackerEvent(a, "Track rating", "Don't like this app",""+tap_count);
                di.dismiss();
                setLikeApp(a, -1);
                setFeedback(a, true);
                openFeedbackDialog(a);
            }
        });
        builder.setPositiveButton(a.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                sendTrackerEvent(a, "Track rating", "Like this app",""+tap_count);
                di.dismiss();
                setLikeApp(a, 1);
                setRated(a, false);
                openLikeDialog(a);
            }
        });
        builder.setNeutralButton(a.getResources().getString(R.string.not_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                sendTrackerEvent(a, "Track rating", "No sure like this app or not",""+tap_count);
                di.dismiss();
            }
        });
        builder.create().show();
    }

    public static void openLikeDialog(final Activity a) {
        openLikeDialog(a, 0);
    }

    /**
     * Offers to rate now or later. Type 1 also calls onBackPressed after either button, so callers
     * pass it when the current screen should close. Events name the Settings screen when a is a
     * Setting instance.
     */
    public static void openLikeDialog(final Activity a, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(""+a.getString(R.string.rate_result));
        builder.setMessage(a.getResources().getString(R.string.like_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if(a instanceof Setting) {
                    sendTrackerEvent(a, "Track rating", "Tap later via Settings",""+tap_count);
                }else{
                    sendTrackerEvent(a, "Track rating", "Tap later in Scenario",""+tap_count);
                }
                di.dismiss();
                if (type == 1)
                    a.onBackPressed();
            }
        });
        builder.setPositiveButton(a.getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if(a instanceof Setting) {
                    sendTrackerEvent(a, "Track rating", "Go app store via Settings",""+tap_count);
                }else{
                    sendTrackerEvent(a, "Track rating", "Go app store in Scenario",""+tap_count);
                }
                di.dismiss();
                // rated is stored before the store opens, so it stays true even if the store
                // intent then fails.
                setRated(a, true);
                routeToAppStore(a);
                if (type == 1)
                    a.onBackPressed();
            }
        });
        builder.create().show();
    }

    /**
     * Offers to send feedback. Only the send button leads on, to sendFeedback, and both buttons
     * log an event naming the screen.
     */
    public static void openFeedbackDialog(final Activity a) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(R.string.feedback_dialog_title);
        builder.setMessage(a.getResources().getString(R.string.feedback_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if(a instanceof Setting) {
                    sendTrackerEvent(a, "Track rating", "No feedback via Settings",""+tap_count);
                }else{
                    sendTrackerEvent(a, "Track rating", "No feedback in Scenario",""+tap_count);
                }
                di.dismiss();
            }
        });
        builder.setPositiveButton(a.getResources().getString(R.string.send_feedback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                if(a instanceof Setting) {
                    sendTrackerEvent(a, "Track rating", "Send feedback via Settings",""+tap_count);
                }else{
                    sendTrackerEvent(a, "Track rating", "Send feedback in Scenario",""+tap_count);
                }
                di.dismiss();
                sendFeedback(a);
            }
        });
        builder.create().show();
    }

    /**
     * Builds a dialog from R.layout.center_dialog, with title and message set on the builder, and
     * hides the layout's own title, spacer and message. It appends four buttons to
     * wrapper_content: three social links, then OK. Returns the shown dialog so the caller can
     * dismiss it.
     */
    public static Dialog openPromoteDialog(final Activity a) {
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = a.getResources().getDisplayMetrics().density;

        LayoutInflater layoutInflater = (LayoutInflater) a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewer = layoutInflater.inflate(R.layout.center_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setView(viewer);

        builder.setTitle(R.string.category_promote_title);
        builder.setMessage(R.string.category_promote_msg);
        viewer.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        viewer.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
        viewer.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
        viewer.findViewById(R.id.dialog_msg).setPadding(0, 0, 0, (int) a.getResources().getDimension(R.dimen.content_margin));

        ViewGroup parent = (ViewGroup) viewer.findViewById(R.id.wrapper_content);
        // The dialog is created before the buttons so that each click listener can dismiss it
        // first.
        final AlertDialog alertDialog = builder.create();
        Button btn = (Button) layoutInflater.inflate(R.layout.btn, null, false);
        btn.setText(R.string.follow_instagram);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                sendTrackerEvent(a, "Track social", "Follow us on Instagram",""+tap_count);
                try {
                    // When the package named by R.string.instagram_name is installed, the page
                    // link gets a "_u/" path segment and is opened in that package; otherwise the
                    // plain page opens. Any failure is swallowed.
                    if (isExist(a.getString(R.string.instagram_name), a)) {
                        Intent simpleIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(instagram_page.replace("www.instagram.com/", "www.instagram.com/_u/")));
                        simpleIntent.setPackage(a.getString(R.string.instagram_name));
                        simpleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        a.startActivity(simpleIntent);
                    } else {
                        Intent simpleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_page));
                        a.startActivity(simpleIntent);
                    }
                } catch (Exception e) {

                }
            }
        });

        parent.addView(btn);

        btn = (Button) layoutInflater.inflate(R.layout.btn, null, false);
        btn.setText(R.string.follow_twitter);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                sendTrackerEvent(a, "Track social", "Follow us on Twitter",""+tap_count);
                // Opens twitAppPage in the installed app first. If the app is absent or starting
                // it throws, the web page twitPage opens instead.
                if (isExist(a.getString(R.string.twit_name), a)) {
                    try {
                        Intent simpleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitAppPage));
                        simpleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        a.startActivity(simpleIntent);
                        return;
                    } catch (Exception e) {

                    }
                }
                // Fall back to the web page when the app is missing or fails to open
                Intent simpleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitPage));
                a.startActivity(simpleIntent);
            }
        });
        parent.addView(btn);


        btn = (Button) layoutInflater.inflate(R.layout.btn, null, false);
        btn.setText(R.string.like_fb);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                sendTrackerEvent(a, "Track social", "Fan us on Facebook",""+tap_count);
                // Same pattern as the button above, with fbAppPage and fbPage.
                if (isExist(a.getString(R.string.fb_package), a)) {
                    try {
                        Intent simpleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbAppPage));
                        simpleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        a.startActivity(simpleIntent);
                        return;
                    } catch (Exception e) {

                    }
                }
                // Fall back to the web page when the app is missing or fails to open
                Intent simpleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbPage));
                a.startActivity(simpleIntent);
            }
        });
        parent.addView(btn);

        btn = (Button) layoutInflater.inflate(R.layout.btn, null, false);
        btn.setText(R.string.ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        parent.addView(btn);


        alertDialog.show();
        return alertDialog;
    }


    /**
     * Exit confirmation: yes finishes the given activity, no only dismisses the dialog.
     */
    public static void openCloseDialog(Activity context) {
        View viewer = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.center_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(viewer);
        viewer.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        viewer.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
        ((TextView) viewer.findViewById(R.id.dialog_msg)).setText(R.string.exit_msg);
        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();

                context.finish();
            }
        });
        builder.create().show();
    }


    /**
     * Maps each entry of R.array.sharing_array to the package that will handle it, leaving out
     * entries with no handler. Entries other than the five named ones map to themselves. The
     * HashMap does not keep the array's order.
     */
    public static HashMap<String, String> getShareList(Activity activity, boolean has_copy_btn) {

        // As a side effect, sets share_col_count to 3 on large screens.
        if (isLargeScreen(activity))
            share_col_count = 3;

        String packageName;
        HashMap<String, String> nameList = new HashMap<>();

        String[] sharingArray = activity.getResources().getStringArray(R.array.sharing_array);
        for (int i = 0; i < sharingArray.length; i++) {
            if (sharingArray[i].equals("twitter")) {
                if (isExist(activity.getString(R.string.twit_name), activity)) {
                    nameList.put(sharingArray[i], activity.getString(R.string.twit_name));
                }
            } else if (sharingArray[i].equals("weibo")) {
                if (isExist(activity.getString(R.string.weibo_name), activity)) {
                    nameList.put(sharingArray[i], activity.getString(R.string.weibo_name));
                }
            } else if (sharingArray[i].equals("message")) {
                // Messaging is offered only on devices with telephony, using the first activity
                // that answers an SMS send intent.
                if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    PackageManager pm = activity.getPackageManager();

                    Uri uri = Uri.parse("smsto:1234");
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", "test");

                    List<ResolveInfo> resInfo = pm.queryIntentActivities(it, 0);
                    if (resInfo.size() > 0) {
                        packageName = resInfo.get(0).activityInfo.packageName;
                        nameList.put(sharingArray[i], packageName);
                    }
                }
            } else if (sharingArray[i].equals("mail")) {
                // Mail uses the first activity that answers a mailto: SENDTO intent.
                Intent it = new Intent(Intent.ACTION_SENDTO);
                it.setType("text/plain");
                it.setData(Uri.parse("mailto:"));
                List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(it, 0);
                if (resInfo.size() > 0) {
                    packageName = resInfo.get(0).activityInfo.packageName;
                    nameList.put(sharingArray[i], packageName);
                }
            } else if (sharingArray[i].equals("copy")) {
                if (has_copy_btn) {
                    nameList.put(sharingArray[i], sharingArray[i]);
                }
            } else
                nameList.put(sharingArray[i], sharingArray[i]);
        }
        return nameList;
    }

    /**
     * True when PackageManager knows the package. getPackageInfo throws NameNotFoundException for
     * unknown packages, which gives false.
     */
    public static boolean isExist(String packageStr, Context context) {
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageStr, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * The int passed as color becomes StreamDrawable's margin in pixels, insetting the rounded
     * rectangle on each side.
     */
    public static Drawable getRoundedBg(Bitmap sourceBMP, float radius, int color) {
        return new StreamDrawable(sourceBMP, radius, color);
    }

    /**
     * Picks the BitmapFactory sample size from the bounds already decoded into options. Only when
     * both dimensions exceed the request does it divide the smaller dimension by its requested
     * size and round, then round down to a power of two. Example: 1500×1000 with a 300×300 request
     * gives round(1000/300) = 3; -3 & 3 is 1, not 3, so 3 is not a power of two and becomes
     * 2^floor(log2 3) = 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight && width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round(height / reqHeight);
            } else {
                inSampleSize = Math.round(width / reqWidth);
            }

        }

        // Round down to a power of two
        return (-inSampleSize & inSampleSize) != inSampleSize
                ? (int) Math.pow(2, Math.floor(Math.log10(inSampleSize) / Math.log10(2)))
                : inSampleSize;
    }

    /**
     * Returns an alpha-only copy of the bitmap with its edges blurred by radius pixels; the null
     * offset argument means the blur's spread is not reported back.
     */
    public static Bitmap createOutline(Bitmap sourceBMP, float radius) {
        Paint paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        return sourceBMP.extractAlpha(paint, null);
    }

    /**
     * Paints the bitmap's alpha mask in the given color onto a new ARGB_8888 bitmap, giving a
     * single-color silhouette at the drawable's intrinsic size.
     */
    public static Bitmap createShader(Bitmap bmp, final int color) {
        final Paint paint = new Paint();
        paint.setColor(color);
        BitmapDrawable drawable = new BitmapDrawable(bmp);
        Bitmap mask_bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask_bitmap);
        canvas.drawBitmap(bmp.extractAlpha(), 0, 0, paint);
        return mask_bitmap;
    }

    /**
     * Same silhouette, scaled to the view's current size. The view must be laid out, since a width
     * or height of 0 makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap createShader(Bitmap bmp, final int color, View v) {
        final Paint paint = new Paint();
        paint.setColor(color);

        Bitmap mask_bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask_bitmap);
        bmp = Bitmap.createScaledBitmap(bmp, v.getWidth(), v.getHeight(), false);
        canvas.drawBitmap(bmp.extractAlpha(), 0, 0, paint);
        return mask_bitmap;
    }

    /**
     * Renders a nine-patch resource, stretched to the view's size, into a bitmap. The id must name
     * a nine-patch drawable or the cast throws, and the view must already have a size.
     */
    public static Bitmap getNinePatchBmp(Context context, int id, View v) {
        NinePatchDrawable drawable = (NinePatchDrawable) context.getResources().getDrawable(id);

        drawable.setBounds(new Rect(0, 0, v.getWidth(), v.getHeight()));
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Two-pass decode of a raw image resource: the first pass reads only the size, and the second
     * decodes with the sample size from calculateInSampleSize. Returns null on any exception or
     * when decoding fails.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, float reqWidth, float reqHeight) {
        try {

            InputStream is = res.openRawResource(resId);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight and normally
            // returns null, so the recycle step below runs only if a bitmap did come back.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeStream(is, null, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            try {
                if (bmp != null && !bmp.isRecycled()) {
                    appendLog("recycle");
                    bmp.recycle();
                    System.gc();
                }
            } catch (Exception e) {

            }
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            // Rewinds the raw-resource stream to its start for the second decode. A stream that
            // cannot reset throws IOException, and the method returns null.
            is.reset();
            bmp = BitmapFactory.decodeStream(is, null, options);
            if (bmp == null) {
                appendLog("null  bmp");
            }
            is.close();
            return bmp;
        } catch (Exception e) {
            appendLog(e);
            return null;
        }

    }

    /**
     * Opens the purchase screen unless skips remain. Example: with dialog_show_count 2, the first
     * call counts down to 1 and returns false; the next call finds 1, which is not above 1, and
     * opens the screen. With -1, every call opens it. Returns true when the screen was started.
     */
    public static boolean openInAppDialog(Activity caller) {
        if (caller != null) {
            if (dialog_show_count > 1)
            {
                updateDialogShowCount(caller);
                return false;
            }
            // Price extras are added only when biller is set; has_ads is always false here.
            Intent goDialog = new Intent(caller, InAppDialog2.class);
            goDialog.putExtra("lang", getLearnLanguageSetting(caller));
            if (biller != null) {
                goDialog.putExtra("price", biller.getPrice());
                goDialog.putExtra("price2", biller.getPrice2());
                goDialog.putExtra("price_num", biller.getPriceNum());
                goDialog.putExtra("price_num2", biller.getPriceNum2());
                goDialog.putExtra("currency", biller.getCurrecny());

            }
            goDialog.putExtra("has_ads", false);

            // On large screens, locks the caller's current orientation while the purchase screen
            // is up.
            if (isLargeScreen(caller)) {
                caller.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }

            // The result comes back to the caller's onActivityResult as PURCHASE_DIALOG2.
            caller.startActivityForResult(goDialog, PURCHASE_DIALOG2);
            slideInTransition(caller, true);

            return true;
        }
        return false;
    }

    /**
     * Maps the learned language's prefix to a dictionary app package from string resources. For
     * English, the device language picks an English-to-X dictionary, defaulting to eng_dict.
     * Unmatched languages give an empty string.
     */
    public static String getDictionaryPackage(String lang,String device_lang, Context context){
        String dict_pack = "";
        if (lang.startsWith("it")){
            dict_pack= context.getString(R.string.ei_dict);
        }
        else if (lang.startsWith("ja")){
            dict_pack= context.getString(R.string.ej_dict);
        }
        else if (lang.startsWith("ko")){
            dict_pack= context.getString(R.string.ek_dict);
        }
        else if (lang.startsWith("es")){
            dict_pack= context.getString(R.string.es_dict);
        }
        else if (lang.startsWith("en")){
            dict_pack = context.getString(R.string.eng_dict);
            // For English, the first matching device prefix wins; an unmatched device language
            // keeps eng_dict.
            if (device_lang.startsWith("zh")) dict_pack = context.getString(R.string.ec_dict);
            else if (device_lang.startsWith("de")) dict_pack = context.getString(R.string.eg_dict);
            else if (device_lang.startsWith("fr")) dict_pack = context.getString(R.string.ef_dict);
            else if (device_lang.startsWith("el")) dict_pack = context.getString(R.string.ee_dict);
            else if (device_lang.startsWith("nl")) dict_pack = context.getString(R.string.en_dict);
            else if (device_lang.startsWith("tr")) dict_pack = context.getString(R.string.et_dict);
            else if (device_lang.startsWith("ru")) dict_pack = context.getString(R.string.er_dict);
            else if (device_lang.startsWith("pt")) dict_pack = context.getString(R.string.ep_dict);
            else if (device_lang.startsWith("ja")) dict_pack = context.getString(R.string.ej_dict);
            else if (device_lang.startsWith("ko")) dict_pack = context.getString(R.string.ek_dict);
            else if (device_lang.startsWith("es")) dict_pack = context.getString(R.string.es_dict);
            else if (device_lang.startsWith("it")) dict_pack = context.getString(R.string.ei_dict);
            else if (device_lang.startsWith("ar")) dict_pack = context.getString(R.string.ea_dict);
        }
        else if (lang.startsWith("de")){
            dict_pack = context.getString(R.string.eg_dict);
        }
        else if (lang.startsWith("fr")){
            dict_pack = context.getString(R.string.ef_dict);
        }
        else if (lang.startsWith("zh")){
            dict_pack = context.getString(R.string.ec_dict);
            // Chinese learners always get ec_dict; the English device check picks the same
            // package.
            if (device_lang.startsWith("en")) dict_pack = context.getString(R.string.ec_dict);
        }
        else if (lang.startsWith("nl")){
            dict_pack = context.getString(R.string.en_dict);
        }
        else if (lang.startsWith("ru")){
            dict_pack = context.getString(R.string.er_dict);
        }
        else if (lang.startsWith("tr")){
            dict_pack = context.getString(R.string.et_dict);
        }
        else if (lang.startsWith("pt")){
            dict_pack = context.getString(R.string.ep_dict);
        }
        else if (lang.startsWith("el")){
            dict_pack = context.getString(R.string.ee_dict);
        }

        else if (lang.startsWith("ar")){
            dict_pack = context.getString(R.string.ea_dict);
        }
        else if (lang.startsWith("hi")){
            dict_pack = context.getString(R.string.ehi_dict);
        }
        else if (lang.startsWith("id")){
            dict_pack = context.getString(R.string.eid_dict);
        }
        else if (lang.startsWith("vi")){
            dict_pack = context.getString(R.string.evi_dict);
        }
        else if (lang.startsWith("th")){
            dict_pack = context.getString(R.string.eth_dict);
        }

        return dict_pack;
    }

    /**
     * Starts the purchase screen with request code PURCHASE_DIALOG, so the caller's
     * onActivityResult must check it. Price extras are added only when biller is set, so the
     * receiving screen has to cope when they are absent.
     */
    public static void openInAppDialog(final Activity activity, final Handler mHandler, final String scenario){
        if (activity == null) return;
        Intent intent = new Intent(activity,InAppDialog2.class);
        intent.putExtra("lang",SharedClass.getLearnLanguageSetting(activity));
        intent.putExtra("scenario",scenario);
        if (biller!=null) {
            intent.putExtra("price", biller.getPrice());
            intent.putExtra("price2", biller.getPrice2());
            intent.putExtra("price_num", biller.getPriceNum());
            intent.putExtra("price_num2", biller.getPriceNum2());
            intent.putExtra("currency",biller.getCurrecny());
        }
        activity.startActivityForResult(intent,PURCHASE_DIALOG);
        SharedClass.slideInTransition(activity,true);
    }

    public static void openInAppDialog(final Activity mActivity, final Handler mHandle){
        if (mActivity!=null){
            // With an activity, this does the same as the scenario overload without the "scenario"
            // extra, and returns right after starting the screen.
            Intent intent = new Intent(mActivity,InAppDialog2.class);
            intent.putExtra("lang",SharedClass.getLearnLanguageSetting(mActivity));
            if (biller!=null) {
                intent.putExtra("price", biller.getPrice());
                intent.putExtra("price2", biller.getPrice2());
                intent.putExtra("price_num", biller.getPriceNum());
                intent.putExtra("price_num2", biller.getPriceNum2());
                intent.putExtra("currency",biller.getCurrecny());
            }
            mActivity.startActivityForResult(intent,PURCHASE_DIALOG);
            SharedClass.slideInTransition(mActivity,true);
            return;
        }
        currentActivity = mActivity;
        final String lang = SharedClass.getLearnLanguageSetting(mActivity);
        try {
            Button button1;
            Button button2;
            Button button4;
            Button button3;
            DisplayMetrics metrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float scale = mActivity.getResources().getDisplayMetrics().density;
            int padding = (int) (10.0f * scale);

            LayoutInflater factory = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogLayout = factory.inflate(R.layout.center_dialog, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            builder.setView(dialogLayout);
            builder.setTitle(R.string.pro_title);
            dialogLayout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.dialog_msg).setPadding(0, 0, 0, padding);
            final ViewGroup content_wrapper = (ViewGroup) dialogLayout.findViewById(R.id.wrapper_content);
            final AlertDialog dialog = builder.create();


            button1 = (Button) factory.inflate(R.layout.btn, null, false);
            button1.setText(R.string.check_price);
            if (biller != null) {
                if (!biller.getPrice().equals("")) {
                    button1.setText(mActivity.getString(R.string.upgrade_price).replace("%", biller.getPrice()));
                }
            }
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    purchase(lang);
                }
            });
            content_wrapper.addView(button1);

            button2 = (Button) factory.inflate(R.layout.btn, null, false);
            String button_price2 = mActivity.getResources().getString(R.string.check_price2).replaceAll("%",mActivity.getString(SharedClass.getResource(mActivity,SharedClass.getLearnLanguageSetting(mActivity).toLowerCase()+"_name","string")));
            button2.setText(button_price2);
            if (biller != null) {
                if (!biller.getPrice2().equals("")) {
                    button2.setText(mActivity.getString(R.string.upgrade_price2).replace("1",mActivity.getString(SharedClass.getResource(mActivity,SharedClass.getLearnLanguageSetting(mActivity).toLowerCase()+"_name","string"))).replace("(2)","("+biller.getPrice2()+")"));
                }
            }
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    purchase2(lang);
                }
            });
            content_wrapper.addView(button2, 0);
            button3 = (Button) factory.inflate(R.layout.btn, null, false);
            button3.setText(R.string.ads_unlock);
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    showAds(mHandle);
                }
            });
            content_wrapper.addView(button3, 0);
            button4 = (Button) factory.inflate(R.layout.btn, null, false);
            button4.setText(R.string.cancel);
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            content_wrapper.addView(button4);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the first purchase product through biller; nothing happens when biller is null.
     */
    public static void purchase(String lang){
        if (biller!=null) biller.startPurchase();
    }

    public static void purchase2(String lang){
        if (biller!=null) biller.startPurchase2();
    }

    /**
     * Sends an empty Message to the handler when any network reports connected; otherwise shows
     * R.string.error_ads. currentActivity must be set because both paths use it.
     */
    public static void showAds(final Handler mHandler) {
        ConnectivityManager cm = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean connect = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.isConnected())
                connect = true;
        }
        if (connect) {
            if (mHandler != null) mHandler.sendMessage(new Message());
        }
        else {
            Toast.makeText(currentActivity, R.string.error_ads, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Counts down skips before playing an ad. Example: with dialog_show_count 2, the first call
     * returns false and leaves 1, the second returns false and leaves 0, and the third sends a
     * Message with obj true and returns true; with -1 the ad plays at once. Returns false when the
     * handler is null.
     */
    public static boolean showAds2(final Handler mHandler, Context context) {
        boolean playAd = false;
        if (dialog_show_count>0){
            updateDialogShowCount(context);}
        else{
            if (mHandler != null) {
                Message ms = new Message();
                ms.obj = true;
                mHandler.sendMessage(ms);
                playAd = true;
            }
        }
        return playAd;
    }

    /**
     * Like showAds(Handler), but passes the scenario as the Message obj and stops scanning
     * networks at the first connected one.
     */
    public static void showAds(final Handler mHandler,final String scenario) {
        ConnectivityManager cm = (ConnectivityManager) currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean connect = false;
        for (NetworkInfo ni : netInfo) {
            if (ni.isConnected()) {
                connect = true;
                break;
            }
        }
        appendLog("openScenario " + scenario);
        if (connect) {
            if (mHandler != null) {
                Message m = new Message();
                m.obj = scenario;
                mHandler.sendMessage(m);
            }
        }
        else {
            Toast.makeText(currentActivity, R.string.error_ads, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Detaches drawable callbacks from the view tree depth-first and empties each ViewGroup
     * afterwards. AdapterView subclasses are not descended into, since removeAllViews throws
     * UnsupportedOperationException on them.
     */
    public static void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                if (imageView.getDrawable() != null) {
                    imageView.getDrawable().setCallback(null);
                }
            }
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * Plays a raw sound and signals the handler when done. It signals at once when nothing will
     * play: auto_play off, ringer silent or ringer vibrate. Only the normal ringer mode plays.
     */
    public static void playSound(Context context, int mp3, Handler handle){
        if (!auto_play){if (handle != null) handle.sendMessage(new Message());}
        else {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int audioStatus = audioManager.getRingerMode();
            if (audioStatus == AudioManager.RINGER_MODE_SILENT) {
                if (handle != null) handle.sendMessage(new Message());
            }
            else if (audioStatus ==  AudioManager.RINGER_MODE_NORMAL) {
                // Playback starts on a new thread. The completion listener posts the message and
                // releases the player, so each sound gets its own MediaPlayer.
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            MediaPlayer promptPlayer = MediaPlayer.create(context, mp3);
                            promptPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    if (handle != null) handle.sendMessage(new Message());
                                    mp.release();
                                }
                            });
                            promptPlayer.start();
                        } catch (Exception e) {
                            SharedClass.appendLog(e);
                        }
                    }
                };
                new Thread(r).start();
            }
            else{
                if (handle != null) handle.sendMessage(new Message());
            }
        }
    }
    public static void playSound(Context context, int mp3){
        playSound(context,mp3,null);
    }

    /**
     * Copies assets/logo.png into the app's external data folder and returns a content Uri for it
     * through FileProvider, for attaching to share intents. Returns null when external storage is
     * not mounted or any step fails.
     */
    public static Uri getIconFile(Context context){
        Uri imageUri = null;
        AssetManager assetManager = context.getAssets();
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            try {
                String sdpath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName(); //파일 경로 추출
                // getExternalFilesDir(null) ends in "/files"; stripping it yields the package's
                // folder one level up.
                String filename = "" + context.getExternalFilesDir(null).getPath().replace("/files", "");
                String icon_path = filename +"/logo.png";
                File icon_file = new File(icon_path);
                appendLog("icon path "+filename);
                // a copy whose size differs from the bundled logo is replaced
                if (icon_file.exists()){
                    // The byte count is fixed in code; a copy of any other size is deleted and
                    // copied again from assets.
                    if (icon_file.length()!=20256) icon_file.delete();
                }
                if (!icon_file.exists()) {
                    icon_file.getParentFile().mkdir();
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open("logo.png");
                        out = new FileOutputStream(icon_file);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        in.close();
                        // write the output file
                        out.flush();
                        out.close();
                        appendLog("icon created");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // The authority string must equal the FileProvider authority declared in the
                // manifest, or getUriForFile throws and the method returns null.
                imageUri = FileProvider.getUriForFile(context, "androidx.multidex.fileProvider", icon_file);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return imageUri;
    }

    /**
     * Checks two exception lists from resources: first "<trans_language>_<term>" in
     * array_exception_terms, then "<language>_<term>" in array_exception_sound, with every Chinese
     * variant shortened to "zh". Example: language "zh_Hant" with term "t12" is looked up as
     * "zh_t12" in the sound list.
     */
    public static boolean isExceptional(Context context, String term,String language,String trans_language){
        if(language.startsWith("zh")) language = "zh";
        boolean isExcept = false;

        String[] cannot_learn_term = context.getResources().getStringArray(R.array.array_exception_terms);
        for (int i = 0; i < cannot_learn_term.length; i++) {
            if (cannot_learn_term[i].equals(trans_language+"_"+term)){
                isExcept = true;
                break;
            }
        }
        if (!isExcept) {
            cannot_learn_term = context.getResources().getStringArray(R.array.array_exception_sound);
            for (int i = 0; i < cannot_learn_term.length; i++) {
                if (cannot_learn_term[i].equals(language+"_"+term)){
                    isExcept = true;
                    break;
                }
            }
        }
        return isExcept;
    }

    /**
     * True when either title is blank after trimming, so a term missing a translation counts as
     * exceptional.
     */
    public static boolean isExceptional(Context context, TermBean bean,String language,String trans_language){
        boolean isExcept = false;
        if (bean.getTitle(language).trim().length() > 0 && bean.getTitle(trans_language).trim().length() > 0){
            isExcept = false;
        }
        else {
            isExcept = true;
        }
        return isExcept;
    }

    /**
     * Same rule applied to a built Term: it is exceptional when its text or translation is blank.
     */
    public static boolean isExceptional(Context context, Term term){
        boolean isExcept = false;
        if (term.getTerm().trim().length() > 0 && term.getTranslate().trim().length() > 0){
            isExcept = false;
        }
        else {
            isExcept = true;
        }
        return isExcept;
    }

    /**
     * Upper-cases only the first character: "acme" gives "Acme", "Acme" and "" are returned as
     * they are, and null gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The subject comes from R.string.feedback_email, with "$2" replaced by the app name and "$1"
     * by the feedback label.
     */
    public static void sendFeedback(Context context) {
        sendFeedback(context, context.getString(R.string.feedback_email).replace("$2",context.getString(R.string.app_name)).replace("$1",context.getString(R.string.feedback)));
    }

    /**
     * Opens a mail app addressed to feedback_email, with device, version and language details in
     * the body. Using mailto: with ACTION_SENDTO limits the choice to mail apps. Any failure, such
     * as no mail app, is swallowed.
     */
    public static void sendFeedback(Context context,String subject) {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                model = capitalize(model);
            } else {
                model = capitalize(manufacturer) + " " + model;
            }
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String messageBody = context.getString(R.string.debug_msg) + "\n";
            messageBody += "---------------------------------------------------";
            messageBody += "\nApp version: " + versionName;
            messageBody += "\nModel: " + model;
            messageBody += "\nOS version: " + Build.VERSION.RELEASE;
            messageBody += "\nUser language: " + getPreferredLanguageSetting(context);
            messageBody += "\nLearning language: " + getLearnLanguageSetting(context);
            messageBody += "\nDevice language: " + default_lang;
            messageBody += "\nISO Country Code: " + default_country;
            messageBody += "\n\n";
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            String[] to = {feedback_email};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
            context.startActivity(emailIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Streams a raw audio resource into an AudioTrack on the calling thread, at 90% of the native
     * output rate, blocking until the data ends.
     */
    public static void testPlay(Context context, int p){
        // The output buffer is sized from the resource length minus the 72 header bytes, but each
        // read fills only its first 1024 bytes.
        byte[] output = new byte[(int) (context.getResources().openRawResourceFd(p).getLength()) - 72];
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(p);
            // skip the 72-byte header before the raw samples
            is.skip(72);
            int buffersize = AudioTrack.getMinBufferSize(AudioTrack.getNativeOutputSampleRate(AudioTrack.MODE_STREAM), 3, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioTrack.getNativeOutputSampleRate(AudioTrack.MODE_STREAM), 3, AudioFormat.ENCODING_PCM_16BIT, buffersize, AudioTrack.MODE_STREAM);
            // Playing samples at 90% of the rate they are fed at slows the sound and lowers its
            // pitch.
            track.setPlaybackRate((int) (AudioTrack.getNativeOutputSampleRate(AudioTrack.MODE_STREAM) * 0.9f));

            int read_count = 0;
            int total_count = (int) context.getResources().openRawResourceFd(p).getLength();
            track.play();
            // Reads 1024-byte chunks until the stream ends. total_count includes the skipped
            // header, so the end of the stream normally ends the loop.
            while (read_count < total_count) {
                int sizeRead = is.read(output, 0, 1024);
                if (sizeRead == -1) {
                    break;
                } else {
                    read_count += sizeRead;
                    track.write(output, 0, sizeRead);
                }
            }

            is.close();
            track.stop();
            track.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * A market link ending in "=" gets the package name appended; any other link is returned
     * unchanged.
     */
    public static String getShareLink(Context context){
        String mLink = context.getString(R.string.market_link2);
        if (mLink.endsWith("=")) mLink += context.getPackageName();
        return mLink;
    }

    /**
     * Returns the configured shareLink, which loadConfig fills from "share" or
     * R.string.share_link.
     */
    public static String getShareLink2 (Context context){
        return shareLink;
    }
    public static String getAppLink(Context context){
        String link = "";
        if (appLink.length()>0){
            link = appLink;
        }
        else {
            link = context.getString(R.string.market_link) + context.getPackageName();
        }
        return link;
    }
    /**
     * Falls back to the share link when starting the first intent throws, such as
     * ActivityNotFoundException when no app handles the market Uri. The result comes back under
     * request code RATE_NOW.
     */
    public static void routeToAppStore(Activity activity){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink(activity)));
            activity.startActivityForResult(intent,RATE_NOW);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink(activity)));
            activity.startActivityForResult(intent,RATE_NOW);
        }
    }

    /**
     * Same as routeToAppStore, but starts the store without requesting a result; the update
     * dialogs in checkUpdateInformation use it.
     */
    public static void routeToAppStore2(Activity activity){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAppLink(activity)));
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink(activity)));
            activity.startActivity(intent);
        }
    }
    /**
     * dict_app from the configuration wins when it is not empty; otherwise ec_dict is returned for
     * every language pair.
     */
    public static String getOpenDictionaryPackage(String lang, String trans_lang, Context context){
        String dict_pack = "";
        if (dict_app!=null&&dict_app.length()>0) return dict_app;
        dict_pack = context.getString(R.string.ec_dict);
        return dict_pack;
    }

    /**
     * dictLink from the configuration wins when it is not empty. Otherwise the learned language
     * picks the link, and for English, German, French and Chinese the second language picks among
     * pairs. Anything unmatched gives an empty string.
     */
    public static String getDictionaryPackageLink(final String lang, final String lang2, final Context context){

        if(dictLink!=null && dictLink.length()>0){
            return dictLink;
        }

        if(lang.startsWith("it")){
            return context.getString(R.string.ei_dict_link);
        }else if(lang.startsWith("ja")){
            return context.getString(R.string.ej_dict_link);
        }else if(lang.startsWith("ko")){
            return context.getString(R.string.ek_dict_link);
        }else if(lang.startsWith("es")){
            return context.getString(R.string.es_dict_link);
        }else if(lang.startsWith("en")) {
            if(lang2.startsWith("zh")){
                return context.getString(R.string.ec_dict_link);
            }else if(lang2.startsWith("de")){
                return context.getString(R.string.eg_dict_link);
            }else if(lang2.startsWith("fr")){
                return context.getString(R.string.ef_dict_link);
            }else if(lang2.startsWith("el")){
                return context.getString(R.string.ee_dict_link);
            }else if(lang2.startsWith("nl")){
                return context.getString(R.string.en_dict_link);
            }else if(lang2.startsWith("tr")){
                return context.getString(R.string.et_dict_link);
            }else if(lang2.startsWith("ru")){
                return context.getString(R.string.er_dict_link);
            }else if(lang2.startsWith("pt")){
                return context.getString(R.string.ep_dict_link);
            }else if(lang2.startsWith("ja")){
                return context.getString(R.string.ej_dict_link);
            }else if(lang2.startsWith("ko")){
                return context.getString(R.string.ek_dict_link);
            }else if(lang2.startsWith("es")){
                return context.getString(R.string.es_dict_link);
            }else if(lang2.startsWith("it")){
                return context.getString(R.string.ei_dict_link);
            }else if(lang2.startsWith("ar")) {
                return context.getString(R.string.ea_dict_link);
            }else{
                return context.getString(R.string.eng_dict_link);
            }
        }else if(lang.startsWith("de")){
            String dict_link = context.getString(R.string.eg_dict_link);

            if(lang2.startsWith("zh")){
                return context.getString(R.string.gc_dict_link);
            }else{
                return dict_link;
            }

        }else if(lang.startsWith("fr")){
            String dict_link = context.getString(R.string.ef_dict_link);

            if(lang2.startsWith("zh")){
                return context.getString(R.string.fc_dict_link);
            }else{
                return dict_link;
            }

        }else if(lang.startsWith("zh")){
            String dict_link = context.getString(R.string.ec_dict_link);

            if(lang2.startsWith("en")){
                return context.getString(R.string.ec_dict_link);
            }else if(lang2.startsWith("fr")){
                return context.getString(R.string.fc_dict_link);
            }else if(lang2.startsWith("de")){
                return context.getString(R.string.gc_dict_link);
            }else{
                return dict_link;
            }

        }else if(lang.startsWith("nl")){
            return context.getString(R.string.en_dict_link);
        }else if(lang.startsWith("ru")){
            return context.getString(R.string.er_dict_link);
        }else if(lang.startsWith("tr")){
            return context.getString(R.string.et_dict_link);
        }else if(lang.startsWith("pt")){
            return context.getString(R.string.ep_dict_link);
        }else if(lang.startsWith("el")){
            return context.getString(R.string.ee_dict_link);
        }else if(lang.startsWith("ar")){
            return context.getString(R.string.ea_dict_link);
        }else if(lang.startsWith("hi")){
            return context.getString(R.string.ehi_dict_link);
        }else if(lang.startsWith("id")){
            return context.getString(R.string.eid_dict_link);
        }else if(lang.startsWith("vi")){
            return context.getString(R.string.evi_dict_link);
        }else if(lang.startsWith("th")){
            return context.getString(R.string.eth_dict_link);
        }

        return "";
    }

    /**
     * Matches exact codes only, accepting both the underscore and hyphen forms of the Chinese
     * scripts and en_UK beside en_GB.
     */
    public static boolean hasReading(final String lang){
        return lang.equals("en")||lang.equals("en_US")||lang.equals("en_GB")||lang.equals("en_UK")||
                lang.equals("zh-Hant")||lang.equals("zh_Hant")||lang.equals("zh-Hans")||
                lang.equals("zh_Hans")||lang.equals("ja")||lang.equals("ko")||
                lang.equals("ru")||lang.equals("el")||
                lang.equals("ar")  ||lang.equals("th")||lang.equals("hi") ;
    }

    /**
     * True only for the four Chinese script codes.
     */
    public static boolean setTypeface(final String lang){
        return lang.equals("zh-Hant")||lang.equals("zh_Hant")||lang.equals("zh-Hans")||
                lang.equals("zh_Hans");
    }

    /**
     * nextDouble is uniform in [0,1), so this returns true about half the time.
     */
    public static boolean showSearchAds(){

        Random r = new Random();
        double seed = r.nextDouble();
        appendLog("seed="+seed);

        return seed >= 0.5;

    }

    /**
     * The reward-ad chance, in percent, grows with tap_count in steps of 10 per two taps up to 70;
     * it is halved on large screens and capped at reward_ad_limit. Example: tap_count 5 gives 30,
     * a large screen makes it 15, and nextInt(100) falls below 15 for 15 of its 100 values, a 15%
     * chance.
     */
    public static boolean showRewardAds(){

        long k=0;

        if(tap_count<=0){
            k=0;
        }else if(tap_count<=2){
            k=10;
        }else if(tap_count<=4){
            k=20;
        }else if(tap_count<=6){
            k=30;
        }else if(tap_count<=8){
            k=40;
        }else if(tap_count<=10){
            k=50;
        }else if(tap_count<=12){
            k=60;
        }else{
            k=70;
        }

        try{
            if(mContext !=null) {
                // mContext must be an Activity here. Any other context throws ClassCastException,
                // which the catch ignores, leaving the chance unhalved.
                if(isLargeScreen((Activity) mContext)) {
                    k = k / 2;
                }
            }
        }catch(Exception e){}

        if(k>reward_ad_limit) k=reward_ad_limit;

        Random r = new Random();
        final double index = r.nextInt(100);
        appendLog("seed="+index);

        return index<k;

    }

    /**
     * The native-ad chance, in percent, is 0 with no taps, then 10, 20, 40, 60, 80 and 100 as
     * tap_count rises, capped at native_ad_limit. Example: tap_count 9 gives 80, or 50 when
     * native_ad_limit is 50.
     */
    public static boolean showNativeAds(){

        long k=0;

        if(tap_count<=0){
            k=0;
        }else if(tap_count<=2){
            k=10;
        }else if(tap_count<=4){
            k=20;
        }else if(tap_count<=6){
            k=40;
        }else if(tap_count<=8){
            k=60;
        }else if(tap_count<=10){
            k=80;
        }else{
            k=100;
        }

        if(k>native_ad_limit) k=native_ad_limit;

        Random r = new Random();
        final double index = r.nextInt(100);
        appendLog("seed="+index);

        return index<k;
    }

    /**
     * True for about 75% of calls, since seed is uniform in [0,1).
     */
    public static boolean showAds(){

        Random r = new Random();
        double seed = r.nextDouble();
        appendLog("seed="+seed);

        return seed >= 0.25;
    }

    /**
     * True only while the current time lies inside a fixed seven-day window set in code, with both
     * ends inclusive to the second.
     */
    public static boolean inPeriod(){

        Calendar now = Calendar.getInstance();

        Calendar d1 = Calendar.getInstance();
        d1.set(Calendar.DATE, 23);
        d1.set(Calendar.MONTH, Calendar.DECEMBER);
        d1.set(Calendar.YEAR, 2014);
        d1.set(Calendar.HOUR_OF_DAY, 0);
        d1.set(Calendar.MINUTE, 0);
        d1.set(Calendar.SECOND, 0);

        Calendar d2 = Calendar.getInstance();
        d2.set(Calendar.DATE, 29);
        d2.set(Calendar.MONTH, Calendar.DECEMBER);
        d2.set(Calendar.YEAR, 2014);
        d2.set(Calendar.HOUR_OF_DAY, 23);
        d2.set(Calendar.MINUTE, 59);
        d2.set(Calendar.SECOND, 59);

        if (now.getTimeInMillis() >= d1.getTimeInMillis() &&
                now.getTimeInMillis() <= d2.getTimeInMillis())
            return true;
        else
            return false;

    }

    /**
     * Looks at the active network only, unlike showAds, which accepts any connected network.
     */
    public static boolean checkConnection(Context context){
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected())
            return true;
        else
            return false;

    }

    /**
     * Builds an ad id from the learned and preferred languages, each cut to its base code, with
     * the two Chinese scripts kept apart as "zht" and "zhs". Example: learned zh_Hant and
     * preferred en_US give R.string.ads_prefix + "bvl_zht_en_phrase_android".
     */
    public static String getAdsId(final Context context){
        String learnLang = getLearnLanguageSetting(context);
        String prefLang = getPreferredLanguageSetting(context);

        if(learnLang.equals("zh_Hant")){
            learnLang = "zht";
        }else if(learnLang.equals("zh_Hans")){
            learnLang = "zhs";
        }
        if(learnLang.contains("_")){
            learnLang = learnLang.substring(0,learnLang.indexOf("_"));
        }else if(learnLang.contains("-")){
            learnLang = learnLang.substring(0,learnLang.indexOf("-"));
        }

        if(prefLang.equals("zh_Hant")){
            prefLang = "zht";
        }else if(prefLang.equals("zh_Hans")){
            prefLang = "zhs";
        }
        if(prefLang.contains("_")){
            prefLang = prefLang.substring(0,prefLang.indexOf("_"));
        }else if(prefLang.contains("-")){
            prefLang = prefLang.substring(0,prefLang.indexOf("-"));
        }


        return context.getString(R.string.ads_prefix) +"bvl_"+ learnLang +"_"+ prefLang +"_phrase_android";

    }

    /**
     * True when "<lang>_pic.jpg" in the external app folder or the internal data folder has
     * exactly the byte size in integer resource "<lang>_size_zipped". A file of another size is
     * deleted before the next location is checked.
     */
    public static boolean hasZipFile(final Context context, String lang){

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        // Only the base code counts, so "pt_BR" and "pt-BR" both look up "pt_size_zipped". A
        // missing resource throws Resources.NotFoundException.
        int lang_size = context.getResources().getInteger(getResource(context,lang+"_size_zipped", "integer"));
        String fullPath = "";

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try{

                fullPath = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";
                // Overwrites the line above, so only the package folder derived from
                // getExternalFilesDir is used.
                fullPath = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                File mfolder = new File(fullPath);
                if (mfolder.exists()) {  //判斷資料夾是否存在
                    File f = new File(mfolder + File.separator + lang + "_pic.jpg");
                    if (f.isFile()) {
                        if(f.length()==lang_size){
                            return true;
                        }else{
                            f.delete();
                        }
                    }
                }
            }catch(Exception e){

            }
        }

        // Falls back to the internal package data folder when the external copy is missing, has
        // the wrong size or cannot be read.
        fullPath = "/data/data/"+
                context.getPackageName()+"/";
        File mfolder = new File(fullPath);
        if (mfolder.exists()) {  //判斷資料夾是否存在
            File f = new File(mfolder + File.separator + lang + "_pic.jpg");
            if (f.isFile()) {
                if(f.length()==lang_size){
                    return true;
                }else{
                    f.delete();
                }
            }
        }

        return false;

    }

    /**
     * Same checks as hasZipFile, but returns the folder with a trailing separator instead of true,
     * and "" when neither copy matches; mismatched files are left in place.
     */
    public static String getZipFile(final Context context, String lang){

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        int lang_size = context.getResources().getInteger(getResource(context,lang+"_size_zipped", "integer"));
        String fullPath = "";

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try{

                fullPath = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";
                fullPath = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                File mfolder = new File(fullPath);
                if (mfolder.exists()) {  //判斷資料夾是否存在
                    File f = new File(mfolder + File.separator + lang + "_pic.jpg");
                    if (f.isFile()) {
                        if(f.length()==lang_size){
                            return mfolder+ File.separator;
                        }
                    }
                }
            }catch(Exception e){

            }
        }

        fullPath = "/data/data/"+
                context.getPackageName()+"/";
        File mfolder = new File(fullPath);
        if (mfolder.exists()) {  //判斷資料夾是否存在
            File f = new File(mfolder + File.separator + lang + "_pic.jpg");
            if (f.isFile()) {
                if(f.length()==lang_size){
                    return mfolder+ File.separator;
                }
            }
        }

        return "";

    }

    /**
     * Chooses where to unpack a language. It takes the external folder if storage is mounted and
     * its free space exceeds 1.1 times the zipped plus unpacked sizes, else the internal folder
     * under the same rule, else "". Example: 40 MB zipped and 60 MB unpacked need more than 110 MB
     * free.
     */
    public static String setZipPath(final Context context, String lang){

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        boolean hasSD=false;

        String path = "";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try{
                path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                hasSD =true;
            }catch(Exception e){

            }

        }

        int lang_size = context.getResources().getInteger(getResource(context,lang+"_size_zipped",
                "integer"));
        int lang_size2 = context.getResources().getInteger(getResource(context,lang+"_size",
                "integer"));

        double availableInternalSize = AvailableSpaceHandler.getInternalAvailableSpaceInBytes()*1.0;
        double availableExtneralSize = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context)*1.0;

        if(hasSD&&availableExtneralSize>(lang_size+lang_size2)*1.1){

            try{

                path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                File mfolder = new File(path);
                if (!mfolder.exists()) {  //判斷資料夾是否存在
                    mfolder.mkdirs();
                }

                appendLog(path+ " sd");

                return path;

            }catch(Exception e){

            }

        }

        if(availableInternalSize>(lang_size+lang_size2)*1.1){

            path = "/data/data/"+
                    context.getPackageName()+"/";

            File mfolder = new File(path);
            if (!mfolder.exists()) {  //判斷資料夾是否存在
                mfolder.mkdirs();
            }

            appendLog(path+ " root");

            return path;
        }

        return "";

    }

    /**
     * Like setZipPath, but the 10% headroom is over the zipped size alone.
     */
    public static String setZipPath2(final Context context, String lang){

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        boolean hasSD=false;

        String path = "";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try{
                path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                hasSD =true;
            }catch(Exception e){

            }

        }

        int lang_size = context.getResources().getInteger(getResource(context,lang+"_size_zipped",
                "integer"));
        context.getResources().getInteger(getResource(context,lang+"_size",
                "integer"));

        double availableInternalSize = AvailableSpaceHandler.getInternalAvailableSpaceInBytes()*1.0;
        double availableExtneralSize = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context)*1.0;

        if(hasSD&&availableExtneralSize>(lang_size)*1.1){

            try{

                path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/";

                File mfolder = new File(path);
                if (!mfolder.exists()) {  //判斷資料夾是否存在
                    mfolder.mkdirs();
                }

                return path;

            }catch(Exception e){

            }

        }

        if(availableInternalSize>(lang_size)*1.1){

            path = "/data/data/"+
                    context.getPackageName()+"/";

            File mfolder = new File(path);
            if (!mfolder.exists()) {  //判斷資料夾是否存在
                mfolder.mkdirs();
            }

            return path;
        }

        return "";

    }

    /**
     * True when the learned language's mp3 sounds are present. The external sound folder counts
     * only if its mp3 files add up exactly to "<lang>_size"; the internal folder counts if it
     * holds any mp3. A size resource of 0 returns true regardless of the files.
     */
    public static boolean hasExtraSoundFile(final Context context, String lang) {

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        boolean b =false;

        int lang_size2 = context.getResources().getInteger(getResource(context,lang+"_size",
                "integer"));

        String extStore = Environment.getExternalStorageState();

        appendLog(extStore+" hasExtraSoundFile "+
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE));

        long l=0;

        if (Environment.MEDIA_MOUNTED.equals(extStore)) {

            try{
                String path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/sound/"+lang+"/";

                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/"+lang+"/";

                File mfolder = new File(path);
                if (mfolder.exists()) {  //判斷資料夾是否存在

                    File[] listFile = mfolder.listFiles();

                    for (File f : listFile){
                        if (f.isFile() && f.exists()) {
                            if(f.getName().endsWith(".mp3")){
                                l+=f.length();
                            }
                        }
                    }

                }
            }catch(Exception e){

            }

        }

        appendLog(l+" hasExtraSoundFile "+lang_size2);


        // Example: an expected 5,000,000 bytes against an external total of 4,900,000 fails the
        // exact match, so the internal folder is checked next.
        if(l==lang_size2){
            b=true;
        }

        if(!b){

            String path = "/data/data/"+
                    context.getPackageName()+"/sound/"+lang+"/";
            File mfolder = new File(path);
            if (mfolder.exists()) {  //判斷資料夾是否存在

                File[] listFile = mfolder.listFiles();

                for (File f : listFile){
                    if (f.isFile() && f.exists()) {
                        if(f.getName().endsWith(".mp3")){
                            b=true;
                        }
                    }
                }

            }

        }

        appendLog("0 hasExtraSoundFile "+lang_size2);

        if(0l!=lang_size2){
            return b;
        }else{
            return true;
        }

    }

    /**
     * Returns the first existing sound folder for the base language, external then internal, and
     * otherwise creates one through setSoundPath2. The result always ends with "/".
     */
    public static String getExtraSoundFilePath(final Context context, String lang) {

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        String extStore = Environment.getExternalStorageState();

        appendLog(extStore+" getExtraSoundFilePath "+
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (Environment.MEDIA_MOUNTED.equals(extStore)) {

            try{
                String path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/sound/"+lang+"/";
                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/"+lang+"/";

                File mfolder = new File(path);
                if (mfolder.exists()) {  //判斷資料夾是否存在
                    return path;
                }

            }catch(Exception e){

            }

        }

        String path = "/data/data/"+
                context.getPackageName()+"/sound/"+lang+"/";

        File mfolder = new File(path);
        if (mfolder.exists()) {  //判斷資料夾是否存在
            return path;
        }

        return setSoundPath2(context,lang);

    }

    /**
     * Creates and returns the sound folder for a base language: the whole external path when
     * storage is mounted, otherwise the internal "sound/" folder, returning its language subfolder
     * without creating it.
     */
    public static String setSoundPath2(final Context context, String lang){

        if(lang.contains("_")){
            lang = lang.substring(0,lang.indexOf("_"));
        }else if(lang.contains("-")){
            lang = lang.substring(0,lang.indexOf("-"));
        }

        String extStore = Environment.getExternalStorageState();

        appendLog(extStore+" setSoundPath "+
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (Environment.MEDIA_MOUNTED.equals(extStore)) {

            try{
                String path = Environment.getExternalStorageDirectory() + "/Android/data/"+
                        context.getPackageName()+"/sound/"+lang+"/";
                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/"+lang+"/";

                File mfolder = new File(path);
                if (!mfolder.exists()) {  //判斷資料夾是否存在
                    mfolder.mkdirs();
                }

                return path;

            }catch(Exception e){

            }

        }

        String path = "/data/data/"+
                context.getPackageName()+"/sound/";

        File mfolder = new File(path);
        if (!mfolder.exists()) {  //判斷資料夾是否存在
            mfolder.mkdirs();
        }

        return path+lang+"/";

    }

    /**
     * Like setSoundPath2, but picks only a location whose free space exceeds 1.1 times integer
     * resource "<lang>_size", preferring external storage; returns "" when neither has room.
     * Example: a 50,000,000-byte pack needs more than 55,000,000 bytes free.
     */
    public static String setSoundPath(final Context context, String lang) {

        String path = "";

        if (lang.contains("_"))
            lang = lang.substring(0, lang.indexOf("_"));
        else if (lang.contains("-"))
            lang = lang.substring(0, lang.indexOf("-"));

        String extStorageState = Environment.getExternalStorageState();
        appendLog(extStorageState + " setSoundPath " + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        String targetPath = "";
        boolean externalStorage = false;

        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            try {
                targetPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/sound/" + lang + "/";
                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/" + lang + "/";

                externalStorage = true;
            } catch (Exception e1) {
                externalStorage = false;
            }
        }

        int lang_size = context.getResources().getInteger(getResource(context, lang + "_size", "integer"));

        double internalSize = AvailableSpaceHandler.getInternalAvailableSpaceInBytes() * 1.0d;
        double externalSize = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context) * 1.0d;
        boolean spaceNeeded = false;

        // a storage location is used only if it has 10% more free space than the sound pack needs
        if (externalStorage && externalSize > lang_size * 1.1d) {
            try {
                targetPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/sound/";
                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/";
                File sound_path = new File(path);
                if (!sound_path.exists())
                    sound_path.mkdirs();

                path += lang + "/";
                spaceNeeded = true;
            } catch (Exception e2) {
                spaceNeeded = false;
            }
        }

        // Internal storage is tried only when the external choice did not succeed.
        if (!spaceNeeded && internalSize > lang_size * 1.1d) {
            targetPath = "/data/data/" + context.getPackageName() + "/sound/";

            File sound_path = new File(targetPath);
            if (!sound_path.exists())
                sound_path.mkdirs();

            path = targetPath + lang + "/";
            spaceNeeded = true;
        }

        return spaceNeeded ? path : "";
    }

    /**
     * basePath must end with a separator. Creates "<basePath>sound/" and returns the language
     * subfolder path without creating it.
     */
    public static String setSoundPath(final Context context, String lang, String basePath) {
        if (lang.contains("_"))
            lang = lang.substring(0, lang.indexOf("_"));
        else if (lang.contains("-"))
            lang = lang.substring(0, lang.indexOf("-"));

        String targetPath = basePath + "sound/";
        File sound_path = new File(targetPath);
        if (!sound_path.exists())
            sound_path.mkdirs();

        return basePath + "sound/" + lang + "/";
    }

    /**
     * Case-insensitive membership test against R.array.array_language_extra.
     */
    public static boolean isExtraLang(Context context, String lang) {
        boolean result = false;
        String[] lang_array = context.getResources().getStringArray(R.array.array_language_extra);
        for (String extraLang : lang_array) {
            if (extraLang.equalsIgnoreCase(lang)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Launches the dictionary app when it is installed, passing the package chosen by
     * getDictionaryPackage as the "dict" extra; otherwise offers to open its store page through
     * openNewApp. Every exception is swallowed, including one from a missing launch intent.
     */
    public static void openDict(final Activity activity, final String packageDict) {
        try {
            boolean exist = isExist(packageDict, activity);

            if (exist) {
                sendTrackerEvent(activity, "App Corner action", "Launch Dictionary App", Build.VERSION.RELEASE + "", 1);
                Intent LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageDict);
                LaunchIntent.putExtra("dict", getDictionaryPackage(learn_lang, preferred_lang, activity));
                if (LaunchIntent != null) {
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(LaunchIntent);
                }
            } else {
                sendTrackerEvent(activity, "App Corner action", "Go to App Store", Build.VERSION.RELEASE + "", 1);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                DialogInterface.OnClickListener clickListener1 = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        openNewApp(activity, packageDict);
                    }
                };

                DialogInterface.OnClickListener clickListener2 = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                builder.setMessage(R.string.dict_msg);
                builder.setPositiveButton(activity.getString(R.string.dict_option_ok), clickListener1);
                builder.setNeutralButton(activity.getString(R.string.dict_option_later), clickListener2);
                AlertDialog d = builder.create();
                d.setCancelable(true);
                d.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the store page for the package. If that throws, it opens homePage instead, with Custom
     * Tabs extras so a supporting browser can show it as a Custom Tab tinted with the theme color.
     */
    public static void openNewApp(Activity activity, String packageDict) {
        try {
            sendTrackerEvent(activity, "Track rating", "Go to App Store New App", "", 1);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_link) + packageDict)));
        } catch (Exception e) {
            // the store link could not be opened; fall back to the home page

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homePage));
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", activity.getResources().getColor(R.color.theme_color));
            intent.putExtras(extras);
            activity.startActivity(intent);
        }
    }

    /**
     * Shows at most one update alert from the configuration map and returns false only when that
     * alert is a forced one. A new-app alert takes priority over a version update. With
     * show_message set and no alert shown, a latest-version dialog appears instead. Non-numeric
     * appUpdate, newAppUpdate or minOS values throw NumberFormatException to the caller.
     */
    public static boolean checkUpdateInformation(final Activity activity, HashMap<String, String> result, boolean show_message) {
        boolean upgradeSuccess = true;
        // when no update alert was handled, the current version message may be shown instead
        boolean alertHandled = false;
        String appLink = "";
        int appUpdate = -1;
        if (result.containsKey("appUpdate"))
            appUpdate = Integer.parseInt(result.get("appUpdate"));

        int newAppUpdate = -1;
        if (result.containsKey("newAppUpdate"))
            newAppUpdate = Integer.parseInt(result.get("newAppUpdate"));

        int minOS = 0;
        if (result.containsKey("minOS"))
            minOS = Integer.parseInt(result.get("minOS"));

        if (result.containsKey("appLink"))
            appLink = result.get("appLink");

        // The condition reduces to minOS > 0 with the running SDK at least minOS, so without a
        // positive minOS no update alert appears.
        if ((Build.VERSION.SDK_INT >= minOS || minOS == 0) && minOS > 0) {
            // appLink is treated as a package name: the alert appears only when that package is
            // not installed, and openNewApp opens its store page.
            if (newAppUpdate > 0 && appLink.length() > 0 && !isExist(appLink, activity)) {
                alertHandled = true;
                String message = result.get("newAppMessage");
                appLink = result.get("appLink");
                // Without a configured message, level 1 uses the optional text and any other level
                // the forced text.
                if (message == null) {
                    if (newAppUpdate == 1)
                        message = activity.getString(R.string.upgrade_alert);
                    else
                        message = activity.getString(R.string.upgrade_alert_force);
                }

                // message and appLink are reassigned above, so effectively final copies are needed
                // for the anonymous listeners to capture them.
                String finalMessage = message;
                String finalAppLink = appLink;
                AlertDialog d;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.upgrade_title);
                    // Level 2 is forced: a single OK button opens the store, sets RESULT_OK and
                    // finishes the activity, and the dialog cannot be cancelled.
                    if (newAppUpdate == 2) {
                        DialogInterface.OnClickListener clickListener1 = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                sendTrackerEvent(activity, "Track rating", "Tap Download New App", "2", 1);
                                openNewApp(activity, finalAppLink);
                                Intent returnIntent = new Intent();
                                activity.setResult(Activity.RESULT_OK, returnIntent);
                                Bundle extras = new Bundle();
                                extras.putBoolean("close", true);
                                returnIntent.putExtras(extras);

                                activity.finish();
                            }
                        };

                        builder.setMessage(finalMessage);
                        builder.setNeutralButton(activity.getString(R.string.ok), clickListener1);
                        upgradeSuccess = false;
                    } else {
                        DialogInterface.OnClickListener clickListener1 = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                sendTrackerEvent(activity, "Track rating", "Tap Download New App", "1", 1);
                                openNewApp(activity, finalAppLink);
                            }
                        };

                        DialogInterface.OnClickListener clickListener2 = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendTrackerEvent(activity, "Track rating", "Cancel Download New App", "1", 1);
                                dialog.cancel();
                            }
                        };

                        builder.setMessage(finalMessage);
                        builder.setPositiveButton(activity.getString(R.string.ok), clickListener1);
                        builder.setNeutralButton(activity.getString(R.string.download_later), clickListener2);
                    }
                    d = builder.create();
                    if (newAppUpdate == 2) {
                        d.setCancelable(false);
                    } else {
                        // The dismiss listener runs on every dismissal, including after the OK and
                        // later buttons, so it logs the cancel event in those cases too.
                        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sendTrackerEvent(activity, "Track rating", "Cancel Download New App", "1", 1);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure while building leaves no dialog and clears alertHandled, so the
                    // latest-version dialog may appear instead when show_message is set.
                    d = null;
                    alertHandled = false;

                    appendLog(e);
                }

                if (d != null) {
                    try {
                        d.show();
                    } catch (Exception e) {
                        appendLog(e);
                    }
                }
            } else if (appUpdate > 0 && result.containsKey("appUpdate") && result.containsKey("version")) {
                String version = "";
                try {
                    PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (Exception e) {
                    appendLog(e);
                }

                if (!version.equals(result.get("version")) && (appUpdate > 0 || show_message)) {
                    boolean show_alert = false;

                    // An unknown installed version always shows the alert.
                    if (!version.equals("")) {
                        String[] a1 = result.get("version").split("\\.");
                        String[] b1 = version.split("\\.");
                        // With the same part count, major is compared first, then minor, then
                        // patch. Example: remote 2.10.0 against installed 2.9.5 shows the alert
                        // because 10 > 9.
                        if (a1.length == b1.length) {
                            if (Integer.parseInt(a1[0]) > Integer.parseInt(b1[0]))
                                show_alert = true;
                            else if (Integer.parseInt(a1[0]) == Integer.parseInt(b1[0])) {
                                if (Integer.parseInt(a1[1]) > Integer.parseInt(b1[1]))
                                    show_alert = true;
                                else if (Integer.parseInt(a1[1]) == Integer.parseInt(b1[1]))
                                    if (Integer.parseInt(a1[2]) > Integer.parseInt(b1[2]))
                                        show_alert = true;
                            }
                        } else {
                            // With different part counts, missing parts count as 0 and the first
                            // differing part decides. Example: remote 3.2 against installed 3.1.5
                            // compares 3 = 3, then 2 > 1, so the alert shows.
                            int maxLength = Math.max(a1.length, b1.length);

                            for (int i = 0; i < maxLength; i++) {
                                int levelA = i < a1.length ? Integer.parseInt(a1[i]) : 0;
                                int levelB = i < b1.length ? Integer.parseInt(b1[i]) : 0;

                                if (levelA > levelB) {
                                    show_alert = true;
                                    break;
                                } else if (levelB > levelA) {
                                    break;
                                }
                            }
                        }
                    } else
                        show_alert = true;

                    if (show_alert) {
                        // The alert text replaces "$" with the remote version.
                        String message = activity.getString(R.string.update_alert).replace("$", result.get("version"));

                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.update_title);
                            // appUpdate 2 is forced like newAppUpdate 2: OK opens the store
                            // through routeToAppStore2 and then finishes the activity, and
                            // upgradeSuccess becomes false.
                            if (appUpdate == 2) {
                                upgradeSuccess = false;
                                DialogInterface.OnClickListener clickListener1 = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        sendTrackerEvent(activity, "Track rating", "Tap Update App", "2", 1);
                                        routeToAppStore2(activity);
                                        Intent returnIntent = new Intent();
                                        activity.setResult(Activity.RESULT_OK, returnIntent);
                                        Bundle extras = new Bundle();
                                        extras.putBoolean("close", true);
                                        returnIntent.putExtras(extras);
                                        activity.finish();
                                    }
                                };

                                builder.setMessage(message);
                                builder.setNeutralButton(activity.getString(R.string.ok), clickListener1);
                            } else {
                                DialogInterface.OnClickListener clickListener1 = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        sendTrackerEvent(activity, "Track rating", "Tap Update App", "1", 1);
                                        routeToAppStore2(activity);
                                    }
                                };

                                DialogInterface.OnClickListener clickListener2 = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendTrackerEvent(activity, "Track rating", "Cancel Update App", "1", 1);
                                        dialog.cancel();
                                    }
                                };

                                builder.setMessage(message);
                                builder.setPositiveButton(activity.getString(R.string.ok), clickListener1);
                                builder.setNeutralButton(activity.getString(R.string.remind_later), clickListener2);
                            }
                            AlertDialog d = builder.create();
                            if (appUpdate == 2) {
                                d.setCancelable(false);
                            } else {
                                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        sendTrackerEvent(activity, "Track rating", "Cancel Update App", "1", 1);
                                    }
                                });
                            }
                            d.show();

                            // Set only after show() returns, so a failure here also allows the
                            // latest-version dialog.
                            alertHandled = true;
                        } catch (Exception e) {
                            appendLog(e);
                        }
                    }
                }
            }
        }

        // Shown when show_message is set and no update alert was handled; its title names the
        // installed version.
        if (!alertHandled && show_message) {
            try {
                String version = activity.getString(R.string.version).replace("%", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(version);
                DialogInterface.OnClickListener clickListener1 = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };

                builder.setMessage(R.string.version_latest);
                builder.setNeutralButton(activity.getString(R.string.ok), clickListener1);
                AlertDialog d = builder.create();
                d.show();
            } catch (Exception e) {
                appendLog(e);
            }
        }

        return upgradeSuccess;
    }

    /**
     * Downloads the remote configuration on the calling thread, which must not be the main thread
     * since it opens network connections. It stores the result in preferences and posts the
     * outcome to mHandler: what 0 with a HashMap of update keys, -2 when offline or the reply is
     * not HTTP 200, and -3 when anything throws.
     */
    public static void getConfiguration(Handler mHandler, Activity activity)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Message confMsg = new Message();
        Bundle bun = new Bundle();
        URL obj;
        HttpsURLConnection obHttps;
        HttpURLConnection ob;
        //detect connection
        try{

            // When offline, the method exits here, before loadConfig and getAdsConfiguration run,
            // so the static fields keep whatever they held.
            if (!checkConnection(activity))
            {
                confMsg.what = -2;
                try
                {
                    PackageManager pm = activity.getPackageManager();
                    PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                    String versionName = pInfo.versionName;
                    sendTrackerEvent(activity, "Get configuration", "Internet connection is required to get configuration.", versionName, 1);}
                catch (Exception ew){}
                mHandler.sendMessage(confMsg);

                return;
            }

            obj = new URL(activity.getString(R.string.config_link));
            // A plain http link may move up to https; a secure link is never swapped for plain
            // http, here or after the host swap below.
            if (!obj.toString().startsWith("https://") && testSoundLink(activity.getString(R.string.config_link))!= HttpURLConnection.HTTP_OK)
            {
                String confSecondLink = activity.getString(R.string.config_link).replace("http://", "https://");
                obj = new URL(confSecondLink);
            }
            // When the chosen link still fails its probe, the host is swapped between the two
            // configured hosts. The swap starts again from the resource string, so an https
            // upgrade made above is redone only when the swapped link is http and also fails.
            if (testSoundLink(obj.toString())!= HttpURLConnection.HTTP_OK)
            {
                String confSecondLink;
                if (activity.getString(R.string.config_link).contains("config-main.example/"))
                {
                    confSecondLink = activity.getString(R.string.config_link).replace("config-main.example/", "config-alt.example/");
                    obj = new URL(confSecondLink);
                }
                else if (activity.getString(R.string.config_link).contains("config-alt.example/"))
                {
                    confSecondLink = activity.getString(R.string.config_link).replace("config-alt.example/", "config-main.example/");
                    obj = new URL(confSecondLink);
                }
                if (!obj.toString().startsWith("https://") && testSoundLink(obj.toString())!= HttpURLConnection.HTTP_OK)
                {
                    confSecondLink = obj.toString().replace("http://", "https://");
                    obj = new URL(confSecondLink);
                }
            }

            // Each testSoundLink probe is a full GET with the current timeouts, so choosing the
            // link can cost up to three requests before this fetch.
            if (obj.toString().startsWith("https://"))
            {
                obHttps = (HttpsURLConnection) obj.openConnection();
                obHttps.setReadTimeout(session_timeout);
                obHttps.setConnectTimeout(socket_timeout);
                obHttps.setRequestMethod("GET");
                // The user agent is "Mozilla/5.0 " plus the system http.agent from its first "(".
                // For example, "Dalvik/2.1.0 (Linux; U; Android 11)" becomes "Mozilla/5.0 (Linux;
                // U; Android 11)". A missing http.agent property throws and ends in -3.
                String custom_user_agent = "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("("));
                obHttps.addRequestProperty("User-Agent", custom_user_agent);
                int rc = obHttps.getResponseCode();
                if (rc == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader inReader = new BufferedReader(
                            new InputStreamReader(obHttps.getInputStream()));

                    String inputLine;
                    ArrayList<String> configLines = new ArrayList<>();
                    boolean verified = false;

                    while ((inputLine = inReader.readLine( )) != null)
                    {
                        // Lines starting with "#" and blank lines are skipped. Verify lines only
                        // set the flag and never reach configLines.
                        if (inputLine.startsWith("#")||inputLine.trim().length() == 0)
                            continue;

                        appendLog(inputLine);

                        if (inputLine.startsWith("verify="))
                        {
                            // The file is applied only when one verify line names exactly this
                            // app's package.
                            if (inputLine.equals("verify=" + activity.getPackageName()))
                                verified = true;
                        }
                        else
                            configLines.add(inputLine);
                    }
                    inReader.close();
                    obHttps.disconnect();

                    HashMap<String, String> retHash = new HashMap<>();


                    // A verified file first removes every listed key, so a key missing from the
                    // new file falls back to its default in loadConfig. Keys not on this list,
                    // such as ttsLink or translate, keep their old values unless the file sets
                    // them.
                    if (verified)
                    {
                        //clear pref
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.remove("config");
                        editor.remove("dictLink");
                        editor.remove("twitPage");
                        editor.remove("twitAppPage");
                        editor.remove("fbPage");
                        editor.remove("fbAppPage");
                        editor.remove("homepage");
                        editor.remove("share");
                        editor.remove("policyLink");
                        editor.remove("instagramPage");
                        editor.remove("email");
                        editor.remove("nativeAdRange");
                        editor.remove("nativeAdLine");
                        editor.remove("nextAdProvider");
                        editor.remove("sessionTimeout");
                        editor.remove("socketTimeout");
                        editor.remove("nativeTimeout");
                        editor.remove("isFullTracker");
                        editor.remove("cacheDate");
                        editor.remove("cacheLife");
                        editor.remove("nativeAdLimit");
                        editor.remove("videoAdLimit");
                        editor.remove("newIAP");
                        editor.remove("recordSendThreshold");
                        editor.remove("ADMOB_NATIVE_ID");
                        editor.remove("FACEBOOK_NATIVE_ID");
                        editor.remove("FLURRY_NATIVE_ID");
                        editor.remove("ADMOB_STANDARD_ID");
                        editor.remove("ADMOB_INTERSTITIAL_ID");
                        editor.remove("ADMOB_REWARDED_VIDEO_ID");
                        editor.remove("MOPUB_NATIVE_ID");
                        editor.remove("FACEBOOK_NATIVE_RECTANGLE_ID");
                        editor.remove("FACEBOOK_NATIVE_BANNER_ID");
                        editor.remove("FLURRY_NATIVE_RECTANGLE_ID");
                        editor.remove("FLURRY_NATIVE_BANNER_ID");
                        editor.remove("ADMOB_NATIVE_RECTANGLE_ID");
                        editor.remove("ADMOB_NATIVE_BANNER_ID");
                        editor.remove("MOPUB_NATIVE_RECTANGLE_ID");
                        editor.remove("MOPUB_NATIVE_BANNER_ID");
                        editor.remove("CLOUD_DOWNLOAD_LINK");
                        editor.remove("ADS_CONFIG_LINK");
						editor.remove("dictApp");
						editor.remove("IS_ASK_GDPR");
						editor.commit();

						// The key is the text before the first "=" and the value everything after
						// it, so "a=b=c" gives key "a" and value "b=c". A line without "=" throws
						// and ends in -3, after earlier lines were already committed.
						for (String keyValue : configLines)
                        {
                            String key = keyValue.substring(0, keyValue.indexOf("="));
                            String value = keyValue.substring(keyValue.indexOf("=")+1);

                            // The update keys that checkUpdateInformation reads go only into the
                            // returned map, never into preferences.
                            if (keyValue.startsWith("version="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("minOS="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("appUpdate="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("appLink="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("newAppUpdate="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("newAppMessage="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("verify="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("nativeAdLine="))
                            {
                                // Integer keys must hold digits. An empty value stores the
                                // default, and a non-numeric one throws and ends in -3.
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                else
                                    editor2.putInt(key, default_native_line_limit);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("sessionTimeout="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                // Timeouts arrive in seconds and are stored as milliseconds, so
                                // "2.5" becomes 2500. They take effect through the loadConfig call
                                // at the end, not for this fetch.
                                if (value.length()>0)
                                    editor2.putInt(key, (int)(Float.parseFloat(value)*1000));
                                else
                                    editor2.putInt(key, default_session_timeout);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("socketTimeout="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, (int)(Float.parseFloat(value)*1000));
                                else
                                    editor2.putInt(key, default_socket_timeout);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("nativeTimeout="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, (int)(Float.parseFloat(value)*1000));
                                else
                                    editor2.putInt(key, default_native_timeout);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("cacheLife="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                else
                                    editor2.putInt(key, defaultCacheLifeTime);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("nativeAdLimit="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                else
                                    editor2.putInt(key, defaultNativeAdLimit);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("videoAdLimit="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                // An empty value commits nothing, so the key stays removed and
                                // loadConfig falls back to 100.
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("newIAP="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                // An empty newIAP leaves the key absent; loadConfig then uses 100,
                                // which forces iap_type 1.
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("recordSendThreshold="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("isFullTracker="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                // Only "T", in either case, means true. Other text means false,
                                // and an empty value means true.
                                if (value.length()>0)
                                    if (value.equalsIgnoreCase("T"))
                                        editor2.putBoolean(key, true);
                                    else
                                        editor2.putBoolean(key, false);
                                else
                                    editor2.putBoolean(key, true);
                                editor2.commit();
                            }
							else if (keyValue.startsWith("IS_ASK_GDPR="))
                            {
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                // Only the exact text "NO" disables the GDPR question.
                                if (value.length()>0 && value.equals("NO"))
                                    editor2.putBoolean(key, false);
                                else
                                    editor2.putBoolean(key, true);
                                editor2.commit();
                            }
                            else
                            {
                                // Every other key, such as dictLink, twitPage or the ad unit ids,
                                // is stored as a string under its own name for loadConfig to read.
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                editor2.putString(key, value);
                                editor2.commit();
							}
						}
					}

                    // config is set to true after any HTTP 200 reply, verified or not, and the
                    // handler then gets what 0 with a map that may be empty.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("config", true);
                    editor.commit();


                    confMsg.obj = retHash;
                    confMsg.what = 0;
                }
                else
                {
                    confMsg.what = -2; //network error
                    try
                    {
                        PackageManager pm = activity.getPackageManager();
                        PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                        String versionName = pInfo.versionName;
                        sendTrackerEvent(activity, "Get configuration", "Internet connection is required to get configuration.", versionName, 1);
                    }
                    catch (Exception ew){}
                }
            }
            else
            {
                // Plain http branch: the same steps as the https branch above, using an
                // HttpURLConnection.
                ob = (HttpURLConnection) obj.openConnection();
                ob.setReadTimeout(session_timeout);
                ob.setConnectTimeout(socket_timeout);
                ob.setRequestMethod("GET");
                String custom_user_agent = "Mozilla/5.0 " + System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("("));
                ob.addRequestProperty("User-Agent", custom_user_agent);
                int rc = ob.getResponseCode();
                if (rc == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader inReader = new BufferedReader(
                            new InputStreamReader(ob.getInputStream()));

                    String inputLine;
                    ArrayList<String> configLines = new ArrayList<>();
                    boolean verified = false;

                    while ((inputLine = inReader.readLine( )) != null)
                    {
                        if (inputLine.startsWith("#")||inputLine.trim().length() == 0)
                            continue;

                        appendLog(inputLine);

                        if (inputLine.startsWith("verify="))
                        {
                            if (inputLine.equals("verify=" + activity.getPackageName()))
                                verified = true;
                        }
                        else
                            configLines.add(inputLine);
                    }
                    inReader.close();
                    ob.disconnect();

                    HashMap<String, String> retHash = new HashMap<>();


                    if (verified)
                    {
                        //clear pref
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.remove("config");
                        editor.remove("dictLink");
                        editor.remove("twitPage");
                        editor.remove("twitAppPage");
                        editor.remove("fbPage");
                        editor.remove("fbAppPage");
                        editor.remove("homepage");
                        editor.remove("share");
                        editor.remove("policyLink");
                        editor.remove("instagramPage");
                        editor.remove("email");
                        editor.remove("nativeAdRange");
                        editor.remove("nativeAdLine");
                        editor.remove("nextAdProvider");
                        editor.remove("sessionTimeout");
                        editor.remove("socketTimeout");
                        editor.remove("nativeTimeout");
                        editor.remove("isFullTracker");
                        editor.remove("cacheDate");
                        editor.remove("cacheLife");
                        editor.remove("nativeAdLimit");
                        editor.remove("videoAdLimit");
                        editor.remove("newIAP");
                        editor.remove("recordSendThreshold");
                        editor.remove("ADMOB_NATIVE_ID");
                        editor.remove("FACEBOOK_NATIVE_ID");
                        editor.remove("FLURRY_NATIVE_ID");
                        editor.remove("ADMOB_STANDARD_ID");
                        editor.remove("ADMOB_INTERSTITIAL_ID");
                        editor.remove("ADMOB_REWARDED_VIDEO_ID");
                        editor.remove("MOPUB_NATIVE_ID");
                        editor.remove("FACEBOOK_NATIVE_RECTANGLE_ID");
                        editor.remove("FACEBOOK_NATIVE_BANNER_ID");
                        editor.remove("FLURRY_NATIVE_RECTANGLE_ID");
                        editor.remove("FLURRY_NATIVE_BANNER_ID");
                        editor.remove("ADMOB_NATIVE_RECTANGLE_ID");
                        editor.remove("ADMOB_NATIVE_BANNER_ID");
                        editor.remove("MOPUB_NATIVE_RECTANGLE_ID");
                        editor.remove("MOPUB_NATIVE_BANNER_ID");
                        editor.remove("CLOUD_DOWNLOAD_LINK");
                        editor.remove("ADS_CONFIG_LINK");
						editor.remove("dictApp");
						editor.remove("IS_ASK_GDPR");
						editor.commit();

						for (String keyValue : configLines)
                        {
                            String key = keyValue.substring(0, keyValue.indexOf("="));
                            String value = keyValue.substring(keyValue.indexOf("=")+1);

                            if (keyValue.startsWith("version="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("minOS="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("appUpdate="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("appLink="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("newAppUpdate="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("newAppMessage="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("verify="))
                            {
                                retHash.put(key, value);
                            }
                            else if (keyValue.startsWith("nativeAdLine="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                else
                                    editor2.putInt(key, default_native_line_limit);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("sessionTimeout="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, (int)(Float.parseFloat(value)*1000));
                                else
                                    editor2.putInt(key, default_session_timeout);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("socketTimeout="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, (int)(Float.parseFloat(value)*1000));
                                else
                                    editor2.putInt(key, default_socket_timeout);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("nativeTimeout="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, (int)(Float.parseFloat(value)*1000));
                                else
                                    editor2.putInt(key, default_native_timeout);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("cacheLife="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                else
                                    editor2.putInt(key, defaultCacheLifeTime);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("nativeAdLimit="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                else
                                    editor2.putInt(key, defaultNativeAdLimit);
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("videoAdLimit="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("newIAP="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("recordSendThreshold="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    editor2.putInt(key, Integer.parseInt(value));
                                editor2.commit();
                            }
                            else if (keyValue.startsWith("isFullTracker="))
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0)
                                    if (value.equalsIgnoreCase("T"))
                                        editor2.putBoolean(key, true);
                                    else
                                        editor2.putBoolean(key, false);
                                else
                                    editor2.putBoolean(key, true);
                                editor2.commit();
                            }
							else if (keyValue.startsWith("IS_ASK_GDPR="))
                            {
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                if (value.length()>0 && value.equals("NO"))
                                    editor2.putBoolean(key, false);
                                else
                                    editor2.putBoolean(key, true);
                                editor2.commit();
                            }
                            else
                            {
                                appendLog(key + " " + value);
                                SharedPreferences.Editor editor2 = sharedPref.edit();
                                editor2.putString(key, value);
                                editor2.commit();
							}
						}
					}

                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("config", true);
                    editor.commit();


                    confMsg.obj = retHash;
                    confMsg.what = 0;
                }
                else
                {
                    confMsg.what = -2; //network error
                    try
                    {
                        PackageManager pm = activity.getPackageManager();
                        PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                        String versionName = pInfo.versionName;
                        sendTrackerEvent(activity, "Get configuration", "Internet connection is required to get configuration.", versionName, 1);
                    }
                    catch (Exception ew){}
                }
            }

            // isFullTracker here still holds the value loaded before this fetch.
            try
            {
                // only reported when the configuration was read
                if (confMsg.what == 0 && isFullTracker)
                {
                    PackageManager pm = activity.getPackageManager();
                    PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                    String versionName = pInfo.versionName;
                    sendTrackerEvent(activity, "Get configuration", "Get configuration successfully", versionName, 1);
                }
            }
            catch (Exception ex)
            {
            }
        }
        catch (Exception ex)
        {
            appendLog(ex);
            confMsg.what = -3;
            try
            {
                PackageManager pm = activity.getPackageManager();
                PackageInfo pInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                String versionName = pInfo.versionName;
                sendTrackerEvent(activity, "Get configuration", "Unable to get the configuration", versionName, 1);
            }
            catch (Exception ew){}
        }

        //load offline configuration before it sent back to main UI
        loadConfig(activity);
		//load ads configuration before main UI
		getAdsConfiguration(activity);
        // The Bundle is always empty; results travel in what and obj.
        confMsg.setData(bun);
        mHandler.sendMessage(confMsg);
    }


    /**
     * Returns an upper-case country code: from the SIM first, then from the network unless the
     * phone is CDMA, else the default Locale's country, which may be empty. Values longer than
     * three characters are ignored.
     */
    public static String getLocation(Context context)
    {
        String countryCode = Locale.getDefault().getCountry();

        try
        {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            String geoCountry = tm.getSimCountryIso();
            if (geoCountry != null && geoCountry.length() <=3 && geoCountry.length()>0)
                return geoCountry.toUpperCase(Locale.US);

            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            {
                geoCountry = tm.getNetworkCountryIso();
                if (geoCountry != null && geoCountry.length() <=3 && geoCountry.length()>0)
                    return geoCountry.toUpperCase(Locale.US);
            }

            return countryCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return countryCode;
        }
    }

    /**
     * Fetches the ad-provider configuration for this app, country and screen size, and stores the
     * S3, S4 and S5 range and provider values. Returns 0 when the reply was verified and -1
     * otherwise. loadConfig picks up the new values on its next call.
     */
    public static int getAdsConfiguration(Activity context){
        String str = "";


        try {


            // Example query for package com.x in the US on a phone: ads_config_link +
            // "?device_type=android&app_bundle=com.x&size=3&country_code=US&tablet=false". An
            // empty ads_config_link makes the URL invalid, and the method returns -1.
            str = ads_config_link + "?device_type=android&app_bundle=" + context.getPackageName() + "&size=3&country_code=" + getLocation(context);

            if(isLargeScreen(context)){
                str += "&tablet=true";
            }else{
                str += "&tablet=false";
            }

            int code = testSoundLink(str);

            // A failed probe swaps the host between the two configured ones; the swapped URL is
            // used without a second probe.
            if(code != HttpURLConnection.HTTP_OK){
                // try switching to the alternate host
                if(ads_config_link.contains("phrasebook-co.example/")){
                    str = str.replace("phrasebook-co.example/", "phrasebook-com.example/");
                }else if(ads_config_link.contains("phrasebook-com.example/")){
                    str = str.replace("phrasebook-com.example/", "phrasebook-co.example/");
                }
            }
            URL url = new URL(str);
            HttpURLConnection conn;
            if(str.startsWith("https://")){
                conn = (HttpsURLConnection)url.openConnection();
            }else{
                conn = (HttpURLConnection)url.openConnection();
            }


            conn.setReadTimeout(session_timeout);
            conn.setConnectTimeout(socket_timeout);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
            int responseCode = conn.getResponseCode();
            appendLog(str + " " + responseCode);


            // All eight range and provider keys are removed on any HTTP 200 reply, before
            // verification, so an unverified reply leaves loadConfig with the resource defaults.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor ed = prefs.edit();
                ed.remove("NATIVE_AD_RANGE");
                ed.remove("NEXT_AD_PROVIDER");
                ed.remove("NATIVE_AD_RANGE_S5");
                ed.remove("NEXT_AD_PROVIDER_S5");
                ed.remove("NATIVE_AD_RANGE_S4");
                ed.remove("NEXT_AD_PROVIDER_S4");
                ed.remove("NATIVE_AD_RANGE_S3");
                ed.remove("NEXT_AD_PROVIDER_S3");
                ed.commit();


                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;


                boolean verify_passed = false;
                ArrayList<String> infos = new ArrayList<>();
                while ((inputLine = in.readLine()) != null){
                    if(inputLine.startsWith("#")){continue;};
                    if(inputLine.trim().length()==0){continue;};
                    appendLog(inputLine);
                    // This file uses an upper-case "VERIFY=" line, unlike the lower-case "verify="
                    // line of getConfiguration.
                    if(inputLine.startsWith("VERIFY=")){
                        if(inputLine.equals("VERIFY=" + context.getPackageName())){
                            verify_passed = true;
                        }
                    }else{
                        infos.add(inputLine);
                    }
                }

                if(verify_passed){
                    for (String info : infos) {
                        String info_key = info.substring(0, info.indexOf("="));
                        String info_value = info.substring(info.indexOf("=") + 1);
                        appendLog(info_key + " " + info_value);
                        if(info.startsWith("NATIVE_AD_RANGE_S5=")){
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NATIVE_AD_RANGE_S5", info_value);
                            editor.commit();
                        }else if(info.startsWith("NEXT_AD_PROVIDER_S5=")){
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NEXT_AD_PROVIDER_S5", info_value);
                            editor.commit();
                        }
                        if(info.startsWith("NATIVE_AD_RANGE_S4=")){
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NATIVE_AD_RANGE_S4", info_value);
                            editor.commit();
                        }else if(info.startsWith("NEXT_AD_PROVIDER_S4=")){
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NEXT_AD_PROVIDER_S4", info_value);
                            editor.commit();
                        }
                        if(info.startsWith("NATIVE_AD_RANGE_S3=")){
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NATIVE_AD_RANGE_S3", info_value);
                            editor.commit();
                        }else if(info.startsWith("NEXT_AD_PROVIDER_S3=")){
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("NEXT_AD_PROVIDER_S3", info_value);
                            editor.commit();
                        }
                    }
                    in.close();
                    conn.getInputStream().close();
                    conn.disconnect();
                    return 0;
                }else{
                    in.close();
                    conn.getInputStream().close();
                    conn.disconnect();
                    return -1;
                }



            }
        } catch (Exception e) {
        }

        return -1;
    }


    /**
     * Logs a Firebase Analytics event named "event" with category, action and label parameters.
     * Exceptions are swallowed so tracking never interrupts the caller.
     */
    public static void sendTrackerEvent(Activity context, String category, String action, String label){
        try {

                // send event to firebase
                Bundle bundle = new Bundle();
                bundle.putString("category", category);
                bundle.putString("action", action);
                bundle.putString("label", label);
                FirebaseAnalytics.getInstance(context).logEvent("event", bundle);
                appendLog("sent tracker " + category + "|" + action + "|" + label);

        } catch (Exception e) {
        }
    }
    /**
     * Forwards to the Context overload with the application context; that overload adds value as a
     * long parameter.
     */
    public static void sendTrackerEvent(Activity context, String category, String action, String label, long value){
        try {

            sendTrackerEvent(context.getApplicationContext(), category, action, label, value);
            appendLog(context.getClass().getSimpleName() + "sent tracker " + category + "|" + action + "|" + label + "|" + value);
        } catch (Exception e) {
        }
    }
    public static void sendTrackerEvent(Context context, String category, String action, String label, long value) {
        try {

            // send event to firebase
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            bundle.putLong("value", value);
            FirebaseAnalytics.getInstance(context).logEvent("event", bundle);
            appendLog("sent tracker " + category + "|" + action + "|" + label+ "|" + value);
        } catch (Exception e) {
        }
    }

    public static void slideInTransition(Context c){
        slideInTransition(c, false);
    }
    public static void slideOutTransition(Context c){
        slideOutTransition(c, false);
    }
    /**
     * Must be called right after startActivity or finish so that the chosen animation applies, and
     * the context must be an Activity. With vertical set, the new screen slides in from the top,
     * otherwise from the left, while the old one fades back.
     */
    public static void slideInTransition(Context c, boolean vertical){
        if(vertical){
            ((Activity) c).overridePendingTransition(R.anim.page_slide_in_top, R.anim.page_fade_back);
        }else{
            ((Activity) c).overridePendingTransition(R.anim.page_slide_in_left, R.anim.page_fade_back);
        }
    }
    /**
     * Closing counterpart: the screen leaves toward the bottom or the right while the one below
     * fades forward.
     */
    public static void slideOutTransition(Context c, boolean vertical){
        if(vertical){
            ((Activity) c).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_bottom);
        }else{
            ((Activity) c).overridePendingTransition(R.anim.page_fade_forward, R.anim.page_slide_out_right);
        }

    }

    /**
     * Gives the ImageView a mutated copy of the drawable, so its state is not shared with other
     * users of the resource, and tints it with the color resource normal_color. With
     * entertain_touch, presses switch to click_color until up or cancel, and touches on the parent
     * are forwarded to the icon. On any failure, the untinted resource is shown.
     */
    public static void setTint(final Context c, final ImageView iv, int resourceID, int target_color, final int normal_color, final int click_color, final boolean entertain_touch){

        try {
            Drawable drawable = ContextCompat.getDrawable(c, resourceID);
            iv.setImageDrawable(drawable.getConstantState().newDrawable().mutate());
            if(entertain_touch){
                iv.setColorFilter(c.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
                iv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            iv.clearColorFilter();
                            iv.setColorFilter(c.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
                        }else{
                            iv.clearColorFilter();
                            iv.setColorFilter(c.getResources().getColor(click_color), android.graphics.PorterDuff.Mode.SRC_IN);
                        }
                        // Returning false leaves the event unconsumed, so clicks still reach the
                        // view's own touch handling.
                        return false;
                    }
                });
                // forward touches on the parent to the icon
                ((View) iv.getParent()).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        iv.dispatchTouchEvent(event);
                        return false;
                    }
                });
            }else{
                iv.clearColorFilter();
                // Without touch handling the mode is left out, so setColorFilter(int) uses
                // SRC_ATOP.
                iv.setColorFilter(c.getResources().getColor(normal_color));

            }

        } catch (Exception e) {
            iv.setImageResource(resourceID);
        }
    }
    /**
     * Same touch tinting, but with a drawable supplied by the caller, used as given without
     * copying.
     */
    public static void setTint(final Context c, final ImageView iv, Drawable drawable, int target_color, final int normal_color, final int click_color, final boolean entertain_touch){

        iv.setImageDrawable(drawable);
        if(entertain_touch){
            iv.setColorFilter(c.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        iv.clearColorFilter();
                        iv.setColorFilter(c.getResources().getColor(normal_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    }else{
                        iv.clearColorFilter();
                        iv.setColorFilter(c.getResources().getColor(click_color), android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                    return false;
                }
            });
            // forward touches on the parent to the icon
            ((View) iv.getParent()).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    iv.dispatchTouchEvent(event);
                    return false;
                }
            });
        }else{
            iv.clearColorFilter();
            iv.setColorFilter(c.getResources().getColor(normal_color));

        }

    }

    /**
     * Shares text plus getShareLink2, with the app icon attached through getIconFile. The read-URI
     * flag lets the chosen app open the icon's content Uri, and the chooser lists every app that
     * handles ACTION_SEND.
     */
    public static void shareItem(Activity context, String share_title, String share_body){

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_TEXT, share_body + "\n" +getShareLink2(context));
        email.putExtra(Intent.EXTRA_SUBJECT, share_title);
        email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.putExtra(Intent.EXTRA_STREAM, SharedClass.getIconFile(context));

        context.startActivity(Intent.createChooser(email, context.getResources().getString(R.string.share)));
    }

    public static boolean getShowCard(Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        boolean result = prefs.getBoolean("show_card", false);

        return result;
    }
    public static void setShowCard(Context c, boolean show_card){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_card", show_card);
        editor.commit();
    }
    /**
     * Deletes the derived "_2.wav" and "_3.wav" files from extra_path, keeping the base sounds.
     * extra_path must already have been set by dataInitialization.
     */
    public static void clearAllProcessedSoundFiles(){
        File dir = new File(extra_path);
        try {

            if (dir.exists()) {
                if (dir.isDirectory()) {
                    for(File file : dir.listFiles()){
                        if(file.isFile() && file.exists()){

                            if(file.getName().endsWith("_2.wav")){
                                file.delete();
                            }
                            if(file.getName().endsWith("_3.wav")){
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            appendLog(e);
        }
    }
    /**
     * Deletes only .wav files directly in the folder; subfolders are left alone.
     */
    public static void clearAllSoundFiles(String path){
        try {
            File dir = new File(path);
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    for(File file : dir.listFiles()){
                        if(file.isFile() && file.exists()){
                            if(file.getName().endsWith(".wav")){
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            appendLog(e);
        }
    }
    /**
     * Deletes every plain file directly in the folder, whatever its type; subfolders such as
     * record/ and their files stay.
     */
    public static void clearAllSoundFiles2(String path){
        File dir = new File(path);
        try {
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    for(File file : dir.listFiles()){
                        if(file.isFile() && file.exists()){
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            appendLog(e);
        }
    }

    /**
     * True only for the listed exact codes, so "en_GB" or the hyphenated "zh-Hans" return false.
     */
    public static boolean hasGenderVoice(String locale){
        if(locale.equals("en_US") == true){
            return true;
        }else if(locale.equals("en") == true){
            return true;
        }else if(locale.equals("de") == true){
            return true;
        }else if(locale.equals("fr") == true){
            return true;
        }else if(locale.equals("it") == true){
            return true;
        }else if(locale.equals("ja") == true){
            return true;
        }else if(locale.equals("zh_Hans") == true){
            return true;
        }else if(locale.equals("zh_Hant") == true){
            return true;
        }
        return false;
    }
    public static boolean hasGender(String locale){
        if(locale.equals("de") == true){
            return true;
        }else if(locale.equals("ja") == true){
            return true;
        }
        return false;
    }
    /**
     * Commits "voice_type" and updates the field, which getPreferences also loads.
     */
    public static void setVoiceType(Context context, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("voice_type", value);
        editor.commit();

        voice_type = value;
    }





    /**
     * Stores the context for showRewardAds, which needs an Activity to apply its large-screen
     * halving.
     */
    public static void setContext(Context c){


        mContext = c;
    }




    /**
     * Returns the HTTP status of a GET to the link, or -1 for an empty link or any exception; the
     * response body is never read. Links starting with "https" use HttpsURLConnection, with the
     * static read and connect timeouts.
     */
    public static int testSoundLink(String url_string){
        if(url_string.length() == 0){return -1;}
        if(url_string.startsWith("https")){
            try {
                URL url = new URL(url_string);
                HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
                urlConnection.setReadTimeout(session_timeout);
                urlConnection.setConnectTimeout(socket_timeout);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                urlConnection.disconnect();
                return responseCode;
            } catch (Exception e) {
                appendLog(e);
                return -1;
            }
        }else{
            try {
                URL url = new URL(url_string);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setReadTimeout(session_timeout);
                urlConnection.setConnectTimeout(socket_timeout);
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 "+System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                urlConnection.disconnect();
                return responseCode;
            } catch (Exception e) {
                appendLog(e);
                return -1;
            }
        }
    }



    /**
     * Counts one skip. Above 0 it decrements and stores the new count; at 0 or below it becomes -1
     * without storing. Example: 1 becomes 0 and is stored, and the next call sets -1.
     */
    public static void updateDialogShowCount(Context context){
        if(dialog_show_count > 0){
            dialog_show_count-=1;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("dialog_show_count", dialog_show_count);
            edit.commit();
        }else{
            dialog_show_count=-1;

        }
    }

    /**
     * True when the installed package's versionCode is at least new_version; false when the
     * package is missing or the lookup fails.
     */
    public static boolean isUpdate(String packagename, int new_version, Context c){
        PackageManager manager = c.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    packagename, PackageManager.GET_ACTIVITIES);
            int current_version = info.versionCode;
            appendLog("isUpdate " + current_version + " " + new_version);
            return current_version >= new_version;
        } catch (PackageManager.NameNotFoundException e) {
            appendLog(e);
            return false;
        }catch (Exception e2){
            appendLog(e2);
            return false;
        }

    }
    /**
     * color_id is used directly as an ARGB color, not a resource id. The icon is wrapped from a
     * mutated copy, so the tint stays off the drawable state shared with other users.
     */
    public static void setItemIconColor(Context c, int color_id, MenuItem item){

        Drawable drawable = item.getIcon();
        if (null == drawable) {
            appendLog("null item img");
            return;
        }
        drawable = DrawableCompat.wrap(drawable.getConstantState().newDrawable().mutate());
        DrawableCompat.setTint(drawable, color_id);
        item.setIcon(drawable);
    }

    /**
     * The body is empty, so every log call in this class records nothing.
     */
    public static void appendLog(String text) {
    }

    /**
     * Drawable that paints a bitmap inside a rounded rectangle, inset by mMargin on every side,
     * with a vignette over it. The bitmap is drawn at its own size from the top-left corner, and
     * CLAMP repeats its edge pixels past its bounds.
     */
    static class StreamDrawable extends Drawable {

        private static final boolean USE_VIGNETTE = true;

        private final RectF mRect = new RectF();

        private final BitmapShader mBitmapShader;
        private final Paint mPaint;

        private final float mCornerRadius;
        private final int mMargin;

        StreamDrawable(Bitmap bitmap, float cornerRadius, int margin) {
            mCornerRadius = cornerRadius;

            mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setShader(mBitmapShader);

            mMargin = margin;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            // Example: bounds of 200×100 with margin 10 give a rectangle from (10,10) to (190,90).
            mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height() - mMargin);

            if (USE_VIGNETTE) {
                // The gradient's center y is divided by 0.7 because the matrix below scales y by
                // 0.7. With the rectangle above, 50/0.7 ≈ 71.4 maps back to 50, so the oval is
                // centered, with radii of 130 across and 91 down. It is clear inside 70% of that
                // and reaches semi-transparent black at the rim.
                RadialGradient vignette = new RadialGradient(
                        mRect.centerX(), mRect.centerY() * 1.0f / 0.7f, mRect.centerX() * 1.3f,
                        new int[] {
                                0, 0, 0x7f000000
                        }, new float[] { 0.0f, 0.7f, 1.0f },
                        Shader.TileMode.CLAMP);

                Matrix oval = new Matrix();
                oval.setScale(1.0f, 0.7f);
                vignette.setLocalMatrix(oval);

                // The composed shader replaces the plain bitmap shader, so draw paints the bitmap
                // with the vignette laid over it.
                mPaint.setShader(
                        new ComposeShader(mBitmapShader, vignette, PorterDuff.Mode.SRC_OVER));
            }
        }


        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the corners outside the rounded rectangle stay
            // unpainted.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
    }
}
