package com.fenveno.pixproapp_common_liveview.frg_funcosd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.Aof_FragmentTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AofFrg_FunctionOsdTest {
    private Aof_FragmentTestHost host;
    private AofFrg_FunctionOsd osd;

    @After
    public void tearDown() {
        // getInstance returns a shared instance, so it is dropped both before and after each test.
        // That way no test reuses one from another.
        AofFrg_FunctionOsd.delInstance();
    }

    @Before
    public void setUp() {
        AofFrg_FunctionOsd.delInstance();
        // setup() runs through resume, so the container exists before show.
        host = Robolectric.buildActivity(Aof_FragmentTestHost.class).setup().get();
        Bundle para = new Bundle();
        para.putInt("aofFrg.infoid", 0);
        para.putLong("aofFrg.paravalue.opmode", 1L);
        para.putBoolean("aofFrg.parastate.opmode", true);
        para.putBoolean("aofFrg.parastate.ev", true);
        para.putInt("aofFrg.paravalue.ev", 9);
        // The OSD's parameter query, answered with op mode 1 and EV 9. 9 is the middle of the 19
        // values 0 to 18.
        host.answers.put(-2147480831, para);
        osd = AofFrg_FunctionOsd.getInstance(0L);
        host.show(osd);
    }

    private void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void evBarStepsOneValuePerItemSpacingAndSendsItOnRelease() {
        Bundle ev = new Bundle();
        ev.putInt("aofFrg.paravalue.ev", 9);
        ev.putLongArray("aofFrg.detailpara_visiblelist", new long[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18});
        host.detailById.put(1, ev);
        host.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_ev_current_value).performClick();
        assertEquals(-2147481075, (int) host.codes.get(host.codes.size() - 1));
        osd.requestToDo(113, null, null);   // the host's answer: open the EV bar
        View bar = host.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionbar_group);
        View values = host.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionbar_value_group);
        float step = 200f / 18;   // the track (commonapp_line) is 200 px high, 19 values
        // The offset is (18 - value) × step, so value 9 sits at 9 × step.
        assertEquals(9 * step, values.getTranslationY(), 0.01f);
        touch(bar, MotionEvent.ACTION_DOWN, 150f);
        // One extra pixel past a full spacing makes sure rounding cannot miss the step.
        touch(bar, MotionEvent.ACTION_MOVE, 150f - step - 1);   // up one spacing: one value higher
        touch(bar, MotionEvent.ACTION_MOVE, 150f - 2 * step - 2);
        touch(bar, MotionEvent.ACTION_MOVE, 150f - 1.5f * step - 2);   // half a spacing back: no step
        // Two steps up, and the half step back is ignored. Value 11 gives (18 - 11) × step = 7 ×
        // step.
        assertEquals(7 * step, values.getTranslationY(), 0.01f);
        // Nothing is sent while dragging, only on release.
        assertNull(host.last(-2147483631));
        touch(bar, MotionEvent.ACTION_UP, 150f - 1.5f * step - 2);
        // 9 plus two steps is 11.
        assertEquals(11L, host.last(-2147483631).getLong("aofFrg.paravalue.ev"));
        // Five idle seconds with no touch close the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(-2147481074, (int) host.codes.get(host.codes.size() - 1));   // timeout closes the bar
    }

    @Test
    public void opModeListIsTheCamerasModesPlusMovieInTheFixedOrder() {
        Bundle modes = new Bundle();
        // The camera lists 1, 2 and 8192. The shown order is fixed rather than the camera's, and
        // movie (64) is always added last.
        modes.putLongArray("aofFrg.detailpara_visiblelist", new long[]{1, 2, 8192});
        host.detailById.put(18, modes);
        host.findViewById(R.id.pixproapp_lv_frgui_funcosd_opmode).performClick();
        ViewGroup list = (ViewGroup) host.findViewById(R.id.pixproapp_lv_frgui_funcosd_opmodelist_portrait_container);
        ArrayList<Object> tags = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            tags.add(list.getChildAt(i).getTag());
        }
        assertEquals(Arrays.<Object>asList(8192, 2, 1, 64), tags);
        // from a still mode: another still mode goes through the capture-mode request, movie through the switch
        list.getChildAt(1).performClick();
        // -2147483639 is 0x80000009, the capture-mode request, and -2147483644 is 0x80000004, the
        // mode switch.
        assertEquals(2, host.last(-2147483639).getInt("aofFrg.paravalue.opmode"));
        list.getChildAt(3).performClick();
        assertEquals(64, host.last(-2147483644).getInt("aofFrg.paravalue.opmode"));
    }
}
