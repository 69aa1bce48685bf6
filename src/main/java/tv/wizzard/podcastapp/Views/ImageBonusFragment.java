/*
 * Shows a bonus wallpaper image at full size, titled with its name and pixel dimensions. Inside
 * ShowBonusActivity it also offers a button that saves the image to the device gallery.
 * updateStaticWidgets picks the image source and adds the button. Saving first checks the external
 * storage write permission; if it is missing, the fragment requests it and saves from
 * onRequestPermissionsResult once it is granted. Success and failure are both announced as system
 * message broadcasts carrying a title and a message.
 */
package tv.wizzard.podcastapp.Views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.SaveGalleryButton;

public class ImageBonusFragment extends ItemDetailFragment {
  private static final String TAG = "ImageBonusFragment";

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_image_bonus;
  }

  @Override
  protected String getFragmentTitleText() {
    return null;
  }

  /**
   * The element id is fixed at 0 and only the show id varies, so the fragment is built around a
   * show rather than one chosen item.
   */
  public static ImageBonusFragment newInstance(long showId) {
    Bundle args = new Bundle();
    args.putSerializable("tv.wizzard.podcastapp.list_element_id", 0l);
    args.putSerializable("tv.wizzard.podcastapp.list_show_id", showId);
    ImageBonusFragment fragment = new ImageBonusFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void updateStaticWidgets() {
    // Activities that implement setMaximizeImage get the image view handed to them before it is
    // filled.
    if (getActivity() instanceof LibsynFragment.setMaximizeImage) {
      ((LibsynFragment.setMaximizeImage)getActivity()).onSetMaximizeImage(mImageView);
    }

    if (mImageView != null) {
      String wallpaperUrl = null;
      // Sources are tried in this order. A downloaded item wallpaper is shown from its local URI
      // at once. An item wallpaper not yet downloaded is fetched from its URL. With no item
      // wallpaper, the show's wallpaper URL is used. With none of these the view is left
      // unchanged.
      if (mItem != null && !Utils.empty(mItem.getWallpaper())) {
        if (!Utils.empty(mItem.getDownloaded())) {
          mImageView.setImageURI(mItem.getBonusWallpaperUri());
        } else {
          wallpaperUrl = mItem.getWallpaper();
        }
      } else {
        if (mShow != null && !Utils.empty(mShow.getWallpaperUrl())) {
          wallpaperUrl = mShow.getWallpaperUrl();
        }
      }
      if (!Utils.empty(wallpaperUrl)) {
        // The placeholder and error drawables keep the view filled. Both callbacks rebuild the
        // title, because the dimensions are known only once Picasso has set the final drawable.
        Picasso.with(getActivity()).load(wallpaperUrl).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(mImageView, new Callback() {
          @Override
          public void onSuccess() {
            setupTitle();
          }

          @Override
          public void onError() {
            setupTitle();
          }
        });
      }

      // Only ShowBonusActivity gets the save button, pinned to the bottom centre of the root
      // container.
      if (getActivity() instanceof ShowBonusActivity) {
        SaveGalleryButton saveButton = new SaveGalleryButton(getActivity());
        saveButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mImageView != null) {
              // Ask for permission to write to external storage if not yet granted
              int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
              // Request code 1 ties this request to the case in onRequestPermissionsResult, which
              // performs the save once access is granted.
              if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
              } else if (!saveImage()) {
                postError();
              }
            } else {
              postError();
            }
          }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Margins are in pixels, so the 10 bottom gap does not scale with screen density.
        params.setMargins(0, 0, 0, 10);
        mRootContainer.addView(saveButton, params);
      }
    }

    // This call also sets the title for a locally loaded image, which gets no Picasso callback.
    if (mTitle != null) {
      setupTitle();
    }
  }

  @Override
  protected void updateDynamicWidgets() {
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case 1: {
        // An empty result array means the request was interrupted. Nothing is saved then, and a
        // denial passes without any message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          if (!saveImage()) {
            postError();
          }
        }
      }
      break;
    }
  }

  private void postError() {
    LibsynBroadcast broadcast = new LibsynBroadcast(getActivity());
    Bundle intentBundle = new Bundle();
    intentBundle.putString("title", "Error");
    intentBundle.putString("message", "Unable to save Image.");
    broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
  }

  private boolean saveImage() {
    boolean result = false;
    // insertImage returns the new entry's URI string, or null on failure, so null maps to false.
    // The drawable must be a BitmapDrawable for the cast to work.
    if (MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), ((BitmapDrawable)mImageView.getDrawable()).getBitmap(), null, null) != null) {
      result = true;
      Handler handler = new Handler();
      // The confirmation goes out 100 ms later through the Handler's thread, after true has
      // already been returned.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          LibsynBroadcast broadcast = new LibsynBroadcast(getActivity());
          Bundle intentBundle = new Bundle();
          intentBundle.putString("title", "Image Saved");
          intentBundle.putString("message", "Image saved to Gallery");
          broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
        }
      }, 100);
    }
    return result;
  }

  private void setupTitle() {
    // title shows the bonus image name and its dimensions
    String titleText = "Bonus Image: ";
    if (mItem != null) {
      titleText += mItem.getBonusWallpaperTitle();
    }

    Drawable imageDrawable = mImageView.getDrawable();
    // Dimensions are appended only when a drawable with a non-zero height is set, giving e.g.
    // "Bonus Image: Sunset 1920x1080". Without an item, the name part is left out.
    if (mImageView != null && imageDrawable != null && imageDrawable.getIntrinsicHeight() != 0) {
        titleText += " " + imageDrawable.getIntrinsicWidth() + "x" + imageDrawable.getIntrinsicHeight();
    }
    mTitle.setText(titleText);
  }
}
