package com.fenveno.pixproapp_common_liveview.frg_slidemenu;

/** One choice of a slide menu's sub list: the owning main item, its label, the value it sets. */
public class Aof_SubMenuItem {
    /**
     * All fields are final, so marking another choice as selected means building new items.
     */
    private final int mGroupId;
    private final String mContent;
    private final long mValue;
    private final boolean mSelected;

    public Aof_SubMenuItem(int groupId, String content, long value, boolean selected) {
        mGroupId = groupId;
        mContent = content;
        mValue = value;
        mSelected = selected;
    }

    public int getGroupID() { return mGroupId; }

    public String getContent() { return mContent; }

    public long getValue() { return mValue; }

    public boolean isSelected() { return mSelected; }
}
