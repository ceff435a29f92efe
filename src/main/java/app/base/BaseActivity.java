/*
 * Base screen supplying shared chrome: a collapsing toolbar, an app bar and a content area into
 * which subclasses inflate their own layout. onCreate picks one of three base layouts, attaches an
 * AppBarStateListener to the app bar, blocks direct dragging of the bar and installs the toolbar
 * as the action bar. After that, setContentView fills the ll_content container instead of
 * replacing the window content. setTitle and applyStatusBarColor go to the collapsing toolbar when
 * the layout has one, and onResume chooses the system bar appearance from the night mode flag.
 */
package app.base;

import app.melrinia.util.MelriNiaHelper;

import app.registry.ComponentFactory;

import app.accelerate.SmartLog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.motorola.melrinia.R;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Applied to the collapsing toolbar's title in onCreate.
     */
    private static final float TOOLBAR_LINE_SPACING_MULTIPLIER = 1.1f;
    /**
     * isInSmallScreen requires the default display's id to equal this value.
     */
    private static final int CLI_DISPLAY = 1;

    /**
     * Intent action shared by isIntentAvailable and the feedback launcher at the end of the class,
     * set per instance in the constructor.
     */
    public String ACTION_FEEDBACK;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout mAppBarLayout;
    /**
     * Root height from the previous global layout pass; it is 0 until the first pass, which lets
     * onCreate's listener skip the initial measurement.
     */
    private int mRootHeight;

    public BaseActivity() {
        ACTION_FEEDBACK = "com.motorola.help.ACTION_FEEDBACK";
    }

    @Override
    // android.app.Activity
    public void setTitle(CharSequence title) {
        // Layouts with a collapsing toolbar show the title there; without one, the platform's
        // action bar title is used.
        CollapsingToolbarLayout ctl = mCollapsingToolbarLayout;
        if (ctl != null) {
            ctl.setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    // android.app.Activity
    public void setTitle(int titleId) {
        CollapsingToolbarLayout ctl = mCollapsingToolbarLayout;
        if (ctl != null) {
            ctl.setTitle(getText(titleId));
        } else {
            super.setTitle(titleId);
        }
    }

    // Colors both the status bar and the collapsing toolbar's content scrim.
    public static void applyStatusBarColor(BaseActivity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
        // Null when the chosen layout has no collapsing toolbar, in which case only the window's
        // status bar is colored.
        CollapsingToolbarLayout ctl = activity.mCollapsingToolbarLayout;
        if (ctl != null) {
            ctl.setContentScrimColor(color);
        }
    }

    /**
     * Subclasses return true to get one of the two side bar layouts in onCreate; the default
     * selects activity_base.
     */
    public boolean containSideBarView() {
        return false;
    }

    public void disableScroll() {
        CollapsingToolbarLayout ctl = mCollapsingToolbarLayout;
        // Scroll flags of 0 stop the collapsing toolbar from scrolling with the content, so the
        // app bar stays fixed.
        if (ctl != null) {
            ((AppBarLayout.LayoutParams) ctl.getLayoutParams()).setScrollFlags(0);
        }
    }

    public void enableScroll() {
        CollapsingToolbarLayout ctl = mCollapsingToolbarLayout;
        if (ctl != null) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) ctl.getLayoutParams();
            // Setting the params again requests a new layout so the restored scroll flags take
            // effect.
            params.setScrollFlags(19);
            mCollapsingToolbarLayout.setLayoutParams(params);
        }
    }

    public void fitStatusBarView(RecyclerView recyclerView) {
        Resources resources = getResources();
        // The system integer is looked up by name; getIdentifier returns 0 when it is absent,
        // which falls back to mode 0 and the larger dp24 bottom padding.
        int resourceId = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        int mode = resourceId > 0 ? resources.getInteger(resourceId) : 0;
        SmartLog.debug("BaseActivity", "mode = " + mode);
        if (mode == 0) {
            // getDimensionPixelOffset already returns pixels for the current density.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.dp24));
        } else {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.dp8));
        }
    }

    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    public boolean isInSmallScreen() {
        Configuration config = getResources().getConfiguration();
        WindowManager wm = (WindowManager) getSystemService("window");
        int displayId = wm.getDefaultDisplay().getDisplayId();
        // Both conditions must hold: the screenLayout value masked with 0xf must be at most 2, and
        // the default display id must equal CLI_DISPLAY; the non-short-circuit & evaluates both
        // sides.
        return (config.screenLayout & 0xf) <= 2 & CLI_DISPLAY == displayId;
    }

    public boolean isIntentAvailable() {
        Intent intent = new Intent();
        intent.setAction(ACTION_FEEDBACK);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity resolves the feedback action; checking this first avoids
        // an ActivityNotFoundException from startActivityForResult when nothing does.
        return infos != null && infos.size() > 0;
    }

    public boolean isNightMode(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        SmartLog.debug("BaseActivity", "uiMode : " + uiMode);
        // Anything other than UI_MODE_NIGHT_NO counts as night, so an undefined night mode also
        // returns true.
        return uiMode != Configuration.UI_MODE_NIGHT_NO;
    }

    @Override
    // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MelriNiaHelper.enabled = true;
        if (containSideBarView()) {
            if (isInSmallScreen()) {
                // super.setContentView installs the base layout on the window, whereas the
                // overridden setContentView would inflate into ll_content, which does not exist
                // yet.
                super.setContentView(R.layout.activity_base_ly);
            } else {
                super.setContentView(R.layout.activity_base_tabletly);
            }
        } else {
            super.setContentView(R.layout.activity_base);
        }
        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        mAppBarLayout = appBarLayout;
        View iconArea = findViewById(R.id.icon_area);
        AppBarStateListener listener = new AppBarStateListener(this, iconArea);
        // The listener is added without a null check, so every base layout must contain app_bar.
        appBarLayout.addOnOffsetChangedListener(listener);
        CollapsingToolbarLayout ctl = mCollapsingToolbarLayout;
        if (ctl != null) {
            ctl.setLineSpacingMultiplier(TOOLBAR_LINE_SPACING_MULTIPLIER);
        }
        appBarLayout = mAppBarLayout;
        if (appBarLayout != null) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            NonDraggableBehavior nonDraggable = new NonDraggableBehavior();
            // The drag callback refuses every drag, so touching the bar itself cannot move it.
            behavior.setDragCallback(nonDraggable);
            lp.setBehavior(behavior);
        }
        setSupportActionBar(findViewById(R.id.tool_bar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        CoordinatorLayout coordinator = (CoordinatorLayout) findViewById(R.id.activity_base);
        // When the root height changes after the first layout, for example from 1920 to 1200
        // pixels, views that depend on the app bar are told to lay out again; the first pass only
        // records the height.
        coordinator.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int height = coordinator.getHeight();
            if (mRootHeight != 0 && mRootHeight != height) {
                coordinator.dispatchDependentViewsChanged(findViewById(R.id.app_bar));
            }
            mRootHeight = height;
        });
    }

    @Override
    public boolean onNavigateUp() {
        boolean navigated = super.onNavigateUp();
        if (!navigated) {
            // When the superclass cannot navigate up, the screen finishes itself; true is returned
            // either way, so the event always counts as handled.
            finishAfterTransition();
        }
        return true;
    }

    @Override
    // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home goes back at once, and the item is still passed to the superclass handler,
            // whose result is returned.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    // android.app.Activity
    public void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        WindowInsetsController insetsController = decorView.getWindowInsetsController();
        // Night mode clears both light-bar appearance flags; day mode sets the navigation flag and
        // passes 8 under the status bar mask.
        if (isNightMode(this)) {
            insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            insetsController.setSystemBarsAppearance(8,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
        View root = findViewById(R.id.activity_base);
        // A new insets listener is installed on the root on every resume, replacing the one set
        // before.
        ComponentFactory f = new ComponentFactory(9);
        ViewCompat.setOnApplyWindowInsetsListener(root, f);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts go into the base layout's ll_content container, replacing anything
        // inflated there earlier.
        ViewGroup rootView = findViewById(R.id.ll_content);
        if (rootView != null) {
            rootView.removeAllViews();
        }
        // If ll_content is missing, inflate gets a null parent and returns the view without
        // attaching it, so nothing is shown.
        LayoutInflater.from(this).inflate(layoutResID, rootView);
    }

    public void startMotorolaFeedbackActivity(byte[] screenshot) {
        Intent intent = new Intent();
        intent.setAction(ACTION_FEEDBACK);
        // The package name is always sent and the screenshot bytes only when given; the result
        // comes back under request code 0.
        intent.putExtra("app_package_name", getPackageName());
        if (screenshot != null) {
            intent.putExtra("screenshot", screenshot);
        }
        startActivityForResult(intent, 0);
    }
}
