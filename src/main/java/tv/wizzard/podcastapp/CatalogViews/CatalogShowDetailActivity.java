/*
 * Hosts the show-detail fragment for the dest id carried by the intent. In catalog apps (empty
 * app_dest_id), pressing back on an uninstalled show (negative install position) asks whether to
 * install it. Either answer then closes the activity.
 */
package tv.wizzard.podcastapp.CatalogViews;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;

import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.SingleFragmentActivity;

public class CatalogShowDetailActivity extends SingleFragmentActivity
{
	private long mShowId;

	@Override
	public void onBackPressed()
	{
		boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));

		Show show = null;
		// Only ids below -1 are looked up; 0 (no extra) or any id of -1 or above goes straight to
		// normal back handling.
		if (mShowId < -1)
		{
			show = ShowManager.get().getShow(mShowId);
		}

		if (isCatalog && show != null && show.getInstallPosition() < 0)
		{
			final Show finalShow = show;


			new AlertDialog.Builder(this)
				.setTitle("Add Custom Show")
				.setMessage("Did you want to add custom show \"" + show.getTitle() + "\" to My Shows?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The show is installed before the activity closes.
						finalShow.installShow(CatalogShowDetailActivity.this);
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				})
				.show();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected Fragment createFragment()
	{
		mShowId = 0;
		if (getIntent().hasExtra("tv.wizzard.podcastapp.show_destid"))
		{
			// The extra must be a serializable Long; onBackPressed relies on mShowId being set
			// here.
			mShowId = (Long)getIntent().getSerializableExtra("tv.wizzard.podcastapp.show_destid");
		}
		
		return CatalogShowDetailFragment.newInstance(mShowId);
	}

}
