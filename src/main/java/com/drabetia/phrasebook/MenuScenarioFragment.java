/*
 * Lists the scenarios of the first category of SharedClass.phrasebean in a grid and shows the
 * suggested phrase in a banner above them. A tap on a scenario goes through openScenario, and a
 * tap on the banner through openSuggestion. Both build an argument Bundle and hand it to
 * openLearner, which chooses between an added fragment and a new screen. The suggested term can be
 * set before the views exist. It is kept in suggest_term and applied when onActivityCreated runs.
 * While the phrase list covers the menu, setShowMenu(false) turns the options menu off.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The scenario menu on the home screen's first page: the suggested phrase, then every scenario of
 * the loaded data with its image and lock state. A tap opens the scenario's phrases
 * (LearnerFragment) over the menu, or on large screens in their own screen (TabActivity). Its
 * options menu leads to the settings and to the choice of the language to learn.
 */
public class MenuScenarioFragment extends FragmentClass {
    /**
     * Set through setSuggestTerm, possibly before onCreateView has run; onActivityCreated then
     * shows it.
     */
    private Term suggest_term;
    private RecyclerView scenario_list;
    private View suggestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the options menu on; openLearner turns it off through setShowMenu while the
        // phrase list covers the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_view = inflater.inflate(R.layout.menu_scenario, container, false);
        scenario_list = parent_view.findViewById(R.id.scenario_list);
        suggestion = parent_view.findViewById(R.id.suggestion);
        // A tap on the banner does nothing while suggest_term is null, because openSuggestion
        // returns early in that case.
        suggestion.setOnClickListener(v -> openSuggestion());
        return parent_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Four columns when isLarge is set, two otherwise.
        scenario_list.setLayoutManager(new GridLayoutManager(getActivity(), isLarge ? 4 : 2));
        scenario_list.setAdapter(new ScenarioAdapter());
        // Reapplies a term that setSuggestTerm received before the banner view existed;
        // showSuggestion had returned early at that point.
        showSuggestion(suggest_term != null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.scenario_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting_option) {
            // Started from the activity, so the result arrives in the activity's onActivityResult
            // with request code SharedClass.SETTINGS, not in this fragment.
            getActivity().startActivityForResult(new Intent(getActivity(), Setting.class), SharedClass.SETTINGS);
            SharedClass.slideInTransition(getActivity(), true);
            return true;
        } else if (item.getItemId() == R.id.learn_option) {
            startActivity(new Intent(getActivity(), LanguageSetting.class));
            slideInTransition();
            return true;
        }
        // Items other than the two above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first category is listed. When no phrase data is loaded, the empty array gives the
     * grid zero rows.
     */
    private ScenarioBean[] scenarios() {
        if (SharedClass.phrasebean == null)
            return new ScenarioBean[0];
        return SharedClass.phrasebean.getCategoryBeanArray()[0].getScenarioBeanArray();
    }

    /** Opens the scenario's phrases, and names the tab after it where they show over the menu. */
    private void openScenario(int position) {
        // The position indexes the same array the adapter bound. The filename at that position
        // must therefore come from a resource array in the same order, with at least as many
        // entries.
        ScenarioBean bean = scenarios()[position];
        String learn_lang = SharedClass.getLearnLanguageSetting(getActivity());
        String name = bean.getTitle(SharedClass.getPreferredLanguageSetting(getActivity()));
        Bundle args = new Bundle();
        // category is always 0, matching scenarios(), which reads only the first category.
        args.putInt("id", position);
        args.putInt("category", 0);
        args.putString("filename", getResources().getStringArray(R.array.array_scenarios_filename_all)[position]);
        args.putString("name", name);
        args.putBoolean("unlock", bean.getUnlock(learn_lang));
        args.putBoolean("card", SharedClass.getShowCard(getActivity()));
        openLearner(args);
        // The tracker event is labelled with the scenario's file name.
        sendTrackerEvent("Scenario", "Open scenario", args.getString("filename"));
        // The tab is renamed only when the list opens over the menu; on large screens it opens in
        // TabActivity instead.
        if (getActivity() instanceof Phrasebook && !isLarge)
            ((Phrasebook) getActivity()).updateTabTitle(name);
    }

    private void openSuggestion() {
        // No term means nothing to open, so the tap is ignored.
        if (suggest_term == null)
            return;
        Bundle args = new Bundle();
        // Only the term's id is passed, with none of the scenario keys; openLearner detects this
        // key to ask for a result.
        args.putString("suggestion", suggest_term.getId());
        openLearner(args);
    }

    /**
     * The phrase list goes over the menu, on the back stack that Phrasebook pops. Large screens
     * have none there: it opens in TabActivity, as the favourites do, with the arguments as
     * extras; the suggested phrase's for the result that Phrasebook handles as SUGGESTION.
     */
    private void openLearner(Bundle args) {
        if (isLarge) {
            Intent intent = new Intent(getActivity(), TabActivity.class).putExtras(args);
            // The suggestion is started for a result under SharedClass.SUGGESTION, while a
            // scenario is a plain start.
            if (args.containsKey("suggestion"))
                getActivity().startActivityForResult(intent, SharedClass.SUGGESTION);
            else
                startActivity(intent);
            slideInTransition();
            return;
        }
        LearnerFragment fragment = new LearnerFragment();
        fragment.setArguments(args);
        // Added, not replaced, so the menu stays underneath; popping the "learn" back-stack entry
        // removes the list and shows the menu again.
        getParentFragmentManager().beginTransaction()
                .addToBackStack("learn")
                .add(R.id.page1_fragment, fragment, "learn")
                .commit();
        // Hides this fragment's options while the phrase list covers it.
        setShowMenu(false);
    }

    public void setSuggestTerm(Term term) {
        suggest_term = term;
        // Shows or hides the banner at once if it exists; otherwise onActivityCreated applies it
        // later.
        showSuggestion(term != null);
    }

    public Term getSuggestTerm() {
        return suggest_term;
    }

    public void showSuggestion(boolean show) {
        // Before onCreateView there is no banner to update.
        if (suggestion == null)
            return;
        // Text is filled only when the banner will be visible. Passing show=true with no term
        // still hides it.
        if (show && suggest_term != null) {
            ((TextView) suggestion.findViewById(R.id.suggestion_term)).setText(suggest_term.getTerm());
            ((TextView) suggestion.findViewById(R.id.suggestion_translate)).setText(suggest_term.getTranslate());
        }
        suggestion.setVisibility(show && suggest_term != null ? View.VISIBLE : View.GONE);
    }

    public void setShowMenu(boolean show) {
        setHasOptionsMenu(show);
    }

    /** Redraws the scenarios, whose data or lock state may have changed, and the options menu. */
    public void updateMenu() {
        // Both checks allow the call before the view is created or after the fragment is detached.
        if (scenario_list != null && scenario_list.getAdapter() != null)
            scenario_list.getAdapter().notifyDataSetChanged();
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /** No ad network serves this build, so the menu shows no banner. */
    public void generateAds() {
    }

    private class ScenarioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the child
            // views are looked up on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scenario_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ScenarioBean bean = scenarios()[position];
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.scenario_name)).setText(bean.getTitle(SharedClass.getPreferredLanguageSetting(getActivity())));
            // Only a positive image resource id is set on the image view.
            if (bean.getImage() > 0)
                ((ImageView) view.findViewById(R.id.scenario_image)).setImageResource(bean.getImage());
            // The lock shows when the scenario is not unlocked for the current learn language,
            // which is read on each bind.
            view.findViewById(R.id.scenario_lock).setVisibility(
                    bean.getUnlock(SharedClass.getLearnLanguageSetting(getActivity())) ? View.GONE : View.VISIBLE);
            // The position is read when the tap happens, not captured at bind time, so it matches
            // the row's current place in the adapter.
            view.setOnClickListener(v -> openScenario(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // The count follows scenarios(), so the grid is empty until phrase data is loaded.
            return scenarios().length;
        }
    }
}
