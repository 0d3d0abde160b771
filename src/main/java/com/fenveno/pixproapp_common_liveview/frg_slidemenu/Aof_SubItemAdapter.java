/*
 * Shows a list of Aof_SubMenuItem choices as checked text rows, each row's check mark taken from
 * the item's selected flag. The list is held by reference and updateDataSet swaps it. The group id
 * and value getters let a click handler map a tapped position back to its main item and to the
 * value to set.
 */
package com.fenveno.pixproapp_common_liveview.frg_slidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.ao.sp360.R;

import java.util.ArrayList;

/** Sub list of a slide menu: one row per choice, the current one marked. */
public class Aof_SubItemAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private ArrayList<Aof_SubMenuItem> mItems;

    public Aof_SubItemAdapter(Context ctx, ArrayList<Aof_SubMenuItem> items) {
        mInflater = LayoutInflater.from(ctx);
        mItems = items;
    }

    /**
     * This only replaces the reference, so rows change on screen after notifyDataSetChanged is
     * called.
     */
    public void updateDataSet(ArrayList<Aof_SubMenuItem> items) {
        mItems = items;
    }

    public int getItemGroupID(int position) {
        return mItems.get(position).getGroupID();
    }

    public long getItemValueAt(int position) {
        return mItems.get(position).getValue();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // A recycled row keeps its old text and check mark, so both are set again below for
            // every position.
            row = mInflater.inflate(R.layout.pixproapp_common_lv_slidemenu_sub_item, parent, false);
        }
        Aof_SubMenuItem item = mItems.get(position);
        CheckedTextView content = (CheckedTextView) row.findViewById(R.id.pixproapp_lv_slidemenu_sub_item_content);
        content.setText(item.getContent());
        content.setChecked(item.isSelected());
        return row;
    }
}
