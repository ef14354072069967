/*
 * Registers a global layout listener on the activity's content child. On each layout where the
 * visible window height has changed, it sets the child's height to the visible height when the
 * keyboard seems up, and back to MATCH_PARENT otherwise. assistActivity must be called after
 * setContentView, because the content frame needs a child.
 */
package com.application.mps.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In immersive full screen the window is not resized for the soft keyboard, so the page's inputs
 * end up under it. This fits the content's child to the visible frame while the keyboard is up.
 */
public class AndroidBug5497Workaround {
    private View mChildOfContent;
    private int mUsableHeightPrevious;
    private ViewGroup.LayoutParams mLayoutParams;

    public static void assistActivity(Activity activity) {
        // The instance is not stored; the listener registered in the constructor refers to it and
        // keeps it alive.
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        mLayoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        // mUsableHeightPrevious starts at 0, so the first layout always runs the check. After
        // that, unchanged heights are skipped, which stops requestLayout from triggering itself
        // again and again.
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as up when more than a quarter of the root height is hidden.
            // With a 1920 px root, a 1000 px frame differs by 920 > 480 and sets the height to
            // 1000. A 1850 px frame differs by only 70 and restores MATCH_PARENT.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // the keyboard is up
                mLayoutParams.height = usableHeightNow;
            } else {
                mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
        }
    }
}
