package com.fenveno.pixproapp_common_liveview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Aof_CommonUtilitiesTest {
    private final Aof_CommonUtilities util = Aof_CommonUtilities.getCommonUilitesInstance();

    @Test
    public void secondsShowAsHoursMinutesSeconds() {
        assertEquals("00:00:00", util.SwtichTimeToHHMMSS(0));
        // 3665 = 3600 + 60 + 5. A negative count shows as zeros.
        assertEquals("01:01:05", util.SwtichTimeToHHMMSS(3665));
        assertEquals("00:00:00", util.SwtichTimeToHHMMSS(-1));
    }

    @Test
    public void apertureCodeShowsAsFNumber() {
        // The code is ten times the F-number: 28 gives F2.8 and 110 gives F11.0.
        assertEquals("F2.8", util.ConvertApertureValue(28));
        assertEquals("F11.0", util.ConvertApertureValue(110));
    }
}
