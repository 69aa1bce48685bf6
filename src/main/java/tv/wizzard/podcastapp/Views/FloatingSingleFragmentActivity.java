/*
 * Hosts one fragment in a window placed and sized from intent extras, over a full-screen backdrop
 * that closes the activity when tapped. onCreate reads four integer extras, where -1 means unset.
 * The top and left values size two spacer views that push the fragment down and right. The width
 * and height size the fragment container, which otherwise fills the screen. Subclasses supply the
 * fragment through createFragment and may swap the layout through getLayoutResId.
 */
package tv.wizzard.podcastapp.Views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import tv.wizzard.podcastapp.MainViews.LibsynActionBarActivity;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;

public abstract class FloatingSingleFragmentActivity extends LibsynActionBarActivity {
  public static final String FLOATING_TOP = "tv.wizzard.podcastapp.floating_top";
  public static final String FLOATING_LEFT = "tv.wizzard.podcastapp.floating_left";
  public static final String FLOATING_WIDTH = "tv.wizzard.podcastapp.floating_width";
  public static final String FLOATING_HEIGHT = "tv.wizzard.podcastapp.floating_height";

  /**
   * An overriding layout must still hold views with the ids topSpacer, leftSpacer, main_container
   * and fragmentContainer, because onCreate looks up each of them.
   */
  protected int getLayoutResId() {
    return R.layout.floating_activity_fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(getLayoutResId());

    Bundle bundle = getIntent().getExtras();
    int floatingTop = bundle.getInt(FLOATING_TOP, -1);
    int floatingLeft = bundle.getInt(FLOATING_LEFT, -1);
    int floatingWidth = bundle.getInt(FLOATING_WIDTH, -1);
    int floatingHeight = bundle.getInt(FLOATING_HEIGHT, -1);

    // The offset applies only when both top and left are given; if either is left at -1, the
    // spacers keep the sizes the layout gives them.
    if (floatingLeft != -1 && floatingTop != -1) {
      View topSpacer = findViewById(R.id.topSpacer);
      ViewGroup.LayoutParams toplp = topSpacer.getLayoutParams();
      toplp.height = floatingTop;
      topSpacer.setLayoutParams(toplp);

      View leftSpacer = findViewById(R.id.leftSpacer);
      ViewGroup.LayoutParams leftlp = leftSpacer.getLayoutParams();
      leftlp.width = floatingLeft;
      leftSpacer.setLayoutParams(leftlp);
    }

    Point screenSize = Utils.getScreenSize();
    RelativeLayout mainContainer = (RelativeLayout)findViewById(R.id.main_container);
    ViewGroup.LayoutParams mainlp = mainContainer.getLayoutParams();
    // The backdrop spans the screen, so any tap outside the fragment lands on it and finishes the
    // activity.
    mainlp.width = screenSize.x;
    mainlp.height = screenSize.y - Utils.getStatusBarHeight();  // Always make room for status bar
    mainContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
    ViewGroup.LayoutParams lp = fragmentContainer.getLayoutParams();
    // Both dimensions must be given. Otherwise the container takes the full screen size, e.g.
    // 1080x1920, with no room taken off for the status bar.
    if (floatingWidth != -1 && floatingHeight != -1) {
      lp.width = floatingWidth;
      lp.height = floatingHeight;
    } else {
      lp.width = screenSize.x;
      lp.height = screenSize.y;
    }
    fragmentContainer.setLayoutParams(lp);

    FragmentManager manager = getFragmentManager();
    Fragment fragment = manager.findFragmentById(R.id.fragmentContainer);
    // After a recreation the fragment manager already holds the earlier fragment in the container,
    // so a new one is created only when none is found. A null from createFragment leaves the
    // container empty.
    if (fragment == null) {
      fragment = createFragment();
      if (fragment != null) {
        manager.beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .commit();
      }
    }
  }

  protected abstract Fragment createFragment();
}
