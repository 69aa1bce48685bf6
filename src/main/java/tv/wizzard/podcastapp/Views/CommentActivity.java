/*
 * Opens a comment fragment for the intent's data URI, titled from its "comment_title" extra.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;

public class CommentActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment() {
        return CommentFragment.newInstance(getIntent().getData(), getIntent().getStringExtra("comment_title"));
    }
}
