/*
 * A playback-side slide menu fragment with two panels: a main list (download size, G-sensor,
 * about) and a sub list of options for whichever entry was tapped. A static singleton is created
 * by getInstance with a model bitmask. The bitmask sets the flags that decide which entries are
 * shown. Between onStart and onStop the fragment registers itself with the host activity, which it
 * casts to IRequest_ActivityToDo in onAttach. Settings are read and written through
 * request_ActivityToDo calls with numeric request codes and Bundle keys, and the activity pushes
 * updates back through requestToDo. The main list is built in onCreate and its visibility states
 * are patched on every onStart, so the item order must stay fixed.
 */
package com.fenveno.playback.frg_indexview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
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
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;
import com.fenveno.pixproapp_common_liveview.IRequest_FragmentToDo;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.Aof_MainItemAdapter;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.Aof_MainMenuItem;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.Aof_SubItemAdapter;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.Aof_SubMenuItem;

import java.util.ArrayList;

public class AofFrg_PbSlideMenu extends Fragment implements IRequest_FragmentToDo{
	
	final String TAG = "[AofFrg_PbSlideMenu]";
	
    ///////////////////////////////////////////////////////
    // Operation Constants
    //////////////////////////////////////////////////////    
	final int ITEM_DLSIZE  					= 0;
	final int ITEM_GSENSOR 					= 1;
	final int ITEM_ABOUT   					= 2;
    

	/**
	 * Title strings for each entry, indexed by the ITEM_ keys. The same keys are also used as
	 * positions in mMainItemList, so this array, the keys and the build order in
	 * Aof_CreateMainMenuItemList must stay aligned.
	 */
	final int[] MAIN_MENU_ITEM 		 		= { R.string.STR_menu_download_size,
											    R.string.STR_gsensor,
											    R.string.STR_menu_about                   
											  };	

	/**
	 * Shared instance returned by getInstance; cleared in onDestroy or by delInstance so the next
	 * call builds a fresh fragment.
	 */
	private static AofFrg_PbSlideMenu mAofFrg_PbSlideMenu	= null;
	///////////////////////////////////////////////////////
	// variable definitions
	//////////////////////////////////////////////////////
    private RelativeLayout          mMainMenuGroup          		= null;
    private RelativeLayout          mSubMenuGroup          		= null;
    
   
    private ImageView               mMainMenuBack           		= null;
    private ListView                mMainMenuContainer      		= null;
    
    private ImageView               mSubMenuBack            		= null;
    private TextView                mSubMenuhead            		= null;
    private ListView                mSubMenuContainer       		= null;
	private Context 				mContext                		= null;
	/**
	 * Last download-size value read from or sent to the activity; it is used as an index into
	 * aDL_SIZE, so only 0 or 1 are valid.
	 */
	private int                     mDLSizeOptionValue      		= 0;
    /**
     * True while the sub panel is showing; onStop reads it to put the main panel back before the
     * fragment is next started.
     */
    private boolean                 mInSubMenu                      = false;
    private boolean                 mIsSupportLevelSensor           = false; //Only for DV1xx
    private boolean                 mIsSupportUnfoldMode            = false; //Only for DV1xx   
    private boolean                 mIsSupportTouchFocus            = false;
    /**
     * These two model flags start as DV136 true and DV122 false. They keep those values until
     * Aof_UpdateSupportState runs from onCreateView or from a reused getInstance call.
     */
    private boolean					mIsDV136Model					= true;
    private boolean					mIsDV122Model					= false;
    private ArrayList<Aof_MainMenuItem> mMainItemList        = null;
    private Aof_MainItemAdapter        mMainMenuAdapter         = null;

    private ArrayList<Aof_SubMenuItem>  mSubItemList         = null;
    private Aof_SubItemAdapter         mSubMenuAdapter          = null;

    
	IRequest_ActivityToDo mCallback 				= null;   

	///////////////////////////////////////////////////////
	// functions
	//////////////////////////////////////////////////////
    public AofFrg_PbSlideMenu(){
    	// Sets each field to the same value as its initializer; the model argument is attached
    	// only by getInstance, not here.
    	super();
    	mCallback               = null;
        mMainMenuGroup          = null;
        mSubMenuGroup           = null;
        mContext                = null;
        mMainMenuBack           = null;
        mSubMenuBack            = null;
        mSubMenuhead            = null;
        mMainMenuContainer      = null;
        mSubMenuContainer       = null;
        mDLSizeOptionValue      = 0;
        mInSubMenu              = false;
        mIsSupportLevelSensor   = false;
        mIsSupportUnfoldMode    = false;
        mIsSupportTouchFocus    = false;
        mIsDV136Model			= true;
        mIsDV122Model			= false;
        mMainItemList           = null;
        mMainMenuAdapter        = null;
        mSubItemList            = null;
        mSubMenuAdapter         = null;

    }
    
	/**
	 * On the first call, creates the instance and stores the model in its arguments so
	 * onCreateView can apply it. Later calls return the same object, apply the new model at once
	 * and refresh the item states. The reuse branch calls into mCallback, so it expects the
	 * instance to have been attached already. The stored argument keeps the first call's model,
	 * and that is the value onCreateView reapplies.
	 */
	public static AofFrg_PbSlideMenu getInstance(long model){
		
		if(mAofFrg_PbSlideMenu == null){
			mAofFrg_PbSlideMenu = new AofFrg_PbSlideMenu();
			Bundle bundle = new Bundle();
			bundle.putLong("aofFrg.parameter.supportlist.value", model);
			mAofFrg_PbSlideMenu.setArguments(bundle);
		}
		else{
			mAofFrg_PbSlideMenu.Aof_UpdateSupportState(model);
			mAofFrg_PbSlideMenu.Aof_UpdateUI_EnableSupportUI();
					
		}
		return mAofFrg_PbSlideMenu;
	}
	
	public static void delInstance(){
		mAofFrg_PbSlideMenu = null;		
	}	
	
	/**
	 * Maps the model bitmask to feature flags. Bit 0 is tested first, so it wins: model 3 (bits 0
	 * and 1) gives DV136 with level sensor and unfold mode, model 2 gives DV122 with every feature
	 * off, and model 0 gives the touch-focus-only case.
	 */
	private void Aof_UpdateSupportState(long model){

		if((model & 1L) > 0){
			mIsSupportLevelSensor  	= true; //Only for DV1xx
			mIsSupportUnfoldMode	= true; //Only for DV1xx	        
			mIsSupportTouchFocus	= false;
			mIsDV136Model			= true;
			mIsDV122Model			= false;
		}
		else if((model & 2L) > 0){
			mIsSupportLevelSensor  	= false; //Only for DV1xx
			mIsSupportUnfoldMode	= false; //Only for DV1xx	        
			mIsSupportTouchFocus	= false;
			mIsDV136Model			= false;
			mIsDV122Model			= true;
		}
		else{
			mIsSupportLevelSensor  	= false; //Only for DV1xx
			mIsSupportUnfoldMode	= false; //Only for DV1xx	        
			mIsSupportTouchFocus	= true;
			mIsDV136Model			= false;
			mIsDV122Model			= false;
		}
		
	}

    @Override
    public void onAttach(Context context) {
    	super.onAttach(context);
        Log.d(TAG, "onAttach");
        // Context is kept for resource lookups by the adapters and string helpers. The cast below
        // fails fast with a message when the host activity does not implement the callback
        // interface.
        mContext = context;
        try {
        	mCallback       =  (IRequest_ActivityToDo)context;
            mContext        = context;
        } catch (ClassCastException e) {
        	throw new ClassCastException(context.toString() + 
        			" must implement IRequest_ActivityToDo");
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        
		// The list is built here, before onCreateView applies the model argument. On a first
		// instance this step therefore sees DV136 true and DV122 false and adds all three items in
		// key order.
		Aof_CreateMainMenuItemList();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");		
		View view = inflater.inflate(R.layout.pixproapp_common_lv_frgui_slidemenu, container, false);      
          
        mMainMenuGroup          		= (RelativeLayout)view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_mainmenu_group);
        mSubMenuGroup           		= (RelativeLayout)view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_group);
                
        mMainMenuBack           		= (ImageView)view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_mainmenu_back);
        mMainMenuContainer      		= (ListView)view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_mainmenu_itemcontainer);
        
        mSubMenuBack            		= (ImageView)view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_back);
        mSubMenuhead            		= (TextView)view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_title);
        mSubMenuContainer       		= (ListView)view.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_itemcontainer);
        
        // The main adapter shares mMainItemList, so later visibility and text changes to items
        // show up after notifyDataSetChanged.
        mMainMenuAdapter    			= new Aof_MainItemAdapter(mContext,mMainItemList);        
        mMainMenuContainer.setAdapter(mMainMenuAdapter); 
        mMainMenuContainer.setOnItemClickListener(mMainMenuItemOnClick);  
        
        // The sub list starts empty; one of the Create*SubMenuDataSet methods fills it when a main
        // entry is tapped.
        mSubItemList    				= new ArrayList<Aof_SubMenuItem>();        
        mSubMenuAdapter     			= new Aof_SubItemAdapter(mContext,mSubItemList);
        mSubMenuContainer.setAdapter(mSubMenuAdapter); 
        mSubMenuContainer.setOnItemClickListener(mSubMenuItemOnClick); 
                
        mMainMenuBack.setOnClickListener(mMainMenuBackOnClick);
        mSubMenuBack.setOnClickListener(mSubMenuBackOnClick);
     
        // Reading the argument needs the Bundle set by getInstance; a fragment created any other
        // way has no arguments here.
        Aof_UpdateSupportState(getArguments().getLong("aofFrg.parameter.supportlist.value"));
                
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		// From here until onStop the activity may call requestToDo; the item states are then
		// refreshed from the activity's current values.
		mCallback.registLVCallBack(this);
		
	    Aof_UpdateUI_EnableSupportUI();
	    
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		Log.d(TAG, "onResume");
		// Chooses the back-arrow drawable by layout direction so the arrow points the right way in
		// right-to-left locales.
		if((getResources().getConfiguration().screenLayout & 
                Configuration.SCREENLAYOUT_LAYOUTDIR_MASK) != 
                Configuration.SCREENLAYOUT_LAYOUTDIR_RTL){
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
		Log.d(TAG, "onConfigurationChanged");		
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		
		// Unregisters before hiding the sub panel, so that no activity callback arrives while the
		// fragment is stopped.
		mCallback.unRegistLVCallBack(this);
		if(mInSubMenu ==true){
			Aof_UpdateUI_ShowMainMenu();
		}
	}

	@Override
	public void onDestroy(){
		Log.d(TAG, "onDestroy");
		// Clearing the shared reference makes the next getInstance create a new fragment rather
		// than return this destroyed one.
		mAofFrg_PbSlideMenu = null;
		super.onDestroy();
	}

	@Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
    }    

	/**
	 * Only toggles the panels; it does not rebuild or notify either list.
	 */
	public void Aof_UpdateUI_ShowMainMenu(){
        mMainMenuGroup.setVisibility(View.VISIBLE);
        mSubMenuGroup.setVisibility(View.INVISIBLE);
        mInSubMenu = false;
	}
	
	public void Aof_UpdateUI_ShowSubMenu(){
		
        mMainMenuGroup.setVisibility(View.INVISIBLE);
        mSubMenuGroup.setVisibility(View.VISIBLE);
        mInSubMenu = true;        
	}
	
	/**
	 * menuid must be a valid ITEM_ key (0 to 2), since it indexes MAIN_MENU_ITEM to set the sub
	 * panel title.
	 */
	public void Aof_UpdateUI_ShowSubMenu(int menuid){
		
        mMainMenuGroup.setVisibility(View.INVISIBLE);
        mSubMenuGroup.setVisibility(View.VISIBLE);
        mSubMenuhead.setText(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, MAIN_MENU_ITEM[menuid]));
        mInSubMenu = true;        
	}
	
	/**
	 * Items are added in key order and carry their key as id. The download-size and G-sensor
	 * entries pass true for the flag that About passes false for. Only the G-sensor entry carries
	 * an icon resource; the others pass -1.
	 */
	private void Aof_CreateMainMenuItemList(){
		
		if(mMainItemList != null){
			mMainItemList.clear();
			mMainItemList = null;
		}
		mMainItemList    = new ArrayList<Aof_MainMenuItem>(); 
		// Entries are added only when their model flag allows. Every later lookup by ITEM_ index
		// assumes all three entries were added.
		for(int i = 0; i < MAIN_MENU_ITEM.length; i++){
			/* DownLoad Size */
			if(i == 0){
				if(mIsDV122Model ==false){
					Aof_MainMenuItem item = new Aof_MainMenuItem( i,
							Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, MAIN_MENU_ITEM[i])
							,"",Aof_MainMenuItem.VISIBLE, true, -1);
					mMainItemList.add(item);
				}
			}
			/* GSensor */
			else if(i == 1){
				if(mIsDV136Model == true){
					Aof_MainMenuItem  item = new Aof_MainMenuItem( i,
							Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, MAIN_MENU_ITEM[i])
							,"",Aof_MainMenuItem.VISIBLE, true, R.drawable.commonapp_g_sensor);
					mMainItemList.add(item);
				}
			}
			/* About */
			else{
				Aof_MainMenuItem  item = new Aof_MainMenuItem( i,
							  Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, MAIN_MENU_ITEM[i])
							,"",Aof_MainMenuItem.VISIBLE, false, -1);
					mMainItemList.add(item);				
			}		
		}
	}
	
    /**
     * Pulls the current download size and G-sensor state from the activity into the main items. It
     * then sets the download-size row's visibility from the connection state and the model. When
     * the connection bundle reports not connected, the row stays hidden, the adapter is refreshed
     * and the method returns before the private-profile request. Otherwise the adapter is
     * refreshed only through Aof_UpdatePrivateProfileInfo when that bundle's id reads 0.
     */
    private void Aof_UpdateUI_EnableSupportUI(){
		/*DownLoad Size*/
		if(mIsDV122Model==false){
			// The returned Bundle is read directly, so this request code must always answer with a
			// Bundle holding the dlsize key.
			mDLSizeOptionValue = mCallback.request_ActivityToDo(-1879048224,null,null).getInt("aofFrg.paravalue.dlsize");
			Aof_UpdateDataSet_DLSize(true,mDLSizeOptionValue);

		}
		/*G-Sensor*/
		if(mIsDV136Model == true){
			// mToSupportGSensor is passed as the show flag, so on DV136 models the G-sensor row is
			// visible and shows On or Off with the activity's value.
			mIsGSensorActive = mCallback.request_ActivityToDo(-1879048230,null,null).getBoolean("aoFrg.pb.key.para.value.gsensor.setting");
			Aof_UpdateDataSet_GSensorFunc(mToSupportGSensor,mIsGSensorActive);
		}
		else{
			Aof_UpdateDataSet_GSensorFunc(false,false);
		}
		
		Bundle preview_bundle = mCallback.request_ActivityToDo(-1879048240, null, null);
    	if((preview_bundle)!=null){
			boolean result=preview_bundle.getBoolean("aofFrg.pb.checkdevice.connect.state");

			// Hidden first; it is shown again below only if the device is connected and the model
			// is not DV122.
			mMainItemList.get(ITEM_DLSIZE).setVisivbleState(Aof_MainMenuItem.INVISIBLE);
			
			// A missing connection key reads as false in a Bundle, which takes this early-return
			// path.
			if(result==false){
				mMainMenuAdapter.UpdateDataSet(mMainItemList);
				mMainMenuAdapter.notifyDataSetChanged();
				
				return;
			}else{
				if(mIsDV122Model ==false){
					mMainItemList.get(ITEM_DLSIZE).setVisivbleState(Aof_MainMenuItem.VISIBLE);
				}
			}
				
		}

		// A missing id key reads as 0 in a Bundle, so a non-null bundle without it still triggers
		// a list refresh.
		Bundle privateProfille_bundle = mCallback.request_ActivityToDo(-2147480829, null, null);
    	if((privateProfille_bundle)!=null){
    		Aof_UpdatePrivateProfileInfo(privateProfille_bundle);

    	}
		
    	// Runs last, so for any non-DV122 model the download-size row ends up visible whatever the
    	// earlier steps set.
    	if(mMainItemList != null){
			if(mIsDV122Model ==false){
	    		mMainItemList.get(ITEM_DLSIZE).setVisivbleState(Aof_MainMenuItem.VISIBLE);

			}else{
	    		mMainItemList.get(ITEM_DLSIZE).setVisivbleState(Aof_MainMenuItem.INVISIBLE);

			}
    	}
    	
    	
	}
	
	/**
	 * Handles request 10; only info id 0 refreshes the main list, and other ids are ignored.
	 */
	private void Aof_UpdateParameterInfo(Bundle bundle){
		int id =bundle.getInt("aofFrg.infoid");
		if(id == 0){
			mMainMenuAdapter.UpdateDataSet(mMainItemList);
			mMainMenuAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * state false marks the row disabled rather than hiding it. value picks the subtitle from
	 * aDL_SIZE; for example, value 1 shows the second label and value 0 the first.
	 */
	private void Aof_UpdateDataSet_DLSize(boolean state,int value){

		Aof_MainMenuItem  item = null;
		if(mMainItemList != null){
			item = mMainItemList.get(ITEM_DLSIZE);
			
			if(state ==false){
				item.setVisivbleState(Aof_MainMenuItem.DISENABLE);
			}
			else{
				item.setVisivbleState(Aof_MainMenuItem.VISIBLE);
			}
			// value outside 0 to 1 would go past aDL_SIZE's two entries.
			item.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, aDL_SIZE[value]));
			item.setShowIconState(false);
		}
	}
	
	
	/**
	 * Handles request 19 and the profile bundle fetched in Aof_UpdateUI_EnableSupportUI; it
	 * refreshes only when id is 0.
	 */
	private void Aof_UpdatePrivateProfileInfo(Bundle bundle){
		int id =bundle.getInt("aofFrg.privateprofile.id");
		if(id == 0){
			mMainMenuAdapter.UpdateDataSet(mMainItemList);
			mMainMenuAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Label for each download-size value, indexed by the value itself.
     */
    private final int [] aDL_SIZE        	= {R.string.STR_menu_original,            
    											   R.string.STR_menu_2m_vga
    											  };
	
	/**
	 * The values offered in the sub menu, in display order; each value also indexes aDL_SIZE for
	 * its label.
	 */
	private final int [] IntDL_SIZE         = {0, 
			                                           1,
			                                          };
	
	/**
	 * Rebuilds the option list from the activity's current download size. It marks as selected
	 * exactly the option whose value equals it; for example, dlSize 1 selects the second entry. If
	 * the activity returns a value not in IntDL_SIZE, no option is selected.
	 */
	private void Aof_CreateDLSizeSubMenuDataSet(){
		if(mSubItemList != null){
	        mSubItemList.clear();
	        Bundle bundle = new Bundle();	        
    		int dlSize =  mCallback.request_ActivityToDo(-1879048224,null,null).getInt("aofFrg.paravalue.dlsize");
	        boolean selected = false;
			for(int i = 0; i < IntDL_SIZE.length; i++) {
				if(IntDL_SIZE[i] == dlSize){
					selected = true;					
				}
				else{
					selected = false;	
				}
				Aof_SubMenuItem item = new Aof_SubMenuItem(ITEM_DLSIZE,Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, aDL_SIZE[IntDL_SIZE[i]]),IntDL_SIZE[i],selected);
				mSubItemList.add(item);				
			}
    	}		
	}			
	
	/**
	 * Sends the chosen value to the activity first, then updates the cached value and the main-row
	 * subtitle. The caller still has to notify the main adapter.
	 */
	private void Aof_ChangeSetting_DLSize(int value){
		if(mIsDV122Model == false){
			Bundle bundle = new Bundle();
			bundle.putInt("aofFrg.paravalue.dlsize", value);
		  	mCallback.request_ActivityToDo(-1879048208,bundle,null);
		  	mDLSizeOptionValue = value;
			Aof_UpdateDataSet_DLSize(true,value);
		}
	}

	/**
	 * Last known G-sensor state; it is set from the activity in Aof_UpdateUI_EnableSupportUI and
	 * from the user's choice in the sub menu.
	 */
	boolean mIsGSensorActive 	= false;
	/**
	 * state decides visibility and isOn decides the On or Off text. The icon flag is turned on
	 * only for On, so Off shows no icon.
	 */
	private void Aof_UpdateDataSet_GSensorFunc(boolean state,boolean isOn){
		Aof_MainMenuItem item = null;
		if(mMainItemList != null){
			item = mMainItemList.get(ITEM_GSENSOR);
			if(state ==false){
				item.setVisivbleState(Aof_MainMenuItem.INVISIBLE);
			}
			else{
				item.setVisivbleState(Aof_MainMenuItem.VISIBLE);				
				if(isOn){
					item.setShowIconState(true);
					item.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_on));
					item.setDrawerIcon(R.drawable.commonapp_g_sensor);	
				}
				else{
					item.setShowIconState(false);
					item.setSubContent(Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_off));
				}
			}
		}
	}
	
	/**
	 * Two fixed options with values 1 for On and 0 for Off; exactly one is selected, matching
	 * mIsGSensorActive.
	 */
	private void Aof_CreateGSensorSubMenuDataSet(){
		if(mSubItemList != null){
	        mSubItemList.clear();
	        Aof_SubMenuItem onItem = null;
	        onItem = new Aof_SubMenuItem(ITEM_GSENSOR, 
	        								Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_on),
	        								1L,
											mIsGSensorActive);
	        mSubItemList.add(onItem);
	        
	        Aof_SubMenuItem offItem = null;
	        offItem = new Aof_SubMenuItem(ITEM_GSENSOR, 
	        								Aof_CommonUtilities.getCommonUilitesInstance().getResString(mContext, R.string.STR_off),
	        								0L,
	        								!mIsGSensorActive);
	        mSubItemList.add(offItem);
		}
	}
	
	/**
	 * Maps a tapped row to its item key through the adapter rather than using the position, so
	 * rows that are not shown do not shift the keys. Each branch rebuilds the sub list and
	 * notifies the sub adapter before the panel switch, so the sub panel never opens showing the
	 * previous menu's options.
	 */
	private AdapterView.OnItemClickListener mMainMenuItemOnClick = new AdapterView.OnItemClickListener(){        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	int itemKey = mMainMenuAdapter.Aof_GetItemkeyAt(position);
           
        	switch(itemKey){
        		case ITEM_DLSIZE:
        		{	
        			if(mIsDV122Model ==false){
        					Aof_CreateDLSizeSubMenuDataSet();
	        		        mSubMenuAdapter.updateDataSet(mSubItemList);
	        		        mSubMenuAdapter.notifyDataSetChanged(); 
	        		        Aof_UpdateUI_ShowSubMenu(itemKey);
        			}
        			break;
        		}
        		case ITEM_GSENSOR:
        		{
					if(mIsDV136Model ==true){
						Aof_CreateGSensorSubMenuDataSet();
				        mSubMenuAdapter.updateDataSet(mSubItemList);
				        mSubMenuAdapter.notifyDataSetChanged(); 
				        Aof_UpdateUI_ShowSubMenu(itemKey);
					}
	        		break;
        		}       		
        		
        		case ITEM_ABOUT:
                {
                	// About has no sub menu; the activity handles it by request code.
                	mCallback.request_ActivityToDo(-2147483478, null,null);
                	break;
                }
        	}  	 
        }
    };
    
    /**
     * The group id says which setting the option belongs to, and the value is the option's stored
     * number. After the change is applied, the main list is notified and the main panel is shown
     * again.
     */
    private AdapterView.OnItemClickListener mSubMenuItemOnClick = new AdapterView.OnItemClickListener(){                   
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            int itemGroupID = mSubMenuAdapter.getItemGroupID(position);   
        	long value = mSubMenuAdapter.getItemValueAt(position);
        	
        	switch(itemGroupID){
        		case ITEM_DLSIZE:
        		{	
        			if(mIsDV122Model == false){
        				Aof_ChangeSetting_DLSize((int)value);
        				mMainMenuAdapter.notifyDataSetChanged();
        				Aof_UpdateUI_ShowMainMenu();
        			}
        			break;
        		}  
        		case ITEM_GSENSOR:
        		{	
        			if(mIsDV136Model == true){
	        			Bundle bundle = new Bundle();
	        			boolean state = false;
	        			// The value comes from the sub items built above: 1 means On and 0 means
	        			// Off.
	        			state = (value==1?true:false);
	        			mIsGSensorActive = state;
	        			bundle.putBoolean("aoFrg.pb.key.para.value.gsensor.setting", mIsGSensorActive);
	        			// The new state is sent to the activity before the local row is updated,
	        			// under the same key that Aof_UpdateUI_EnableSupportUI reads it back with.
	        			mCallback.request_ActivityToDo(-1879048229,bundle,null);
	        			Aof_UpdateDataSet_GSensorFunc(mToSupportGSensor,mIsGSensorActive);
	        			mMainMenuAdapter.notifyDataSetChanged();
	        			Aof_UpdateUI_ShowMainMenu();
        			}
        			break;
        		}          		
        	} 
        }
    };

    /**
     * Going back from the sub panel only switches panels; the user's selection is not applied.
     */
    private View.OnClickListener mSubMenuBackOnClick = new View.OnClickListener(){                
        @Override
        public void onClick(View v) {            
            Aof_UpdateUI_ShowMainMenu();
        }
    };
    
    private View.OnClickListener mMainMenuBackOnClick = new View.OnClickListener(){        
        @Override
        public void onClick(View v) {                            
            // Back on the main panel is handled by the activity, by request code.
            mCallback.request_ActivityToDo(-2147483487, null,null);
        }
    };

    /**
     * Show flag for the G-sensor row; it is true when the row is updated, and it is passed
     * wherever the row is refreshed for DV136 models.
     */
    boolean mToSupportGSensor = true;
    

	/**
	 * Reached only while registered, between onStart and onStop. For codes 10 and 19 the bundle is
	 * read without a null check, so the activity must always send one.
	 */
	@Override
	public void requestToDo(int request, Bundle bundle, Object obj) {
		switch(request){
		
			//Parameter information received: refresh the main menu.
		case 10:
			{
				Aof_UpdateParameterInfo(bundle);
				break;
			}
		
			//Private profile information received: refresh the main menu.
		case 19:
			{
				Aof_UpdatePrivateProfileInfo(bundle);
				break;
			}
		// Lets the activity force the main panel back, for example when the menu is closed while a
		// sub menu is open.
		case 555:
			{
				
				Aof_UpdateUI_ShowMainMenu();
				break;
			}
		default:
			break;
		}
		
	}    

}
