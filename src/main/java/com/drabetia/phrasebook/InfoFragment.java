/*
 * Shows one web page in a WebView, picked by the "target" argument. "facebook", "twitter" and
 * "instagram" load the matching SharedClass page and set the activity title; any other or absent
 * target loads the default link string resource. onCreateView inflates the layout and keeps the
 * WebView, and onActivityCreated then configures it and loads the page. The options menu offers
 * back, forward and reload, with back and forward enabled from the WebView's history.
 */
package com.drabetia.phrasebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InfoFragment extends FragmentClass{
	
	WebView webview;
	/**
	 * True from onCreate until the first onActivityCreated, so the layout listener is added only
	 * once per fragment creation.
	 */
	boolean create = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		create = true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
        // Default page, kept when target is null or matches none of the three names.
        String url = getActivity().getString(R.string.bravolol_link);
        if(getArguments().getString("target") != null){
            if(getArguments().getString("target").equals("facebook")){
                url = SharedClass.fbPage;
                getActivity().setTitle("Facebook");
            }else if(getArguments().getString("target").equals("twitter")){
                url = SharedClass.twitPage;
                getActivity().setTitle("Twitter");
            }else if(getArguments().getString("target").equals("instagram")){
                url = SharedClass.instagram_page;
                getActivity().setTitle("Instagram");
            }
        }
		WebSettings settings = webview.getSettings();
        settings.setUserAgentString("silly_that_i_have_to_do_this");
        // Zoom controls and JavaScript are turned on for the loaded page.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an outside browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
       	if(create){
        	// The listener removes itself on the first layout pass and does nothing else.
        	parent_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
        			@Override
        			public void onGlobalLayout(){
        				try{
        					parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        				}catch(Exception e){
                            
        				}
        			}
        		});
        }
        create = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.info, container, false);
		// The root view is kept in parent_view for the layout listener added in onActivityCreated.
		parent_view = view;
		
		webview = (WebView) view.findViewById(R.id.web_content);
		
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.info, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		// Before onCreateView the WebView is null, so both navigation items stay disabled.
		if(webview != null){
			if(webview.canGoForward()){
				menu.findItem(R.id.goforward).setEnabled(true);
			}else{
				menu.findItem(R.id.goforward).setEnabled(false);
			}
			if(webview.canGoBack()){
				menu.findItem(R.id.goback).setEnabled(true);
			}else{
				menu.findItem(R.id.goback).setEnabled(false);
			}
		}else{
			menu.findItem(R.id.goforward).setEnabled(false);
			menu.findItem(R.id.goback).setEnabled(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Every item, known or not, is reported as handled by returning true; home is passed to
		// the activity's back dispatcher.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.goback:
				webview.goBack();
				break;

			case R.id.goforward:
				webview.goForward();
				break;
				
			case R.id.reload:
				webview.reload();
				break;
			case android.R.id.home:
				getActivity().getOnBackPressedDispatcher().onBackPressed();
		}
		return true;
	}
	

}
