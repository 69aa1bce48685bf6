package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.widget.Button;

import tv.wizzard.podcastapp.R;

/**
 * The button shown under a full-size bonus image to save it to the gallery.
 */
public class SaveGalleryButton extends Button {
    public SaveGalleryButton(Context context) {
        super(context);
        setText(R.string.save_gallery);
    }
}
