package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.widget.Button;

// SKELETON: real behaviour to be written.
public class SaveGalleryButton extends Button {
    public SaveGalleryButton(Context context) {
        super(context);
    }
}
