/*
 * Shows the share-type list from R.array.share_type_items and forwards the tapped row to the
 * target fragment's callback. Cancel only dismisses the dialog.
 */
package com.fenveno.playback.frg_imageview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.ao.sp360.R;

/**
 * Asks how to share a 360 photo: the current view, the original file, or an equirectangular VR
 * image. The choice goes to the target fragment.
 */
public class AofFrg_ShareTypeDlg extends DialogFragment {

	private static final String LOG_TAG = "[Comm]" + "AofFrg_ShareTypeDlg";
	public static final String TAG_FRAGMENT_INDEX = "com.fenveno.playback." + AofFrg_ShareTypeDlg.LOG_TAG;

	public interface IFrg_AofFrg_ShareTypeDlg {
		public void IFrg_Current_Click();
		public void IFrg_Global_Click();
		public void IFrg_EquiRectangular_Click();
	}

	public AofFrg_ShareTypeDlg() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] items = getResources().getStringArray(R.array.share_type_items);
		// Theme 5 is the device default light theme, as in the video warning dialog.
		return new AlertDialog.Builder(getActivity(), 5)
				.setTitle(R.string.STR_share_type_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						Log.i(LOG_TAG, "share type " + which);
						// The dialog needs setTargetFragment with a fragment implementing the
						// interface; otherwise the cast or the call throws.
						IFrg_AofFrg_ShareTypeDlg cb = (IFrg_AofFrg_ShareTypeDlg) getTargetFragment();
						// Rows map by position: 0 is the current view, 1 is the original, and
						// every other index is the equirectangular image. The string array must
						// keep that order.
						if (which == 0)
							cb.IFrg_Current_Click();
						else if (which == 1)
							cb.IFrg_Global_Click();
						else
							cb.IFrg_EquiRectangular_Click();
					}
				})
				.setNegativeButton(R.string.STR_viewers_cancel, null)
				.create();
	}
}
