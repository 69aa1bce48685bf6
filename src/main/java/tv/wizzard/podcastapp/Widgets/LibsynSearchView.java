/*
 * Combines a search field with a segmented bar of scope buttons whose set depends on the show.
 * setShow asks the show which scopes apply, by reflection on the no-argument boolean methods named
 * in mScopeFunctionNames; an entry with no name always applies. Up to five scopes fit one page,
 * and more are split over two pages, each ending in a More ... button that flips to the other
 * page. setScopeAndSearchText restores a saved scope by its title along with the query text, and
 * query and selection changes go to the listeners set on this view.
 */
package tv.wizzard.podcastapp.Widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.reflect.Method;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.R;

public class LibsynSearchView extends LinearLayout implements RadioGroup.OnCheckedChangeListener, android.widget.SearchView.OnQueryTextListener {

    private static final String TAG = "LibsynSearchView";

    private SegmentedGroup mScopeBar;
    private SearchView mSearchBar;
    private boolean mEnabled = true;
    private OnCheckedChangeListener mListener;
    private OnQueryTextChangeListener mQueryListener;
    private Context mContext;

    /**
     * Parallel to mScopeTitleNames: index i names the Show method that decides whether title i is
     * offered, and null marks a scope that is always offered.
     */
    private String[] mScopeFunctionNames = {null,
            "hasAudioMulti", "hasVideoMulti", "hasTextMulti", "hasPdfMulti",
            null, null,
            "hasBonus", "hasPremiumNotAutologinOrPrivate"};
    private String[] mScopeTitleNames = {"All",
            "Audio", "Video", "Text", "PDF",
            "Unplayed", "Played",
            "Bonus", "Premium"};
    /**
     * Stays 0 until setScopeAndSearchText picks a page; onCheckedChanged only flips pages when it
     * is 1 or 2, and setupCurrentScopePage does nothing at 0.
     */
    private int mScopePageNum = 0;
    /**
     * Filled by setupTwoPageScopeButtons; sized like the full list, so each page fits along with
     * its More ... entry.
     */
    private String[] page1FunctionNames = new String[mScopeFunctionNames.length];
    private String[] page1TitleNames = new String[mScopeFunctionNames.length];
    private String[] page2FunctionNames = new String[mScopeFunctionNames.length];
    private String[] page2TitleNames = new String[mScopeFunctionNames.length];

    private boolean isTwoPage;

    private Show mShow;


    public interface OnCheckedChangeListener {

        /**
         * <p>Called when the segmented radio buttons checked radio button has changed. When the
         * selection is cleared, checkedId is -1.</p>
         *
         * @param searchView     the search view in which the checked state of a radio button has changed
         * @param checkedId      the unique identifier of the newly checked radio button
         */
        void onCheckedChanged(LibsynSearchView searchView, int checkedId);
    }

    public interface OnQueryTextChangeListener {

        boolean onQueryTextSubmit(LibsynSearchView view, String query);

        boolean onQueryTextChange(LibsynSearchView view, String newText);
    }


    public LibsynSearchView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LibsynSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LibsynSearchView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public LibsynSearchView(Context context, AttributeSet attrs, int
            defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout must contain the search_scope bar and the search_bar view; the
        // children of the bar are a fixed set of radio buttons that the setup methods relabel and
        // hide.
        inflater.inflate(R.layout.list_search_header, this);

        mScopeBar = (SegmentedGroup) findViewById(R.id.search_scope);
        mSearchBar = (SearchView) findViewById(R.id.search_bar);

        mSearchBar.setOnQueryTextListener(this);
        mScopeBar.setTintColor(getResources().getColor(R.color.accent));
        mScopeBar.setOnCheckedChangeListener(this);

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(mListener != null) {

            String selection = getScopeText(checkedId);

            // Choosing More ... still notifies the listener, then flips the page and checks its
            // first button, which normally reports the new selection through this method again.
            // Without a listener the page never flips.
            if ( null != selection && selection.equals("More ...") )
            {
                mListener.onCheckedChanged(this, checkedId);

                if ( mScopePageNum == 1 ) mScopePageNum = 2;
                else if ( mScopePageNum == 2 ) mScopePageNum = 1;

                setupCurrentScopePage();
                // Select the first button of the new page
                RadioButton rb = (RadioButton) mScopeBar.getChildAt(0);
                rb.setChecked(true);

            }
            else
            {
                mListener.onCheckedChanged(this, checkedId);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return mQueryListener == null ? false : mQueryListener.onQueryTextSubmit(this, query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return mQueryListener == null ? false : mQueryListener.onQueryTextChange(this, newText);
    }

    public void setText(String text) {
        mSearchBar.setQuery(text, false);
    }

    /**
     * Maps a checked id to its button text; an id that is not in the bar gives index -1,
     * getChildAt returns null, and the result is null.
     */
    private String getScopeText(int id) {
        View radioButton = mScopeBar.findViewById(id);
        int radioId = mScopeBar.indexOfChild(radioButton);
        RadioButton btn = (RadioButton) mScopeBar.getChildAt(radioId);

        return  (btn != null)? "" + btn.getText() : null;
    }

    public void checkRequestFocus() {
        // Focus is only requested when the field already holds query text.
        if ( !mSearchBar.hasFocus() && mSearchBar.getQuery().length() > 0 ) mSearchBar.requestFocus();
    }

    /**
     * Counts the scopes that apply to mShow; before setShow mShow is null, every reflective call
     * gives false, and only the three always-offered scopes count.
     */
    private int getButtonCount() {
        int buttonCount = 0;
        for (int ii = 0; ii < mScopeFunctionNames.length; ii++) {
            if (   mScopeFunctionNames[ii] == null
                    || callNamedMethod(mShow, mScopeFunctionNames[ii]) ) {
                buttonCount++;
            }
        }
        return buttonCount;
    }

    /**
     * Relabels the children of the bar in order with each applicable title, stopping after a More
     * ... entry, so the unused trailing slots of the page arrays are never read.
     */
    private void setupScopeButtons(String[] scopeFunctionNames,
                                   String[] scopeTitleNames) {
        int ii = 0;
        int buttonCount = 0;

        String buttonText = null;

        for (ii = 0;
             ii < scopeFunctionNames.length;
             ii++)
        {
            if (   scopeFunctionNames[ii] == null
                    || callNamedMethod(mShow, scopeFunctionNames[ii]) )
            {
                RadioButton rb = (RadioButton) mScopeBar.getChildAt(buttonCount);
                rb.setText(	scopeTitleNames[ii]);
                buttonText = scopeTitleNames[ii];
                rb.setVisibility(View.VISIBLE);
                buttonCount++;
                if ( scopeTitleNames[ii] == "More ..." ) break;
            }

        }

        // Blank out the rest of the buttons
        for (ii = buttonCount - 1; ii < mScopeBar.getChildCount(); ii++)
        {
            RadioButton rb = (RadioButton) mScopeBar.getChildAt(ii);
            if ( ii == mScopeBar.getChildCount() - 1 )
            {
                rb.setText(buttonText);
                rb.setVisibility(View.VISIBLE);
            }
            else {
                rb.setText("");
                rb.setVisibility(View.GONE);
            }
        }
}

    /**
     * Splits the applicable scopes in order: the first buttonCount/2 go to page 1 and the rest to
     * page 2, and each page gets a trailing More ... entry. Example: 7 scopes put 3 on page 1 with
     * More ... fourth, and 4 on page 2 with More ... fifth.
     */
    private void setupTwoPageScopeButtons(int buttonCount) {
        int pageCount = 0;
        int ii = 0;
        for (ii = 0; ii < mScopeFunctionNames.length; ii++)
        {
            if (   mScopeFunctionNames[ii] == null
                    || callNamedMethod(mShow, mScopeFunctionNames[ii]) )
            {
                if (pageCount < buttonCount / 2 )
                {
                    page1FunctionNames[pageCount] = mScopeFunctionNames[ii];
                    page1TitleNames[pageCount] = mScopeTitleNames[ii];
                }
                else
                {
                    page2FunctionNames[pageCount-buttonCount/2] = mScopeFunctionNames[ii];
                    page2TitleNames[pageCount-buttonCount/2] = mScopeTitleNames[ii];
                }
                pageCount++;
            }
        }
        page1FunctionNames[buttonCount/2] = null;
        page1TitleNames[buttonCount/2] = "More ...";

        page2FunctionNames[pageCount-buttonCount/2] = null;
        page2TitleNames[pageCount-buttonCount/2] = "More ...";
    }


    void setupCurrentScopePage()
    {
        if ( mScopePageNum == 1 )
            setupScopeButtons(page1FunctionNames, page1TitleNames);

        else if ( mScopePageNum == 2 )
            setupScopeButtons(page2FunctionNames, page2TitleNames);

    }


    /**
     * With more than five applicable scopes the pages are only prepared here, and none is laid out
     * until setScopeAndSearchText sets mScopePageNum; otherwise all applicable buttons are laid
     * out at once.
     */
    public void setShow(Show show)
    {
        mShow = show;

        int buttonCount = getButtonCount();

        if ( buttonCount > 5 )
        {
            setupTwoPageScopeButtons(buttonCount);
            isTwoPage = true;
        }
        else
        {
            setupScopeButtons(mScopeFunctionNames, mScopeTitleNames);
            isTwoPage = false;
        }
    }

    public void setScopeAndSearchText(String scopeName, String searchName)
    {
        // A null scope falls back to the first title, All.
        if ( scopeName == null ) scopeName = "All";

        // In two-page mode page 1 is tried first and page 2 only when no button on page 1 has the
        // title; if neither has it, page 2 stays shown and no button is newly checked.
        if ( isTwoPage )
        {
            mScopePageNum = 1;
            setupCurrentScopePage();
            if ( ! setChecked(scopeName) )
            {
                mScopePageNum = 2;
                setupCurrentScopePage();
                setChecked(scopeName);
            }
        } else {
            setChecked(scopeName);
        }
        setText(searchName);
    }

    /**
     * Looks up a public no-argument method by name and unboxes its result; a null object, a
     * missing method, a non-boolean or null result, and a thrown exception each give false.
     */
    private boolean callNamedMethod(Object object, String functionName) {
        boolean result = false;
        try {
            Class cls = object.getClass();
            Method method = cls.getMethod(functionName);
            result = (Boolean)method.invoke(object);
        } catch (Exception x){
            // A missing or failing method counts as false
        }
        return result;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mListener = onCheckedChangeListener;
    }

    public void setOnQueryTextListener(OnQueryTextChangeListener queryTextChangeListener) {
        mQueryListener = queryTextChangeListener;
    }

    public void expand() {
        mSearchBar.setVisibility(View.VISIBLE);
        mScopeBar.setVisibility(View.VISIBLE);
    }

    public void collapse() {
        mSearchBar.setVisibility(View.GONE);
        mScopeBar.setVisibility(View.GONE);
    }

    /**
     * Checks the first radio button whose text equals the title and reports whether one was found;
     * when none matches, the current selection is left alone.
     */
    public boolean setChecked(CharSequence text) {
        boolean result = false;
        int count = mScopeBar.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mScopeBar.getChildAt(i);
            if(view instanceof RadioButton && ((RadioButton) view).getText().equals(text)) {
                ((RadioButton) view).setChecked(true);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Disabling blanks the input type, resets the scope to All and passes an empty query to the
     * query listener, once per change of state. The scope buttons follow the flag on every call,
     * and the field always loses focus.
     */
    public void setEnabled(boolean enabled) {
        if(enabled) {
            if(!mEnabled) {
                mSearchBar.setInputType(InputType.TYPE_CLASS_TEXT);
                mEnabled = true;
            }
        } else {
            if(mEnabled) {
                mSearchBar.setInputType(InputType.TYPE_NULL);
                setChecked(mScopeTitleNames[0]);
                onQueryTextChange("");
                mEnabled = false;
            }
        }

        int count = mScopeBar.getChildCount();
        for (int i = 0; i < count; i++) {
            View radioButton = mScopeBar.getChildAt(i);
            radioButton.setEnabled(enabled);
        }

        mSearchBar.clearFocus();
    }

}
