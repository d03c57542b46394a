/*
 * Shows a scrollable list of phrase terms on a watch, inside a one-row GridViewPager whose first
 * column is the list and whose further columns are action pages such as favourite and record.
 * onCreate builds termbean_list in one of two ways: from one scenario's sub-scenarios, chosen by
 * intent extras and filtered by exceptions and parental control, or from a "|"-separated
 * favourites id list. Tapping a row stores selected_id, expands the row with its translation and
 * plays its sound; the action columns only exist while that selected row is on screen. The record
 * page starts speech recognition with request code 100, and onActivityResult scores the spoken
 * text with compareString into an index of match_result.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ContentActivity2 extends Activity
{
    
    /**
     * Result messages indexed by compareString's score of 0, 1 or 2, so the resource array needs
     * at least three entries.
     */
    String[] match_result;
    /**
     * Index into termbean_list of the chosen row, or -1 when none; read by the pager's column
     * count, the row adapter and the speech result handler.
     */
    private int selected_id = -1;
    String learn_lang;
    String prefer_lang;
    
    GridViewPager gridViewPager;
    DotsPageIndicator indicator;
    ListView listview;
    ContentAdapter content_adapter;
    PagerAdapter pager_adapter;
    ArrayList<TermBean> termbean_list;
    boolean show_phonetic;
    boolean parental_control;
    /**
     * isRound and h are filled by the insets listener before the pager adapter is created, and
     * later size the action images and pick the row layout.
     */
    boolean isRound = false;
    /**
     * True when the list came from the "list" extra; it also makes the pager offer one action
     * column fewer.
     */
    boolean fav;
    int h;
    
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
	super.onCreate(savedInstanceState);
	
	SharedClass.initBean(this);
	
	// When the phrase data could not be loaded, the activity ends before any layout is set.
	if(SharedClass.phrasebean == null){
	    finish();
	    return;
	}
	
	// Language and display settings are copied into fields once here; the adapters read these
	// copies rather than SharedClass.
	SharedClass.loadLangSetting(this);
	learn_lang = SharedClass.learn_lang;
	prefer_lang = SharedClass.prefer_lang;
        parental_control = SharedClass.parent_control;
        show_phonetic = SharedClass.show_phonetic;
	fav = false;
	
	match_result = getResources().getStringArray(R.array.array_match_result);
	
	setContentView(R.layout.main_content);

	final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
	// Fills gridViewPager and indicator once the round or square layout is inflated; the insets
	// listener below waits on gridViewPager being set.
	stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
	    @Override
	    public void onLayoutInflated(WatchViewStub stub) {
		gridViewPager = (GridViewPager) findViewById(R.id.pager);
		
		indicator = (DotsPageIndicator) findViewById(R.id.indicator);
		indicator.setPager(gridViewPager);
	    	indicator.setDotFadeWhenIdle(false);

	    }
	});
	// Records the screen shape and display height, then installs a new pager adapter, so isRound
	// and h are already set when any page is instantiated.
	stub.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        	
        	stub.onApplyWindowInsets(insets);
        	
        	DisplayMetrics displaymetrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        	
                int h = displaymetrics.heightPixels;
                System.out.println("h="+h+" ");
                
                if (insets.isRound()) {
                    // Layout for round watch
                    isRound = true;
                    ContentActivity2.this.h = h;
                    
                } else {
                    // Layout for square watch
                    isRound = false;
                    ContentActivity2.this.h = h;
                }

                // Wait until the layout has been inflated
                while(gridViewPager == null){
                    
                }
                
        	// A new adapter rebuilds the list page, so any earlier selection is dropped each time
        	// insets are applied.
        	selected_id = -1;
        	
        	// Each array_menu2 entry names a column; column 0 is always the list, and other
        	// columns look up "str_" and "img_" resources by that name.
        	pager_adapter = new PagerAdapter(getResources().getStringArray(R.array.array_menu2));
        	gridViewPager.setAdapter(pager_adapter);
               
                return insets;
            }
        });
	
        fav = getIntent().getBooleanExtra("fav", false);
	termbean_list = new ArrayList<TermBean>();
	
	if(!fav){
	    // Both extras index directly into the bean arrays, so callers must pass a valid category
	    // and scenario id.
	    int id = getIntent().getIntExtra("id", -1);
    	    int category = getIntent().getIntExtra("category", -1);
    	    
    	    SubScenarioBean[] subScenario_list = SharedClass.phrasebean.getCategoryBeanArray()[category].getScenarioBeanArray()[id].getSubScenarioBeanArray();
    	    
    	    
    	    for(int j=0;j<subScenario_list.length;j++){
    		for(int l = 0; l < subScenario_list[j].getTermBeanArray().length; l++){
    		    TermBean termBean = subScenario_list[j].getTermBeanArray()[l];
    		    
    		    // A term is kept when it is not exceptional for the language pair and, with
    		    // parental control on, only when its parent flag is "T" in any case; with control
    		    // off every non-exceptional term is kept.
    		    if(!SharedClass.isExceptional(this, termBean.getTid(), learn_lang, prefer_lang)){
    			if((parental_control && termBean.getParent().equalsIgnoreCase("T")) || !parental_control){
    			    termbean_list.add(termBean);
    			}
    		    }
    		}
    	    }
	}else{
	    // The extra holds term ids separated by "|"; split takes a regex, so the pipe is escaped.
	    // The resulting list follows the bean tree's order, not the order of the ids.
	    String list_str = getIntent().getStringExtra("list");
	    
	    String[] list = list_str.split("\\|");
	    
	    CategoryBean[] category_list = SharedClass.phrasebean.getCategoryBeanArray();
	    for(int i=0;i<category_list.length;i++){
		ScenarioBean[] scenario_list = category_list[i].getScenarioBeanArray();
		for(int j=0;j<scenario_list.length;j++){
		    SubScenarioBean[] subScenario_list = scenario_list[j].getSubScenarioBeanArray();
		    for(int k=0;k<subScenario_list.length;k++){
			for(int l = 0; l < subScenario_list[k].getTermBeanArray().length; l++){
			    TermBean termBean = subScenario_list[k].getTermBeanArray()[l];
			    
			    for(String tid : list){
				if(termBean.getTid().equals(tid)){
				    termbean_list.add(termBean);
				    break;
				}
				
			    }
			    
			    // The search stops at every nesting level once one term per id has been found;
			    // duplicate ids keep the count below list.length, so the whole tree is then
			    // scanned.
			    if(termbean_list.size() == list.length){
				break;
			    }
			}
			if(termbean_list.size() == list.length){
			    break;
			}
		    }
		    if(termbean_list.size() == list.length){
			break;
		    }
		}
		if(termbean_list.size() == list.length){
		    break;
		}
	    }
	}
	
    }
    
   
    
    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data )
    {
	// 100 is the request code the record page uses.
	if ( requestCode == 100 ) {
	    // 辨識成功
	    if ( resultCode == RESULT_OK ) {
		
		// A recognition result that arrives with no row selected is ignored.
		if(selected_id == -1){
        	    return;
        	}
		
		//取得語音轉文字結果
		List<String> results = data.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS );
		// The request asks for at most one result, so only the first candidate is compared.
		String spokenText = results.get( 0 );
		int max = 0;
		String compareText = termbean_list.get(selected_id).getTitle(learn_lang);
		// For any "zh" learning language both traditional and simplified titles are scored and the
		// better score wins, so either script is accepted.
		if(learn_lang.startsWith("zh")){
		    max = Math.max(compareString(termbean_list.get(selected_id).getTitle("zh_Hant"), spokenText),
                               compareString(termbean_list.get(selected_id).getTitle("zh_Hans"), spokenText));
		}else{
		    max = compareString(compareText, spokenText);
		}
		
		// The score 0, 1 or 2 picks the message shown.
		Toast.makeText(this, match_result[max], Toast.LENGTH_SHORT).show();
		
		
		
	    }
	    // 發生錯誤時，秀出錯誤訊息
	    else if ( resultCode != 0 ) {
		// resultCode 0 is RESULT_CANCELED, so a cancelled recognition shows nothing and every
		// other failure shows the general error.
		Toast.makeText( this, this.getString(R.string.error_general), Toast.LENGTH_SHORT ).show();
	    }
	}
	super.onActivityResult( requestCode, resultCode, data );
    }
    
    /**
     * Scores spoken text against a title: 2 for an exact or fully similar match, 1 for similarity
     * of at least 0.7, 0 otherwise. Titles holding alternatives are split, each part is scored
     * recursively and the best part score is kept.
     */
    private int compareString(String orginal_txt, String speak_txt){
	
	int max = 0;
    	
    	System.out.println(orginal_txt+" ||| "+speak_txt);
    	
    	// Case-insensitive equality counts as a full match before any normalising.
    	if(speak_txt.equalsIgnoreCase(orginal_txt)){
    	    max = 2;
    	}else if(orginal_txt.indexOf(" | ") >= 0){
    	    // Alternatives separated by " | " have "(m)" and "(f)" markers removed, so "hello (m)
    	    // | hi (f)" is scored as "hello" and as "hi"; only the first two parts are compared.
    	    String[] str_list = orginal_txt.split("\\s\\|\\s");
    	    
    	    String str1_orign = str_list[0].replace("(m)", "").replace("(f)", "").trim();
    	    String str2_orign = str_list[1].replace("(m)", "").replace("(f)", "").trim();
    	    
    	    max = Math.max(compareString(str1_orign, speak_txt), compareString(str2_orign, speak_txt));
    	}else if(orginal_txt.indexOf(" / ") >= 0){
    		// " / " alternatives are split the same way, but their markers are kept.
    		String[] str_list = orginal_txt.split(" / ");
        	    
        	    String str1_orign = str_list[0].trim();
        	    String str2_orign = str_list[1].trim();
        	    
        	    max = Math.max(compareString(str1_orign, speak_txt), compareString(str2_orign, speak_txt));
        	
    	}else{
    	    double match;
    	    // The title passes through BCConvert.qj2bj and removePunctuation before the similarity
    	    // test; the spoken text is not normalised.
    	    String str_orign = BCConvert.removePunctuation(BCConvert.qj2bj(orginal_txt));
    	    
    	    // When only one side contains spaces, the spaces are stripped from that side, and the
    	    // score is capped at 1 even for similarity 1.0; for example "ni hao" against "nihao"
    	    // gives 1.
    	    if(str_orign.contains(" ") && !speak_txt.contains(" ")){
    		match = SharedClass.similarity(str_orign.replace(" ", ""), speak_txt);
    		
    		if(match == 1.0){
        	    	max = 1;
        	    }else if(match >= 0.7){
        		max = 1;
        	    }else{
        		max = 0;
        	    }
    		
    	    }else if(!str_orign.contains(" ") && speak_txt.contains(" ")){
    		match = SharedClass.similarity(str_orign, speak_txt.replace(" ", ""));
    		
    		if(match == 1.0){
        	    	max = 1;
        	    }else if(match >= 0.7){
        		max = 1;
        	    }else{
        		max = 0;
        	    }
    	    }else{
    		// With matching spacing, similarity 1.0 gives 2, 0.75 gives 1 and 0.6 gives 0.
    		match = SharedClass.similarity(str_orign, speak_txt);
    		
    		if(match == 1.0){
        	    	max = 2;
        	    }else if(match >= 0.7){
        		max = 1;
        	    }else{
        		max = 0;
        	    }
    	    }
    	}
    	
    	return max;
    }
    
    
    
    /**
     * A single-row pager whose column count grows from 1 to the menu size while a selected list
     * row is visible.
     */
    private class PagerAdapter extends GridPagerAdapter{
	
	String[] item_list;
	View spacer;
	
	public PagerAdapter(String[] list){
	    item_list = list;
	}
	
	@Override
	public int getColumnCount(int row) {
	    // Until a row is selected and the list page exists, only the list column is offered.
	    if(selected_id == -1 || listview == null){
		return 1;
            }else{
            	// Scrolling the selected row off screen collapses the pager back to one column;
            	// the scroll listener rebinds the indicator so it picks up the change.
            	if(listview.getFirstVisiblePosition() <= selected_id && listview.getLastVisiblePosition() >= selected_id){
            	    if(!fav){
            	    	return item_list.length;
            	    }else{
            		// In favourites mode the last menu entry is left out of the column count, so
            		// its page is never reached.
            		return item_list.length-1;
            	    }
            	    
            	}else{
            	    return 1;
            	}
            }
	}

	@Override
	public int getRowCount() {
	    return 1;
	}
	
	    @Override
	    protected Object instantiateItem(ViewGroup container, final int row, final int col) {
		
		View view;
		
		// Column 0 is the list page; each time it is instantiated, new adapter, listview and
		// spacer objects replace the fields the other listeners use.
		if(col == 0){
		    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_page3, container, false);
		    spacer = view.findViewById(R.id.spacer);
		    content_adapter = new ContentAdapter(getApplicationContext(), termbean_list);
		    listview = (ListView) view.findViewById(R.id.list);
		    listview.setAdapter(content_adapter);
		    
		    listview.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			    
			    
			}

			@Override
			public void onScrollStateChanged(AbsListView view,
				int scrollState) {
			    
			    System.out.println("onScrollStateChanged");
			    // Rows are redrawn when scrolling starts or stops, since the column count and the
			    // expanded row depend on what is visible.
			    if ( content_adapter != null ) {
				content_adapter.notifyDataSetChanged();
			    }
			    
			    if(indicator != null && gridViewPager != null){
				indicator.setPager(gridViewPager);
		                indicator.setDotFadeWhenIdle(false);
		                
		                if(spacer != null){
        			    // The spacer appears only on square screens while action columns exist.
        			    if(getColumnCount(0) > 1 && !isRound){
        				spacer.setVisibility(View.VISIBLE);
        			    }else{
        				spacer.setVisibility(View.GONE);
        			    }
        			}
			    }		    
		            
			    
			}});
		    
		    listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			    // Clicking the row that is already selected skips the re-render, but the sound
			    // below still plays.
			    if ( content_adapter != null && selected_id != position ) {
				content_adapter.setSelectId(position);
				content_adapter.notifyDataSetChanged();
				listview.setSelection(position);
			    }
			    
			    if(indicator != null && gridViewPager != null){
				    indicator.setPager(gridViewPager);
			            indicator.setVisibility(View.VISIBLE);
			            indicator.setDotFadeWhenIdle(false);
			    }
			    
			    if(spacer != null){
				if(getColumnCount(0) > 1 && !isRound){
				    spacer.setVisibility(View.VISIBLE);
				}else{
				    spacer.setVisibility(View.GONE);
				}
			    }
			    
			    // Playback runs on a background thread through MessageRunnable with "play" and the
			    // learning-language sound; its handler only passes messages to the default
			    // handling.
			    Thread t = new Thread(new MessageRunnable(ContentActivity2.this, "play", termbean_list.get(position).getSound(learn_lang), false, new Handler(){
                        
                        		@Override
                        	        public void handleMessage(Message msg) {
                        		    super.handleMessage(msg);
                        		}
                        	      }));
			    t.start();
			}
		    });
		    
		    listview.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
		        @Override
		        public WindowInsets onApplyWindowInsets(final View v, WindowInsets insets) {
		        	
		            listview.onApplyWindowInsets(insets);
		            
		            // Applying insets to the list scrolls it back to its first row.
		            listview.setSelectionFromTop(0,0);
		            
		            return insets;
		        }
	            });
		    
		}else{
		    view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_item1, container, false);
		    // The image wrapper is a square sized from display height: with h = 320 it is 160
		    // pixels on round screens and 192 on square ones.
		    if(isRound){
			view.findViewById(R.id.image_wrapper).setLayoutParams(
			       new LinearLayout.LayoutParams((int)((ContentActivity2.this.h)*0.5F), (int)((ContentActivity2.this.h)*0.5F)));
		    }else{
			view.findViewById(R.id.image_wrapper).setLayoutParams(
			       new LinearLayout.LayoutParams((int)((ContentActivity2.this.h)*0.6F), (int)((ContentActivity2.this.h)*0.6F)));
		    }
		    TextView textView = (TextView) view.findViewById(R.id.text);
		    ImageView imageView = (ImageView) view.findViewById(R.id.action_image);
		    
		    textView.setText(getResources().getIdentifier("str_"+item_list[col], "string", getPackageName()));
		    // The image is found in two steps: the "img_" string resource holds the name of the
		    // drawable to load.
		    imageView.setImageResource(getResources().getIdentifier(getString(getResources().getIdentifier("img_"+item_list[col], "string", getPackageName())), "drawable", getPackageName()));
		    
		    if(item_list[col].equals("favourite2")){
			view.setOnClickListener(new View.OnClickListener(){

			    @Override
			    public void onClick(View v) {
				// Adds the selected term's id with "addfav"; the handler shows the general error
				// toast for every message it receives. A selected row is always present here,
				// because action pages only exist while one is visible.
				Thread t = new Thread(new MessageRunnable(ContentActivity2.this, "addfav", termbean_list.get(selected_id).getTid(), true, new Handler(){
                            
                            		@Override
                            	        public void handleMessage(Message msg) {
                            		    
                            		    Toast.makeText(ContentActivity2.this, R.string.error_general, Toast.LENGTH_SHORT).show();
                            		    super.handleMessage(msg);
                            		}
                            	      }));
                                t.start();
				
			    }
			    
			});
		    }else if(item_list[col].equals("record")){
			view.setOnClickListener(new View.OnClickListener(){

			    @Override
			    public void onClick(View v) {
				
				// Asks the system recognizer for one free-form result in the learning language;
				// the answer comes back through onActivityResult with request code 100.
				Intent intent = new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
				intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM );
				intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE, learn_lang );
				intent.putExtra( "android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{learn_lang} );
				intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, learn_lang );
				intent.putExtra( RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, learn_lang );
				intent.putExtra( RecognizerIntent.EXTRA_MAX_RESULTS, 1 );
				//開始進行語音辨識
				startActivityForResult( intent, 100 );
			    }
			    
			});
		    }
		    
		}
		
		
		
		container.addView(view);
		return view;
	    }
	    
	    @Override
	    protected void destroyItem(ViewGroup container, int row, int col, Object view) {
		container.removeView((View) view);
	    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    return (view == object);
	}
	    
    }
    
    /**
     * Builds list rows from the shared term list, and expands the row at selected_id to show its
     * translation in the learning language.
     */
    private class ContentAdapter extends ArrayAdapter<TermBean>
    {
	
	private ArrayList<TermBean> mDataset;
	private final Context mContext;
        private final LayoutInflater mInflater;
        private Typeface select_font;
        private Typeface normal_font;

	public ContentAdapter ( Context context, ArrayList<TermBean> dataset )
	{
	    super( context, R.id.name, dataset );
	    mContext = context;
	    mInflater = LayoutInflater.from( context );
	    mDataset = dataset;
	    normal_font = Typeface.create ( "sans-serif-condensed-light", Typeface.NORMAL );
	}

	@Override
	public int getCount ()
	{
	    // A null dataset is treated as an empty list.
	    return mDataset != null ? mDataset.size() : 0;
	}
	    

	@Override
	@SuppressWarnings ( "deprecation" )
	public View getView ( final int position, View convertView, ViewGroup parent_view )
	{
	    View v = convertView;

	    final TermBean t = mDataset.get( position );

	    if ( t != null ) {
		if ( v == null ) {
		    if(isRound){
			v = mInflater.inflate( R.layout.list_item3_round, parent_view, false );
		    }else{
			v = mInflater.inflate( R.layout.list_item3, parent_view, false );
		    }
		}else{
		    // A recycled row may have been the expanded one, so its child panel, colour and
		    // typeface are reset before reuse.
		    v.findViewById(R.id.child).setVisibility(View.GONE);
		    TextView text_view = (TextView) v.findViewById( R.id.name );
		    text_view.setTextColor(mContext.getResources().getColor(R.color.word_fontcolor));
		    text_view.setTypeface(normal_font, Typeface.NORMAL);
		}
		
		TextView text_view = (TextView) v.findViewById( R.id.name );
		
		ImageView imageView = (ImageView) v.findViewById(R.id.circle);
		
		// Term types 0 to 4 colour the circle with five section colours and any other type uses
		// the sixth; the circle's drawable must be a GradientDrawable for the cast to work.
		if ( t.getType() == 0 ) {
		    ((GradientDrawable) imageView.getDrawable()).setColor(getResources().getColor(R.color.section_color_1));
		}else if ( t.getType() == 1 ) {
		    ((GradientDrawable) imageView.getDrawable()).setColor(getResources().getColor(R.color.section_color_2));
		}else if ( t.getType() == 2 ) {
		    ((GradientDrawable) imageView.getDrawable()).setColor(getResources().getColor(R.color.section_color_3));
		}else if ( t.getType() == 3 ) {
		    ((GradientDrawable) imageView.getDrawable()).setColor(getResources().getColor(R.color.section_color_4));
		}else if ( t.getType() == 4 ) {
		    ((GradientDrawable) imageView.getDrawable()).setColor(getResources().getColor(R.color.section_color_5));
		}else{
		    ((GradientDrawable) imageView.getDrawable()).setColor(getResources().getColor(R.color.section_color_6));
		}
		
		String t_str = mDataset.get(position).getTitle(prefer_lang);
		// An unmodified copy is kept because t_str may have " | " replaced by a line break below,
		// while the "..." check reads the original.
		String t_str_original = mDataset.get(position).getTitle(prefer_lang);
		
		text_view.setText( t_str );
		
		if(t_str.indexOf(" | ") >= 0){
		    t_str = t_str.replace(" | ", "\n");
		}
		
		// Flag "N" shows plain text, "R" colours each "..." and "S" colours the whole text; any
		// other flag keeps the text set earlier with " | " intact.
		if(t.getFlag().equals("N")){
		    text_view.setText( t_str );
		}else if(t.getFlag().equals("R")){
		    
		    if(t_str_original.indexOf("...") > -1){
			Spannable WordtoSpan = new SpannableString(t_str);
			int start_index = 0; 
			int w_index; 
					
			// Each pass colours one "..." and cuts the string after it while start_index keeps the
			// offset; for "a...b..." the spans cover 1 to 4 and then 5 to 8.
			while(t_str.indexOf("...") > -1){
					
			    w_index = t_str.indexOf("...");
	    				 
			    WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.word_fontcolor_special)), start_index+w_index, (start_index+w_index+"...".length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    
			    start_index = start_index+w_index+"...".length();
			    t_str = t_str.substring(w_index+"...".length());
			}
			
			text_view.setText(WordtoSpan);
			
		    }else{
			text_view.setText( t_str );
		    }
		}else if(t.getFlag().equals("S")){
		    text_view.setText( t_str );

		    text_view.setTextColor(mContext.getResources().getColor(R.color.word_fontcolor_special));
		}
		
		
		
		
		// Only the selected position is expanded, so at most one row shows its translation.
		if ( selected_id == position ) {
		    selectView ( position, v );
		}
		
	    }

	    return v;
	    
	}
	
	/**
	 * Writes the activity's selected_id, which is the same value the pager and speech handler
	 * read.
	 */
	public void setSelectId ( int id )
        {
            selected_id = id;
        }
        
        /**
         * Shows the child panel with the learning-language title and reading, applying the same
         * flag rules the row title uses.
         */
        public void selectView ( int id, View v )
        {
            if(id != -1){
        	TermBean t = mDataset.get( id );
                
                // set text to screen
        	v.findViewById(R.id.child).setVisibility(View.VISIBLE);
                TextView view_word = (TextView) v.findViewById( R.id.translate );
                TextView view_pinyin = (TextView) v.findViewById( R.id.reading );
                
                // The reading line is shown only when phonetics are enabled and SharedClass
                // reports a reading for the learning language.
                if(show_phonetic && SharedClass.hasReading(learn_lang)){
        	    view_pinyin.setVisibility(View.VISIBLE);
                }else{
        	    view_pinyin.setVisibility(View.GONE);
                }
                      
                String translate = t.getTitle(learn_lang);
                String translate_pinyin = t.getReading(learn_lang);
                
                if(t.getFlag().equals("N")){
                	
        			    view_word.setText(translate);
		        	    view_pinyin.setText(translate_pinyin);
                		
        		}else if(t.getFlag().equals("R")){
        		    if(translate.indexOf("...") > -1){
				Spannable WordtoSpan = new SpannableString(translate);
				
				int start_index = 0; 
				int w_index; 
						
				while(translate.indexOf("...") > -1){
						
				    w_index = translate.indexOf("...");
		    				 
				    WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.word_fontcolor_special)), start_index+w_index, (start_index+w_index+"...".length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    
				    start_index = start_index+w_index+"...".length();
				    translate = translate.substring(w_index+"...".length());
			         }
							
				view_word.setText(WordtoSpan);
			    }else{
			    	view_word.setText(translate);
			    }
        		    
        		    // The reading gets the same "..." highlighting as the translation, through its
        		    // own loop and offset.
        		    int index = translate_pinyin.indexOf("...");
			    if(index > -1){
				Spannable WordtoSpan = new SpannableString(translate_pinyin);
							
				int start_index = 0; 
				int w_index; 
									
				while(translate_pinyin.indexOf("...") > -1){
						
				    w_index = translate_pinyin.indexOf("...");
		    				 
				    WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.word_fontcolor_special)), start_index+w_index, (start_index+w_index+"...".length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    
				    start_index = start_index+w_index+"...".length();
				    translate_pinyin = translate_pinyin.substring(w_index+"...".length());
				 }
				      
				 WordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.word_fontcolor_special)), index, (index+"...".length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				 view_pinyin.setText(WordtoSpan);
			    }else{
			    	view_pinyin.setText(translate_pinyin);
			    }
        		    
        		}else if(t.getFlag().equals("S")){
        		    view_word.setText(translate);

        		    view_word.setTextColor(mContext.getResources().getColor(R.color.word_fontcolor_special));
        		    
        		    view_pinyin.setText(translate_pinyin);
        		    view_pinyin.setTextColor(mContext.getResources().getColor(R.color.word_fontcolor_special));
        		}
                
                TextView text_view = (TextView) v.findViewById( R.id.name );
                // The row's name is set bold to mark it as selected; getView resets recycled rows
                // to the normal font.
                text_view.setTypeface(select_font, Typeface.BOLD);
            }
        	
        }
	
    }
    
}
