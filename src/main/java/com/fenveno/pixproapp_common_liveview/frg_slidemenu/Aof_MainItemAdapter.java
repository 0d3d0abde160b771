/*
 * Adapter that turns a list of menu items into rows of title, subtext and optional icon.
 */
package com.fenveno.pixproapp_common_liveview.frg_slidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ao.sp360.R;

import java.util.ArrayList;

/**
 * Main list of a slide menu. Rows are the items that are not INVISIBLE; DISENABLE rows are greyed
 * and not clickable. The shown rows are taken again from the full list on every refresh, and an
 * item whose state changes asks for that refresh itself, so the list never shows a stale row.
 */
public class Aof_MainItemAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private ArrayList<Aof_MainMenuItem> mAllItems;
    private final ArrayList<Aof_MainMenuItem> mShownItems = new ArrayList<Aof_MainMenuItem>();

    public Aof_MainItemAdapter(Context ctx, ArrayList<Aof_MainMenuItem> items) {
        mInflater = LayoutInflater.from(ctx);
        UpdateDataSet(items);
    }

    /**
     * Every item, shown or not, gets this adapter as its owner, so a hidden item can later ask for
     * the refresh that brings it back. A null list leaves the menu empty.
     */
    public void UpdateDataSet(ArrayList<Aof_MainMenuItem> items) {
        mAllItems = items;
        mShownItems.clear();
        if (mAllItems == null) {
            return;
        }
        for (Aof_MainMenuItem item : mAllItems) {
            item.mOwner = this;
            if (item.getVisivbleState() != Aof_MainMenuItem.INVISIBLE) {
                mShownItems.add(item);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        UpdateDataSet(mAllItems);
        super.notifyDataSetChanged();
    }

    /**
     * Positions count only the shown rows. This maps a clicked position back to the item's key,
     * which can differ from its place in the full list.
     */
    public int Aof_GetItemkeyAt(int position) {
        return mShownItems.get(position).getKey();
    }

    @Override
    public int getCount() {
        return mShownItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mShownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item key doubles as the row id.
        return mShownItems.get(position).getKey();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which is how DISENABLE rows
        // stop taking clicks.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return mShownItems.get(position).getVisivbleState() != Aof_MainMenuItem.DISENABLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are reused, so every field below is set again each time to clear the
        // values of the row's previous item.
        if (row == null) {
            row = mInflater.inflate(R.layout.pixproapp_common_lv_slidemenu_main_item, parent, false);
        }
        Aof_MainMenuItem item = mShownItems.get(position);
        TextView title = (TextView) row.findViewById(R.id.pixproapp_lv_slidemenu_main_item_title);
        TextView sub = (TextView) row.findViewById(R.id.pixproapp_lv_slidemenu_main_item_subcontent);
        ImageView icon = (ImageView) row.findViewById(R.id.pixproapp_lv_slidemenu_main_item_icon);
        title.setText(item.getTitleContent());
        sub.setText(item.getSubContent());
        // The icon shows only when the item asks for it and gives a positive drawable id.
        // Otherwise it is cleared and GONE, so it takes no space.
        if (item.getShowIconState() && item.getDrawerIcon() > 0) {
            icon.setImageResource(item.getDrawerIcon());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(View.GONE);
        }
        // Disabled rows are drawn at 40% opacity.
        row.setAlpha(isEnabled(position) ? 1.0f : 0.4f);
        return row;
    }
}
