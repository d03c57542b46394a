package com.drabetia.phrasebook;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import java.io.File;
import java.util.HashMap;

/**
 * Static helpers shared across screens; learn_lang and preferred_lang choose the dictionary passed
 * by openDict, and homePage is the fallback page in openNewApp.
 */
public class SharedClass {
    static public String learn_lang = "zh_Hant";
    static public String preferred_lang = "en";
    static public String homePage = "";
    static public String appLink = "";

    /**
     * Returns the directory for a language's sound pack, with a trailing slash, or "" when neither
     * external nor internal storage has room. Needs an integer resource named "<lang>_size" for
     * the shortened code.
     */
    public static String setSoundPath(final Context context, String lang) {

        String path = "";

        // Keeps only the part before the first "_" (or "-" if there is no "_"), so "zh_Hant" and
        // "zh-TW" both use the "zh" folder and size resource.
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
                // Dropping "/files" places "sound" beside the app's external files directory
                // rather than inside it.
                path = context.getExternalFilesDir(null).getPath().replace("/files", "") + "/sound/" + lang + "/";

                externalStorage = true;
            } catch (Exception e1) {
                externalStorage = false;
            }
        }

        // Throws if no "<lang>_size" resource exists for the shortened code.
        int lang_size = context.getResources().getInteger(getResource(context, lang + "_size", "integer"));

        double internalSize = AvailableSpaceHandler.getInternalAvailableSpaceInBytes() * 1.0d;
        double externalSize = AvailableSpaceHandler.getExternalAvailableSpaceInBytes(context) * 1.0d;
        boolean spaceNeeded = false;

        // a storage location is used only if it has 10% more free space than the sound pack needs
        if (externalStorage && externalSize > lang_size * 1.1d) {
            try {
                targetPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/sound/";
                // Only the shared "sound" directory is created here; the language folder is
                // appended afterwards and not created.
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

        // Internal storage is tried only when the external path was not set up, either for lack of
        // space or because of an exception.
        if (!spaceNeeded && internalSize > lang_size * 1.1d) {
            targetPath = "/data/data/" + context.getPackageName() + "/sound/";

            File sound_path = new File(targetPath);
            if (!sound_path.exists())
                sound_path.mkdirs();

            path = targetPath + lang + "/";
            spaceNeeded = true;
        }

        // An empty string tells callers that no location had room.
        return spaceNeeded ? path : "";
    }

    /**
     * Uses the given base directory with no space check. The base must end with a separator,
     * because "sound/" is appended directly. Only "<base>sound/" is created, not the language
     * folder.
     */
    public static String setSoundPath(final Context context, String lang, String notifAvailableSpaceRes) {
        if (lang.contains("_"))
            lang = lang.substring(0, lang.indexOf("_"));
        else if (lang.contains("-"))
            lang = lang.substring(0, lang.indexOf("-"));

        String targetPath = notifAvailableSpaceRes + "sound/";
        File sound_path = new File(targetPath);
        if (!sound_path.exists())
            sound_path.mkdirs();

        return notifAvailableSpaceRes + "sound/" + lang + "/";
    }

    /**
     * True only when the whole code, ignoring case, matches an entry of array_language_extra;
     * "zh_Hant" and "zh" are different entries.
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
     * Launches the installed package and passes the chosen dictionary as the "dict" extra;
     * otherwise offers to open its store page. Any exception is swallowed, so nothing opens.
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
     * The store link is the market_link string with the package name appended.
     */
    public static void openNewApp(Activity activity, String packageDict) {
        try {
            sendTrackerEvent(activity, "Track rating", "Go to App Store New App", "", 1);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_link) + packageDict)));
        } catch (Exception e) {
            // the store link could not be opened; fall back to the home page

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homePage));
            // Under the Custom Tabs protocol, a session extra (null allowed) marks this VIEW
            // intent as a Custom Tabs request; the toolbar then takes the theme color.
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", activity.getResources().getColor(R.color.theme_color));
            intent.putExtras(extras);
            activity.startActivity(intent);
        }
    }

    /**
     * Reads update settings from the server result. Numeric values are parsed with
     * Integer.parseInt, so a non-numeric value throws out of this method. Levels: 1 shows an
     * optional dialog; 2 shows a forced dialog that cannot be cancelled and finishes the activity.
     * Returns false only when a forced dialog is built.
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

        // Alerts run only when minOS is present, positive and no higher than the device SDK level;
        // without minOS no update alert is considered.
        if ((Build.VERSION.SDK_INT >= minOS || minOS == 0) && minOS > 0) {
            // appLink is used as a package name: the new-app alert shows only while that package
            // is not installed, and it takes precedence over the update alert.
            if (newAppUpdate > 0 && appLink.length() > 0 && !isExist(appLink, activity)) {
                alertHandled = true;
                String message = result.get("newAppMessage");
                appLink = result.get("appLink");
                // Without a server message, the text comes from resources by level.
                if (message == null) {
                    if (newAppUpdate == 1)
                        message = activity.getString(R.string.upgrade_alert);
                    else
                        message = activity.getString(R.string.upgrade_alert_force);
                }

                // Final copies so the anonymous listeners can capture them.
                String finalMessage = message;
                String finalAppLink = appLink;
                AlertDialog d;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.upgrade_title);
                    if (newAppUpdate == 2) {
                        DialogInterface.OnClickListener clickListener1 = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                sendTrackerEvent(activity, "Track rating", "Tap Download New App", "2", 1);
                                openNewApp(activity, finalAppLink);
                                // The forced path reports RESULT_OK with a "close" extra before
                                // finishing, so the caller can close as well.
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
                        // Marked as failed as soon as the forced dialog is built, whether or not
                        // it is later shown.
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
                        // In the optional case, any dismissal is also tracked as a cancel.
                        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sendTrackerEvent(activity, "Track rating", "Cancel Download New App", "1", 1);
                            }
                        });
                    }
                } catch (Exception e) {
                    d = null;
                    // If the dialog could not be built, the version message may still show below.
                    alertHandled = false;

                    appendLog(e);
                }

                if (d != null) {
                    try {
                        // A failure to show is only logged; alertHandled stays true.
                        d.show();
                    } catch (Exception e) {
                        appendLog(e);
                    }
                }
            } else if (appUpdate > 0 && result.containsKey("appUpdate")) {
                String version = "";
                try {
                    // If the installed version cannot be read, version stays "" and the alert is
                    // shown.
                    PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    version = pInfo.versionName;
                } catch (Exception e) {
                    appendLog(e);
                }

                // No alert when the server version string equals the installed one exactly.
                if (!version.equals(result.get("version")) && (appUpdate > 0 || show_message)) {
                    boolean show_alert = false;

                    if (!version.equals("")) {
                        String[] a1 = result.get("version").split("\\.");
                        String[] b1 = version.split("\\.");
                        // With equal part counts, only the first three parts are compared: "2.1.0"
                        // against installed "2.0.9" shows the alert.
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
                            // With different part counts, missing parts count as 0: "2.1" against
                            // "2.0.5" alerts, while "1.2" against "1.2.0" does not.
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
                        // Every "$" in update_alert is replaced with the server version.
                        String message = activity.getString(R.string.update_alert).replace("$", result.get("version"));

                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(R.string.update_title);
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

                            // Set only after show() returns; on any exception the version message
                            // may still appear.
                            alertHandled = true;
                        } catch (Exception e) {
                            appendLog(e);
                        }
                    }
                }
            }
        }

        // Shown only on request and when no update dialog was handled; every "%" in the version
        // string becomes the installed versionName.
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
}
