/*
 * Checks that the slide menu's main list shows a different, ordered set of item keys for each
 * support-list value passed to getInstance. shownKeys starts a host activity and loads its answers
 * map with a parameter bundle and a profile bundle under two request ids. It then shows the
 * fragment and reads each item key from the list adapter by position. delInstance runs before each
 * build and after each test, so an instance made for one support list is not reused for the next.
 */
package com.fenveno.pixproapp_common_liveview.frg_slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;
import android.widget.ListView;

import com.ao.sp360.R;
import com.fenveno.pixproapp_common_liveview.Aof_FragmentTestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AofFrg_SlideMenuUITest {
    @After
    public void tearDown() {
        AofFrg_SlideMenuUI.delInstance();
    }

    /** The main list's item keys for a model, from the camera's full parameter set. */
    private List<Integer> shownKeys(long supportList) {
        // Needed because the test calls this helper three times within one method, and tearDown
        // only runs once, after the method ends.
        AofFrg_SlideMenuUI.delInstance();
        Aof_FragmentTestHost host = Robolectric.buildActivity(Aof_FragmentTestHost.class).setup().get();
        Bundle para = new Bundle();
        para.putInt("aofFrg.infoid", 0);
        para.putLong("aofFrg.paravalue.opmode", 1L);
        para.putBoolean("aofFrg.parastate.cssize", true);
        para.putInt("aofFrg.paravalue.cssize", 4096);
        para.putBoolean("aofFrg.parastate.moviesize", true);
        para.putInt("aofFrg.paravalue.unfoldmode", 6);
        para.putBoolean("aofFrg.parastate.time.eis.mode", true);
        para.putBoolean("aofFrg.parastate.fov", true);
        // Reporting burst capture as off is what makes key 13 appear disabled in the check below.
        para.putBoolean("aofFrg.parastate.burstcapture", false);
        host.answers.put(-2147480831, para);
        Bundle profile = new Bundle();
        profile.putInt("aofFrg.privateprofile.poweroff.count", 3);
        profile.putInt("aofFrg.privateprofile.wifipoweroff.count", 3);
        host.answers.put(-2147480829, profile);
        host.show(AofFrg_SlideMenuUI.getInstance(supportList));
        ListView list = (ListView) host.findViewById(R.id.pixproapp_lv_frgui_slidemenu_mainmenu_itemcontainer);
        Aof_MainItemAdapter adapter = (Aof_MainItemAdapter) list.getAdapter();
        ArrayList<Integer> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Keys are collected by adapter position, so the assertEquals calls check the order of
            // the items as well as which items are listed.
            keys.add(adapter.Aof_GetItemkeyAt(i));
        }
        // burst capture is listed on its model but greyed, as the camera reports it unavailable
        if (keys.contains(13)) {
            // indexOf gives the adapter position because keys were added in position order. Only
            // the support list that lists key 13 (2L) reaches this check.
            assertFalse(adapter.isEnabled(keys.indexOf(13)));
        }
        return keys;
    }

    @Test
    public void eachModelListsItsOwnSettings() {
        // DV136: loop recording, EIS, auto-move and level sensor; no touch focus, FOV or burst
        assertEquals(Arrays.asList(0, 1, 2, 4, 7, 8, 9, 10, 11, 15, 16, 17, 18, 19), shownKeys(1L));
        // DV122: FOV and burst; no format, reset or password
        assertEquals(Arrays.asList(0, 1, 8, 10, 11, 12, 13, 15, 19), shownKeys(2L));
        // other models: touch focus
        assertEquals(Arrays.asList(0, 1, 8, 10, 11, 14, 15, 16, 17, 18, 19), shownKeys(0L));
    }
}
