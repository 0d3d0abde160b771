/*
 * Keeps a camera connection alive by sending it a notify command on a timer while the user is
 * active. The timing comes from the camera's power-off and Wi-Fi-off values. All state is static,
 * so every instance shares one timer, one manager and one set of flags, and the constructor
 * replaces the shared manager. KeepAliveRefreshProfileCallback posts a task that marks a renewal
 * pending and requests the profile; a later GetPrivateProfileData call consumes that mark and runs
 * refreshKeepAliveParams. That method derives the interval and limit and starts or removes the
 * timer, while onUserInteraction and the timer task decide each send from the time of the last
 * interaction.
 */
package com.fenveno.aofbase;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenveno.SDK.aofcameralib.AofCamManager;

import java.util.Timer;
import java.util.TimerTask;

public class AofActivity{
	
	private static String LOG_TAG = "[Comm]" + AofActivity.class.getSimpleName();
	private static boolean mIsLogTracing = false;
	private static AofCamManager mCamManager = null;
	
	/**
	 * Period of the timer task in ms; refreshKeepAliveParams replaces it.
	 */
	private static long mKeepAliveInterval = 18*1000; //18s
	/**
	 * Idle time counted in steps of mKeepAliveTimeout while no notification is sent, reset to 0 on
	 * each send.
	 */
	private static long mKeepAliveEclipsedTime = 0;	//ms
	private static long mKeepAliveLimitTime = 0; //ms

	/**
	 * Period used by the current schedule, or -1 when none; createKeepAliveTimer compares it with
	 * mKeepAliveInterval.
	 */
	private static long mKeepAliveTimeout = -1; //ms
	/**
	 * System.nanoTime of the last interaction, or -1 when unset; the timer task never treats the
	 * user as idle while it is -1.
	 */
	private static long mlastInteraction = -1;
	private static Timer mKeepAliveTimer = null;
	
	private static boolean mIsKeepAlive = true;
	private static boolean mIsInvokingRenewingParams = false;
	private static boolean mIsKeepAliveNotificationEnable = false;
	/**
	 * When set, the timer task sends on every tick regardless of idle time, and onUserInteraction
	 * does not send early.
	 */
	private static boolean mIsBackgroundNotifyKeepAlive = false;
	protected static boolean mIsDVmode = true;
	protected static boolean mIsCameraAvailable = false;

	public AofActivity(AofCamManager controller) {
		mCamManager = controller;
	}
    
	@SuppressLint("NewApi")
    public void overrideLollipopPendingFadeTransition(){
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    	}
    }
	
	protected static void InvokingBkgndKeepAliveNotificaion( boolean isEnable){
		
		synchronized (AofActivity.class) {
			
			mIsBackgroundNotifyKeepAlive = isEnable;
			if( mIsLogTracing ) Log.w(LOG_TAG, "... mIsBackgroundNotifyKeepAlive" + " : " + mIsBackgroundNotifyKeepAlive);
		}		
	}

	private static void InvokingRenewingParams(){
		
		synchronized (AofActivity.class) {
			
			mIsInvokingRenewingParams = true;
			if( mIsLogTracing ) Log.w(LOG_TAG, "... mIsInvokingRenewingParams" + " : " + mIsInvokingRenewingParams);
		}
	}
	
	private void createKeepAliveTimer(){
		if( mKeepAliveTimer == null ) {
			mKeepAliveTimer = new Timer();
			if( mIsLogTracing ) Log.w(LOG_TAG, "... new mKeepAliveTimer+");
			mKeepAliveTimeout = -1;
		}
		
		// A new RepeatedTask is scheduled only when the period changed, so repeating a refresh
		// with the same values adds no extra task; the first run starts 1 ms after scheduling.
		if( mKeepAliveTimeout != mKeepAliveInterval ){
			mKeepAliveTimeout = mKeepAliveInterval;
			mKeepAliveTimer.scheduleAtFixedRate( new RepeatedTask(), 1, mKeepAliveTimeout);
			if( mIsLogTracing ) Log.w(LOG_TAG, "... mKeepAliveTimer new schedule:" + mKeepAliveTimeout);
		}
	}
	
	private void removeKeepAliveTimer(){
		if( mKeepAliveTimer != null ) {
			mKeepAliveTimer.cancel();
			mKeepAliveTimer = null;
			
			if( mIsLogTracing ) Log.w(LOG_TAG, "stop mKeepAliveTimer");
		}
		// Also drops any queued send, then resets each flag to its default so the next refresh
		// starts from scratch.
		mMsgHandler.removeCallbacks(mKeepAliveCallback);
		if( mIsLogTracing ) Log.w(LOG_TAG, "remove mKeepAliveTimer");
		mKeepAliveTimeout = -1;
		mlastInteraction = -1;
		mIsKeepAlive = true;
		mIsInvokingRenewingParams = false;
		mIsKeepAliveNotificationEnable = false;
		mIsBackgroundNotifyKeepAlive = false;
	}
	
	private void refreshKeepAliveParams(){
		
		synchronized (AofActivity.class) {
			
			if( mCamManager == null) return ;
			
			int pv = mCamManager.Aof_Camera_GetCurPowerOffValue();
			int wpv = mCamManager.Aof_Camera_GetCurWifiOffValue();
			if( mIsLogTracing ) Log.w(LOG_TAG, "... pv:" + pv + " , wpv:" + wpv);
			
			// When neither value is positive there is nothing to keep alive, and the timer is
			// removed.
			mIsKeepAliveNotificationEnable =  (pv>0 || wpv>0);
			if( mIsLogTracing ) Log.w(LOG_TAG, "... mIsKeepAliveNotificationEnable"+" : "+mIsKeepAliveNotificationEnable);
			
			if( mIsKeepAliveNotificationEnable ){
				// Sends one notification at once, before the new schedule begins.
				mMsgHandler.postDelayed( mKeepAliveCallback, 0);
				mKeepAliveEclipsedTime = 0;

				mIsKeepAlive = true;
				if( mIsLogTracing ) Log.w(LOG_TAG, "... refreshKeepAliveParams(): mMsgHandler post mKeepAliveCallback");
				
				// The interval is a tenth of the smaller non-zero value, at least 10 s, and the
				// limit is that value itself. For example, pv 300 with wpv 0 gives 30000 ms and
				// 300000 ms; pv 60 with wpv 120 gives max(10, 6), so 10000 ms and 60000 ms.
				if( pv == 0){
					mKeepAliveInterval = Math.max( 10, (wpv/10) )*1000;
					mKeepAliveLimitTime = wpv * 1000;
				}else if( wpv == 0){
					mKeepAliveInterval = Math.max( 10, (pv/10) )*1000;
					mKeepAliveLimitTime = pv * 1000;
				}else{
					mKeepAliveInterval = Math.max( 10, Math.min( pv, wpv )/10 ) * 1000; //s to ms
					mKeepAliveLimitTime = Math.min( pv, wpv ) * 1000;
				}
				
				if( mIsLogTracing ) Log.w(LOG_TAG,  "... mKeepAliveInterval"+" : "+mKeepAliveInterval);
				
				createKeepAliveTimer();
			}else{
				removeKeepAliveTimer();
			}
		}
	}
	
	protected void onResume() {
		
		synchronized (AofActivity.class) {
			
			// start with the last interaction dated slightly in the past (ns)
			mlastInteraction = System.nanoTime() - 64771072L;
			
			// Only creates the timer; no task is scheduled until refreshKeepAliveParams runs.
			if( mKeepAliveTimer == null ) {
				mKeepAliveTimer = new Timer();
				if( mIsLogTracing ) Log.w(LOG_TAG, "... new mKeepAliveTimer*");
			}
		}
	}
	
	protected void onDestroy() {
		removeKeepAliveTimer();
	}
	
	
	public void onUserInteraction() {
		
		synchronized (AofActivity.class) {
			
			mlastInteraction = System.nanoTime();
			
			if( mIsLogTracing ) Log.w(LOG_TAG, "... onUserInteraction" + " : " + mlastInteraction);
			
			if( mIsKeepAliveNotificationEnable == true && mIsBackgroundNotifyKeepAlive == false){
				// Sends at once only when the idle count plus one more period reaches the limit,
				// e.g. 270000 counted with a 30000 ms period and a 300000 ms limit; with a smaller
				// count the next tick sees the fresh interaction and sends.
				if( (mKeepAliveEclipsedTime + mKeepAliveTimeout) >= mKeepAliveLimitTime ){
					mMsgHandler.postDelayed( mKeepAliveCallback, 0);
					mKeepAliveEclipsedTime = 0;
					mIsKeepAlive = true;
					if( mIsLogTracing ) Log.w(LOG_TAG, "... onUserInteraction(): mMsgHandler post mKeepAliveCallback");
				}
			}
		}
	}
	
	private class RepeatedTask extends TimerTask {
		private long now = -1;

		public void run() {
			
			if( mIsKeepAliveNotificationEnable ){
				if( mIsBackgroundNotifyKeepAlive ){
					mIsKeepAlive = true;
				}else{
					now = System.nanoTime();
					// Converts ns to ms before comparing with the period; for example, 45 s since
					// the last interaction against a 30000 ms period counts as idle.
					if( mlastInteraction != -1 && ((now - mlastInteraction)/1000/1000 > mKeepAliveTimeout) ){
						mIsKeepAlive = false;
					}else{
						mIsKeepAlive = true;
					}
				}
			} else {
				mIsKeepAlive = false;
			}
			
			// While idle, no notification is sent and each tick adds one period until the count
			// reaches the limit, where it stays; with a 30000 ms period and a 300000 ms limit that
			// takes ten ticks.
			if(mIsKeepAlive){
				mMsgHandler.postDelayed( mKeepAliveCallback, 0);
				mKeepAliveEclipsedTime = 0;
			}else if( mKeepAliveEclipsedTime >= mKeepAliveLimitTime){
				// just stop counting the term
				if( mIsLogTracing ) Log.w(LOG_TAG, "... stop counting mKeepAliveEclipsedTime:" + mKeepAliveEclipsedTime);
			} else {
				mKeepAliveEclipsedTime += mKeepAliveTimeout;				
				if( mIsLogTracing ) Log.w(LOG_TAG, "... go on counting mKeepAliveEclipsedTime:" + mKeepAliveEclipsedTime);
			}
		}  
	}
	
	
	/**
	 * Used here only to post runnables, so handleMessage does nothing; the posted runnables run on
	 * this handler's thread rather than on the timer thread.
	 */
	protected static Handler mMsgHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		
    	}
    };
    
	private static Runnable mKeepAliveCallback = new Runnable(){
 
    	@Override
        public void run() {    		
    		
        	if(mCamManager != null) {
        		if( mIsLogTracing )  Log.w(LOG_TAG, "send keep alive notify cmd to DSC");
        		mCamManager.Aof_Camera_SendAppNotify2DSC(-1879039997);
        	} else {
        		if( mIsLogTracing )  Log.e(LOG_TAG, "... mAofCamController==NULL in mKeepAliveCallback ");
        	}
        	
        	if( mIsLogTracing ) Log.w(LOG_TAG, "mKeepAliveCallback.run()");
        }
    };

    protected static Runnable mRefreshProfileCallback = new Runnable(){
    	
    	@Override
        public void run() {
    		
    		// Marks the renewal pending before requesting the profile, so that
    		// GetPrivateProfileData acts on it.
    		InvokingRenewingParams();
    		if(mCamManager != null) {
    			mCamManager.Aof_Camera_GetPrivateProfile();
    		}
    	}
    };
    
    public void GetPrivateProfileData() {
    	// The flag is cleared before refreshing, so each profile request leads to at most one
    	// refresh.
    	if( mIsInvokingRenewingParams ){
    		
    		mIsInvokingRenewingParams = false;
	    	refreshKeepAliveParams();
    	}
    }
    
    public void KeepAliveRefreshProfileCallback(long delaytime) {
    	
    	// The delay is in ms, as Handler.postDelayed takes it.
    	mMsgHandler.postDelayed( mRefreshProfileCallback, delaytime);
    }
    
    public void KeepAliveonUserInteraction() {
    	
    	onUserInteraction();
    }
}
