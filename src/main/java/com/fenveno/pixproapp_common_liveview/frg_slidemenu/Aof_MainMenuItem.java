package com.fenveno.pixproapp_common_liveview.frg_slidemenu;

/** One row of a slide menu's main list: its key, title, current value text, state and icon. */
public class Aof_MainMenuItem {
    /** Listed and clickable. */
    public static final int VISIBLE = 0;
    /** Not listed. */
    public static final int INVISIBLE = 1;
    /** Listed, greyed and not clickable. */
    public static final int DISENABLE = 2;

    private final int mKey;
    private String mTitle;
    private String mSubContent;
    private int mVisibleState;
    private boolean mShowIcon;
    private int mIconResId;
    /** The adapter listing this item; told when the item is shown or hidden. */
    Aof_MainItemAdapter mOwner = null;

    /**
     * visibleState is VISIBLE, INVISIBLE or DISENABLE. No adapter owns the item yet, so nothing is
     * refreshed here.
     */
    public Aof_MainMenuItem(int key, String title, String subContent, int visibleState, boolean showIcon, int iconResId) {
        mKey = key;
        mTitle = title;
        mSubContent = subContent;
        mVisibleState = visibleState;
        mShowIcon = showIcon;
        mIconResId = iconResId;
    }

    public int getKey() { return mKey; }

    public String getTitleContent() { return mTitle; }

    /**
     * The title, sub content and icon setters do not refresh the owner. Their change shows on the
     * list's next refresh.
     */
    public void setTitleContent(String title) { mTitle = title; }

    public String getSubContent() { return mSubContent; }

    public void setSubContent(String text) { mSubContent = text; }

    public int getVisivbleState() { return mVisibleState; }

    /**
     * Only a real change refreshes the owning adapter. Setting the same state again, or any state
     * before an adapter owns the item, redraws nothing.
     */
    public void setVisivbleState(int state) {
        boolean changed = (mVisibleState != state);
        mVisibleState = state;
        if (changed && mOwner != null) {
            mOwner.notifyDataSetChanged();
        }
    }

    public boolean getShowIconState() { return mShowIcon; }

    public void setShowIconState(boolean show) { mShowIcon = show; }

    public int getDrawerIcon() { return mIconResId; }

    public void setDrawerIcon(int drawableResId) { mIconResId = drawableResId; }
}
