/*
 * Confirms a deletion in a dialog that only its two buttons can close, passing the answer to the
 * target fragment through the callback interface taken in onCreate. The Delete button reports yes
 * and Cancel reports no, and each then sets mIsClick. onDismiss reads that flag, so a dismissal
 * that came from neither button is still reported as no, while one that followed a button press
 * adds no second report.
 */
package com.fenveno.playback.frg_imageview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ao.sp360.R;

public class AofFrg_DeleteDlg extends DialogFragment{

	private static final String LOG_TAG =  "[Comm]"	+
			"AofFrg_DeleteDlg";
	public static final String TAG_FRAGMENT_INDEX = 
			"com.fenveno.playback."+AofFrg_DeleteDlg.LOG_TAG;
	private View mFrgView =null;
	private TextView mYesButton = null;
	private TextView mNoButton = null;
	private TextView mDialogText = null;
	private Dialog mAofAlertDialog = null;
	private RelativeLayout mLayout_delete_dlg;
	/**
	 * Starts false and is set true only by the two button listeners, then read in onDismiss.
	 */
	boolean mIsClick=false;

	private IFrg_AofFrg_DeleteDlg mCallBack;
	/**
	 * State codes for UI_Setting; its switch has cases for 1, 2 and 4, so passing 3 changes
	 * nothing.
	 */
	public static final int UI_SHOW_DELETE_DIALOG = 1;
	public static final int UI_SHOW_SPINNER = 2;
	public static final int UI_HIDE_DELETE_DIALOG = 3;
	public static final int UI_HIDE_SPINNER = 4;
	public AofFrg_DeleteDlg() {
		
	}


	public interface IFrg_AofFrg_DeleteDlg {
		public void IFrg_Delete_YesClick();
		public void IFrg_Delete_NoClick();
		public void IFrg_InvokingBkgndKeepAliveNotificaion(boolean enableFlag);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallBack = (IFrg_AofFrg_DeleteDlg)getTargetFragment(); 
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String yesString = null;
		String noString = null;
		String messageString = null;
		AlertDialog.Builder alertDialogBuilder = null;
		{
			messageString = this.getResources().getString(R.string.STR_dialog_delete);
			yesString  = this.getResources().getString(R.string.STR_delete_caps);
			noString = this.getResources().getString(R.string.STR_cancel_caps);
			
			// theme 5: device default light
			alertDialogBuilder = new AlertDialog.Builder(getActivity(),  5);
			alertDialogBuilder.setMessage(messageString);
			alertDialogBuilder.setPositiveButton(yesString, this.mDeleteFileSayYes);
			// The cancel choice sits on the neutral button, not the negative one; its listener
			// reports no.
			alertDialogBuilder.setNeutralButton(noString, this.mDeleteFileSayNo);
			
			mAofAlertDialog = alertDialogBuilder.create();
			mAofAlertDialog.setCanceledOnTouchOutside(false);
			// With cancelling turned off, Back and outside touches do not close the dialog, so the
			// buttons are the normal way out.
			mAofAlertDialog.setCancelable(false);
			mAofAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAofAlertDialog.show();
		}	
		return mAofAlertDialog;
	}				

	private DialogInterface.OnClickListener mDeleteFileSayYes = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Log.i(LOG_TAG,"delete !");
			mCallBack.IFrg_Delete_YesClick();
			mIsClick=true;
		}
	};

	private DialogInterface.OnClickListener mDeleteFileSayNo = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Log.i(LOG_TAG,"cancel delete !");
			mCallBack.IFrg_Delete_NoClick();
			mIsClick=true;
		}
	};

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		Log.d(LOG_TAG, "onAttach");
	}

	
	/**
	 * Requires mFrgView to be non-null; after looking up the text and layout it makes the layout
	 * visible through UI_Setting.
	 */
	private void initializeResources(){
		mDialogText = (TextView)mFrgView.findViewById(R.id.dialogtext);
		mDialogText.setText(R.string.STR_dialog_delete);
		mLayout_delete_dlg=(RelativeLayout)mFrgView.findViewById(R.id.layout_delete_dialog);
		UI_Setting(UI_SHOW_DELETE_DIALOG);
	}
	/**
	 * Both spinner codes hide the delete layout with INVISIBLE, which keeps its space in the
	 * layout, and the show-dialog code makes it visible again.
	 */
	private void UI_Setting(int msg) {
		switch (msg) {
			case UI_SHOW_SPINNER:
				mLayout_delete_dlg.setVisibility(View.INVISIBLE);
				break;
			case UI_SHOW_DELETE_DIALOG:
				mLayout_delete_dlg.setVisibility(View.VISIBLE);
				break;
			case UI_HIDE_SPINNER:
				mLayout_delete_dlg.setVisibility(View.INVISIBLE);
				break;
		}
	}
	public void deleteInstance() {
		mFrgView = null;
	}

	public void ReleaseFragment() {
		deleteInstance();
	}	
	// Dismissing without pressing a button counts as "cancel"
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(!mIsClick){
			// Unlike the button listeners, this path checks for a missing callback before
			// reporting.
			if(mCallBack!=null){
				mCallBack.IFrg_Delete_NoClick();
			}
			mIsClick=false;
		}
		// The host hears about the cancel before the fragment runs its own dismiss handling.
		super.onDismiss(dialog);
	}
}
