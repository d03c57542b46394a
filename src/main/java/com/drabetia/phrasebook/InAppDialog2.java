/*
 * Shows a premium upgrade screen with up to three choices (watch an ad, buy one language, buy all
 * languages) and sends the choice back to the calling activity. The choice goes back as an
 * "action" int (1, 3 or 2) plus any "scenario" extra, through setResult(RESULT_OK) and finish().
 * Visibility, labels and prices come from intent extras: has_ads, lang, currency, price/price_num
 * and price2/price_num2. Back and the home button return RESULT_OK with empty extras, so the
 * caller sees no "action" key. On non-large screens a one-shot layout listener grows the title and
 * buttons to fill the scroll area.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class InAppDialog2 extends DialogActivityClass{
	
	int view_h = 0;
	/**
	 * Becomes false only when the caller passes has_ads=false; it then hides the watch-ad button
	 * and, on large screens, locks orientation.
	 */
	boolean normal = true;
	@Override
	public void onCreate(Bundle savedInstanceState){
		// The locale is captured here only when the activity is recreated and SharedClass has not
		// captured it yet; onConfigurationChanged refreshes the same fields on every change.
		if(!SharedClass.get_default_lang && savedInstanceState != null){
			SharedClass.default_lang = Locale.getDefault().toString();
			SharedClass.default_country = Locale.getDefault().getCountry();
			SharedClass.get_default_lang = true;
		}
		super.onCreate(savedInstanceState);
		
		// Enabled from the start, so it replaces the default back handling; the returned bundle is
		// empty, which tells the caller no purchase option was picked.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			
            @Override
            public void handleOnBackPressed() {
            	Intent output_b = new Intent();
        		Bundle result = new Bundle();
        		output_b.putExtras(result);
        		setResult(RESULT_OK, output_b);
                finish();
                SharedClass.slideOutTransition(InAppDialog2.this, true);
            }
        });
		
		// The extra defaults to true, so a caller that omits has_ads gets the normal screen with
		// the watch-ad button.
		if(!getIntent().getBooleanExtra("has_ads", true)){
			normal = false;
		}
		
		setContentView(R.layout.iap_dialog);
		
		if(!normal && isLarge)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		
		setContentView(R.layout.iap_dialog);
		
		setActionBar();
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.clear_new);
		
		// The parent of content_area must be a CoordinatorLayout, or this cast throws.
		applyEdgeToEdge((CoordinatorLayout) findViewById(R.id.content_area).getParent(), findViewById(R.id.content_area));
		
		setTitle(getString(R.string.upgrade_to_premium));
		
		// The parrot icon is decoded from resources and wrapped in a circular drawable.
		RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icon_parrot));
		dr.setCircular(true);
		((ImageView) findViewById(R.id.icon)).setImageDrawable(dr);
		
		// Each option button shares one layout with bottom_text, desc, details and price fields. A
		// text is uppercased by reading it back after setText(resource), because uppercasing needs
		// the resolved string.
		View view = findViewById(R.id.btn_watch_ad);
		
		TextView bottom_text = (TextView) view.findViewById(R.id.bottom_text);
		bottom_text.setText(R.string.ads_unlock);
		bottom_text.setVisibility(View.VISIBLE);
		bottom_text.setText(bottom_text.getText().toString().toUpperCase());
		
		TextView desc_text = (TextView) view.findViewById(R.id.desc);
		desc_text.setText(R.string.one_time);
		desc_text.setVisibility(View.VISIBLE);
		
		TextView details = (TextView) view.findViewById(R.id.details);
		details.setText(R.string.trial);
		details.setVisibility(View.VISIBLE);
		details.setText(details.getText().toString().toUpperCase());
		
		TextView price = (TextView) view.findViewById(R.id.price);
		price.setText(R.string.free);
		price.setVisibility(View.VISIBLE);
		// Watch-ad choice returns action 1.
		view.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent output_b = new Intent();
					Bundle result = new Bundle();
					result.putInt("action", 1);
                	if(getIntent().getStringExtra("scenario") != null){
    					SharedClass.appendLog("openScenario "+getIntent().getStringExtra("scenario"));
						result.putString("scenario", getIntent().getStringExtra("scenario"));
					}
					output_b.putExtras(result);
					setResult(RESULT_OK, output_b);
					finish();
				}
			});
		
		if(!normal)
			view.setVisibility(View.GONE);
		
		view = findViewById(R.id.btn_upgrade_single);
		// An absent or empty currency keeps the default locale's currency; a non-empty code must
		// be one that Currency.getInstance accepts, or it throws.
		String currencyString = "";
		if(getIntent().getStringExtra("currency") != null)
			currencyString = getIntent().getStringExtra("currency");
		NumberFormat defaultFormat = NumberFormat.getCurrencyInstance();
		if(currencyString.length() > 0)
			defaultFormat.setCurrency(Currency.getInstance(currencyString));
		
		// Zero means the price is unknown: the button keeps the "check price" text and no savings
		// line is built.
		double price_perlang = 0;
		double price_all = 0;
		double price_single = 0;
		// The single-language option appears only when the caller names a language.
		if(getIntent().getStringExtra("lang") == null){
			view.setVisibility(View.GONE);
		}else{
			TextView price_text = (TextView) view.findViewById(R.id.price);
			price_text.setText(R.string.check_price);
			// A non-empty price2 string marks price_num2 as valid; the number is shown in the
			// chosen currency.
			if(getIntent().getStringExtra("price2") != null && !getIntent().getStringExtra("price2").equals("")){
				price_single = getIntent().getDoubleExtra("price_num2",0);
				price_text.setText(defaultFormat.format(price_single));
			}
			price_text.setVisibility(View.VISIBLE);
			
			TextView desc = (TextView) view.findViewById(R.id.desc);
			desc.setText(getString(R.string.upgrade_price).replace("%", ""));
			desc.setVisibility(View.VISIBLE);
			
			TextView bottom_text2 = (TextView) view.findViewById(R.id.bottom_text);
			bottom_text2.setText(R.string.promo_text);
			bottom_text2.setVisibility(View.VISIBLE);
			bottom_text2.setText(bottom_text2.getText().toString().toUpperCase());
			
			TextView details2 = (TextView) view.findViewById(R.id.details);
			// The language name is looked up from the first two letters, lowercased, plus "_name":
			// "fr_FR" becomes the string resource "fr_name". A lang shorter than two characters
			// makes substring throw.
			details2.setText(getString(SharedClass.getResource(this, getIntent().getStringExtra("lang").substring(0,2).toLowerCase()+"_name", "string")));
			details2.setVisibility(View.VISIBLE);
			details2.setText(details2.getText().toString().toUpperCase());
			
			view.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						Intent output_b = new Intent();
						Bundle result = new Bundle();
						// Single-language purchase returns action 3.
						result.putInt("action", 3);
						if(getIntent().getStringExtra("scenario") != null){
							SharedClass.appendLog("openScenario "+getIntent().getStringExtra("scenario"));
							result.putString("scenario", getIntent().getStringExtra("scenario"));
						}
						output_b.putExtras(result);
						setResult(RESULT_OK, output_b);
						finish();
					}
				});
		}
		
		view = findViewById(R.id.btn_upgrade_all);
		price = (TextView) view.findViewById(R.id.price);
		price.setText(R.string.check_price);
		// A non-empty price string marks price_num as valid.
		if(getIntent().getStringExtra("price") != null && !getIntent().getStringExtra("price").equals("")){
			String price_str = getIntent().getStringExtra("price");
			price_all = getIntent().getDoubleExtra("price_num",0);
		}
		// The bundle price is spread over every entry in array_language_product: 20.00 over 10
		// entries gives 2.00 per language.
		price_perlang = price_all / getResources().getStringArray(R.array.array_language_product).length;
		
		SharedClass.appendLog(price_all+" "+price_perlang+" "+getResources().getStringArray(R.array.array_language_product).length);
		
		price.setText(R.string.check_price);
		if(price_all > 0)
			price.setText(defaultFormat.format(price_all));
		price.setVisibility(View.VISIBLE);
		
		TextView desc = (TextView) view.findViewById(R.id.desc);
		desc.setText(getString(R.string.upgrade_price).replace("%", "").trim());
		desc.setVisibility(View.VISIBLE);
		
		bottom_text = (TextView) view.findViewById(R.id.bottom_text);
		bottom_text.setText(R.string.promo_text);
		// Saving of the all-languages bundle per language against a single language
		if(price_perlang > 0 && price_single > 0){
			bottom_text.setText(getString(R.string.save).replace("%", String.format("%.0f", (1.0 - price_perlang / price_single) * 100.0)+"%")+" | "+defaultFormat.format(price_perlang)+" "+getString(R.string.discount));
		}
		bottom_text.setVisibility(View.VISIBLE);
		bottom_text.setText(bottom_text.getText().toString().toUpperCase());
		
		TextView details1 = (TextView) view.findViewById(R.id.details);
		TextView price_desc = (TextView) view.findViewById(R.id.price_desc);
		
		details1.setText(R.string.all_lang);
		details1.setVisibility(View.VISIBLE);
		details1.setText(details1.getText().toString().toUpperCase());
		// The all-languages button has no price description line.
		price_desc.setVisibility(View.GONE);
		
		view.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent output_b = new Intent();
					Bundle result = new Bundle();
					// All-languages purchase returns action 2.
					result.putInt("action", 2);
					if(getIntent().getStringExtra("scenario") != null){
						SharedClass.appendLog("openScenario "+getIntent().getStringExtra("scenario"));
						result.putString("scenario", getIntent().getStringExtra("scenario"));
					}
					output_b.putExtras(result);
					setResult(RESULT_OK, output_b);
					finish();
				}
			});
		
		// The three feature rows each get a theme-tinted icon, a title and a description.
		view = findViewById(R.id.btn_feature1);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		SharedClass.setTint(this, icon, R.drawable.feature_anything, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
		
		icon.setVisibility(View.VISIBLE);
		TextView icon_desc = (TextView) view.findViewById(R.id.icon_desc);
		icon_desc.setText(R.string.feature1_title);
		icon_desc.setVisibility(View.VISIBLE);
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		text1.setText(R.string.feature1_desc);
		text1.setVisibility(View.VISIBLE);
		
		view = findViewById(R.id.btn_feature2);
		icon = (ImageView) view.findViewById(R.id.icon);
		SharedClass.setTint(this, icon, R.drawable.feature_noads, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
		
		icon.setVisibility(View.VISIBLE);
		icon_desc = (TextView) view.findViewById(R.id.icon_desc);
		icon_desc.setText(R.string.feature2_title);
		icon_desc.setVisibility(View.VISIBLE);
		text1 = (TextView) view.findViewById(R.id.text1);
		text1.setText(R.string.feature2_desc);
		text1.setVisibility(View.VISIBLE);
		
		view = findViewById(R.id.btn_feature3);
		icon = (ImageView) view.findViewById(R.id.icon);
		SharedClass.setTint(this, icon, R.drawable.feature_offline, R.color.theme_color, R.color.theme_color, R.color.theme_color, false);
		icon.setVisibility(View.VISIBLE);
		icon_desc = (TextView) view.findViewById(R.id.icon_desc);
		icon_desc.setText(R.string.feature3_title);
		icon_desc.setVisibility(View.VISIBLE);
		text1 = (TextView) view.findViewById(R.id.text1);
		text1.setText(R.string.feature3_desc);
		text1.setVisibility(View.VISIBLE);
		
		text1 = (TextView) findViewById(R.id.desc_title);
		text1.setText(R.string.about_premium);
		text1.setText(text1.getText().toString().toUpperCase());
		
		// Large screens keep the heights from the layout file.
		if(!isLarge){
			// Stretch the title and the three buttons to fill the scroll area once it is laid out
			getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout(){
						try{
							// The listener is removed first, so the height changes below, which
							// trigger another layout pass, do not run it again. The older
							// removeGlobalOnLayoutListener is the fallback when the newer method
							// is missing.
							getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}catch(NoSuchMethodError | Exception e){
							getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						
						// total_h is the usable height: the scroll view's height minus the
						// wrapper's top and bottom padding.
						float total_h = 1f * findViewById(R.id.content_scroll).getHeight() - findViewById(R.id.content_wrapper).getPaddingTop() - findViewById(R.id.content_wrapper).getPaddingBottom();
						SharedClass.appendLog(total_h+" total_h");
						
						// The title takes 40% of total_h minus the padding again: with total_h
						// 1000 and padding 20 + 20, content_index0 = 400 - 40 = 360.
						int content_index0 = (int) (total_h * 0.4f - findViewById(R.id.content_wrapper).getPaddingTop() - findViewById(R.id.content_wrapper).getPaddingBottom());
						// Heights are only raised, never reduced, so content taller than its share
						// keeps its natural height.
						if(findViewById(R.id.title_wrapper).getHeight() < content_index0){
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.title_wrapper).getLayoutParams();
							params.height = content_index0;
							findViewById(R.id.title_wrapper).setLayoutParams(params);
						}
						
						// The rest is split into three equal parts, less padding: (1000 - 360) / 3
						// - 40 = 173 for each button wrapper.
						int content_index = (int) ((total_h - content_index0) / 3f - findViewById(R.id.content_wrapper).getPaddingTop() - findViewById(R.id.content_wrapper).getPaddingBottom());
						if(findViewById(R.id.btn_watch_ad).findViewById(R.id.btn_wrapper).getHeight() < content_index){
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.btn_watch_ad).findViewById(R.id.btn_wrapper).getLayoutParams();
							params.height = content_index;
							findViewById(R.id.btn_watch_ad).findViewById(R.id.btn_wrapper).setLayoutParams(params);
						}
						if(findViewById(R.id.btn_upgrade_single).findViewById(R.id.btn_wrapper).getHeight() < content_index){
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.btn_upgrade_single).findViewById(R.id.btn_wrapper).getLayoutParams();
							params.height = content_index;
							findViewById(R.id.btn_upgrade_single).findViewById(R.id.btn_wrapper).setLayoutParams(params);
						}
						if(findViewById(R.id.btn_upgrade_all).findViewById(R.id.btn_wrapper).getHeight() < content_index){
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.btn_upgrade_all).findViewById(R.id.btn_wrapper).getLayoutParams();
							params.height = content_index;
							findViewById(R.id.btn_upgrade_all).findViewById(R.id.btn_wrapper).setLayoutParams(params);
						}
					}
				});
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onDestroy(){
		SharedClass.appendLog("InAppDialog Destroy ");
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is logged; no result is handled here.
		SharedClass.appendLog("code "+requestCode);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// The locale fields are refreshed on every configuration change, so SharedClass follows a
		// locale switch made while this screen is open.
		SharedClass.default_lang = Locale.getDefault().toString();
		SharedClass.default_country = Locale.getDefault().getCountry();
		SharedClass.get_default_lang = true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case android.R.id.home:
				// The up button goes through the back dispatcher, so it returns the same empty
				// result as the back key.
				getOnBackPressedDispatcher().onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
