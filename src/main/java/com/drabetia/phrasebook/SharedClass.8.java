package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class SharedClass {

    public static boolean isFullTracker = true;
    public static int default_session_timeout = 4000;
    public static int session_timeout = default_session_timeout;
    public static int default_socket_timeout = 1000;
    public static int socket_timeout= default_socket_timeout;
	public static int default_native_timeout = 5000;
    public static int default_native_line_limit = 4;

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
            if (testSoundLink(activity.getString(R.string.config_link))!= 200)
            {
                String confSecondLink;
                if (activity.getString(R.string.config_link).startsWith("https://"))
                {
                    confSecondLink = activity.getString(R.string.config_link).replace("https://", "http://");
                    obj = new URL(confSecondLink);
                }
                else
                {
                    confSecondLink = activity.getString(R.string.config_link).replace("http://", "https://");
                    obj = new URL(confSecondLink);
                }
            }
            if (testSoundLink(obj.toString())!= 200)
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
                if (testSoundLink(obj.toString())!= 200)
                {
                    if (obj.toString().startsWith("https://"))
                    {
                        confSecondLink = obj.toString().replace("https://", "http://");
                        obj = new URL(confSecondLink);
                    }
                    else
                    {
                        confSecondLink = obj.toString().replace("http://", "https://");
                        obj = new URL(confSecondLink);
                    }
                }
            }

            if (obj.toString().startsWith("https://"))
            {
                obHttps = (HttpsURLConnection) obj.openConnection();
                obHttps.setReadTimeout(session_timeout);
                obHttps.setConnectTimeout(socket_timeout);
                obHttps.setRequestMethod("GET");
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
            else
            {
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
        confMsg.setData(bun);
        mHandler.sendMessage(confMsg);
    }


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

    public static int defaultNativeAdLimit = 100;
    public static int defaultCacheLifeTime = 180;
}
