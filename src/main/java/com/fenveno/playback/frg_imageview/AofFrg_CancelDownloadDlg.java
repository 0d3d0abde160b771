/*
 * Asks the user whether to stop a running download, in a dialog that cannot be closed by touching
 * outside it or by the default Back handling. Building the dialog tells the host to pause the
 * download. The host is the target fragment, cast to the callback interface in onCreate, so it
 * must be set and must implement that interface before onCreateDialog runs. Yes, or releasing
 * Back, sets the cancel flag and reports yes, leaving the pause in place; No clears the pause and
 * reports no.
 */
package com.fenveno.playback.frg_imageview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ao.sp360.R;

public class AofFrg_CancelDownloadDlg extends DialogFragment implements View.OnClickListener, View.OnTouchListener{
	
	/**
	 * Built from LOG_TAG declared below; that is a compile-time constant, so this forward
	 * reference still gets the full text.
	 */
	public static final String TAG_FRAGMENT_INDEX = 
			"com.fenveno.playback."+AofFrg_CancelDownloadDlg.LOG_TAG; 
	private static final String LOG_TAG =  "[Comm]"+
			"AofFrg_CancelDownloadDlg";
	private View mFrgView =null;
	private TextView mYesButton = null;
	private TextView mNoButton = null;
	private TextView mDialogText = null;
	private Dialog mAofAlertDialog = null;
	private  IFrg_AofFrg_CancelDownloadDlg mCallBack = null;
	public interface IFrg_AofFrg_CancelDownloadDlg {
		public void IFrg_CancelDownload_NoClick();
		public void IFrg_CancelDownload_YesClick();
		public void IFrg_InvokingBkgndKeepAliveNotificaion(boolean enableFlag);
		public void IFrg_SetDownloadPause(boolean flag);
		public void IFrg_SetDownloadCancel(boolean flag);  
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the target fragment does not implement the
		// interface, and gives null if no target was set.
		mCallBack = (IFrg_AofFrg_CancelDownloadDlg)getTargetFragment(); 
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The pause starts as soon as the dialog is built; only the No paths call
		// IFrg_SetDownloadPause(false) again.
		this.mCallBack.IFrg_SetDownloadPause(true);
		String yesString = null;
		String noString = null;
		String messageString = null;
		AlertDialog.Builder alertDialogBuilder = null;
		{
			messageString = this.getResources().getString(R.string.STR_dialog_cancel_downloading);
			yesString  = this.getResources().getString(R.string.STR_yes_caps);
			noString = this.getResources().getString(R.string.STR_no_caps);
			// theme 5: device default light
			alertDialogBuilder = new AlertDialog.Builder(getActivity(),5);
			alertDialogBuilder.setMessage(messageString);
			alertDialogBuilder.setPositiveButton(yesString, this.mCancelDownloadSayYes);
			alertDialogBuilder.setNeutralButton(noString, this.mCancelDownloadSayNo);
			mAofAlertDialog = alertDialogBuilder.create();
			mAofAlertDialog.setCanceledOnTouchOutside(false);
			mAofAlertDialog.setCancelable(false);
			mAofAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog is shown here, inside onCreateDialog, and the key listener is attached
			// only afterwards.
			mAofAlertDialog.show();
			// Back key acts like "yes": the download is cancelled
			mAofAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Reacting only to the release of an uncancelled press makes one Back press
					// fire once; the down event returns false and falls through.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
						mCallBack.IFrg_SetDownloadCancel(true);
						mCallBack.IFrg_CancelDownload_YesClick();
						dialog.cancel();
						Log.i(LOG_TAG,"AofFrg_CancelDownloadDlg KEYCODE_BACK");
						return true;
					}
					return false;
				}
			});	
		
		}
		
		return mAofAlertDialog;
	
	}				

	/**
	 * Sets the cancel flag before reporting yes and leaves the pause flag true.
	 */
	private DialogInterface.OnClickListener mCancelDownloadSayYes = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Log.i(LOG_TAG,"cancel download !");
			mCallBack.IFrg_SetDownloadCancel(true);
			mCallBack.IFrg_CancelDownload_YesClick();
		}
	};
	private DialogInterface.OnClickListener mCancelDownloadSayNo = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Log.i(LOG_TAG,"keep downloading !");
			mCallBack.IFrg_SetDownloadPause(false);
			mCallBack.IFrg_CancelDownload_NoClick();
		}
	};
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Log.d(LOG_TAG, "onAttach");
	}
	
	
	/**
	 * Handles views with the yes and no ids, doing what the dialog buttons do and then dismissing
	 * the fragment; other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.yes:
				mCallBack.IFrg_SetDownloadCancel(true);
				mCallBack.IFrg_CancelDownload_YesClick();
				this.dismiss();
				break;
			case R.id.no:
				mCallBack.IFrg_SetDownloadPause(false);
				mCallBack.IFrg_CancelDownload_NoClick();
				this.dismiss();
				break;
		}
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Paints the touched view opaque red while pressed and back to 0, fully transparent, on
		// release; returning false leaves the event for click handling.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(0xFFFF0000);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(0);
				break;
		}
		return false;
	}
	/**
	 * Needs mFrgView to be non-null, since findViewById is called on it directly.
	 */
	private void initializeResources(){
		mDialogText = (TextView)mFrgView.findViewById(R.id.dialogtext);
		mDialogText.setText(R.string.STR_dialog_cancel_downloading);
	}
	
	public void deleteInstance() {
		mFrgView = null;
	}

	/**
	 * Only clears the held view reference; the dialog and callback stay as they are.
	 */
	public void ReleaseFragment() {
		deleteInstance();
	}	
	
}
