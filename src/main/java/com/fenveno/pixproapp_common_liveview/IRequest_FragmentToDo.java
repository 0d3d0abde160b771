package com.fenveno.pixproapp_common_liveview;

import android.os.Bundle;

/** Host activity to fragment: notifications sent to every registered fragment. */
public interface IRequest_FragmentToDo {
    /**
     * Called on every fragment registered through registLVCallBack.
     */
    void requestToDo(int requestCode, Bundle param, Object obj);
}
