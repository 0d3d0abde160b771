/*
 * Resizes an activity's content view to the visible window height whenever a global layout pass
 * changes that height, so the layout follows the soft keyboard showing or hiding. Each
 * assistActivity call attaches a new instance to the first child of the content frame. All
 * instances share one static listener, which is told the keyboard hid when the height gap is a
 * quarter of the root height or less.
 */
package com.fenveno.utility;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class Bug5497Workaround {
    /**
     * Static, so the most recent listener passed to the setter serves every attached instance.
     */
    private static SoftKeyboardVisibilityChangeListener LISTENER;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(AppCompatActivity activity) {
        new Bug5497Workaround(activity);
    }

    private Bug5497Workaround(AppCompatActivity activity) {
        // The content view must already be set, because the first child of the content frame is
        // the view that gets resized.
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass with any nonzero height
        // applies it.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: a root of 1920 and a visible 1000 give a gap of 920, above 480, so the
            // keyboard counts as shown. A visible 1800 gives a gap of 120 and counts as hidden.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightNow;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightNow;
                LISTENER.onSoftKeyboardHide();
            }
            // Changing the layout params alone does not alter the screen until a new layout pass
            // is requested.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The visible frame excludes areas covered by the keyboard and the system bars.
        return (r.bottom - r.top);
    }

    public static void setOnSoftKeyboardVisibilityChangeListener
            (SoftKeyboardVisibilityChangeListener listener) {
        LISTENER = listener;
    }

    public interface SoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShow();
        void onSoftKeyboardHide();
    }
}
