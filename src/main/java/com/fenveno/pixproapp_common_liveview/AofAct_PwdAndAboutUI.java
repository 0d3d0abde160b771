/*
 * An activity that hosts either a change-password fragment or an about fragment in one container
 * and passes data between that fragment and the shared camera manager. On each start it takes the
 * camera manager, registers its message handler and checks whether the camera has finished
 * booting. If it has not, it shows a black loading overlay and arms a 30 second timeout that ends
 * the screen with a result code. When IAof_SendDateTimeOk arrives, it cancels the timeout and
 * pushes either the private profile to the password fragment or the firmware version to the about
 * fragment. Fragments call in through request_ActivityToDo and register themselves with
 * registLVCallBack or registerNotifyListener, and onStop undoes the registrations and clears
 * pending posts.
 */
package com.fenveno.pixproapp_common_liveview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ao.sp360.R;
import com.fenveno.SDK.aof_nfc.Ao_Dsc_Info;
import com.fenveno.SDK.aof_nfc.Ao_Nfc_Manager;
import com.fenveno.SDK.aofcameralib.AofCamManager;
import com.fenveno.SDK.aofcameralib.Aof_ParaInfo;
import com.fenveno.aofapplication.Aof_Application;
import com.fenveno.aofbase.Aof_BaseActivity;
import com.fenveno.pixproapp_common_liveview.frg_about.AofFrg_AboutUI;
import com.fenveno.pixproapp_common_liveview.frg_about.AofFrg_AboutUI_new;
import com.fenveno.pixproapp_common_liveview.frg_about.IActivityNotification;
import com.fenveno.pixproapp_common_liveview.frg_changepwd.AofFrg_ChangePassword;
import com.fenveno.playback.AofPlaybackActivity;
import com.fenveno.utility.Bug5497Workaround;

/*
    Shows either the change password UI or the about UI,
    chosen by the request code passed in the intent.
 */
public class AofAct_PwdAndAboutUI extends Aof_BaseActivity implements IAofLvCallback, IRequest_ActivityToDo,
        Bug5497Workaround.SoftKeyboardVisibilityChangeListener,
        AofFrg_AboutUI.IAbout_Callback, AofFrg_AboutUI_new.IAbout_Callback{
    /**
     * Prefix for every log line written by this activity.
     */
    final String TAG = "[AofAct_PwdAndAboutUI] ";
    Context mContext;
    private AofCamManager mAofCamManager = null;
    /**
     * Fragment tags; the about tag is looked up again in onBackPressed to decide who handles the
     * back key.
     */
    private final String TAG_AofAct_changePwdUI = "aof.AofActivity_change.password.UI";
    private final String TAG_AofAct_aboutUI = "aof.aofActivity_about_UI";

    /**
     * Set by registLVCallBack and cleared by unRegistLVCallBack; while it is null,
     * Aof_UpdateUI_PrivateProfile sends nothing.
     */
    private IRequest_FragmentToDo mFrgCallback = null;
    private Aof_Application mAofApp = null;

    private AofMsgHandler mAofMsgHandler = null;

    private RelativeLayout mLoadingUI = null;
    private ProgressBar mprogressBar1 = null;
    private Handler mInternalMsgHandler = null;
    /**
     * Set true only when Aof_InitRemoteDeviceCommunication finds the camera already booted, and
     * reset in onStop; it gates the profile request 0x80000B03 and getFWVersion.
     */
    boolean mIsBootOK = false;

    // about UI and change password UI (40961 = change password, 40962 = about)
    private int mCurShowUI = 40961;
    /**
     * 30 * 1000 = 30000 ms, the delay before mAof_CheckInitState treats the boot as failed.
     */
    final long TimeOut_BootFlow = 30*1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the screen on while this UI is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.pixproapp_common_pwd_main);

        Aof_LogCat.lifeCycle_Log(TAG, "onCreate ..");
        mContext = this;
        mAofMsgHandler = new AofMsgHandler();
        mInternalMsgHandler = new Handler();
        mAofApp = m_AofApplication_Base;
        mLoadingUI = (RelativeLayout) findViewById(R.id.progressLayout);
        mprogressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        // A missing extra gives 40961 (password UI); any other value, not just 40962, takes the
        // about branch, but IAof_SendDateTimeOk only notifies for 40961 or 40962.
        mCurShowUI = getIntent().getIntExtra("Aof_RequestCode_Key", 40961);
        if(mCurShowUI == 40961) {
            // Create change password fragment
            Aof_LogCat.flow_e(TAG, "onCreate .. show change password UI");
            FragmentManager fgMgr = getSupportFragmentManager();
            FragmentTransaction transaction = fgMgr.beginTransaction();
            transaction.replace(R.id.pixproapp_pwd_container, new AofFrg_ChangePassword(), TAG_AofAct_changePwdUI);
            transaction.commit();
            // The soft keyboard listener is only installed for the password UI, the screen with
            // text input; both listener callbacks here are empty.
            Bug5497Workaround.assistActivity(this); // SoftKeyBoard resize problem.
            Bug5497Workaround.setOnSoftKeyboardVisibilityChangeListener(this);
        }
        else {
            // About UI
            Aof_LogCat.flow_e(TAG, "onCreate .. show about UI");
            FragmentManager fgMgr = getSupportFragmentManager();
            FragmentTransaction transaction = fgMgr.beginTransaction();
            transaction.replace(R.id.pixproapp_pwd_container, new AofFrg_AboutUI_new(), TAG_AofAct_aboutUI);
            transaction.commit();
        }
    }
    @Override
    protected void onDestroy() {
        Aof_LogCat.lifeCycle_Log(TAG, "onDestroy ..");
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Aof_LogCat.lifeCycle_Log(TAG, "onNewIntent ..");
        // Only NDEF tag intents are handled, and only while a camera manager is held, so a tag
        // read between onStop and onStart is ignored. A tag whose SSID differs from the connected
        // one ends the screen and returns the tag intent with code 45057.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            if(mAofCamManager != null) {
                Ao_Nfc_Manager aof_nfc_helper = new Ao_Nfc_Manager();
                Ao_Dsc_Info aof_dsc_info = aof_nfc_helper.Ao_GetTagInfo(intent);
                if (!(mAofCamManager.Aof_getConnectedSSID().equals(aof_dsc_info.Dsc_SSID))) {
                    setResult(45057, intent);
                    finish();
                }
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        Aof_LogCat.lifeCycle_Log(TAG, "onPause ..");
        // Broadcasting stops only when Wi-Fi is connected and the camera has not finished booting;
        // otherwise pausing changes nothing.
        if (mAofCamManager != null && mAofCamManager.Aof_IsWiFiConnected() == true) {
            if(mAofCamManager.Aof_CameraIsBootupFinish() == false) {
                // Because connecting device, stop to send boardcast
                mAofCamManager.Aof_StopBroadcast();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Aof_LogCat.lifeCycle_Log(TAG, "onResume ..");
    }
    @Override
    protected void onStart() {
        super.onStart();
        Aof_LogCat.lifeCycle_Log(TAG, "onStart ..");
        // Fetched again on every start because onStop sets the field to null.
        mAofCamManager = mCamManager_Base;
        // Without permission no handler is registered and no boot check runs, so no timeout is
        // armed and the loading overlay is not shown.
        if(IsPermissionOK(AofPlaybackActivity.class.getName())) {
            Aof_ReSetStateBar();
            mAofMsgHandler.toRegisterCallback(this);
            Aof_InitRemoteDeviceCommunication();     // Force to refresh private data
        }
    }
    @Override
    protected void onStop() {
        Aof_LogCat.lifeCycle_Log(TAG, "onStop ..");
        super.onStop();
        // Unregistering from the manager and removing the internal posts comes first, so the boot
        // timeout cannot finish the activity after it has stopped. The flag and overlay are reset
        // so the next onStart runs the boot check again from scratch.
        AofCamManager.MsgHandler_UnRegister(mAofMsgHandler);
        mInternalMsgHandler.removeCallbacksAndMessages(null);
        mAofMsgHandler.unRegisterCallback();
        mAofMsgHandler.removeCallbacksAndMessages(null);
        mAofCamManager = null;
        Aof_HideLoadingUI();
        mIsBootOK = false;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }
    /**
     * Decides whether the camera is ready. Three cases wait: no manager, an app not yet in the
     * foreground with an inactive camera, or a camera still booting. Each shows the overlay and
     * arms the timeout, which IAof_SendDateTimeOk later cancels. With zero devices it only logs,
     * arming nothing.
     */
    private void Aof_InitRemoteDeviceCommunication() {
        // The message handler is not registered in this case, so only the timeout can end the
        // wait.
        if (mAofCamManager == null) {
            Aof_LogCat.flow_d(TAG, "Camera Manager not initial ..");
            mInternalMsgHandler.postDelayed(mAof_CheckInitState, TimeOut_BootFlow);
            Aof_ShowLoadingUIWithBg();
            return;
        }
        AofCamManager.MsgHandler_Register(mAofMsgHandler);
        // Waits only when both hold: the app is not already in the foreground and the camera is
        // not active.
        if ((!mAofApp.IsAppAlreadyInForeground()) && (!mAofCamManager.Aof_CameraIsActived())) {
            Aof_ShowLoadingUIWithBg();
            mInternalMsgHandler.postDelayed(mAof_CheckInitState, TimeOut_BootFlow);
            return;
        }

        if(AofCamManager.Aof_GetDeviceCount() > 0)
        {
            // When boot is already finished, the ready callback is invoked directly instead of
            // waiting for a message.
            if(mAofCamManager.Aof_CameraIsBootupFinish()) {
                IAof_SendDateTimeOk();
                mIsBootOK = true;
            }
            else {
                mInternalMsgHandler.postDelayed(mAof_CheckInitState, TimeOut_BootFlow);
                Aof_ShowLoadingUIWithBg();
            }
        }
        else {
            Aof_LogCat.flow_e(TAG, "Aof_InitRemoteDeviceCommunication, No Device connect");
        }
    }
    /**
     * Fires only if neither IAof_SendDateTimeOk nor onStop removed it first, and then leaves
     * through the disconnect path with result 45057.
     */
    Runnable mAof_CheckInitState = new Runnable() {
        @Override
        public void run() {
            Aof_LogCat.flow_e(TAG, "Boot Time out !!!");
            IAof_DeviceDisconnect();
        }
    };

    /**
     * 0xFF000000 is opaque black in ARGB, so the overlay hides the fragment beneath it while
     * loading.
     */
    private void Aof_ShowLoadingUIWithBg() {
        mLoadingUI.setBackgroundColor(0xFF000000);
        mprogressBar1.setVisibility(View.VISIBLE);
        mLoadingUI.setVisibility(View.VISIBLE);
    }
    private void Aof_ReSetStateBar() {
    }
    /**
     * Only the layout is hidden; the progress bar keeps its visibility, and
     * Aof_ShowLoadingUIWithBg sets both again.
     */
    private void Aof_HideLoadingUI() {
        mLoadingUI.setVisibility(View.GONE);
    }
    // Cmd ID 0 collects every item; 1 = password, 2 = camera power off, 3 = WiFi power off.
    private Bundle Aof_GetPrivateProfileInfo(int cmdID) {
        // The command ID is always stored, so the receiver can tell which keys to expect.
        Bundle data = new Bundle();
        data.putInt("aofFrg.privateprofile.id", cmdID);
        // The cases fall through on purpose. For ID 0 the power-off block skips its return, falls
        // into the Wi-Fi block, then into case 1, which adds the password and returns, so all
        // three groups are filled. IDs 2, 3 and 1 each return after their own group, and an
        // unknown ID returns a bundle holding only the ID.
        switch (cmdID) {
            case 0:
            case 2:
            {
                Aof_ParaInfo para = mAofCamManager.Aof_Camera_GetPowerSavingInfo();
                // Current_Value is cast to int to fit the int key, while the item list stays a
                // long array.
                data.putInt("aofFrg.privateprofile.poweroff.value", (int) para.Current_Value);
                data.putInt("aofFrg.privateprofile.poweroff.count", para.item_count);
                data.putLongArray("aofFrg.privateprofile.poweroff.itemlist", para.Para_Value_List);
                if(cmdID != 0)
                    return data;
            }
            case 3: {
                Aof_ParaInfo para = mAofCamManager.Aof_Camera_GetWifiPowerSavingInfo();
                data.putInt("aofFrg.privateprofile.wifipoweroff.value", (int) para.Current_Value);
                data.putInt("aofFrg.privateprofile.wifipoweroff.count", para.item_count);
                data.putLongArray("aofFrg.privateprofile.wifipoweroff.itemlist", para.Para_Value_List);
                if(cmdID != 0)
                    return data;
            }
            case 1:
                data.putString("aofFrg.privateprofile.pwd", mAofCamManager.Aof_Camera_GetPassword());
                return data;
            default:
                Aof_LogCat.data_e(TAG, "Unknow Private Profile Cmd ID");
                return data;
        }
    }
    /**
     * The overlay stays up until IAof_SetPrivateProfileOK hides it and closes the screen. value
     * must not be null, and String.getBytes uses the platform default charset to encode it.
     */
    private void Aof_DevicePrivateProfileUpdate_PWD(String value) {
        Aof_ShowLoadingUIWithBg();
        mAofCamManager.Aof_getConnectedSSID();
        mAofCamManager.Aof_getConnectedBSSID();
        mAofCamManager.Aof_Camera_SetPrivateProfile(value.getBytes());
    }
    private void Aof_BackToLv() {
        finish();
    }
    /**
     * Request 19 carries the profile bundle to the registered fragment; nothing is built if no
     * fragment has registered.
     */
    private void Aof_UpdateUI_PrivateProfile(int cmdID) {
        if(mFrgCallback != null) {
            Bundle data = Aof_GetPrivateProfileInfo(cmdID);
            mFrgCallback.requestToDo(19, data, null);
        }
    }
    private void Aof_Disconnect()
    {
        // Unlike the NFC path in onNewIntent, no intent is attached to this result.
        setResult(45057);
        finish();
    }
    @Override
    public void IAof_DeviceDisconnect() {
        Aof_Disconnect();
    }
    @Override
    public void IAof_DeviceConnect() {

    }
    @Override
    public void IAof_SendDateTimeOk() {
        Aof_LogCat.flow_e(TAG, "IAof_SendDateTimeOk");
        // Cancels the pending boot timeout so it cannot end the screen once the camera is ready.
        mInternalMsgHandler.removeCallbacks(mAof_CheckInitState);

        if(mCurShowUI == 40961)
            Aof_UpdateUI_PrivateProfile(0);
        else if(mCurShowUI == 40962) {
            // If the about fragment has not registered yet, no push happens; it can still ask for
            // the version through getFWVersion.
            if (mAboutCallback != null)
                mAboutCallback.notifyFWVersion(Aof_getFWVersion());
        }
        Aof_HideLoadingUI();
    }
    @Override
    public void IAof_SetFocusOK() {

    }
    @Override
    public void IAof_SetFocusAction() {

    }
    @Override
    public void IAof_FormatSDCarkOK() {

    }
    @Override
    public void IAof_SetModeOK() {

    }
    @Override
    public void IAof_StartSessionOK() {

    }
    @Override
    public void IAof_SetAAROK() {

    }
    @Override
    public void IAof_GetAAROK() {

    }
    @Override
    public void IAof_UpdateDeviceStatus(int devId) {

    }
    @Override
    public void IAof_UpdateDevicePara(int devId) {

    }
    @Override
    public void IAof_CaptureAck_Ready() {

    }
    @Override
    public void IAof_CaptureAck_Action() {

    }
    @Override
    public void IAof_CaptureAck_Final() {

    }
    @Override
    public void IAof_RecordAck_Ready() {

    }
    @Override
    public void IAof_RecordAck_Action() {

    }
    @Override
    public void IAof_RecordAck_Final() {

    }
    @Override
    public void IAof_CameraRecActionFinal() {

    }
    @Override
    public void IAof_CameraCapActionFinal() {

    }
    @Override
    public void IAof_SetLensOK() {

    }
    @Override
    public void IAof_GetDeviceParaOK(int devId) {

    }
    @Override
    public void IAof_SetPassWordOK() {

    }
    @Override
    public void IAof_GetDeviceStateOK() {

    }
    @Override
    public void IAof_SetPowerOffOK() {

    }
    @Override
    public void IAof_ResetDeviceOK() {

    }
    @Override
    public void IAof_GetDeviceKeyOK() {

    }
    @Override
    public void IAof_GetPrivateProfileOK() {

    }
    @Override
    public void IAof_SetPrivateProfileOK() {
        // The new password is stored under the camera SSID in "pixprosp360", as the live view
        // stores it, and the screen returns.
        SharedPreferences.Editor mEditor = getSharedPreferences("pixprosp360", Context.MODE_PRIVATE).edit();
        // The password is read back from the manager after the update, and commit writes
        // synchronously so the value is stored before the screen returns.
        mEditor.putString(mAofCamManager.Aof_getSSID(), mAofCamManager.Aof_Camera_GetPassword());
        mEditor.commit();
        Aof_HideLoadingUI();
        Aof_BackToLv();
    }
    @Override
    public void IAof_CameraSystemBusy() {

    }
    @Override
    public void IAof_CameraSystemDisFull() {

    }
    @Override
    public void IAof_CameraCmdError() {

    }
    @Override
    public void IAof_CameraSystemMsg(int msg) {
        // Logged in hex here, while the default branch logs the same value in signed decimal, for
        // example 0x90000000 as -1879048192.
        Aof_LogCat.flow_i(TAG, "IAof_CameraSystemMsg >> " + Integer.toHexString(msg));
        switch (msg) {
            // Known codes show a localized toast, the listed codes are ignored, 0x9000001A ends
            // the screen through the disconnect path, and any other code is only logged.
            case 0x90000010:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_outofbattery), Toast.LENGTH_SHORT).show();
                break;
            case 0x90003001:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_device_temp_high), Toast.LENGTH_SHORT).show();
                break;
            case 0x9000001D:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_sdcard_lowspeed), Toast.LENGTH_SHORT).show();
                break;
            case 0x90000002:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_sdcard_full), Toast.LENGTH_SHORT).show();
                break;
            case 0x90000003:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_nanad_full), Toast.LENGTH_SHORT).show();
                break;
            case 0x90000001:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_sdcard_error), Toast.LENGTH_SHORT).show();
                break;
            case 0x9000001C:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_recording_time_limitation), Toast.LENGTH_SHORT).show();
                break;
            case 0x90000004:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_sdcard_protected), Toast.LENGTH_SHORT).show();
                break;
            case 0x90000005:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_folder_toomany), Toast.LENGTH_SHORT).show();
                break;
            // Messages that need no action here
            case 0x90000006:
            case 0x90000007:
            case 0x90000008:
            case 0x90000009:
            case 0x9000000A:
            case 0x9000000B:
            case 0x9000000C:
            case 0x9000000D:
            case 0x9000000E:
            case 0x9000000F:
            case 0x90000011:
            case 0x90000012:
            case 0x90000014:
            case 0x90000019:
            case 0x9000001B:
            case 0x9000001F:
            case 0x90000023:
                break;
            case 0x9000001A:
                IAof_DeviceDisconnect();
                break;
            case 0x90001001:
                Toast.makeText(mContext, getResources().getString(R.string.STR_notice_sdcard__unformatted), Toast.LENGTH_SHORT).show();
                break;
            case 0x90000020:
                // These four toasts use fixed English text instead of string resources.
                Toast.makeText(mContext, "FW Update Success", Toast.LENGTH_SHORT).show();
                break;
            case 0x90000021:
                Toast.makeText(mContext, "FW Update Fail", Toast.LENGTH_SHORT).show();
                break;
            case 0x90000022:
                Toast.makeText(mContext, "Error High FPS", Toast.LENGTH_SHORT).show();
                break;
            case 0x9000001E:
                Toast.makeText(mContext, "Size limit", Toast.LENGTH_SHORT).show();
                break;
            case 0x90002001:
            case 0x90002002:
            case 0x90002003:
            case 0x90003002:
            case 0x90003003:
                break;
            default:
                Aof_LogCat.data_e(TAG, "Unknow Camera System Msg >> " + msg);
                break;
        }
    }
    @Override
    public void registLVCallBack(IRequest_FragmentToDo frgCallbackHandler) {
        // One slot only: a second registration replaces the first.
        mFrgCallback = frgCallbackHandler;
    }
    @Override
    public void unRegistLVCallBack(IRequest_FragmentToDo frgCallbackHandler) {
        // The argument is not compared, so any unregister call clears the current fragment.
        mFrgCallback = null;
    }
    @Override
    public Bundle request_ActivityToDo(int actionCmdId, Bundle actionData, Object UserData) {
        // Every command returns null except a profile request made after boot, which returns the
        // full profile of ID 0.
        switch (actionCmdId) {
            case 0x80000B03:
                // Get private profile info
                Aof_LogCat.flow_e(TAG, "mIsBootOK : " + mIsBootOK);
                // Before boot is confirmed the caller gets null and must wait for request 19
                // pushed by IAof_SendDateTimeOk.
                if(mIsBootOK)
                    return Aof_GetPrivateProfileInfo(0);
                return null;
            case 0x80000017:
                // Set new password
                Aof_DevicePrivateProfileUpdate_PWD(actionData.getString("aofFrg.privateprofile.pwd"));
                return null;
            case 0x800000AC:
                // Back button pressed
                Aof_BackToLv();
                return null;
            default:
                return null;
        }
    }

    @Override
    public void onSoftKeyboardShow() {

    }

    @Override
    public void onSoftKeyboardHide() {

    }

    /**
     * Set by the about fragment through registerNotifyListener and used for version pushes and
     * back key delegation.
     */
    IActivityNotification mAboutCallback = null;
    @Override
    public void registerNotifyListener(IActivityNotification lis) {
        mAboutCallback = lis;
    }

    @Override
    public void unregisterNotifyListener() {
        mAboutCallback = null;
    }

    @Override
    public void onBackKeyClick() {
        Aof_BackToLv();
    }

    @Override
    public String getFWVersion() {
        // Returns null until a camera manager is held and boot has been confirmed, so an early
        // caller must handle null.
        return (mAofCamManager == null || mIsBootOK == false) ? null : Aof_getFWVersion();
    }

    @Override
    public void onBackPressed() {
        // While the about fragment is attached, the back key goes to it, which relies on it having
        // registered mAboutCallback; otherwise default back handling runs.
        if(getSupportFragmentManager().findFragmentByTag(TAG_AofAct_aboutUI) != null)
            mAboutCallback.AboutUIonBackPressed();
        else
            super.onBackPressed();
    }
}
