package tv.wizzard.podcastapp.Widgets;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view showing HTML; a tap on a link opens it.
 */
public class WebTextView extends TextView {
    public WebTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHTMLText(String text) {
        setText(Html.fromHtml(text));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
