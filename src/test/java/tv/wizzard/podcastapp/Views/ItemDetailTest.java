/*
 * Robolectric tests that drive the episode pager against the TestBackend rule after show 619 is
 * refreshed. They check which detail fragment each episode opens as, swiping, favoriting, premium
 * locking, and the notes, bonus and comment screens. Each test builds an intent with pagerIntent,
 * starts ItemPagerActivity through the Screens rule, then uses currentPage to reach the visible
 * fragment after draining the main looper. Other screens are reached by taking the next started
 * intent from the activity's shadow and starting it through Screens. Results are read back through
 * ItemManager.get() and ShowManager.get() as well as from the views.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.LibsynListDescriptor;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.TestBackend;
import tv.wizzard.podcastapp.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailTest {
    @Rule
    public TestBackend backend = new TestBackend();
    @Rule
    public Screens screens = new Screens();

    @Before
    public void setUp() {
        // Runs before every test, so every pager page and ItemManager lookup below reads episodes
        // of show 619 that the backend has just served.
        backend.refreshShow(619);
    }

    /**
     * The three extra keys must match what ItemPagerActivity reads. The id and position are boxed
     * as Long and Integer. The tests pair them so that id = 7310001 + position, for example
     * 7310003 at position 2. The descriptor defaults to ListDescriptor(0) and can be overwritten
     * by the caller.
     */
    static Intent pagerIntent(long itemId, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemPagerActivity.class);
        intent.putExtra("tv.wizzard.podcastapp.list_element_id", Long.valueOf(itemId));
        intent.putExtra("tv.wizzard.podcastapp.list_position", Integer.valueOf(position));
        intent.putExtra("tv.wizzard.podcastapp.list_descriptor", new ListDescriptor(0));
        return intent;
    }

    /**
     * The looper is idled first so pending fragment transactions and pager layout have run. The
     * pager keeps neighbouring pages alive, so only the fragment whose user-visible hint is set
     * counts as current. The method returns null if none has it.
     */
    static ItemDetailFragment currentPage(ItemPagerActivity activity) {
        shadowOf(getMainLooper()).idle();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof ItemDetailFragment && fragment.getUserVisibleHint()) {
                return (ItemDetailFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void episodesOpenByKindAndSwipeToTheNext() {
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, pagerIntent(7310001, 0)).get();
        // Expected fragment class per pager position. Position 3, for instance, must be a
        // PdfItemDetailFragment for episode 7310004.
        Class<?>[] kinds = {AudioItemDetailFragment.class, VideoItemDetailFragment.class,
                AudioItemDetailFragment.class, PdfItemDetailFragment.class, TextItemDetailFragment.class};
        for (int position = 0; position < kinds.length; position++) {
            ItemDetailFragment page = currentPage(activity);
            assertEquals(kinds[position], page.getClass());
            // Checks both the class and the id, then moves one page on so the next iteration reads
            // the neighbour.
            assertEquals(7310001 + position, page.getItemId());
            ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position + 1);
        }
    }

    /**
     * Counts the layout-change listeners on a view through its private framework fields. Either
     * field being null counts as zero listeners.
     */
    private static int layoutListeners(View view) {
        Object listenerInfo = ReflectionHelpers.getField(view, "mListenerInfo");
        List<?> listeners = listenerInfo == null ? null : ReflectionHelpers.<List<?>>getField(listenerInfo, "mOnLayoutChangeListeners");
        return listeners == null ? 0 : listeners.size();
    }

    @Test
    public void videoPageMadeAgainLeavesNoListenerBehindOnThePager() {
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, pagerIntent(7310002, 1)).get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager);
        currentPage(activity);
        // Baseline taken once the first video page has been created and the looper drained.
        int listeners = layoutListeners(pager);
        // Far enough away the video page goes, and it is made again on the way back.
        for (int i = 0; i < 3; i++) {
            // Jumping without smooth scroll to a far page drops the video page from the pager.
            // Jumping back recreates it. Each of the three rounds would add one listener if a page
            // left its listener on the pager.
            pager.setCurrentItem(4, false);
            shadowOf(getMainLooper()).idle();
            pager.setCurrentItem(1, false);
            shadowOf(getMainLooper()).idle();
        }
        // Equal counts mean every recreated page took off whatever it had added.
        assertEquals(listeners, layoutListeners(pager));
    }

    @Test
    public void titleFollowsAPageLetGoOfThatAPlaythroughTurnsTo() {
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, pagerIntent(7310006, 5)).get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager);
        // Walks the pager down from 5 to 3 so the drag below starts two pages away from the one
        // that will play.
        pager.setCurrentItem(4);
        pager.setCurrentItem(3);
        // Swiped back toward page 4; before it settles, the next episode (page 5, let go of) plays.
        pager.beginFakeDrag();
        // A negative drag of 0.7 of the width pulls toward the next higher page (4) without
        // waiting for it to settle.
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        // The broadcast goes only to receivers holding the app's PRIVATE permission. It names
        // 7310006, the episode at position 5.
        activity.sendBroadcast(new Intent("tv.wizzard.podcastapp.PLAYTHROUGH").putExtra("playthroughItemId", 7310006L),
                tv.wizzard.podcastapp.Manifest.permission.PRIVATE);
        shadowOf(getMainLooper()).idle();
        // After the looper drains, the pager must have moved to the playing episode's page, and
        // the title must match that page.
        assertEquals(5, pager.getCurrentItem());
        assertEquals("Audio", activity.getTitle().toString());
    }

    @Test
    public void pdfButtonShowsItsIconAgainOnReturnFromTheViewer() {
        // The controller is kept rather than the activity so the test can pause and resume it
        // later.
        ActivityController<ItemPagerActivity> controller = screens.start(ItemPagerActivity.class, pagerIntent(7310004, 3));
        ImageView pdfButton = (ImageView) currentPage(controller.get()).getView().findViewById(R.id.pdfButton);
        // Holds the exact bitmap object, so the later check needs identity and not just equal
        // pixels.
        Bitmap icon = ((BitmapDrawable) pdfButton.getDrawable()).getBitmap();
        // Tapped twice before the viewer comes up
        pdfButton.performClick();
        pdfButton.performClick();
        // Takes the first started activity and requires it to be the web viewer.
        assertEquals(WebViewActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming stands for leaving to the viewer and coming back.
        controller.pause().resume();
        assertSame(icon, ((BitmapDrawable) pdfButton.getDrawable()).getBitmap());
    }

    @Test
    public void favoriteAndUnfavoriteFromTheScreen() {
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, pagerIntent(7310001, 0)).get();
        CheckBox favorite = (CheckBox) currentPage(activity).getView().findViewById(R.id.favoriteButton);

        // The first tap favorites at once with no dialog. The idle lets the checkbox and the
        // stored item update.
        favorite.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(favorite.isChecked());
        assertTrue(ItemManager.get().getItem(7310001).isStar());

        // Unfavoriting asks first.
        favorite.performClick();
        // Before the dialog is answered the episode must still be starred.
        assertTrue(ItemManager.get().getItem(7310001).isStar());
        // The positive button confirms the unfavorite.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(favorite.isChecked());
        assertFalse(ItemManager.get().getItem(7310001).isStar());
    }

    @Test
    @Config(qualifiers = "mcc901")
    public void favoritingInTheCatalogFollowsTheShowAndKeepsItsFavorites() {
        // Same episode and position as the plain favorite test, but the descriptor is replaced by
        // the episode list of show 619, under the mcc901 qualifier.
        Intent intent = pagerIntent(7310001, 0);
        intent.putExtra("tv.wizzard.podcastapp.list_descriptor", new ListDescriptor(LibsynListDescriptor.TYPE_EPISODES, 619));
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, intent).get();
        CheckBox favorite = (CheckBox) currentPage(activity).getView().findViewById(R.id.favoriteButton);

        // "Add to My Shows": YES follows the show and favorites the episode.
        favorite.performClick();
        // Confirms the dialog that appears on the first tap here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Show show = ShowManager.get().getShow(619);
        // An install position above zero is what this test takes as the show being followed.
        assertTrue(show.getInstallPosition() > 0);
        assertTrue(favorite.isChecked());
        assertTrue(ItemManager.get().getItem(7310001).isStar());

        // Followed again, the show's Favorites list holds it at once.
        backend.runPlaylistPass();
        show.uninstallShow(activity);
        show.installShow(activity);
        assertEquals(1, ItemManager.get().queryItems(new ListDescriptor(LibsynListDescriptor.TYPE_FAVORITES, 619)).getCount());
    }

    @Test
    public void premiumEpisodeIsLockedWhileSignedOut() {
        // Nothing in this test signs in, so the premium episode at position 2 is viewed signed
        // out.
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, pagerIntent(7310003, 2)).get();
        MediaItemDetailFragment page = (MediaItemDetailFragment) currentPage(activity);
        assertEquals(7310003, page.getItemId());
        View play = page.getView().findViewById(R.id.playImageButton);
        // getCreatedFromResId proves the play button's image was loaded from the lock drawable.
        assertEquals(R.drawable.ic_premium_lock, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
        assertFalse(play.isEnabled());
        assertFalse(page.getView().findViewById(R.id.bonusButton).isEnabled());
    }

    @Test
    public void infoButtonsOpenNotesBonusAndComments() {
        // Episode 7310011 at position 10 is the one whose notes, bonus and comments are checked.
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, pagerIntent(7310011, 10)).get();
        View page = currentPage(activity).getView();

        page.findViewById(R.id.notesButton).performClick();
        Intent notes = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), notes.getComponent().getClassName());
        // The captured intent is started for real so the notes fragment can be inspected.
        NotesActivity notesActivity = screens.start(NotesActivity.class, notes).get();
        NotesFragment notesFragment = (NotesFragment) notesActivity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals(7310011, notesFragment.mItem.getItemId());
        // The episode's full notes, HTML shown as text with its link
        Spanned body = (Spanned) ((TextView) notesActivity.findViewById(R.id.itemDescription)).getText();
        // The body text is passed as the failure message so a mismatch shows what was rendered.
        assertTrue(body.toString(), body.toString().startsWith("How the 1938 swing bridge ended up three miles down the river"));
        assertTrue(body.toString(), body.toString().contains("Find transcripts and photos at our website."));
        // The first URL span in the notes must carry the episode's link.
        assertEquals("https://www.example.com/tidewater/episodes/7310011", body.getSpans(0, body.length(), URLSpan.class)[0].getURL());

        page.findViewById(R.id.bonusButton).performClick();
        Intent bonus = shadowOf(activity).getNextStartedActivity();
        BonusActivity bonusActivity = screens.start(BonusActivity.class, bonus).get();
        // Idled so the bonus fragment adds its child fragments and tabs before they are looked up.
        shadowOf(getMainLooper()).idle();
        Fragment bonusFragment = bonusActivity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // An audio bonus only: its tab, and none for PDF or image.
        assertTrue(bonusFragment.getChildFragmentManager().findFragmentByTag("media") instanceof AudioBonusFragment);
        TabHost tabs = (TabHost) bonusFragment.getView().findViewById(android.R.id.tabhost);
        assertNull(shadowOf(tabs).getSpecByTag("pdf"));
        assertNull(shadowOf(tabs).getSpecByTag("image"));

        page.findViewById(R.id.commentButton).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comment page URL travels as the intent data, and the episode title travels in the
        // comment_title extra.
        assertEquals("https://www.example.com/tidewater/episodes/7310011/comments", comments.getDataString());
        assertEquals(ItemManager.get().getItem(7310011).getTitle(), comments.getStringExtra("comment_title"));
        // The https comment page takes in no plain http content
        CommentActivity commentActivity = screens.start(CommentActivity.class, comments).get();
        WebView web = (WebView) commentActivity.findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void pdfBonusShowsTheEpisodesPdf() {
        ItemPagerActivity activity = screens.start(ItemPagerActivity.class, pagerIntent(7310014, 13)).get();
        currentPage(activity).getView().findViewById(R.id.bonusButton).performClick();
        BonusActivity bonusActivity = screens.start(BonusActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        shadowOf(getMainLooper()).idle();

        Fragment bonusFragment = bonusActivity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The PDF child fragment is found by its "pdf" tag inside the bonus fragment.
        Fragment pdf = bonusFragment.getChildFragmentManager().findFragmentByTag("pdf");
        assertEquals("Bonus PDF: Show Notes", ((TextView) pdf.getView().findViewById(R.id.itemTitle)).getText().toString());
        // Fetched from the backend and drawn page by page: the first page, 612 points wide
        ImageView page = (ImageView) pdf.getView().findViewById(R.id.pdfImage);
        // A width of 612 is what the test expects for the first rendered page.
        assertEquals(612, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }
}
