/*
 * Activity shown as a centered popup that offers unlock choices and returns the user's pick to its
 * caller as an activity result. onCreate reads the "scenario", "price", "price2" and "lang" intent
 * extras to fill up to three buttons, each finishing with RESULT_OK and an "action" code. Back, or
 * a touch outside the popup, runs the back callback, which finishes with RESULT_OK and an empty
 * bundle instead. onAttachedToWindow sizes the window from the display and the size flags, and a
 * layout listener then pins measured heights. Locale defaults are stored in SharedClass on restore
 * and on every configuration change.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import java.util.Locale;

public class InAppDialog extends ActivityClass2 {
    /**
     * Set true at the start of onCreate; it gates both the window sizing and the outside-touch
     * dismissal.
     */
    private boolean isDialog;

    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The decor view's layout params are edited and pushed back through the window manager,
        // which needs the window to be attached, hence this callback.
        if (this.isDialog) {
            View decor = getWindow().getDecorView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) decor.getLayoutParams();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screen_h = metrics.heightPixels;
            int screen_w = metrics.widthPixels;

            int dialogWidth;
            int dialogHeight;
            int maxHeight;
            int maxWidth;

            // Each branch picks a target height in dp and a width as a fraction of the shorter
            // display side, plus caps. Here the width is half the shorter side against a 0.6 cap,
            // so it is never clamped, while the 500 dp height can be clamped to 70 percent of the
            // shorter side.
            if (isLarge2) {
                dialogHeight = (int) (500 * metrics.density);
                dialogWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.5);
                maxHeight = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.7);
                maxWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.6);
            }
            else if (SharedClass.isLargeScreen(this)) {
                if (SharedClass.isLandscape(this)) {
                    dialogHeight = (int) (480* metrics.density);
                    dialogWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.75);
                }
                else {
                    dialogHeight = (int) (500* metrics.density);
                    dialogWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.7);
                }
                maxHeight = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85);
                maxWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.8);
            }
            else {
                // Traced for 1080 by 2340 pixels at density 2.75: the height is 400 × 2.75 = 1100
                // and the width 0.85 × 1080 = 918. The caps are 2106 and 864, so the width is
                // clamped to 864 and the height stays 1100.
                dialogHeight = (int) (400 * metrics.density);
                dialogWidth = (int)(Math.min(metrics.widthPixels, metrics.heightPixels)*0.85);
                maxHeight = (int) (metrics.heightPixels*0.9);
                maxWidth = (int)(metrics.widthPixels*0.8);
            }

            // Targets only shrink to their caps; they never grow.
            if (dialogWidth > maxWidth){
                dialogWidth = maxWidth;
            }

            if (dialogHeight > maxHeight) {
                dialogHeight = maxHeight;
            }

            params.height = dialogHeight;
            params.width = dialogWidth;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.5f;
            params.alpha = 1.0f;
            // Assignment replaces any other window flags with just the dim flag, so the area
            // behind is darkened by half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getWindowManager().updateViewLayout(decor, params);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        try {
            this.isDialog = true;
            // The system locale is captured only when the activity is recreated from saved state
            // and no earlier capture happened; the flag prevents a second capture.
            if (SharedClass.get_default_lang == false && savedInstanceState != null) {
                SharedClass.default_lang = Locale.getDefault().toString();
                SharedClass.default_country = Locale.getDefault().getCountry();
                SharedClass.get_default_lang = true;
            }

            super.onCreate(savedInstanceState);

            getOnBackPressedDispatcher().addCallback(
                    this,
                    new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            // Back finishes with RESULT_OK and an empty extras bundle, so the
                            // caller sees no "action" key. The callback then disables itself and
                            // re-dispatches back so the next handler or the default behavior runs,
                            // and the finally block re-enables it even if that throws.
                            Intent intent = new Intent();
                            intent.putExtras(new Bundle());
                            setResult(RESULT_OK, intent);
                            finish();
                            try {
                                setEnabled(false);

                                getOnBackPressedDispatcher().onBackPressed();
                            } finally {
                                setEnabled(true);
                            }
                        }
                    }
            );

            if (savedInstanceState == null) {
                SharedClass.appendLog("From InAppDialog: NULL State");
            }
            else {
                SharedClass.appendLog("From InAppDialog: load Bundle");
                // On recreation the dialog closes at once unless isLarge is set, skipping all view
                // setup below.
                if(isLarge == false) {
                    finish();
                    return;
                }
            }

            setContentView(R.layout.popup_dialog);

            ((AutoResizeTextView)findViewById(R.id.popup_title)).setSmaller(true);
            ((TextView)findViewById(R.id.popup_title)).setPaintFlags(((TextView)findViewById(R.id.popup_title)).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            ((TextView)findViewById(R.id.popup_title)).setText(R.string.pro_title);

            // Each of the three buttons returns RESULT_OK with an "action" code (btn1 gives 1,
            // btn3 gives 2, btn2 gives 3) and forwards the caller's "scenario" extra when present.
            View btn1 = findViewById(R.id.btn1);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle sendBundle = new Bundle();
                    sendBundle.putInt("action", 1);
                    if (getIntent().getStringExtra("scenario") != null) {
                        SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
                        sendBundle.putString("scenario", getIntent().getStringExtra("scenario"));
                    }
                    intent.putExtras(sendBundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ((TextView)btn1.findViewById(R.id.popup_btn1)).setText(R.string.ads_unlock);
            ((AutoResizeTextView)btn1.findViewById(R.id.popup_btn1)).setBtn(true);
            ((TextView)btn1.findViewById(R.id.popup_btn2)).setText(R.string.unlock_one);

            View btn3 = findViewById(R.id.btn3);
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle sendBundle = new Bundle();
                    sendBundle.putInt("action", 2);
                    if (getIntent().getStringExtra("scenario") != null) {
                        SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
                        sendBundle.putString("scenario", getIntent().getStringExtra("scenario"));
                    }
                    intent.putExtras(sendBundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ((TextView)btn3.findViewById(R.id.popup_btn2)).setText(R.string.check_price);
            // When a non-empty "price" extra is given, every "%" in the upgrade string is replaced
            // by it, and the result replaces the generic check-price label.
            if (getIntent().getStringExtra("price") != null && !getIntent().getStringExtra("price").equals("")) {
                ((TextView) btn3.findViewById(R.id.popup_btn2)).setText(getString(R.string.upgrade_price).replace("%", getIntent().getStringExtra("price")));
            }
            ((TextView)btn3.findViewById(R.id.popup_btn1)).setText(R.string.upgrade);
            ((AutoResizeTextView)btn3.findViewById(R.id.popup_btn1)).setBtn(true);

            // The second upgrade button is shown only when a "lang" extra is passed. Its label
            // uses the string resource named from the lowercased code plus "_name", so "FR" looks
            // up "fr_name". With a non-empty "price2", every "1" in the template becomes that name
            // and every "2" becomes the price.
            if (getIntent().getStringExtra("lang") != null) {
                View btn2 = findViewById(R.id.btn2);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        Bundle sendBundle = new Bundle();
                        sendBundle.putInt("action", 3);
                        if (getIntent().getStringExtra("scenario") != null) {
                            SharedClass.appendLog("openScenario " + getIntent().getStringExtra("scenario"));
                            sendBundle.putString("scenario", getIntent().getStringExtra("scenario"));
                        }
                        intent.putExtras(sendBundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                ((TextView) btn2.findViewById(R.id.popup_btn2)).setText(getString(R.string.check_price2).replace("%", getString(SharedClass.getResource(this, getIntent().getStringExtra("lang").toLowerCase() + "_name", "string"))));
                if (getIntent().getStringExtra("price2") != null && !getIntent().getStringExtra("price2").equals("")) {
                    ((TextView) btn2.findViewById(R.id.popup_btn2)).setText(getString(R.string.upgrade_price2).replace("1", getString(SharedClass.getResource(this, getIntent().getStringExtra("lang").toLowerCase() + "_name", "string"))).replace("2", getIntent().getStringExtra("price2")));
                }
                ((TextView) btn2.findViewById(R.id.popup_btn1)).setText(R.string.upgrade);
                ((AutoResizeTextView) btn2.findViewById(R.id.popup_btn1)).setBtn(true);
            }
            else {
                findViewById( R.id.btn2).setVisibility(View.GONE);
            }

            // A touch anywhere on the decor view acts as back and closes the dialog. The popup
            // body below consumes its own touches, so those never reach this listener.
            getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    getOnBackPressedDispatcher().onBackPressed();
                    return true;
                }
            });

            findViewById(R.id.popup_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                // After a layout pass, the title view's height is pinned to the
                                // measured height of the title background and the view is made
                                // visible. Each button label also gets a fixed height equal to its
                                // current measured height.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, findViewById(R.id.popup_title_bg).getHeight());
                                findViewById(R.id.popup_title_view).setLayoutParams(params);
                                findViewById(R.id.popup_title_view).setVisibility(View.VISIBLE);

                                View btn = findViewById(R.id.btn1);
                                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, btn.findViewById(R.id.popup_btn1).getHeight());
                                btn.findViewById(R.id.popup_btn1).setLayoutParams(params2);

                                btn = findViewById(R.id.btn2);
                                params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, btn.findViewById(R.id.popup_btn1).getHeight());
                                btn.findViewById(R.id.popup_btn1).setLayoutParams(params2);

                                btn = findViewById(R.id.btn3);
                                params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, btn.findViewById(R.id.popup_btn1).getHeight());
                                btn.findViewById(R.id.popup_btn1).setLayoutParams(params2);

                                // The listener is removed only when every step succeeds; if any
                                // step throws, it stays and the whole sequence runs again on the
                                // next layout pass.
                                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            catch(Exception ex) {
                                SharedClass.appendLog(ex);
                            }
                        }
                    }
            );
        }
        catch(Exception ex) {
            // Any failure during setup is logged and swallowed, leaving the activity open with
            // whatever was already set up.
            SharedClass.appendLog(ex);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void onDestroy(){
        SharedClass.appendLog("InAppDialog Destroy ");
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities started here are only logged.
        SharedClass.appendLog("code " + requestCode);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale defaults are refreshed on every configuration change, whereas onCreate
        // captures them only once, on restore.
        SharedClass.default_lang = Locale.getDefault().toString();
        SharedClass.default_country = Locale.getDefault().getCountry();
        SharedClass.get_default_lang = true;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        //If we've received a touch notification that the user has touched
        //outside the app, finish the activity.
        if (isDialog && MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // An outside touch while shown as a dialog takes the same path as back, finishing with
            // RESULT_OK and an empty bundle.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        //Delegate everything else to Activity.
        return super.onTouchEvent(event);
    }
}
