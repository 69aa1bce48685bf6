package tv.wizzard.podcastapp.Managers;

import android.app.Activity;
import android.content.Intent;

// SKELETON: real behaviour to be written.
public class LibsynShareTwitterManager extends LibsynShareManager {
    Intent getShareIntentObject() {
        return null;
    }

    Intent getShareIntent() {
        return null;
    }

    void startActivity(Activity act) {
    }
}
