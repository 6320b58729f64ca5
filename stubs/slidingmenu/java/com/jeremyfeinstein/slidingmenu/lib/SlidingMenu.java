/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which is not served:
 * written from the app's calls only. A menu view that lies behind the activity's content on one
 * side; showing the menu slides the content aside (by the menu's width: the screen width less the
 * behind offset), showing the content slides it back. No dragging: the app opens and closes it
 * from code.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lays the menu behind the activity's content and shows it by moving the content aside at once.
 * Unlike the library, there is no swipe dragging and no animation.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private View menuView;
    private int mode = LEFT;
    private int behindOffset;
    private boolean showing;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float fadeDegree;
    private OnOpenListener onOpen;
    private OnOpenedListener onOpened;
    private OnCloseListener onClose;
    private OnClosedListener onClosed;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(GONE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Moves the activity's content into this view, which takes its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            above.addView(child);
        }
        // slideStyle is ignored and the content view's children are always moved, whereas the
        // library with SLIDING_WINDOW takes over the window's whole decor content, action bar
        // included.
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, behind, false));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        menuView = view;
        if (view != null) behind.addView(view);
        layoutBehind();
    }

    public View getMenu() {
        return menuView;
    }

    public View getContent() {
        return above.getChildCount() > 0 ? above.getChildAt(0) : null;
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutBehind();
    }

    public int getMode() {
        return mode;
    }

    public void setBehindOffset(int px) {
        behindOffset = px;
        layoutBehind();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    /**
     * The value is only stored and no touch handling reads it, unlike the library, where it sets
     * where a swipe may open the menu.
     */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void showMenu() {
        showMenu(true);
    }

    /**
     * animate is ignored and the content jumps, where the library scrolls it over when animate is
     * true.
     */
    public void showMenu(boolean animate) {
        if (showing) return;
        if (onOpen != null) onOpen.onOpen();
        showing = true;
        behind.setVisibility(VISIBLE);
        int width = menuWidth();
        above.setTranslationX(mode == LEFT ? width : -width);
        if (fadeDegree > 0) above.setAlpha(1f - fadeDegree);
        if (onOpened != null) onOpened.onOpened();
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        if (!showing) return;
        if (onClose != null) onClose.onClose();
        showing = false;
        above.setTranslationX(0);
        above.setAlpha(1f);
        behind.setVisibility(GONE);
        if (onClosed != null) onClosed.onClosed();
    }

    public void toggle() {
        if (showing) showContent(); else showMenu();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpen = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpened = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onClose = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosed = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::layoutBehind);
    }

    private int menuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    private void layoutBehind() {
        LayoutParams params = new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT);
        params.gravity = mode == LEFT ? android.view.Gravity.START : android.view.Gravity.END;
        behind.setLayoutParams(params);
        if (showing) above.setTranslationX(mode == LEFT ? menuWidth() : -menuWidth());
    }
}
