package com.fenveno.playback;

/**
 * Listing handler for the DV122 models. Their listing uses the same file elements as the others,
 * so the standard handler's rules apply.
 */
public class AofSAXXMLHandler_DV122 extends AofSAXXMLHandler {
}
