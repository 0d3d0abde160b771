package com.fenveno;

/** Constants shared across the app. */
public class AofConstants {
    /** JPEG start-of-image marker. */
    public static final byte[] START_OF_IMAGE = {(byte) 0xFF, (byte) 0xD8};
    /** JPEG end-of-image marker. */
    public static final byte[] END_OF_FILE = {(byte) 0xFF, (byte) 0xD9};
}
