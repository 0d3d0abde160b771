package com.fenveno.pixproapp_common_liveview;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

/** Test host for the live-view fragments: answers their requests from a table and records them. */
public class Aof_FragmentTestHost extends FragmentActivity implements IRequest_ActivityToDo {
    public static final int CONTAINER = 0x7f0f1234;
    /** Answers by request code (null if absent); 0x80000007 is answered by "aofFrg.infoid" from detailById. */
    public final HashMap<Integer, Bundle> answers = new HashMap<>();
    public final HashMap<Integer, Bundle> detailById = new HashMap<>();
    /**
     * codes and inputs are parallel: one index per request, in call order.
     */
    public final ArrayList<Integer> codes = new ArrayList<>();

    {
        // touch focus, touch capture, auto-move and GPS queries always answer
        for (int code : new int[]{-2147480591, -2147480589, -2147480587, -2147483619}) {
            answers.put(code, new Bundle());
        }
    }
    public final ArrayList<Bundle> inputs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(CONTAINER);
        setContentView(root);
    }

    public void show(Fragment fragment) {
        // commitNow, so the fragment's views exist when show returns.
        getSupportFragmentManager().beginTransaction().add(CONTAINER, fragment).commitNow();
    }

    public Bundle last(int code) {
        int i = codes.lastIndexOf(code);
        return (i < 0) ? null : inputs.get(i);
    }

    /**
     * Callbacks are ignored, so the host never pushes updates to the fragments.
     */
    @Override
    public void registLVCallBack(IRequest_FragmentToDo cb) {
    }

    @Override
    public void unRegistLVCallBack(IRequest_FragmentToDo cb) {
    }

    @Override
    public Bundle request_ActivityToDo(int requestCode, Bundle in, Object obj) {
        codes.add(requestCode);
        inputs.add(in);
        // -2147483641 is 0x80000007 as an int. in must hold aofFrg.infoid; an unknown id answers
        // null.
        if (requestCode == -2147483641) {
            return detailById.get(in.getInt("aofFrg.infoid"));
        }
        return answers.get(requestCode);
    }
}
