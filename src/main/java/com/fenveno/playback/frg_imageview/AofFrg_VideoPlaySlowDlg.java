package com.fenveno.playback.frg_imageview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.ao.sp360.R;

/**
 * Warning before a video plays: streaming over the camera's Wi-Fi may be slow. OK plays it through
 * the target fragment; "don't ask again" stores "video_play_slow_box_show" in "MyPrefs", which the
 * image viewer reads to skip this dialog.
 */
public class AofFrg_VideoPlaySlowDlg extends DialogFragment {

	private static final String LOG_TAG = "[Comm]" + "AofFrg_VideoPlaySlowDlg";
	public static final String TAG_FRAGMENT_INDEX = "com.fenveno.playback." + AofFrg_VideoPlaySlowDlg.LOG_TAG;

	public interface IFrg_AofFrg_VideoPlaySlowDlg {
		public void onOKClick();
	}

	public AofFrg_VideoPlaySlowDlg() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The checkbox is the dialog's whole custom view and is read only when OK is pressed.
		final CheckBox dontAsk = new CheckBox(getActivity());
		dontAsk.setText(R.string.STR_video_slow_dont_ask);
		// theme 5: device default light, as the other playback dialogs
		AlertDialog dialog = new AlertDialog.Builder(getActivity(), 5)
				.setMessage(R.string.STR_video_slow_warning)
				.setView(dontAsk)
				.setPositiveButton(R.string.STR_viewers_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Log.i(LOG_TAG, "play, don't ask again: " + dontAsk.isChecked());
						// OK stores the checkbox state each time, so an unchecked box writes
						// false; Cancel writes nothing. apply() saves asynchronously.
						getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
								.putBoolean("video_play_slow_box_show", dontAsk.isChecked()).apply();
						((IFrg_AofFrg_VideoPlaySlowDlg) getTargetFragment()).onOKClick();
					}
				})
				.setNegativeButton(R.string.STR_viewers_cancel, null)
				.create();
		// A tap outside does not dismiss the dialog; Back still cancels it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
