package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Process-wide static state: remote config values, the parsed phrase data and the suggestion list.
 * Each default_* or default* field is the value a matching field falls back to when its preference
 * key is absent or unreadable.
 */
public class SharedClass {
	public static PhraseBean phrasebean;
	public static boolean has_config_info = false;
	public static boolean isFullTracker = true;
	public static int session_timeout = 4000;
	public static int socket_timeout = 1000;
	public static int native_line_limit = 4;
	public static int cacheLifeTime = 180;
	public static int native_timeout = 5000;
	public static int default_native_timeout = 5000;
	public static int default_native_line_limit = 4;
	public static int default_session_timeout = 4000;
	public static int default_socket_timeout = 1000;
	public static int defaultCacheLifeTime = 180;
	public static int native_ad_limit = 100;
	public static int reward_ad_limit;
	public static int default_record_send_threshold;
	public static int record_send_threshold;
	public static int defaultNativeAdLimit = 100;
	public static int iap_control_threshold;
	public static String dictLink = "";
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
	public static String native_ad_range = "";
	public static String native_ad_provider = "";
	public static String cacheDate = "";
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
	public static String admob_native_rectangle_id = "";
	public static String admob_native_banner_id = "";
	public static String ads_config_link = "";
	public static String cloud_download_link = "https://phrasebook-app.example/download/download_phrasebook.php";
	public static String dict_app = "";
	
	public static String onlineTranslateLink;
	public static String onlineTranslateLink2;
	public static String onlineSoundLink;
	public static String onlineSoundLink2;
	public static String voice_key;
	public static String translate_key;
	/**
	 * Only loadConfig sets this to true, and nothing here sets it back to false.
	 */
	public static boolean from_google = false; //true when installed from Google Play
	public static String install_source = "";
	
	public static ArrayList<String> suggestionList;
	public static boolean isAskGDPR = true; 
	
	/**
	 * Copies stored preferences into the static fields and overwrites earlier values. getString's
	 * default only applies when a key is absent. A key stored as an empty string would still yield
	 * "", so each link is checked again and falls back to its resource string.
	 */
	public static void loadConfig(Activity activity){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		has_config_info = settings.getBoolean("config", false);
		dictLink = settings.getString("dictLink", "");
		dict_app = settings.getString("dictApp", "");
		onlineSoundLink = settings.getString("ttsLink", "");
		onlineSoundLink2 = settings.getString("ttsLink2", "");
		onlineTranslateLink = settings.getString("translate", "");
		onlineTranslateLink2 = settings.getString("translate2", "");
		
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
		
		native_line_limit = settings.getInt("nativeAdLine",default_native_line_limit);
		native_ad_limit = settings.getInt("nativeAdLimit",defaultNativeAdLimit);
		reward_ad_limit = settings.getInt("videoAdLimit",100);
		record_send_threshold = settings.getInt("recordSendThreshold", default_record_send_threshold);
		
		// Key precedence is S3, then S4, then S5. The first suffix present wins, even if it holds
		// an empty string, which the length check below then replaces with the seed resource.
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

		// Same S3 > S4 > S5 precedence as the native ad range above.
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
		
		cloud_download_link = settings.getString("CLOUD_DOWNLOAD_LINK","https://phrasebook-app.example/download/download_phrasebook.php");
		
		if (cloud_download_link.length() == 0) {
			cloud_download_link = "https://phrasebook-app.example/download/download_phrasebook.php";
		}
		
		appendLog("load COnfig");
		
		// Cleared first so that, if getString throws (for example a ClassCastException when the
		// key was stored with another type), the length check below still sees "" and uses the
		// resource value.
		ads_config_link = "";
		try {
			ads_config_link = settings.getString("ADS_CONFIG_LINK",activity.getString(R.string.ads_config_link));
		} catch (Exception e) {
			//ignore
		}
		
		if (ads_config_link.length() == 0) {
			ads_config_link = activity.getString(R.string.ads_config_link);
		}
		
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
		cacheLifeTime = settings.getInt("cacheLife", defaultCacheLifeTime);
		cacheDate = settings.getString("cacheDate", "");
		
		// If this throws, iap_control_threshold keeps its previous value, which is 0 if it was
		// never loaded.
		try {
			iap_control_threshold = settings.getInt("newIAP", 100);
		} catch (Exception e) {
		}

		try {
			isAskGDPR = settings.getBoolean("IS_ASK_GDPR", true);
		} catch (Exception e) {
			isAskGDPR = true;
		}

		// If any of the three reads throws, all three timeouts go back to their defaults,
		// including any that were already read successfully.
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
			String installer = manager.getInstallerPackageName(activity.getPackageName());

			// A null installer leaves both from_google and install_source as they were.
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
	 * Applies the saved language preference to this context's resources and to the JVM default
	 * Locale. Tags with a script or region suffix are mapped to a language plus region. Any other
	 * value is passed whole to new Locale(String) as a language code, e.g. "fr" gives
	 * Locale("fr").
	 */
	public static void loadLangSetting(Context context){
		String langSetting = getPreferredLanguageSetting(context);
		appendLog("loadLangSetting " + langSetting);
		
		
		// Both underscore and hyphen spellings are accepted for the Chinese script tags.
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
		if (langSetting.equals("es_LA")) {
			Resources resources = context.getResources();
			// "419" is the UN M.49 region code for Latin America, so es_LA becomes Spanish (Latin
			// America).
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
		
		// en_UK is treated as an alias of en_GB.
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
		
		Resources resources = context.getResources();
	    Locale locale = new Locale(langSetting);
	    Locale.setDefault(locale);
	    Configuration config = context.getResources().getConfiguration();
	    config.setLocale(locale);
	    resources.updateConfiguration(config,resources.getDisplayMetrics());
	}
	
	/**
	 * Same mapping as loadLangSetting(Context), but for a tag supplied by the caller instead of
	 * the stored preference, and without logging. Branch order differs, but each tag still maps to
	 * the same Locale.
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
	
	/**
	 * Parses the bundled raw "data" resource into phrasebean. On any failure the exception is only
	 * printed, and phrasebean keeps its previous value, which is null on a first load.
	 */
	public static void loadDataXML(Context bogContext){
        InputStream inputStream = bogContext.getResources().openRawResource(R.raw.data);
        Decoder decoder = null;
        
        try {
			decoder = new Decoder(inputStream, bogContext);
			phrasebean = decoder.getPhraseBean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does a depth-first search through category, scenario, sub-scenario and term, and returns the
	 * first term whose tid matches. Returns null when the data is not loaded or nothing matches.
	 * Note that the Term constructor receives lang2 before lang1.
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
	 * Rebuilds suggestionList with tids of terms whose titles are short in both languages.
	 * phrasebean must already be loaded, because it is dereferenced without a null check. The
	 * existing list instance is cleared and reused, so anyone holding a reference to it sees the
	 * new contents.
	 */
	public static void generateSuggestTermList(String lang1, String lang2, Context context){
		int fLimit = 24;
		int sLimit = 24;
		
		// shorter title limits for CJK languages
		if(lang2.equals("ja") || lang2.equals("ko") || lang2.equals("zh_hans") || lang2.equals("zh_hant")){
			sLimit = 12;
		}
		
		if(lang1.equals("ja") || lang1.equals("ko") || lang1.equals("zh_hans") || lang1.equals("zh_hant")){
			fLimit = 12;
		}
		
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
						
						// A term qualifies only if its flag is not "R" and its parent is "T".
						if (!termBeans[h].getFlag().equals("R") && termBeans[h].getParent().equals("T")) {
							// Both titles must be 2 to limit characters long. For example, with
							// lang1 "ja" and lang2 "en", the Japanese title must be 2 to 12
							// characters and the English title 2 to 24.
							if (termBeans[h].getTitle(lang2).length() > 1 && termBeans[h].getTitle(lang2).length() <= sLimit) {
								if (termBeans[h].getTitle(lang1).length() > 1 && termBeans[h].getTitle(lang1).length() <= fLimit) {
									// The plain tid is stored, without the scenario prefix that
									// retrivalTerm uses for download_version 1.
									suggestionList.add(termBeans[h].getTid());
								}
							}
						}
					}
				}
			}
		}
	}
}
