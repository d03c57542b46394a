/*
 * Runs the main screen. onCreate prepares shared data, loads R.layout.main and applies any update
 * map passed in the launching intent. A BillingController in SharedClass.biller is made when
 * SharedClass.pro is false and made again on resume if it is null. It is released by the back
 * handler, by a finishing pause or by onDestroy, and clear_biller prevents a second release.
 * Purchase-dialog and recorder-permission results are forwarded to the LearnerFragment in
 * R.id.main_fragment.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Locale;

public class TabActivity extends ActivityClass
{
	/**
	 * True after a first back press that only showed the warning. Any touch or key down resets it,
	 * and so does the back handler after it runs.
	 */
	boolean back_press;
	boolean reload = false;
	boolean clear_biller;


	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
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
				try
				{
					// The else below belongs to the has_close_action test. So while
					// SharedClass.pending is true, the controller is left alone and the press goes
					// straight to the default handling.
					if (!SharedClass.pending)
					if (SharedClass.has_close_action)
					{
						// first press only warns, the second one closes
						if (!back_press)
						{
							back_press = true;
							Toast.makeText(TabActivity.this, R.string.exit_msg, Toast.LENGTH_SHORT).show();
							return;
						}
						else
						{
							if (SharedClass.biller != null && !SharedClass.pro)
							{
								if (SharedClass.biller.getBiller() != null)
									SharedClass.biller.clear();
								SharedClass.biller = null;
								clear_biller = true;
							}
							finish();

						}
					}
					else if (SharedClass.biller != null)
					{
						if (SharedClass.biller.getBiller() != null)
							SharedClass.biller.clear();
						SharedClass.biller = null;
						clear_biller = true;
					}
				}
				catch (Exception ignore)
				{

				}
				back_press = false;
				// This callback is disabled before the press is dispatched again, so the next
				// handler, or the default finish, takes the press instead of looping back here.
				try
				{
					setEnabled(false);
					getOnBackPressedDispatcher().onBackPressed();
				}
				finally
				{
					setEnabled(true);
				}

			}
		});

		// Makes the hardware volume keys control STREAM_MUSIC while this activity is in front.
		setVolumeControlStream(
				AudioManager.STREAM_MUSIC);

		reload = false;
		back_press = false;
		SharedClass.package_name = getPackageName();
		if (SharedClass.helper == null)
			SharedClass.helper = new DataHelper(getApplicationContext());
		SharedClass.dataInitialization(this);

		if (savedInstanceState == null)
		{
		SharedClass.appendLog("From TabAct: NULL State");
		}
		else
		{
			reload = true;
			// support_billing is restored from the saved state and falls back to false if the key
			// is absent.
			SharedClass.support_billing = savedInstanceState.getBoolean("support_billing",false);
			SharedClass.appendLog("From TabAct: load Bundle");
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		// A controller left by another activity is cleared before currentActivity and a new
		// controller both point at this activity.
		if (SharedClass.biller != null && SharedClass.biller.getBiller() != null)
			SharedClass.biller.clear();
		SharedClass.currentActivity = this;
		if (!SharedClass.pro)
		{
			SharedClass.biller = new BillingController(this);
			SharedClass.biller.init(false);
		}

		ActionBar actionBar;
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		setContentView(R.layout.main);
		if (getIntent().getSerializableExtra("update_map") != null)
		{
			HashMap update_map = (HashMap) getIntent().getSerializableExtra("update_map");
			SharedClass.checkUpdateInformation(this, update_map, false);
			update_map.clear();
		}

	}

	@Override
	protected void onDestroy()
	{
		if (SharedClass.biller != null && !clear_biller && !SharedClass.pro)
		{
			if (SharedClass.biller.getBiller() != null)
				SharedClass.biller.clear();
			SharedClass.biller = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (SharedClass.biller == null && !SharedClass.pro)
		{
			SharedClass.biller = new BillingController(this);
			// Makes the controller again when an earlier release left it null, using the init
			// overload that also takes this activity.
			SharedClass.biller.init(false, this);
			SharedClass.appendLog("recreate biller");
		}
		SharedClass.appendLog("TabAct Resume");

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		back_press = false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		back_press = false;
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// When the activity is finishing, the controller is released here, before onDestroy, and
		// clear_biller records that it is done.
		if (SharedClass.biller != null && isFinishing() && !SharedClass.pro)
		{
			if (SharedClass.biller.getBiller() != null)
				SharedClass.biller.clear();
			SharedClass.biller = null;
			clear_biller = true;
		}

		SharedClass.appendLog(" Pause ");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		SharedClass.appendLog("code " + requestCode);
		// PURCHASE_DIALOG carries an action: 1 shows ads, 2 buys all languages, 3 the learn
		// language; any other value is ignored.
		if (requestCode == SharedClass.PURCHASE_DIALOG && data != null)
		{

			// The cast assumes the fragment in R.id.main_fragment is a LearnerFragment, and any
			// other type would throw ClassCastException. A missing "action" extra reads as -1 and
			// matches no branch.
			final LearnerFragment currentFragment =
					(LearnerFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
			// isInLayout() is true only for a fragment declared in the layout XML, so a fragment
			// added by a transaction is skipped.
			if (currentFragment != null && currentFragment.isInLayout())
			{

				if (data.getIntExtra("action", -1) == 1)
					SharedClass.showAds(currentFragment.adsHandler);
				else if (data.getIntExtra("action", -1) == 2 )
					SharedClass.purchase(SharedClass.getLearnLanguageSetting(this));
				else if (data.getIntExtra("action", -1) == 3 )
					SharedClass.purchase2(SharedClass.getLearnLanguageSetting(this));
			}
		}


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		if (requestCode == SharedClass.PERMISSION_RECORDER)
		{
			// An empty grantResults array, as when the request is interrupted, is treated as a
			// denial and reported in a Snackbar on R.id.top_wrapper.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
			{
				Snackbar.make(findViewById(R.id.top_wrapper), getString(R.string.record_deny),
						Snackbar.LENGTH_SHORT).show();
			}
			else
			{
				final LearnerFragment currentFragment =
						(LearnerFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
				// When permission is granted, recording starts in the current fragment if one is
				// attached.
				if (currentFragment != null) currentFragment.startRecorder();
			}
		}

	}

}
