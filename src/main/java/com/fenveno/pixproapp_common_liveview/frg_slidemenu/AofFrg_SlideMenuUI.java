/*
 * Builds and drives a two-level settings menu for a camera live view: a main list of twenty
 * setting rows and a second list of choices for whichever row is tapped. All values come from the
 * host activity through request_ActivityToDo, with integer request codes and Bundle keys. Fresh
 * values arrive through requestToDo while the fragment is registered between onStart and onStop.
 * The row objects in mMainItemList are changed in place and then handed to the main adapter. A
 * tapped choice is sent back to the activity, and the row text changes only when updated info is
 * pushed back through requestToDo. A single instance is kept in a static field until onDestroy or
 * delInstance clears it.
 */
package com.fenveno.pixproapp_common_liveview.frg_slidemenu;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.Aof_CommonUtilities;
import com.fenveno.pixproapp_common_liveview.Aof_LogCat;
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;
import com.fenveno.pixproapp_common_liveview.IRequest_FragmentToDo;
import com.fenveno.pixproapp_common_liveview.resourece_map.Aof_ResManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment holding both menu levels in one layout, switching between them by visibility; the host
 * activity must implement IRequest_ActivityToDo, and the fragment answers the activity's pushes by
 * implementing IRequest_FragmentToDo.
 */
public class AofFrg_SlideMenuUI extends Fragment implements IRequest_FragmentToDo
{
    /**
     * Shared instance returned by getInstance; cleared by delInstance and by onDestroy, so the
     * next getInstance call after either builds a new fragment with new arguments.
     */
    private static AofFrg_SlideMenuUI mAofFrg_SlideMenuUI = null;
    final String TAG = "[AofFrg_SlideMenuUI] ";
    /**
     * Sets every flag to its off state, the operation mode to 8 and the unfold mode to 6; views
     * and lists stay null until onCreate and onCreateView. The support flags are only settled by
     * Aof_UpdateSupportState, which runs from getInstance or onCreateView.
     */
    public AofFrg_SlideMenuUI()
    {
        mContext = null;
        mInSubMenu = false;
        mIsSupportLevelSensor = false;
        mIsSupportUnfoldMode = false;
        mIsSupportTouchFocus = false;
        mCurOpMode = 8;
        mIsLevelSensorOn = false;
        mIsDV136Model = false;
        mIsDV122Model = false;
        mCurUnfoldMode = 6;
        mEnableTouchFocus = false;
        mEnableTouchCapture = false;
        mMainMenuGroup = null;
        mSubMenuGroup = null;
        mMainMenuBack = null;
        mMainMenuContainer = null;
        mSubMenuBack = null;
        mSubMenuhead = null;
        mSubMenuContainer = null;
        mMainMenuhead = null;
        mMainItemList = null;
        mMainMenuAdapter = null;
        mSubItemList  = null;
        mSubMenuAdapter = null;
        mCallback = null;
        mIsSupportColorFilter = false;
        mIsSupportTimeLapse = false;
    }

    /**
     * Returns the shared fragment, creating it on the first call with supportList stored in its
     * arguments; on later calls the existing instance's flags are changed directly and its
     * arguments are left as they were.
     */
    public static AofFrg_SlideMenuUI getInstance(long supportList) {
        if(mAofFrg_SlideMenuUI == null){
            mAofFrg_SlideMenuUI = new AofFrg_SlideMenuUI();
            Bundle args = new Bundle();
            // onCreateView reads this value back, so the flags set from this value are reapplied
            // every time the view is built.
            args.putLong("aofFrg.parameter.supportlist.value",supportList);
            mAofFrg_SlideMenuUI.setArguments(args);
        }else{
            // Updates only the support fields; rows shown already change on the next refresh that
            // reads those flags, such as onStart.
            mAofFrg_SlideMenuUI.Aof_UpdateSupportState(supportList);
        }
        return mAofFrg_SlideMenuUI;
    }

    /**
     * Drops the static reference only; the fragment itself is not removed from any manager here.
     */
    public static void delInstance(){
        mAofFrg_SlideMenuUI = null;
    }

    // bit 0 selects the DV136 feature set, bit 1 the DV122 one
    private void Aof_UpdateSupportState(long supportList){
        // Bit 0 is tested first, so a supportList of 3 takes this branch and never reaches the bit
        // 1 test; a value of 2 reaches the second branch, and 0 or any value with neither bit set
        // falls to the last branch.
        if ((supportList&1L)>0) {
            mIsSupportLevelSensor = true;
            mIsSupportUnfoldMode = true;
            mIsSupportTouchFocus = false;
            mIsDV136Model = true;
            mIsDV122Model = false;
        }else if((supportList&2L)>0){
            mIsSupportLevelSensor = false;
            mIsSupportUnfoldMode = false;
            mIsSupportTouchFocus = false;
            mIsDV136Model = false;
            mIsDV122Model = true;
        }else{
            // Neither bit set: only touch focus counts as supported, and both model flags are
            // false, which hides the rows that check them, such as EIS, FOV and burst capture.
            mIsSupportLevelSensor = false;
            mIsSupportUnfoldMode = false;
            mIsSupportTouchFocus = true;
            mIsDV136Model = false;
            mIsDV122Model = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Aof_LogCat.lifeCycle_Log(TAG, "onAttach");
        mContext = context;
        try {
            // mCallback is used without null checks from onStart onward, so every request in this
            // class depends on this cast having succeeded.
            mCallback = (IRequest_ActivityToDo) context;
            mContext = context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IRequest_ActivityToDo");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Aof_LogCat.lifeCycle_Log(TAG, "onCreate");
        // mContext is already set by onAttach at this point, which the row builder needs for its
        // string lookups.
        Aof_CreateMainMenuItemList();
        mCurLocal = getResources().getConfiguration().locale;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Aof_LogCat.lifeCycle_Log(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.pixproapp_common_lv_frgui_slidemenu, container, false);
        mMainMenuGroup = (RelativeLayout) view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_mainmenu_group);
        mSubMenuGroup = (RelativeLayout) view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_group);
        mMainMenuBack = (ImageView) view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_mainmenu_back);
        mMainMenuContainer = (ListView) view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_mainmenu_itemcontainer);
        mSubMenuBack = (ImageView) view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_back);
        mSubMenuhead = (TextView) view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_title);
        mSubMenuContainer = (ListView) view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_itemcontainer);
        mMainMenuhead = (TextView)view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_mainmenu_title);

        mMainMenuAdapter = new Aof_MainItemAdapter(mContext,mMainItemList);
        mMainMenuContainer.setAdapter(mMainMenuAdapter);
        mMainMenuContainer.setOnItemClickListener(mMainMenuItemOnClick);
        // A new empty list is created each time the view is built; the sub-menu builders do
        // nothing while this list is null, so they depend on this step.
        mSubItemList = new ArrayList<Aof_SubMenuItem>();
        mSubMenuAdapter = new Aof_SubItemAdapter(mContext,mSubItemList);
        mSubMenuContainer.setAdapter(mSubMenuAdapter);
        mSubMenuContainer.setOnItemClickListener(mSubMenuItemOnClick);

        mMainMenuBack.setOnClickListener(mMainMenuBackOnClick);
        mSubMenuBack.setOnClickListener(mSubMenuBackOnClick);
        Bundle args = getArguments();
        // getArguments is assumed non-null, which holds for instances made by getInstance; a
        // fragment built with the bare constructor and no arguments would fail here.
        Aof_UpdateSupportState(args.getLong("aofFrg.parameter.supportlist.value"));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Aof_LogCat.lifeCycle_Log(TAG, "onStart");
        mCallback.registLVCallBack(this);
        // Needs mCallback from onAttach and the rows from onCreate; it also refreshes every row
        // that depends on the support flags set in onCreateView.
        Aof_UpdateUI_EnableSupportUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        Aof_LogCat.lifeCycle_Log(TAG, "onResume");
        // The masked screenLayout bits equal SCREENLAYOUT_LAYOUTDIR_RTL only for right-to-left
        // layouts; every other direction value uses the plain back arrow.
        boolean isLayoutRTL = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_LAYOUTDIR_MASK) == Configuration.SCREENLAYOUT_LAYOUTDIR_RTL);
        if(!isLayoutRTL){

            mMainMenuBack.setImageResource(R.drawable.commonapp_back);
            mSubMenuBack.setImageResource(R.drawable.commonapp_back);
        }else{
            mMainMenuBack.setImageResource(R.drawable.commonapp_back_rtl);
            mSubMenuBack.setImageResource(R.drawable.commonapp_back_rtl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Aof_LogCat.lifeCycle_Log(TAG, "onConfigurationChanged");
        if(!newConfig.locale.equals(mCurLocal)){
            Aof_LogCat.flow_d(TAG,"newConfig : "+newConfig.locale);
            mCurLocal = newConfig.locale;
            // Only titles are re-read here; sub-content strings such as On or Off keep their old
            // language until the next data refresh rewrites them.
            mMainMenuhead.setText(getResources().getString(R.string.STR_menu_title));
            if(mMainItemList != null){
                // Indexing by MAIN_MENU_ITEM.length relies on mMainItemList having exactly one row
                // per title, in the same order, which Aof_CreateMainMenuItemList guarantees.
                for(int index = 0;index<MAIN_MENU_ITEM.length;index++ ){
                    mMainItemList.get(index).setTitleContent(getResources().getString(MAIN_MENU_ITEM[index]));
                }
                mMainMenuAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Aof_LogCat.lifeCycle_Log(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Aof_LogCat.lifeCycle_Log(TAG, "onStop");
        mCallback.unRegistLVCallBack(this);
        if(mInSubMenu)
            Aof_UpdateUI_ShowMainMenu();
    }

    @Override
    public void onDestroy() {
        Aof_LogCat.lifeCycle_Log(TAG, "onDestroy");
        // Clearing the static reference here means a later getInstance builds a fresh fragment
        // rather than returning this destroyed one.
        mAofFrg_SlideMenuUI = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Aof_LogCat.lifeCycle_Log(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Each ITEM_ constant is both an index into MAIN_MENU_ITEM and mMainItemList and the key the
     * adapters report on a tap, so the order of the constants, the titles and the rows must stay
     * aligned.
     */
    final int ITEM_CSSIZE = 0;
    final int ITEM_MOVIESIZE = 1;
    final int ITEM_LOOPREC = 2;
    final int ITEM_TIMELAPSEMOVIE = 3;
    final int ITEM_EIS = 4;
    final int ITEM_OIS = 5;
    final int ITEM_COLOREFFECT = 6;
    final int ITEM_GSENSORMAGIC = 7;
    final int ITEM_GEOTAGGING = 8;
    final int ITEM_LEVELSENSOR = 9;
    final int ITEM_POWEROFF = 10;
    final int ITEM_WIFIOFF = 11;
    final int ITEM_FOV = 12;
    final int ITEM_CAPBURST = 13;
    final int ITEM_TOUCHFOCUS = 14;
    final int ITEM_TOUCHCAPTURE = 15;
    final int ITEM_FORMATSD = 16;
    final int ITEM_RESET = 17;
    final int ITEM_CHANGPWD = 18;
    final int ITEM_ABOUT = 19;
    /**
     * Twenty title strings, one per ITEM_ constant from ITEM_CSSIZE (0) to ITEM_ABOUT (19); adding
     * a row means adding both an entry here and a constant at the matching index.
     */
    final int MAIN_MENU_ITEM[] = {
            R.string.STR_menu_image_size,
            R.string.STR_menu_movie_size,
            R.string.STR_menu_loop,
            R.string.STR_menu_lapsemovie,
            R.string.STR_menu_eis,
            R.string.STR_menu_ois,
            R.string.STR_menu_color,
            R.string.STR_gsensor,
            R.string.STR_menu_geotagging,
            R.string.STR_menu_leve_lsensor,
            R.string.STR_menu_power_off,
            R.string.STR_menu_wifi_saving,
            R.string.STR_fieldofview,
            R.string.STR_menu_cap_burst,
            R.string.STR_menu_touch_focus,
            R.string.STR_menu_touch_capture,
            R.string.STR_menu_format,
            R.string.STR_menu_reset,
            R.string.STR_menu_password,
            R.string.STR_menu_about,
    };

    // display order of the movie size flags in the sub menu
    final long MOVIE_SIZE_ORDER_LIST[] = {
            1073741824L,
            536870912L,
            8388608L,
            4194304L,
            2097152L,
            16777216L,
            134217728L,
            67108864L,
            33554432L,
            268435456L,
            2147483648L,
            17179869184L,
            8589934592L,
            524288L,
            262144L,
            131072L,
            1048576L,
            4294967296L,
            32768L,
            65536L,
            2048L,
            1024L,
            512L,
            4096L,
            128L,
            64L,
            32L,
            256L,
            34359738368L,
            4L,
            2L,
            1L,
            8L,
            16L,
    };

    /**
     * These two groups are the two menu levels; exactly one of them is visible after either Show
     * method runs.
     */
    private RelativeLayout mMainMenuGroup;
    private RelativeLayout mSubMenuGroup;
    private ImageView      mMainMenuBack;
    private ListView       mMainMenuContainer;
    private ImageView      mSubMenuBack;
    private TextView       mSubMenuhead;
    private ListView       mSubMenuContainer;
    private TextView       mMainMenuhead;
    private Context        mContext;
    /**
     * True while the choice list is on screen; onStop uses it to return to the main menu, and
     * Aof_UpdateParameterInfo uses it to decide whether a loop-record update goes on to refresh
     * the capture and movie size rows.
     */
    private boolean        mInSubMenu;
    private boolean        mIsSupportLevelSensor;
    private boolean        mIsSupportUnfoldMode;
    /**
     * Starts at 6, which is the one value that lets the level sensor row show as enabled; it
     * changes only through parameter info id 28 or 0 and only when unfold mode is supported.
     */
    private int            mCurUnfoldMode;
    private boolean        mIsSupportTouchFocus;
    private boolean        mEnableTouchFocus;
    private boolean        mEnableTouchCapture;
    /**
     * Last operation mode reported by the activity; 8192 and 64 are the values compared against in
     * the touch rows, 8192 in loop record and movie size, and 64 in burst capture.
     */
    private int            mCurOpMode;
    private boolean        mIsLevelSensorOn;
    private boolean        mIsDV136Model;
    private boolean        mIsDV122Model;
    private boolean        mIsSupportColorFilter;
    private boolean        mIsSupportTimeLapse;
    /**
     * Rows for the main list, one per ITEM_ constant and in the same order; every update method
     * fetches a row by ITEM_ index and changes it in place.
     */
    private ArrayList<Aof_MainMenuItem> mMainItemList;
    private Aof_MainItemAdapter mMainMenuAdapter;
    /**
     * Choice rows for whichever main row was last opened; each Aof_Create...SubMenuDataSet method
     * clears it and fills it again.
     */
    private ArrayList<Aof_SubMenuItem> mSubItemList;
    private Aof_SubItemAdapter mSubMenuAdapter;
    /**
     * Host activity set in onAttach; every read and write of a camera setting goes through its
     * request_ActivityToDo.
     */
    IRequest_ActivityToDo mCallback;
    /**
     * Not set in the constructor, so it starts false until onStart reads the activity's value or a
     * code 93 push arrives.
     */
    private boolean        mEnableIndomAutoMove;
    Locale mCurLocal;
    /**
     * Rebuilds the twenty rows from MAIN_MENU_ITEM in three bands by index: 0 to 6, 7 to 15 and 16
     * to 19; later update methods then set visibility and text for the rows the activity reports
     * on.
     */
    private void Aof_CreateMainMenuItemList(){
        if(mMainItemList!=null){
            mMainItemList.clear();
            mMainItemList = null;
        }
        mMainItemList = new ArrayList<Aof_MainMenuItem>();
        for(int index = 0; index < MAIN_MENU_ITEM.length; index++){
            Aof_MainMenuItem itemData;
            // Indices 0 through 6 (size, movie, loop, time lapse, EIS, OIS, colour) start with
            // "---", INVISIBLE, flag true and the commonapp_6m drawable.
            if(index<=ITEM_COLOREFFECT){
                itemData = new Aof_MainMenuItem(index,Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,MAIN_MENU_ITEM[index]),"---",
                        Aof_MainMenuItem.INVISIBLE,true,R.drawable.commonapp_6m);
            }else if(index<=ITEM_TOUCHCAPTURE){

                // Geotagging is the one row in the 7 to 15 band that starts VISIBLE; the rest of
                // that band starts INVISIBLE until an update shows it.
                if(index == ITEM_GEOTAGGING) {
                    itemData = new Aof_MainMenuItem(index,Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,MAIN_MENU_ITEM[index]),"---",
                            Aof_MainMenuItem.VISIBLE,false,-1);
                }else {
                    itemData = new Aof_MainMenuItem(index,Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,MAIN_MENU_ITEM[index]),"---",
                            Aof_MainMenuItem.INVISIBLE,false,-1);
                }
            }else{
                // Indices 16 to 19 (format, reset, password, about) have empty sub-content and
                // start VISIBLE; Aof_UpdateUI_EnableSupportUI later hides the first three of them
                // for the DV122 model.
                itemData = new Aof_MainMenuItem(index,Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,MAIN_MENU_ITEM[index]),"",
                        Aof_MainMenuItem.VISIBLE,false,-1);
            }
            mMainItemList.add(itemData);
        }
    }

    /**
     * Shows the main list, hides the choice list and clears mInSubMenu; called by the back button,
     * after every choice, by onStop and by push code 555.
     */
    public void Aof_UpdateUI_ShowMainMenu(){
        mMainMenuGroup.setVisibility(View.VISIBLE);
        mSubMenuGroup.setVisibility(View.INVISIBLE);
        mInSubMenu = false;
    }

    /**
     * Same switch as the keyed overload but leaves the choice-list title unchanged.
     */
    public void Aof_UpdateUI_ShowSubMenu(){
        mMainMenuGroup.setVisibility(View.INVISIBLE);
        mSubMenuGroup.setVisibility(View.VISIBLE);
        mInSubMenu = true;
    }

    /**
     * menuKey must be an ITEM_ value from 0 to 19, since it indexes MAIN_MENU_ITEM to set the
     * choice-list title.
     */
    public void Aof_UpdateUI_ShowSubMenu(int menuKey){
        mMainMenuGroup.setVisibility(View.INVISIBLE);
        mSubMenuGroup.setVisibility(View.VISIBLE);
        mSubMenuhead.setText(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,MAIN_MENU_ITEM[menuKey]));
        mInSubMenu = true;
    }

    /**
     * Pulls the full current state from the activity and applies it to the rows; it is called from
     * onStart, so the menu is current each time the fragment becomes visible.
     */
    private void Aof_UpdateUI_EnableSupportUI(){
        // The first three requests have their result read without a null check, so the activity
        // must return a Bundle for each of these codes.
        mEnableTouchFocus = mCallback.request_ActivityToDo(-2147480591,null,null)
                .getBoolean("aofFrg.touchfocus.enable.state");
        Aof_UpdateDataSet_TouchFocus(mEnableTouchFocus);

        mEnableTouchCapture = mCallback.request_ActivityToDo(-2147480589,null,null)
                .getBoolean("aofFrg.touchcapture.enable.state");
        Aof_UpdateDataSet_TouchCapture(mEnableTouchCapture);

        mEnableIndomAutoMove= mCallback.request_ActivityToDo(-2147480587,null,null)
                .getBoolean("aofFrg.indomeautomove.enable.state");
        Aof_UpdateDataSet_IndomeAutoMove(mEnableIndomAutoMove);

        // Parameter info and profile info are applied only if the activity returns a Bundle; a
        // null result leaves those rows as they were.
        Bundle retBundle = mCallback.request_ActivityToDo(-2147480831,null,null);
        if(retBundle != null){
            Aof_UpdateParameterInfo(retBundle);
        }
        retBundle = mCallback.request_ActivityToDo(-2147480829,null,null);
        if(retBundle != null){
            Aof_UpdatePrivateProfileInfo(retBundle);
        }
        // The geotagging Bundle is read without a check, so a null result here would throw inside
        // Aof_UpdateDataSet_GeotaggingState.
        Bundle locationBundle = mCallback.request_ActivityToDo(-2147483619,null,null);
        Aof_UpdateDataSet_GeotaggingState(locationBundle);
        if(mMainItemList !=null){
            // For the DV122 model the format, reset and password rows are hidden; for every other
            // model they are shown again, so switching models through getInstance both hides and
            // restores them on the next start.
            if(mIsDV122Model){
                mMainItemList.get(ITEM_FORMATSD).setVisivbleState(Aof_MainMenuItem.INVISIBLE);
                mMainItemList.get(ITEM_RESET).setVisivbleState(Aof_MainMenuItem.INVISIBLE);
                mMainItemList.get(ITEM_CHANGPWD).setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                mMainItemList.get(ITEM_FORMATSD).setVisivbleState(Aof_MainMenuItem.VISIBLE);
                mMainItemList.get(ITEM_RESET).setVisivbleState(Aof_MainMenuItem.VISIBLE);
                mMainItemList.get(ITEM_CHANGPWD).setVisivbleState(Aof_MainMenuItem.VISIBLE);
            }
        }

    }

    // cases fall through so that info id 0 refreshes every item
    private void Aof_UpdateParameterInfo(Bundle inParamerInfoBundle){
        // infoID selects which rows to refresh; an id with no matching case returns at once,
        // without the adapter refresh at the end of the method.
        int infoID = inParamerInfoBundle.getInt("aofFrg.infoid");
        switch (infoID){
            default:return;
            case 0 :
            case 18 :

                // The Bundle carries the mode as a long and it is cast to int; both touch rows are
                // then redrawn because their visibility depends on this mode.
                mCurOpMode = (int)inParamerInfoBundle.getLong("aofFrg.paravalue.opmode");
                Aof_UpdateDataSet_TouchFocus(mEnableTouchFocus);
                Aof_UpdateDataSet_TouchCapture(mEnableTouchCapture);
                // For id 18 the method returns here, so the adapter refresh at the end does not
                // run for that id; only id 0 continues into the loop-record case.
                if(infoID!=0)return;
            case 26:
                boolean looprecEnable = inParamerInfoBundle.getBoolean("aofFrg.parastate.looprecord");
                int looprecValue = inParamerInfoBundle.getInt("aofFrg.paravalue.looprecord");
                // The row's visibility follows mIsDV136Model rather than looprecEnable, which is
                // read but not passed on.
                Aof_UpdateDataSet_LoopRec(mIsDV136Model,looprecValue);
                // For id 26 outside the choice list the method stops here; while the choice list
                // is shown it falls through into the capture size, movie size and later cases
                // until the next break.
                if(infoID != 0 && !mInSubMenu) break;
            case 10 :
                boolean cssizeEnable = inParamerInfoBundle.getBoolean("aofFrg.parastate.cssize");
                int cssizeValue = inParamerInfoBundle.getInt("aofFrg.paravalue.cssize");
                Aof_UpdateDataSet_CapSize(cssizeEnable,cssizeValue);
                if(infoID != 0) break;
            case 11 :
                boolean moviesizeEnable = inParamerInfoBundle.getBoolean("aofFrg.parastate.moviesize");
                long moviesizeValue = inParamerInfoBundle.getLong("aofFrg.paravalue.moviesize");
                Aof_UpdateDataSet_MovieSize(moviesizeEnable,moviesizeValue);
                if(infoID != 0) break;
            case 28 :
                // The unfold mode is only taken from the Bundle when unfold mode is supported;
                // otherwise the stored value, 6 by default, is used again.
                if(mIsSupportUnfoldMode){
                    mCurUnfoldMode = inParamerInfoBundle.getInt("aofFrg.paravalue.unfoldmode");
                }
                Aof_UpdateDataSet_LevelSensor(mIsSupportLevelSensor,mCurUnfoldMode,mIsLevelSensorOn);
                if(infoID != 0) break;
            case 29:
                // Any nonzero value counts as on; for example 0 turns the stored flag off and 1 or
                // 2 turns it on.
                if(mIsSupportLevelSensor) {
                    int levelSensorVaule = inParamerInfoBundle.getInt("aofFrg.paravalue.notify.gsensor");
                    mIsLevelSensorOn = ((levelSensorVaule!=0)?true:false);
                }
                Aof_UpdateDataSet_LevelSensor(mIsSupportLevelSensor,mCurUnfoldMode,mIsLevelSensorOn);
                if(infoID != 0) break;
            case 14:
                boolean colorFilterEnable = inParamerInfoBundle.getBoolean("aofFrg.parastate.color.filter");
                long colorFilterValue = inParamerInfoBundle.getLong("aofFrg.paravalue.color.filter");
                Aof_UpdateDataSet_ColorFilter(colorFilterEnable,colorFilterValue);
                if(infoID != 0) break;
            case 7:
                boolean timeLapseRecEnable = inParamerInfoBundle.getBoolean("aofFrg.parastate.time.lapse.rec");
                int timeLapseRecValue = inParamerInfoBundle.getInt("aofFrg.paravalue.time.lapse.rec");
                Aof_UpdateDataSet_TimeLapseRec(timeLapseRecEnable,timeLapseRecValue);
                if(infoID != 0) break;
            case 30 :
                boolean eisInputEnable = inParamerInfoBundle.getBoolean("aofFrg.parastate.time.eis.mode");
                long eisInputValue = inParamerInfoBundle.getLong("aofFrg.paravalue.time.eis.mode");
                Aof_UpdateDataSet_EIS(eisInputEnable,eisInputValue);
                if(infoID != 0) break;
            case 13:
                boolean fovEnable = inParamerInfoBundle.getBoolean("aofFrg.parastate.fov");
                int fovValue = inParamerInfoBundle.getInt("aofFrg.paravalue.fov");

                Aof_UpdateDataSet_FOV(fovEnable,fovValue);
                if(infoID != 0) break;
            case 25:
                boolean burstCaptureEnable = inParamerInfoBundle.getBoolean("aofFrg.parastate.burstcapture");
                int burstCaptureValue = inParamerInfoBundle.getInt("aofFrg.paravalue.burstcapture");
                // In operation mode 64 the burst row is always shown as disabled, whatever the
                // Bundle's enable flag says.
                if(mCurOpMode == 64){
                    burstCaptureEnable = false;
                }
                AAof_UpdateDataSet_CapBurst(burstCaptureEnable,burstCaptureValue);
         }
        // Hands the changed rows to the adapter and redraws; every case that breaks out of the
        // switch reaches this step.
        mMainMenuAdapter.UpdateDataSet(mMainItemList);
        mMainMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the touch-focus row on models without touch focus; otherwise it is disabled in
     * operation modes 8192 and 64, and in any other mode it is shown with On or Off from enable.
     */
    private void Aof_UpdateDataSet_TouchFocus(boolean enable){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_TOUCHFOCUS);

            if(!mIsSupportTouchFocus){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else {
                // For example mCurOpMode 8, the constructor default, passes both tests and makes
                // the row visible.
                if(mCurOpMode != 8192&&mCurOpMode != 64){
                    itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                    if(enable){
                        itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on));
                    }else{
                        itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off));
                    }
                }else{
                    itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);

                }
            }
        }
    }

    /**
     * Shows the row only when unfold mode is supported, then writes On with the g-sensor icon or
     * Off without an icon; the text is written even when the row is hidden.
     */
    private void Aof_UpdateDataSet_IndomeAutoMove(boolean enable){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_GSENSORMAGIC);
            if(!mIsSupportUnfoldMode){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
            }
            if(enable){
                itemData.setShowIconState(true);
                itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on));
                itemData.setDrawerIcon(R.drawable.commonapp_g_sensor);
            }else{
                itemData.setShowIconState(false);
                itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off));
            }
        }
    }

    /**
     * Same mode rule as touch focus, but without a support check, so this row is never INVISIBLE
     * here, only VISIBLE or DISENABLE.
     */
    private void Aof_UpdateDataSet_TouchCapture(boolean enable){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_TOUCHCAPTURE);
            if(mCurOpMode != 8192&&mCurOpMode != 64){
                itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                if(enable){
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on));
                }else{
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off));
                }
            }else{
                itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
            }
        }
    }

    /**
     * enable decides whether the row exists at all; when it does, it is selectable only in
     * operation mode 8192 and disabled in any other mode.
     */
    private void Aof_UpdateDataSet_LoopRec(boolean enable,int looprecValue){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_LOOPREC);
            if(!enable){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                if(mCurOpMode != 8192){
                    itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
                }else{
                    itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                }
                // Only the values 2 and 4 have text and an icon, 5 and 10 minutes; any other value
                // shows Off and keeps whatever icon was set before.
                if(looprecValue == 2){
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_5min));
                    itemData.setDrawerIcon(R.drawable.commonapp_loop_5min_menu);
                }else if(looprecValue == 4){
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_10min));
                    itemData.setDrawerIcon(R.drawable.commonapp_loop_10min_menu);
                }else{
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_off));
                }
            }
        }
    }

    /**
     * A disabled row stays on screen as DISENABLE; a value of 0 means there is no current size, so
     * a dash placeholder replaces the text and the icon is hidden.
     */
    private void Aof_UpdateDataSet_CapSize(boolean enable,int cssizeValue){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_CSSIZE);
            if(!enable){
                itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
            }else{
                itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
            }
            if(cssizeValue!=0){
                itemData.setShowIconState(true);
                itemData.setSubContent(Aof_ResManager.getInstance().getContent_CsSizeItemSubContent(cssizeValue));
                itemData.setDrawerIcon(Aof_ResManager.getInstance().getIcon_CsSize(cssizeValue));
            }else{
                itemData.setSubContent("------");
                itemData.setShowIconState(false);
            }
        }
    }

    /**
     * Same pattern as capture size, with the long flag value passed to the resource manager for
     * both text and icon.
     */
    private void Aof_UpdateDataSet_MovieSize(boolean enable,long movieSizeValue){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_MOVIESIZE);
            if(!enable){
                itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
            }else{
                itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
            }
            if(movieSizeValue!=0){
                itemData.setShowIconState(true);
                itemData.setSubContent(Aof_ResManager.getInstance().getContent_MovieSizeItemSubContent(movieSizeValue));
                itemData.setDrawerIcon(Aof_ResManager.getInstance().getIcon_MovieSize(movieSizeValue));
            }else{
                itemData.setSubContent("------");
                itemData.setShowIconState(false);
            }
        }
    }

    /**
     * The row is hidden unless mIsSupportColorFilter is true; when shown, a value of 1 shows no
     * icon, while any other value gets an icon from the resource manager.
     */
    private void Aof_UpdateDataSet_ColorFilter(boolean enable,long colorFilterValue){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_COLOREFFECT);
            if(!mIsSupportColorFilter){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                // Visibility is set to VISIBLE first and then overwritten with DISENABLE when not
                // enabled, so the last call wins.
                if(!enable)itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
                if(colorFilterValue == 1){
                    itemData.setShowIconState(false);
                }else{
                    itemData.setShowIconState(true);
                    itemData.setDrawerIcon(Aof_ResManager.getInstance().getIcon_ColorFilter(colorFilterValue));
                }
                itemData.setSubContent(Aof_ResManager.getInstance().getContent_ColorFilterSubContent(colorFilterValue));
            }
        }
    }

    /**
     * Hidden unless mIsSupportTimeLapse is true; otherwise it shows an icon and text keyed by
     * whole seconds.
     */
    private void Aof_UpdateDataSet_TimeLapseRec(boolean enable,int timeLapseRecValue){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_TIMELAPSEMOVIE);
            if(!mIsSupportTimeLapse){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                if(!enable)itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
                // Integer division converts the value to whole seconds, for example 5000 gives 5
                // and 2500 gives 2.
                int sec = timeLapseRecValue/1000;
                itemData.setShowIconState(true);
                itemData.setDrawerIcon(Aof_ResManager.getInstance().getIcon_TimeLapse(sec));
                itemData.setSubContent(Aof_ResManager.getInstance().getContent_TimeLapseSubContent(sec));
            }
        }
    }

    /**
     * Only the DV136 model shows this row; value 2 shows On with the EIS icon, 1 shows Off with no
     * icon, and any other value leaves the text empty.
     */
    private void Aof_UpdateDataSet_EIS(boolean enable,long eisMode){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_EIS);
            if(!mIsDV136Model){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                if(!enable){
                    itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
                }else{
                    itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                }
                if(eisMode == 2){
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_on));
                    itemData.setShowIconState(true);
                    itemData.setDrawerIcon(R.drawable.commonapp_eis_on);
                }else if(eisMode == 1){
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_off));
                    itemData.setShowIconState(false);
                }else{
                    itemData.setSubContent("");
                    itemData.setShowIconState(false);
                }
            }
        }
    }

    /**
     * Only the DV122 model shows this row; the values 1, 2, 4 and 8 map to the four angle strings.
     */
    private void Aof_UpdateDataSet_FOV(boolean enable,int fov){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_FOV);
            if(!mIsDV122Model){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                if(!enable){
                    itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
                }else{
                    itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                }
                // An unknown field-of-view value leaves this empty string, so the row shows no
                // sub-content instead of stale text.
                String sub = "";
                switch (fov){
                    case 1:
                        sub = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_angle_ultrawide);
                        break;
                    case 2:
                        sub = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_angle_medium);
                        break;
                    case 4:
                        sub = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_angle_narrow);
                        break;
                    case 8:
                        sub = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_angle_waterring);
                        break;
                }
                itemData.setSubContent(sub);
            }
        }
    }

    /**
     * Only the DV122 model shows this row.
     */
    private void AAof_UpdateDataSet_CapBurst(boolean enable,int burstCapValue){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_CAPBURST);
            if(!mIsDV122Model){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                if(!enable){
                    itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
                }else{
                    itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                }
                // Values other than 1 and 0 leave the previous sub-content in place.
                if(burstCapValue == 1){
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on));
                }else if(burstCapValue == 0){
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off));
                }
            }
        }
    }

    /**
     * enable carries the level-sensor support flag; the row is selectable only while the unfold
     * mode equals 6, and in any other mode it is disabled and shows Off.
     */
    private void Aof_UpdateDataSet_LevelSensor(boolean enable,int unfoldModeValue,boolean isLevelSensorOn){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_LEVELSENSOR);
            if(!enable){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                if(unfoldModeValue == 6){
                    itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                    if(isLevelSensorOn) {
                        itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_on));
                    }else{
                        itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_off));
                    }
                }else{
                    itemData.setVisivbleState(Aof_MainMenuItem.DISENABLE);
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_off));
                }
            }
        }
    }

    private void Aof_UpdatePrivateProfileInfo(Bundle inPrivateProfileBundle){
        // Ids 0, 1 and 2 refresh the power-off row, 3 refreshes the Wi-Fi row, and id 0 falls
        // through to do both; any other id returns without redrawing.
        int profileID = inPrivateProfileBundle.getInt("aofFrg.privateprofile.id");
        switch (profileID){
            default:
                return;
            case 0:
            case 1:
            case 2:
                Aof_UpdateDataSet_PowerOff(inPrivateProfileBundle);
                // Ids 1 and 2 stop after the power-off row; only id 0 goes on to the Wi-Fi case
                // below.
                if(profileID != 0) {
                    break;
                }
            case 3:
                Aof_UpdateDataSet_WifiPowerOff(inPrivateProfileBundle);
        }

        mMainMenuAdapter.UpdateDataSet(mMainItemList);
        mMainMenuAdapter.notifyDataSetChanged();
    }

    /**
     * A count of 0 hides the row; otherwise the stored number of seconds picks the text, with 180,
     * 300 and 600 as 3, 5 and 10 minutes and every other value as Off.
     */
    private void Aof_UpdateDataSet_PowerOff(Bundle inPrivateProfileBundle){
        if(mMainItemList!=null){
            int powerOffValue = inPrivateProfileBundle.getInt("aofFrg.privateprofile.poweroff.value");
            int powerOffNum = inPrivateProfileBundle.getInt("aofFrg.privateprofile.poweroff.count");
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_POWEROFF);
            if(powerOffNum == 0){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                switch (powerOffValue){
                    case 180:
                        itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_3min));
                        break;
                    case 300:
                        itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_5min));
                        break;
                    case 600:
                        itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_10min));
                        break;
                    default:

                        itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off));
                        break;
                }
            }
        }
    }

    /**
     * Like the power-off row, but any count of zero or below hides it.
     */
    private void Aof_UpdateDataSet_WifiPowerOff(Bundle inPrivateProfileBundle){
        if(mMainItemList!=null){
            Aof_MainMenuItem itemData =mMainItemList.get(ITEM_WIFIOFF);
            int wifiValue = inPrivateProfileBundle.getInt("aofFrg.privateprofile.wifipoweroff.value");
            int wifiNum = inPrivateProfileBundle.getInt("aofFrg.privateprofile.wifipoweroff.count");
            if(wifiNum<=0){
                itemData.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
            }else{
                itemData.setVisivbleState(Aof_MainMenuItem.VISIBLE);
                // A value of zero or less shows Off directly; a positive value other than 180, 300
                // or 600 also ends up as Off.
                if(wifiValue>0){
                    switch (wifiValue){
                        case 180:
                            itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_3min));
                            break;
                        case 300:
                            itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_5min));
                            break;
                        case 600:
                            itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_10min));
                            break;
                        default:

                            itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off));
                            break;
                    }
                }else{
                    itemData.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off));
                }
            }
        }
    }

    /**
     * Fills the choice list with the capture sizes the activity lists for info id 10, marking the
     * one equal to the current value as selected.
     */
    private void Aof_CreateCaptureSizeSubMenuDataSet(){
        if(mSubItemList!=null) {
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.infoid", 10);
            // The result Bundle is read without a null check, so the activity must answer this
            // code with the current value and the visible-list long array.
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483641,cmdInfo,null);
            int currentValue = resultInfo.getInt("aofFrg.paravalue.cssize");
            long[] dataList = resultInfo.getLongArray("aofFrg.detailpara_visiblelist");
            // The list is walked from the last element to the first, so the choices appear in the
            // reverse of the order the activity gives.
            for(int index = dataList.length-1;index>=0;index--){
                Aof_SubMenuItem subMenuItem = new Aof_SubMenuItem(ITEM_CSSIZE,
                        Aof_ResManager.getInstance().getContent_CsSizeItemSubContent((int)dataList[index]),
                        dataList[index],(dataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    private void Aof_CreateMovieSizeSubMenuDataSet(){
        // Asks for the movie sizes of info id 11, may drop some for DV136 in mode 8192, then
        // orders what remains by MOVIE_SIZE_ORDER_LIST before building the choices.
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.infoid",11);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483641,cmdInfo,null);
            long currentValue = resultInfo.getLong("aofFrg.paravalue.moviesize");
            long[] dataList = resultInfo.getLongArray("aofFrg.detailpara_visiblelist");
            if(mIsDV136Model&&mCurOpMode == 8192){
                // drop sizes not offered in this operation mode
                int ibnum = 0;
                // Two passes, counting and then copying, so the new array has exactly the kept
                // length; for example {65536, 1, 8192} counts one kept value and becomes {1}.
                for(int index = 0; index<dataList.length;index++){
                    if(dataList[index] == 65536L||
                            dataList[index] == 32768L||
                            dataList[index] == 16384L||
                            dataList[index] == 8192L){
                        continue;
                    }
                    ibnum ++;
                }
                long iTmpdataList[] = new long[ibnum];
                for(int index = 0,iValid = 0; index<dataList.length;index++){
                    if(dataList[index] == 65536L||
                            dataList[index] == 32768L||
                            dataList[index] == 16384L||
                            dataList[index] == 8192L){
                        continue;
                    }
                    iTmpdataList[iValid] = dataList[index];
                    iValid++;
                }
                dataList = iTmpdataList;
            }
            // The ordered array gets one slot per returned value; a value that is not a bit in
            // MOVIE_SIZE_ORDER_LIST leaves a slot at 0, and that slot still becomes a choice row.
            int size = dataList.length;
            long[] orderDataList = new long[size];
            int curFlagPos = 0;
            // ORs all returned flags into one mask, for example {1, 4, 1073741824} gives
            // 1073741829.
            long allValue = 0;
            for(int index = 0; index < dataList.length; index++){
                allValue |= dataList[index];
            }
            // Scans the order list and keeps each flag present in the mask; for the mask above
            // this yields 1073741824, then 4, then 1, since that is the order those bits hold in
            // the list.
            for(int index = 0; index < MOVIE_SIZE_ORDER_LIST.length; index++){
                if((MOVIE_SIZE_ORDER_LIST[index]&allValue)>0){
                    orderDataList[curFlagPos] = MOVIE_SIZE_ORDER_LIST[index];
                    curFlagPos++;
                }
            }
            // A row is selected when its flag equals the current movie size exactly.
            for(int index = 0;index<orderDataList.length;index++){
                Aof_SubMenuItem subMenuItem = new Aof_SubMenuItem(ITEM_MOVIESIZE,
                        Aof_ResManager.getInstance().getContent_MovieSizeItemSubContent(orderDataList[index]),
                        orderDataList[index],(orderDataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    /**
     * Builds loop-record choices from info id 26 in the order given, skipping any value other than
     * 2 and 4.
     */
    private void Aof_CreateLoopRecSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.infoid",26);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483641,cmdInfo,null);
            int currentValue = resultInfo.getInt("aofFrg.paravalue.looprecord");
            long[] dataList = resultInfo.getLongArray("aofFrg.detailpara_visiblelist");
            for(int index = 0;index<dataList.length;index++){
                Aof_SubMenuItem subMenuItem = null;
                boolean create = true;
                String content = "";
                // The same value-to-text mapping as the main row: 2 is 5 minutes and 4 is 10
                // minutes.
                if(dataList[index] == 2){
                    content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_5min);
                }else if(dataList[index] == 4){
                    content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_10min);
                }else{
                     create = false;
                }
                if(create){
                    subMenuItem = new Aof_SubMenuItem(ITEM_LOOPREC,
                            content,dataList[index],(dataList[index] == currentValue)?true:false);
                    mSubItemList.add(subMenuItem);
                }

            }
        }
    }

    /**
     * Builds the time-lapse choices for info id 7, one per entry up to the visible count.
     */
    private void Aof_CreateTimeLapseSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.infoid",7);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483641,cmdInfo,null);
            int currentValue = resultInfo.getInt("aofFrg.paravalue.time.lapse.rec");
            long[] dataList = resultInfo.getLongArray("aofFrg.detailpara_visiblelist");
            int num = resultInfo.getInt("aofFrg.detailpara_visiblecount");
            // The loop is bounded by the reported count, not by the array length, so the count
            // must not exceed the array's size.
            for(int index = 0;index<num;index++){
                Aof_SubMenuItem subMenuItem = null;
                // The cast applies before the division, so for example 3000 becomes 3 seconds for
                // the text lookup while the row keeps 3000 as its value.
                String content = Aof_ResManager.getInstance().getContent_TimeLapseSubContent((int)dataList[index]/1000);
                subMenuItem = new Aof_SubMenuItem(ITEM_TIMELAPSEMOVIE,
                        content,dataList[index],(dataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    /**
     * Builds colour-filter choices for info id 14, bounded by the visible count like time lapse,
     * with text from the resource manager.
     */
    private void Aof_CreateColorFilterSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.infoid",14);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483641,cmdInfo,null);
            long currentValue = resultInfo.getLong("aofFrg.paravalue.color.filter");
            long[] dataList = resultInfo.getLongArray("aofFrg.detailpara_visiblelist");
            int num = resultInfo.getInt("aofFrg.detailpara_visiblecount");
            for(int index = 0;index<num;index++){
                Aof_SubMenuItem subMenuItem = null;
                String content = Aof_ResManager.getInstance().getContent_ColorFilterSubContent(dataList[index]);
                subMenuItem = new Aof_SubMenuItem(ITEM_COLOREFFECT,
                        content,dataList[index],(dataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    /**
     * Builds the level-sensor choices for info id 29, with 0 shown as Off and any other value as
     * On.
     */
    private void Aof_CreateLevelSensorSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.infoid",29);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483641,cmdInfo,null);
            int currentValue = resultInfo.getInt("aofFrg.paravalue.notify.gsensor");
            // This option list is read as an int array, unlike most other parameters, which are
            // read as long arrays.
            int[] dataList = resultInfo.getIntArray("aofFrg.detailpara_visiblelist");
            // Walked from last to first, so the activity's order is reversed on screen.
            for(int index = dataList.length-1;index>=0;index--){
                Aof_SubMenuItem subMenuItem = null;
                String content = null;
                if(dataList[index] == 0){
                    content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off);
                }else{
                    content =  Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on);
                }
                subMenuItem = new Aof_SubMenuItem(ITEM_LEVELSENSOR,
                        content,dataList[index],(dataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    /**
     * Builds the EIS choices for info id 30; 2 is On, 1 is Off, and any other value gets an empty
     * label but still becomes a row.
     */
    private void Aof_CreateEISSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.infoid",30);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483641,cmdInfo,null);
            long currentValue = resultInfo.getLong("aofFrg.paravalue.time.eis.mode");
            long[] dataList = resultInfo.getLongArray("aofFrg.detailpara_visiblelist");
            for(int index = 0;index<dataList.length;index++){
                Aof_SubMenuItem subMenuItem = null;
                String content = "";
                if(dataList[index] == 2){
                    content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on);
                }else if(dataList[index] == 1){
                    content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off);
                }
                subMenuItem = new Aof_SubMenuItem(ITEM_EIS,
                        content,dataList[index],(dataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    /**
     * Builds field-of-view choices for info id 13 with the same four angle strings as the main
     * row; an unknown value still makes a row with an empty label.
     */
    private void Aof_CreateFovSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.infoid",13);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483641,cmdInfo,null);
            int currentValue = resultInfo.getInt("aofFrg.paravalue.fov");
            long[] dataList = resultInfo.getLongArray("aofFrg.detailpara_visiblelist");
            for(int index = 0;index<dataList.length;index++){
                Aof_SubMenuItem subMenuItem = null;
                String content = "";
                switch ((int)dataList[index]){
                    case 1:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_angle_ultrawide);
                        break;
                    case 2:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_angle_medium);
                        break;
                    case 4:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_angle_narrow);
                        break;
                    case 8:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_angle_waterring);
                        break;
                }
                subMenuItem = new Aof_SubMenuItem(ITEM_FOV,
                        content,dataList[index],(dataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    /**
     * Builds burst-capture choices for info id 25 from an int array, with 1 as On and 0 as Off;
     * other values get an empty label.
     */
    private void Aof_CreateCapBurstSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.infoid",25);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483641,cmdInfo,null);
            int currentValue = resultInfo.getInt("aofFrg.paravalue.burstcapture");
            int[] dataList = resultInfo.getIntArray("aofFrg.detailpara_visiblelist");
            for(int index = 0;index<dataList.length;index++){
                Aof_SubMenuItem subMenuItem = null;
                String content = "";
                if(dataList[index] == 1){
                    content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on);
                }else if(dataList[index] == 0){
                    content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off);
                }
                subMenuItem = new Aof_SubMenuItem(ITEM_CAPBURST,
                        content,dataList[index],(dataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    /**
     * Asks for profile id 2 through a different request code from the parameter menus, and labels
     * 180, 300 and 600 as 3, 5 and 10 minutes, with anything else as Off.
     */
    private void Aof_CreatePowerOffSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.privateprofile.id", 2);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483640,cmdInfo,null);
            int currentValue = resultInfo.getInt("aofFrg.privateprofile.poweroff.value");
            long[] dataList = resultInfo.getLongArray("aofFrg.privateprofile.poweroff.itemlist");
            for(int index = 0;index<dataList.length;index++){
                Aof_SubMenuItem subMenuItem = null;
                String content = "";
                switch ((int)dataList[index]){
                    case 180:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_3min);
                        break;
                    case 300:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_5min);
                        break;
                    case 600:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_10min);
                        break;
                    default:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off);
                        break;
                }
                // The long value is cast to int before comparing with the int current value; for
                // example 300L matches a current value of 300.
                subMenuItem = new Aof_SubMenuItem(ITEM_POWEROFF,
                        content,dataList[index],((int)dataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    /**
     * Builds the Wi-Fi saving choices for profile id 3, walking from last to first, so they appear
     * in the reverse of the given order.
     */
    private void Aof_CreateWifiSavingSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Bundle cmdInfo = new Bundle();
            cmdInfo.putInt("aofFrg.privateprofile.id", 3);
            Bundle resultInfo = mCallback.request_ActivityToDo(-2147483640,cmdInfo,null);
            int currentValue = resultInfo.getInt("aofFrg.privateprofile.wifipoweroff.value");
            long[] dataList = resultInfo.getLongArray("aofFrg.privateprofile.wifipoweroff.itemlist");
            for(int index = dataList.length-1;index>=0;index--){
                Aof_SubMenuItem subMenuItem = null;
                String content = "";
                switch ((int)dataList[index]){
                    case 180:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_3min);
                        break;
                    case 300:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_5min);
                        break;
                    case 600:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_time_10min);
                        break;
                    default:
                        content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off);
                        break;
                }
                subMenuItem = new Aof_SubMenuItem(ITEM_WIFIOFF,
                        content,dataList[index],((int)dataList[index] == currentValue)?true:false);
                mSubItemList.add(subMenuItem);
            }
        }
    }

    /**
     * Builds two fixed rows, On with value 1 and Off with value 0, and takes the selection from
     * the cached flag, so no request is made.
     */
    private void Aof_CreateTouchFocusSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Aof_SubMenuItem subMenuItem = null;
            String content = "";
            content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on);
            subMenuItem = new Aof_SubMenuItem(ITEM_TOUCHFOCUS,
                    content,1,mEnableTouchFocus);
            mSubItemList.add(subMenuItem);
            content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off);
            subMenuItem = new Aof_SubMenuItem(ITEM_TOUCHFOCUS,
                    content,0,!mEnableTouchFocus);
            mSubItemList.add(subMenuItem);
        }
    }

    /**
     * Same two fixed rows as touch focus, with the selection taken from mEnableTouchCapture.
     */
    private void Aof_CreateTouchCaptureSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Aof_SubMenuItem subMenuItem = null;
            String content = "";
            content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on);
            subMenuItem = new Aof_SubMenuItem(ITEM_TOUCHCAPTURE,
                    content,1,mEnableTouchCapture);
            mSubItemList.add(subMenuItem);
            content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off);
            subMenuItem = new Aof_SubMenuItem(ITEM_TOUCHCAPTURE,
                    content,0,!mEnableTouchCapture);
            mSubItemList.add(subMenuItem);
        }
    }

    /**
     * Same two fixed rows, with the selection taken from mEnableIndomAutoMove, the value last read
     * in onStart or pushed with code 93.
     */
    private void Aof_CreateIndoemAutoMoveSubMenuDataSet(){
        if(mSubItemList!=null){
            mSubItemList.clear();
            Aof_SubMenuItem subMenuItem = null;
            String content = "";
            content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_on);
            subMenuItem = new Aof_SubMenuItem(ITEM_GSENSORMAGIC,
                    content,1,mEnableIndomAutoMove);
            mSubItemList.add(subMenuItem);
            content = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_off);
            subMenuItem = new Aof_SubMenuItem(ITEM_GSENSORMAGIC,
                    content,0,!mEnableIndomAutoMove);
            mSubItemList.add(subMenuItem);
        }
    }

    /**
     * Each ChangeSetting method wraps one value under its parameter key and sends it with its own
     * request code; none of them changes a row, so the menu shows the new value only after the
     * activity pushes updated info.
     */
    private void Aof_ChangeSetting_CaptureSize(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putLong("aofFrg.paravalue.cssize",value);
        mCallback.request_ActivityToDo(-2147483638,dataInfo,null);
    }

    private void Aof_ChangeSetting_MovieSize(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putLong("aofFrg.paravalue.moviesize",value);
        mCallback.request_ActivityToDo(-2147483637,dataInfo,null);
    }

    private void Aof_ChangeSetting_LoopRecord(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putLong("aofFrg.paravalue.looprecord",value);
        mCallback.request_ActivityToDo(-2147483629,dataInfo,null);
    }

    private void Aof_ChangeSetting_TimeLapse(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putLong("aofFrg.paravalue.time.lapse.rec",value);
        mCallback.request_ActivityToDo(-2147483623,dataInfo,null);
    }

    private void Aof_ChangeSetting_ColorFilter(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putLong("aofFrg.paravalue.color.filter",value);
        mCallback.request_ActivityToDo(-2147483624,dataInfo,null);
    }

    private void Aof_ChangeSetting_EIS(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putLong("aofFrg.paravalue.time.eis.mode",value);
        mCallback.request_ActivityToDo(-2147483622,dataInfo,null);
    }

    /**
     * The field-of-view and burst-capture values are sent as int, while the other parameter
     * setters send long values.
     */
    private void Aof_ChangeSetting_Fov(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putInt("aofFrg.paravalue.fov",(int)value);
        mCallback.request_ActivityToDo(-2147483621,dataInfo,null);
    }

    private void Aof_ChangeSetting_CapBurst(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putInt("aofFrg.paravalue.burstcapture",(int)value);
        mCallback.request_ActivityToDo(-2147483620,dataInfo,null);
    }

    private void Aof_ChangeSetting_LevelSensor(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putLong("aofFrg.paravalue.notify.gsensor",value);
        mCallback.request_ActivityToDo(-2147483628,dataInfo,null);
    }

    private void Aof_ChangeSetting_PowerOff(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putLong("aofFrg.privateprofile.poweroff.value",value);
        mCallback.request_ActivityToDo(-2147483627,dataInfo,null);
    }

    private void Aof_ChangeSetting_WifiSaving(long value){
        Bundle dataInfo = new Bundle();
        dataInfo.putLong("aofFrg.privateprofile.wifipoweroff.value",value);
        mCallback.request_ActivityToDo(-2147483626,dataInfo,null);
    }

    /**
     * Any nonzero choice value counts as enabled; the two fixed rows carry only 1 or 0.
     */
    private void Aof_ChangeSetting_TouchFocus(long value){
        boolean enableTouchFocus = (value == 0)?false:true;
        Bundle dataInfo = new Bundle();
        dataInfo.putBoolean("aofFrg.touchfocus.enable.state",enableTouchFocus);
        mCallback.request_ActivityToDo(-2147480592,dataInfo,null);
    }

    private void Aof_ChangeSetting_TouchCapture(long value){
        boolean enableTouchCapture = (value == 0)?false:true;
        Bundle dataInfo = new Bundle();
        dataInfo.putBoolean("aofFrg.touchcapture.enable.state",enableTouchCapture);
        mCallback.request_ActivityToDo(-2147480590,dataInfo,null);
    }

    private void Aof_ChangeSetting_IndomeAutoMove(long value){
        boolean enableIndoemAutoMove = (value == 0)?false:true;
        Bundle dataInfo = new Bundle();
        dataInfo.putBoolean("aofFrg.indomeautomove.enable.state",enableIndoemAutoMove);
        mCallback.request_ActivityToDo(-2147480588,dataInfo,null);
    }

    /**
     * Opens the choice list for rows that have options, and forwards the other rows straight to
     * the activity.
     */
    private final AdapterView.OnItemClickListener mMainMenuItemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter maps the tapped position to an ITEM_ key, and the cases below switch on
            // that key, not on the raw row position.
            int itemID = mMainMenuAdapter.Aof_GetItemkeyAt(position);
            switch (itemID){
                case ITEM_LOOPREC:
                    Aof_CreateLoopRecSubMenuDataSet();
                    // Each option case follows the same order: fill mSubItemList, hand it to the
                    // sub adapter, redraw, then show the choice list titled with the row's name.
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_CAPBURST:
                    Aof_CreateCapBurstSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_CHANGPWD:
                    // Password and about open nothing here; they only send their request code to
                    // the activity.
                    mCallback.request_ActivityToDo(-2147483477,null,null);
                    break;
                case ITEM_CSSIZE:
                    Aof_CreateCaptureSizeSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_EIS:
                    Aof_CreateEISSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_FORMATSD:
                    // Format and reset both build a confirm dialog from four strings and leave
                    // showing it to the activity.
                    String title = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_menu_format);
                    String msg = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_dialog_format_erase_sdcard)+" \n\n\n\n";
                    String yes = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_format_caps);
                    String no  = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_cancel_caps);
                    Bundle alertInfo = new Bundle();
                    // The alert keys contain a comma after aofFrg, so the receiving side must use
                    // exactly these strings to read them.
                    alertInfo.putString("aofFrg.alert,dialog.title",title);
                    alertInfo.putString("aofFrg.alert,dialog.message",msg);
                    alertInfo.putString("aofFrg.alert,dialog.positivebtn.content",yes);
                    alertInfo.putString("aofFrg.alert,dialog.neutralbtn.content",no);
                    mCallback.request_ActivityToDo(-2147483499,alertInfo,null);
                    break;
                case ITEM_GEOTAGGING:
                    // Geotagging sends two requests in a fixed order; the first code is the same
                    // one the main-menu back button sends.
                    mCallback.request_ActivityToDo(-2147483487,null,null);
                    mCallback.request_ActivityToDo(-2147483484,null,null);
                    break;
                case ITEM_LEVELSENSOR:
                    Aof_CreateLevelSensorSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_MOVIESIZE:
                    Aof_CreateMovieSizeSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_POWEROFF:
                    Aof_CreatePowerOffSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_RESET:
                    String resetTitle = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_menu_reset);
                    String resetMsg = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_dialog_resetting_camera)+" \n\n\n\n";
                    String resetYes = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_reset_caps);
                    String resetNo  = Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext,R.string.STR_cancel_caps);
                    Bundle resetAlertInfo = new Bundle();
                    resetAlertInfo.putString("aofFrg.alert,dialog.title",resetTitle);
                    resetAlertInfo.putString("aofFrg.alert,dialog.message",resetMsg);
                    resetAlertInfo.putString("aofFrg.alert,dialog.positivebtn.content",resetYes);
                    resetAlertInfo.putString("aofFrg.alert,dialog.neutralbtn.content",resetNo);
                    mCallback.request_ActivityToDo(-2147483498,resetAlertInfo,null);
                    break;
                case ITEM_TIMELAPSEMOVIE:
                    Aof_CreateTimeLapseSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_TOUCHCAPTURE:
                    Aof_CreateTouchCaptureSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_TOUCHFOCUS:
                    Aof_CreateTouchFocusSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_FOV:
                    Aof_CreateFovSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_WIFIOFF:
                    Aof_CreateWifiSavingSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_COLOREFFECT:
                    Aof_CreateColorFilterSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_GSENSORMAGIC:
                    Aof_CreateIndoemAutoMoveSubMenuDataSet();
                    mSubMenuAdapter.updateDataSet(mSubItemList);
                    mSubMenuAdapter.notifyDataSetChanged();
                    Aof_UpdateUI_ShowSubMenu(itemID);
                    break;
                case ITEM_ABOUT:
                    mCallback.request_ActivityToDo(-2147483478,null,null);
                    break;
            }
        }
    };

    /**
     * Reads the group key and value of the tapped choice, sends the value through the matching
     * ChangeSetting method and returns to the main list.
     */
    private final AdapterView.OnItemClickListener mSubMenuItemOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The group ID is the ITEM_ key the choice was built with, so one listener serves
            // every option list.
            int iSubMenuItemID = mSubMenuAdapter.getItemGroupID(position);
            long iValue = mSubMenuAdapter.getItemValueAt(position);
            switch(iSubMenuItemID){
                case ITEM_CSSIZE:
                    Aof_ChangeSetting_CaptureSize(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_MOVIESIZE:
                    // Movie size is the one case that returns to the main list before sending the
                    // change; every other case sends first.
                    Aof_UpdateUI_ShowMainMenu();
                    Aof_ChangeSetting_MovieSize(iValue);
                    break;
                case ITEM_LOOPREC:
                    Aof_ChangeSetting_LoopRecord(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_TIMELAPSEMOVIE:
                    Aof_ChangeSetting_TimeLapse(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_COLOREFFECT:
                    Aof_ChangeSetting_ColorFilter(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_EIS:
                    Aof_ChangeSetting_EIS(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_FOV:
                    Aof_ChangeSetting_Fov(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_CAPBURST:
                    Aof_ChangeSetting_CapBurst(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_LEVELSENSOR:
                    Aof_ChangeSetting_LevelSensor(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_POWEROFF:
                    Aof_ChangeSetting_PowerOff(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_WIFIOFF:
                    Aof_ChangeSetting_WifiSaving(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_TOUCHFOCUS:
                    Aof_ChangeSetting_TouchFocus(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_TOUCHCAPTURE:
                    Aof_ChangeSetting_TouchCapture(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
                case ITEM_GSENSORMAGIC:
                    Aof_ChangeSetting_IndomeAutoMove(iValue);
                    Aof_UpdateUI_ShowMainMenu();
                    break;
            }
        }
    };

    /**
     * Returns from the choice list to the main list without sending anything, so the setting stays
     * unchanged.
     */
    private final View.OnClickListener mSubMenuBackOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Aof_UpdateUI_ShowMainMenu();
        }
    };

    /**
     * The main list has no parent level here, so its back button is handed to the activity through
     * a request code.
     */
    private final View.OnClickListener mMainMenuBackOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCallback.request_ActivityToDo(-2147483487,null,null);
        }
    };

    /**
     * Chooses among four texts from the two flags: whether GPS is on and whether the user turned
     * geotagging on, for example GPS off with the user on gives the inactive text.
     */
    private void Aof_UpdateDataSet_GeotaggingState(Bundle locationBundle) {
        boolean gpsEnables = locationBundle.getBoolean("com.fenveno.gps.enable.state");
        boolean userEnable = locationBundle.getBoolean("com.fenveno.gps.enable.value");

        // Only the sub-content changes; the row's visibility stays as it was set when the row was
        // built.
        Aof_MainMenuItem item = mMainItemList.get(ITEM_GEOTAGGING);
        if (gpsEnables) {
            if (userEnable) {
                item.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_menu_geotagging_active));
            } else {
                item.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_menu_geotagging_disable));
            }
        } else {
            if (userEnable) {
                item.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_menu_geotagging_inactive_gpsoff));
            } else {
                item.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_menu_geotagging_disable_gpsoff));
            }
        }
    }

    @Override
    public void requestToDo(int code, Bundle info, Object obj) {
        switch (code){
            // Code 555 forces the main list, the same as the back button on the choice list.
            case 555:
                Aof_UpdateUI_ShowMainMenu();
                break;
            case 93:
                // Codes 91, 92 and 93 cache the new flag, redraw its row and refresh the adapter,
                // so a later choice list shows the right selection.
                mEnableIndomAutoMove = info.getBoolean("aofFrg.indomeautomove.enable.state");
                Aof_UpdateDataSet_IndomeAutoMove(mEnableIndomAutoMove);
                mMainMenuAdapter.UpdateDataSet(mMainItemList);
                mMainMenuAdapter.notifyDataSetChanged();
                break;
            case 91:
                mEnableTouchFocus = info.getBoolean("aofFrg.touchfocus.enable.state");
                Aof_UpdateDataSet_TouchFocus(mEnableTouchFocus);
                mMainMenuAdapter.UpdateDataSet(mMainItemList);
                mMainMenuAdapter.notifyDataSetChanged();
                break;
            case 92:
                mEnableTouchCapture = info.getBoolean("aofFrg.touchcapture.enable.state");
                Aof_UpdateDataSet_TouchCapture(mEnableTouchCapture);
                mMainMenuAdapter.UpdateDataSet(mMainItemList);
                mMainMenuAdapter.notifyDataSetChanged();
                break;
            case -2147483617:
                // The row is changed in place, so only a redraw is needed here, with no
                // UpdateDataSet call.
                Aof_UpdateDataSet_GeotaggingState(info);
                mMainMenuAdapter.notifyDataSetChanged();
                break;
            case 19:
                // Codes 19 and 10 pass the Bundle to the profile and parameter updaters, which do
                // their own adapter refresh except on the paths that return early.
                Aof_UpdatePrivateProfileInfo(info);
                break;
            case 10:
                Aof_UpdateParameterInfo(info);
                break;
        }
    }
}
