/*
 * Shows media from the phone or from a connected camera as a vertical list of date groups, each
 * row holding a grid of thumbnails, and routes opening, selecting, deleting, sharing and
 * downloading through the host activity's iAof_Playback callback. onResume reads state from the
 * host, wires listeners and calls loadData, which fills mMediaInfoMap (date key to item list) and
 * reloads the outer ThumbNailListAdapter. Each row's GridAdapter starts AsyncLoadImageTask jobs on
 * a lazily created single-thread executor and records them in the static mATaskList, so
 * cancelThmLoader can stop them on pause, on a source switch and before bulk actions.
 * mSelectedItems, mMultiChoiceMode and the select-all icon's tag are shared selection state that
 * the click listeners, itemSelected and checkingSelectedAll keep in step.
 */
package com.fenveno.playback.frg_indexview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ao.sp360.R;
import com.fenveno.mediamgr.AofMediaInfo;
import com.fenveno.pixproapp_common_liveview.AofAct_PwdAndAboutUI;
import com.fenveno.pixproapp_common_liveview.frg_changepwd.AofFrg_ChangePassword;
import com.fenveno.playback.AoScopedStorage;
import com.fenveno.playback.AofPlaybackActivity;
import com.fenveno.pixproapp_common_liveview.frg_about.AofFrg_AboutUI;
import com.fenveno.pixproapp_common_liveview.frg_about.AofFrg_AboutUI_new;
import com.fenveno.playback.frg_imageview.AofFrg_DeleteDlg;
import com.fenveno.playback.iAof_Playback;
import com.fenveno.playbackview.AofCustomGridView;
import com.fenveno.playbackview.DateHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AofFrg_IndexViewer extends Fragment implements AofFrg_DeleteDlg.IFrg_AofFrg_DeleteDlg {
    public static final String TAG_FRAGMENT_INDEX = "com.fenveno.playback.frg_indexview.AofFrg_IndexViewer";
    public static final String TAG = "AofFrg_IndexViewer";
    /**
     * Static, so it is shared by every instance. GridAdapter.getView adds each task it starts;
     * entries leave only through cancelThmLoader, or all at once when onResume clears the list.
     */
    private static ArrayList<GridAdapter.AsyncLoadImageTask> mATaskList = new ArrayList<GridAdapter.AsyncLoadImageTask>();

    /**
     * Saved scroll position of the phone list: the first visible position and a pixel offset,
     * restored with setSelectionFromTop. Being static, it outlives view and instance recreation
     * until resetTopIndex zeroes it.
     */
    private static int mListIndexPhone;
    private static int mListTopPhone;

    /**
     * Same pair as the phone fields above, kept separately for the camera list so each source
     * returns to its own position.
     */
    private static int mListIndexCam;
    private static int mListTopCam;

    /**
     * Set in onAttach and nulled in onDestroy; nearly every device, file and navigation action
     * goes through it.
     */
    private iAof_Playback mCallBack = null;
    private ListView mThumbnailList;
    private ThumbNailListAdapter mThumbNailListAdapter;
    /**
     * Date group to its items, with keys in the TreeMap's DateHolder order. loadData replaces it,
     * and the outer adapter only sees new keys after loadList.
     */
    private TreeMap<DateHolder, ArrayList<AofMediaInfo>> mMediaInfoMap;
    private View mIndexView = null;
    /**
     * Items picked in multi-choice mode. Group and select-all paths check contains before adding
     * so no item is listed twice.
     */
    private ArrayList<AofMediaInfo> mSelectedItems = new ArrayList<AofMediaInfo>();
    /**
     * One of the three patterns returned by getCurrentShortDateFormat. It is set in onResume and
     * must be set before any row is drawn, because ThumbNailListAdapter.getView calls indexOf on
     * it.
     */
    private String mCurrentShortDateFormat;
    private boolean mIsLog = false;
    private ImageView mSelectedImageView = null;
    private ImageView mEffectImageView = null;
    private ArrayList<AofMediaInfo> mMediaInfoList = null;
    private AofMediaInfo mSelectedInfo = null;
    private String[] mMenu;
    private String[] mSelectedOptions;
    private String[] mSubMenuItems;
    /**
     * Executor for thumbnail loads. Null means none exists; Aof_CreateThmLoaderThread creates one
     * on demand, and cancelThmLoader and onResume set it back to null.
     */
    private ExecutorService m_ThmLoaderThreadPool = null;
    private DrawerLayout mDrawerLayout = null;
    private RelativeLayout mSlideMenuContainer = null;
    private final String TAG_AofFrg_changePwdUI = "aof.AofFrg_change.password.UI";
    private final String TAG_AofFrg_PbSlideMenu = "aof.AofFrg_PbSlideMenu";
    private RelativeLayout mChangePWDContainer = null;
    private RelativeLayout mAboutContainer = null;
    private boolean mIsSubMenuVisible = false;
    /**
     * True while the contextual bar replaces the action bar; the drawer is locked closed for as
     * long as it stays true.
     */
    private boolean mMultiChoiceMode = false;
    public boolean mIsOpenMenu = false;
    private boolean mIsCameraAvailable = false;
    /**
     * Which source is listed: true for the camera, false for the phone.
     */
    private boolean mIsCameraSelected = false;
    private LinearLayout mMainLayout;
    private boolean mIsLiveViewEnabled = false;
    private RelativeLayout mNoContentsLayout = null;
    private float mDrawerXDisplacement;

    private int mSelectedPosition = -1;

    private RelativeLayout mTopNavBar;
    private RelativeLayout mCustomActionBar;
    private ImageView mMenuIcon;
    private ImageView mSmartDeviceIcon;
    private ImageView mWiFiCameraIcon;
    private ImageView mShareIcon;
    private ImageView mDownloadIcon;
    private ImageView mDeleteIcon;
    private ImageView mLiveViewIcon;
    private RelativeLayout mContextualBar;
    private ImageView mContextualBackIcon;
    private TextView mContextualItemCount;
    private ImageView mCheckAllSelectedIcon;
    private RelativeLayout mProgressLayout;

    private AofFrg_AboutUI mAofFrg_AboutUI;
    private AofFrg_AboutUI_new mAofFrg_AboutUI_new;

    /**
     * Starts as true, so toControlFAB shows the settings button until toNotifyCameraState reports
     * a connection.
     */
    boolean isLostCurrent = true;

    private long mTimeStart = -1;
    private long mTimeEnd = -1;
    private long mTimeDiff = -1;
    private String MEASURETIME_TAG = "WWWW";
    private String MEASURETIME_IDENTIFY = "indexviewer ";

    private void MeasureTimeStart(String id) {
    }

    private void MeasureTimeEnd(String id) {
    }

    /**
     * Views of one date row, cached as the row's tag so recycled rows skip findViewById.
     */
    private class ListItemHolder {
        public RelativeLayout mDateLayout;
        public TextView mDateView;
        public ImageView mSelectionIndicator;
        public AofCustomGridView mCustomGridView;
    }

    /**
     * Views of one thumbnail cell, cached as the cell's tag.
     */
    private class GridItemHolder {
        public ImageView mThumbnail;
        public TextView mDuration;
        public ImageView mOverlay;
        public ImageView mPlayIcon;
        public ImageView mSelectIcon;
    }

    private static String LOG_TAG = "[Comm]AofFrg_IndexViewer";

    /**
     * Tapping a row's indicator selects or clears that whole date group, and only in multi-choice
     * mode. The tag's mPosition, set in getView, names the group. Its mSelectionDrawable records
     * which icon is showing, because an ImageView does not report the resource it was given.
     */
    private View.OnClickListener mSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mMultiChoiceMode) {
                ImageView v = (ImageView) view;
                SelectionStatusHolder tag = (SelectionStatusHolder)v.getTag();

                // The item list of the date group whose indicator was tapped.
                ArrayList MyTempArrayList =
                        (ArrayList) mMediaInfoMap.get(mThumbNailListAdapter.getItem(tag.mPosition));

                // Selecting adds only items not yet present, so a partly selected group is not
                // listed twice; checkingSelectedAll then decides whether everything is now
                // selected.
                if (tag.mSelectionDrawable == R.drawable.check_unselect) {
                    v.setImageResource(R.drawable.check_select);
                    tag.mSelectionDrawable = R.drawable.check_select;
                    for (Object mediaInfo : MyTempArrayList) {
                        if (!mSelectedItems.contains((AofMediaInfo) mediaInfo)) {
                            mSelectedItems.add((AofMediaInfo) mediaInfo);
                        }
                    }
                    checkingSelectedAll();
                }
                else {
                    // Clearing removes the whole group. Because that group now has nothing
                    // selected, the select-all icon and its tag go back to the unselected state.
                    mSelectedItems.removeAll(MyTempArrayList);

                    v.setImageResource(R.drawable.check_unselect);
                    tag.mSelectionDrawable = R.drawable.check_unselect;

                    tag = (SelectionStatusHolder)mCheckAllSelectedIcon.getTag();
                    mCheckAllSelectedIcon.setImageResource(R.drawable.commonapp_pb_unselect_all);
                    tag.mSelectionDrawable = R.drawable.commonapp_pb_unselect_all;
                }

                // The redraw updates every visible cell's check mark. itemSelected then shows the
                // new count, or leaves multi-choice mode when the selection is empty.
                mThumbNailListAdapter.notifyDataSetChanged();
                itemSelected();
            }
        }
    };

    /**
     * A tap on one thumbnail: in multi-choice mode it toggles that item, otherwise it opens the
     * item.
     */
    private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AofMediaInfo selectItem = (AofMediaInfo)((GridAdapter)adapterView.getAdapter()).getItem(position);

            if (mMultiChoiceMode) {
                // The tapped cell's icon is changed directly so feedback is immediate;
                // notifyDataSetChanged below redraws the rest.
                mSelectedImageView = (ImageView) view.findViewById(R.id.selectIcon);
                if (mSelectedItems.contains(selectItem)) {
                    mSelectedItems.remove(selectItem);
                    mSelectedImageView.setImageResource(R.drawable.check_unselect);

                    // Removing any item means not everything is selected, so the select-all state
                    // is cleared without a full check.
                    SelectionStatusHolder tag = (SelectionStatusHolder)mCheckAllSelectedIcon.getTag();
                    mCheckAllSelectedIcon.setImageResource(R.drawable.commonapp_pb_unselect_all);
                    tag.mSelectionDrawable = R.drawable.commonapp_pb_unselect_all;
                } else {
                    mSelectedImageView.setImageResource(R.drawable.check_select);
                    mSelectedItems.add(selectItem);
                    checkingSelectedAll();
                }

                mThumbNailListAdapter.notifyDataSetChanged();
                itemSelected();
            } else {
                // Shows the tap effect, tells the host which source is active, and asks it for an
                // int for the item. For the camera that int goes to IAof_DLScnFromCamera; for the
                // phone the image fragment is shown.
                mEffectImageView = (ImageView) view.findViewById(R.id.effectImage);
                mEffectImageView.setVisibility(View.VISIBLE);
                mCallBack.IAof_SetCameraSelected(mIsCameraSelected);

                int temp = mCallBack.IAof_QueryMediaInfo(selectItem, true);
                if (mIsCameraSelected) {
                    Log.i(LOG_TAG, "2 mCurrentImage_Camera=" + temp);
                    mCallBack.IAof_DLScnFromCamera(temp);
                } else {
                    Log.i(LOG_TAG, "2 mCurrentImage_Phone=" + temp);
                    mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_IMAGE);
                }
            }
        }
    };

    /**
     * A long press enters multi-choice mode with the pressed item already selected. If the mode is
     * already on, it does nothing, but it still returns true so the event counts as consumed.
     */
    private AdapterView.OnItemLongClickListener mGridItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

            AofMediaInfo selectItem = (AofMediaInfo) ((GridAdapter)adapterView.getAdapter()).getItem(position);
            mSelectedImageView = (ImageView) view.findViewById(R.id.selectIcon);

            if (!mMultiChoiceMode) {
                // Locks the drawer closed so a swipe cannot open the menu during selection;
                // clearMultiChoiceMode and the back button unlock it again.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mMultiChoiceMode = true;
                mCustomActionBar.setVisibility(View.GONE);
                mContextualBar.setVisibility(View.VISIBLE);

                // Share is offered only for phone items; the camera branch hides it.
                if (mIsCameraSelected) {
                    mShareIcon.setVisibility(View.GONE);
                } else {
                    mShareIcon.setVisibility(View.VISIBLE);
                }

                mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.LONG_PRESS);

                // Redrawing first makes every cell show its select icon before the pressed item is
                // marked and counted.
                mThumbNailListAdapter.notifyDataSetChanged();

                mSelectedImageView.setImageResource(R.drawable.check_select);
                mSelectedItems.add(selectItem);
                checkingSelectedAll();

                itemSelected();
            }

            return true;
        }
    };

    /**
     * Asks the host. onResume skips all loading and wiring when this returns false.
     */
    public boolean IsPermissionOK() {
        return mCallBack.IAof_IsPermissionOK();
    }

    /**
     * Stores the lost flag that toControlFAB reads. While the phone source is shown and an About
     * dialog has been created, that dialog is notified on every call, whatever the flag. The
     * camera icon is enabled, and live view shown, only while the connection is not lost.
     */
    public void toNotifyCameraState(boolean isLostCurrent) {
        this.isLostCurrent = isLostCurrent;
        Log.d(TAG, "check index ToNotifyCameraState: islost " + isLostCurrent);

        if (!mIsCameraSelected && (mAofFrg_AboutUI_new != null)) {
            mAofFrg_AboutUI_new.notifyCameraDisconnection();
        }

        mWiFiCameraIcon.setEnabled(!isLostCurrent);
        mLiveViewIcon.setVisibility(isLostCurrent ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows the button that sends the user to system settings while the connection is lost, and
     * hides it otherwise. The click listener is attached only when the button changes from hidden
     * to shown. It looks the button up in the activity, so the fragment must be attached.
     */
    public void toControlFAB() {
        Log.d(TAG, "toControlFAB");
        FloatingActionButton fab = (FloatingActionButton)getActivity().findViewById(R.id.fab_Jump2WiFiSettings);

        if (isLostCurrent) {
            if (fab != null && !fab.isShown()) {
                fab.setVisibility(View.VISIBLE);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCallBack.IAo_Jump2SysSetting();
                    }
                });
            }
        } else {
            if (fab != null) {
                fab.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stops all thumbnail work. shutdownNow stops queued and running work on the executor, and
     * then each tracked task is cancelled with interruption allowed and removed from the front of
     * the list. Setting the pool to null makes the next GridAdapter.getView build a fresh
     * executor. When the pool is already null, nothing is done and mATaskList is left as it is.
     */
    private void cancelThmLoader() {
        int mTaskCount;

        if (m_ThmLoaderThreadPool != null) {
            m_ThmLoaderThreadPool.shutdownNow();

            mTaskCount = mATaskList.size();
            while (mTaskCount > 0) {
                GridAdapter.AsyncLoadImageTask aofAsyncLoadImageTask = mATaskList.get(0);
                aofAsyncLoadImageTask.cancel(true);
                mATaskList.remove(0);
                mTaskCount--;
            }

            m_ThmLoaderThreadPool = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Loads are cancelled only when there are date rows, before the framework handles the
        // change.
        if (mThumbNailListAdapter.getCount() > 0) {
            cancelThmLoader();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout and caches its views. Click listeners are attached later, by
        // configureListeners from onResume, and data arrives through loadData.
        mIndexView = inflater.inflate(R.layout.playback_index, container, false);
        mThumbnailList = (ListView) mIndexView.findViewById(R.id.thumbnailList);
        mMainLayout = (LinearLayout) mIndexView.findViewById(R.id.mainContent);
        mTopNavBar = (RelativeLayout) mIndexView.findViewById(R.id.topNavLayout);
        mCustomActionBar = (RelativeLayout) mIndexView.findViewById(R.id.topActionBar);
        mMenuIcon = (ImageView) mIndexView.findViewById(R.id.menu);
        mSmartDeviceIcon = (ImageView) mIndexView.findViewById(R.id.smartDevice);
        mWiFiCameraIcon = (ImageView) mIndexView.findViewById(R.id.wifiCamera);
        mShareIcon = (ImageView) mIndexView.findViewById(R.id.share);
        mDownloadIcon = (ImageView) mIndexView.findViewById(R.id.download);
        mDeleteIcon = (ImageView) mIndexView.findViewById(R.id.delete);
        mLiveViewIcon = (ImageView) mIndexView.findViewById(R.id.liveView);
        mProgressLayout = (RelativeLayout) mIndexView.findViewById(R.id.progressbar_layout);

        mContextualBar = (RelativeLayout) mIndexView.findViewById(R.id.contextualActionBar);
        mContextualBackIcon = (ImageView) mIndexView.findViewById(R.id.contextualBack);
        mContextualItemCount = (TextView) mIndexView.findViewById(R.id.contextualItemsSelected);
        mCheckAllSelectedIcon = (ImageView) mIndexView.findViewById(R.id.checkAllSelected);

        // The select-all icon begins in the unselected state; its tag records that state for the
        // listeners.
        SelectionStatusHolder tag = new SelectionStatusHolder();
        tag.mSelectionDrawable = R.drawable.commonapp_pb_unselect_all;

        mCheckAllSelectedIcon.setTag(tag);

        mDrawerLayout = (DrawerLayout) mIndexView.findViewById(R.id.aof_drawerLayout);
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.pixproapp_common_slidemenu_shadow));
        mSlideMenuContainer = (RelativeLayout) mIndexView.findViewById(R.id.slide_menu_container);
        mChangePWDContainer = (RelativeLayout) mIndexView.findViewById(R.id.pb_password_container);
        // The password and About containers start hidden; the UpdateUI_Hide methods hide them
        // again when needed.
        mChangePWDContainer.setVisibility(View.GONE);
        mAboutContainer = (RelativeLayout) mIndexView.findViewById(R.id.pb_about_container);
        mAboutContainer.setVisibility(View.GONE);
        mNoContentsLayout = (RelativeLayout) mIndexView.findViewById(R.id.nocontents_layout);

        // The adapter is empty until loadList copies keys from mMediaInfoMap.
        mThumbNailListAdapter = new ThumbNailListAdapter();
        mThumbnailList.setDivider(null);

        // The header, and the optional footer below, are added before setAdapter, because older
        // platform versions throw if header or footer views are added after the adapter is set.
        mThumbnailList.setHeaderDividersEnabled(true);
        View header = inflater.inflate(R.layout.list_header, mThumbnailList, false);
        mThumbnailList.addHeaderView(header);

        // A footer is added only when a camera manager exists and reports one specific model name;
        // a missing manager or name skips it.
        if (AofPlaybackActivity.mCamManager != null) {
            if (AofPlaybackActivity.mCamManager.Aof_getModelName() != null) {
                String mInsatllationAPP = AofPlaybackActivity.mCamManager.Aof_getModelName();
                if (mInsatllationAPP.equals("DV138")) {
                    mThumbnailList.setFooterDividersEnabled(true);
                    View footer = inflater.inflate(R.layout.list_footer, mThumbnailList,
                            false);

                    mThumbnailList.addFooterView(footer);
                }
            }
        }
        mThumbnailList.setAdapter(mThumbNailListAdapter);
        // Told false each time the view is created.
        mCallBack.IAof_InvokingBkgndKeepAliveNotificaion(false);

        return mIndexView;
    }

    /**
     * Outer list adapter with one row per date key. mDateList is a snapshot of the keys taken only
     * by loadList, so after mMediaInfoMap changes, loadList must run before notifyDataSetChanged
     * or the rows keep using the old keys.
     */
    private class ThumbNailListAdapter extends BaseAdapter {
        /**
         * Counts consecutive getView calls for position 0; it decides when a row's grid rows are
         * reset.
         */
        private int mCount = 0;
        private Object[] mDateList;

        @Override
        public int getCount() {
            int count = 0;

            if (mDateList != null) {
                count = mDateList.length;
            }

            return count;
        }

        /**
         * Takes the keys in TreeMap order. A null map leaves the previous snapshot in place.
         */
        private void loadList() {
            if (mMediaInfoMap != null) {
                mDateList = mMediaInfoMap.keySet().toArray();
            }
        }

        @Override
        public Object getItem(int position) {
            return mDateList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArrayList<AofMediaInfo> info = null;
            DateHolder dateHolder = null;
            int value = 0;
            int i;
            SelectionStatusHolder tag;

            dateHolder = (DateHolder) mDateList[position];

            if (mMediaInfoMap == null) {
                Log.d(LOG_TAG, "mMediaInfoMap==null:position="+position);
            } else {
                info = mMediaInfoMap.get(dateHolder);
            }
            if (info == null) {
                Log.d(LOG_TAG, "info==null");
                if (dateHolder != null) {
                    Log.d(LOG_TAG, "dateHolder="+dateHolder.toString());
                }
            }
            GridAdapter adapter;

            // For a new row, its GridAdapter is created with the group list, and the grid and
            // indicator listeners are attached once. The indicator gets its own
            // SelectionStatusHolder tag.
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item, null);

                ListItemHolder holder = new ListItemHolder();
                holder.mCustomGridView = (AofCustomGridView) convertView.findViewById(R.id.thumbnailGrid);
                holder.mCustomGridView.setOnItemClickListener(mGridItemClickListener);
                holder.mCustomGridView.setOnItemLongClickListener(mGridItemLongClickListener);
                adapter = new GridAdapter(info);
                holder.mCustomGridView.setAdapter(adapter);
                holder.mDateLayout = (RelativeLayout) convertView.findViewById(R.id.dateLayout);
                holder.mDateView = (TextView) convertView.findViewById(R.id.date);
                holder.mSelectionIndicator = (ImageView) convertView.findViewById(R.id.selectionIndicator);
                holder.mSelectionIndicator.setTag(new SelectionStatusHolder());
                holder.mSelectionIndicator.setOnClickListener(mSelectionListener);
                convertView.setTag(holder);

                if (mIsLog) {
                    Log.w(LOG_TAG, "---TNLAdapter getView convertView == null ");
                }
            } else {
                // For a recycled row, the new list goes into the existing GridAdapter. resetRows
                // runs only when the cell count changes, for example from 4 to 7 items. A null
                // list keeps the old one.
                int oldTotal = 0;
                int newTotal = 0;
                ListItemHolder temp = (ListItemHolder) convertView.getTag();
                adapter = (GridAdapter) temp.mCustomGridView.getAdapter();

                oldTotal = temp.mCustomGridView.getItemCount();
                if (info != null) {
                    newTotal = info.size();
                    adapter.changeDataSet(info);
                    adapter.notifyDataSetChanged();
                    if (newTotal != oldTotal) {
                        temp.mCustomGridView.resetRows();

                        if (mIsLog) {
                            Log.w(LOG_TAG, "---TNLAdapter getView resetRows, Total = " + newTotal);
                        }
                    }
                }
            }

            // Example: calls at positions 0, 0, 1 reset on the first call (count 0, then 1), skip
            // the second (count 2), and skip position 1 (count back to 0), so the next call
            // resets.
            if (mCount == 0) {
                ((ListItemHolder) convertView.getTag()).mCustomGridView.resetRows();
            }

            if (position == 0) {
                mCount++;
            } else {
                mCount = 0;
            }

            if (mIsLog) {
                Log.w(LOG_TAG, "---TNLAdapter getView position = " + position);
            }

            // A recycled row may still show another group's state, so the indicator is set back to
            // unselected and the date header back to visible and unshifted on every bind; the code
            // below marks it again if needed.
            ListItemHolder temp = (ListItemHolder) convertView.getTag();
            tag = (SelectionStatusHolder) temp.mSelectionIndicator.getTag();
            tag.mSelectionDrawable = R.drawable.check_unselect;
            ((ListItemHolder) convertView.getTag()).mSelectionIndicator.setImageResource(R.drawable.check_unselect);
            ((ListItemHolder) convertView.getTag()).mSelectionIndicator.setBackground(null);
            ((ListItemHolder) convertView.getTag()).mDateLayout.setVisibility(View.VISIBLE);
            ((ListItemHolder) convertView.getTag()).mDateLayout.setTranslationY(0);
            // The label order follows where "MM" sits in the chosen pattern: index 0 for
            // "MM/dd/yyyy" gives month, day, year; 3 for "dd/MM/yyyy" gives day, month, year; 5
            // for "yyyy/MM/dd" gives year, month, day.
            StringBuilder cacheDate = new StringBuilder();

            switch (mCurrentShortDateFormat.indexOf("MM")) {
                case 0:
                    cacheDate.append(dateHolder.getMonthString())
                            .append(" ")
                            .append(dateHolder.getDate())
                            .append(" ")
                            .append(dateHolder.getYear());
                    break;

                case 3:
                    cacheDate.append(dateHolder.getDate())
                            .append(" ")
                            .append(dateHolder.getMonthString())
                            .append(" ")
                            .append(dateHolder.getYear());
                    break;

                case 5:
                    cacheDate.append(dateHolder.getYear())
                            .append(" ")
                            .append(dateHolder.getMonthString())
                            .append(" ")
                            .append(dateHolder.getDate());
                    break;

                // Any other position falls back to month, day, year.
                default:
                    cacheDate.append(dateHolder.getMonthString())
                            .append(" ")
                            .append(dateHolder.getDate())
                            .append(" ")
                            .append(dateHolder.getYear());
                    break;
            }
            ((ListItemHolder) convertView.getTag()).mDateView.setText(cacheDate);

            // The indicator is hidden outside multi-choice mode. Inside it, the row position is
            // stored so mSelectionListener can find the group.
            if (!mMultiChoiceMode) {
                ((ListItemHolder) convertView.getTag()).mSelectionIndicator.setVisibility(View.GONE);
            } else {
                tag.mPosition = position;
                ((ListItemHolder) convertView.getTag()).mSelectionIndicator.setVisibility(View.VISIBLE);

                // Returns early, with the indicator left unselected, unless this group's items are
                // all in the selection.
                if (mSelectedItems == null ||
                        mSelectedItems.size() == 0 ||
                        mMediaInfoMap == null ||
                        mMediaInfoMap.get(dateHolder) == null ||
                        !mSelectedItems.containsAll(mMediaInfoMap.get(dateHolder))) {

                    return convertView;
                }

                ((ListItemHolder) convertView.getTag()).mSelectionIndicator.setImageResource(R.drawable.check_select);
                tag.mSelectionDrawable = R.drawable.check_select;

                // Sets select-all here only when the selection has at least as many items as there
                // are groups, and every group has exactly the selection's size and lies wholly
                // within it. One group of 3 with all 3 selected meets this.
                i = 0;
                if (mSelectedItems.size() >= mMediaInfoMap.size()) {

                    while (i < getCount()) {
                        ArrayList<AofMediaInfo> arrayList = mMediaInfoMap.get(getItem(i));

                        if (arrayList.size() == mSelectedItems.size() && mSelectedItems.containsAll(arrayList)) {
                            value = 1;
                        } else {
                            value = 0;

                            break;
                        }

                        i++;
                    }

                    if (value != 0) {
                        tag = (SelectionStatusHolder) mCheckAllSelectedIcon.getTag();
                        mCheckAllSelectedIcon.setImageResource(R.drawable.commonapp_pb_select_all);
                        tag.mSelectionDrawable = R.drawable.commonapp_pb_select_all;
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * The null check covers calls made before onCreateView; mIsOpenMenu is kept in step with the
     * request.
     */
    public void openDrawer() {
        if (mDrawerLayout != null) {
            mIsOpenMenu = true;
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Mirrors openDrawer; the drawer listener also clears mIsOpenMenu when the drawer finishes
     * closing.
     */
    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mIsOpenMenu = false;
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Puts the slide menu in its container, built from the host's support list. The first time, it
     * is added under its tag. Later, the instance from getInstance goes through detach, replace
     * and attach in one transaction, and the drawer is closed. In both cases the lock mode then
     * follows multi-choice mode.
     */
    private void LoadSlideMenu() {
        long mSavedFSM = mCallBack.IAof_GetSupportList();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        AofFrg_PbSlideMenu aofFrg_pbSlideMenu = (AofFrg_PbSlideMenu) getChildFragmentManager().findFragmentByTag(TAG_AofFrg_PbSlideMenu);
        if (aofFrg_pbSlideMenu == null) {
            fragmentTransaction.add(R.id.slide_menu_container, AofFrg_PbSlideMenu.getInstance(mSavedFSM), TAG_AofFrg_PbSlideMenu);
            Log.w(LOG_TAG, "LoadSlideMenu !");
        } else {
            Log.w(LOG_TAG, "LoadSlideMenu replaced !");
            AofFrg_PbSlideMenu temp = AofFrg_PbSlideMenu.getInstance(mSavedFSM);
            fragmentTransaction.detach(temp);
            fragmentTransaction.replace(R.id.slide_menu_container, temp, TAG_AofFrg_PbSlideMenu);
            fragmentTransaction.attach(temp);
            closeDrawer();
        }

        fragmentTransaction.commit();

        if (mDrawerLayout != null) {
            if (mMultiChoiceMode) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Opens the password and About activity, passing the same request code as an extra and as the
     * result request code.
     */
    public void UpdateUI_ShowChangePwd() {
        Intent Aof_intent = new Intent(getActivity(), AofAct_PwdAndAboutUI.class);
        Aof_intent.putExtra("Aof_RequestCode_Key", 40961);
        startActivityForResult(Aof_intent, 40961);
    }

    /**
     * Acts only while the container is showing; it also empties the password fields through the
     * static clearTextContent.
     */
    public void UpdateUI_HideChangePwd() {
        if (mChangePWDContainer.getVisibility() == View.VISIBLE) {
            AofFrg_ChangePassword.clearTextContent();
            mChangePWDContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new About dialog on every call and keeps the reference so toNotifyCameraState can
     * reach it.
     */
    public void UpdateUI_ShowAbout() {
        mAofFrg_AboutUI_new = new AofFrg_AboutUI_new();
        mAofFrg_AboutUI_new.show(getFragmentManager(), "AofFrg_AboutUI_new");
    }

    public void UpdateUI_HideAbout() {
        if (mAboutContainer.getVisibility() == View.VISIBLE) {
            mAboutContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The menu icon opens the drawer directly; mIsOpenMenu is set later by the drawer listener's
     * onDrawerOpened. The live view icon hands off to the host.
     */
    private View.OnClickListener mTopActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(mMenuIcon)) {
                mDrawerLayout.openDrawer(Gravity.START);
            } else if (view.equals(mLiveViewIcon)) {
                mCallBack.IAof_EnterLiveView();
            }
        }
    };

    /**
     * Switches between the phone and camera lists. Pending regeneration is cancelled first, and
     * the scroll position of the list being left is saved so loadData can restore the other one.
     */
    private View.OnClickListener mDeviceIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mCallBack.cancelRegen();
            boolean selection;

            selection = view.equals(mWiFiCameraIcon);
            if (selection) {
                // Records the first visible position and the second child's top less the list
                // padding, or 0 when fewer than two children exist.
                mListIndexPhone = mThumbnailList.getFirstVisiblePosition();
                View v = mThumbnailList.getChildAt(1);
                mListTopPhone = (v == null) ? 0 : (v.getTop() - mThumbnailList.getPaddingTop());
                mIsCameraSelected = true;

                {
                    Log.w(LOG_TAG, "----- OnClick.mWiFiCameraIcon-----" + mIsCameraSelected);
                }

                // The camera counts as available when the host reports at least one device.
                Boolean aBoolean = (mCallBack.IAof_GetDeviceCount() <= 0) ? false : true;
                mIsCameraAvailable = aBoolean;
                // With no device, the phone source stays selected, the host shows its disconnected
                // notice, and the return skips the reload.
                if (mIsCameraSelected && !mIsCameraAvailable) {
                    mIsCameraSelected = false;
                    mCallBack.IAof_ShowDisconnected();
                    return;
                } else if (!mCallBack.IAo_IsGetConnectState()) {
                    mCallBack.IAo_Reconnect();
                }
            } else {
                mListIndexCam = mThumbnailList.getFirstVisiblePosition();
                View v = mThumbnailList.getChildAt(1);
                mListTopCam = (v == null) ? 0 : (v.getTop() - mThumbnailList.getPaddingTop());
                mIsCameraSelected = false;
                {
                    Log.w(LOG_TAG, "----- OnClick.mWiFiCameraIcon-----" + mIsCameraSelected);
                }
            }
            // Loads are cancelled before the reload so no old-source thumbnail lands in a new
            // cell. A click already runs on the UI thread, so runOnUiThread runs loadData at once.
            mCallBack.IAof_SetCameraSelected(mIsCameraSelected);
            cancelThmLoader();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
        }
    };

    /**
     * Rebuilds mMediaInfoMap for the selected source, sets icon visibility, reloads the list
     * adapter and restores that source's saved scroll position.
     */
    private void loadData() {

        // Hidden first; displaymessage shows it again when the new map is empty.
        mNoContentsLayout.setVisibility(View.GONE);

        if (mIsCameraSelected) {
            mShareIcon.setVisibility(View.GONE);
        } else {
            mShareIcon.setVisibility(View.VISIBLE);
        }

        mDeleteIcon.setVisibility(View.VISIBLE);

        if (mIsCameraSelected == false) {
            if (mMediaInfoMap != null) {
                mMediaInfoMap.clear();
            }

            // Scan the local directory into the media database.
            if (!AoScopedStorage.getAndroidVersion()) {
                // Used only when AoScopedStorage.getAndroidVersion() is false. Only top-level
                // files ending in .jpg, .JPG, .mp4 or .MP4 are scanned; subdirectories are logged
                // but not entered. Each scan runs asynchronously, and its completion is only
                // logged.
                File thumbnailDirectory = new File(Environment.getExternalStorageDirectory() + "/PIXPRO Image");
                File[] fileList = thumbnailDirectory.listFiles();

                if (fileList != null) {
                    for (int i=0; i<fileList.length; i++) {
                        if (fileList[i].isDirectory()) {
                            Log.i(TAG, "Scan directory "+fileList[i].getPath());
                        } else if (fileList[i].getPath().endsWith(".jpg") || fileList[i].getPath().endsWith(".JPG")
                                || fileList[i].getPath().endsWith(".mp4") || fileList[i].getPath().endsWith(".MP4")) {
                            Log.i(TAG, "Scan mp4 or jpg " + fileList[i].getPath());
                            MediaScannerConnection.scanFile(getActivity(), new String[]{fileList[i].getPath()}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i(TAG, " " + path);
                                        }
                                    });
                        }
                    }
                }
            }

            // An empty or null result leaves multi-choice mode and shows the no-contents view; the
            // adapter is still reloaded below, so the list empties too.
            mMediaInfoMap = ((AofPlaybackActivity)mCallBack).IAof_getMediaFilesLocal("");
            if (mMediaInfoMap == null || mMediaInfoMap.size() == 0) {
                if (mMultiChoiceMode) {
                    clearMultiChoiceMode();
                }

                displaymessage();
            }

            // The phone icon shows its pressed state and download is hidden, as only camera items
            // offer it.
            mWiFiCameraIcon.setSelected(false);
            mSmartDeviceIcon.setImageResource(R.drawable.commonapp_pb_phone_change_press);
            mDownloadIcon.setVisibility(View.GONE);
            mThumbNailListAdapter.loadList();
            mThumbNailListAdapter.notifyDataSetChanged();
            mThumbnailList.setSelectionFromTop(mListIndexPhone,mListTopPhone);
        } else {
            // Runs only when a camera is available; otherwise the map and list stay unchanged and
            // only the icon changes above apply.
            if (mIsCameraAvailable) {
                if (mMediaInfoMap != null) {
                    mMediaInfoMap.clear();
                }

                mMediaInfoMap = ((AofPlaybackActivity)mCallBack).IAof_getMediaFilesDSC();

                if (mMediaInfoMap != null) {
                    Log.d(LOG_TAG, "mMediaInfoMap.size() == " + mMediaInfoMap.size());
                } else {
                    Log.d(LOG_TAG, "mMediaInfoMap == null");
                }

                if (mMediaInfoMap == null || mMediaInfoMap.size() == 0) {
                    if (mMultiChoiceMode) {
                        clearMultiChoiceMode();
                    }

                    displaymessage();
                }

                // Camera state: camera icon selected, download shown, and the camera list's saved
                // position restored.
                mWiFiCameraIcon.setSelected(true);
                mSmartDeviceIcon.setImageResource(R.drawable.commonapp_pb_phone_change);
                mDownloadIcon.setVisibility(View.VISIBLE);
                mThumbNailListAdapter.loadList();
                mThumbNailListAdapter.notifyDataSetChanged();
                mThumbnailList.setSelectionFromTop(mListIndexCam,mListTopCam);
            }
        }
    }

    /**
     * Redraws the phone list from the current map without fetching; it does nothing while the
     * camera is selected. With cancelTask true, the saved phone scroll position is also restored.
     */
    public void LoadPhoneThumbnailList(boolean cancelTask) {
        if (mIsCameraSelected == false) {
            mThumbNailListAdapter.loadList();
            mThumbNailListAdapter.notifyDataSetChanged();

            if (cancelTask) {
                mThumbnailList.setSelectionFromTop(mListIndexPhone,mListTopPhone);
            }
        }
    }

    /**
     * Empty-state view: shows the message and hides every action that needs items.
     */
    private void displaymessage() {
        mNoContentsLayout.setVisibility(View.VISIBLE);
        mShareIcon.setVisibility(View.GONE);
        mDeleteIcon.setVisibility(View.GONE);
        mDownloadIcon.setVisibility(View.GONE);

    }

    /**
     * Tag kept on selection icons. mSelectionDrawable is the resource last set, since it cannot be
     * read back from the view. mPosition is the date row, used only by row indicators.
     */
    private class SelectionStatusHolder {
        public int mSelectionDrawable;
        public int mPosition;
    }


    /**
     * Grid adapter for one date row. changeDataSet swaps the list when the row is recycled, so no
     * new adapter is needed.
     */
    private class GridAdapter extends BaseAdapter {
        private ArrayList<AofMediaInfo> mMediaInfoSubList;

        public GridAdapter(ArrayList<AofMediaInfo> subList) {
            mMediaInfoSubList = subList;
        }

        private void changeDataSet(ArrayList<AofMediaInfo> subList) {
            mMediaInfoSubList = subList;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid.
            if (mMediaInfoSubList == null) {
                return 0;
            }

            return mMediaInfoSubList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMediaInfoSubList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridAdapter.AsyncLoadImageTask aofAsyncLoadImageTask;
            AofMediaInfo info;
            GridItemHolder holder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.grid_element, parent, false);

                holder = new GridItemHolder();
                holder.mThumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.mDuration = (TextView) convertView.findViewById(R.id.videoDuration);
                holder.mOverlay = (ImageView) convertView.findViewById(R.id.overlayImage);
                holder.mPlayIcon = (ImageView) convertView.findViewById(R.id.playIcon);
                holder.mSelectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            // Each cell is a square whose side is the shared column width from AofCustomGridView.
            // The cast needs the layout params that inflating with the parent provides.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            params.width = AofCustomGridView.mColumnWidth;
            params.height = params.width;
            convertView.setLayoutParams(params);

            // With no items, a sized blank cell is returned and no load starts.
            if (mMediaInfoSubList == null || mMediaInfoSubList.size() == 0) {
                return convertView;
            }

            info = mMediaInfoSubList.get(position);

            // In multi-choice mode every cell shows its icon slot; unselected cells get an empty
            // image rather than a hidden icon, and selected ones get a highlighted background.
            if (mMultiChoiceMode) {
                holder.mSelectIcon.setVisibility(View.VISIBLE);
                if (mSelectedItems.contains(info)) {
                    holder.mSelectIcon.setImageResource(R.drawable.check_select);
                    holder.mThumbnail.setBackgroundResource(R.drawable.griditem_selected_background);
                } else {
                    holder.mSelectIcon.setImageResource(0);
                    holder.mThumbnail.setBackground(null);
                }
            } else {
                holder.mSelectIcon.setVisibility(View.GONE);
                holder.mThumbnail.setBackground(null);
            }

            // Media type 3 is a video.
            if (info.getMediaType() == 3) {
                // The duration text is set only for phone videos; camera videos still get the play
                // icon.
                if (mIsCameraSelected == false) {
                    holder.mDuration.setText(info.getVideoDuration());
                }
                holder.mPlayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mDuration.setVisibility(View.GONE);
                holder.mOverlay.setVisibility(View.GONE);
                holder.mPlayIcon.setVisibility(View.GONE);
            }

            // Load thumbnail by AsyncTask.
            if (cancelPotentialLoad(info.toString(), holder.mThumbnail)) {
                aofAsyncLoadImageTask = new AsyncLoadImageTask(holder.mThumbnail);

                mATaskList.add(aofAsyncLoadImageTask);

                LoadedDrawable myLoadedDrawable = new LoadedDrawable(aofAsyncLoadImageTask);
                holder.mThumbnail.setTag(myLoadedDrawable);
                aofAsyncLoadImageTask.executeOnExecutor(Aof_CreateThmLoaderThread(), info);
            }

            return convertView;
        }

        /**
         * Double-checked creation under a lock on the ExecutorService class object. With one
         * thread, loads run one at a time in the order getView queued them.
         */
        private ExecutorService Aof_CreateThmLoaderThread() {
            // Lazy init.
            if (m_ThmLoaderThreadPool == null) {
                synchronized (ExecutorService.class) {
                    if (m_ThmLoaderThreadPool == null) {
                        m_ThmLoaderThreadPool = Executors.newSingleThreadExecutor();
                    }
                }
            }

            return m_ThmLoaderThreadPool;
        }

        /**
         * Returns false only when the view's task already carries the same key. A task's key stays
         * null until doInBackground starts, so a task still waiting in the queue is always
         * cancelled and replaced.
         */
        private boolean cancelPotentialLoad(String path, ImageView image) {
            AofFrg_IndexViewer.GridAdapter.AsyncLoadImageTask aofAsyncLoadImageTask;
            aofAsyncLoadImageTask = getAsyncLoadImageTask(image);
            if (aofAsyncLoadImageTask != null) {
                final String bitmapPath = aofAsyncLoadImageTask.key;
                if ((bitmapPath == null) || (!bitmapPath.equals(path))) {
                    aofAsyncLoadImageTask.cancel(true);
                } else {
                    // The same work is already in progress.
                    return false;
                }
            }

            return true;
        }

        // Retrieve the AsyncLoadImageTask associated to a given ImageView.
        private AofFrg_IndexViewer.GridAdapter.AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageView) {
            // Returns null when the view is null, its tag is not a LoadedDrawable, or the weak
            // reference has been cleared.
            if (imageView != null) {
                Drawable drawble;
                drawble = (Drawable) imageView.getTag();

                if (drawble instanceof GridAdapter.LoadedDrawable) {
                    GridAdapter.LoadedDrawable loadedDrawable = (GridAdapter.LoadedDrawable) drawble;
                    return loadedDrawable.getLoadImageTask();
                }
            }

            return null;
        }

        /**
         * A transparent drawable used only as the ImageView's tag to point at its current task;
         * the weak reference keeps the view's tag from holding a finished task alive.
         */
        private class LoadedDrawable extends ColorDrawable {
            private final WeakReference<GridAdapter.AsyncLoadImageTask> loadImageTaskReference;

            public LoadedDrawable(GridAdapter.AsyncLoadImageTask task) {
                super(Color.TRANSPARENT);

                loadImageTaskReference = new WeakReference<GridAdapter.AsyncLoadImageTask>(task);
            }

            public GridAdapter.AsyncLoadImageTask getLoadImageTask() {
                return loadImageTaskReference.get();
            }
        }

        /**
         * Loads one thumbnail off the UI thread. The ImageView is held weakly so a pending task
         * does not keep a discarded cell alive.
         */
        public class AsyncLoadImageTask extends AsyncTask<AofMediaInfo, Void, Bitmap> {
            private AofMediaInfo aofMediaInfo;
            private String key = null;
            private final WeakReference<ImageView> imageViewReference;

            public AsyncLoadImageTask(ImageView imageView) {
                imageViewReference = new WeakReference<ImageView>(imageView);
            }

            @Override
            protected Bitmap doInBackground(AofMediaInfo... params) {
                aofMediaInfo = params[0];
                key = aofMediaInfo.getFilePath();
                Bitmap ThumbBitmap = null;

                ThumbBitmap = mCallBack.IAof_getBitmapFromMemCache(key);

                if (ThumbBitmap == null) {
                    ThumbBitmap = mCallBack.IAof_GetThumbBitmap(aofMediaInfo);
                    if (ThumbBitmap != null) {
                        mCallBack.IAof_addBitmapToMemoryCache(key, ThumbBitmap);
                    }
                }

                return ThumbBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                if (isCancelled()) {
                    bm = null;
                }

                if (imageViewReference != null) {
                    ImageView select = imageViewReference.get();
                    GridAdapter.AsyncLoadImageTask task = getAsyncLoadImageTask(select);

                    if (this == task && bm != null) {
                        select.setImageBitmap(bm);
                    }
                }

                super.onPostExecute(bm);
            }
        }
    }

    /**
     * Posted to the UI thread so callers on any thread can use it. It resets the selection, swaps
     * the bars back, sets live view visibility from the Wi-Fi name check or camera availability,
     * resets the host's action state, unlocks the drawer and redraws.
     */
    public void clearMultiChoiceMode() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mMultiChoiceMode = false;
                mSelectedItems.clear();
                mContextualBar.setVisibility(View.GONE);
                mCustomActionBar.setVisibility(View.VISIBLE);
                mLiveViewIcon.setVisibility(mCallBack.IAo_IsOurWiFiName() || mIsCameraAvailable ? View.VISIBLE : View.INVISIBLE);

                mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.NONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mThumbNailListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The back icon leaves multi-choice mode with the same steps as clearMultiChoiceMode, but
     * inline. Every other contextual button acts only while the mode is on.
     */
    private View.OnClickListener mContextualActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isSelected;

            isSelected = view.equals(mContextualBackIcon);
            if (isSelected) {
                mMultiChoiceMode = false;
                mSelectedItems.clear();
                mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.NONE);
                mContextualBar.setVisibility(View.GONE);
                mCustomActionBar.setVisibility(View.VISIBLE);
                mLiveViewIcon.setVisibility(mCallBack.IAo_IsOurWiFiName() || mIsCameraAvailable ? View.VISIBLE : View.INVISIBLE);

                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mThumbNailListAdapter.notifyDataSetChanged();
            } else if (mMultiChoiceMode) {
                if (view.equals(mCheckAllSelectedIcon)) {
                    // Uses the tag's recorded state to toggle. Selecting adds every item of every
                    // group without duplicates; unselecting removes each group's items, then the
                    // icon is reset.
                    SelectionStatusHolder tag = (SelectionStatusHolder) mCheckAllSelectedIcon.getTag();
                    if (tag.mSelectionDrawable == R.drawable.commonapp_pb_unselect_all) {
                        mCheckAllSelectedIcon.setImageResource(R.drawable.commonapp_pb_select_all);
                        tag.mSelectionDrawable = R.drawable.commonapp_pb_select_all;

                        for (int i = 0; i < mThumbNailListAdapter.getCount(); i++) {
                            ArrayList myTempArrayList = (ArrayList) mMediaInfoMap.get(mThumbNailListAdapter.getItem(i));

                            for (Object dateObject : myTempArrayList) {
                                if (!mSelectedItems.contains((AofMediaInfo) dateObject)) {
                                    mSelectedItems.add((AofMediaInfo) dateObject);
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < mThumbNailListAdapter.getCount(); i++) {
                            ArrayList myTempArrayList = (ArrayList) mMediaInfoMap.get(mThumbNailListAdapter.getItem(i));
                            mSelectedItems.removeAll(myTempArrayList);
                        }

                        mCheckAllSelectedIcon.setImageResource(R.drawable.commonapp_pb_unselect_all);
                        tag.mSelectionDrawable = R.drawable.commonapp_pb_unselect_all;
                    }
                    mThumbNailListAdapter.notifyDataSetChanged();
                    itemSelected();
                } else if (view.equals(mDownloadIcon)) {
                    // Download acts only for a non-empty camera selection; loads are cancelled and
                    // the host gets the list.
                    if (!mSelectedItems.isEmpty()) {
                        if (mIsCameraSelected) {
                            cancelThmLoader();
                            mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.DOWNLOAD);
                            mCallBack.IAof_AssignSelectedFilesToDownload(mSelectedItems);
                        }
                    }
                } else if (view.equals(mDeleteIcon)) {
                    Log.i(LOG_TAG, "1 press delete button size:" + mSelectedItems.size());
                    // Delete works for both sources. Loads stop, the host is told the action, the
                    // source and the items, and the confirm dialog opens; its answer comes back
                    // through the IFrg_Delete methods.
                    if (!mSelectedItems.isEmpty()) {
                        cancelThmLoader();
                        mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.DELETE);

                        mCallBack.IAof_AssignSelectedFilesToDelete(mIsCameraSelected, mSelectedItems);
                        Log.i(LOG_TAG, "call ShowDeleteDialog()");
                        ShowDeleteDialog();
                    }
                } else if (view.equals(mShareIcon)) {
                    // Camera items go to the download list under the SHARE action; phone items go
                    // to the share list and the notice fragment is shown.
                    if (!mSelectedItems.isEmpty()) {
                        cancelThmLoader();
                        mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.SHARE);

                        if (mIsCameraSelected) {
                            mCallBack.IAof_AssignSelectedFilesToDownload(mSelectedItems);
                        } else {
                            mCallBack.IAof_AssignSelectedFilesToShare(mSelectedItems);
                            mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_NOTICE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Does nothing outside multi-choice mode. An empty selection resets select-all and leaves the
     * mode; otherwise the count is shown with a leading space, for example 3 gives " 3". Locale.US
     * keeps the digits ASCII.
     */
    private void itemSelected() {
        if (mMultiChoiceMode) {
            SelectionStatusHolder tag;
            int count = mSelectedItems.size();

            if (count == 0) {
                tag = (SelectionStatusHolder) mCheckAllSelectedIcon.getTag();
                mCheckAllSelectedIcon.setImageResource(R.drawable.commonapp_pb_unselect_all);
                tag.mSelectionDrawable = R.drawable.commonapp_pb_unselect_all;

                clearMultiChoiceMode();
            } else {
                String onlyNumber = String.format(Locale.US, " %s", count);
                mContextualItemCount.setText(onlyNumber);
            }
        }
    }

    /**
     * Resets the icon, then sets it back to select-all only if every item of every group is
     * selected, stopping at the first gap. With no rows the loop never runs, so the icon ends as
     * select-all.
     */
    private void checkingSelectedAll() {

        SelectionStatusHolder tag = (SelectionStatusHolder) mCheckAllSelectedIcon.getTag();
        mCheckAllSelectedIcon.setImageResource(R.drawable.commonapp_pb_unselect_all);
        tag.mSelectionDrawable = R.drawable.commonapp_pb_unselect_all;
        boolean isAllSelected = true;
        int totalGridCount = mThumbNailListAdapter.getCount();
        for (int index = 0; index < totalGridCount; index++) {
            ArrayList myTempArrayList = mMediaInfoMap.get(mThumbNailListAdapter.getItem(index));
            isAllSelected = true;

            for (Object dateObject : myTempArrayList) {
                if (!mSelectedItems.contains((AofMediaInfo) dateObject)) {
                    isAllSelected = false;
                    break;
                }
            }
            if (!isAllSelected) {
                break;
            }
        }

        if (isAllSelected) {
            tag = (SelectionStatusHolder) mCheckAllSelectedIcon.getTag();
            mCheckAllSelectedIcon.setImageResource(R.drawable.commonapp_pb_select_all);
            tag.mSelectionDrawable = R.drawable.commonapp_pb_select_all;
        }
    }

    /**
     * Attaches all click, drawer and scroll listeners. onResume calls it each time, after the
     * views exist.
     */
    public void configureListeners() {
        mMenuIcon.setOnClickListener(mTopActionListener);
        mLiveViewIcon.setOnClickListener(mTopActionListener);
        mWiFiCameraIcon.setOnClickListener(mDeviceIconClickListener);
        mSmartDeviceIcon.setOnClickListener(mDeviceIconClickListener);

        mContextualBackIcon.setOnClickListener(mContextualActionListener);
        mCheckAllSelectedIcon.setOnClickListener(mContextualActionListener);
        mShareIcon.setOnClickListener(mContextualActionListener);
        mDownloadIcon.setOnClickListener(mContextualActionListener);
        mDeleteIcon.setOnClickListener(mContextualActionListener);

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                // Shifts the content with the drawer. For example, a 300 px menu at offset 0.5
                // moves it 150 px, or -150 px in a right-to-left layout; the value is also kept in
                // mDrawerXDisplacement.
                float moveFactor = mSlideMenuContainer.getWidth() * slideOffset;

                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK)
                        == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL) {
                    moveFactor = -moveFactor;
                }

                mMainLayout.setTranslationX(moveFactor);
                mNoContentsLayout.setTranslationX(moveFactor);
                mDrawerXDisplacement = moveFactor;

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mIsOpenMenu = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // On close, the slide menu, found by the same tag LoadSlideMenu uses, is sent back
                // to its main page.
                mIsOpenMenu = false;
                AofFrg_PbSlideMenu temp = (AofFrg_PbSlideMenu) getChildFragmentManager().findFragmentByTag("aof.AofFrg_PbSlideMenu");

                if (null != temp) {
                    temp.Aof_UpdateUI_ShowMainMenu();
                }
            }
        });

        // An empty scroll listener, which replaces any listener set earlier.
        mThumbnailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * The message is not used; only camera availability is refreshed, and only while a host is
     * attached.
     */
    public void UpdateState(String message) {
        if (mCallBack != null) {
            mIsCameraAvailable = (mCallBack.IAof_GetDeviceCount() > 0) ? true : false;
        }
    }

    /**
     * The host must implement iAof_Playback; any other host raises ClassCastException during
     * attach.
     */
    @Override
    public void onAttach(Context activity) {

        super.onAttach(activity);

        if (activity instanceof iAof_Playback) {
            mCallBack = (iAof_Playback) activity;
        } else {
            StringBuilder sb = new StringBuilder(activity.toString())
                    .append(" must implement iAof_Playback");
            String warring = sb.toString();
            throw new ClassCastException(warring);
        }

        Log.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        // The instance is retained across configuration changes, so fields such as mSelectedItems
        // and mMultiChoiceMode survive while the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
        AofFrg_DeleteDlg myDummyDlg;
        FragmentManager fm = getFragmentManager();
        // Must match the tag used in ShowDeleteDialog().
        myDummyDlg = (AofFrg_DeleteDlg) fm.findFragmentByTag("Test");

        if (null != myDummyDlg) {
            Log.e("AAAA", "Visible : " + myDummyDlg.isVisible());
            myDummyDlg.dismiss();
        }
    }

    public String getCurrentShortDateFormat() {
        // Formats a reference date with the system short date format, turns "-" into "/", and
        // returns the first of the three patterns that renders the same text. A format that
        // renders differently, for example with a two-digit year, falls back to "MM/dd/yyyy".
        String[] myShortDateFormats = {
                "MM/dd/yyyy",
                "dd/MM/yyyy",
                "yyyy/MM/dd"
        };
        String shortDateFormat = null;
        // Reference date whose day and month differ, so each pattern formats it differently.
        long milliseconds = 24638400000L;
        Date date = new Date(milliseconds);
        shortDateFormat = DateFormat.getDateFormat(getActivity().getApplicationContext()).format(date).replaceAll("-", "/");
        SimpleDateFormat which = new SimpleDateFormat();
        Log.d(LOG_TAG, "----- getCurrentShortDateFormat.shortDateFormat.format(date) = " + shortDateFormat);
        Log.d(LOG_TAG, "----- which.format(date) = " + which.format(date));
        int i = 0;
        // The loop stops at the first match, so i equals the array length only when nothing
        // matched.
        for (i = 0; i < myShortDateFormats.length; ++i) {
            which.applyPattern(myShortDateFormats[i]);
            if (which.format(date).compareTo(shortDateFormat) == 0) {
                break;
            }
        }
        if (i != myShortDateFormats.length) {
            return myShortDateFormats[i];
        }

        Log.w(LOG_TAG, "----- getCurrentShortDateFormat() get null, replace with -----" + myShortDateFormats[0]);
        return myShortDateFormats[0];
    }

    @Override
    public void onResume() {
        super.onResume();

        if (IsPermissionOK()) {
            // Forgets tasks and the executor from the previous session, so the first getView
            // creates a new executor.
            mATaskList.clear();
            m_ThmLoaderThreadPool = null;

            // Saved scroll positions are cleared unless the host flags an app restart.
            if (!mCallBack.IAof_GetAppRestartFlag()) {
                resetTopIndex();
            }

            // Must come before loadData, because row binding reads the pattern.
            mCurrentShortDateFormat = getCurrentShortDateFormat();
            Log.d(LOG_TAG, "----- onResume.mCurrentShortDateFormat-----" + mCurrentShortDateFormat);
            mIsCameraSelected = mCallBack.IAof_IsCameraSelected();
            Log.d(LOG_TAG, "----- onResume.mIsCameraSelected-----" + mIsCameraSelected);
            mIsCameraAvailable = (mCallBack.IAof_GetDeviceCount() > 0) ? true : false;

            configureListeners();
            // The camera icon and live view follow the host's Wi-Fi name check here;
            // toNotifyCameraState updates them later.
            mWiFiCameraIcon.setEnabled(mCallBack.IAo_IsOurWiFiName());
            mLiveViewIcon.setVisibility(mCallBack.IAo_IsOurWiFiName() ? View.VISIBLE : View.INVISIBLE);

            LoadSlideMenu();

            try {
                // While connected, wait until the playback mode has been set.
                synchronized (mCallBack) {
                    Log.d(LOG_TAG, "onResume: 20200323 index Rowan add check : " + mCallBack.IAof_IsPbEnterPhoneMode() + ",,,,"
                            + mCallBack.IAof_IsPlaybackModeSet() + ",,,," + mCallBack.IAo_IsGetConnectState());

                    // If connected but the playback mode is not set, a worker thread waits for up
                    // to 10 seconds or until mCallBack's monitor is notified, and then loads the
                    // data again; the UI thread goes on. If not connected, it switches to phone
                    // mode instead of waiting.
                    if (!mCallBack.IAof_IsPbEnterPhoneMode() && !mCallBack.IAof_IsPlaybackModeSet()) {
                        if (!mCallBack.IAo_IsGetConnectState()) {
                            Log.d(TAG, "onResume: reset flag.");
                            mCallBack.IAo_SetPbEnterPhoneMode(true);
                        } else {
                            ((AofPlaybackActivity) mCallBack).RunWhenPlaybackModeSet(() -> { if (isResumed()) loadData(); });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs at once, since onResume is on the UI thread; the callback above may load again
            // once the mode is set.
            getActivity().runOnUiThread(() -> loadData());

            // A retained multi-choice session is restored: contextual bar, share visibility, host
            // action state, the select-all icon and the count.
            if (mMultiChoiceMode) {
                mCustomActionBar.setVisibility(View.GONE);
                mContextualBar.setVisibility(View.VISIBLE);

                if (mIsCameraSelected) {
                    mShareIcon.setVisibility(View.GONE);
                } else {
                    mShareIcon.setVisibility(View.VISIBLE);
                }

                mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.LONG_PRESS);
                checkingSelectedAll();
                itemSelected();
            }
        }

        mCallBack.IAo_CheckFABShownStatus();
        Log.d(LOG_TAG, "onResume");
    }

    @Override
    public void onPause() {

        super.onPause();

        // Thumbnail work stops whenever the fragment leaves the foreground, and pending
        // regeneration is cancelled.
        cancelThmLoader();
        Log.d(TAG, "onPause");
        mCallBack.cancelRegen();
    }

    @Override
    public void onStop() {

        super.onStop();

        // Cancels again; when onPause already did so, the pool is null and this does nothing.
        cancelThmLoader();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {

        // Saves the active source's scroll position the same way the device switch does, while the
        // list view still exists.
        if (mIsCameraSelected == true) {
            mListIndexCam = mThumbnailList.getFirstVisiblePosition();
            View v = mThumbnailList.getChildAt(1);
            mListTopCam = (v == null) ? 0 : (v.getTop() - mThumbnailList.getPaddingTop());

        } else {
            mListIndexPhone = mThumbnailList.getFirstVisiblePosition();
            View v = mThumbnailList.getChildAt(1);
            mListTopPhone = (v == null) ? 0 : (v.getTop() - mThumbnailList.getPaddingTop());
        }

        super.onDestroyView();

        Log.d(TAG, "onDestroyView");
        deleteInstance();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        Log.d(TAG, "onDestroy");

        // Host calls after this point would fail, so nothing that uses mCallBack should run after
        // destroy.
        mCallBack = null;
    }

    @Override
    public void onDetach() {

        super.onDetach();

        Log.d(TAG, "onDetach");
    }

    /**
     * Empties the current map and redraws; the adapter's key snapshot is not retaken until
     * loadList runs.
     */
    public void RefreshThumbnail() {
        Log.i(LOG_TAG, "RefreshThumbnail()");
        mMediaInfoMap.clear();
        mThumbNailListAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the slide menu's static instance and drops the view reference.
     */
    public void deleteInstance() {
        AofFrg_PbSlideMenu.delInstance();
        mIndexView = null;
    }

    public void ReleaseFragment() {
        deleteInstance();
    }

    /**
     * Zeroes both sources' saved positions so each list opens at the top.
     */
    private void resetTopIndex() {
        mListIndexCam = 0;
        mListTopCam = 0;
        mListIndexPhone = 0;
        mListTopPhone = 0;
    }

    @Override
    public void IFrg_Delete_YesClick() {
        // The host performs the deletion of the files assigned before the dialog opened.
        mCallBack.IAof_Delete_YesClick();
    }

    @Override
    public void IFrg_Delete_NoClick() {
        // Sets the action back to LONG_PRESS so the selection stays active after declining.
        mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.LONG_PRESS);
        mThumbNailListAdapter.notifyDataSetChanged();
    }

    @Override
    public void IFrg_InvokingBkgndKeepAliveNotificaion(boolean param) {
        // Passes the dialog's request through to the host unchanged.
        mCallBack.IAof_InvokingBkgndKeepAliveNotificaion(param);
    }

    private void ShowDeleteDialog() {
        // Sets this fragment as the dialog's target with request code -1, and shows it under the
        // tag that onStart looks up.
        AofFrg_DeleteDlg myDummyDlg;
        myDummyDlg = new AofFrg_DeleteDlg();
        myDummyDlg.setTargetFragment(this, -1);
        myDummyDlg.show(getFragmentManager(), "Test");
    }
}
