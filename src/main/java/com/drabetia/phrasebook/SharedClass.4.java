package com.drabetia.phrasebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class SharedClass {
    /**
     * Empty until assigned. The promote dialog builds its links from this field and the other page
     * fields.
     */
    public static String twitPage = "";

    public static String twitAppPage = "";


    public static String fbPage = "";

    public static String fbAppPage = "";

    public static String instagram_page = "";
    public static int dialog_show_count = 2;
    public static BillingController biller;
    public static int share_col_count = 2;
    /**
     * Sent as the label of every tracker event in this class.
     */
    public static int tap_count = 0;

    public static void clearBackStack(FragmentManager fm) {
        // popBackStackImmediate pops at once, so the condition rereads a count that has already
        // dropped with each pop.
        for(int i = 0;i<=fm.getBackStackEntryCount();i++){
            fm.popBackStackImmediate();
        }
    }

    public static boolean isLargeScreen(Activity a) {
        if (a == null)
            return false;
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // This is a probe of the resource configuration. Inflating works only when a variant of
        // R.layout.large fits the current device. Otherwise inflate throws, the throw is caught,
        // and the result is false.
        try {
            View viewer = a.getLayoutInflater().inflate(R.layout.large, null);
            if (viewer != null)
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isExtraLargeScreen(Activity a) {
        if (a == null)
            return false;
        DisplayMetrics metrics = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The same probe as isLargeScreen, but for R.layout.large2.
        try {
            View viewer = a.getLayoutInflater().inflate(R.layout.large2, null);
            if (viewer != null)
                return true;
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isLandscape(final Context a) {
        // A null context counts as not landscape.
        if (a == null)
            return false;
        else
            return a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void openRateDialog(final Activity a) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setMessage(a.getResources().getString(R.string.rate_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {

                // The order matters: the dislike is recorded before the feedback dialog opens.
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
                // The like is recorded and the rated flag is cleared before the rate-now dialog
                // opens.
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
     * When type is 1, both buttons also call onBackPressed on the activity after dismissing. The
     * one-argument overload passes 0.
     */
    public static void openLikeDialog(final Activity a, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(""+a.getString(R.string.rate_result));
        builder.setMessage(a.getResources().getString(R.string.like_dialog_msg));
        builder.setNegativeButton(a.getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // Event labels tell the Setting screen apart from any other caller.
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
                setRated(a, true);
                routeToAppStore(a);
                if (type == 1)
                    a.onBackPressed();
            }
        });
        builder.create().show();
    }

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
        // The builder's own title and message are used, so the layout's title, spacer and message
        // views stay hidden.
        viewer.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        viewer.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
        viewer.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
        viewer.findViewById(R.id.dialog_msg).setPadding(0, 0, 0, (int) a.getResources().getDimension(R.dimen.content_margin));

        ViewGroup parent = (ViewGroup) viewer.findViewById(R.id.wrapper_content);
        // The dialog is created before its buttons so that each button listener can dismiss it.
        final AlertDialog alertDialog = builder.create();
        Button btn = (Button) layoutInflater.inflate(R.layout.btn, null, false);
        btn.setText(R.string.follow_instagram);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                sendTrackerEvent(a, "Track social", "Follow us on Instagram",""+tap_count);
                try {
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
                // The app link is tried first. If the app is missing or its activity fails to
                // start, the code falls through to the web page.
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
                // Same order as Twitter: app page first, web page as fallback.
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
        // The shown dialog is returned so the caller can dismiss it later.
        return alertDialog;
    }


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

                // Yes ends the calling activity, not just the dialog.
                context.finish();
            }
        });
        builder.create().show();
    }


    public static HashMap<String, String> getShareList(Activity activity, boolean has_copy_btn) {

        // Once set to 3 here, share_col_count is never set back to 2 in this class.
        if (isLargeScreen(activity))
            share_col_count = 3;

        String packageName;
        // Keys are sharing_array entries and values are the package that handles them, or the
        // entry itself. Entries with no handler are left out. A HashMap does not keep the array's
        // order.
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
                if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    PackageManager pm = activity.getPackageManager();

                    // The number and body only exist so the SMS query has a full intent. The first
                    // app that resolves it is taken.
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
                Intent it = new Intent(Intent.ACTION_SENDTO);
                it.setType("text/plain");
                // A bare mailto: URI restricts the query to email apps. The first match is used.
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
     * getPackageInfo throws when the package is not installed. Any exception at all is counted as
     * not installed.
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

    public static Drawable getRoundedBg(Bitmap sourceBMP, float radius, int color) {
        return new StreamDrawable(sourceBMP, radius, color);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Samples down only when both sides exceed the request. The ratio comes from the shorter
        // side, so that side stays at least about the requested size.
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

    public static Bitmap createOutline(Bitmap sourceBMP, float radius) {
        Paint paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        // Returns an alpha-only bitmap blurred by radius. The blur's offset is discarded because
        // null is passed.
        return sourceBMP.extractAlpha(paint, null);
    }

    public static Bitmap createShader(Bitmap bmp, final int color) {
        final Paint paint = new Paint();
        paint.setColor(color);
        BitmapDrawable drawable = new BitmapDrawable(bmp);
        Bitmap mask_bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask_bitmap);
        // Drawing an alpha-only bitmap paints it in the paint's color. The result is the bitmap's
        // shape filled with color.
        canvas.drawBitmap(bmp.extractAlpha(), 0, 0, paint);
        return mask_bitmap;
    }

    public static Bitmap createShader(Bitmap bmp, final int color, View v) {
        final Paint paint = new Paint();
        paint.setColor(color);

        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap mask_bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask_bitmap);
        bmp = Bitmap.createScaledBitmap(bmp, v.getWidth(), v.getHeight(), false);
        canvas.drawBitmap(bmp.extractAlpha(), 0, 0, paint);
        return mask_bitmap;
    }

    /**
     * Draws the nine-patch stretched to the view's current size. Like createShader, it needs a
     * view that has been laid out.
     */
    public static Bitmap getNinePatchBmp(Context context, int id, View v) {
        NinePatchDrawable drawable = (NinePatchDrawable) context.getResources().getDrawable(id);

        drawable.setBounds(new Rect(0, 0, v.getWidth(), v.getHeight()));
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.draw(canvas);
        return bmp;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, float reqWidth, float reqHeight) {
        try {

            InputStream is = res.openRawResource(resId);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight, which calculateInSampleSize needs.
            // The bitmap it returns is normally null.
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
            // Rewinds the raw resource stream so the same stream is decoded a second time, now for
            // real pixels. Any exception along the way is logged and the method returns null.
            is.reset();
            bmp = BitmapFactory.decodeStream(is, null, options);
            if (bmp == null) {
                appendLog("null  bmp");
            }
            return bmp;
        } catch (Exception e) {
            appendLog(e);
            return null;
        }

    }

    public static boolean openInAppDialog(Activity caller) {
        if (caller != null) {
            // While dialog_show_count is above 1, nothing is shown. The call only goes to
            // updateDialogShowCount and returns false. With the starting value of 2, the first
            // call never opens the dialog.
            if (dialog_show_count > 1)
            {
                updateDialogShowCount(caller);
                return false;
            }
            Intent goDialog = new Intent(caller, InAppDialog2.class);
            goDialog.putExtra("lang", getLearnLanguageSetting(caller));
            // Price and currency extras are added only when a billing controller has been
            // assigned. Otherwise the dialog gets only the language and has_ads.
            if (biller != null) {
                goDialog.putExtra("price", biller.getPrice());
                goDialog.putExtra("price2", biller.getPrice2());
                goDialog.putExtra("price_num", biller.getPriceNum());
                goDialog.putExtra("price_num2", biller.getPriceNum2());
                goDialog.putExtra("currency", biller.getCurrecny());

            }
            goDialog.putExtra("has_ads", false);

            // On large screens the caller's orientation is locked before the dialog activity
            // starts.
            if (isLargeScreen(caller)) {
                caller.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }

            // The result comes back to the caller's onActivityResult with request code 1000.
            caller.startActivityForResult(goDialog, 1000);
            slideInTransition(caller, true);

            return true;
        }
        return false;
    }

}
