/*
 * Drives the live-view screen's settings through its views as a user would: the slide menu's main
 * and sub lists, the ISO option list, the status OSD, the capture button and confirmation dialogs.
 * Each test starts the camera device with a wiped card folder of its own, launches through AofHost
 * and waits up to 40 s for AofRemoteLiveViewBase. Teardown closes the host, stops the device and
 * clears the three system properties so later classes get the defaults. The helpers find list
 * entries by item key or value rather than by position. Each tap is followed by host.run so posted
 * UI work finishes before the next read.
 */
package com.fenveno.pixproapp_common_liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ao.sp360.R;
import com.fenveno.AofHost;
import com.fenveno.SDK.aofcameralib.AofCamDevice;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.Aof_MainItemAdapter;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.Aof_MainMenuItem;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.Aof_SubItemAdapter;
import com.fenveno.pixproapp_common_liveview.frg_slidemenu.Aof_SubMenuItem;
import com.fenveno.pixproapp_common_liveview.resourece_map.Aof_ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** Settings jobs on the live-view screen, with the camera stand-in (model DV136). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AofLvSettingsJobsTest {
    /**
     * Relative path, resolved against the test run's working directory.
     */
    private static final File CARD = new File("target/aofcam-card-lvfrag");
    private AofHost host;
    private Activity lv;

    @Before
    public void reachLiveView() throws Exception {
        // free ports (other runs on this machine may hold the defaults) and a card of its own,
        // filled again from the samples for each test
        System.setProperty("aofcam.http.port", "0");
        System.setProperty("aofcam.media.port", "0");
        System.setProperty("aofcam.card.dir", CARD.getPath());
        // Emptied before the device starts, so the device begins on this folder with nothing left
        // from an earlier test.
        delete(CARD);
        AofCamDevice.start();
        host = new AofHost();
        host.launch();
        lv = host.runUntil(AofRemoteLiveViewBase.class, Duration.ofSeconds(40));
        assertEquals(AofRemoteLiveViewBase.class, lv.getClass());
        host.run(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        // host is null if setup failed before creating it; the check keeps teardown from throwing
        // over the setup error.
        if (host != null)
            host.closeAll();
        AofCamDevice.stop();
        for (String key : new String[]{"aofcam.http.port", "aofcam.media.port", "aofcam.card.dir"})
            System.clearProperty(key);
    }

    /**
     * Depth-first: children go before their folder, since File.delete() does not remove a
     * non-empty directory. listFiles() returns null for a plain file or a missing path, which ends
     * the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (File c : (children == null) ? new File[0] : children)
            delete(c);
        f.delete();
    }

    /**
     * Resource id the ImageView's drawable was created from, read through the Robolectric shadow,
     * so icons can be compared by id.
     */
    private static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** Opens the slide menu and taps the main item with this key; returns the main adapter. */
    private Aof_MainItemAdapter tapMainItem(int key) {
        // Opens the slide menu afresh on each call; 500 ms lets the list fill before the adapter
        // is read.
        lv.findViewById(R.id.pixproapp_lv_frgui_funcosd_openslidmenu).performClick();
        host.run(Duration.ofMillis(500));
        ListView main = (ListView) lv.findViewById(R.id.pixproapp_lv_frgui_slidemenu_mainmenu_itemcontainer);
        Aof_MainItemAdapter adapter = (Aof_MainItemAdapter) main.getAdapter();
        // Matches on item key, so a different item order still works; a missing key fails the test
        // with the key in the message.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.Aof_GetItemkeyAt(i) == key) {
                // A null view is passed, with position i used as both position and id.
                main.performItemClick(null, i, i);
                host.run(Duration.ofMillis(500));
                return adapter;
            }
        }
        throw new AssertionError("item " + key + " not listed");
    }

    /** Image size from the slide menu: picks the sub item with this value; returns the shown text. */
    private String setImageSize(long value) {
        Aof_MainItemAdapter adapter = tapMainItem(0);
        ListView sub = (ListView) lv.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_itemcontainer);
        Aof_SubItemAdapter subAdapter = (Aof_SubItemAdapter) sub.getAdapter();
        // Clicks each sub item whose value matches; if none matches, nothing is clicked and the
        // main item's text keeps its old value.
        for (int i = 0; i < subAdapter.getCount(); i++) {
            if (subAdapter.getItemValueAt(i) == value)
                sub.performItemClick(null, i, i);
        }
        host.run(Duration.ofSeconds(1));
        // The result is read from item 0's sub text after a 1 s run, so it shows what the menu
        // displays, not just what was tapped.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.Aof_GetItemkeyAt(i) == 0)
                return ((Aof_MainMenuItem) adapter.getItem(i)).getSubContent();
        }
        throw new AssertionError("image size not listed");
    }

    private void confirmLatestDialog() {
        // Takes the most recent AlertDialog, so the caller must have just opened one; 3 s lets the
        // job started by confirming complete.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(Duration.ofSeconds(3));
    }

    @Test
    public void statusOsdShowsTheCameraStateAndHidesWhileCapturing() {
        View osd = lv.findViewById(R.id.pixproapp_lv_frgui_funcosd_main);
        assertEquals(View.VISIBLE, osd.getVisibility());
        // The capacity text must parse as a long; otherwise parseLong throws before the assertion
        // runs.
        String shots = ((TextView) lv.findViewById(R.id.pixproapp_lv_frgui_funcosd_stillmode_status_cap_capacity)).getText().toString();
        assertTrue(shots, Long.parseLong(shots) > 0);
        assertEquals(R.drawable.commonapp_shoot, res((ImageView) lv.findViewById(R.id.pixproapp_lv_frgui_funcosd_opmode)));
        assertEquals(R.drawable.commonapp_battery01, res((ImageView) lv.findViewById(R.id.pixproapp_lv_frgui_funcosd_battery_state)));
        View capture = lv.findViewById(R.id.pixproapp_lv_frgui_dscation_capture);
        // Only ACTION_DOWN is sent, at (1,1), so the OSD must already be hidden while the press is
        // still held.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0);
        capture.dispatchTouchEvent(down);
        host.run(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, osd.getVisibility());
    }

    @Test
    public void functionMenuIsoChoiceReachesTheCameraAndTheIconFollows() {
        lv.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_iso_current_value).performClick();
        host.run(Duration.ofMillis(300));
        View list = lv.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_iso_list_group);
        assertEquals(View.VISIBLE, list.getVisibility());
        ViewGroup items = (ViewGroup) lv.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_iso_list_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            // ISO entries carry their option index in the view tag; the entry tagged 2 is clicked,
            // and the icon afterwards must be the resource manager's icon for option 2.
            if (Integer.valueOf(2).equals(items.getChildAt(i).getTag()))
                items.getChildAt(i).performClick();
        }
        host.run(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(Aof_ResManager.getInstance().getIcon_ISOOption(2),
                res((ImageView) lv.findViewById(R.id.pixproapp_lv_frgui_funcosd_optionmenu_iso_current_value)));
    }

    @Test
    public void slideMenuSetsImageSizeFromTheCamerasList() {
        assertEquals(Aof_ResManager.getInstance().getContent_CsSizeItemSubContent(64), setImageSize(64L));
    }

    @Test
    public void formatEmptiesTheCardAndResetRestoresDefaults() {
        // Size 64 is set first, so finding 1024 selected after confirming item 17 shows that item
        // 17 changed it.
        setImageSize(64L);
        tapMainItem(17);
        confirmLatestDialog();
        tapMainItem(0);   // the sub list is read from the camera on each open
        Aof_SubItemAdapter sizes = (Aof_SubItemAdapter) ((ListView) lv.findViewById(
                R.id.pixproapp_lv_frgui_slidemenu_submenu_itemcontainer)).getAdapter();
        long selected = 0;
        for (int i = 0; i < sizes.getCount(); i++) {
            if (((Aof_SubMenuItem) sizes.getItem(i)).isSelected())
                selected = sizes.getItemValueAt(i);
        }
        assertEquals(1024L, selected);
        lv.findViewById(R.id.pixproapp_lv_frgui_slidemenu_submenu_back).performClick();
        // Media is still on the card here, so the zero count afterwards comes from item 16's
        // confirmed job.
        assertTrue(countMedia(CARD) > 0);
        tapMainItem(16);
        confirmLatestDialog();
        assertEquals(0, countMedia(CARD));
    }

    /**
     * Walks every subfolder; only files with a media extension are counted.
     */
    private static int countMedia(File f) {
        if (f.isDirectory()) {
            int n = 0;
            for (File c : f.listFiles())
                n += countMedia(c);
            return n;
        }
        // (?i) makes the match case-insensitive, so AOF_0001.JPG and clip.mp4 both count.
        return f.getName().matches("(?i).*\\.(jpg|jpeg|mp4|mov)$") ? 1 : 0;
    }

    @Test
    public void changePasswordAndAboutOpenTheirScreen() {
        // Items 18 and 19 both open AofAct_PwdAndAboutUI; the first screen is finished before the
        // second tap, so host.top() is the new screen.
        tapMainItem(18);
        host.run(Duration.ofSeconds(1));
        assertEquals(AofAct_PwdAndAboutUI.class, host.top().getClass());
        host.top().finish();
        host.run(Duration.ofSeconds(1));
        tapMainItem(19);
        host.run(Duration.ofSeconds(1));
        assertEquals(AofAct_PwdAndAboutUI.class, host.top().getClass());
    }
}
