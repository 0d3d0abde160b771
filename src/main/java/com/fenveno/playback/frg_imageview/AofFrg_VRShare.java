/*
 * Renders four "expand" JPEGs from the first file the hosting activity offers for sharing, one per
 * camera direction. It lets the user pick one and hands a final JPEG to the activity's share flow.
 * On first view creation it clears a hidden .VRShare directory beside the source file and creates
 * the image viewer. It then starts a chain: each direction is rendered through a SETMODE message
 * on a Handler, and the renderer's save callback schedules the next until all four exist, then
 * previews the first. Direction taps either decode an existing expand file or render it again,
 * while OK switches to share mode so the next save is turned into final_N.jpg and passed on by
 * DoShare. State is shared through fields written by click handlers, the Handler and the render
 * callback, so Init must run before any message is sent.
 */
package com.fenveno.playback.frg_imageview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.mediamgr.AofMediaInfo;
import com.fenveno.playback.AofPlaybackActivity;
import com.fenveno.playbackview.AofImageRenderer;
import com.fenveno.playbackview.AofImageViewer;
import com.fenveno.playbackview.ShareMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Acts as the click listener for the direction icons and the OK and back buttons; onTouch returns
 * false, so it consumes no touch.
 */
public class AofFrg_VRShare extends Fragment implements View.OnClickListener,View.OnTouchListener {
	
	
	private static final String LOG_TAG = "[Comm]" + "AofFrg_VRShare";
    public static final String TAG_FRAGMENT_INDEX = "com.fenveno.playback."+LOG_TAG;

	private  final boolean mIsLocalToLoadRawFile = true;
	
	
	private AofImageViewer mAofImageViewer = null;
	private int mCameraDirectionIndex;
	private FrameLayout mSurfaceView;
	private ImageView mCameraLensUp;
	private ImageView mCameraLensDown;
	private ImageView mCameraLcdUp;
	private ImageView mCameraLcdDown;
	private ImageView mCameraLensUpSelect;
	private ImageView mCameraLensDownSelect;
	private ImageView mCameraLcdUpSelect;
	private ImageView mCameraLcdDownSelect;
	private ImageView mVRSharePreview;
	private Button mOK;
	private ImageView mVRGoback;
	
	
	private ViewGroup.LayoutParams mParam = null;
	/**
	 * Direction codes 1 to 4; the matching expand file sits at list index code minus one, and the
	 * same codes select the icon in setCameraIcons.
	 */
	public static final int VRSHARE_CAMERA_LENS_UP = 1;
	public static final int VRSHARE_CAMERA_LENS_DOWN = 2;
	public static final int VRSHARE_CAMERA_LCD_UP = 3;
	public static final int VRSHARE_CAMERA_LCD_DOWN = 4;
	/**
	 * Path of the expand JPEG currently selected or being rendered; written by clicks, the SETMODE
	 * handler and FILL_EXIF.
	 */
	private String mExpandJpgFilePath;
	private String mExifJpgFilePath;
	private String mFinalJpgFilePath;

	/**
	 * Name prefixes inside VRShare_Dir: expand_N.jpg holds the render for direction N, and
	 * final_N.jpg is the file handed to sharing.
	 */
	public static final String  VRSHARE_FINAL_FILENAME = "final";
	public static final String  VRSHARE_EXPAND_FILENAME = "expand";
	/**
	 * Viewer size, set in CreateVRShareImageView to half the source width and a quarter of its
	 * height.
	 */
	private ViewGroup.LayoutParams mParamShrinkSize = null;
	
	
	/**
	 * Draw states written to the viewer or renderer; the render callback resets to IDLE after
	 * every frame, and PrepareFile4Share sets TO_DRAW.
	 */
	private static final int VRSHARE_DRAWSTATE_IDLE = 1;
	private static final int VRSHARE_DRAWSTATE_TO_DRAW = 2;
	private static final int VRSHARE_DRAWSTATE_DRAW_DONE = 3;
	private int mWidth;
	private int mHeight;
	private int mWidthShrinkSize;
	private int mHeightShrinkSize;
	private Timer mTimer = null;
	private final long mInterval = 100;
	/**
	 * Hidden ".VRShare/" directory beside the source file; it ends in a slash so file names can be
	 * appended directly.
	 */
	private String VRShare_Dir = null;
	/**
	 * True for the two "down" directions (2 and 4); passed to vrshare_setting.
	 */
	private boolean mInversed;
	/**
	 * Handler message codes; SendOutMessageByIndex sends the literal 1, which equals SETMODE.
	 */
	public static final int VRSHARE_MSG_SETMODE = 1;
	public static final int VRSHARE_MSG_SAVEFILE = 2;
	public static final int VRSHARE_MSG_FILL_EXIF = 3;
	public static final int VRSHARE_MSG_SHOW_PREVIEW = 4;
	public static final int VRSHARE_MSG_FINALFILE_READY = 5;
	
	/**
	 * The last SETMODE request (message code, unfold mode 11 or 12, direction, expand path) is
	 * kept in these fields and replayed when OK is pressed.
	 */
	private int mVRShareMsg;
	private int mUnfoldMode;
	private ShareMedia mShareMedia = null;
	private String RawFilePath = null;
	private Bitmap mBitmap = null;
	private Handler mHandler = null;
	private boolean bPreviewSuccess = true;
	private int timer_counter = 0;
    private ArrayList<AofMediaInfo> mAofMediaInfo;
    /**
     * JPEG quality handed to the renderer: 50 while previewing, 90 when producing the file to
     * share.
     */
    private int mBmpCompressRatio =50;
    /**
     * True while rendering previews; OK sets it false, which routes the next saved render into the
     * EXIF and share path instead of the preview path.
     */
    private boolean mShrinkScreenshotSize = true;
    private int mCurrentImage_Camera;
    private int mCurrentImage_Phone;
    
    
    /**
     * Four expand paths, index 0 to 3 for directions 1 to 4, filled by CreateVRShareDir; every
     * get(n) here needs that to have run with a non-null RawFilePath.
     */
    private ArrayList<String> VRShareExpandFileList = new ArrayList<String>();
    
	/**
	 * Cached root view; onCreateView returns it unchanged when non-null, and deleteInstance clears
	 * it so the next call rebuilds everything.
	 */
	private View mFrgView = null;
	private String mThumUrl=null;
	private boolean mIsCameraSelected = false;

	private AofPlaybackActivity mCallBack = null;

	private RelativeLayout mLoadingUI = null;
	private ProgressBar mprogressBar1 = null;
	
	private boolean bShowDefaultSelection = true;

	private boolean mIsPbEnterPhoneMode = false;
	/**
	 * True during the initial chain that renders all four directions; cleared once expand_4 has
	 * been saved.
	 */
	private boolean mPreGenerateFile = true;
	/**
	 * List index of the selected direction, used to restore the preview after a configuration
	 * change.
	 */
	private int mFileIndex=0;
	/**
	 * Set once the user taps any direction; if still false at OK, direction 1 is used.
	 */
	private boolean mUserSelected = false;
	/**
	 * Renderer callbacks that drive the pre-generation chain, preview updates and the share path.
	 */
	private AofImageRenderer.IRenderCallback mRnderCallback = new AofImageRenderer.IRenderCallback(){
	

		@Override
		public void onRotateDone() {
			Log.i(LOG_TAG, "in AofFrg_VRShare onRotateDone()");
			
		}
		// Either branch returns the viewer's draw state to idle after a frame.
		@Override
		public void onDrawFrameDone() {
			Log.i(LOG_TAG, "in AofFrg_VRShare onDrawFrameDone()");
			if(mShrinkScreenshotSize){
				mAofImageViewer.SetVRShareDrawState(VRSHARE_DRAWSTATE_IDLE);
			}else{
				mAofImageViewer.SetVRShareDrawState(VRSHARE_DRAWSTATE_IDLE);				
			}
			
		}
		@Override
		public void onScreenshotTaken(Bitmap bmp) {
			Log.i(LOG_TAG,"in AofFrg_VRShare onScreenshotTaken()");
			if(mShrinkScreenshotSize){
			
			}
		}
		// In share mode it waits about 100 ms and queues FILL_EXIF for the saved file. During
		// pre-generation the saved file's suffix picks the next step: _1 to _3 post the next
		// direction 50 ms later, and _4 hides the spinner, previews expand_1 and highlights the
		// default icon. Outside pre-generation the saved file is just previewed.
		@Override
		public void onSaveBitmapDone(String savedFile) {
			Log.i(LOG_TAG,"in AofFrg_VRShare onSaveBitmapDone() mShrinkScreenshotSize:"+mShrinkScreenshotSize);
			if(!mShrinkScreenshotSize){
				Log.i(LOG_TAG,"1 onSaveBitmapDone()");
				WaitTime(100);
				SendOutMessage(VRSHARE_MSG_FILL_EXIF,0, 0, savedFile);
			}else{
				Log.i(LOG_TAG,"2 onSaveBitmapDone() filepath:"+savedFile);
				if(mPreGenerateFile){
					// Each saved expand file triggers generation of the next direction
					if(savedFile.contains("_1.jpg")){
						mHandler.postDelayed(ShareIndex2, 50);
					}else if(savedFile.contains("_2.jpg")){
						mHandler.postDelayed(ShareIndex3, 50);
					}else if(savedFile.contains("_3.jpg")){
						mHandler.postDelayed(ShareIndex4, 50);
					}else if(savedFile.contains("_4.jpg")){
						Log.i(LOG_TAG,"hide spinner & show default");
						mHandler.postDelayed(ShareHideSpinner, 50);
						// replaceAll treats its first argument as a regular expression, so the dot
						// matches any character; ".../expand_4.jpg" becomes ".../expand_1.jpg".
						String newFilePath = savedFile.replaceAll("_4.jpg", "_1.jpg");
						SendOutMessage(VRSHARE_MSG_SHOW_PREVIEW, 0, 0, newFilePath);
						mHandler.postDelayed(ShowDefault, 50);
						// Ends the chain so later saves take the plain preview branch.
						mPreGenerateFile = false;
					}
				}else{
					SendOutMessage(VRSHARE_MSG_SHOW_PREVIEW, 0, 0, savedFile);
				}
			}
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		Log.i(LOG_TAG, "onCreateView()");
		// Returning the cached view keeps the rendered files and the viewer; the activity is told
		// the screen came back from background.
		if (mFrgView != null) {
			Log.i(LOG_TAG, "0 mIsCameraSelected:"+mIsCameraSelected+" mIsPbEnterPhoneMode:"+mIsPbEnterPhoneMode);
			mCallBack.IAof_SetVRShareFromBackground(true);
			return mFrgView;
			
		}
		// Order matters: Init fills RawFilePath and VRShare_Dir, which DeleteVRShareTempFiles and
		// CreateVRShareImageView read, and initializeResources binds the frame the viewer is added
		// to and the spinner views.
		mCallBack.IAof_SetVRShareFromBackground(false);
		mFrgView = inflater.inflate(R.layout.playback_vrshare, container, false);
		Init();
		DeleteVRShareTempFiles();
		initializeResources();
		CreateVRShareImageView(11);
		
		// The assignments below run unconditionally, whatever bShowDefaultSelection holds.
		Log.i(LOG_TAG, "bShowDefaultSelection:"+bShowDefaultSelection);
			Log.i(LOG_TAG, "pre-generated expand_x.jpg files");
			bShowDefaultSelection=false;
			mPreGenerateFile = true;
			ShowSpinner();
			// Starts the chain with direction 1; the other directions follow from
			// onSaveBitmapDone.
			mHandler.postDelayed(ShareIndex1, 0);
		
		// Marks the share action as SCREEN until OK switches it to TOSHARE.
		mCallBack.IAof_SetActionVRShareSelected(AofPlaybackActivity.ActionVRShareSelected.SCREEN);
			
		return mFrgView;
	}
	public void onCreate(Bundle savedInstanceState){
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// onCreateView sets this back to false right after logging it.
		bShowDefaultSelection=true;
	}


    public void onActivityCreated (Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	Log.d(LOG_TAG, "onActivityCreated");
    }    

    @Override
	public void onStart() {
		Log.d(LOG_TAG, "onStart");
		super.onStart();
	}
	@Override
	public void onResume() {
		Log.d(LOG_TAG, "onResume");
		super.onResume();
		
		// Focus is taken so the key listener below receives the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP handles one back press once, rather than on both down
				// and up.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Pending messages and runnables are dropped and the cached view cleared
						// before going back, so a later visit rebuilds from scratch.
						ReleaseFragment();
						deleteInstance();
						Log.i(LOG_TAG, "back key pressed");
						mCallBack.GoBackPreviousFragment();
						return true;
					}
				}
				return false;
			}
		});

	}
	@Override
	public void onPause() {
		Log.d(LOG_TAG, "onPause");
		super.onPause();
	}
	@Override
	public void onStop() {
		Log.d(LOG_TAG, "onStop");
		super.onStop();

	}
	@Override
	public void onDestroyView(){
		Log.d(LOG_TAG, "onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		super.onDestroy();
		// Clears pending handler work so no queued message or runnable runs against released
		// views.
		ReleaseFragment();
	}
	@Override
	public void onDetach() {
		Log.d(LOG_TAG, "VR Share onDetach");
		super.onDetach();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			 Log.i(LOG_TAG,"onConfigurationChanged: landscape");
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){ 
			 Log.i(LOG_TAG,"onConfigurationChanged: portrait");  
		} 
		// The layout is inflated again into the existing root, so views, listeners and the viewer
		// are rebuilt. Expand files already on disk are reused, and the preview and highlighted
		// icon are restored from mFileIndex and mCameraDirectionIndex.
		populateViewForOrientation(LayoutInflater.from(getActivity()),(ViewGroup) getView());
		Init();
		initializeResources();
		CreateVRShareImageView(11);
        
        Log.i(LOG_TAG,"onConfigurationChanged() mCameraDirectionIndex:"+mCameraDirectionIndex);
        ShowPreview(VRShareExpandFileList.get(mFileIndex));
        setCameraIcons(mCameraDirectionIndex);
	}
    @Override
    public void onAttach (Context context){
    	Log.d(LOG_TAG, "onAttach");
        super.onAttach(context);
        // The host must be an AofPlaybackActivity; any other context throws ClassCastException
        // here.
        mCallBack = (AofPlaybackActivity) context;
    }


	/**
	 * Clearing the cached view makes the next onCreateView inflate and regenerate instead of
	 * reusing.
	 */
	public void deleteInstance() {
		mFrgView = null;
	}
	@Override
	public void onClick(View v) {
	
		switch(v.getId()){	   
			// The plain and highlighted icon of a direction both land here. Lens directions use
			// unfold mode 11 and LCD directions 12; the file index is the direction minus one. An
			// existing expand file is decoded straight into the preview; otherwise a SETMODE
			// render is queued and onSaveBitmapDone previews the result.
			case R.id.camera_lens_up:
			case R.id.camera_lens_up_selected:
				mUserSelected = true;
				mShrinkScreenshotSize = true;
				mBmpCompressRatio = 50;
				setCameraIcons(VRSHARE_CAMERA_LENS_UP);
				Log.i(LOG_TAG, "send msg :1 VRSHARE_MSG_SETMODE");
				mCameraDirectionIndex = 1;
				mFileIndex = 0;
				mExpandJpgFilePath = VRShareExpandFileList.get(0);
				mVRShareMsg = VRSHARE_MSG_SETMODE;
				mUnfoldMode = 11;
				mCameraDirectionIndex = VRSHARE_CAMERA_LENS_UP;
				mExpandJpgFilePath = VRShareExpandFileList.get(0);
				if(CheckIfFileExist(mExpandJpgFilePath)){
					ShowPreview(mExpandJpgFilePath);
				}else{
					SendOutMessage(VRSHARE_MSG_SETMODE, 11,VRSHARE_CAMERA_LENS_UP, mExpandJpgFilePath);
				}
				break;
			case R.id.camera_lens_down:
			case R.id.camera_lens_down_selected:
				mUserSelected = true;
				mShrinkScreenshotSize = true;
				mBmpCompressRatio = 50;
				setCameraIcons(VRSHARE_CAMERA_LENS_DOWN);
				Log.i(LOG_TAG, "send msg :2 VRSHARE_MSG_SETMODE");
				mCameraDirectionIndex = 2;
				mFileIndex = 1;
				mExpandJpgFilePath = VRShareExpandFileList.get(1);
				mVRShareMsg = VRSHARE_MSG_SETMODE;
				mUnfoldMode = 11;
				mCameraDirectionIndex = VRSHARE_CAMERA_LENS_DOWN;
				mExpandJpgFilePath = VRShareExpandFileList.get(1);
				if(CheckIfFileExist(mExpandJpgFilePath)){
					ShowPreview(mExpandJpgFilePath);
				}else{
					SendOutMessage(VRSHARE_MSG_SETMODE, 11,VRSHARE_CAMERA_LENS_DOWN, mExpandJpgFilePath);
				}
				break;
			case R.id.camera_lcd_up:
			case R.id.camera_lcd_up_selected:
				mUserSelected = true;
				mShrinkScreenshotSize = true;
				mBmpCompressRatio = 50;
				setCameraIcons(VRSHARE_CAMERA_LCD_UP);
				Log.i(LOG_TAG, "send msg :3 VRSHARE_MSG_SETMODE");
				mCameraDirectionIndex = 3;				
				mFileIndex = 2;
				
				mExpandJpgFilePath = VRShareExpandFileList.get(2);
				mVRShareMsg = VRSHARE_MSG_SETMODE;
				mUnfoldMode = 12;
				mCameraDirectionIndex = VRSHARE_CAMERA_LCD_UP;
				mExpandJpgFilePath = VRShareExpandFileList.get(2);
				if(CheckIfFileExist(mExpandJpgFilePath)){
					ShowPreview(mExpandJpgFilePath);
				}else{
					SendOutMessage(VRSHARE_MSG_SETMODE, 12,VRSHARE_CAMERA_LCD_UP, mExpandJpgFilePath);
				}
				break;
			case R.id.camera_lcd_down:
			case R.id.camera_lcd_down_selected:
				mUserSelected = true;
				mShrinkScreenshotSize = true;
				mBmpCompressRatio = 50;
				setCameraIcons(VRSHARE_CAMERA_LCD_DOWN);
				Log.i(LOG_TAG, "send msg :4 VRSHARE_MSG_SETMODE");
				mFileIndex = 3;
				mExpandJpgFilePath = VRShareExpandFileList.get(3);
				mVRShareMsg = VRSHARE_MSG_SETMODE;
				mUnfoldMode = 12;
				mCameraDirectionIndex = VRSHARE_CAMERA_LCD_DOWN;
				mExpandJpgFilePath = VRShareExpandFileList.get(3);
				if(CheckIfFileExist(mExpandJpgFilePath)){
					ShowPreview(mExpandJpgFilePath);
				}else{
					SendOutMessage(VRSHARE_MSG_SETMODE, 12,VRSHARE_CAMERA_LCD_DOWN, mExpandJpgFilePath);
				}
				break;
			// Switches to share mode before sending, so the next saved render goes to FILL_EXIF.
			// Example: after a tap on LCD up, SETMODE(12, 3, expand_3.jpg) is sent again at
			// quality 90, and the shared file becomes final_3.jpg.
			case R.id.option_ok:
				Log.i(LOG_TAG, "option_ok press");
				mCallBack.IAof_SetActionVRShareSelected(AofPlaybackActivity.ActionVRShareSelected.TOSHARE);
				mShrinkScreenshotSize = false;
				mBmpCompressRatio = 90;
				// With no tap, the default highlight from ShowDefault is matched by forcing
				// direction 1, mode 11 and expand_1.jpg.
				if(!(mUserSelected)){
					Log.i(LOG_TAG, "send msg :1 VRSHARE_MSG_SETMODE");
					mCameraDirectionIndex = 1;	
					mFileIndex=0;
					mExpandJpgFilePath = VRShareExpandFileList.get(0);
					mVRShareMsg = VRSHARE_MSG_SETMODE;
					mUnfoldMode = 11;
					mCameraDirectionIndex = VRSHARE_CAMERA_LENS_UP;
					mExpandJpgFilePath = VRShareExpandFileList.get(0);
				}				
				Log.i(LOG_TAG, "OK press mVRShareMsg:"+mVRShareMsg+" mUnfoldMode:"+mUnfoldMode+" mCameraDirectionIndex:"+mCameraDirectionIndex+" mExpandJpgFilePath:"+mExpandJpgFilePath);
				SendOutMessage(mVRShareMsg,mUnfoldMode,mCameraDirectionIndex, mExpandJpgFilePath);
				break;
			case R.id.vr_goback:
				// Unlike the back key, this leaves the cached view and pending handler work in
				// place.
				mCallBack.GoBackPreviousFragment();
				break;
			default:
				break;
		}
	}
	/**
	 * Binds all views from mFrgView, which must already be inflated; both icon sets of a direction
	 * share the same onClick cases.
	 */
	private void initializeResources(){
		Log.e(LOG_TAG, "initializeResources ");
		mSurfaceView = (FrameLayout) mFrgView.findViewById(R.id.surface_frame_vrshare);
		mCameraLensUp = (ImageView) mFrgView.findViewById(R.id.camera_lens_up);
		mCameraLensUp.setOnClickListener(this);
		mCameraLensDown = (ImageView) mFrgView.findViewById(R.id.camera_lens_down);
		mCameraLensDown.setOnClickListener(this);
		mCameraLcdUp = (ImageView) mFrgView.findViewById(R.id.camera_lcd_up);
		mCameraLcdUp.setOnClickListener(this);
		mCameraLcdDown = (ImageView) mFrgView.findViewById(R.id.camera_lcd_down);
		mCameraLcdDown.setOnClickListener(this);
		
		mCameraLensUpSelect = (ImageView) mFrgView.findViewById(R.id.camera_lens_up_selected);
		mCameraLensUpSelect.setOnClickListener(this);
		mCameraLensDownSelect = (ImageView) mFrgView.findViewById(R.id.camera_lens_down_selected);
		mCameraLensDownSelect.setOnClickListener(this);
		mCameraLcdUpSelect = (ImageView) mFrgView.findViewById(R.id.camera_lcd_up_selected);
		mCameraLcdUpSelect.setOnClickListener(this);
		mCameraLcdDownSelect = (ImageView) mFrgView.findViewById(R.id.camera_lcd_down_selected);
		mCameraLcdDownSelect.setOnClickListener(this);		
		
		mVRSharePreview = (ImageView) mFrgView.findViewById(R.id.vrshare_preview);
		mOK = (Button) mFrgView.findViewById(R.id.option_ok);
		mOK.setOnClickListener(this);
		mVRGoback = (ImageView) mFrgView.findViewById(R.id.vr_goback);
		mVRGoback.setOnClickListener(this);

		mLoadingUI = (RelativeLayout) mFrgView.findViewById(R.id.progressLayout_pb_vrshare);
		mprogressBar1 = (ProgressBar) mFrgView.findViewById(R.id.progressBar1_pb_vrshare);
	}
	/**
	 * Shows all four plain icons and hides all highlighted ones, then shows only the highlighted
	 * icon for position; a value outside 1 to 4 leaves none highlighted.
	 */
	private void setCameraIcons(int position){
		mCameraLensUp.setVisibility(View.VISIBLE);
		mCameraLensDown.setVisibility(View.VISIBLE);
		mCameraLcdUp.setVisibility(View.VISIBLE);
		mCameraLcdDown.setVisibility(View.VISIBLE);
		mCameraLensUpSelect.setVisibility(View.INVISIBLE);
		mCameraLensDownSelect.setVisibility(View.INVISIBLE);
		mCameraLcdUpSelect.setVisibility(View.INVISIBLE);
		mCameraLcdDownSelect.setVisibility(View.INVISIBLE);
		
		switch(position){
			case VRSHARE_CAMERA_LENS_UP:
				mCameraLensUpSelect.setVisibility(View.VISIBLE);
				break;
			case VRSHARE_CAMERA_LENS_DOWN:
				mCameraLensDownSelect.setVisibility(View.VISIBLE);
				break;
			case VRSHARE_CAMERA_LCD_UP:
				mCameraLcdUpSelect.setVisibility(View.VISIBLE);
				break;
			case VRSHARE_CAMERA_LCD_DOWN:
				mCameraLcdDownSelect.setVisibility(View.VISIBLE);
				break;
			default:
				break;
				
		}
	}
	/**
	 * Decodes RawFilePath once just for its size, so the file must be a decodable image. Example:
	 * a 4000x2000 source gives a 2000x500 viewer (mParamShrinkSize) and an mParam of 4000x1000.
	 * The file is then decoded again through the activity at viewer size. The new viewer replaces
	 * whatever the surface frame held, and width goes straight to the viewer constructor (both
	 * callers pass 11).
	 */
	private void CreateVRShareImageView(int width){
		
		String filepath = RawFilePath;
		Log.d(LOG_TAG,"---create CreateVRShareImageView ---");
		Log.i(LOG_TAG,"filepath:"+filepath);
		Log.i(LOG_TAG,"decode bitmap");
		mBitmap = BitmapFactory.decodeFile(filepath);
		mWidthShrinkSize = mBitmap.getWidth()/2;
		mHeightShrinkSize = mBitmap.getHeight()/4;
		mParamShrinkSize = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mParamShrinkSize.width = mWidthShrinkSize;
		mParamShrinkSize.height = mHeightShrinkSize;
		Log.i(LOG_TAG,"	mParamShrinkSize.width:"+mParamShrinkSize.width+ " mParamShrinkSize.height:"+mParamShrinkSize.height);
		
		mWidth = mBitmap.getWidth();
		mHeight = mBitmap.getHeight()/2;
		mParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mParam.width = mWidth;
		mParam.height = mHeight;
		
		mBitmap = mCallBack.IAof_DecodeBitmap(filepath,mWidthShrinkSize,mHeightShrinkSize);
		Log.i(LOG_TAG,"	mParam.width:"+mParam.width+ " mParam.height:"+mParam.height);
		Context context = this.getActivity().getApplicationContext();

		mAofImageViewer = new AofImageViewer(context,width, mBitmap,mRnderCallback,VRShareExpandFileList.get(0),mBmpCompressRatio);
		int texturesize = mAofImageViewer.mRenderer.getGLTextureSize();
		Log.i(LOG_TAG,"texture size:"+texturesize);
		mAofImageViewer.changeSize(mWidthShrinkSize,mHeightShrinkSize);
		// Blocks the calling thread for 50 ms after resizing, before the viewer is attached.
		SystemClock.sleep(50);
		if(mSurfaceView!=null){
			mSurfaceView.removeAllViews();
			Log.d(LOG_TAG,"---add view ---");
			mSurfaceView.addView(mAofImageViewer, mParamShrinkSize);
		}else{
			Log.e(LOG_TAG,"mSurfaceView is null");
		}
		
		
		System.gc();
	}
	
	
	/**
	 * Both branches forward the mode the same way; nothing happens while no viewer exists.
	 */
	private void setExpMode(int exp)
	{
		
		if(mShrinkScreenshotSize){
			if(mAofImageViewer != null){
				
				mAofImageViewer.setExpMode(exp);
			}
		}else{
			if(mAofImageViewer != null){
				mAofImageViewer.setExpMode(exp);
			}
		}
		
	}
	
	/**
	 * Returns the directory part with its trailing separator, trying "/" and then "\\".
	 * "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/", a name with no separator gives "//", and null
	 * gives null.
	 */
	private String GetDir_inFullPath(String FilePath) {
        if (FilePath == null)   return null;

        int   index;
        String  pathdir;


        index = FilePath.lastIndexOf("/");
        if(index <0)
        {
            index = FilePath.lastIndexOf("\\");
            if(index <0)
                pathdir ="//";
            else
                pathdir = FilePath.substring(0, index + 1);
        }
        else
            pathdir = FilePath.substring(0, index + 1);
        return pathdir;
    }	
	/**
	 * Creates the handler only once, so repeated Init calls reuse it; the no-argument Handler
	 * binds to the looper of the thread running Init.
	 */
	private void CreateHandler(){
		if (mHandler != null){
            return;
        }
        else
        {
        	mHandler = new Handler() {
	            public void handleMessage(Message msg) {
	            	super.handleMessage(msg);
	                switch (msg.what) {
	                   // Stores the request in fields so OK and FILL_EXIF can reuse it, then asks
	                   // the viewer to render at the viewer size with the current quality and
	                   // inversion.
	                   case VRSHARE_MSG_SETMODE:
						mVRShareMsg = msg.what;
						mUnfoldMode = msg.arg1;
						 mCameraDirectionIndex = msg.arg2;
						 mExpandJpgFilePath = (String)msg.obj;
						 Log.i(LOG_TAG, "mCameraDirectionIndex:"+mCameraDirectionIndex);
						// Down directions (2 and 4) render inverted, up directions do not.
						if(mCameraDirectionIndex==VRSHARE_CAMERA_LENS_DOWN||mCameraDirectionIndex==VRSHARE_CAMERA_LCD_DOWN){
							mInversed=true;
						}else{
							mInversed=false;
						}
						if(mShrinkScreenshotSize){
							Log.i(LOG_TAG, "set share state to draw .....");
							Log.i(LOG_TAG, "set mode ....");
							mAofImageViewer.vrshare_setting(mExpandJpgFilePath,mBmpCompressRatio,mUnfoldMode,mWidthShrinkSize,mHeightShrinkSize,mInversed);	
						}else{
							Log.i(LOG_TAG, "1 set share state to draw .....");
							Log.i(LOG_TAG, "1 set mode ....");
							mAofImageViewer.vrshare_setting(mExpandJpgFilePath,mBmpCompressRatio,mUnfoldMode,mWidthShrinkSize,mHeightShrinkSize,mInversed);	
						}
						break;
						
	                    // The final name comes from the current direction; for example, direction
	                    // 2 gives VRShare_Dir + "final_2.jpg". The source file, the rendered
	                    // expand file and this destination go to the activity's GenerateNewJPG4VR.
	                    // FINALFILE_READY is queued behind this work, so DoShare runs in a later
	                    // handler pass.
	                    case VRSHARE_MSG_FILL_EXIF:
	                    	mExpandJpgFilePath = (String)msg.obj;
                    		mExifJpgFilePath=RawFilePath;
                    		mFinalJpgFilePath=VRShare_Dir+VRSHARE_FINAL_FILENAME+"_"+mCameraDirectionIndex+".jpg";
                    		Log.i(LOG_TAG, "fill exif eifsrc:" + mExifJpgFilePath+" jpgsrc:"+mExpandJpgFilePath +" dest:"+mFinalJpgFilePath);
                    		mCallBack.GenerateNewJPG4VR(mExifJpgFilePath, mExpandJpgFilePath, mFinalJpgFilePath);  
                    		SendOutMessage(VRSHARE_MSG_FINALFILE_READY,0, 0, null);
	                    	break;
	                    case VRSHARE_MSG_SHOW_PREVIEW:
	                    	String previewFile = (String)msg.obj;
	                    	ShowPreview(previewFile);
	                    	break;
	                    case VRSHARE_MSG_FINALFILE_READY:
		            		DoShare();
	                    	break;
	                    default:
	                        break;
	                }
	            }
	        };
        }
	}
	
	/**
	 * Does nothing when RawFilePath is null. Otherwise it ensures the hidden directory exists and
	 * rebuilds the list, so it holds exactly the four expand paths in direction order.
	 */
	private void CreateVRShareDir()
	{
        if(RawFilePath!=null)
		{
            VRShare_Dir = GetDir_inFullPath(RawFilePath)+".VRShare/";
            Log.i(LOG_TAG," VRShare_Dir:"+VRShare_Dir);

            AofPlaybackActivity.CreateDirIfNotExists(VRShare_Dir);
            VRShareExpandFileList.clear();
            String tmpfile_1 = VRShare_Dir+VRSHARE_EXPAND_FILENAME+"_1.jpg";
            VRShareExpandFileList.add(tmpfile_1);
            String tmpfile_2 = VRShare_Dir+VRSHARE_EXPAND_FILENAME+"_2.jpg";
            VRShareExpandFileList.add(tmpfile_2);
            String tmpfile_3 = VRShare_Dir+VRSHARE_EXPAND_FILENAME+"_3.jpg";
            VRShareExpandFileList.add(tmpfile_3);
            String tmpfile_4 = VRShare_Dir+VRSHARE_EXPAND_FILENAME+"_4.jpg";
            VRShareExpandFileList.add(tmpfile_4);
		}		
	}
	/**
	 * Builds the expand path from mCameraDirectionIndex (4 gives expand_4.jpg) and decodes it at
	 * viewer size.
	 */
	private void ShowPreview()
	{

		String previewfile = VRShare_Dir+VRSHARE_EXPAND_FILENAME+"_"+mCameraDirectionIndex+".jpg";
		Log.i(LOG_TAG,"ShowPreview file:"+previewfile);
		// Compress 
		Bitmap preview_bmp = mCallBack.IAof_DecodeBitmap(previewfile,mWidthShrinkSize,mHeightShrinkSize);
			
		// A null decode result leaves the previous preview in place and only records the failure
		// in bPreviewSuccess.
		if(preview_bmp==null)
		{
			Log.i(LOG_TAG,"bmp is null");
			bPreviewSuccess = false;
			return;
		}
		bPreviewSuccess = true;
		mVRSharePreview.setImageBitmap(preview_bmp);
	}
	/**
	 * Same as the no-argument form but for an explicit path, as used by clicks, the handler and
	 * configuration changes.
	 */
	private void ShowPreview(String file)
	{
		Log.i(LOG_TAG,"ShowPreview file:"+file);
		// Compress 
		Bitmap preview_bmp = mCallBack.IAof_DecodeBitmap(file,mWidthShrinkSize,mHeightShrinkSize);
			
		if(preview_bmp==null)
		{
			Log.i(LOG_TAG,"bmp is null");
			bPreviewSuccess = false;
			return;
		}
		bPreviewSuccess = true;
		mVRSharePreview.setImageBitmap(preview_bmp);
	}
	/**
	 * Drops all queued messages and runnables, which also stops an unfinished pre-generation
	 * chain. It then detaches the viewer from the surface frame and clears the cached view.
	 */
	public void ReleaseFragment()
	{
		Log.i("WWWW","VRShare ReleaseFragment()");
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		if(mSurfaceView !=null)
		{

			mSurfaceView.removeAllViews();
			mSurfaceView =null;
		}

		
		if(mSurfaceView !=null)
		{
			mSurfaceView.removeAllViews();
			mSurfaceView = null;
		}
		if(mVRSharePreview!=null){
			mVRSharePreview = null;
		}
		deleteInstance();
	}

	/**
	 * Clears the root without requesting layout and inflates the layout into it; with a root
	 * given, inflate returns that root, which becomes mFrgView.
	 */
	private void populateViewForOrientation(LayoutInflater inflater,ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mFrgView = inflater.inflate(R.layout.playback_vrshare, viewGroup);

	}
	/**
	 * Reads selection state and share files from the activity. Only the first share file is used,
	 * so a non-null list must be non-empty. A null list leaves RawFilePath and the expand list as
	 * they were.
	 */
	private void Init()
	{

		CreateHandler();

		mIsCameraSelected = mCallBack.IAof_IsCameraSelected();
		mIsPbEnterPhoneMode = mCallBack.IAof_IsPbEnterPhoneMode();		
		Log.i(LOG_TAG, "1 mIsCameraSelected:"+mIsCameraSelected+ " mIsPbEnterPhoneMode:"+mIsPbEnterPhoneMode);
		mCurrentImage_Camera = mCallBack.IAof_GetCurrentImage_Camera();
		mCurrentImage_Phone =   mCallBack.IAof_GetCurrentImage_Phone();

        mAofMediaInfo =mCallBack.GetShareFiles();
        if(mAofMediaInfo!=null) {
            RawFilePath = mAofMediaInfo.get(0).getFilePath();
            Log.i(LOG_TAG,"VR Share RawFilePath:"+RawFilePath);
            CreateVRShareDir();
            // The old viewer reference is dropped here; CreateVRShareImageView makes the new one.
            mAofImageViewer = null;
            mShrinkScreenshotSize = true;
        }
	}

	/**
	 * Requires CreateHandler to have run; each message goes to the end of the handler's queue.
	 */
	private void SendOutMessage (int what, int arg1, int arg2, String obj){
        Message msg = new Message();
        msg.what =what;
        msg.arg1= arg1;
        msg.arg2= arg2;
        msg.obj = obj;

        mHandler.sendMessage(msg);
    }
	private void SendOutMessage (int what, int arg1, int arg2){
        Message msg = new Message();
        msg.what =what;
        msg.arg1= arg1;
        msg.arg2= arg2;

        mHandler.sendMessage(msg);
    }

    /**
     * Blocks the caller for at least time milliseconds by joining a thread that sleeps in 1 ms
     * steps; if the caller is interrupted, only the stack trace is printed.
     */
    public void WaitTime(int time) {
        WaitThread ts = new WaitThread(time);
        try {
            ts.t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Starts its thread in the constructor; counter counts 1 ms sleeps up to millis, and an
	 * interrupt ends the loop early.
	 */
	class WaitThread implements Runnable {
        int counter;
        int millis;
        Thread t;

        WaitThread(int index) {
            millis = index;
            t = new Thread(this);
            t.start();
        }

        public void run() {
            try {

                counter = 0;
                while (counter < millis) {
                    Thread.sleep(1);
                    counter++;
                }
            } catch (InterruptedException e) {

            }
        }
    }
	/**
	 * Switches to share mode, marks the renderer to draw, and renders the last requested direction
	 * again with the stored mode and inversion.
	 */
	private void PrepareFile4Share ()
	{
		Log.i(LOG_TAG,"prepare file 4 share");		
		Log.i(LOG_TAG,"set mode ....");
		mShrinkScreenshotSize = false;
		mBmpCompressRatio = 90;
		mAofImageViewer.mRenderer.SetVRShareDrawState(VRSHARE_DRAWSTATE_TO_DRAW);
		mAofImageViewer.vrshare_setting(mExpandJpgFilePath,mBmpCompressRatio,mUnfoldMode,mWidthShrinkSize,mHeightShrinkSize,mInversed);	
		Log.i(LOG_TAG,"set share state to draw .....");
	}
	/**
	 * Wraps the final JPEG path in a one-item list, sets the action to SHARE and hands the list to
	 * the activity. The notice fragment is opened whether or not a camera is selected.
	 */
	private void DoShare()
	{
		Log.i(LOG_TAG,"DoShare()....");
        ArrayList<AofMediaInfo> mSelectedItems = new ArrayList<AofMediaInfo>();
        AofMediaInfo aofMediaInfo = new AofMediaInfo();
		aofMediaInfo.setFilePath(mFinalJpgFilePath);
		Log.i(LOG_TAG,"share filepath:"+mFinalJpgFilePath);
		mSelectedItems.add(aofMediaInfo);
		mCallBack.IAof_SetActionItemSelected(AofPlaybackActivity.ActionItemSelected.SHARE);
		mCallBack.IAof_AssignSelectedFilesToShare(mSelectedItems);
        if (mIsCameraSelected) {
        	mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_NOTICE);
        }else {
			mCallBack.IAof_AssignSelectedFilesToShare(mSelectedItems);
        	mCallBack.IAof_SwitchFragment(AofPlaybackActivity.FRG_NOTICE);		
        }
		mCallBack.IAof_InvokingBkgndKeepAliveNotificaion(true);		
	}
	/**
	 * Deletes every entry listed in VRShare_Dir, and a missing directory lists as null and is
	 * skipped. Because this runs before the chain, stale expand files cannot pass the click
	 * handlers' existence check.
	 */
	private void DeleteVRShareTempFiles()
	{
		if(VRShare_Dir!=null)
		{
			File file = new File(VRShare_Dir);
			File[] subFile = file.listFiles();

			if(subFile!=null)
			{
				for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) 
				{
					String filename = subFile[iFileLength].getPath();
					
					DeleteFile(filename);

				}
			}
			
		}
	}
	/**
	 * Each ShareIndex runnable renders one direction, with N using expand list index N-1;
	 * ShareIndex1 starts the chain and onSaveBitmapDone posts each next one.
	 */
	Runnable ShareIndex1 = new Runnable() {
		@Override
		public void run() {
			Log.i(LOG_TAG,"Timeout ShareIndex1 !");
			SendOutMessageByIndex(1,VRShareExpandFileList.get(0),false);
		}
	};
	Runnable ShareIndex2 = new Runnable() {
		@Override
		public void run() {
			Log.i(LOG_TAG,"Timeout ShareIndex2 !");
			SendOutMessageByIndex(2,VRShareExpandFileList.get(1),false);
		}
	};
	Runnable ShareIndex3 = new Runnable() {
		@Override
		public void run() {
			Log.i(LOG_TAG,"Timeout ShareIndex3 !");
			SendOutMessageByIndex(3,VRShareExpandFileList.get(2),false);
		}
	};
	Runnable ShareIndex4 = new Runnable() {
		@Override
		public void run() {
			Log.i(LOG_TAG,"Timeout ShareIndex4 !");
			SendOutMessageByIndex(4,VRShareExpandFileList.get(3),false);
		}
	};
	/**
	 * Posted after expand_4 is saved to end the loading state.
	 */
	Runnable ShareHideSpinner = new Runnable() {
		@Override
		public void run() {
			Log.i(LOG_TAG,"Timeout ShareHideSpinner !");
			HideSpinner();
		}
	};
	/**
	 * Highlights lens up and selects direction 1 after pre-generation; mFileIndex is left
	 * unchanged.
	 */
	Runnable ShowDefault = new Runnable() {
		@Override
		public void run() {
			Log.i(LOG_TAG,"Timeout ShowDefault !");
			setCameraIcons(VRSHARE_CAMERA_LENS_UP);
			mCameraDirectionIndex = VRSHARE_CAMERA_LENS_UP;
		}
	};	
	/**
	 * Maps index 1 to 4 to an unfold mode (11 for 1 and 2, 12 for 3 and 4) and to the direction
	 * with the same number; other values keep mode 11 and direction 1. With directview true the
	 * icon highlight follows. Example: index 3 sends SETMODE with arg1 12, arg2 3 and the given
	 * path.
	 */
	private void SendOutMessageByIndex(int index,String filepath,boolean directview){
		int msg = 1;
		int mode = 11;
		int cameradirection = 1;
		switch(index){
			case 1:
				msg = 1;
				mode = 11;
				cameradirection = VRSHARE_CAMERA_LENS_UP;
				Log.i(LOG_TAG, "send msg :1 VRSHARE_MSG_SETMODE");
				break;
			case 2:
				msg = 2;
				mode = 11;
				cameradirection = VRSHARE_CAMERA_LENS_DOWN;
				Log.i(LOG_TAG, "send msg :2 VRSHARE_MSG_SETMODE");
				break;
			case 3:
				msg = 3;
				mode = 12;
				cameradirection = VRSHARE_CAMERA_LCD_UP;
				Log.i(LOG_TAG, "send msg :3 VRSHARE_MSG_SETMODE");
				break;
			case 4:
				msg = 4;
				mode = 12;
				cameradirection = VRSHARE_CAMERA_LCD_DOWN;
				Log.i(LOG_TAG, "send msg :4 VRSHARE_MSG_SETMODE");
				break;
			default:
				Log.i(LOG_TAG, "send msg :1 VRSHARE_MSG_SETMODE");
				break;
		}
		if(directview){
			setCameraIcons(msg);
		}
		mCameraDirectionIndex = cameradirection;
		// The literal 1 is VRSHARE_MSG_SETMODE.
		SendOutMessage(1,mode,cameradirection,filepath);
	
	}

	/**
	 * True exactly when File.exists reports the path present, so a directory of that name also
	 * counts.
	 */
	private boolean CheckIfFileExist(String file)
	{
		File f = new File(file); 
		 if (f.exists())
		 {
		    return true;
		 }else
		 {
		 	return false;
		 }

		
	}
	/**
	 * Shows the loading layout over a fully transparent background with its progress bar visible.
	 */
	private void ShowSpinner() {
		Log.i(LOG_TAG,"ShowSpinner()");
		mLoadingUI
				.setBackgroundColor(0x00000000);
		mprogressBar1.setVisibility(View.VISIBLE);
		mLoadingUI.setVisibility(View.VISIBLE);
	}
	private void HideSpinner() {
		Log.i(LOG_TAG,"HideSpinner()");
		mLoadingUI
				.setBackgroundColor(0x00000000);
		mprogressBar1.setVisibility(View.INVISIBLE);
		mLoadingUI.setVisibility(View.INVISIBLE);
	}
	/**
	 * Deletes only if the path exists; a failure is logged, not reported to the caller.
	 */
	private void DeleteFile(String file)
	{
		File f = new File(file); 
		if (f.exists())
		{
			if(!f.delete())
			{
				 Log.i(LOG_TAG, "delete file:" + file + " fail ");
			}
			else
			{
				 Log.i(LOG_TAG, "delete file:" + file + " success ");

			}
		}
	}
	
	

    
}
