package com.fenveno.playbackview;

/** Share helper type of the VR-share screen; its field there is never set, so it has no members. */
public class ShareMedia {
}
