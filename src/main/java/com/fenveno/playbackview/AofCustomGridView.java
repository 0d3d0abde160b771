/*
 * A GridView that sizes itself tall enough to show every row, so it does not scroll on its own.
 * Each measure pass reloads the column count from resources, derives the column width from the
 * measured width and horizontal spacing, and measures the adapter's first item to get a row
 * height. Row height and row count are cached and reused until resetRows or a configuration change
 * clears them. The row height and column width are static, so all instances share them.
 */
package com.fenveno.playbackview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ao.sp360.R;

/*
 * GridView that measures its own height to fit all rows, taking the
 * column count from resources.
 */
public class AofCustomGridView extends GridView {

	private Context mContext;
	private int mRows = 0;
	/**
	 * Static, so the first grid to measure an item sets the row height for every instance until a
	 * configuration change resets it.
	 */
	private static int mRowHeight;
	private int mTotal = 0;
	private int mHorizontalSpacing;
	private int mStretchMode = -1;
	private int mNumColumns = 0;
	/**
	 * Public static, so any instance's measure pass overwrites the width returned by
	 * getColumnWidth on all instances.
	 */
	public static int mColumnWidth;
	private int mVerticalSpacing = 0;

	private static boolean mIsLog = false;
	
	private boolean mIsGridIntervalPlus = false;

	public AofCustomGridView(Context context) {
		super(context);
		this.mContext = context;
		mIsGridIntervalPlus = mContext.getResources().getBoolean(R.bool.is_grid_interval_plus);
	}

	public AofCustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mIsGridIntervalPlus = context.getResources().getBoolean(R.bool.is_grid_interval_plus);
	}

	public AofCustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mIsGridIntervalPlus = context.getResources().getBoolean(R.bool.is_grid_interval_plus);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The column count is read from resources on every pass, and setNumColumns is called only
		// when it changes, which avoids requesting a new layout on each measure.
		int oldNumColumns = mNumColumns;
		Log.d("TAG", "before updateColumns(): mNumColumns = " + mNumColumns);
		updateColumns();
		Log.d("TAG", "after updateColumns(): mNumColumns = getContext().getResources().getInteger(R.integer.grid_column_num) = " + mNumColumns);

		if (mNumColumns != oldNumColumns) {
			setNumColumns(mNumColumns);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		// if the adapter is null, we just return
		if (adapter == null) {
			setMeasuredDimension(0, 0);
			return;
		}
		mTotal = adapter.getCount();
		if(mTotal == 0)
		{
			// if the length of the list is 0, we just return
			setMeasuredDimension(0, 0);
			return;
		}
			

		int width = getMeasuredWidth();
		int divider;
		// With width 1000, spacing 10 and 4 columns, the plus setting gives (1000-10)/4 = 247 and
		// a column width of 237; otherwise (1010)/4 = 252 and 242.
		if(mIsGridIntervalPlus)
			divider = (width - mHorizontalSpacing) / mNumColumns;
		else
			divider = (width + mHorizontalSpacing) / mNumColumns;
		mColumnWidth = divider - mHorizontalSpacing;
					
		// if list item height is not yet calculated
		if (mRowHeight == 0) {
			View view = adapter.getView(0, null, this);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) view
					.getLayoutParams();
			if (params == null) {
				params = new AbsListView.LayoutParams(mColumnWidth, mColumnWidth);
				params.width = mColumnWidth;
				params.height = mColumnWidth;
				view.setLayoutParams(params);
			}
			view.measure(
					MeasureSpec.makeMeasureSpec(divider, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(divider, MeasureSpec.EXACTLY));
			mRowHeight = view.getMeasuredHeight();
			if (mIsLog)
				Log.w("TAG", "--- mRowHeight = " + mRowHeight);
		}

		// Cached: 10 items in 4 columns gives ceil(2.5) = 3 rows, kept until resetRows or a
		// configuration change, even if the item count changes.
		if (mRows == 0) {
			// get number of total rows
			mRows = (int) Math.ceil((double) mTotal / mNumColumns);
			if (mIsLog)
				Log.w("TAG", "--- mRows = " + mRows);
			if (mIsLog)
				Log.w("TAG", "--- mNumColumns = " + mNumColumns);
			if (mIsLog)
				Log.w("TAG", "--- measuredWidth = " + width);
			if (mIsLog)
				Log.w("TAG", "--- childWidth = " + divider);
			if (mIsLog)
				Log.w("TAG", "--- mColumnWidth = " + mColumnWidth);
			if (mIsLog)
				Log.w("TAG", "--- mHorizontalSpacing = " + mHorizontalSpacing);
		}

		// Height is the cached row height times the row count plus vertical padding; the width
		// keeps the value GridView measured.
		setMeasuredDimension(width, mRowHeight * mRows + getPaddingTop() +  getPaddingBottom());
	}

	private void updateColumns() {
		mNumColumns = getContext().getResources().getInteger(
				R.integer.grid_column_num);
	}

	@Override
	public void setStretchMode(int stretchMode) {
		super.setStretchMode(stretchMode);
		mStretchMode = stretchMode;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Clearing both caches makes the next measure recompute them for the new configuration.
		mRowHeight = 0;
		mRows = 0;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public int getColumnWidth() {
		return mColumnWidth;
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mNumColumns = numColumns;
		Log.d("AOF", "---mNumColumns in setcolumns-----" + mNumColumns);
	}

	public int getRowHeight() {
		return mRowHeight;
	}

	@Override
	public int getNumColumns() {
		return mNumColumns;
	}

	@Override
	public void setColumnWidth(int columnWidth) {
		super.setColumnWidth(columnWidth);
		mColumnWidth = columnWidth;
		Log.d("AOF", "---columnWidth in setColumnWidth-----" + mColumnWidth);
	}

	@Override
	public void setVerticalSpacing(int verticalSpacing) {
		super.setVerticalSpacing(verticalSpacing);
		mVerticalSpacing = verticalSpacing;
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		mHorizontalSpacing = horizontalSpacing;
	}

	public void resetRows() {
		mRows = 0;
	}

	/**
	 * When there is no adapter, this returns the count cached by the last measure pass or call.
	 */
	public int getItemCount() {
		ListAdapter adapter = getAdapter();
		// refresh the cached count when an adapter is set
		if (adapter != null)
			mTotal = adapter.getCount();
		return mTotal;
	}
	
	/**
	 * True for screen layouts in the large or xlarge size class, read from the passed context, not
	 * the view's own.
	 */
	public boolean isTablet(Context context) 
    {
    		boolean bTablet_XLARGE = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean bTablet_LARGE = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (bTablet_XLARGE || bTablet_LARGE);
    }
}
