package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// SKELETON: real behaviour to be written.
public class WebTextView extends TextView {
    public WebTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHTMLText(String text) {
    }
}
