/*
 * Hosts an InfoFragment in main_fragment and passes the caller's "target" extra to it as a
 * fragment argument. It also sets up an action bar with an up button. reload records whether the
 * activity was rebuilt from saved state. Any exception during setup is logged, not thrown.
 */
package com.drabetia.phrasebook;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class Info extends DialogActivityClass{
	
	boolean reload = false;
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
			
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			reload = false;
			if(savedInstanceState == null)
				SharedClass.appendLog("From Setting: NULL State");
			else{
				reload = true;
				SharedClass.appendLog("From Setting: load Bundle");
			}
			setContentView(R.layout.main);
			Fragment fragment = new InfoFragment();
			Bundle args = new Bundle();
			args.putString("target", getIntent().getStringExtra("target"));
			fragment.setArguments(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// replace runs on every create, so after recreation a fresh fragment with the same
			// target takes the container.
			ft.replace(R.id.main_fragment, fragment);
			ft.commit();
			
			setActionBar();
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}catch(Exception e){
			SharedClass.appendLog(e);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
