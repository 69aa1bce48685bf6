/*
 * Runs the app under Robolectric as a single JUnit test and prints its screens as text to the
 * console that was saved before launch silences System.out and System.err. launch picks resource
 * qualifiers from launch.config, builds MainActivity and runs the backend service in two rounds.
 * It then calls printScreen and, when launch.page names an entry, openPage, which taps that drawer
 * entry and prints again. printScreen walks the shown page through printRows, which recurses down
 * the view tree and turns each list row into text with texts and collectTexts. Every helper reads
 * mActivity, so launch must set it first.
 */
package tv.wizzard.podcastapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.MainMenuManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.SlidingTab.SlidingTabLayout;
import tv.wizzard.podcastapp.Widgets.SmartFragmentStatePagerAdapter;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here (no test: run by name, see README "Start"): the backend stand-in,
 * LibsynApp and MainActivity under Robolectric, the refresh from the stand-in; then prints the
 * first screen (title, drawer entries, rows of the page shown) and opens a drawer entry if asked.
 * -Dlaunch.config=single (default), catalog (qualifier mcc901), private (mcc902) or directory
 * (mcc903);
 * -Dlaunch.page=a drawer entry, e.g. Alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Rule public TestBackend backend = new TestBackend();

    /**
     * Taken when the object is built, before launch redirects the streams, so report lines reach
     * the real console; launch restores both in its finally block.
     */
    private final PrintStream mOut = System.out;
    private final PrintStream mErr = System.err;
    private MainActivity mActivity;

    @Test
    public void launch() {
        String config = System.getProperty("launch.config", "single");
        String page = System.getProperty("launch.page", "");
        // Qualifiers must be set before the activity is built so its resources resolve against
        // them; any other value, single included, keeps the default ones.
        if (config.equals("catalog")) {
            RuntimeEnvironment.setQualifiers("mcc901");
        } else if (config.equals("private")) {
            RuntimeEnvironment.setQualifiers("mcc902");
        } else if (config.equals("directory")) {
            RuntimeEnvironment.setQualifiers("mcc903");
        }
        // The app's and the host's own output stay out of the way
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            mOut.println("== " + LibsynApp.getContext().getString(R.string.app_name) + " (" + config + " build) ==");
            mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Each round runs the backend service and lets the main looper run six seconds of
            // posted and delayed work.
            for (int i = 0; i < 2; i++) {
                backend.runBackendService();
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
            }
            printScreen();
            if (!page.isEmpty()) {
                openPage(page);
            }
        } finally {
            System.setOut(mOut);
            System.setErr(mErr);
        }
    }

    private ListView drawer() {
        // The drawer fragment's root view is the ListView itself.
        return (ListView) mActivity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private void openPage(String name) {
        ListView drawer = drawer();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Entries match on their text ignoring case, so alerts finds Alerts; the first match
            // is opened and the search ends.
            if (drawer.getAdapter().getItem(i).toString().equalsIgnoreCase(name)) {
                mOut.println();
                mOut.println("-- opening " + drawer.getAdapter().getItem(i) + " --");
                // As a user does: open the drawer, tap the entry (the host draws no frames, so the
                // drawer's closing is ended at once)
                DrawerLayout drawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(GravityCompat.START, false);
                shadowOf(getMainLooper()).idle();
                // The adapter position becomes a child index by subtracting the first visible
                // position, e.g. entry 5 with entry 2 at the top is child 3.
                drawer.performItemClick(drawer.getChildAt(i - drawer.getFirstVisiblePosition()), i, i);
                drawerLayout.closeDrawer(GravityCompat.START, false);
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
                printScreen();
                return;
            }
        }
        mOut.println("No drawer entry \"" + name + "\"");
    }

    private void printScreen() {
        View title = mActivity.getSupportActionBar().getCustomView();
        TextView titleText = (TextView) title.findViewById(R.id.actionbar_title);
        // The drawer's checked entry is the page shown, and that page's fragment is tagged with
        // the position as a string.
        int position = drawer().getCheckedItemPosition();
        // A hidden title text means the bar shows the menu's image for that entry instead.
        mOut.println("Title: " + (titleText.getVisibility() == View.VISIBLE ? titleText.getText()
                : "(image) " + MainMenuManager.get().getMenuImageForPosition(position)));

        mOut.println("Drawer:");
        MainMenuManager menu = MainMenuManager.get();
        for (int i = 0; i < menu.getNumberMenus(); i++) {
            CharSequence superscript = menu.getSuperscriptForPosition(i);
            // The current entry gets a star, and a superscript is appended after a caret, e.g.
            // Alerts with superscript 3 prints Alerts^3.
            mOut.println((i == position ? "  * " : "    ") + menu.getMenuTitleForPosition(i)
                    + (superscript.length() > 0 ? "^" + superscript : ""));
        }

        Fragment shown = mActivity.getFragmentManager().findFragmentByTag(Integer.toString(position));
        mOut.println("Page: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
        if (shown != null) {
            printRows(shown.getView(), "  ");
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest alert dialog is checked, and only while it is still showing.
        if (dialog != null && dialog.isShowing()) {
            mOut.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        }
        // The host records the screens the app starts without running them
        Map<String, Integer> opened = new LinkedHashMap<>();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // getNextStartedActivity removes what it returns, so a later call reports only newer
            // starts. The map keeps first-start order and counts repeats, e.g. two starts of one
            // screen print (2 times).
            opened.merge(started.getComponent().getShortClassName(), 1, Integer::sum);
        }
        for (Map.Entry<String, Integer> screen : opened.entrySet()) {
            mOut.println("Opened over it: " + screen.getKey() + (screen.getValue() > 1 ? " (" + screen.getValue() + " times)" : ""));
        }
    }

    @SuppressWarnings("unchecked")
    private void printRows(View view, String indent) {
        // A hidden view ends the walk, along with everything inside it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof SlidingTabLayout) {
            // The tab strip is the layout's first child, and its children are read as TextViews;
            // the selected one is bracketed, e.g. Episodes | [Bonus].
            ViewGroup strip = (ViewGroup) ((ViewGroup) view).getChildAt(0);
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < strip.getChildCount(); i++) {
                CharSequence tab = ((TextView) strip.getChildAt(i)).getText();
                tabs.append(i > 0 ? " | " : "").append(strip.getChildAt(i).isSelected() ? "[" + tab + "]" : tab);
            }
            mOut.println(indent + "Tabs: " + tabs);
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            // Only a SmartFragmentStatePagerAdapter gives the current page's fragment; any other
            // pager prints nothing, and its children are not walked either.
            if (pager.getAdapter() instanceof SmartFragmentStatePagerAdapter) {
                Fragment current = ((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem());
                if (current != null) {
                    printRows(current.getView(), indent);
                }
            }
        } else if (view instanceof AdapterView) {
            // Rows come from the adapter, not from the laid-out children, so rows off screen print
            // too.
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            if (adapter != null) {
                mOut.println(indent + adapter.getCount() + " rows:");
                for (int i = 0; i < adapter.getCount(); i++) {
                    mOut.println(indent + "  " + texts(adapter.getView(i, null, (ViewGroup) view)));
                }
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            if (adapter != null) {
                mOut.println(indent + adapter.getItemCount() + " rows:");
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    // Each position is created and bound in a new holder of its view type, so
                    // every row prints, not only those the recycler has laid out.
                    RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                    adapter.bindViewHolder(holder, i);
                    mOut.println(indent + "  " + texts(holder.itemView));
                }
            }
        } else if (view instanceof ViewGroup) {
            // Any other group is walked child by child in order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    // The texts a row shows, left to right; a row showing only an image (a grid cell) gets its
    // hidden texts, after "(image)"
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts, true);
        // When nothing is shown, a second pass takes hidden texts too and keeps only the first,
        // e.g. a cell with a hidden caption Bonus prints (image) Bonus; with no text at all the
        // row prints empty.
        if (texts.isEmpty()) {
            collectTexts(view, texts, false);
            return texts.isEmpty() ? "" : "(image) " + texts.get(0);
        }
        return String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts, boolean shownOnly) {
        if (shownOnly && view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and a TextView is a leaf here: a Button is one, so it gives its
        // own text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts, shownOnly);
            }
        }
    }
}
