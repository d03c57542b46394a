/*
 * Base class for the phone screens. In onCreate it tells a large screen apart by trying to inflate
 * layouts that exist only under the large qualifiers, and it records the display size once.
 * onPause marks the activity as paused. The context menu looks through the attached
 * LearnerFragments for the one whose opened phrase's row holds the long-pressed view, and offers
 * that phrase's texts for copying. The remaining helpers pass straight to SharedClass or act on
 * the optional fab, and do nothing when a subclass has not set it.
 */
package com.drabetia.phrasebook;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Base activity of the phone screens, the activity counterpart of FragmentClass: it probes the
 * layout qualifiers, keeps the screen metrics, and wraps the toolbar, analytics and transition
 * helpers.
 */
public class ActivityClass extends AppCompatActivity {
    /**
     * Set in onPause and cleared only in onCreate; volatile, so a background thread that reads it
     * sees the latest write.
     */
    protected volatile boolean pause = false;
    /**
     * True when R.layout.large inflates for the current configuration; isLarge2 does the same for
     * R.layout.large2.
     */
    protected boolean isLarge;
    protected boolean isLarge2;
    /** Cleared by a screen that runs its own closing transition. */
    protected boolean slide = true;
    /**
     * Pixel size of the default display, read once in onCreate and stored as floats.
     */
    protected float screen_w, screen_h;
    /**
     * Null unless a subclass assigns it; showFAB and hideFAB then do nothing.
     */
    protected FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pause = false;
        // Same probe as FragmentClass: the layouts exist only under the large qualifiers.
        try {
            // Inflating with a null root only tests whether the resource resolves; if it does not
            // exist for this configuration, inflate throws and the flag stays false.
            isLarge = getLayoutInflater().inflate(R.layout.large, null) != null;
        } catch (Exception ex) {
            isLarge = false;
        }
        try {
            isLarge2 = getLayoutInflater().inflate(R.layout.large2, null) != null;
        } catch (Exception ex) {
            isLarge2 = false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Multiplying by 1.0f turns the int pixel counts into floats for later division.
        screen_w = metrics.widthPixels * 1.0f;
        screen_h = metrics.heightPixels * 1.0f;
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The copy action of a phrase's menu opens this context menu on its button: one entry for the
     * phrase, its translation and, where the learn language has one, its reading, copied to the
     * clipboard when chosen.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only a LearnerFragment whose opened phrase has a drawn row can own the menu; every
            // other fragment is skipped.
            Term term = fragment instanceof LearnerFragment ? ((LearnerFragment) fragment).opened_term : null;
            if (term == null || term.getChildView() == null)
                continue;
            // Walks from the pressed view up through its ancestors, stopping when a parent is not
            // a View, to test whether the view lies inside that phrase's row.
            for (View parent = v; parent != null; parent = parent.getParent() instanceof View ? (View) parent.getParent() : null)
                if (parent == term.getChildView()) {
                    // Up to three entries: the phrase, its translation, and its reading when the
                    // learn language has one; a null or empty text adds no entry. The clip's label
                    // and content are both that text.
                    for (String text : new String[]{term.getTerm(), term.getTranslate(),
                            SharedClass.hasReading(((LearnerFragment) fragment).learn_lang) ? term.getTranslatePinYin() : null})
                        if (text != null && text.length() > 0)
                            menu.add(text).setOnMenuItemClickListener(item -> {
                                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(text, text));
                                Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
                                return true;
                            });
                    // Stops at the first matching row, so only one fragment ever adds entries.
                    return;
                }
        }
    }

    /** Installs R.id.toolbar, when the layout has one, as the support action bar. */
    protected void setActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);
    }

    protected void slideInTransition() {
        SharedClass.slideInTransition(this);
    }

    protected void showFAB() {
        if (fab != null)
            fab.show();
    }

    protected void hideFAB() {
        if (fab != null)
            fab.hide();
    }

    /**
     * The consent form belongs to the ad network, which this build does not carry, so only the
     * configured flag is logged.
     */
    protected void checkGDPR() {
        SharedClass.appendLog("checkGDPR " + SharedClass.isAskGDPR);
    }

    protected void sendTrackerEvent(String category, String action, String label) {
        SharedClass.sendTrackerEvent(this, category, action, label);
    }

    /** Same contract as FragmentClass.applyEdgeToEdge. */
    protected void applyEdgeToEdge(CoordinatorLayout rootLayout, View mainView) {
        // Only runs from API level 35 on; on older levels the layouts are left as they are.
        if (Build.VERSION.SDK_INT >= 35) {
            // The main view takes the root's plain colour, or background_color3 when the root has
            // no ColorDrawable. The root then changes to background_color4, which is the colour
            // that shows in its padded system-bar area.
            if (rootLayout.getBackground() instanceof ColorDrawable) {
                mainView.setBackgroundColor(((ColorDrawable) rootLayout.getBackground()).getColor());
            } else {
                mainView.setBackgroundColor(getColor(R.color.background_color3));
            }
            rootLayout.setBackgroundColor(getColor(R.color.background_color4));
            // Pads the root by the system-bar insets and returns CONSUMED, so no child view
            // applies the same insets a second time.
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
                Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }
}
