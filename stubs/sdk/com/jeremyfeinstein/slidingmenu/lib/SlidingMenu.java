// Stand-in for the SlidingMenu library: a left menu behind the activity's content. Attached with
// SLIDING_CONTENT it takes the place of the activity's content view and holds a menu container
// (hidden until showMenu) and the content above it; showMenu shifts the content right by the
// menu's width. A swipe right from the left edge opens it (TOUCHMODE_FULLSCREEN, not over an
// ignored view); a tap on the shifted content closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates SlidingMenu with a menu container under the content: showMenu jumps the content right
 * by the menu width at once and hideMenu puts it back, with no animation, while the mode, shadow
 * and fade settings are only stored and never drawn or used.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout menuContainer;
    private final List<View> ignoredViews = new ArrayList<>();
    private View content;
    private OnOpenedListener onOpenedListener;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int shadowWidth;
    private int shadowDrawableRes;
    private int behindWidth;
    private boolean fadeEnabled;
    private boolean menuShowing;

    private float downX;
    private float downY;
    private boolean swipeCandidate;
    private boolean tapToClose;

    public SlidingMenu(Activity activity) {
        super(activity);
        menuContainer = new FrameLayout(activity);
        menuContainer.setVisibility(View.GONE);
        addView(menuContainer, new FrameLayout.LayoutParams(menuWidth(),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    /** The menu is as wide as the screen less this dimension. */
    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
        menuContainer.getLayoutParams().width = menuWidth();
        menuContainer.requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /** Moves the activity's content view into this menu, which takes its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Only SLIDING_CONTENT is taken; the library also accepts SLIDING_WINDOW.
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View activityContent = contentParent.getChildAt(0);
        if (activityContent != null) {
            contentParent.removeView(activityContent);
            content = activityContent;
            addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menuContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public View getContent() {
        return content;
    }

    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        menuContainer.setVisibility(View.VISIBLE);
        if (content != null) {
            content.setTranslationX(menuContainer.getLayoutParams().width);
        }
        if (onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    private void hideMenu() {
        menuShowing = false;
        menuContainer.setVisibility(View.GONE);
        if (content != null) {
            content.setTranslationX(0);
        }
    }

    private int menuWidth() {
        return Math.max(0, getResources().getDisplayMetrics().widthPixels - behindWidth);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return swipeCandidate || tapToClose || menuShowing;
    }

    /** Returns true when this menu takes the touch from its children. */
    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tapToClose = menuShowing && content != null && downX >= content.getTranslationX();
                // A swipe opens the menu only from the left tenth of the width even in
                // TOUCHMODE_FULLSCREEN, unlike the library, which opens it from anywhere in that
                // mode.
                swipeCandidate = !menuShowing && touchModeAbove == TOUCHMODE_FULLSCREEN
                        && downX <= edgeWidth() && !overIgnoredView(ev);
                return tapToClose;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (swipeCandidate && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && dx > Math.abs(dy)) {
                    swipeCandidate = false;
                    showMenu();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                swipeCandidate = false;
                if (tapToClose) {
                    tapToClose = false;
                    hideMenu();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                swipeCandidate = false;
                tapToClose = false;
                return false;
            default:
                return false;
        }
    }

    private int edgeWidth() {
        return getWidth() / 10;
    }

    private boolean overIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}
