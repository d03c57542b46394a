/*
 * Shows the settings screen by placing a SettingFragment in R.id.main_fragment, and keeps a
 * BillingController in SharedClass.biller while SharedClass.pro is false. The controller is made
 * in onCreate and made again in onResume if it is null. It is released by the back handler or by
 * onDestroy, and clear_biller stops the second release. When isDialog is true, the window is
 * resized into a dimmed, centred box, and an outside touch closes it.
 */
package com.drabetia.phrasebook;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

public class Setting extends ActivityClass
{
	boolean reload = false;
	/**
	 * Set when the back handler has already released the shared controller, so onDestroy does not
	 * release it a second time.
	 */
	boolean clear_biller;

	@Override
	public void onResume()
	{
		super.onResume();
		if (SharedClass.biller == null && !SharedClass.pro)
		{
			SharedClass.biller = new BillingController(this);
			SharedClass.biller.init(false, this);
			SharedClass.appendLog("recreate biller");
		}
		SharedClass.appendLog("Setting Resume");
	}

	private boolean isDialog;

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (isDialog)
		{
			View decorView = getWindow().getDecorView();
			WindowManager.LayoutParams wmlp = (WindowManager.LayoutParams) decorView.getLayoutParams();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The width is 80% of the shorter screen side and the height is 55% of the longer
			// side, so the box keeps its shape in either orientation. On a 1080x1920 display that
			// gives 864 by 1056 pixels.
			wmlp.width = (int) (0.8 * Math.min(metrics.widthPixels, metrics.heightPixels));
			wmlp.height = (int) (0.55 * Math.max(metrics.widthPixels, metrics.heightPixels));
			wmlp.gravity = Gravity.CENTER;
			wmlp.dimAmount = 0.5f;
			wmlp.alpha = 1.0f;
			wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			getWindowManager().updateViewLayout(decorView, wmlp);

		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		try
		{
			SharedClass.appendLog("From Setting: Create");
			// Records the device locale at most once, and only when state is being restored,
			// before super.onCreate runs.
			if (!SharedClass.get_default_lang && savedInstanceState != null)
			{
				SharedClass.default_lang = Locale.getDefault().toString();
				SharedClass.default_country = Locale.getDefault().getCountry();
				SharedClass.get_default_lang = true;
			}


			super.onCreate(savedInstanceState);

			getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
			{
				@Override
				public void handleOnBackPressed()
				{
					if (SharedClass.biller != null && !SharedClass.pro)
					{
						if (SharedClass.biller.getBiller() != null)
							SharedClass.biller.clear();
						SharedClass.biller = null;
						clear_biller = true;
					}
					slide = false;
					try
					{
						// This callback is disabled before the press is dispatched again, so the
						// default back handling runs instead of coming back into this method. The
						// finally block enables it again even if that call throws.
						setEnabled(false);
						getOnBackPressedDispatcher().onBackPressed();
					}
					finally
					{
						setEnabled(true);
					}
					SharedClass.slideOutTransition(Setting.this, true);
				}
			});
			//screen orientation
			if (SharedClass.isLargeScreen(this))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);


			reload = false;
			clear_biller = false;
			if (savedInstanceState == null)
			{
				SharedClass.appendLog("From Setting: NULL State");
			}
			else
			{
				// When state is restored, the shared helper and data are built or refreshed before
				// the layout and the fragment are created.
				reload = true;
				if (SharedClass.helper == null)
					SharedClass.helper = new DataHelper(getApplicationContext());
				else
					SharedClass.helper.upateStatus();
				SharedClass.dataInitialization(this);
				SharedClass.appendLog("From Setting: load Bundle");
			}

			setContentView(R.layout.setting_f);


			// A controller left by another screen is cleared before a new one is made for this
			// activity.
			if (SharedClass.biller != null && SharedClass.biller.getBiller() != null)
				SharedClass.biller.clear();
			if (!SharedClass.pro)
			{
				SharedClass.biller = new BillingController(this);
				SharedClass.biller.init(false);
			}

			SettingFragment fragment = new SettingFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.main_fragment, fragment);
			ft.commit();
		}
		catch (Exception e)
		{
			// Any failure during setup is only logged, so the activity stays open, possibly
			// without its fragment.
			SharedClass.appendLog(e);
		}

	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}


	@Override
	public void onDestroy()
	{
		SharedClass.appendLog("Setting Destroy ");

		super.onDestroy();

		if (SharedClass.biller != null && !clear_biller && !SharedClass.pro)
		{
			if (SharedClass.biller.getBiller() != null)
				SharedClass.biller.clear();
			SharedClass.biller = null;
		}


	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE closes the activity only in dialog mode. Every other event goes to the
		// default handler.
		if (this.isDialog && MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
