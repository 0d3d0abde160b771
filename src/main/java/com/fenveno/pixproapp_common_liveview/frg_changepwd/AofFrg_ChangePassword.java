package com.fenveno.pixproapp_common_liveview.frg_changepwd;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.Aof_LogCat;
import com.fenveno.pixproapp_common_liveview.IRequest_ActivityToDo;
import com.fenveno.pixproapp_common_liveview.IRequest_FragmentToDo;

/**
 * Change-password page: shows the camera's Wi-Fi password from the private profile, checks the
 * new entry and sends it to the host (0x80000017). The back button asks the host to leave
 * (0x800000AC).
 */
public class AofFrg_ChangePassword extends Fragment implements IRequest_FragmentToDo {
    final String TAG = "[AofFrg_ChangePassword] ";

    private static AofFrg_ChangePassword mAofFrg_ChangePassword = null;

    private IRequest_ActivityToDo mCallback = null;
    private TextView mCurPwd = null;
    private EditText mNewPwd = null;
    private EditText mConfirmPwd = null;
    private TextView mErrorMsg = null;
    private Button mOK = null;

    /**
     * Every call returns the same page until delInstance clears it, so the typed text and views
     * outlive a single visit.
     */
    public static AofFrg_ChangePassword getInstance(String arg) {
        if (mAofFrg_ChangePassword == null)
            mAofFrg_ChangePassword = new AofFrg_ChangePassword();
        return mAofFrg_ChangePassword;
    }

    public static void delInstance() {
        mAofFrg_ChangePassword = null;
    }

    /** Clears what was typed on the shared page. */
    public static void clearTextContent() {
        // mNewPwd is null until onCreateView has run. The other two views are set in the same
        // call, so checking one covers all three.
        if (mAofFrg_ChangePassword != null && mAofFrg_ChangePassword.mNewPwd != null) {
            mAofFrg_ChangePassword.mNewPwd.setText("");
            mAofFrg_ChangePassword.mConfirmPwd.setText("");
            mAofFrg_ChangePassword.mErrorMsg.setText("");
        }
    }

    public AofFrg_ChangePassword() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Aof_LogCat.lifeCycle_Log(TAG, "onAttach");
        // A host that does not implement IRequest_ActivityToDo fails here with ClassCastException.
        mCallback = (IRequest_ActivityToDo) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pixproapp_common_frgui_changepwd, container, false);
        mCurPwd = (TextView) rootView.findViewById(R.id.pixproapp_pwd_current);
        mNewPwd = (EditText) rootView.findViewById(R.id.pixproapp_pwd_new);
        mConfirmPwd = (EditText) rootView.findViewById(R.id.pixproapp_pwd_confirm);
        mErrorMsg = (TextView) rootView.findViewById(R.id.pixproapp_pwd_error);
        mOK = (Button) rootView.findViewById(R.id.pixproapp_pwd_ok);
        // Nothing can be sent until the camera's profile has arrived.
        mOK.setEnabled(false);
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Aof_SubmitNewPassword();
            }
        });
        rootView.findViewById(R.id.pixproapp_pwd_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.request_ActivityToDo(0x800000AC, null, null);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering comes before the profile request, so a later push of request 19 reaches this
        // page.
        mCallback.registLVCallBack(this);
        // null until the camera has finished booting; the host then pushes request 19.
        Aof_UpdateProfile(mCallback.request_ActivityToDo(0x80000B03, null, null));
    }

    @Override
    public void onStop() {
        // After this no further pushes reach the page, so request 19 while hidden is not handled.
        mCallback.unRegistLVCallBack(this);
        super.onStop();
    }

    @Override
    public void requestToDo(int requestCode, Bundle param, Object obj) {
        if (requestCode == 19)
            Aof_UpdateProfile(param);
    }

    private void Aof_UpdateProfile(Bundle profile) {
        // Without the view or the password key, the OK button stays disabled and the old text
        // stays.
        if (profile == null || mCurPwd == null || !profile.containsKey("aofFrg.privateprofile.pwd"))
            return;
        mCurPwd.setText(getString(R.string.aof_pwd_current, profile.getString("aofFrg.privateprofile.pwd")));
        mOK.setEnabled(true);
    }

    private void Aof_SubmitNewPassword() {
        String newPwd = mNewPwd.getText().toString();
        int error = Aof_CheckNewPassword(newPwd, mConfirmPwd.getText().toString());
        if (error != 0) {
            Aof_LogCat.data_e(TAG, "new password refused");
            // error is a string resource id, so setText(int) looks up the message.
            mErrorMsg.setText(error);
            return;
        }
        mErrorMsg.setText("");
        Bundle data = new Bundle();
        data.putString("aofFrg.privateprofile.pwd", newPwd);
        mCallback.request_ActivityToDo(0x80000017, data, null);
    }

    /**
     * The camera's Wi-Fi password (WPA2): 8 to 63 printable ASCII characters, typed twice alike.
     * ASCII because the password goes out as the string's bytes and the NFC tag gives one char a
     * byte. Returns the message's string id, or 0 when the entry is good.
     */
    private static int Aof_CheckNewPassword(String newPwd, String confirmPwd) {
        if (newPwd.isEmpty())
            return R.string.aof_pwd_err_empty;
        // Empty is tested first so it gets its own message. "abc12345" (8) passes, while "abc1234"
        // (7) and any 64-character entry fail.
        if (newPwd.length() < 8 || newPwd.length() > 63)
            return R.string.aof_pwd_err_length;
        for (int i = 0; i < newPwd.length(); i++) {
            char c = newPwd.charAt(i);
            // Allowed range is space through '~'. A tab, a newline or 'é' is refused.
            if (c < 0x20 || c > 0x7E)
                return R.string.aof_pwd_err_chars;
        }
        // Match is checked last, so a bad first entry is reported before a mismatch.
        if (!newPwd.equals(confirmPwd))
            return R.string.aof_pwd_err_mismatch;
        return 0;
    }
}
