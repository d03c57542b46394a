/*
 * Shows a watch home screen as a one-row pager: column 0 holds the scenario list and the other
 * columns are menu tiles named by R.array.array_menu. onCreate registers a local receiver for
 * ACTION_SEND broadcasts, then sends an "init" request to connected nodes on a background thread.
 * Either the receiver's "init" reply or the request's fallback handler reaches initHandler.
 * initHandler hides the progress view, stores the unlock list, builds scenariobean_list with
 * initList and attaches the pager adapter. Later "list", "learn_lang", "prefer_lang" and "fav"
 * broadcasts rebuild or refresh these views through the shared fields init, unlock_list,
 * center_pos and fav_work.
 */
package com.drabetia.phrasebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MainActivity extends Activity {
    WearableListView listView;
    GridViewPager gridViewPager;
    DotsPageIndicator indicator;
    View progress;
    /**
     * Display density, read in the insets listener and used to turn dp figures into pixels. For
     * example, 50 dp at density 2.0 becomes 100 px.
     */
    float density;
    /**
     * Screen height in pixels. Tile images are sized as a fraction of it, so a 320 px screen with
     * factor 0.5 gives a 160 px square.
     */
    int screenHeight;
    /**
     * Stays false until the insets listener runs, so views built before then use the square-screen
     * sizes.
     */
    boolean isRound = false;
    ScenarioAdapter adapter;
    PagerAdapter pagerAdapter;
    ArrayList<ScenarioBean> scenariobean_list;
    /**
     * Set by initHandler. The init fallback handler checks it so that it does nothing once a reply
     * has arrived, and the layout listener checks it to hide the progress view late.
     */
    boolean init = false;
    /**
     * True while a "fav" request is pending, so extra taps on the favourites row start no second
     * request. It is cleared by the receiver's "fav" branch or by the request's error handler.
     */
    boolean fav_work = false;
    /**
     * Unlock data from the "init", "list" or "learn_lang" broadcasts. initList tests each scenario
     * id against it with String.contains, and voice search forwards it to ContentActivity.
     */
    String unlock_list = "";
    /**
     * Kept in a field so onDestroy unregisters the same instance that was registered.
     */
    MessageReceiver messageReceiver;

    @Override
    protected void onDestroy() {
        // A new screen registers its own receiver; this one must not outlive its views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedClass.getPreferences(this);
        IntentFilter messageFilter = new IntentFilter(Intent.ACTION_SEND);
        messageReceiver = new MessageReceiver();
        // The receiver is registered before the init request thread starts, so an "init" broadcast
        // sent in answer has a receiver to reach.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);
        setContentView(R.layout.main);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // gridViewPager, indicator and progress stay null until this listener runs, which is why
        // initHandler and the receiver null-check them.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                gridViewPager=(GridViewPager)findViewById(R.id.pager);
                indicator=(DotsPageIndicator)findViewById(R.id.indicator);
                indicator.setPager(gridViewPager);
                progress=findViewById(R.id.progress);
                // If initHandler already ran, it found progress null and could not hide it, so the
                // progress view is hidden here instead.
                if(init)progress.setVisibility(View.GONE);
                System.out.println("round2="+isRound);
            }
        });
        stub.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                stub.onApplyWindowInsets(insets);
                // Insets give the real screen shape; isRound and the metrics below feed every size
                // choice made later.
                isRound = insets.isRound();
                System.out.println("round="+isRound);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                screenHeight = displaymetrics.heightPixels;
                density = displaymetrics.density;
                // wait until the stub layout has been inflated
                while(gridViewPager==null){

                }
                if(isRound){
                    // On round screens the page dots are lifted 50 dp above the bottom edge, for
                    // example 100 px at density 2.0.
                    indicator.setPadding(0, 0, 0, (int)(50*density));
                }
                return insets;
            }
        });
        // The request runs on its own thread because MessageRunnable blocks. This Handler is
        // created on the main thread, so handleMessage runs there. The final true starts a
        // 30-second timer, so this handler fires after 30 s, or at once when there is no client or
        // no connected node.
        Thread t=new Thread(new MessageRunnable(this, "init", "", false, new Handler() {
            public void handleMessage(Message msg) {
                // Fallback without a reply: initHandler receives an empty list, so only scenarios
                // unlocked by their own flag are shown. A later "init" reply runs initHandler
                // again and rebuilds the list.
                if(!init){
                    Bundle b=new Bundle();
                    b.putString("list", "");
                    Message m=new Message();
                    m.setData(b);
                    initHandler.sendMessage(m);
                }
                super.handleMessage(msg);
            }
        },true));
        t.start();
        SharedClass.initBean(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 is the one the search tile passes to startActivityForResult. With
        // EXTRA_MAX_RESULTS set to 1, the first result is the only one requested.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String spokenText = results.get(0);
            // ContentActivity receives the spoken words and the current unlock list, rather than a
            // scenario id.
            Intent intent=new Intent(this, ContentActivity.class);
            intent.putExtra("word", spokenText);
            intent.putExtra("unlock", unlock_list);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created as a field while the activity is built on the main thread, so both the receiver's
     * "init" path and the fallback path run this code on the main thread.
     */
    Handler initHandler=new Handler(){
        public void handleMessage(Message msg) {
            init=true;
            // The stub may not have inflated the progress view yet; it then hides it itself.
            if(progress!=null)progress.setVisibility(View.GONE);
            unlock_list=msg.getData().getString("list");
            // Language settings are loaded first because initList and the pager read
            // SharedClass.learn_lang.
            SharedClass.loadLangSetting(MainActivity.this);
            initList();
            // The pager is attached only if the stub layout has already been inflated.
            if(gridViewPager!=null){
                gridViewPager.setVisibility(View.VISIBLE);
                pagerAdapter=new PagerAdapter(getResources().getStringArray(R.array.array_menu));
                gridViewPager.setAdapter(pagerAdapter);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Refills scenariobean_list in place. ScenarioAdapter keeps a reference to this same list, so
     * clearing it instead of replacing it lets notifyDataSetChanged show the new contents.
     */
    private void initList(){
        int i,j;
        ScenarioBean[] scenario_list;
        if(scenariobean_list==null){
            scenariobean_list=new ArrayList<ScenarioBean>();
        }
        else{
            scenariobean_list.clear();
        }
        // If phrasebean is null, the list stays empty, without even the favourites row.
        if(SharedClass.phrasebean!=null){
            // Index 0 is an empty placeholder for the favourites row. The adapter and the click
            // listener treat position 0 apart from all others.
            scenariobean_list.add(new ScenarioBean());
            CategoryBean[] category_list=SharedClass.phrasebean.getCategoryBeanArray();
            for(i=0;i<category_list.length;i++){
                scenario_list=category_list[i].getScenarioBeanArray();
                for(j=0;j<scenario_list.length;j++){
                    // With no learning language set, every scenario is listed. Otherwise a
                    // scenario is listed if its own unlock flag for that language is set or its
                    // sid appears in unlock_list. For example, with learn_lang "fr", a scenario
                    // whose getUnlock("fr") is false and whose sid is "s12" is listed only if
                    // unlock_list contains "s12".
                    if(SharedClass.learn_lang.equals("")||
                            scenario_list[j].getUnlock(SharedClass.learn_lang)||
                            unlock_list.contains(scenario_list[j].getSid())){
                        // Records the category index; it is later sent as the "category" extra and
                        // drives the row's colour.
                        scenario_list[j].setCategory(i);
                        // Scenarios are added in category order and then in scenario order, after
                        // the favourites placeholder.
                        scenariobean_list.add(scenario_list[j]);
                    }
                }
            }
        }
    }

    /*********************
     * Grid View Pager
     ********************/
    private class PagerAdapter extends GridPagerAdapter {
        /**
         * Menu keys. Each key is mapped by name to a "str_" string and an "img_" string resource.
         */
        String[] item_list;

        public PagerAdapter(String[] item_list) {
            this.item_list=item_list;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public int getColumnCount(int row) {
            // With no learning language, one column shows the settings prompt; otherwise there is
            // one column per menu key.
            return SharedClass.learn_lang.equals("")?1:item_list.length;
        }

        @Override
        protected Object instantiateItem(ViewGroup container, int row, int col) {
            View view;
            TextView textView;
            // Column 0 becomes the scenario list only when a learning language is set, so
            // item_list[0] is then never shown as a tile.
            if(col==0&&!SharedClass.learn_lang.equals("")){
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_page, container, false);
                // A new adapter is created each time column 0 is built, replacing the field that
                // the receiver notifies.
                adapter=new ScenarioAdapter(getApplicationContext(),scenariobean_list);
                // Get the list component from the page layout
                listView = (WearableListView) view.findViewById(R.id.list);
                listView.setGreedyTouchMode(true);
                // Assign an adapter to the list
                listView.setAdapter(adapter);
                // The list starts centred on its first row, so the stored centre is reset to
                // match.
                center_pos=0;
                listView.setClickListener(new WearableListView.ClickListener() {
                    @Override
                    public void onClick(WearableListView.ViewHolder itemHolder) {
                        if(SharedClass.learn_lang.equals("")){
                            Toast.makeText(MainActivity.this, R.string.error_settings, Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // The tag is the adapter position set in onBindViewHolder. A value
                            // above 0 is a scenario, and 0 is the favourites row.
                            if(Integer.parseInt(itemHolder.itemView.getTag().toString())>0){
                                ScenarioBean bean=scenariobean_list.get(Integer.parseInt(itemHolder.itemView.getTag().toString()));
                                Intent intent=new Intent(MainActivity.this, ContentActivity.class);
                                intent.putExtra("id", bean.getPos());
                                // Sends the category index that initList recorded on the bean.
                                intent.putExtra("category", bean.getCategory());
                                startActivity(intent);
                            }
                            else{
                                if(!fav_work){
                                    fav_work=true;
                                    // Asks connected nodes for favourites. The answer arrives as a
                                    // "fav" broadcast. This request has no timer, so its handler
                                    // fires only when there is no client or no connected node.
                                    Thread t=new Thread(new MessageRunnable(MainActivity.this, "fav", "", false, new Handler() {
                                        public void handleMessage(Message msg) {
                                            Toast.makeText(MainActivity.this, R.string.no_favourite, Toast.LENGTH_SHORT).show();
                                            fav_work=false;
                                            super.handleMessage(msg);
                                        }
                                    }));
                                    t.start();
                                }
                            }
                        }
                    }

                    @Override
                    public void onTopEmptyRegionClick() {

                    }
                });
                listView.addOnScrollListener(new WearableListView.OnScrollListener() {
                    @Override
                    public void onAbsoluteScrollChange(int i) {

                    }

                    @Override
                    public void onScroll(int i) {

                    }

                    @Override
                    public void onScrollStateChanged(int i) {

                    }

                    @Override
                    public void onCentralPositionChanged(int i) {
                        // Recorded so the receiver can tell whether the centred row still exists
                        // after the list is rebuilt.
                        center_pos=i;
                    }
                });
            }
            else{
                // Tile layout with two image wrappers; exactly one of them is made visible below.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_item1, container, false);
                if(SharedClass.learn_lang.equals("")){
                    view.findViewById(R.id.image_wrapper).setVisibility(View.GONE);
                    view.findViewById(R.id.image_wrapper2).setVisibility(View.VISIBLE);
                    if(isRound){
                        // Prompt image sizes are 0.3 of the screen height on round screens and 0.4
                        // on square ones. For example, a 320 px screen gives 96 px or 128 px.
                        view.findViewById(R.id.image_wrapper2).setLayoutParams(new LinearLayout.LayoutParams((int)(0.3f*screenHeight), (int)(0.3f*screenHeight)));
                    }
                    else{
                        view.findViewById(R.id.image_wrapper2).setLayoutParams(new LinearLayout.LayoutParams((int)(0.4f*screenHeight), (int)(0.4f*screenHeight)));
                    }
                    textView = (TextView) view.findViewById(R.id.text);
                    if(isRound){
                        textView.setPadding((int)(5*density), (int)(5*density), (int)(5*density), 0);
                    }
                    ((ImageView) view.findViewById(R.id.action_image2)).setImageResource(R.drawable.common_full_open_on_phone);
                    textView.setText(R.string.error_settings);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends "open" with showPhone true. When a node is connected,
                            // MessageRunnable shows the confirmation animation of type 2, because
                            // the path ends with "open". The toast appears only when there is no
                            // client or no connected node.
                            Thread t=new Thread(new MessageRunnable(MainActivity.this, "open", "", true, new Handler() {
                                public void handleMessage(Message msg) {
                                    Toast.makeText(MainActivity.this, R.string.error_general, Toast.LENGTH_SHORT).show();
                                    super.handleMessage(msg);
                                }
                            }));
                            t.start();
                        }
                    });
                }
                else{
                    view.findViewById(R.id.image_wrapper2).setVisibility(View.GONE);
                    view.findViewById(R.id.image_wrapper).setVisibility(View.VISIBLE);
                    if(isRound){
                        // Tile images are 0.5 of the screen height on round screens and 0.6 on
                        // square ones. For example, a 400 px screen gives 200 px or 240 px.
                        view.findViewById(R.id.image_wrapper).setLayoutParams(new LinearLayout.LayoutParams((int)(0.5f*screenHeight), (int)(0.5f*screenHeight)));
                    }
                    else{
                        view.findViewById(R.id.image_wrapper).setLayoutParams(new LinearLayout.LayoutParams((int)(0.6f*screenHeight), (int)(0.6f*screenHeight)));
                    }
                    textView = (TextView) view.findViewById(R.id.text);
                    if(isRound){
                        textView.setPadding((int)(5*density), (int)(5*density), (int)(5*density), 0);
                        // getTextSize returns pixels, so setting the size in COMPLEX_UNIT_PX
                        // scales it to 95% without applying density a second time.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.95f*textView.getTextSize());
                    }
                    ImageView iView = (ImageView) view.findViewById(R.id.action_image);
                    // Looks up the label by name; for example, the key "search" resolves to the
                    // string resource str_search.
                    textView.setText(getResources().getIdentifier("str_"+item_list[col], "string", getPackageName()));
                    // A two-step lookup: the string resource "img_"+key holds a drawable name,
                    // which is then resolved to a drawable id.
                    iView.setImageResource(getResources().getIdentifier(getString(getResources().getIdentifier("img_"+item_list[col], "string", getPackageName())), "drawable", getPackageName()));
                    // The "phone" tile sends the same "open" request as the settings prompt.
                    if(item_list[col].equals("phone")){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Thread t=new Thread(new MessageRunnable(MainActivity.this, "open", "", true, new Handler() {
                                    public void handleMessage(Message msg) {
                                        Toast.makeText(MainActivity.this, R.string.error_general, Toast.LENGTH_SHORT).show();
                                        super.handleMessage(msg);
                                    }
                                }));
                                t.start();
                            }
                        });
                    }
                    else if(item_list[col].equals("search")){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Recognition is asked for in learn_lang, with at most one result.
                                // The result comes back through onActivityResult with request code
                                // 100.
                                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, SharedClass.learn_lang);
                                intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{SharedClass.learn_lang});
                                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, SharedClass.learn_lang);
                                intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, SharedClass.learn_lang);
                                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                                startActivityForResult(intent, 100);
                            }
                        });
                    }
                }
            }

            // The page view itself is returned as the key object, which is what the identity check
            // in isViewFromObject relies on.
            container.addView(view);
            return view;
        }

        @Override
        protected void destroyItem(ViewGroup container, int row, int col, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }

    /*********************
     * List View
     ********************/
    int center_pos;
    /**
     * Binds the shared scenariobean_list to list rows. Position 0 is always the favourites row,
     * and every other position is a scenario.
     */
    class ScenarioAdapter
            extends WearableListView.Adapter {
        private ArrayList<ScenarioBean> mDataset;
        private final Context mContext;
        private final LayoutInflater mInflater;

        // Provide a suitable constructor (depends on the kind of dataset)
        public ScenarioAdapter(Context context, ArrayList<ScenarioBean> dataset) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mDataset = dataset;
            System.out.println("ScenarioAdapter round="+isRound);
        }

        public void setData(ArrayList<ScenarioBean> list){
            mDataset=list;
        }

        // Provide a reference to the type of views you're using
        public class ItemViewHolder extends WearableListView.ViewHolder {
            private TextView textView;
            private ImageView imageView;
            private WearableListItemLayout view;

            public ItemViewHolder(View itemView) {
                super(itemView);
                // find the text view within the custom item's layout
                textView = (TextView) itemView.findViewById(R.id.name);

                // find the image view within the custom item's layout
                imageView = (ImageView) itemView.findViewById(R.id.circle);

                // On round screens each row gets 20 dp of side padding.
                if(isRound){
                    itemView.setPadding(((int)(20*density)), 0, ((int)(20*density)), 0);
                }

                // The root view of list_item must be a WearableListItemLayout, or this cast throws
                // ClassCastException.
                view = (WearableListItemLayout)itemView;
            }
        }

        // Create new views for list items
        // (invoked by the WearableListView's layout manager)
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            // Inflate our custom layout for list items
            return new ItemViewHolder(mInflater.inflate(R.layout.list_item, null));
        }

        // Replace the contents of a list item
        // Instead of creating new views, the list tries to recycle existing ones
        // (invoked by the WearableListView's layout manager)
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            // retrieve the text view
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            TextView view = itemHolder.textView;

            // replace text contents
            if(position==0){
                // The favourites row gets type -1; scenario rows get their category index.
                itemHolder.view.setType(-1);
            }
            else{
                itemHolder.view.setType(mDataset.get(position).getCategory());
            }
            if(position==0){
                view.setText(R.string.str_favourite);
            }
            else{
                // Titles follow prefer_lang, so a change to that language is shown only when rows
                // are bound again.
                view.setText(mDataset.get(position).getTitle(SharedClass.prefer_lang));
            }


            // replace list item's metadata
            holder.itemView.setTag(position);
        }

        // Return the size of your dataset
        // (invoked by the WearableListView's layout manager)
        @Override
        public int getItemCount() {
            // The count includes the favourites placeholder, so one scenario gives a count of 2.
            return mDataset.size();
        }
    }

    /******************
     * Messages
     *****************/
    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Local broadcasts are delivered on the main thread, so the view and field changes
            // below need no handler.
            String message=intent.getStringExtra("message");
            Bundle b;
            Message m;
            String t=intent.getStringExtra("type");
            // The reply to "init" carries the unlock list, which is passed to initHandler like the
            // fallback's empty list.
            if(t.equals("init")){
                b=new Bundle();
                b.putString("list", message);
                m=new Message();
                m.setData(b);
                initHandler.sendMessage(m);
            }
            else if((t.equals("list")||t.equals("learn_lang"))){
                unlock_list=message;
                SharedClass.loadLangSetting(MainActivity.this);
                initList();
                if(adapter!=null){
                    // If the row that was centred still exists in the new list, the list is
                    // refreshed in place; otherwise it is first scrolled to the top. For example,
                    // a centre of 7 with a new size of 5 triggers a scroll to 0.
                    if(center_pos<scenariobean_list.size()){
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        if(listView!=null){
                            listView.scrollToPosition(0);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                if(pagerAdapter != null){
                    // The pager is refreshed because its column count and column 0 depend on
                    // learn_lang.
                    pagerAdapter.notifyDataSetChanged();
                }
            }
            else if(t.equals("prefer_lang")){
                // center_pos is copied first because building column 0 again resets it to 0. The
                // list is then scrolled back to the copied row.
                int temp=center_pos;
                SharedClass.loadLangSetting(MainActivity.this);
                if(pagerAdapter != null){
                    pagerAdapter.notifyDataSetChanged();
                }
                if(listView!=null){
                    listView.scrollToPosition(temp);
                }
            }
            else if(t.equals("fav")){
                // A non-empty message is the favourites data and opens ContentActivity in
                // favourites mode; an empty message shows a toast instead. Either way, fav_work is
                // cleared so the favourites row can ask again.
                if(!message.equals("")){
                    Intent intent2=new Intent(MainActivity.this, ContentActivity.class);
                    intent2.putExtra("fav", true);
                    intent2.putExtra("list", message);
                    startActivity(intent2);
                }
                else{
                    Toast.makeText(MainActivity.this, R.string.no_favourite, Toast.LENGTH_SHORT).show();
                }
                fav_work=false;
            }
        }
    }
}
