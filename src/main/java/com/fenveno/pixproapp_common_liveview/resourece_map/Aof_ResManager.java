/*
 * Keeps a single shared object that forwards each icon and text lookup, code unchanged, to one
 * Aof_ResourceMap_CommonType. The connected camera's model name is stored here, and only the
 * continuous-shooting size text uses it, so Aof_SetModelName must run before that text is read.
 * deleteInstance drops the object, and the next getInstance builds a new one with an empty model
 * name.
 */
package com.fenveno.pixproapp_common_liveview.resourece_map;

/**
 * The fragments' door to the model-dependent icon and label tables: one Aof_ResourceMap_CommonType
 * and the connected camera's model name.
 */
public class Aof_ResManager {
    private static Aof_ResManager mInstance = null;
    private final Aof_ResourceMap_CommonType mResMap;
    private String mModelName = "";

    private Aof_ResManager(int resType) {
        // 0, the common resource table, is the only type.
        mResMap = new Aof_ResourceMap_CommonType();
    }

    /**
     * The object is built on the first call only. Later calls return it whatever resType they
     * pass.
     */
    public static Aof_ResManager getInstance(int resType) {
        if (mInstance == null) {
            mInstance = new Aof_ResManager(resType);
        }
        return mInstance;
    }

    /**
     * Delegates with resType 0, and an existing instance is returned as it is.
     */
    public static Aof_ResManager getInstance() {
        return getInstance(0);
    }

    /**
     * Only the static reference is cleared, so holders of the old object keep using it and its
     * model name.
     */
    public static void deleteInstance() {
        mInstance = null;
    }

    public void Aof_SetModelName(String modelName) {
        // A null name is stored as the empty string, so the resource map is never handed null.
        mModelName = (modelName == null) ? "" : modelName;
    }

    public int getIcon_OptionListHorizontalBg(int itemCount) {
        return mResMap.getIcon_OptionBackground_H(itemCount);
    }

    public int getIcon_OptionListVerticalBg(int itemCount) {
        return mResMap.getIcon_OptionBackground_V(itemCount);
    }

    public int getIcon_OpmodeNoBg(int opMode) {
        return mResMap.getIcon_OpModeNoBg(opMode);
    }

    public int getIcon_OpmodeOption(int opMode) {
        return mResMap.getIcon_OpModeOption(opMode);
    }

    public int getIcon_OpmodeFocusOption(int opMode) {
        return mResMap.getIcon_OpModeFocusOption(opMode);
    }

    public int getIcon_CsSize(int csSize) {
        return mResMap.getIcon_CsSize(csSize);
    }

    /**
     * Passes the stored model name along with csSize, so this text depends on the last
     * Aof_SetModelName call.
     */
    public String getContent_CsSizeItemSubContent(int csSize) {
        return mResMap.getString_CsSizeSubContent(csSize, mModelName);
    }

    /** The movie and colour tables hold boxed ids: an unknown code has no icon (0). */
    public int getIcon_MovieSize(long movieSize) {
        // A NullPointerException thrown by the lookup becomes 0, so the caller gets no icon rather
        // than a crash.
        try {
            return mResMap.getIcon_MovieSize(movieSize);
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public int getIcon_MovieFrameRate(long movieSize) {
        // Takes the movie size code, as getIcon_MovieSize does, and falls back to 0 the same way.
        try {
            return mResMap.getIcon_MovieFrameRate(movieSize);
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public String getContent_MovieSizeItemSubContent(long movieSize) {
        return mResMap.getString_MovieSizeSubContent(movieSize);
    }

    public int getIncon_AspectRatio(int aspectIndex) {
        return mResMap.getIcon_AspectRatio(aspectIndex);
    }

    public String getContent_Shutter(int shutterIndex) {
        return mResMap.getString_Shutter(shutterIndex);
    }

    public String getContent_EVOption(int evIndex) {
        return mResMap.getString_EVOptionContent(evIndex);
    }

    public int getIcon_EVOption(int evIndex) {
        return mResMap.getIcon_EVOption(evIndex);
    }

    public int getIcon_WBOption(int wb) {
        return mResMap.getIcon_WBOption(wb);
    }

    public int getIcon_WBFocusOption(int wb) {
        return mResMap.getIcon_WBFocusOption(wb);
    }

    public int getIcon_SelfTimeOption(int selfTime) {
        return mResMap.getIcon_SelfTimeOption(selfTime);
    }

    public int getIcon_SelfTimeFocusOption(int selfTime) {
        return mResMap.getIcon_SelfTimeFocusOption(selfTime);
    }

    public int getIcon_ISOOption(int isoIndex) {
        return mResMap.getIcon_ISOOption(isoIndex);
    }

    public int getIcon_ISOFocusOption(int isoIndex) {
        return mResMap.getIcon_ISOFocusOption(isoIndex);
    }

    public int getIcon_ColorFilter(long filter) {
        // Colour filter codes get the same NullPointerException-to-0 fallback as the movie
        // lookups.
        try {
            return mResMap.getIcon_ColorFilter(filter);
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public String getContent_ColorFilterSubContent(long filter) {
        return mResMap.getString_ColorFilterSubContent(filter);
    }

    public int getIcon_TimeLapse(int seconds) {
        return mResMap.getIcon_TimeLapse(seconds);
    }

    public String getContent_TimeLapseSubContent(int seconds) {
        return mResMap.getString_TimeLapseSubContent(seconds);
    }
}
