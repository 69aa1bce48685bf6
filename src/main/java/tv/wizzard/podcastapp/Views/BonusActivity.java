/*
 * Shows bonus info whose image can be zoomed, and while it is zoomed offers a button that saves
 * the displayed bitmap to the gallery. zoomImageFromThumb adds the button on a white background,
 * imageRestored removes it, and a configuration change finishes the activity. Saving needs
 * WRITE_EXTERNAL_STORAGE: if missing it is requested and the save resumes in
 * onRequestPermissionsResult. Success and failure are both reported as system message broadcasts.
 */
package tv.wizzard.podcastapp.Views;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Widgets.SaveGalleryButton;

public class BonusActivity extends InfoButtonActivity {

    /**
     * Non-null only while the image is zoomed: created in zoomImageFromThumb and cleared in
     * imageRestored.
     */
    private SaveGalleryButton mButton;
    private ImageView mImageView;
    private RelativeLayout mMainContainer;


    @Override
    Fragment createInfoFragment(long itemId) {
        // Builds the info fragment from BonusFragment for the given item id.
        return InfoButtonFragment.newInstance(BonusFragment.class, itemId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up once here; zoomImageFromThumb and imageRestored add and remove the button
        // inside it.
        mMainContainer = (RelativeLayout) findViewById(R.id.main_container);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The zoomed image is not preserved across configuration changes, so close
        finish();
    }

    private void postError() {
        LibsynBroadcast broadcast = new LibsynBroadcast(this);
        Bundle intentBundle = new Bundle();
        intentBundle.putString("title", "Error");
        intentBundle.putString("message", "Unable to save Image.");
        broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
    }

    /**
     * Inserts the expanded image's bitmap into MediaStore and reports whether a URL came back; the
     * drawable must be a BitmapDrawable for the cast to hold.
     */
    private boolean saveImage() {
        boolean saved = false;
        // Obtain the bitmap and save to Gallery
        String saveReturn = MediaStore.Images.Media.insertImage(this.getContentResolver(),
                ((BitmapDrawable) mImageView.getDrawable()).getBitmap(),
                null, null);
        if (saveReturn != null) {
            saved = true;
            // The handler binds to the calling thread's looper, so the success message is sent
            // about 100 ms later on that thread.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    LibsynBroadcast broadcast = new LibsynBroadcast(BonusActivity.this);
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("title", "Image Saved");
                    intentBundle.putString("message", "Image saved to Gallery");
                    broadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", intentBundle);
                }
            };
            handler.postDelayed(r, 100);
        }
        return saved;
    }
    @Override
    protected void zoomImageFromThumb(View view) {
        super.zoomImageFromThumb(view);
        mImageView = (ImageView) findViewById(R.id.expanded_image);
        mButton = new SaveGalleryButton(this);
        // Wire up save button
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageView != null) {
                    // save becomes true only when the permission is already held; otherwise the
                    // request is made and saving waits for onRequestPermissionsResult.
                    boolean save = false;
                    int permissionCheck = ContextCompat.checkSelfPermission(BonusActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 is the value onRequestPermissionsResult checks before
                        // saving.
                        ActivityCompat.requestPermissions(BonusActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        save = true;
                    }
                    if (save) {
                        if (!saveImage()) {
                            postError();
                        }
                    }
                } else {
                    // No expanded image view was found, so there is nothing to save.
                    postError();
                }
            }
        });
        // Places the button centred at the bottom of the container with a 10 pixel bottom margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 10);
        // A white backdrop sits behind the zoomed image while the button is shown; imageRestored
        // sets it back to transparent.
        mMainContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
        mMainContainer.addView(mButton, params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result means the request was interrupted; in that case or on denial
                // nothing is saved and no error is posted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!saveImage()) {
                        postError();
                    }
                }
            }
        }
    }

    @Override
    protected void imageRestored() {
        super.imageRestored();
        // Skipped when no button was added, so the background is reset only after a zoom.
        if (mButton != null) {
            mMainContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mMainContainer.removeView(mButton);
            mButton = null;
        }
    }
}
