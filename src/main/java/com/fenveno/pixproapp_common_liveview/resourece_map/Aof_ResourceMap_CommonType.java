/*
 * Builds, once in the constructor, a set of lookup tables that turn camera setting codes into
 * drawable resource IDs and display strings for the live view: operation mode, still size, movie
 * size, aspect ratio, shutter, white balance, self-timer, ISO, EV, color filter, time-lapse
 * interval, and the background for an option row of a given length. Each private init method fills
 * only its own tables, so the order of the constructor's calls does not matter. After
 * construction, no method of the class writes to the tables again. Every public getter is a single
 * keyed lookup with no fallback. Where a setting has both an icon table and a text table, the two
 * share the same keys, so one setting code fetches both.
 */
package com.fenveno.pixproapp_common_liveview.resourece_map;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.collection.LongSparseArray;

import com.ao.sp360.R;

/**
 * Holds no state besides the lookup tables. All of them are filled before the constructor returns,
 * so any getter can be called on a new instance straight away.
 */
public class Aof_ResourceMap_CommonType {
    /**
     * Option-row background for a horizontal strip, keyed by how many options the row shows (2 to
     * 6); m_OptionBg_V is the vertical counterpart with the same keys.
     */
    private SparseIntArray                  m_OptionBg_H;
    private SparseIntArray                  m_OptionBg_V;
    /**
     * The three operation-mode tables share single-bit keys: plain icon, clickable option icon,
     * and focused (hover) option icon.
     */
    private SparseIntArray                  m_OpModeIcon_NoBg;
    private SparseIntArray                  m_OpModeOptionIcon;
    private SparseIntArray                  m_OpModeOptionFocusIcon;
    /**
     * Still-size icon keyed by a single-bit flag from 1 (bit 0) to 16777216 (bit 24);
     * m_CsSize_subContent holds the text for the same flags.
     */
    private SparseIntArray                  m_CsSizeIcon_32dp;
    private SparseArray<String>                m_CsSize_subContent;
    /**
     * The movie tables use long keys because their flags run up to bit 35 (34359738368L), beyond
     * int range; size icon, frame-rate icon and description text share each key.
     */
    private LongSparseArray<Integer>       m_MovieSizeIcon_32dp;
    private LongSparseArray<Integer>       m_MovieFrameIcon_32dp;
    private LongSparseArray<String>       m_MovieSize_subContent;
    /**
     * Not private, so other classes in this package can read or replace this table directly; keys
     * 1 to 4 are plain codes, not bit flags.
     */
    SparseIntArray            m_AspectRatioIcon ;
    /**
     * Shutter text keyed by a position index from 0 to 50 rather than by a flag.
     */
    private SparseArray<String>                m_Shutter_Content;
    /**
     * White-balance option icons keyed by single-bit flags; the focus table below uses the
     * identical key set.
     */
    private SparseIntArray                  m_WBOptionIcon ;
    private SparseIntArray                  m_WBOptionFocusIcon;
    /**
     * Self-timer option and focus icons, keyed by the codes 0, 1, 2 and 4.
     */
    private SparseIntArray                  m_SelfTimeOptionIcon;
    private SparseIntArray                  m_SelfTimeOptionFocusIcon;
    /**
     * ISO option and focus icons, keyed by the contiguous indices 0 to 8.
     */
    private SparseIntArray                  m_ISOOptionIcon;
    private SparseIntArray                  m_ISOOptionFocusIcon;
    /**
     * The EV icon and EV text both use indices 0 to 18, so one index yields both.
     */
    private SparseIntArray                  m_EVOptionIcon;
    private SparseArray<String>                m_EVOption_Content;
    /**
     * Color-filter icon and text keyed by flags up to bit 32 (4294967296L), which is why these
     * tables take long keys.
     */
    private LongSparseArray<Integer>       m_ColorFilterIcon_32dp;
    private LongSparseArray<String>       m_ColorFilter_subContent;
    /**
     * Time-lapse icon and text keyed by the interval in seconds, not by a flag or a position.
     */
    private SparseIntArray                  m_TimeLapse_32dp;
    private SparseArray<String>                m_TimeLapse_subContent;

    /**
     * Sets every table to null and then fills each one; the explicit nulls match Java's default
     * field values, and the getters rely on all init calls below having run.
     */
    public Aof_ResourceMap_CommonType()
    {
        m_OptionBg_H= null;
        m_OptionBg_V= null;
        m_OpModeIcon_NoBg= null;
        m_OpModeOptionIcon= null;
        m_OpModeOptionFocusIcon= null;
        m_CsSizeIcon_32dp= null;
        m_CsSize_subContent= null;
        m_MovieSizeIcon_32dp= null;
        m_MovieFrameIcon_32dp= null;
        m_MovieSize_subContent= null;
        m_AspectRatioIcon = null;
        m_Shutter_Content  = null;

        m_WBOptionIcon  = null;
        m_WBOptionFocusIcon = null;

        m_SelfTimeOptionIcon = null;
        m_SelfTimeOptionFocusIcon = null;

        m_ISOOptionIcon = null;
        m_ISOOptionFocusIcon = null;

        m_EVOptionIcon = null;
        m_EVOption_Content = null;

        m_ColorFilterIcon_32dp= null;
        m_ColorFilter_subContent=null;

        m_TimeLapse_32dp=null;
        m_TimeLapse_subContent=null;

        initOpMode();
        initCsSize();
        initMovieSize();
        initAspectRatio();

        initShutter();
        initOptionBg();

        initWB();
        initSelfTime();
        initISO();
        initEV();
        initColorFilter();

        initTimeLapse();
    }

    /**
     * Keys arrive in ascending order, so each SparseIntArray.append adds at the end without a
     * search.
     */
    private void initOptionBg()
    {
        m_OptionBg_H= new SparseIntArray();
        m_OptionBg_H.append(2, R.drawable.commonapp_leftright_button2);
        m_OptionBg_H.append(3, R.drawable.commonapp_leftright_button3);
        m_OptionBg_H.append(4,R.drawable.commonapp_leftright_button4);
        m_OptionBg_H.append(5,R.drawable.commonapp_leftright_button5);
        m_OptionBg_H.append(6,R.drawable.commonapp_leftright_button6);

        m_OptionBg_V= new SparseIntArray();
        m_OptionBg_V.append(2,R.drawable.commonapp_v_updown_button2);
        m_OptionBg_V.append(3,R.drawable.commonapp_v_updown_button3);
        m_OptionBg_V.append(4,R.drawable.commonapp_v_updown_button4);
        m_OptionBg_V.append(5,R.drawable.commonapp_v_updown_button5);
        m_OptionBg_V.append(6,R.drawable.commonapp_v_updown_button6);
    }
    /**
     * Returns 0 for a row length outside 2 to 6, for example DispNum 7; 0 is not a valid resource
     * ID, so callers must keep the length within that range. getIcon_OptionBackground_V behaves
     * the same way.
     */
    public int getIcon_OptionBackground_H(int DispNum)
    {
        return m_OptionBg_H.get(DispNum);
    }
    public int getIcon_OptionBackground_V(int DispNum)
    {
        return m_OptionBg_V.get(DispNum);
    }

    /**
     * Fills three tables with the same 14 keys, bits 0 to 13 (1 to 8192); in each table 2048 and
     * 4096 share the burst drawable, and 256 maps to commonapp_nopic3 in all three.
     */
    private void initOpMode()
    {
        m_OpModeIcon_NoBg=new SparseIntArray();
        m_OpModeIcon_NoBg.append(1, R.drawable.commonapp_p);
        m_OpModeIcon_NoBg.append(2, R.drawable.commonapp_s);
        m_OpModeIcon_NoBg.append(4, R.drawable.commonapp_a);
        m_OpModeIcon_NoBg.append(8, R.drawable.commonapp_m);
        m_OpModeIcon_NoBg.append(16, R.drawable.commonapp_beauty);
        m_OpModeIcon_NoBg.append(32, R.drawable.commonapp_ascn);
        m_OpModeIcon_NoBg.append(64, R.drawable.commonapp_movie);
        m_OpModeIcon_NoBg.append(128, R.drawable.commonapp_ae_bkt);		// AE Bracket
        m_OpModeIcon_NoBg.append(256, R.drawable.commonapp_nopic3);
        m_OpModeIcon_NoBg.append(512, R.drawable.commonapp_wdr);
        m_OpModeIcon_NoBg.append(1024, R.drawable.commonapp_hdr);
        m_OpModeIcon_NoBg.append(2048, R.drawable.commonapp_burst);
        m_OpModeIcon_NoBg.append(4096, R.drawable.commonapp_burst);//Continous
        m_OpModeIcon_NoBg.append(8192, R.drawable.commonapp_loop);		// Loop-REC

        m_OpModeOptionIcon=new SparseIntArray();
        m_OpModeOptionIcon.append(1, R.drawable.pixproapp_common_lv_opmode_option_p_click);
        m_OpModeOptionIcon.append(2, R.drawable.pixproapp_common_lv_opmode_option_s_click);
        m_OpModeOptionIcon.append(4, R.drawable.pixproapp_common_lv_opmode_option_a_click);
        m_OpModeOptionIcon.append(8, R.drawable.pixproapp_common_lv_opmode_option_m_click);
        m_OpModeOptionIcon.append(16, R.drawable.pixproapp_common_lv_opmode_option_beauty_click);
        m_OpModeOptionIcon.append(32, R.drawable.pixproapp_common_lv_opmode_option_ascn_click);
        m_OpModeOptionIcon.append(64, R.drawable.pixproapp_common_lv_opmode_option_movie_click);
        m_OpModeOptionIcon.append(128, R.drawable.pixproapp_common_lv_opmode_option_ae_bkt_click);		// AE Bracket
        m_OpModeOptionIcon.append(256, R.drawable.commonapp_nopic3);
        m_OpModeOptionIcon.append(512, R.drawable.pixproapp_common_lv_opmode_option_wdr_click);
        m_OpModeOptionIcon.append(1024, R.drawable.pixproapp_common_lv_opmode_option_hdr_click);
        m_OpModeOptionIcon.append(2048, R.drawable.pixproapp_common_lv_opmode_option_burst_click);
        m_OpModeOptionIcon.append(4096, R.drawable.pixproapp_common_lv_opmode_option_burst_click);//Continous
        m_OpModeOptionIcon.append(8192, R.drawable.pixproapp_common_lv_opmode_option_loop_rec_click);		// Loop-REC

        m_OpModeOptionFocusIcon=new SparseIntArray();
        m_OpModeOptionFocusIcon.append(1, R.drawable.commonapp_hover_p);
        m_OpModeOptionFocusIcon.append(2, R.drawable.commonapp_hover_s);
        m_OpModeOptionFocusIcon.append(4, R.drawable.commonapp_hover_a);
        m_OpModeOptionFocusIcon.append(8, R.drawable.commonapp_hover_m);
        m_OpModeOptionFocusIcon.append(16, R.drawable.commonapp_hover_beauty);
        m_OpModeOptionFocusIcon.append(32, R.drawable.commonapp_hover_ascn);
        m_OpModeOptionFocusIcon.append(64, R.drawable.commonapp_hover_movie);
        m_OpModeOptionFocusIcon.append(128, R.drawable.commonapp_hover_ae_bkt);		// AE Bracket
        m_OpModeOptionFocusIcon.append(256, R.drawable.commonapp_nopic3);
        m_OpModeOptionFocusIcon.append(512, R.drawable.commonapp_hover_wdr);
        m_OpModeOptionFocusIcon.append(1024, R.drawable.commonapp_hover_hdr);
        m_OpModeOptionFocusIcon.append(2048, R.drawable.commonapp_hover_burst);
        m_OpModeOptionFocusIcon.append(4096, R.drawable.commonapp_hover_burst);//Continous
        m_OpModeOptionFocusIcon.append(8192, R.drawable.commonapp_hover_loop);		// Loop-REC
    }
    /**
     * OpMode must be exactly one listed flag; a combined value such as 3 (1|2) is not a key, so
     * get returns 0 rather than either icon. The same rule applies to the option and focus getters
     * below.
     */
    public int getIcon_OpModeNoBg(int OpMode)
    {
        return m_OpModeIcon_NoBg.get(OpMode);
    }
    public int getIcon_OpModeOption(int OpMode)
    {
        return m_OpModeOptionIcon.get(OpMode);
    }
    public int getIcon_OpModeFocusOption(int OpMode)
    {
        return m_OpModeOptionFocusIcon.get(OpMode);
    }

    /**
     * Adds 25 flags, 1 through 16777216 (bits 0 to 24), each with a text entry. Seven of them
     * (512, 2048, 131072, 524288, 2097152, 4194304 and 8388608) map to the shared
     * commonapp_nopic_96_3 drawable instead of a size-specific one, but still have their own text.
     */
    private void initCsSize()
    {
        m_CsSizeIcon_32dp=new SparseIntArray();
        m_CsSizeIcon_32dp.append(1,R.drawable.commonapp_vga);//VGA//
        m_CsSizeIcon_32dp.append(2,R.drawable.commonapp_1m);// 1M //
        m_CsSizeIcon_32dp.append(4,R.drawable.commonapp_2m);// 2M //
        m_CsSizeIcon_32dp.append(8,R.drawable.commonapp_3m);// 3M //
        m_CsSizeIcon_32dp.append(16,R.drawable.commonapp_4m);// 4M //
        m_CsSizeIcon_32dp.append(32,R.drawable.commonapp_5m);// 5M //
        m_CsSizeIcon_32dp.append(64,R.drawable.commonapp_6m);// 6M //
        m_CsSizeIcon_32dp.append(128,R.drawable.commonapp_7m);// 7M //
        m_CsSizeIcon_32dp.append(256,R.drawable.commonapp_8m);// 8M //
        m_CsSizeIcon_32dp.append(512,R.drawable.commonapp_nopic_96_3);// 9M //
        m_CsSizeIcon_32dp.append(1024,R.drawable.commonapp_10m);// 10M //
        m_CsSizeIcon_32dp.append(2048,R.drawable.commonapp_nopic_96_3);// 11M //
        m_CsSizeIcon_32dp.append(4096,R.drawable.commonapp_12m);// 12M //
        m_CsSizeIcon_32dp.append(8192,R.drawable.commonapp_13m);// 13M //
        m_CsSizeIcon_32dp.append(16384,R.drawable.commonapp_14m);// 14M //
        m_CsSizeIcon_32dp.append(32768,R.drawable.commonapp_15m);// 15M //
        m_CsSizeIcon_32dp.append(65536,R.drawable.commonapp_16m);// 16M //
        m_CsSizeIcon_32dp.append(131072,R.drawable.commonapp_nopic_96_3);// 17M //
        m_CsSizeIcon_32dp.append(262144,R.drawable.commonapp_18m);// 18M //
        m_CsSizeIcon_32dp.append(524288,R.drawable.commonapp_nopic_96_3);// 19M //
        m_CsSizeIcon_32dp.append(1048576,R.drawable.commonapp_20m);// 20M //
        m_CsSizeIcon_32dp.append(2097152,R.drawable.commonapp_nopic_96_3);// 21M //
        m_CsSizeIcon_32dp.append(4194304,R.drawable.commonapp_nopic_96_3);// 22M //
        m_CsSizeIcon_32dp.append(8388608,R.drawable.commonapp_nopic_96_3);// 23M //
        m_CsSizeIcon_32dp.append(16777216,R.drawable.commonapp_24m);// 24M //

        // Text entries use the same 25 flags as the icon table, so a flag found in one is always
        // found in the other.
        m_CsSize_subContent=new SparseArray<String>();
        m_CsSize_subContent.append(1,"VGA");
        m_CsSize_subContent.append(2,"1M");
        m_CsSize_subContent.append(4,"2M");
        m_CsSize_subContent.append(8,"3M");
        m_CsSize_subContent.append(16,"4M");
        m_CsSize_subContent.append(32,"5M");
        m_CsSize_subContent.append(64,"6M");
        m_CsSize_subContent.append(128,"7M");
        m_CsSize_subContent.append(256,"8M");
        m_CsSize_subContent.append(512,"9M");
        m_CsSize_subContent.append(1024,"10M");
        m_CsSize_subContent.append(2048,"11M");
        m_CsSize_subContent.append(4096,"12M");
        m_CsSize_subContent.append(8192,"13M");
        m_CsSize_subContent.append(16384,"14M");
        m_CsSize_subContent.append(32768,"15M");
        m_CsSize_subContent.append(65536,"16M");
        m_CsSize_subContent.append(131072,"17M");
        m_CsSize_subContent.append(262144,"18M");
        m_CsSize_subContent.append(524288,"19M");
        m_CsSize_subContent.append(1048576,"20M");
        m_CsSize_subContent.append(2097152,"21M");
        m_CsSize_subContent.append(4194304,"22M");
        m_CsSize_subContent.append(8388608,"23M");
        m_CsSize_subContent.append(16777216,"24M");
    }
    /**
     * A flag outside the 25 listed, or a combination of flags, returns 0.
     */
    public int getIcon_CsSize(int iCsSize)
    {
        return m_CsSizeIcon_32dp.get(iCsSize);
    }
    // Some sizes get an aspect ratio suffix, depending on the camera model
    public String getString_CsSizeSubContent(int csSize, String modelName)
    {
        // Starts from the base text for the flag, then appends a ratio suffix only for the six
        // flags in the switch. For example, csSize 1024 with "DV136" gives "10M 1:1", with "DV822"
        // gives "10M 16:9", and with any other model stays "10M". An unlisted csSize leaves
        // content null, which is returned unchanged.
        String content=m_CsSize_subContent.get(csSize);
        switch (csSize) {
            // Flags 4 (2M) and 4096 (12M) always get " 16:9", so modelName is never read for them;
            // it is read only in the four model-dependent cases, where a null modelName throws
            // NullPointerException.
            case 4:
                content+=" 16:9";
                break;
            case 4096:
                content+=" 16:9";
                break;
            // 262144 is the 18M entry; with modelName "DC113" or "DC169" the result is "18M 3:2",
            // and with any other model it is plain "18M".
            case 262144:            // 3:2
                if (modelName.equals("DC113") || modelName.equals("DC169"))
                    content += " 3:2";
                break;
            // 32768 is the 15M entry, and it gets " 16:9" only for the same two models as the 18M
            // case.
            case 32768:            // 16:9
                if (modelName.equals("DC113") || modelName.equals("DC169"))
                    content += " 16:9";
                break;
            case 1024:
                if (modelName.equals("DV136"))
                    content += " 1:1";
                else if (modelName.equals("DV122") || modelName.equals("DV822"))
                    content += " 16:9";
                break;
            // 16384 is the 14M entry; four models get " 3:2", giving "14M 3:2".
            case 16384:            // 3:2
                if (modelName.equals("ML1") || modelName.equals("MDC818") || modelName.equals("DC129W") || modelName.equals("DC149"))
                    content += " 3:2";
                break;
        }
        // Each case key has a text entry, so no suffix is ever concatenated onto a null base
        // string.
        return content;

    }

    /**
     * Adds 36 flags, 1L through 34359738368L (bits 0 to 35); the L suffix is required because keys
     * from 2147483648L (bit 31) upward do not fit in an int. Every key is added to all three movie
     * tables, so one movie-size code yields a size icon, a frame-rate icon and a text.
     */
    private void initMovieSize()
    {
        m_MovieSizeIcon_32dp=new LongSparseArray<Integer>();
        m_MovieSizeIcon_32dp.append(1L,R.drawable.commonapp_video_web);
        m_MovieSizeIcon_32dp.append(2L,R.drawable.commonapp_video_web);
        m_MovieSizeIcon_32dp.append(4L,R.drawable.commonapp_video_web);
        m_MovieSizeIcon_32dp.append(8L,R.drawable.commonapp_video_web);
        m_MovieSizeIcon_32dp.append(16L,R.drawable.commonapp_video_web);
        m_MovieSizeIcon_32dp.append(32L,R.drawable.commonapp_video_dvd);
        m_MovieSizeIcon_32dp.append(64L,R.drawable.commonapp_video_dvd);
        m_MovieSizeIcon_32dp.append(128L,R.drawable.commonapp_video_dvd);
        m_MovieSizeIcon_32dp.append(256L,R.drawable.commonapp_video_dvd);
        m_MovieSizeIcon_32dp.append(512L,R.drawable.commonapp_video_dvd);
        m_MovieSizeIcon_32dp.append(1024L,R.drawable.commonapp_video_dvd);
        m_MovieSizeIcon_32dp.append(2048L,R.drawable.commonapp_video_dvd);
        m_MovieSizeIcon_32dp.append(4096L,R.drawable.commonapp_video_dvd);
        m_MovieSizeIcon_32dp.append(8192L,R.drawable.commonapp_video_fwvga);
        m_MovieSizeIcon_32dp.append(16384L,R.drawable.commonapp_video_fwvga);
        m_MovieSizeIcon_32dp.append(32768L,R.drawable.commonapp_video_fwvga);
        m_MovieSizeIcon_32dp.append(65536L,R.drawable.commonapp_video_fwvga);
        m_MovieSizeIcon_32dp.append(131072L,R.drawable.commonapp_video_hd);
        m_MovieSizeIcon_32dp.append(262144L,R.drawable.commonapp_video_hd);
        m_MovieSizeIcon_32dp.append(524288L,R.drawable.commonapp_video_hd);
        m_MovieSizeIcon_32dp.append(1048576L,R.drawable.commonapp_video_hd);
        m_MovieSizeIcon_32dp.append(2097152L,R.drawable.commonapp_video_fhd);
        m_MovieSizeIcon_32dp.append(4194304L,R.drawable.commonapp_video_fhd);
        m_MovieSizeIcon_32dp.append(8388608L,R.drawable.commonapp_video_fhd);
        m_MovieSizeIcon_32dp.append(16777216L,R.drawable.commonapp_video_fhd);
        m_MovieSizeIcon_32dp.append(33554432L,R.drawable.commonapp_video_1440);
        m_MovieSizeIcon_32dp.append(67108864L,R.drawable.commonapp_video_1440);
        m_MovieSizeIcon_32dp.append(134217728L,R.drawable.commonapp_video_1440);
        m_MovieSizeIcon_32dp.append(268435456L,R.drawable.commonapp_video_1440);
        m_MovieSizeIcon_32dp.append(536870912L,R.drawable.commonapp_video_2k);
        m_MovieSizeIcon_32dp.append(1073741824L,R.drawable.commonapp_video_4k);
        m_MovieSizeIcon_32dp.append(2147483648L,R.drawable.commonapp_video_1440);
        m_MovieSizeIcon_32dp.append(4294967296L,R.drawable.commonapp_video_1072);
        m_MovieSizeIcon_32dp.append(8589934592L,R.drawable.commonapp_video_hd);
        m_MovieSizeIcon_32dp.append(17179869184L,R.drawable.commonapp_video_hd);
        m_MovieSizeIcon_32dp.append(34359738368L,R.drawable.commonapp_video_dvd);


        // The frame-rate icon is keyed by the same movie-size flag, not by a separate frame-rate
        // code. For example, 262144L maps to commonapp_30p, matching "1280x720 16:9 30p" in
        // m_MovieSize_subContent, and 17179869184L maps to commonapp_50p, matching "1280x960 4:3
        // 50p".
        m_MovieFrameIcon_32dp=new LongSparseArray<Integer>();
        m_MovieFrameIcon_32dp.append(1L,R.drawable.commonapp_15p);// FPS
        m_MovieFrameIcon_32dp.append(2L,R.drawable.commonapp_30p);// FPS
        m_MovieFrameIcon_32dp.append(4L,R.drawable.commonapp_60p);// FPS
        m_MovieFrameIcon_32dp.append(8L,R.drawable.commonapp_120p);// FPS
        m_MovieFrameIcon_32dp.append(16L,R.drawable.commonapp_240p);// FPS
        m_MovieFrameIcon_32dp.append(32L,R.drawable.commonapp_15p);// FPS
        m_MovieFrameIcon_32dp.append(64L,R.drawable.commonapp_30p);// FPS
        m_MovieFrameIcon_32dp.append(128L,R.drawable.commonapp_60p);// FPS
        m_MovieFrameIcon_32dp.append(256L,R.drawable.commonapp_120p);// FPS
        m_MovieFrameIcon_32dp.append(512L,R.drawable.commonapp_15p);// FPS
        m_MovieFrameIcon_32dp.append(1024L,R.drawable.commonapp_30p);// FPS
        m_MovieFrameIcon_32dp.append(2048L,R.drawable.commonapp_60p);// FPS
        m_MovieFrameIcon_32dp.append(4096L,R.drawable.commonapp_120p);			// FPS
        m_MovieFrameIcon_32dp.append(8192L,R.drawable.commonapp_15p);				// FPS
        m_MovieFrameIcon_32dp.append(16384L,R.drawable.commonapp_30p);				// FPS
        m_MovieFrameIcon_32dp.append(32768L,R.drawable.commonapp_60p);			// FPS
        m_MovieFrameIcon_32dp.append(65536L,R.drawable.commonapp_120p);			// FPS
        m_MovieFrameIcon_32dp.append(131072L,R.drawable.commonapp_15p);		// FPS
        m_MovieFrameIcon_32dp.append(262144L,R.drawable.commonapp_30p);		// FPS
        m_MovieFrameIcon_32dp.append(524288L,R.drawable.commonapp_60p);		// FPS
        m_MovieFrameIcon_32dp.append(1048576L,R.drawable.commonapp_120p);		// FPS
        m_MovieFrameIcon_32dp.append(2097152L,R.drawable.commonapp_15p);		// FPS
        m_MovieFrameIcon_32dp.append(4194304L,R.drawable.commonapp_30p);		// FPS
        m_MovieFrameIcon_32dp.append(8388608L,R.drawable.commonapp_60p);		// FPS
        m_MovieFrameIcon_32dp.append(16777216L,R.drawable.commonapp_120p);	// FPS
        m_MovieFrameIcon_32dp.append(33554432L,R.drawable.commonapp_15p);		// FPS
        m_MovieFrameIcon_32dp.append(67108864L,R.drawable.commonapp_30p);		// FPS
        m_MovieFrameIcon_32dp.append(134217728L,R.drawable.commonapp_60p);		// FPS
        m_MovieFrameIcon_32dp.append(268435456L,R.drawable.commonapp_120p);	// FPS
        m_MovieFrameIcon_32dp.append(536870912L,R.drawable.commonapp_30p);			// FPS
        m_MovieFrameIcon_32dp.append(1073741824L,R.drawable.commonapp_30p);	// FPS
        m_MovieFrameIcon_32dp.append(2147483648L,R.drawable.commonapp_30p);		// FPS
        m_MovieFrameIcon_32dp.append(4294967296L,R.drawable.commonapp_30p);		// FPS
        m_MovieFrameIcon_32dp.append(8589934592L,R.drawable.commonapp_30p);		// FPS
        m_MovieFrameIcon_32dp.append(17179869184L,R.drawable.commonapp_50p);		// FPS
        m_MovieFrameIcon_32dp.append(34359738368L,R.drawable.commonapp_120p);		// FPS

        // Each text is resolution, aspect ratio and frame rate. Up to 268435456L, consecutive
        // flags step through the frame rates of one resolution before moving to the next, e.g.
        // 131072L to 1048576L are 1280x720 at 15p, 30p, 60p and 120p.
        m_MovieSize_subContent=new LongSparseArray<String>();
        m_MovieSize_subContent.append(1L,"320x240 4:3 15p");
        m_MovieSize_subContent.append(2L,"320x240 4:3 30p");
        m_MovieSize_subContent.append(4L,"320x240 4:3 60p");
        m_MovieSize_subContent.append(8L,"320x240 4:3 120p");
        m_MovieSize_subContent.append(16L,"320x240 4:3 240p");
        m_MovieSize_subContent.append(32L,"640x480 4:3 15p");
        m_MovieSize_subContent.append(64L,"640x480 4:3 30p");
        m_MovieSize_subContent.append(128L,"640x480 4:3 60p");
        m_MovieSize_subContent.append(256L,"640x480 4:3 120p");
        m_MovieSize_subContent.append(512L,"720x480 16:9 15p");
        m_MovieSize_subContent.append(1024L,"720x480 16:9 30p");
        m_MovieSize_subContent.append(2048L,"720x480 16:9 60p");
        m_MovieSize_subContent.append(4096L,"720x480 16:9 120p");
        m_MovieSize_subContent.append(8192L,"848x480 16:9 15p");
        m_MovieSize_subContent.append(16384L,"848x480 16:9 30p");
        m_MovieSize_subContent.append(32768L,"848x480 16:9 60p");
        m_MovieSize_subContent.append(65536L,"848x480 16:9 120p");
        m_MovieSize_subContent.append(131072L,"1280x720 16:9 15p");
        m_MovieSize_subContent.append(262144L,"1280x720 16:9 30p");
        m_MovieSize_subContent.append(524288L,"1280x720 16:9 60p");
        m_MovieSize_subContent.append(1048576L,"1280x720 16:9 120p");
        m_MovieSize_subContent.append(2097152L,"FHD 16:9 15p");
        m_MovieSize_subContent.append(4194304L,"FHD 16:9 30p");
        m_MovieSize_subContent.append(8388608L,"FHD 16:9 60p");
        m_MovieSize_subContent.append(16777216L,"FHD 16:9 120p");
        m_MovieSize_subContent.append(33554432L,"1440x1080 4:3 15p");
        m_MovieSize_subContent.append(67108864L,"1440x1080 4:3 30p");
        m_MovieSize_subContent.append(134217728L,"1440x1080 4:3 60p");
        m_MovieSize_subContent.append(268435456L,"1440x1080 4:3 120p");
        m_MovieSize_subContent.append(536870912L,"2K 16:9 30p");
        m_MovieSize_subContent.append(1073741824L,"4K 16:9 30p");
        m_MovieSize_subContent.append(2147483648L,"1440x1440 1:1 30p");
        m_MovieSize_subContent.append(4294967296L,"1072x1072 1:1 30p");
        m_MovieSize_subContent.append(8589934592L,"1280x960 4:3 30p");
        m_MovieSize_subContent.append(17179869184L,"1280x960 4:3 50p");
        m_MovieSize_subContent.append(34359738368L,"640x360 16:9 120p");
    }

    /**
     * Unboxes the stored Integer. A key that initMovieSize did not add makes LongSparseArray.get
     * return null, and unboxing that null throws NullPointerException, so only the 36 listed
     * single flags are valid here.
     */
    public int getIcon_MovieSize(long MovieSize)
    {
        return m_MovieSizeIcon_32dp.get(MovieSize);
    }

    /**
     * Takes the movie-size flag, the same value passed to getIcon_MovieSize, e.g. 4L gives
     * commonapp_60p; the same unboxing rule applies to unlisted keys.
     */
    public int getIcon_MovieFrameRate(long MovieSize)
    {
        return m_MovieFrameIcon_32dp.get(MovieSize);
    }
    /**
     * Returns null for an unlisted key, since no unboxing takes place here.
     */
    public String getString_MovieSizeSubContent(long MovieSize)
    {
        return m_MovieSize_subContent.get(MovieSize);
    }

    /**
     * Keys 1 to 4 are consecutive codes; per the comments on each line they pick 4:3, 3:2, 16:9
     * and 1:1.
     */
    private void initAspectRatio()
    {
        m_AspectRatioIcon=new  SparseIntArray();
        m_AspectRatioIcon.append(1,R.drawable.commonapp_4_3);	//4 : 3//
        m_AspectRatioIcon.append(2,R.drawable.commonapp_3_2);	//3 : 2//
        m_AspectRatioIcon.append(3,R.drawable.commonapp_16_9);	//16: 9//
        m_AspectRatioIcon.append(4,R.drawable.commonapp_1_1);	//1 : 1//
    }
    /**
     * Returns 0 for any ratio code other than 1 to 4, including 0.
     */
    public int getIcon_AspectRatio(int ratio)
    {
        return m_AspectRatioIcon.get(ratio);
    }

    /**
     * Uses put with contiguous indices 0 to 50. Indices 0 to 49 run from "1/4000" to "30s", each
     * entry a longer exposure than the one before. Index 50, "1/1500", lies outside that order: in
     * exposure time it falls between indices 1 ("1/2000") and 2 ("1/1600").
     */
    private void  initShutter()
    {
        m_Shutter_Content=new SparseArray<String>();
        m_Shutter_Content.put(0,  "1/4000");
        m_Shutter_Content.put(1,  "1/2000");
        m_Shutter_Content.put(2,  "1/1600");
        m_Shutter_Content.put(3,  "1/1200");
        m_Shutter_Content.put(4,  "1/1000");
        m_Shutter_Content.put(5,  "1/800");
        m_Shutter_Content.put(6,  "1/600");
        m_Shutter_Content.put(7,  "1/500");
        m_Shutter_Content.put(8,  "1/400");
        m_Shutter_Content.put(9,  "1/320");
        m_Shutter_Content.put(10,  "1/250");
        m_Shutter_Content.put(11,  "1/200");
        m_Shutter_Content.put(12,  "1/160");
        m_Shutter_Content.put(13,  "1/125");
        m_Shutter_Content.put(14,  "1/100");
        m_Shutter_Content.put(15,  "1/80");
        m_Shutter_Content.put(16,  "1/60");
        m_Shutter_Content.put(17,  "1/50");
        m_Shutter_Content.put(18,  "1/40");
        m_Shutter_Content.put(19,  "1/30");
        m_Shutter_Content.put(20,  "1/25");
        m_Shutter_Content.put(21,  "1/20");
        m_Shutter_Content.put(22,  "1/15");
        m_Shutter_Content.put(23,  "1/13");
        m_Shutter_Content.put(24,  "1/10");
        m_Shutter_Content.put(25,  "1/8");
        m_Shutter_Content.put(26,  "1/6");
        m_Shutter_Content.put(27,  "1/5");
        m_Shutter_Content.put(28,  "1/4");
        m_Shutter_Content.put(29,  "1/3");
        m_Shutter_Content.put(30,  "1/2.5");
        m_Shutter_Content.put(31,  "1/2");
        m_Shutter_Content.put(32,  "1/1.6");
        m_Shutter_Content.put(33,  "1/1.3");
        m_Shutter_Content.put(34,  "1s");
        m_Shutter_Content.put(35,  "1.3s");
        m_Shutter_Content.put(36,  "1.5s");
        m_Shutter_Content.put(37,  "2s");
        m_Shutter_Content.put(38,  "2.5s");
        m_Shutter_Content.put(39,  "3s");
        m_Shutter_Content.put(40,  "4s");
        m_Shutter_Content.put(41,  "5s");
        m_Shutter_Content.put(42,  "6s");
        m_Shutter_Content.put(43,  "8s");
        m_Shutter_Content.put(44,  "10s");
        m_Shutter_Content.put(45,  "13s");
        m_Shutter_Content.put(46,  "15s");
        m_Shutter_Content.put(47,  "20s");
        m_Shutter_Content.put(48,  "25s");
        m_Shutter_Content.put(49,  "30s");
        m_Shutter_Content.put(50,  "1/1500");

    }
    /**
     * Returns null for an index below 0 or above 50.
     */
    public String getString_Shutter(int index)
    {
        return m_Shutter_Content.get(index);
    }

    /**
     * Adds 20 flags: bits 0 to 17 (1 to 131072), bit 30 (1073741824) and bit 31, which as a signed
     * int is Integer.MIN_VALUE. Only 1, 2, 4, 8, 16, 32, 128 and 8192 get their own drawable; the
     * other 12 map to commonapp_nopic3.
     */
    private void initWB()
    {
        m_WBOptionIcon = new SparseIntArray();
        m_WBOptionIcon.append(1, R.drawable.pixproapp_common_lv_wb_option_awb_click );
        m_WBOptionIcon.append(2, R.drawable.pixproapp_common_lv_wb_option_daylight_click );
        m_WBOptionIcon.append(4, R.drawable.pixproapp_common_lv_wb_option_cloudy_click );
        m_WBOptionIcon.append(8, R.drawable.pixproapp_common_lv_wb_option_shadow_click );
        m_WBOptionIcon.append(16, R.drawable.pixproapp_common_lv_wb_option_fluorecent_click );
        m_WBOptionIcon.append(32, R.drawable.pixproapp_common_lv_wb_option_cwf_click );
        m_WBOptionIcon.append(64, R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(128, R.drawable.pixproapp_common_lv_wb_option_incandescent_click );
        m_WBOptionIcon.append(256, R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(512, R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(1024, R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(2048, R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(4096, R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(8192, R.drawable.pixproapp_common_lv_wb_option_water_click );
        m_WBOptionIcon.append(16384, R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(32768, R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(65536,  R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(131072,  R.drawable.commonapp_nopic3 );
        m_WBOptionIcon.append(1073741824,  R.drawable.commonapp_nopic3 );
        // Integer.MIN_VALUE is smaller than every key already present, so append cannot add it at
        // the end; it falls back to put, which inserts the entry at the front of the sorted keys.
        // Lookups by that key still work, and the same happens in the focus table below.
        m_WBOptionIcon.append(Integer.MIN_VALUE,  R.drawable.commonapp_nopic3 );


        // Uses the same 20 flags as the option table, with the same eight flags mapped to their
        // own hover drawables.
        m_WBOptionFocusIcon = new SparseIntArray();
        m_WBOptionFocusIcon.append(1, R.drawable.commonapp_wb_hover_awb  );
        m_WBOptionFocusIcon.append(2, R.drawable.commonapp_wb_hover_daylight  );
        m_WBOptionFocusIcon.append(4, R.drawable.commonapp_wb_hover_cloudy  );
        m_WBOptionFocusIcon.append(8, R.drawable.commonapp_wb_hover_shadow  );
        m_WBOptionFocusIcon.append(16, R.drawable.commonapp_wb_hover_fluorecent  );
        m_WBOptionFocusIcon.append(32, R.drawable.commonapp_wb_hover_cwf  );
        m_WBOptionFocusIcon.append(64, R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(128, R.drawable.commonapp_wb_hover_incandescent  );
        m_WBOptionFocusIcon.append(256, R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(512, R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(1024, R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(2048, R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(4096, R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(8192, R.drawable.commonapp_wb_hover_water  );
        m_WBOptionFocusIcon.append(16384, R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(32768, R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(65536,  R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(131072,  R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(1073741824,  R.drawable.commonapp_nopic3  );
        m_WBOptionFocusIcon.append(Integer.MIN_VALUE,  R.drawable.commonapp_nopic3  );
    }
    /**
     * index is a white-balance flag, not a position: 8192 returns the water option icon, while 3
     * or 0 returns 0. getIcon_WBFocusOption follows the same rule.
     */
    public int getIcon_WBOption(int index)
    {
        return m_WBOptionIcon.get(index);
    }
    public int getIcon_WBFocusOption(int index)
    {
        return m_WBOptionFocusIcon.get(index);
    }

    /**
     * Keys 0, 1, 2 and 4 in both tables. There is no key 3, so getIcon_SelfTimeOption(3) returns
     * 0. Key 0 is a real setting here with its own drawable, so a 0 result cannot come from a
     * valid key.
     */
    private void initSelfTime()
    {
        m_SelfTimeOptionIcon = new SparseIntArray();
        m_SelfTimeOptionIcon.append(0,R.drawable.pixproapp_common_lv_selftimer_option_off_click);
        m_SelfTimeOptionIcon.append(1,R.drawable.pixproapp_common_lv_selftimer_option_2s_click);
        m_SelfTimeOptionIcon.append(2,R.drawable.pixproapp_common_lv_selftimer_option_10s_click);
        m_SelfTimeOptionIcon.append(4,R.drawable.pixproapp_common_lv_selftimer_option_smile_click);

        m_SelfTimeOptionFocusIcon = new SparseIntArray();
        m_SelfTimeOptionFocusIcon.append(0, R.drawable.commonapp_selftimer_hover_off);
        m_SelfTimeOptionFocusIcon.append(1, R.drawable.commonapp_selftimer_hover_2sec);
        m_SelfTimeOptionFocusIcon.append(2, R.drawable.commonapp_selftimer_hover_10sec);
        m_SelfTimeOptionFocusIcon.append(4, R.drawable.commonapp_selftimer_hover_face);
    }
    /**
     * Returns 0 for any code other than 0, 1, 2 or 4; getIcon_SelfTimeFocusOption below follows
     * the same rule.
     */
    public int getIcon_SelfTimeOption(int index)
    {
        return m_SelfTimeOptionIcon.get(index);
    }
    public int getIcon_SelfTimeFocusOption(int index)
    {
        return m_SelfTimeOptionFocusIcon.get(index);
    }

    /**
     * Both ISO tables use the contiguous indices 0 to 8, so an index valid for one is valid for
     * the other.
     */
    private void initISO()
    {
        m_ISOOptionIcon = new SparseIntArray();
        m_ISOOptionIcon.append(0,R.drawable.pixproapp_common_lv_iso_option_auto_click);
        m_ISOOptionIcon.append(1,R.drawable.pixproapp_common_lv_iso_option_100_click);
        m_ISOOptionIcon.append(2,R.drawable.pixproapp_common_lv_iso_option_200_click);
        m_ISOOptionIcon.append(3,R.drawable.pixproapp_common_lv_iso_option_400_click);
        m_ISOOptionIcon.append(4,R.drawable.pixproapp_common_lv_iso_option_800_click);
        m_ISOOptionIcon.append(5,R.drawable.pixproapp_common_lv_iso_option_1600_click);
        m_ISOOptionIcon.append(6,R.drawable.pixproapp_common_lv_iso_option_3200_click);
        m_ISOOptionIcon.append(7,R.drawable.pixproapp_common_lv_iso_option_6400_click);
        m_ISOOptionIcon.append(8,R.drawable.pixproapp_common_lv_iso_option_12800_click);

        m_ISOOptionFocusIcon = new SparseIntArray();
        m_ISOOptionFocusIcon.append(0, R.drawable.commonapp_iso_hover_auto);
        m_ISOOptionFocusIcon.append(1, R.drawable.commonapp_iso_hover_100);
        m_ISOOptionFocusIcon.append(2, R.drawable.commonapp_iso_hover_200);
        m_ISOOptionFocusIcon.append(3, R.drawable.commonapp_iso_hover_400);
        m_ISOOptionFocusIcon.append(4, R.drawable.commonapp_iso_hover_800);
        m_ISOOptionFocusIcon.append(5, R.drawable.commonapp_iso_hover_1600);
        m_ISOOptionFocusIcon.append(6, R.drawable.commonapp_iso_hover_3200);
        m_ISOOptionFocusIcon.append(7, R.drawable.commonapp_iso_hover_6400);
        m_ISOOptionFocusIcon.append(8, R.drawable.commonapp_iso_hover_12800);
    }
    /**
     * Returns 0 for an index outside 0 to 8, such as 9; the focus getter below behaves the same
     * way.
     */
    public int getIcon_ISOOption(int index)
    {
        return m_ISOOptionIcon.get(index);
    }
    public int getIcon_ISOFocusOption(int index)
    {
        return m_ISOOptionFocusIcon.get(index);
    }

    /**
     * Adds 19 steps, index 0 to 18, with index 9 as the zero point. Each step is a third of an EV,
     * so the value is (index - 9) / 3 rounded to one decimal: index 14 gives 5/3, about 1.67,
     * shown as "EV +1.7", and index 1 gives -8/3, shown as "EV -2.7".
     */
    private void initEV()
    {
        m_EVOptionIcon = new SparseIntArray();

        m_EVOptionIcon.append(0,R.drawable.pixproapp_common_lv_ev_option_n30_click);
        m_EVOptionIcon.append(1,R.drawable.pixproapp_common_lv_ev_option_n27_click);
        m_EVOptionIcon.append(2,R.drawable.pixproapp_common_lv_ev_option_n23_click);
        m_EVOptionIcon.append(3,R.drawable.pixproapp_common_lv_ev_option_n20_click);
        m_EVOptionIcon.append(4,R.drawable.pixproapp_common_lv_ev_option_n17_click);
        m_EVOptionIcon.append(5,R.drawable.pixproapp_common_lv_ev_option_n13_click);
        m_EVOptionIcon.append(6,R.drawable.pixproapp_common_lv_ev_option_n10_click);
        m_EVOptionIcon.append(7,R.drawable.pixproapp_common_lv_ev_option_n07_click);
        m_EVOptionIcon.append(8,R.drawable.pixproapp_common_lv_ev_option_n03_click);
        m_EVOptionIcon.append(9,R.drawable.pixproapp_common_lv_ev_option_00_click);
        m_EVOptionIcon.append(10,R.drawable.pixproapp_common_lv_ev_option_p03_click);
        m_EVOptionIcon.append(11,R.drawable.pixproapp_common_lv_ev_option_p07_click);
        m_EVOptionIcon.append(12,R.drawable.pixproapp_common_lv_ev_option_p10_click);
        m_EVOptionIcon.append(13,R.drawable.pixproapp_common_lv_ev_option_p13_click);
        m_EVOptionIcon.append(14,R.drawable.pixproapp_common_lv_ev_option_p17_click);
        m_EVOptionIcon.append(15,R.drawable.pixproapp_common_lv_ev_option_p20_click);
        m_EVOptionIcon.append(16,R.drawable.pixproapp_common_lv_ev_option_p23_click);
        m_EVOptionIcon.append(17,R.drawable.pixproapp_common_lv_ev_option_p27_click);
        m_EVOptionIcon.append(18,R.drawable.pixproapp_common_lv_ev_option_p30_click);

        // Text uses the same indices as m_EVOptionIcon, so an index that yields an icon also
        // yields its label.
        m_EVOption_Content = new SparseArray<String>();
        m_EVOption_Content.append(0,"EV -3.0");
        m_EVOption_Content.append(1,"EV -2.7");
        m_EVOption_Content.append(2,"EV -2.3");
        m_EVOption_Content.append(3,"EV -2.0");
        m_EVOption_Content.append(4,"EV -1.7");
        m_EVOption_Content.append(5,"EV -1.3");
        m_EVOption_Content.append(6,"EV -1.0");
        m_EVOption_Content.append(7,"EV -0.7");
        m_EVOption_Content.append(8,"EV -0.3");
        m_EVOption_Content.append(9,"EV +0.0");
        m_EVOption_Content.append(10,"EV +0.3");
        m_EVOption_Content.append(11,"EV +0.7");
        m_EVOption_Content.append(12,"EV +1.0");
        m_EVOption_Content.append(13,"EV +1.3");
        m_EVOption_Content.append(14,"EV +1.7");
        m_EVOption_Content.append(15,"EV +2.0");
        m_EVOption_Content.append(16,"EV +2.3");
        m_EVOption_Content.append(17,"EV +2.7");
        m_EVOption_Content.append(18,"EV +3.0");

    }
    /**
     * Returns 0 for an index outside 0 to 18; getString_EVOptionContent returns null for the same
     * indices.
     */
    public int getIcon_EVOption(int index)
    {
        return m_EVOptionIcon.get(index);
    }
    public String getString_EVOptionContent(int index)
    {
        return  m_EVOption_Content.get(index);
    }

    /**
     * Adds 33 flags, 1L (bit 0) through 4294967296L (bit 32); bit 32 is the one that needs a long
     * key. Only 2 and 8 have their own icons; the other 31 map to commonapp_nopic_96_3, while
     * every flag has a text in m_ColorFilter_subContent.
     */
    private void initColorFilter()
    {
        m_ColorFilterIcon_32dp=new LongSparseArray<Integer>();
        m_ColorFilterIcon_32dp.append(1L		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(2L			,R.drawable.commonapp_color_black);
        m_ColorFilterIcon_32dp.append(4L		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(8L		,R.drawable.commonapp_color_vivid);
        m_ColorFilterIcon_32dp.append(16L	,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(32L		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(64L		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(128L   	,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(256L   	,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(512L,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(1024L  	,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(2048L 	,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(4096L  	,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(8192L  	,R.drawable.commonapp_nopic_96_3);

        m_ColorFilterIcon_32dp.append(16384L       		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(32768L     		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(65536L     		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(131072L  			,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(262144L   		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(524288L    		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(1048576L      		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(2097152L  			,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(4194304L   		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(8388608L    		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(16777216L     		,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(33554432L 			,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(67108864L 			,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(134217728L 				,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(268435456L 				,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(536870912L 			,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(1073741824L 			,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(2147483648L 			,R.drawable.commonapp_nopic_96_3);
        m_ColorFilterIcon_32dp.append(4294967296L 			,R.drawable.commonapp_nopic_96_3);


        // Text table with the same 33 keys as the icon table; the first 14 (bits 0 to 13) and the
        // last 19 (bits 14 to 32) are filled in two blocks, in ascending order throughout.
        m_ColorFilter_subContent=new LongSparseArray<String>();
        m_ColorFilter_subContent.append(1L		,"NORMAL");
        m_ColorFilter_subContent.append(2L			,"BW");
        m_ColorFilter_subContent.append(4L		,"SEPIA");
        m_ColorFilter_subContent.append(8L		,"VIVID");
        m_ColorFilter_subContent.append(16L	,"CYANOTYPE");
        m_ColorFilter_subContent.append(32L		,"WEAK");
        m_ColorFilter_subContent.append(64L		,"STRONG");
        m_ColorFilter_subContent.append(128L   	,"LOW_GREEN");
        m_ColorFilter_subContent.append(256L   	,"PARTIAL_RED");
        m_ColorFilter_subContent.append(512L	,"PARTIAL_YELLOW");
        m_ColorFilter_subContent.append(1024L  	,"PARTIAL_BLUE");
        m_ColorFilter_subContent.append(2048L 	,"PARTIAL_GREEN");
        m_ColorFilter_subContent.append(4096L  	,"5_POINT_DOWN");
        m_ColorFilter_subContent.append(8192L  	,"10_POINT_DOWN");

        m_ColorFilter_subContent.append(16384L       		,"POP_ART");
        m_ColorFilter_subContent.append(32768L     		,"PIN_HOLE");
        m_ColorFilter_subContent.append(65536L     		,"FISH_EYE");
        m_ColorFilter_subContent.append(131072L  			,"SKETCH");
        m_ColorFilter_subContent.append(262144L   		,"SOFT_FOCUS");
        m_ColorFilter_subContent.append(524288L    		,"PUNKSTYLE");
        m_ColorFilter_subContent.append(1048576L      		,"SPARKLE");
        m_ColorFilter_subContent.append(2097152L  			,"WATER_COLOR");
        m_ColorFilter_subContent.append(4194304L   		,"REFLECTION");
        m_ColorFilter_subContent.append(8388608L    		,"MINIATURE");
        m_ColorFilter_subContent.append(16777216L     		,"FRAGMENT");
        m_ColorFilter_subContent.append(33554432L 			,"DRAMATIC_TONE");
        m_ColorFilter_subContent.append(67108864L 			,"PEPPER_SALT");
        m_ColorFilter_subContent.append(134217728L 				,"COLDGREEN");
        m_ColorFilter_subContent.append(268435456L 				,"WARMING");
        m_ColorFilter_subContent.append(536870912L 			,"JAPANESESTYLE");
        m_ColorFilter_subContent.append(1073741824L 			,"NEGATIVECAMPING");
        m_ColorFilter_subContent.append(2147483648L 			,"CREATIVEJIGSAW1");
        m_ColorFilter_subContent.append(4294967296L 			,"CREATIVEJIGSAW2");
    }
    /**
     * Unboxes the stored Integer, so a key outside the 33 listed flags makes get return null and
     * the unboxing throw NullPointerException.
     */
    public int getIcon_ColorFilter(long index)
    {
        return m_ColorFilterIcon_32dp.get(index);
    }
    /**
     * Returns null for an unlisted flag; no unboxing takes place, so nothing is thrown.
     */
    public  String getString_ColorFilterSubContent(long index)
    {
        return  m_ColorFilter_subContent.get(index);
    }

    /**
     * Keys are the interval in seconds (1, 2, 5, 10, 30, 60), and the text repeats that number,
     * e.g. 30 gives "30sec".
     */
    private void initTimeLapse()
    {
        m_TimeLapse_32dp=new SparseIntArray();
        m_TimeLapse_32dp.append(1,R.drawable.commonapp_interval_1sec_menu);
        m_TimeLapse_32dp.append(2,R.drawable.commonapp_interval_2sec_menu);
        m_TimeLapse_32dp.append(5,R.drawable.commonapp_interval_5sec_menu);
        m_TimeLapse_32dp.append(10,R.drawable.commonapp_interval_10sec_menu);
        m_TimeLapse_32dp.append(30,R.drawable.commonapp_interval_30sec_menu);
        m_TimeLapse_32dp.append(60,R.drawable.commonapp_interval_60sec_menu);

        m_TimeLapse_subContent=new SparseArray<String>();
        m_TimeLapse_subContent.append(1,"1sec");
        m_TimeLapse_subContent.append(2,"2sec");
        m_TimeLapse_subContent.append(5,"5sec");
        m_TimeLapse_subContent.append(10,"10sec");
        m_TimeLapse_subContent.append(30,"30sec");
        m_TimeLapse_subContent.append(60,"60sec");
    }
    /**
     * An interval not in the list, such as 3 or 0, returns 0 here, and
     * getString_TimeLapseSubContent returns null for it.
     */
    public int getIcon_TimeLapse(int index)
    {
        return m_TimeLapse_32dp.get(index);
    }
    public String getString_TimeLapseSubContent(int index)
    {
        return m_TimeLapse_subContent.get(index);
    }

}
