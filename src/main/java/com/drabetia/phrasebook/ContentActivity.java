/*
 * Shows phrasebook terms on a wearable as a two-dimensional pager: each row is one term, column 0
 * is a card with the term in the preferred and learned language, and later columns are action
 * pages such as favourites and speech practice. onCreate fills termbean_list in one of three
 * intent modes: a prefix search over unlocked scenarios, a pipe-separated list of term ids, or a
 * single scenario chosen by category and index. The window-insets callback records roundness,
 * screen height and density and then messages initHandler, which builds the adapter. Fragments
 * read those activity fields, plus fav and search, to lay out and fill their views. Spoken
 * attempts come back through onActivityResult and are scored by compareString as an index into
 * match_result.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.wearable.view.CardFragment;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ContentActivity extends Activity{
	/**
	 * Labels indexed by the 0, 1 or 2 score from compareString.
	 */
	String[] match_result;
	GridViewPager gridViewPager;
	DotsPageIndicator indicator;
	PagerAdapter pager_adapter;
	/**
	 * Stays -1 until the adapter has made a page, and is reset to -1 each time initHandler builds
	 * a new adapter; voice results are ignored while it is -1.
	 */
	private int selected_id=-1;
	ArrayList<TermBean> termbean_list;
	String learn_lang;
	String prefer_lang;
	boolean show_phonetic;
	boolean parental_control;
	boolean fav;
	/**
	 * True when the intent carried "word"; an empty result then closes the activity, and cards
	 * show the scenario title instead of the subscenario title.
	 */
	boolean search;
	/**
	 * Pixel height from the insets callback; fragments size their views as fractions of it.
	 */
	int screen_height;
	float density;
	boolean isRound = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pager makes its cards and items afresh, so the platform is not to restore these
		// inner-class fragments, which it cannot construct.
		if(savedInstanceState!=null)savedInstanceState.remove("android:fragments");
		super.onCreate(savedInstanceState);
		SharedClass.initBean(this);
		// initBean loads the shared phrase data; without it the activity closes before any layout
		// or list work.
		if(SharedClass.phrasebean==null){finish();return;}
		SharedClass.loadLangSetting(this);
		learn_lang = SharedClass.learn_lang;
		prefer_lang = SharedClass.prefer_lang;
		parental_control = SharedClass.parent_control;
		show_phonetic=SharedClass.show_phonetic;
		fav = false;
		search = false;
		match_result = getResources().getStringArray(R.array.array_match_result);
		// Created on the main thread, so handleMessage runs there. Insets are dispatched once the
		// window is attached, after onCreate has already filled termbean_list.
		initHandler = new Handler(){
			public void handleMessage(Message msg){
				if(search && termbean_list.size()==0){
					Toast.makeText(ContentActivity.this, R.string.no_results, Toast.LENGTH_SHORT).show();
					finish();
				}
				selected_id=-1;
				// array_menu2 supplies the keys for the action columns; column 0 is always the
				// card, so entry 0 is never used as an item.
				pager_adapter = new PagerAdapter(getResources().getStringArray(R.array.array_menu2), termbean_list, getFragmentManager());
				gridViewPager.setAdapter(pager_adapter);
			}
		};
		
		setContentView(R.layout.main_content);
		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		// The stub inflates a round or a square layout, so the pager and the indicator can only be
		// looked up here.
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				gridViewPager = (GridViewPager) findViewById(R.id.pager);
				indicator = (DotsPageIndicator) findViewById(R.id.indicator);
				indicator.setPager(gridViewPager);
			}
		});
		

			
		stub.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                // Let the stub apply the insets
                stub.onApplyWindowInsets(windowInsets);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                System.out.println("h="+displaymetrics.heightPixels+" ");

        		while(gridViewPager==null){}
            	isRound = windowInsets.isRound();
            	screen_height = displaymetrics.heightPixels;
            	density  = displaymetrics.density;
            	// Lifts the dots clear of the round edge by 50 dp, e.g. 100 px at density 2.
            	if(isRound)indicator.setPadding(0, 0, 0, (int)(50*density));
                // The adapter is built only after height, density and roundness are known, because
                // every fragment reads them while creating its view.
                initHandler.sendMessage(new Message());
                return windowInsets;
            }
        });

		// "word" takes precedence over "fav"; with neither, the intent must carry category and
		// scenario indexes.
		fav = getIntent().getBooleanExtra("fav", false);
		String word = getIntent().getStringExtra("word");
		termbean_list = new ArrayList<TermBean>();
		if(word != null){
			search = true;
			//search
			String unlock_list = getIntent().getStringExtra("unlock");
			
			for(int i=0; i<SharedClass.phrasebean.getCategoryBeanArray().length; i++){
				CategoryBean categoryBean = SharedClass.phrasebean.getCategoryBeanArray()[i];
				ScenarioBean[] scenario_list = categoryBean.getScenarioBeanArray();
				for(int s=0;s<scenario_list.length;s++){
					ScenarioBean cur_scenario = scenario_list[s];
					// A scenario is searched only if it is unlocked for learn_lang or its sid
					// occurs as a substring of the "unlock" extra.
					if(! (cur_scenario.getUnlock(learn_lang) || unlock_list.contains(cur_scenario.getSid())) )continue;
					SubScenarioBean[] subScenario_list = cur_scenario.getSubScenarioBeanArray();
					for(int j=0;j<subScenario_list.length;j++){
						for(int l=0;l<subScenario_list[j].getTermBeanArray().length;l++){
							TermBean termBean = subScenario_list[j].getTermBeanArray()[l];
							// Exceptional terms for this language pair are dropped. With parental
							// control on, only terms whose parent flag is "T" (any case) pass;
							// with it off, every term passes.
							if(SharedClass.isExceptional(this, termBean.getTid(), learn_lang, prefer_lang)){
								//skip exceptional phrase
							}else if(! ((parental_control && termBean.getParent().equalsIgnoreCase("T")) || !parental_control)){
								//filtered out by parental control
							} else {
								String title_prefer = termBean.getTitle(prefer_lang);
								String title_learn = termBean.getTitle(learn_lang);
								boolean add = false;
								// Matching is a case-insensitive prefix test, so "hel" matches
								// "Hello" but not "Oh hello". The reading is tried only when
								// neither title matches.
								if( title_prefer.toLowerCase().startsWith(word.toLowerCase())
								|| title_learn.toLowerCase().startsWith(word.toLowerCase())){
									add = true;
								}else if(SharedClass.hasReading(learn_lang)){
									String pinyin = termBean.getReading(learn_lang);
									if(pinyin.toLowerCase().startsWith(word.toLowerCase()))add = true;
									
								}
								if(add==true){
									termbean_list.add(termBean);
								}
							}
						}
					}
				}
			}
		}else if(fav){
			String list_str = getIntent().getStringExtra("list");
			// The id list is split on '|', e.g. "t1|t7" gives two ids. Terms are added in data
			// order, not list order, and each term is added once.
			String[] list = list_str.split("\\|");
			SubScenarioBean[] subScenario_list;
			TermBean termBean;
			for(int i=0; i<SharedClass.phrasebean.getCategoryBeanArray().length; i++){
				CategoryBean categoryBean = SharedClass.phrasebean.getCategoryBeanArray()[i];
				ScenarioBean[] scenario_list = categoryBean.getScenarioBeanArray();
				for(int j=0;j<scenario_list.length;j++){
					subScenario_list = scenario_list[j].getSubScenarioBeanArray();
					for(int k=0;k<subScenario_list.length;k++){
						for(int l=0;l<subScenario_list[k].getTermBeanArray().length;l++){
							termBean = subScenario_list[k].getTermBeanArray()[l];
							for(String tid:list){
								if(termBean.getTid().equals(tid)){
									termbean_list.add(termBean);
									break;
								}
							}
							// Each level of the nested loops stops once every listed id has been
							// found. If the list holds duplicate ids, the count never reaches
							// list.length and the whole tree is walked.
							if(termbean_list.size()==list.length)break;
						}
						if(termbean_list.size()==list.length)break;
					}
					if(termbean_list.size()==list.length)break;
				}
				if(termbean_list.size()==list.length)break;
			}
		}else{
			// Lists every term of one scenario, with the same exceptional and parental filtering
			// as search but no text match.
			int id = getIntent().getIntExtra("id", -1);
			int category = getIntent().getIntExtra("category", -1);
			SubScenarioBean[] subScenario_list = SharedClass.phrasebean.getCategoryBeanArray()[category].getScenarioBeanArray()[id].getSubScenarioBeanArray();
			for(int j=0;j<subScenario_list.length;j++){
				for(int l=0;l<subScenario_list[j].getTermBeanArray().length;l++){
					TermBean termBean = subScenario_list[j].getTermBeanArray()[l];
					if(SharedClass.isExceptional(this, termBean.getTid(), learn_lang, prefer_lang)){
						//skip exceptional phrase
					}else if(! ((parental_control && termBean.getParent().equalsIgnoreCase("T")) || !parental_control)){
						//filtered out by parental control
					} else {
						termbean_list.add(termBean);
					}
				}
			}			
		}
	}
	Handler initHandler;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// 100 is the request code used by the record action page.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			//voice recognition
			if(selected_id==-1)return;
			// The phrase scored is the one in the pager's current row.
			selected_id = gridViewPager.getCurrentItem().y;
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The recognizer is asked for at most one result, so only the first entry is read.
			String spokenText = thingsYouSaid.get(0);
			int result;
			String compareText = termbean_list.get(selected_id).getTitle(learn_lang);
			// For Chinese, the speech is compared with both the traditional and the simplified
			// title, and the better score wins.
			if(learn_lang.startsWith("zh")){
				result = Math.max(compareString(termbean_list.get(selected_id).getTitle("zh_Hant"), spokenText), 
						compareString(termbean_list.get(selected_id).getTitle("zh_Hans"), spokenText));
			}else result = compareString(compareText, spokenText);
			// The '%' in the score string is replaced by the label for the score.
			Toast.makeText(ContentActivity.this, getString(R.string.score).replace("%", match_result[result]), Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns 2 for a match, 1 for a near match and 0 otherwise. Titles with " | " or " / "
	 * alternatives are split and scored recursively, keeping the higher score; the remaining text
	 * is normalised and compared with SharedClass.similarity against a 0.7 threshold.
	 */
	private int compareString(String orginal_txt, String speak_txt){
		System.out.println(orginal_txt+" ||| "+speak_txt);
		// A case-insensitive match before any normalisation scores 2 at once.
		if(speak_txt.equalsIgnoreCase(orginal_txt)){
			//exact match
			return 2;
		}else if(orginal_txt.indexOf(" | ")>=0){
			// Only the first two alternatives are compared. Gender markers are removed, so "Thank
			// you (m) | Thank you (f)" is compared as "Thank you" twice.
			String str_list[] = orginal_txt.split("\\s\\|\\s");
			String str1 = str_list[0].replace("(m)", "").replace("(f)", "").trim();
			String str2 = str_list[1].replace("(m)", "").replace("(f)", "").trim();
			return Math.max(compareString(str1, speak_txt), compareString(str2, speak_txt));
		}else if(orginal_txt.indexOf(" / ")>=0){
			String str_list[] = orginal_txt.split(" / ");
			String str1 = str_list[0].trim();
			String str2 = str_list[1].trim();
			return Math.max(compareString(str1, speak_txt), compareString(str2, speak_txt));
		}else {
			orginal_txt = BCConvert.qj2bj(orginal_txt);
			orginal_txt = BCConvert.removePunctuation(orginal_txt);
			// When only one side contains spaces, its spaces are dropped and the score is capped
			// at 1. For example, "ni hao" against "nihao" gives similarity 1 and scores 1, not 2.
			if(orginal_txt.contains(" ") && !speak_txt.contains(" ")){
				double score = SharedClass.similarity(orginal_txt.replace(" ", ""), speak_txt);
				return score==1?1:score>=0.7?1:0;
			}else if(!orginal_txt.contains(" ") && speak_txt.contains(" ")){
				double score = SharedClass.similarity(orginal_txt, speak_txt.replace(" ", ""));				
				return score==1?1:score>=0.7?1:0;
			}else{
				// Both sides are spaced alike: similarity 1 scores 2, 0.8 scores 1, and 0.5 scores
				// 0.
				double score = SharedClass.similarity(orginal_txt, speak_txt);				
				return score==1?2:score>=0.7?1:0;
			}
		}
	}
	
	
	/**
	 * Rows are terms and columns are the card plus the action pages. Card fragments are cached per
	 * row in an array sized to the term list when the adapter is built.
	 */
	private class PagerAdapter extends FragmentGridPagerAdapter {
        String[] item_list;
        ArrayList<TermBean> term_list;
        View spacer;
        Fragment[] fragment_list;
 
        public PagerAdapter(String[] list, ArrayList<TermBean> dataset, FragmentManager fm) {
            super(fm);
            item_list = list;
            term_list = dataset;
            fragment_list = new Fragment[dataset.size()];
            
        }
 
        @Override
        public int getColumnCount(int row) {
            // In favourites mode the last menu entry gets no column.
            return fav?item_list.length-1:item_list.length;
        }
        @Override
        public int getRowCount() {
            return term_list.size();
        }
        
        @Override
        public Fragment  getFragment(int row, int col){
        	Fragment fragment;
            // Marks that a page has been made. The voice score and the favourite action read the
            // phrase of the pager's current row, not of a neighbouring page made in advance.
            selected_id = row;
            if(col==0){
            	// The cached card for the row is returned again instead of building a new one.
            	if(fragment_list[row]!=null){
            		fragment = fragment_list[row];
            	}else {
            		ContentCardFragment card = new ContentCardFragment(term_list.get(row));
            		fragment = card;
            		card.setCardGravity(Gravity.TOP);
            		card.setExpansionEnabled(true);
            		card.setExpansionDirection(CardFragment.EXPAND_DOWN);
            		card.setExpansionFactor(1);
            		card.setContentPadding(0, 0, 0, 0);
            		fragment_list[row]= fragment;
            	}
            }else{
            	// Action pages are not cached; each request makes a new fragment for that column's
            	// key.
            	fragment = new ItemFragment(item_list[col]);
            }
            
            return fragment;
        } 
    }
	
	
	/**
	 * Action page for one menu key; its label and icon are resolved by resource name from the key.
	 */
	class ItemFragment extends Fragment{
		String item;
		public ItemFragment(String item){
			super();
			this.item = item;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			System.out.println("onCreateContentView");
			View view;
			view = inflater.inflate(R.layout.menu_item1, container, false);
        	// The icon area is square, with its side 50% of the screen height on round screens and
        	// 60% otherwise, e.g. 160 or 192 px for a 320 px screen.
        	if(isRound){
        		view.findViewById(R.id.image_wrapper).setLayoutParams(new LinearLayout.LayoutParams((int)(screen_height*0.5f),(int)(screen_height*0.5f)));
        	}else{
        		view.findViewById(R.id.image_wrapper).setLayoutParams(new LinearLayout.LayoutParams((int)(screen_height*0.6f),(int)(screen_height*0.6f)));
            }
			
			TextView textView= (TextView)view.findViewById(R.id.text);
			
			if(isRound){
				textView.setPadding((int)(density*5), (int)(density*5), (int)(density*5), 0);
				// On round screens the text gets a small 5 dp inset and 5% smaller type.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize()*0.95f);
			}
			ImageView imageView = (ImageView)view.findViewById(R.id.action_image);
			// The label is the string "str_"+key. The icon takes two steps: the string "img_"+key
			// holds the name of the drawable.
			textView.setText(getResources().getIdentifier("str_"+item, "string", getPackageName()));
			imageView.setImageResource(getResources().getIdentifier(getString(getResources().getIdentifier("img_"+item, "string", getPackageName())), "drawable", getPackageName()));
			// Adds the current row's term id through MessageRunnable on a worker thread. The
			// handler is created in onClick on the main thread, so its toast runs there for any
			// message it receives.
			if(item.equals("favourite2")){
				view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Thread t = new Thread(new MessageRunnable(ContentActivity.this, "addfav", termbean_list.get(gridViewPager.getCurrentItem().y).getTid(), true, new Handler(){
							public void handleMessage(Message msg){
								Toast.makeText(ContentActivity.this, R.string.error_general, Toast.LENGTH_SHORT).show();
								super.handleMessage(msg);
							}
						}));
						t.start();
				    }
				});
			}else if(item.equals("record")){
				view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
			            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,  learn_lang);
			            intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{learn_lang});
			            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,  learn_lang);
			            intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,  learn_lang);
			            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
			            // Started from the host activity, so the result arrives in
			            // ContentActivity.onActivityResult with request code 100.
			            getActivity().startActivityForResult(intent, 100);
				    }
				});
			}
			return view;
		}
	}
	
	/**
	 * Card for one term: the preferred-language title at the top, the learned-language title and
	 * optional reading below. A tap plays the term's sound.
	 */
	class ContentCardFragment extends CardFragment{
		private Handler scrollDownHandler;
		private Handler resetHandler;
		boolean expanded=false;
		TermBean bean;
		
		public ContentCardFragment(TermBean bean){
			this.bean = bean;
		}
		
		@Override
		public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			System.out.println("onCreateContentView");
			View v = inflater.inflate(R.layout.card_item, container, false);
            // Round screens use their own layout in place of the one inflated first.
            if(isRound)v=inflater.inflate(R.layout.card_item_round, container, false);
            // Square screens give the wrapper 85% of the screen height. Round screens hide the
            // wrapper and pad the subscenario's parent 13% from the top instead.
            if(!isRound)v.findViewById(R.id.wrapper).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (screen_height*0.85f)));
            else {
                v.findViewById(R.id.wrapper).setVisibility(View.GONE);
                ((View)v.findViewById(R.id.subscenario).getParent()).setPadding(0, (int)(screen_height*0.13f), 0, (int)(5*density));
            }
            // The learned-language sound is played on a worker thread; any message to the handler
            // shows the generic error toast.
            v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Thread t = new Thread(new MessageRunnable(ContentActivity.this, "play",
			                bean.getSound(learn_lang), false, new Handler(){
                                public void handleMessage(Message msg){
			                        Toast.makeText(ContentActivity.this, R.string.error_general, Toast.LENGTH_SHORT).show();
			                        super.handleMessage(msg);
		                        }
                            }));
			        t.start();
				}
			});
			
			boolean go_work = true;
			// go_work is always true here, so this replaces the expansion factor of 1 that the
			// adapter set.
			if(go_work)setExpansionFactor(2);
			TextView subscenario_view = (TextView) v.findViewById(R.id.subscenario);
			// Favourites may come from many scenarios, so the subscenario line is hidden. Search
			// results show their scenario title instead.
			if(fav)subscenario_view.setVisibility(View.GONE);
			if(search){
				subscenario_view.setText(bean.getSubScenarioBean().getScenarioBean().getTitle(prefer_lang));
			}else{
				subscenario_view.setText(bean.getSubScenarioBean().getTitle(prefer_lang));
			}
			
			
			TextView text_view = (TextView) v.findViewById(R.id.word);
			String t_str,t_str_original;
			// t_str gets one line per " | " alternative, while t_str_original keeps the text as it
			// was for the "..." check.
			t_str=bean.getTitle(prefer_lang);
			t_str_original=bean.getTitle(prefer_lang);
			text_view.setText(t_str);
	        if(t_str.indexOf(" | ")>=0){
	        	t_str=t_str.replace(" | ", "\n");
	        }
	        // Flag "N" shows plain text, "R" colours every "..." gap, and "S" colours the whole
	        // text.
	        if(bean.getFlag().equals("N")){
				text_view.setText(t_str);
	        } else if(bean.getFlag().equals("R")){
	        	// Each pass finds the next "..." in the text not yet scanned and offsets it by
	        	// start_index. For "a ... b ...", the spans are 2–5 and then 8–11, because the
	        	// second search starts at offset 5 in " b ...".
	        	int w_index,index=t_str_original.indexOf("...");
	        	int start_index=0; 
	        	if(index> -1){
	        		String str =t_str;
					Spannable WordtoSpan = new SpannableString(t_str);
					while(str.indexOf("...")>-1){
						w_index=str.indexOf("...");
						WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.word_fontcolor_special)), start_index+w_index, start_index+w_index+("...").length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start_index+=w_index+"...".length();
						str = str.substring(w_index+"...".length());
					}
					text_view.setText(WordtoSpan);
				}else
	    			text_view.setText(t_str);
	        	} else if(bean.getFlag().equals("S")){
	        	text_view.setText(t_str);
	        	text_view.setTextColor(getResources()
		            	        		.getColor(R.color.word_fontcolor_special));
	        }
			TextView view_word = (TextView) v.findViewById(R.id.translate);
			TextView view_pinyin = (TextView) v.findViewById(R.id.reading);
			// The reading line is shown only when phonetics are enabled and the learned language
			// has readings.
			if(show_phonetic && SharedClass.hasReading(learn_lang))view_pinyin.setVisibility(View.VISIBLE);
			else
				view_pinyin.setVisibility(View.GONE);
			String translate,translate_pinyin;
			translate = bean.getTitle(learn_lang);			
			translate_pinyin = bean.getReading(learn_lang);
			
			if(bean.getFlag().equals("N")){
				view_word.setText(translate);
				view_pinyin.setText(translate_pinyin);
	        } else if(bean.getFlag().equals("R")){
	        	// Same gap colouring as the title, applied to the learned-language title.
	        	int w_index,index=translate.indexOf("...");
	        	int start_index=0; 
	        	if(index> -1){
	        		String str =translate;
					Spannable WordtoSpan = new SpannableString(translate);
					while(str.indexOf("...")>-1){
						w_index=str.indexOf("...");
						WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.word_fontcolor_special)), start_index+w_index, start_index+w_index+("...").length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start_index+=w_index+"...".length();
						str = str.substring(w_index+"...".length());
					}
					view_word.setText(WordtoSpan);
				}else
					view_word.setText(translate);
	        	
				// Same gap colouring, applied to the reading.
				index=translate_pinyin.indexOf("...");
				start_index=0; 
	        	if(index>-1){
	        		String str =translate_pinyin;
					Spannable WordtoSpan = new SpannableString(translate_pinyin);
					while(str.indexOf("...")>-1){
						w_index=str.indexOf("...");
						WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.word_fontcolor_special)), start_index+w_index, start_index+w_index+("...").length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						start_index+=w_index+"...".length();
						str = str.substring(w_index+"...".length());
					}
					WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.word_fontcolor_special)), index, index+("...").length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					view_pinyin.setText(WordtoSpan);
				} else
	        	view_pinyin.setText(translate_pinyin);
	        	
	        } else if(bean.getFlag().equals("S")){
	        	// Flag "S" colours both the learned title and the reading in full.
	        	view_word.setText(translate);
	        	view_word.setTextColor(getResources()
	            	        		.getColor(R.color.word_fontcolor_special));
	            view_pinyin.setText(translate_pinyin);
	            view_pinyin.setTextColor(getResources()
	            	        		.getColor(R.color.word_fontcolor_special));
	        }
		
			
			return v;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);
	        // Both handlers are created on the main thread, so the scroll calls they make run
	        // there.
	        scrollDownHandler = new Handler(){
	            @Override
	            public void handleMessage(Message msg){
	                scrollToBottom();
	            }
	        };
	        resetHandler = new Handler(){
	            @Override
	            public void handleMessage(Message msg){
	                scrollToTop();
	            }
	        };
		}
		/**
		 * Posts a scroll to the top through resetHandler. It depends on onActivityCreated having
		 * created that handler.
		 */
		public void reset(){
			resetHandler.sendMessage(new Message());
		}
	}
	
	
}
