package com.zenlalio.yljt;

import com.zenlalio.game.ShareEntryActivity;

/**
 * The share entry screen under the class name ShareReceiver starts.
 */
public class fvn34oe26ktlc extends ShareEntryActivity {
}
