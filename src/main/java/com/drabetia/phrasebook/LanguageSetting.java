/*
 * Lets the user pick the language to learn, from the languages other than the one they speak, and
 * installs a language's sound pack when it is not yet on the device. Each time the screen starts,
 * updateText builds the list of choices, as a RecyclerView fed by CountryAdapter on small screens
 * or as rows of flag views on large ones. Tapping a language either calls selectLang at once or
 * starts an install: installRunnable finds an archive or a reachable link off the main thread and
 * posts the result to downloadHandler. That handler starts CheckSoundSizeTask, which runs
 * downloadRunnable and then unzipRunnable on their own threads and tracks them by polling files on
 * disk. When the task succeeds, selectLang saves the choice and restarts Phrasebook as a fresh
 * task.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shares the dialogs, the task and the language list between the UI callbacks, the handlers and
 * the background task, so onDestroy releases all of them.
 */
public class LanguageSetting extends ActivityClass{
	
	/**
	 * Request code for the WheelDialog launched from the menu; onActivityResult reloads the list
	 * only when the result carries this code and RESULT_OK.
	 */
	final int LEARN_SETTNG = 1;
	/**
	 * Built only on small screens, where parent is a RecyclerView; on large screens it stays null
	 * and flags are added to parent by hand.
	 */
	CountryAdapter country_adapter;
	/**
	 * back_press is armed by the first back press when SharedClass.has_close_action is set, and
	 * any touch or other key clears it, so only two back presses in a row close the screen.
	 */
	boolean reload = false, create = false, back_press;
	/**
	 * content_w is the screen width, used by CountryAdapter to size the tag image;
	 * content_dimension is the size of one large-screen grid cell, a column's height share in
	 * landscape or a row's width share in portrait.
	 */
	float content_w = 0, content_dimension = 0;
	/**
	 * Number of flags per row (portrait) or per column (landscape) on large screens, set in
	 * onCreate before updateText reads it.
	 */
	int row_count;
	ArrayList<String> learn_lang_list;
	String preferred_lang, learn_lang;
	ProgressDialog download_dialog, loading_dialog;
	/**
	 * A RecyclerView (container) on small screens or a plain ViewGroup (container2) on large ones;
	 * code that casts it must test isLarge first.
	 */
	ViewGroup parent;
	/**
	 * Held so onDestroy can cancel a running install.
	 */
	CheckSoundSizeTask task;
	
	public void onCreate(Bundle savedInstanceState) {
		try{
			// Captures the device locale only once per process, and only on re-creation from saved
			// state, when the SharedClass flag was not already set.
			if(savedInstanceState != null && !SharedClass.get_default_lang){
				SharedClass.default_lang = Locale.getDefault().toString();
				SharedClass.default_country = Locale.getDefault().getCountry();
				SharedClass.get_default_lang = true;
			}
			
			super.onCreate(savedInstanceState);
			
			// With has_close_action set, the first back press shows exit_msg and returns; a second
			// one finishes the screen and plays the slide transition.
			getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			    @Override
			    public void handleOnBackPressed() {
			        if(SharedClass.has_close_action){
						if(!back_press){
							back_press = true;
							Toast.makeText(LanguageSetting.this, R.string.exit_msg, Toast.LENGTH_SHORT).show();
							return;
						}else
							finish();
					}
			        
			        finish();
					
					slideInTransition();
			    }
			});
			
			// A "start" extra makes this activity only forward to Phrasebook, clearing the task,
			// without building any UI; onStart checks the same extra and skips updateText.
			if(getIntent().getBooleanExtra("start",false)){
				Intent intent = new Intent(this, Phrasebook.class);
				intent.putExtra("start",false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK  | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				try{
				overridePendingTransition(0, 0);
				}catch(Exception e){}
				finish();
				return;
			}
			// Large screens may rotate freely, which is why onCreate and updateText choose the
			// layout by orientation each time.
			if(SharedClass.isLargeScreen(this)){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		    }
			create = true;
			back_press = false;
			setContentView(R.layout.language_selector);
			
			setActionBar();

			applyEdgeToEdge((CoordinatorLayout) findViewById(R.id.content_area).getParent(), findViewById(R.id.content_area));
		
			// The up arrow appears only when a learn language is set and it is not in the same
			// family as the preferred one: es, zh and en match by prefix, others must match
			// exactly. For example, preferred "en_GB" with learn "en_US" shows no arrow.
			String learn_setting = SharedClass.getLearnLanguageSetting(this);
			String preferred_setting = SharedClass.getPreferredLanguageSetting(this);
			
			if(!learn_setting.equals("") && 
					!((preferred_setting.startsWith("es") && learn_setting.startsWith("es")) || 
					(preferred_setting.startsWith("zh") && learn_setting.startsWith("zh")) || 
					(preferred_setting.startsWith("en") && learn_setting.startsWith("en")) || 
					preferred_setting.equals(learn_setting))){
			
				ActionBar bar = getSupportActionBar();
				bar.setDisplayHomeAsUpEnabled(true);
				bar.setHomeButtonEnabled(true);
			}
			
			// screen_w and isLarge come from ActivityClass.
			content_w = screen_w;
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(LanguageSetting.this);
			// When the stored sound_version is below 2 (absent reads as 0), clears the extra sound
			// files of every entry in array_language, keyed by its first two letters, then stores
			// 2 with commit so this runs once.
			if(2 > pref.getInt("sound_version", 0)){
				String[] arr = getResources().getStringArray(R.array.array_language);
				for(String lang:arr)
					SharedClass.clearAllSoundFiles2(SharedClass.getExtraSoundFilePath(LanguageSetting.this, lang.substring(0, 2)));
					
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("sound_version", 2);
				editor.commit();
			}
		    
			final TypedValue tv = new TypedValue();
			// Small screens get a vertical RecyclerView; the grid path below only computes cell
			// sizes, since its views are built in updateText.
			if(!isLarge){
				parent = (RecyclerView)findViewById(R.id.container);
				
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
				((RecyclerView)parent).setHasFixedSize(true);
				((RecyclerView)parent).setItemAnimator(new DefaultItemAnimator());
				
				((RecyclerView)parent).setLayoutManager(mLayoutManager);
			}else{
				parent = (ViewGroup)findViewById(R.id.container2);
				// Landscape lays flags out in columns of four across the height left under the
				// action bar. With screen_h 1600 and an action bar of 112 px, each cell is (1600 -
				// 112) / 4 = 372 px high.
				if(SharedClass.isLandscape(this)){
					row_count = 4;
					content_dimension = (screen_h - getResources().getDimension(R.dimen.action_bar_height))/row_count;
					
					// The theme's actionBarSize is preferred; the action_bar_height dimension is
					// used only when the attribute does not resolve.
					if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
						 int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
						 content_dimension = (screen_h - actionBarHeight)/row_count;
					 }else
						content_dimension = (screen_h - getResources().getDimension(R.dimen.action_bar_height))/row_count;
				}else{
					// Portrait uses two flags per row, so with screen_w 1200 each cell is 600 px
					// wide.
					row_count = 2;
					content_dimension = screen_w/row_count;
				}
			}

		}catch(Exception e){SharedClass.appendLog(e);}

	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	    if(hasFocus) {
	    	updateUI();
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		// Clears the list, the adapter and the task so the activity holds no views, bitmaps or
		// background work after it is gone.
		parent = null;
		if(learn_lang_list != null)
			learn_lang_list.clear();
		
		learn_lang_list = null;
		
		if(!isLarge && country_adapter != null){
			country_adapter.clearAll();
			country_adapter = null;
		}
		
		// cancel(true) makes the polling loops in doInBackground return false on their next
		// isCancelled check.
		if(task != null && !task.isCancelled())
			task.cancel(true);
		
		task = null;
		
		// The dialog is cancelled before its views are unbound, so nothing still showing refers to
		// released drawables.
		if(download_dialog != null){
			if(download_dialog.isShowing())
				download_dialog.cancel();
			SharedClass.unbindDrawables(download_dialog.getWindow().getDecorView());
		}
		
		download_dialog = null;
	}
	
	@Override
	public void onStart(){
		super.onStart();
		create = false;
		// Rebuilds the list on every start, so a language installed or chosen elsewhere shows up
		// when the user returns.
		if(!getIntent().getBooleanExtra("start",false))
			updateText();
		
		SharedClass.appendLog("Lang Start");
	}
	
	/**
	 * Any touch cancels a pending back-to-exit press.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		back_press = false;
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			// While SharedClass.pending is set, back falls through to the reset below; either way
			// the key reaches the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(!SharedClass.pending)
					return super.onKeyDown(keyCode, event);
			}
		}catch(Exception e){}
		
		back_press = false;
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reloads the settings, takes the learn-language list, drops the user's own language, and
	 * fills either the adapter or the large-screen grid.
	 */
	private void updateText(){
		SharedClass.loadLangSetting(this);
		
		if(learn_lang_list != null)
			learn_lang_list.clear();
		
		learn_lang_list = SharedClass.getLearnLanguagelist(this);
		learn_lang = SharedClass.getLearnLanguageSetting(this);
		preferred_lang = SharedClass.getPreferredLanguageSetting(this);
		
		// The zh, en and es families are removed as a whole because each has two variants. For
		// preferred "en_US", both "en_US" and "en_GB" go; for any other language only the exact
		// code is removed.
		if(preferred_lang.startsWith("zh")){
			learn_lang_list.remove("zh_Hans");
			learn_lang_list.remove("zh_Hant");
		}else if(preferred_lang.startsWith("en")){
			learn_lang_list.remove("en_US");
			learn_lang_list.remove("en_GB");
		}else if(preferred_lang.startsWith("es")){
			learn_lang_list.remove("es_ES");
			learn_lang_list.remove("es_LA");
		}else
			learn_lang_list.remove(preferred_lang);
		
		// The adapter is created once and afterwards only handed the new list, so the RecyclerView
		// keeps its adapter across restarts.
		if(!isLarge){
			if(country_adapter == null){
				country_adapter = new CountryAdapter(this, learn_lang_list,
					(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				((RecyclerView)parent).setAdapter(country_adapter);
			}else
				country_adapter.updateList(learn_lang_list);
			
			country_adapter.notifyDataSetChanged();
		}else{
			// After onDestroy parent is null, so a late call builds nothing.
			if(parent == null)
				return;
			
				parent.removeAllViews();
				
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				LinearLayout item_layout = new LinearLayout(this);
				
				// The same row params are used for every row: full width in portrait, full height
				// in landscape, where rows become vertical columns.
				LinearLayout.LayoutParams layoutParams_row = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				if(SharedClass.isLandscape(this))
				layoutParams_row = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				
				parent.addView(item_layout, layoutParams_row);
				
				// A copy of the en_us flag gives the aspect ratio all flags are scaled to; mutate
				// keeps the shared drawable state unchanged.
				Drawable flag = ContextCompat.getDrawable(LanguageSetting.this, 
						R.drawable.en_us).getConstantState().newDrawable().mutate();
				float flag_y = 0, flag_x = 0;
				
				// Landscape fixes the height to 80% of the cell minus twice the top and bottom
				// padding and derives the width. With a cell of 372 px, padding 10 and a 300 x 200
				// flag: (372 - 40) x 0.8 = 265.6 high, 398.4 wide.
				if(SharedClass.isLandscape(this)){
					item_layout.setOrientation(LinearLayout.VERTICAL);
					flag_y = (content_dimension - parent.getPaddingTop()*2 - parent.getPaddingBottom()*2)*0.8f;
					flag_x = flag_y / flag.getIntrinsicHeight() * flag.getIntrinsicWidth();
				}else{
					// Portrait fixes the width and derives the height. With a 600 px cell, padding
					// 10 and a 300 x 200 flag: 560 wide, 560 / 300 x 200 = 373.3 high.
					item_layout.setOrientation(LinearLayout.HORIZONTAL);
					flag_x = content_dimension - parent.getPaddingLeft()*2 - parent.getPaddingRight()*2;
					flag_y = flag_x * 1.0f / flag.getIntrinsicWidth() * flag.getIntrinsicHeight();
				}
				
				// A new row starts at every multiple of row_count after the first item; with 7
				// languages and row_count 2, rows start at 0, 2, 4 and 6, giving four rows.
				for(int i=0; i<learn_lang_list.size(); i++){
					if(i % row_count == 0 && i > 0){
						item_layout = new LinearLayout(this);
				
						if(SharedClass.isLandscape(this))
							item_layout.setOrientation(LinearLayout.VERTICAL);
						else
							item_layout.setOrientation(LinearLayout.HORIZONTAL);
						
						parent.addView(item_layout, layoutParams_row);
					}
					
					try{
						// Each language code, lowercased, names both its string resource (code +
						// "_name") and its flag drawable, so a language needs both resources to
						// show up.
						View flag_view = inflater.inflate(R.layout.flag, parent, false);
						TextView text = (TextView)flag_view.findViewById(R.id.country_name);
						text.setText(getString(SharedClass.getResource(this, learn_lang_list.get(i).toLowerCase()+"_name", "string")));
						
						ImageView flag_img = (ImageView)flag_view.findViewById(R.id.flag);
						
						// A sampled bitmap at the computed flag size is used when decoding
						// succeeds; otherwise the full resource is set and the ImageView scales
						// it.
						Bitmap bitmap = SharedClass.decodeSampledBitmapFromResource(getResources(), 
							SharedClass.getResource(this, learn_lang_list.get(i).toLowerCase(), "drawable"), 
							flag_x, flag_y);
					
						if(bitmap != null)
							flag_img.setImageBitmap(bitmap);
						else
							flag_img.setImageResource(SharedClass.getResource(this, learn_lang_list.get(i).toLowerCase(), "drawable"));
						
						// The tag carries the language code to the click listener, so one listener
						// body serves every flag.
						flag_view.setTag(learn_lang_list.get(i));
						
						flag_view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								String flang = (String)v.getTag();
								
								// Languages that are not extra, or whose extra sounds are already
								// on the device, are selected at once; the rest need an install
								// first.
								if(!SharedClass.isExtraLang(LanguageSetting.this, flang) || 
										SharedClass.hasExtraSoundFile(LanguageSetting.this, flang))
									selectLang((String)v.getTag());
								else{
									// The prefix is the part before the first "_" or "-", so
									// "zh_Hant" and "pt-BR" look up the "zh" and "pt" size
									// resources.
									String lang_prefix = flang;
									
									if(flang.contains("_"))
										lang_prefix = flang.substring(0, flang.indexOf("_"));
									else if(flang.contains("-"))
										lang_prefix = flang.substring(0, flang.indexOf("-"));
									
									// Both sizes are integer resources, and their sum is what the
									// confirm message shows as the space needed.
									int cpm_zip = getResources().getInteger(SharedClass.getResource(LanguageSetting.this,
											lang_prefix+"_size_zipped", "integer")),
											size = getResources().getInteger(SharedClass.getResource(LanguageSetting.this,
											lang_prefix+"_size", "integer"));
									
									// An archive already on the device is installed without
									// asking; otherwise the user confirms the download, or gets
									// error_internet when offline.
									if(SharedClass.hasZipFile(LanguageSetting.this, flang))
										startDownload(flang);
									else if(SharedClass.checkConnection(LanguageSetting.this)){
										try{
											AlertDialog.Builder builder = new AlertDialog.Builder(LanguageSetting.this);
											// The "$" in msg_download is replaced by the formatted
											// size.
											builder.setMessage(getString(R.string.msg_download).replace("$", AvailableSpaceHandler.getFileString(cpm_zip+size)));
											builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int which) {
													startDownload(flang);
													dialog.dismiss();
												}
											});
											
											builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											
											builder.create().show();
										}catch(Exception e){}
									}else
										Toast.makeText(LanguageSetting.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
								}
							}
						});

						// Flags share a row or column equally through weight 1, with zero size
						// along the row's direction, and take the parent's padding as margins.
						LinearLayout.LayoutParams layoutParams_c = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
						if(SharedClass.isLandscape(this))
							layoutParams_c = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
						
						layoutParams_c.weight = 1;
						layoutParams_c.topMargin = parent.getPaddingTop();
						layoutParams_c.bottomMargin = parent.getPaddingBottom();
						layoutParams_c.leftMargin = parent.getPaddingLeft();
						layoutParams_c.rightMargin = parent.getPaddingRight();
						item_layout.addView(flag_view, layoutParams_c);
					}catch(Exception e){
						SharedClass.appendLog(e);
						SharedClass.appendLog(learn_lang_list.get(i)+" error");
					}
				}
				
				// Fill the last incomplete row with the parrot icon that scrolls back to the top
				if(learn_lang_list.size() % row_count != 0){
					try{
						LinearLayout container = new LinearLayout(this);
						container.setGravity(Gravity.CENTER);
						container.setBackgroundResource(R.color.theme_color);

						ImageView parrot = new ImageView(this);
						// The parrot is shown as a circle cropped from icon_parrot, with three
						// times the parent padding above and below it.
						LinearLayout.LayoutParams layoutParams_c = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
						layoutParams_c.topMargin = parent.getPaddingTop()*3;
						layoutParams_c.bottomMargin = parent.getPaddingBottom()*3;
						layoutParams_c.gravity = Gravity.CENTER;

						parrot.setAdjustViewBounds(true);

						RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(getResources(),
										BitmapFactory.decodeResource(getResources(), R.drawable.icon_parrot));
						circularBitmapDrawable.setCircular(true);

						parrot.setImageDrawable(circularBitmapDrawable);

						container.addView(parrot, layoutParams_c);

						container.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								if(SharedClass.isLandscape(LanguageSetting.this))
									((HorizontalScrollView)findViewById(R.id.scroller2)).smoothScrollTo(0, 0);
								else
									((NestedScrollView)findViewById(R.id.scroller)).smoothScrollTo(0, 0);
							}
						});

						// The parrot's cell takes one slot like a flag. With 7 languages and
						// row_count 4, the last column holds three flags and the parrot, each with
						// weight 1; in landscape its width matches flag_x.
						if(SharedClass.isLandscape(this))
							layoutParams_c = new LinearLayout.LayoutParams((int) flag_x, 0);
						else
							layoutParams_c = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);

						layoutParams_c.weight = 1;
						layoutParams_c.topMargin = parent.getPaddingTop();
						layoutParams_c.bottomMargin = parent.getPaddingBottom();
						layoutParams_c.leftMargin = parent.getPaddingLeft();
						layoutParams_c.rightMargin = parent.getPaddingRight();
						
						item_layout.addView(container, layoutParams_c);
					}catch(Exception e){SharedClass.appendLog(e);}
				}
		}
		
		// Recomputes the menu so onPrepareOptionsMenu recolours it.
		invalidateOptionsMenu();
		setTitle(R.string.app_name);
	}
	
	/**
	 * Binds language codes to flag rows on small screens; the tag image beside each flag is scaled
	 * once in the constructor and shared by every row.
	 */
	public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	  private ArrayList<String> country;
	  private Activity mContext;
	  private LayoutInflater inflater;
	  int sizeX, sizeY, sizeY_flag;
	  float phoneDensity;
	  int padding;
	  Drawable flag_tag;
	  
	  /**
	   * Sizes are derived once from resources and content_w, so the screen fields of the activity
	   * must be set before the adapter is built.
	   */
	  public CountryAdapter(Activity context, ArrayList<String> country, LayoutInflater inflater) {
		  this.country = country;
		  mContext = context;
		  this.inflater = inflater;
		  
		  sizeY = (int) mContext.getResources().getDimension(R.dimen.tag_height);

		  Drawable flag = ContextCompat.getDrawable(mContext, 
					R.drawable.en_us).getConstantState().newDrawable().mutate();
			
		   // The flag height is tag_height minus one large content margin, or minus 1.8 margins on
		   // large screens. With tag_height 96 and margin 24: 72, or 96 - 43.2 = 52.8, cut to 52.
		   sizeY_flag = (int)(mContext.getResources().getDimension(R.dimen.tag_height) - 
				   mContext.getResources().getDimension(R.dimen.content_margin_large));
		    if(isLarge)
		       sizeY_flag = (int)(mContext.getResources().getDimension(R.dimen.tag_height) - 
				   mContext.getResources().getDimension(R.dimen.content_margin_large)*1.8f);
		    
		   // The tag fills the width left after the flag at that height. With a 300 x 200 flag, 72
		   // px high: div 0.36, flag width 108, and for content_w 1080 the tag is 1080 - 108 = 972
		   // wide.
		   float div = (sizeY_flag*1.0f)/flag.getIntrinsicHeight();
		    	sizeX = (int)(content_w - div*flag.getIntrinsicWidth());
		   
		    // Scaling without filtering makes one bitmap of sizeX by sizeY that all rows reuse.
		    Bitmap bitmap = ((BitmapDrawable)ContextCompat.getDrawable(mContext, 
		    		R.drawable.flag_tag).getConstantState().newDrawable().mutate()).getBitmap();
		    SharedClass.appendLog(sizeX+" "+sizeY);
		    Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, sizeX, sizeY, false);
		    
		    flag_tag = new BitmapDrawable(mContext.getResources(), resizeBitmap);
	  }
	  
	  /**
	   * Only swaps the reference; the caller must call notifyDataSetChanged, as updateText does.
	   */
	  public void updateList(ArrayList<String> country){
		 this.country = country;
	  }
	  
	  @Override
	  public long getItemId(int position) {
	    return position;
	  }
	  
	  public String getItem(int position) {
		    return country.get(position);
	  }

	  @Override
	  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
	    return new CountryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.flag, parent, false));
	  }
	
	  @Override
	  public int getItemCount() {
		  int size = 0;
		  
		  if(country != null)
			  size = country.size();
		  
	    return size;
	  }
	
	  @Override
	  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		  // Every bind resets the widths, flag height, image, tag and listener, because recycled
		  // holders keep what the last row set.
		  final String iso = country.get(position);
		  
		  try{
			  // The left area is widened to sizeX so the flag gets the remaining screen_w - sizeX.
			  LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)((CountryViewHolder)holder).itemView.findViewById(R.id.left).getLayoutParams();
			  layoutParams.width = sizeX;
			  ((CountryViewHolder)holder).itemView.findViewById(R.id.left).setLayoutParams(layoutParams);
			  
			  ((CountryViewHolder)holder).text.setText(getString(SharedClass.getResource(mContext, iso.toLowerCase()+"_name", "string")));
			  ImageView flag = ((CountryViewHolder)holder).flag;
			  ((CountryViewHolder)holder).flag_tag.setImageDrawable(flag_tag);
			  
			  RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)flag.getLayoutParams();
			  layoutParams1.height = sizeY_flag;
			  flag.setLayoutParams(layoutParams1);
			  
			  // The flag is decoded for the width left of the tag and the flag height; a null
			  // bitmap falls back to the full resource.
			  Bitmap bitmap = SharedClass.decodeSampledBitmapFromResource(mContext.getResources(), 
						SharedClass.getResource(mContext, iso.toLowerCase(), "drawable"), 
							screen_w - sizeX, sizeY_flag);
			  
				if(bitmap != null)
					flag.setImageBitmap(bitmap);
				else
					flag.setImageResource(SharedClass.getResource(mContext, iso.toLowerCase(), "drawable"));
		  
		  // The click handling matches the large-screen flags: select at once, install from a
		  // local archive, or confirm a download when online.
		  holder.itemView.setTag(iso);
		  
		  holder.itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String flang = (String)v.getTag();
					
					if(!SharedClass.isExtraLang(LanguageSetting.this, flang) || 
							SharedClass.hasExtraSoundFile(LanguageSetting.this, flang))
						selectLang((String)v.getTag());
					else{
						String lang_prefix = flang;
						
						if(flang.contains("_"))
							lang_prefix = flang.substring(0, flang.indexOf("_"));
						else if(flang.contains("-"))
							lang_prefix = flang.substring(0, flang.indexOf("-"));
						
						int cpm_zip = getResources().getInteger(SharedClass.getResource(LanguageSetting.this,
								lang_prefix+"_size_zipped", "integer")),
								size = getResources().getInteger(SharedClass.getResource(LanguageSetting.this,
								lang_prefix+"_size", "integer"));
						
						if(SharedClass.hasZipFile(LanguageSetting.this, flang))
							startDownload(flang);
						else if(SharedClass.checkConnection(LanguageSetting.this)){
							try{
								AlertDialog.Builder builder = new AlertDialog.Builder(LanguageSetting.this);
								builder.setMessage(getString(R.string.msg_download).replace("$", AvailableSpaceHandler.getFileString(cpm_zip+size)));
								builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										startDownload(flang);
										dialog.dismiss();
									}
								});
								
								builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								
								builder.create().show();
							}catch(Exception e){}
						}else
							Toast.makeText(LanguageSetting.this, R.string.error_internet, Toast.LENGTH_SHORT).show();
					}
				}
			});
		  }catch(Exception e){
			  SharedClass.appendLog(e);
			  SharedClass.appendLog(iso+" error");
		  }
	  }
	  
	  /**
	   * Drops every reference the adapter holds and empties its list; after this getItemCount
	   * returns 0 but bind would fail, so the RecyclerView must not rebind it.
	   */
	  public void clearAll(){
		  mContext = null;
		  if(country != null && country.size() > 0)
		   		country.clear();
		   	country = null;
		   	inflater = null;
		   	flag_tag = null;
	  }
	}
	
	/**
	 * Caches the name, flag and tag views of one row of the flag layout.
	 */
	class CountryViewHolder extends RecyclerView.ViewHolder {
		  ImageView flag, flag_tag;
		  TextView text;
		  
	  public CountryViewHolder(View view) {
	    super(view);
	    text = (TextView)view.findViewById(R.id.country_name);
	    flag = (ImageView)view.findViewById(R.id.flag);
	    flag_tag = (ImageView)view.findViewById(R.id.flag_tag);
	  }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SharedClass.appendLog("code "+requestCode);
		if (requestCode == LEARN_SETTNG && resultCode == RESULT_OK){
			// On RESULT_OK from WheelDialog the list is rebuilt, since a new preferred language
			// changes which languages are excluded.
			SharedClass.getPreferredLanguageSetting(LanguageSetting.this);
			updateText();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.language_options, menu);
		return true;
	}
	
	/**
	 * The language option's title is reset to select_language, then every item's title and icon is
	 * recoloured with term_fontcolor.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.language_option).setTitle(R.string.select_language);
		
		try{
		// A SpannableString carries the colour because MenuItem titles take no text colour
		// directly.
		for (int i=0; i<menu.size(); i++)
        {
        MenuItem menu_item = menu.getItem(i);
        String title_raw = menu_item.getTitle().toString();
        SpannableString colored_title = new SpannableString(title_raw);
        colored_title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.term_fontcolor)), 0, colored_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu_item.setTitle(colored_title);
        
        SharedClass.setItemIconColor(this, getResources().getColor(R.color.term_fontcolor), menu.getItem(i));
        }
		}catch(Exception e){}
		
		return true;
	}
	
	/**
	 * The home button is routed through the back dispatcher, so the up arrow follows the same exit
	 * rules as the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.language_option:
				startActivityForResult(new Intent(LanguageSetting.this, WheelDialog.class), LEARN_SETTNG);
				return true;
			case android.R.id.home:
				getOnBackPressedDispatcher().onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The loading dialog is created once and reshown on later installs; it stays up until a
	 * handler cancels it.
	 */
	private void startDownload(final String lang){
		if(loading_dialog == null)
			loading_dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
		
		loading_dialog.show();
		
		// installRunnable does the file and network checks off the main thread and reports back
		// through downloadHandler.
		new Thread(new installRunnable(LanguageSetting.this,lang)).start();
	}
	
	private void selectLang(String lang){
		// Moves the chosen language to the front of the stored list, removing any earlier copy,
		// before saving it as the learn language.
		ArrayList<String> lang_list = SharedClass.getLearnLanguagelist(this);
		lang_list.remove(lang);
		lang_list.add(0, lang);
		
		SharedClass.setLearnLanguageList(this, lang_list);
		SharedClass.setLearnLanguage(this, lang);
		
		try{
			CategoryBean[] categories = SharedClass.phrasebean.getCategoryBeanArray();
			String unlocked = "";
			
			for(int i=0; i<categories.length; i++){
				ScenarioBean[] scenarios = categories[i].getScenarioBeanArray();
				
				for(int j=0; j<scenarios.length; j++){
					if(scenarios[j].getUnlock(lang)){
						if(unlocked.length() > 0)
							unlocked = unlocked + "|";
						
						unlocked = unlocked + scenarios[j].getSid();
					}
				}
			}
		}catch(Exception e){}
		
		// Tracker failures are ignored so they never stop the switch to Phrasebook.
		try{
			sendTrackerEvent("Language Preference", "User Language", preferred_lang);
			sendTrackerEvent("Language Preference", "Learn Language", lang);
			sendTrackerEvent("Language Pattern", preferred_lang, lang);
		}catch(Exception e){}
		
		// Clearing the task makes Phrasebook the only screen, so back from there does not return
		// here.
		Intent intent = new Intent(this, Phrasebook.class);
		intent.putExtra("start",false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK  | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
		slideInTransition();
	}
	
	private void updateUI(){}
	
	/**
	 * Created on the main thread, so its messages from installRunnable run on the main thread.
	 */
	public Handler downloadHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		Bundle data = msg.getData();
    		
    		// start=true means a source was found: the horizontal, non-cancelable download dialog
    		// is made once, reset to 0, and a new CheckSoundSizeTask is run with the paths and
    		// link from the message.
    		if(data.getBoolean("start")){
    			if(download_dialog == null){
        			download_dialog = new ProgressDialog(LanguageSetting.this);
            		download_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            		download_dialog.setCancelable(false);
    			}
        		download_dialog.setProgress(0);
        		
        		task = new CheckSoundSizeTask(data.getString("lang"), data.getString("zip_path"),
        			data.getString("sound_path"), data.getString("download_link"));
        		task.execute();
    		}else{
    			if(loading_dialog != null && loading_dialog.isShowing())
    				loading_dialog.cancel();
    		
    			Toast.makeText(LanguageSetting.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
    		}

    		super.handleMessage(msg);
    	}
    };

    /**
     * Takes a status text from the task's worker thread and, on the UI thread, swaps the loading
     * dialog for the download dialog with that text.
     */
    public Handler downloadProgressHandler = new Handler() {
    	public void handleMessage(final Message msg) {
    		String str_msg = msg.getData().getString("msg");
    		
    		final String final_msg = str_msg;
    		runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(loading_dialog != null && loading_dialog.isShowing())
						loading_dialog.cancel();
					
					if(download_dialog != null){
						download_dialog.setMessage(final_msg);
						download_dialog.show();
					}
				}
    		});

    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Downloads the sound archive when a link is given, unpacks it into the sound folder and
     * selects the language, reporting progress in the download dialog.
     */
    class CheckSoundSizeTask extends AsyncTask<Void, Integer, Boolean> {
        String lang, zip_path, sound_path, link, lang_prefix;
        
        public CheckSoundSizeTask(String lang, String zip_path, String sound_path, String download_link){
            this.lang = lang;
            this.sound_path = sound_path;
            link = download_link;
            // The prefix is the part before the first "_" or "-", as in installRunnable.
            lang_prefix = lang;
            
            if(lang.contains("_"))
            	lang_prefix = lang_prefix.substring(0, lang_prefix.indexOf("_"));
           	else if(lang_prefix.contains("-"))
           		lang_prefix = lang_prefix.substring(0, lang_prefix.indexOf("-"));
            // named by the prefix, as hasZipFile and getZipFile look it up
            this.zip_path = zip_path + lang_prefix + "_pic.jpg";
        }
        
        @Override
    	protected void onPreExecute() {
        	super.onPreExecute();
    	}

         /**
          * Returns true only when the archive, downloaded or already present, could be opened and
          * its extraction finished; any exception returns false.
          */
         protected Boolean doInBackground(Void... params) { 	
         	try{
         		File zip_file = new File(zip_path);
         		
         		int cpm_zip = getResources().getInteger(SharedClass.getResource(LanguageSetting.this,
 						lang_prefix+"_size_zipped", "integer"));
         		
         		// An empty link means the archive is already on the device, so the download and
         		// its statistics request are skipped.
         		if(link.length() > 0){
         			try{
         			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
             		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
         			
         			// The statistics request sends the package, GMT time, language, link host
         			// part, zipped size, country and a device id with model. Its errors are caught
         			// here, so it never blocks the download.
         			String id = Build.SERIAL != Build.UNKNOWN?Build.SERIAL:
     		    		Settings.Secure.getString(LanguageSetting.this.getContentResolver(), Settings.Secure.ANDROID_ID);
     		    
     		    String country = SharedClass.default_country;
     		    
     		   // The country is taken from the SIM when it is a two-letter code, else from the
     		   // network unless the phone is CDMA, else the stored default country.
     		   try{
     	    			TelephonyManager telManager = (TelephonyManager)LanguageSetting.this.getSystemService(Context.TELEPHONY_SERVICE);
     	    			String simCountryIso = telManager.getSimCountryIso();

     	    			if (simCountryIso != null && simCountryIso.length() == 2) 
     	    				country = simCountryIso.toUpperCase(Locale.US);
     	    			else if(telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA){
     	    				String networkCountryIso = telManager.getNetworkCountryIso();
     	    				
     	    				if (networkCountryIso != null && networkCountryIso.length() == 2) 
     	    					country = networkCountryIso.toUpperCase(Locale.US);
     	    			}
     	    		}catch (Exception e) {
     	    			e.printStackTrace();
     	    		}
     		   
     		   String manufacturer = Build.MANUFACTURER;
     		   String model = Build.MODEL;
     		   // Gives "Manufacturer Model", without repeating the maker when the model name
     		   // already starts with it.
     		   if (model.startsWith(manufacturer))
     		       model = SharedClass.capitalize(model);
     		   else
     		       model = SharedClass.capitalize(manufacturer) + " " + model;
     		    
     		   // If the link does not contain lang followed by "_pic.jpg", indexOf gives -1,
     		   // substring throws, and only this statistics request is skipped.
     		   HttpURLConnection connection = (HttpURLConnection)new URL(getString(R.string.cloud_stat)+ "package="+ getPackageName()
     		   +"&time="+ URLEncoder.encode(sdf.format(new Date()), "UTF-8")+ "&lang="+ lang+ "&domain="+ 
     		   URLEncoder.encode(link.substring(0,link.indexOf(lang+"_pic.jpg")), "UTF-8")+ "&size="+ cpm_zip +
     		   "&os=android"+ "&country="+ country+ "&id="+ URLEncoder.encode(id+ " "+ model, "UTF-8")).openConnection();
		
     		   connection.setReadTimeout(SharedClass.session_timeout );
     		   connection.setConnectTimeout(SharedClass.socket_timeout );
     		   connection.setRequestMethod("GET");
     		   connection.addRequestProperty("User-Agent",
     		     "Mozilla/5.0 "
     		       + System.getProperty("http.agent").substring(
     		         System.getProperty("http.agent").indexOf("(")));
     		    
     		   SharedClass.appendLog("Log response " + connection.getResponseCode());
         			}catch(Exception e){
         				e.printStackTrace();
         			}		
         			
         			// The file is written on a separate thread so this loop can poll its size; a
         			// response other than 200 returns false before any file is written.
         			URL url = new URL(link);
         			Thread download;
         			if(link.startsWith("https")){
         				HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                 		
                         urlConnection.setReadTimeout(SharedClass.session_timeout );
                         urlConnection.setConnectTimeout(SharedClass.socket_timeout );
                         urlConnection.setRequestMethod("GET");
                         urlConnection.addRequestProperty("User-Agent","Mozilla/5.0 "+ System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
                     	
                         if(HttpURLConnection.HTTP_OK != urlConnection.getResponseCode())
                         	return false;
                         
                         download = new Thread(new downloadRunnable(urlConnection, zip_path));
                         download.start();
         			}else{
	         			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	            		
	                    urlConnection.setReadTimeout(SharedClass.session_timeout );
	                    urlConnection.setConnectTimeout(SharedClass.socket_timeout );
	                    urlConnection.setRequestMethod("GET");
	                    urlConnection.addRequestProperty("User-Agent","Mozilla/5.0 "+ System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
	                	
	                    if(HttpURLConnection.HTTP_OK != urlConnection.getResponseCode())
	                    	return false;
	                    
	                    download = new Thread(new downloadRunnable(urlConnection, zip_path));
	                    download.start();
         			}

         			// Before polling, the dialog is set to show kilobytes out of the zipped size.
         			// With cpm_zip 5,242,880 bytes the maximum is 5120, and a 1,048,576-byte file
         			// shows 1024.
         			if(download_dialog != null){
						publishProgress(0);
						
						Bundle data = new Bundle();
						String msg = getString(R.string.downloading);
						data.putString("msg", msg);
						Message msgObj = new Message();
						msgObj.setData(data);
						
						download_dialog.setProgressNumberFormat("%1d KB / %2d KB");
						download_dialog.setMax((int)(cpm_zip*1.0/1024));
						downloadProgressHandler.sendMessage(msgObj);
					}
                    
 	                // Polls the file size without sleeping until it reaches cpm_zip or the writer
 	                // thread ends; a cancelled task returns false here.
 	                while(true){
 	                	publishProgress((int)(zip_file.length()*1.0/1024));
 	                	
 	                	if(isCancelled())
 	                 		return false;
 	                	
 	                	// a download that ends short, or fails, leaves an archive that will not open
 	                	if(zip_file.length() >= cpm_zip || !download.isAlive())
 	                		break;
 	                }
         		}
         		
         		// When installRunnable left no sound path, it is derived from the language; an
         		// empty result means no space and fails the task.
         		if(sound_path.length() == 0)
         			sound_path = SharedClass.setSoundPath(LanguageSetting.this, lang);

         		if(sound_path.length() == 0)
         			return false;
         		
         		if(download_dialog.isShowing())
    				download_dialog.cancel();
         		
         		// The sound folder is created with its parents if needed before extraction.
         		File sound_folder = new File(sound_path);
         		if (!sound_folder.exists()) 
         			sound_folder.mkdirs();
         		
         		int total_files = 0;
         		
         		// Opening the archive both counts its entries for the progress maximum and checks
         		// it is readable; an archive that will not open fails the task.
         		try{     		
         			ZipFile zipfile = new ZipFile(zip_path);
         			total_files = zipfile.size();
         			zipfile.close();
         		}catch(Exception e){
         			e.printStackTrace();
         			return false;
         		}

         		// The extraction runs on its own thread, and progress is the number of names in
         		// the sound folder against the entry count.
         		Thread unzip = new Thread(new unzipRunnable(zip_path, sound_path));
         		unzip.start();

         		if(download_dialog != null){
					publishProgress(0);
						
					Bundle data = new Bundle();
					String msg = getString(R.string.copying);
					data.putString("msg", msg);
					Message msgObj = new Message();
					msgObj.setData(data);
						
					downloadProgressHandler.sendMessage(msgObj);
					download_dialog.setMax(total_files);
					download_dialog.setProgressNumberFormat(null);
				}
         		
		        // Polls without sleeping until the folder holds as many names as the archive had
		        // entries or the extraction thread ends.
		        while(true){
		        	publishProgress((int)(sound_folder.list().length*1.0*1.0));
                	
                	if(isCancelled())
                 		return false;
                	
                	// folders and nested entries are not counted: the extraction's end also ends it
                	if(sound_folder.list().length >= total_files || !unzip.isAlive())
                		break;
                }
 	        	
         		return true;
         	}catch(Exception e){
         		e.printStackTrace();
         		return false;
         	}
         }
         
         /**
          * Runs on the UI thread, so the dialog is updated safely from the values published by the
          * polling loops.
          */
         @Override
         protected void onProgressUpdate(Integer... progress) {
        	 if(download_dialog != null)
        		 download_dialog.setProgress(progress[0]);
             super.onProgressUpdate(progress);
         }
         
         /**
          * On success the language is selected, which restarts Phrasebook; on failure
          * msg_download_error is shown and the screen stays.
          */
         @Override
         protected void onPostExecute(Boolean result) {
        	 if(download_dialog.isShowing())
	 				download_dialog.cancel();
         	
        	 if(result){
        		try{
        			selectLang(lang);
        		 }catch(Exception e){}
        	 }else
        		Toast.makeText(LanguageSetting.this, 
   						 getString(R.string.msg_download_error), Toast.LENGTH_SHORT).show();
        	 
             super.onPostExecute(result);
         }
     }
    
    /**
     * Decides how to install one language and always posts exactly one message to downloadHandler,
     * whose start flag says whether to go on.
     */
    private class installRunnable implements Runnable{
    	Context context;
    	String lang, lang_prefix;
		
		public installRunnable(Context context, String lang){
			this.context = context;
			this.lang = lang;
			lang_prefix = lang;
	            
			if(lang.contains("_"))
	         	lang_prefix = lang_prefix.substring(0, lang_prefix.indexOf("_"));
			else if(lang_prefix.contains("-"))
				lang_prefix = lang_prefix.substring(0, lang_prefix.indexOf("-"));
		}
		
		/**
		 * Empty strings mean "not found": an empty zip_path, sound_path or download_link is
		 * handled later by CheckSoundSizeTask.
		 */
		@Override
		public void run(){
			String zip_path = "", sound_path = "", errMsg = "", download_link = "";
			
			boolean isReady = false;
			// A local archive is ready only if a sound path can be set; an empty path means no
			// space.
			if(SharedClass.hasZipFile(context, lang)){
				zip_path = SharedClass.getZipFile(context, lang);
				sound_path = SharedClass.setSoundPath(context, lang);
				isReady = true;
				
				if(sound_path.length() == 0){
					isReady = false;
					errMsg = context.getString(R.string.msg_no_space);
				}
			}else{
				// Without a connection the install stops with error_internet.
				if(!SharedClass.checkConnection(context)){
					errMsg = getString(R.string.error_internet);
				}else{
					download_link = getDownloadLink(lang);
					
					SharedClass.appendLog(download_link);
					
					// When no link answers, a statistics request with domain FAIL is sent and the
					// install stops with msg_download_error.
					if(download_link.length() == 0){
						String manufacturer = Build.MANUFACTURER;
				        String model = Build.MODEL;
				        if (model.startsWith(manufacturer)) 
				        	model = SharedClass.capitalize(model);
				        else 
				        	model = SharedClass.capitalize(manufacturer) + " " + model;
					        
				        int cpm_zip = getResources().getInteger(SharedClass.getResource(LanguageSetting.this,
								lang_prefix+"_size_zipped", "integer"));
						
				        try{
				       	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				    	   sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				    	   
				    	   String id = Build.SERIAL != Build.UNKNOWN?Build.SERIAL:
				    		Settings.Secure.getString(LanguageSetting.this.getContentResolver(), Settings.Secure.ANDROID_ID);
				    
				    	   String country = SharedClass.default_country;
				    	   try{
				    			TelephonyManager telManager = (TelephonyManager)LanguageSetting.this.getSystemService(Context.TELEPHONY_SERVICE);
				    			String simCountryIso = telManager.getSimCountryIso();
	
				    			if (simCountryIso != null && simCountryIso.length() == 2) 
				    				country = simCountryIso.toUpperCase(Locale.US);
				    			else if(telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA){
				    				String networkCountryIso = telManager.getNetworkCountryIso();
				    				
				    				if (networkCountryIso != null && networkCountryIso.length() == 2) 
				    					country = networkCountryIso.toUpperCase(Locale.US);
				    			}
				    		}catch (Exception e) {
				    			e.printStackTrace();
				    		}
	
				    		try{
				        	   HttpURLConnection connection = (HttpURLConnection)new URL(getString(R.string.cloud_stat)+ "package="+ getPackageName()
				        	   +"&time="+ URLEncoder.encode(sdf.format(new Date()), "UTF-8")+ "&lang="+ lang+ "&domain="+ 
				        	   "FAIL"+ "&size="+ cpm_zip+
				        	   "&os=android"+ "&country="+ country+ "&id="+ URLEncoder.encode(id+ " "+ model, "UTF-8")).openConnection();
				
				        	   connection.setReadTimeout(SharedClass.session_timeout );
				        	   connection.setConnectTimeout(SharedClass.socket_timeout );
				        	   connection.setRequestMethod("GET");
				        	   connection.addRequestProperty("User-Agent",
				        	     "Mozilla/5.0 "
				        	       + System.getProperty("http.agent").substring(
				        	         System.getProperty("http.agent").indexOf("(")));
				        	    
				        	   SharedClass.appendLog("Log response " + connection.getResponseCode());
				    		}catch(Exception e){
				    			e.printStackTrace();
				    		}
			        	}catch(Exception e){
			    			e.printStackTrace();
			    		}
				        
						 // The same error text is sent whether or not the statistics request
						 // worked.
						 errMsg = getString(R.string.msg_download_error);
					}else{
						// setZipPath2 is tried when setZipPath gives nothing; in that case
						// sound_path stays empty and CheckSoundSizeTask derives it later.
						zip_path = SharedClass.setZipPath(context, lang);

						if(zip_path.length() == 0){
							zip_path = SharedClass.setZipPath2(context, lang);
							
							if(zip_path.length() == 0){
								errMsg = context.getString(R.string.msg_no_space);
								isReady = false;
							}else
								isReady = true;
						}else{
							// This overload takes the zip path too, so the sound folder is placed
							// alongside the chosen archive location.
							sound_path = SharedClass.setSoundPath(context, lang, zip_path);
							isReady = true;
						}
					}
				}
			}

			// The message carries every value CheckSoundSizeTask needs, plus the error text used
			// when start is false.
			Bundle data = new Bundle();
    		data.putBoolean("start", isReady);
    		data.putString("msg", errMsg);
    		data.putString("lang", lang);
    		data.putString("zip_path", zip_path);
    		data.putString("sound_path", sound_path);
    		data.putString("download_link", download_link);
    		Message msg = new Message();
    		msg.setData(data);
			
    		downloadHandler.sendMessage(msg);

		}
    }
    
	/**
	 * Copies a connection's body to a file; on any error it ends, leaving whatever was written,
	 * and the polling loop stops because the thread is no longer alive.
	 */
	private class downloadRunnable implements Runnable{
		URLConnection entity;
		String path;
		 
		public downloadRunnable(URLConnection entity, String path){
			this.entity = entity;
			this.path = path;
		}
		
		@Override
		public void run(){
			try{
				if(entity != null){
					entity.getContentLength();
					InputStream in = entity.getInputStream();
					OutputStream out = new FileOutputStream(path);
					 
					// Reads until end of stream, writing each chunk at once, so the file length
					// grows as the poller measures it.
					byte buf[] = new byte[20460];
					int len;
					
					while((len = in.read(buf)) != -1)
						out.write(buf, 0, len);

					out.flush();
					out.close();
					in.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Extracts an archive into destDir, skipping entries whose path would fall outside it.
	 */
	private class unzipRunnable implements Runnable{
		String path, destDir;
		 
		public unzipRunnable(String path, String destDir){
			this.path = path;
			this.destDir = destDir;
		}
		
		@Override
		public void run(){
			try{
				FileInputStream fis = new FileInputStream(path); 

		        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis)); 

		        ZipEntry ze;
		        int count;

		        byte[] buffer = new byte[1024];

		        // destDir and the entry name are joined by plain concatenation, so destDir must
		        // end with a separator: "/snd" with "a.mp3" gives "/snda.mp3", which fails the
		        // inside-folder check and is skipped.
		        while ((ze = zis.getNextEntry()) != null) {

		                String filename = ze.getName();
		                // An entry such as "../x" resolves outside destDir and is skipped.
		                if(!isInsideFolder(destDir, new File(destDir + filename))){
		                    zis.closeEntry();
		                    continue;
		                }
		                
		                // Directory entries are created with their parents; file entries are
		                // written directly, and a write error skips that file only.
		                if(ze.isDirectory())
		                    new File(destDir + filename).mkdirs();
		                 else {

		                    try{
		                        FileOutputStream fos = new FileOutputStream(destDir + filename);
		                        while ((count = zis.read(buffer)) != -1) 
		                            fos.write(buffer, 0, count);            

		                        fos.close();               
		                        zis.closeEntry();
		                    }catch (Exception e) {
		                         e.printStackTrace();
		                    }
		                }
		        }
		        zis.close();                            
			}catch (Exception e) {
		         e.printStackTrace();
		    }
		}
		
		/**
		 * Compares canonical paths, so "..", "." and links are resolved first; the added separator
		 * keeps "/snd2" from passing as inside "/snd".
		 */
		private boolean isInsideFolder(String folder, File file) throws IOException{
			String base = new File(folder).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		}
	}
	
	/**
	 * Returns the first URL answering 200, trying the server-listed links first and then
	 * array_cloud; an empty string means none answered.
	 */
	private String getDownloadLink(String lang){
		// Only the prefix is used, so "zh_Hans" and "zh_Hant" share one download.
		if(lang.contains("_"))
			lang = lang.substring(0, lang.indexOf("_"));
		else if(lang.contains("-"))
			lang = lang.substring(0, lang.indexOf("-"));
		
		// Each candidate is opened with "Connection: close"; a failure to connect moves on to the
		// next one.
		for(String conf:getDownloadLinks(this, lang)){
			try{
				SharedClass.appendLog(conf+" CLOUD");
				URL url = new URL(conf);
				
				if(conf.startsWith("https")){
					HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Connection", "close");
					urlConnection.connect();

					SharedClass.appendLog(conf+" "+urlConnection.getResponseCode());
					
					if(HttpURLConnection.HTTP_OK == urlConnection.getResponseCode())
						return conf;
				}else{
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Connection", "close");
					urlConnection.connect();

					SharedClass.appendLog(conf+" "+urlConnection.getResponseCode());
					
					if(HttpURLConnection.HTTP_OK == urlConnection.getResponseCode())
						return conf;
				}
				
			}catch(Exception e){}
		}
		
		// An array_cloud entry is normally followed by prefix + "_pic.jpg"; entries containing
		// "softlayer" or "dropbox" take a per-language string resource instead, with spaces
		// encoded as %20.
		for(String cloud:getResources().getStringArray(R.array.array_cloud)){
			try{				
				String conf = cloud + lang+"_pic.jpg";
				
				if(cloud.contains("softlayer"))
					conf = getResources().getString(SharedClass.getResource(LanguageSetting.this,"softlayer_"+lang, "string")).replace(" ", "%20");
				else if(cloud.contains("dropbox"))
					conf = getResources().getString(SharedClass.getResource(LanguageSetting.this,"dropbox_"+lang, "string")).replace(" ", "%20");
				
				SharedClass.appendLog(conf+" U");
				URL url = new URL(conf);
				
				if(conf.startsWith("https")){
					HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Connection", "close");
					urlConnection.connect();

					SharedClass.appendLog(conf+" "+urlConnection.getResponseCode());
					
					if(HttpURLConnection.HTTP_OK == urlConnection.getResponseCode())
						return conf;
				}else{
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestProperty("Connection", "close");
					urlConnection.connect();

					SharedClass.appendLog(conf+" "+urlConnection.getResponseCode());
					
					if(HttpURLConnection.HTTP_OK == urlConnection.getResponseCode())
						return conf;
				}
				
			}catch(Exception e){}
		}
		
		return "";
	}
	
	/**
	 * Asks cloud_download_link for the links of a language and the device's country; any failure
	 * or non-200 reply gives an empty array, so the caller falls back to array_cloud.
	 */
	public String[] getDownloadLinks(Context context, String lang){
		try{
			URL url = new URL(SharedClass.cloud_download_link+ "?lang="+ lang+ "&country_code="+ 
					SharedClass.getLocation(context)+ "&device_type=android");
			HttpURLConnection urlConnection;
			
			// The https case is cast to HttpsURLConnection, but both cases are used through
			// HttpURLConnection.
			if(url.getProtocol().equals("https"))
				urlConnection = (HttpsURLConnection) url.openConnection();
			else
				urlConnection = (HttpURLConnection) url.openConnection();
			
			urlConnection.setReadTimeout(SharedClass.session_timeout );
			urlConnection.setConnectTimeout(SharedClass.socket_timeout );
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 "+ System.getProperty("http.agent").substring(System.getProperty("http.agent").indexOf("(")));
			
			int responseCode = urlConnection.getResponseCode();
			SharedClass.appendLog(SharedClass.cloud_download_link+" "+responseCode);
			
			// The body is read as one link per line and blank lines are dropped.
			if(responseCode == HttpURLConnection.HTTP_OK){
				ArrayList<String> links = new ArrayList<String>();
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				String line;
				
				// One link per line, blank lines skipped
				while((line = reader.readLine()) != null){
					if(line.trim().length() == 0)
						continue;
					
					links.add(line);
				}
				
				String[] result = links.toArray(new String[links.size()]);
				SharedClass.appendLog(""+links);
				links.clear();
				return result;
			}
			
			return new String[0];
		}catch(Exception e){
			return new String[0];
		}
	}
	
}
