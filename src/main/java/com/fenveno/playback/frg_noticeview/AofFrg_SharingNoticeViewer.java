/*
 * Shows a sharing notice inside a fragment whose host activity must implement iAof_Playback, and
 * forwards every button press and status query to that host. onAttach stores the host,
 * onCreateView binds the child views only when the host reports permission OK, and onStart then
 * switches between a "switch network" message and a share prompt based on the host's internet
 * check. showProgressBar and showOptionPrompt post their visibility changes to the UI thread, so
 * the host can call them from other threads.
 */
package com.fenveno.playback.frg_noticeview;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.playback.iAof_Playback;

public class AofFrg_SharingNoticeViewer extends Fragment {

	public static final String TAG = "AofFrg_SharingNoticeViewer";
	
	public static final String TAG_FRAGMENT_INDEX = "com.fenveno.playback.frg_noticeview.AofFrg_SharingNoticeViewer"; 
	
	private iAof_Playback mCallBack = null;
	private View mShareNoticeView = null;
	private RelativeLayout mNoticeLayout = null;
	private RelativeLayout mProgressLayout = null;
	private ImageView mImgSwitchNetwork = null;
	private ImageView mImgShare = null;
	private TextView mTxvSwitchNetwork = null;
	private TextView mTxvShare = null;
	private Button mButtonShareNotice = null;
	/**
	 * Last value returned by IAof_UpdateInternetStatus; it picks which prompt onStart shows and is
	 * passed, inverted, to the cancel handler.
	 */
	private boolean mbInternetAvailable = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mShareNoticeView = inflater.inflate(R.layout.playback_sharing, container, false);
		
		// mCallBack is already set because onAttach runs before onCreateView; when permission is
		// refused only the inflated root is returned and every child field stays null.
		if(mCallBack.IAof_IsPermissionOK())
		{
			mNoticeLayout = (RelativeLayout)mShareNoticeView.findViewById(R.id.notice_layout);
			mProgressLayout= (RelativeLayout)mShareNoticeView.findViewById(R.id.progressbar_layout);

			mImgSwitchNetwork = (ImageView)mShareNoticeView.findViewById(R.id.switch_network_image);
			mImgShare = (ImageView)mShareNoticeView.findViewById(R.id.share_image);

			mTxvSwitchNetwork = (TextView)mShareNoticeView.findViewById(R.id.switch_network_message);
			mTxvShare = (TextView)mShareNoticeView.findViewById(R.id.share_message);
			
			((Button) mShareNoticeView
					.findViewById(R.id.option_setting))
					.setOnClickListener(new View.OnClickListener() {
		            	@Override
		                public void onClick(View v) { 
		            		mCallBack.IAof_OptionSetting();
		            	}
		            });

			mButtonShareNotice = (Button) mShareNoticeView.findViewById(R.id.option_share);
			
			mButtonShareNotice.setOnClickListener(new View.OnClickListener() {
		            	@Override
		                public void onClick(View v) {
		            		mCallBack.IAof_OptionShare();
		            	}
		            });
			
			((Button) mShareNoticeView.findViewById(R.id.option_cancel)).setOnClickListener(
					new View.OnClickListener() {
		            	@Override
		                public void onClick(View v) {
		            		// Passes the inverse of the last internet check, so cancelling while
		            		// offline sends true.
		            		mCallBack.IAof_OptionCancel(!mbInternetAvailable);
		            	}
		            });
			
			// Runs after all three listeners are attached, so the host can rely on the buttons
			// being wired.
			mCallBack.IAof_InitNoticeView();
		}
		
		return mShareNoticeView;
	}	
		
	@Override
	public void onAttach(Context activity) {
		
		super.onAttach(activity);
		// Fails fast at attach time so later calls through mCallBack never hit a host of the wrong
		// type.
		if(activity instanceof iAof_Playback)
			mCallBack = (iAof_Playback) activity;
		else
			throw new ClassCastException(activity.toString() + " must implement iAof_Playback");
		
		Log.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// A null mButtonShareNotice means onCreateView skipped binding, so the prompt views must
		// not be touched.
		if(mCallBack.IAof_IsPermissionOK() && mButtonShareNotice != null)
		{
			// The share prompt is hidden before resuming, the status is then queried without
			// forcing, and the prompt is shown only if the host reports the internet as available.
			showOptionPrompt(false);
			mCallBack.IAof_ResumeShareNotice();
			updateOnlineStatus(false);
			showOptionPrompt(mbInternetAvailable);
		}
	
		Log.d(TAG, "onStart");
	}

	/**
	 * Swaps the notice layout and the progress layout; each view is null-checked, so this is a
	 * no-op on views that were never bound.
	 */
	public void showProgressBar(boolean show)
	{
		if (show)
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{                  
					if(mNoticeLayout != null)
						mNoticeLayout.setVisibility(View.INVISIBLE);
					if(mProgressLayout != null)
					    	mProgressLayout.setVisibility(View.VISIBLE);
				}

			});
		}
		else
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{  
					if(mNoticeLayout != null)
						mNoticeLayout.setVisibility(View.VISIBLE);
					if(mProgressLayout != null)
						mProgressLayout.setVisibility(View.INVISIBLE);
				}

			});
		}
	}

	/**
	 * Unlike showProgressBar, this touches the views without null checks, so it expects
	 * onCreateView to have bound them (permission OK).
	 */
	public void showOptionPrompt(boolean show) 
	{
		if (show) 
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{  
					mTxvSwitchNetwork.setVisibility(View.GONE);
					mImgSwitchNetwork.setVisibility(View.GONE);
					mImgShare.setVisibility(View.VISIBLE);
					mTxvShare.setVisibility(View.VISIBLE);
					mButtonShareNotice.setVisibility(View.VISIBLE);
				}

			});
		} 
		else 
		{
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					mButtonShareNotice.setVisibility(View.GONE);
					mImgShare.setVisibility(View.GONE);
					mTxvShare.setVisibility(View.GONE);
					mTxvSwitchNetwork.setVisibility(View.VISIBLE);
					mImgSwitchNetwork.setVisibility(View.VISIBLE);
				}

			});
		}
	}
	
	/**
	 * force is passed straight to the host; onStart uses false.
	 */
	private void updateOnlineStatus(boolean force)
	{
		mbInternetAvailable = mCallBack.IAof_UpdateInternetStatus(force);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		Log.d(TAG, "onResume");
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
	}

	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		Log.d(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		
		super.onDetach();
		Log.d(TAG, "onDetach");
	}
	
	/**
	 * Clears only the root view reference; the child view fields and the host reference stay set.
	 */
	public void deleteInstance()
	{
		mShareNoticeView = null;
	}
	
	public void ReleaseFragment()
	{
		deleteInstance();
	}
	
}
