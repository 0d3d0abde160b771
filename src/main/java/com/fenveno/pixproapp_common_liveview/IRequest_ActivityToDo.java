package com.fenveno.pixproapp_common_liveview;

import android.os.Bundle;

/** Fragment to host activity: commands and queries, and the fragments' registration. */
public interface IRequest_ActivityToDo {
    void registLVCallBack(IRequest_FragmentToDo cb);

    void unRegistLVCallBack(IRequest_FragmentToDo cb);

    /**
     * requestCode selects the command; the answer comes back as the returned Bundle.
     */
    Bundle request_ActivityToDo(int requestCode, Bundle in, Object obj);
}
