/*
 * Checks Aof_ResManager's lookups: known codes map to drawable ids or strings, and unknown codes
 * give 0 or null rather than throwing. The capture-size label also depends on the model name
 * stored on the instance. deleteInstance after each test resets that state, so a model name set in
 * one test does not carry into the next.
 */
package com.fenveno.pixproapp_common_liveview.resourece_map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ao.sp360.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Aof_ResManagerTest {
    @After
    public void tearDown() {
        Aof_ResManager.deleteInstance();
    }

    @Test
    public void mapsKnownCodesToTheTablesAndUnknownCodesToNothing() {
        Aof_ResManager res = Aof_ResManager.getInstance(0);
        assertEquals(R.drawable.commonapp_leftright_button3, res.getIcon_OptionListHorizontalBg(3));
        assertEquals(R.drawable.pixproapp_common_lv_wb_option_awb_click, res.getIcon_WBOption(1));
        assertEquals(R.drawable.commonapp_video_dvd, res.getIcon_MovieSize(32L));
        assertEquals(0, res.getIcon_OptionListHorizontalBg(1));
        assertEquals(0, res.getIcon_MovieSize(0L));
        assertEquals(0, res.getIcon_MovieFrameRate(3L));
        assertEquals(0, res.getIcon_ColorFilter(3L));
        assertNull(res.getContent_MovieSizeItemSubContent(0L));
    }

    @Test
    public void captureSizeLabelFollowsTheModel() {
        Aof_ResManager res = Aof_ResManager.getInstance();
        assertEquals("2M 16:9", res.getContent_CsSizeItemSubContent(4));
        assertEquals("10M", res.getContent_CsSizeItemSubContent(1024));
        // The same code 1024 gives "10M" at first, "10M 1:1" after this call and "10M 16:9" for
        // DV122, so the label depends on the stored model name.
        res.Aof_SetModelName("DV136");
        assertEquals("10M 1:1", res.getContent_CsSizeItemSubContent(1024));
        res.Aof_SetModelName("DV122");
        assertEquals("10M 16:9", res.getContent_CsSizeItemSubContent(1024));
        // Code 3 is not a known size, so the lookup returns null even with a model set.
        assertNull(res.getContent_CsSizeItemSubContent(3));
    }
}
