/*
 * Builds one list of phrases and handles playback and recording around it. The mode decides which
 * builder turns SharedClass.phrasebean into Term rows, and showList copies those rows into the
 * terms list shared with the adapter, numbers them and appends a null footer before the redraw.
 * The adapter is created at the first updateList once data is loaded. Outside the favourites it is
 * dropped and rebuilt when a search starts or ends, because its unlock flag differs. Play-all
 * moves forward by clicking one phrase row after another. A recording stops after MAX_RECORD
 * through a background timer.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * A list of phrases, in one of four modes set by its arguments (or, inside TabActivity, by the
 * activity's extras): a scenario's phrases in sub-scenario groups ("id", "category"), the
 * favourites of the learn language ("favourite"), the suggested phrase ("suggestion"), or a
 * search over every scenario (startSearch). TermListAdapter draws the rows and reads and writes
 * the public fields here.
 */
public class LearnerFragment extends FragmentClass {
    /** Longest recording, in milliseconds. */
    static final int MAX_RECORD = 5000;

    /**
     * Read from the settings in onActivityCreated; both are "" until then.
     */
    public String learn_lang = "", preferred_lang = "";
    /** The file name of the open scenario, also the label of its tracker events. */
    public String scenario = "";
    /**
     * The phrase whose row is expanded. ActivityClass's copy menu and onPause read it.
     */
    public Term opened_term;
    public MediaPlayer record_player;
    public MediaRecorder recorder;
    public AsyncTask<Void, Void, Void> recordTask;
    /**
     * Volatile because the recording timer's callback and the handlers read these flags. Clearing
     * playing_all ends a play-all run at its next step.
     */
    public volatile boolean isRecording, clicked_term, playing_all;
    public volatile boolean finish_click = true;
    /**
     * record_start is when the current recording began; last_record_start keeps the start time of
     * the one before it.
     */
    public long record_start, last_record_start;
    public int ads_width;
    public LinearLayoutManager mLayoutManager;
    /**
     * Returns false, so touches pass through to the rows unconsumed.
     */
    public View.OnTouchListener TermTouchListener = (v, event) -> false;

    /**
     * The same list object is given to the adapter. After showList its last element is always the
     * null footer.
     */
    private final ArrayList<Term> terms = new ArrayList<>();
    private TermListAdapter adapter;
    private RecyclerView list;
    private EditText search_box;
    /**
     * Both stay -1 unless the list shows one scenario.
     */
    private int id = -1, category = -1;
    private boolean favourite, search, suggest, unlock;
    /**
     * Local id of the row to expand once the list exists; "" when there is none.
     */
    private String suggestion, opened = "";

    /** Draws a sound's progress: msg.obj is the CircleView, "duration" the length in ms. */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Starting and ending at 270 makes a full turn from twelve o'clock over the given
            // duration.
            if (msg.obj instanceof CircleView)
                ((CircleView) msg.obj).animateArc(270, 270, msg.getData().getInt("duration"));
        }
    };

    /** Asked to show a rewarded ad that unlocks the scenario; no ad network serves this build. */
    public Handler adsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null)
                Toast.makeText(getActivity(), R.string.error_ads, Toast.LENGTH_SHORT).show();
        }
    };

    /** A phrase became a favourite: the parrot of the home screen cheers. */
    public Handler animateHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() instanceof Phrasebook)
                ((Phrasebook) getActivity()).showParrotAnimation();
        }
    };

    /** Play all: opens and plays the phrase at "next_pos", skipping group titles. */
    public Handler playAllHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            playFrom(msg.getData().getInt("next_pos"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority; the activity's extras apply only when the fragment has no
        // arguments.
        Bundle args = getArguments() != null ? getArguments() : getActivity().getIntent().getExtras();
        if (args == null)
            args = new Bundle();
        id = args.getInt("id", -1);
        category = args.getInt("category", -1);
        scenario = args.getString("filename", "");
        favourite = args.getBoolean("favourite", false);
        unlock = args.getBoolean("unlock", false);
        suggestion = args.getString("suggestion");
        suggest = suggestion != null;
        opened = args.getString("opened", "");
        // Only the favourites, scenario and suggestion lists have an options menu at first.
        setHasOptionsMenu(favourite || id >= 0 || suggest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.learner, container, false);
        list = parent_view.findViewById(R.id.list);
        search_box = parent_view.findViewById(R.id.search);
        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only in search mode. startSearch sets search before setText, so its own
                // setText also runs this; with no adapter yet, showList returns early.
                if (search)
                    showList(searchTerms(s.toString()));
            }
        });
        return parent_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        learn_lang = SharedClass.getLearnLanguageSetting(getActivity());
        preferred_lang = SharedClass.getPreferredLanguageSetting(getActivity());
        // Inherits the screen width that FragmentClass measured.
        ads_width = (int) screen_w;
        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        if (getArguments() != null && getArguments().getBoolean("card", false))
            list.addItemDecoration(new CardDecoration());
        // The home screen's button plays a scenario's phrases one after another.
        if (!favourite && getActivity() instanceof ActivityClass && ((ActivityClass) getActivity()).fab != null)
            ((ActivityClass) getActivity()).fab.setOnClickListener(v -> playAll());
        // While the home screen is still loading the data, its end calls updateList.
        if (SharedClass.phrasebean != null && !SharedClass.pending)
            updateList();
        // Skipped while the data is pending, because no adapter exists yet.
        if (opened.length() > 0 && adapter != null)
            setOpenedTerm(opened);
        // Only a positive value scrolls, since position 0 is already the top.
        int scroll = getArguments() != null ? getArguments().getInt("scroll", -1) : -1;
        if (scroll > 0)
            mLayoutManager.scrollToPositionWithOffset(scroll, 0);
    }

    /**
     * Made once the data and the paid state are loaded: in the favourites and the search, whose
     * rows come from every scenario, the whole list is unlocked only for a paid user; elsewhere
     * by the scenario.
     */
    private void createAdapter() {
        // The favourites and the search unlock by SharedClass.pro; a scenario list uses its own
        // "unlock" argument.
        adapter = new TermListAdapter(getActivity(), 0, terms, getLayoutInflater(), list, favourite, this, favourite || search ? SharedClass.pro : unlock);
        list.setAdapter(adapter);
        if (favourite) {
            ItemTouchHelper helper = new ItemTouchHelper(new FavouriteTouchCallback());
            helper.attachToRecyclerView(list);
            adapter.setItemTouchHelper(helper);
        }
        // The "open" argument opens the unlock prompt for scenario lists, never for the search.
        if (!search && getArguments() != null && getArguments().getBoolean("open", false))
            adapter.openUnlock();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops play-all, finishes a recording that is still running and frees the phrase's
        // players, so nothing keeps playing behind the paused screen.
        stopPlayAll();
        if (isRecording && opened_term != null && adapter != null)
            adapter.afterRecord(opened_term);
        if (opened_term != null)
            opened_term.releasePlayers(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (record_player != null)
            record_player.release();
        record_player = null;
        // Leaving a scenario on the home screen gives the tab its own title back, and the menu
        // under it its options menu, which it hid while the list was on top.
        if (getActivity() instanceof Phrasebook && !favourite) {
            ((Phrasebook) getActivity()).updateTabTitle("");
            Fragment menu = getParentFragmentManager().findFragmentByTag("menu");
            if (menu instanceof MenuScenarioFragment)
                ((MenuScenarioFragment) menu).setShowMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.learner, menu);
        menu.findItem(R.id.edit_option).setVisible(favourite);
        // Play all appears only in a scenario list, and only when it is unlocked or open.
        menu.findItem(R.id.play_all_option).setVisible(!favourite && !search && (unlock || isOpen()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_option) {
            startSearch("");
            return true;
        } else if (item.getItemId() == R.id.edit_option && adapter != null) {
            // The edit option toggles edit mode; leaving edit mode saves the dragged order.
            if (adapter.getEditable()) {
                adapter.hideEdit();
                saveFavouriteOrder();
            } else
                adapter.showEdit();
            return true;
        } else if (item.getItemId() == R.id.play_all_option) {
            playAll();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Rebuilds the rows of the current mode and redraws them. */
    public void updateList() {
        if (list == null || SharedClass.phrasebean == null)
            return;
        if (adapter == null)
            createAdapter();
        // Nothing is rebuilt while editing: showList would reload the rows from the database and
        // drop the order that has not been saved yet.
        if (adapter.getEditable())
            return;
        // Search comes before the favourites, the favourites before the suggestion, and the
        // suggestion before the scenario, so a favourites list that is searching shows the search
        // rows.
        if (search)
            showList(searchTerms(search_box.getText().toString()));
        else if (favourite)
            showList(favouriteTerms());
        else if (suggest)
            showList(suggestionTerms());
        else if (id >= 0 && category >= 0)
            showList(scenarioTerms());
    }

    private void showList(ArrayList<Term> rows) {
        if (adapter == null)
            return;
        terms.clear();
        terms.addAll(rows);
        // Positions count the title rows too.
        for (int i = 0; i < terms.size(); i++)
            terms.get(i).setPosition(i);
        terms.add(null); // footer, as the adapter keeps it
        adapter.notifyDataSetChanged();
    }

    private Term newTerm(TermBean bean, ScenarioBean scenarioBean) {
        Term term = new Term(bean, preferred_lang, learn_lang, getActivity());
        term.setScenario(scenarioBean.getSid());
        // Phrases of a scenario unlocked for the learn language are marked both open and unlocked.
        if (scenarioBean.getUnlock(learn_lang)) {
            term.setOpen(true);
            term.setUnlock(true);
        }
        return term;
    }

    /** Parental control keeps only the phrases marked family-safe ("T"). */
    private boolean shown(TermBean bean) {
        return !SharedClass.parent_control || bean.getParent().equals("T");
    }

    private ArrayList<Term> scenarioTerms() {
        ArrayList<Term> rows = new ArrayList<>();
        // category and id must be valid indexes into the data arrays.
        ScenarioBean scenarioBean = SharedClass.phrasebean.getCategoryBeanArray()[category].getScenarioBeanArray()[id];
        for (SubScenarioBean sub : scenarioBean.getSubScenarioBeanArray()) {
            // A title row for each sub-scenario comes before its phrases.
            rows.add(new Term(sub.getTitle(preferred_lang)));
            for (TermBean bean : sub.getTermBeanArray())
                if (shown(bean))
                    rows.add(newTerm(bean, scenarioBean));
        }
        return rows;
    }

    /** Every phrase of the data whose own, translated or phonetic text contains the query. */
    private ArrayList<Term> searchTerms(String query) {
        ArrayList<Term> rows = new ArrayList<>();
        // A blank query gives no rows, so only the footer is shown.
        if (query.trim().length() == 0 || SharedClass.phrasebean == null)
            return rows;
        for (CategoryBean categoryBean : SharedClass.phrasebean.getCategoryBeanArray())
            for (ScenarioBean scenarioBean : categoryBean.getScenarioBeanArray())
                for (SubScenarioBean sub : scenarioBean.getSubScenarioBeanArray())
                    for (TermBean bean : sub.getTermBeanArray()) {
                        if (!shown(bean))
                            continue;
                        // A Term is built for every phrase that is shown, and containWord then
                        // tests it against the trimmed query.
                        Term term = newTerm(bean, scenarioBean);
                        if (term.containWord(query.trim()))
                            rows.add(term);
                    }
        return rows;
    }

    /** A title row that counts them, then the favourites, oldest first. */
    private ArrayList<Term> favouriteTerms() {
        ArrayList<Term> rows = new ArrayList<>();
        rows.add(new Term(getString(R.string.fav)));
        String saved = SharedClass.helper == null ? "" : SharedClass.helper.getFavouriteList(learn_lang);
        // Ids that no longer match any phrase in the data are skipped.
        for (String tid : saved.split("\\|")) {
            Term term = findTerm(tid);
            if (term != null)
                rows.add(term);
        }
        return rows;
    }

    private ArrayList<Term> suggestionTerms() {
        ArrayList<Term> rows = new ArrayList<>();
        rows.add(new Term(getString(R.string.suggestion)));
        Term term = findTerm(suggestion);
        if (term != null)
            rows.add(term);
        // A closing row that carries the search_more text.
        rows.add(new Term(getString(R.string.search_more), 0));
        return rows;
    }

    private Term findTerm(String tid) {
        if (SharedClass.phrasebean == null || tid == null)
            return null;
        for (CategoryBean categoryBean : SharedClass.phrasebean.getCategoryBeanArray())
            for (ScenarioBean scenarioBean : categoryBean.getScenarioBeanArray())
                for (SubScenarioBean sub : scenarioBean.getSubScenarioBeanArray())
                    for (TermBean bean : sub.getTermBeanArray())
                        if (bean.getTid().equals(tid))
                            return newTerm(bean, scenarioBean);
        return null;
    }

    /** Stores the favourites in the order the list shows them, by adding them again in turn. */
    private void saveFavouriteOrder() {
        // Each delete and add gives the phrase a new, larger id, so going through in list order
        // stores that order. With rows B then A, B gets id 3 and A gets id 4, and B reads first.
        // Null footers and rows whose id is "title" are skipped.
        for (Term term : adapter.getTerms())
            if (term != null && !term.getId().equals("title")) {
                SharedClass.helper.deleteFav(term.getId(), learn_lang);
                SharedClass.helper.addFav(term, learn_lang);
            }
    }

    /** The row at pos has been removed from the favourites; the title counts again. */
    public void refreshFavList(int pos) {
        adapter.notifyItemRemoved(pos);
        // Row 0 is the title, which is redrawn so its count is updated.
        adapter.notifyItemChanged(0);
    }

    public void startSearch(String query) {
        // A search replaces a suggestion for good: handleClose never turns suggest back on.
        search = true;
        suggest = false;
        // the search's own list, unlocked as createAdapter says
        if (!favourite)
            adapter = null;
        search_box.setVisibility(View.VISIBLE);
        search_box.setText(query);
        search_box.requestFocus();
        updateList();
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /** Back ends the favourites' edit mode or the search first; false lets the host go back. */
    public boolean handleClose() {
        stopPlayAll();
        // Back first leaves edit mode, then leaves the search, and only then lets the host go
        // back.
        if (adapter != null && adapter.getEditable()) {
            adapter.hideEdit();
            saveFavouriteOrder();
            return true;
        }
        // A search returns to its list only when there is one to return to, the favourites or a
        // scenario; any other search leaves with the host.
        if (search && (favourite || id >= 0)) {
            search = false;
            if (!favourite)
                adapter = null;
            search_box.setVisibility(View.GONE);
            hideKeyboard();
            updateList();
            return true;
        }
        return false;
    }

    private void playAll() {
        playing_all = true;
        playFrom(0);
    }

    private void playFrom(int pos) {
        if (!playing_all || adapter == null)
            return;
        // Skips rows whose view type is not 0, such as titles, and stops at the null footer or the
        // end. Starting at 0 on a title moves to 1.
        while (pos < adapter.getItemCount2() && adapter.getItem(pos) != null && adapter.getItemViewType(pos) != 0)
            pos++;
        // With no phrase left, play-all ends and audio focus is given up.
        if (pos >= adapter.getItemCount2() || adapter.getItem(pos) == null) {
            stopPlayAll();
            releaseAudioFocus();
            return;
        }
        final int target = pos;
        // Scrolling first lets the row be bound. The click is posted until after layout and is
        // skipped if play-all was stopped in the meantime.
        mLayoutManager.scrollToPositionWithOffset(target, 0);
        list.post(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(target);
            if (holder != null && playing_all)
                holder.itemView.performClick();
        });
    }

    public void stopPlayAll() {
        playing_all = false;
    }

    public void releaseAudioFocus() {
        if (getActivity() != null)
            ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
    }

    /** Records the opened phrase into its record file, for at most MAX_RECORD ms. */
    public void startRecorder() {
        // Captured so the timer finishes this phrase even if another one is opened later.
        final Term term = opened_term;
        if (term == null)
            return;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(term.getRecordFilePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On failure the recorder is released and isRecording stays false.
            SharedClass.appendLog(e);
            if (recorder != null)
                recorder.release();
            recorder = null;
            return;
        }
        isRecording = true;
        last_record_start = record_start;
        record_start = System.currentTimeMillis();
        // The ring is drawn only when the row is on screen; it makes one full turn over
        // MAX_RECORD.
        if (term.getChildView() != null) {
            View button = term.getChildView().findViewById(R.id.icon_panel).findViewById(R.id.btn_record);
            CircleView circle = button.findViewById(R.id.circle2);
            circle.init(button.findViewById(R.id.icon).getWidth(), button.findViewById(R.id.icon).getHeight(),
                    SharedClass.btn_circle_width, SharedClass.btn_circle_width, R.color.recorder_color, 270f, 270f);
            circle.animateArc2(270, MAX_RECORD);
        }
        recordTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The background thread only sleeps, acting as the timer for the recording's
                    // length.
                    Thread.sleep(MAX_RECORD);
                } catch (InterruptedException ignored) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                // Runs on the main thread and finishes the recording only if isRecording is still
                // true.
                if (isRecording && adapter != null)
                    adapter.afterRecord(term);
            }
        };
        recordTask.execute();
    }

    /** Recordings stay on the device; there is no server to send them to. */
    public void startUpload(Term term) {
        SharedClass.appendLog("recorded " + term.getRecordFilePath());
    }

    public void outputToSnackbar(String message) {
        if (parent_view != null)
            Snackbar.make(parent_view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        if (getActivity() != null && search_box != null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(search_box.getWindowToken(), 0);
    }

    /** No ad network serves this build, so the phrase's ad slot stays empty. */
    public void generateAds() {
        if (adapter != null)
            adapter.setShowAds(false);
    }

    public void setShowMenu(boolean show) {
        // The search now counts as a mode with a menu too.
        setHasOptionsMenu(show && (favourite || id >= 0 || suggest || search));
    }

    public void setClickTerm(boolean clicked) {
        clicked_term = clicked;
    }

    public void setOpenedTerm(Term term) {
        opened_term = term;
    }

    /** Opens the phrase with this local id again when its row is next drawn. */
    public void setOpenedTerm(String localId) {
        // Every term with that local id is expanded, and the last one becomes opened_term.
        for (Term term : terms)
            if (term != null && term.getLocalId().equals(localId)) {
                term.setExpand(true);
                opened_term = term;
            }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public Term getOpenedTerm() {
        return opened_term;
    }

    public int getOpenedTermPosition() {
        // -1 when no phrase is open or no adapter exists.
        return opened_term == null || adapter == null ? -1 : adapter.getItemPosition(opened_term);
    }

    public int getCenterPosition() {
        // Midpoint of the visible rows: first 4 and last 10 give 7.
        return (mLayoutManager.findFirstVisibleItemPosition() + mLayoutManager.findLastVisibleItemPosition()) / 2;
    }

    public boolean isOpen() {
        return adapter != null && adapter.getOpen();
    }

    public boolean isSearch() {
        return search;
    }

    public boolean isSuggest() {
        return suggest;
    }

    public int getScenarioId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getScenario() {
        return scenario;
    }

    /** Drag to reorder and swipe to remove, only while the favourites are being edited. */
    private class FavouriteTouchCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            // Only phrase rows move, and only in edit mode; the title and the footer never do.
            if (!adapter.getEditable() || adapter.getItemViewType(holder.getAdapterPosition()) != 0)
                return 0;
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            // A row can never be dropped onto a title or the footer.
            if (adapter.getItemViewType(target.getAdapterPosition()) != 0)
                return false;
            adapter.onItemMove(holder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            // the swiped favourite leaves the list and the favourites; then the title counts again
            int position = holder.getAdapterPosition();
            // Removes the row from the shared list and its favourite from the database before the
            // adapter is told.
            SharedClass.helper.deleteFav(terms.remove(position).getId(), learn_lang);
            adapter.onItemDismiss(position);
            adapter.notifyItemChanged(0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long press never starts a drag; the helper is handed to the adapter in
            // createAdapter instead.
            return false;
        }
    }

    /** Card view: the rows stand apart as cards. */
    private static class CardDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int margin = (int) parent.getResources().getDimension(R.dimen.content_margin_half_small);
            // Side margins are twice the top and bottom ones.
            outRect.set(margin * 2, margin, margin * 2, margin);
        }
    }
}
