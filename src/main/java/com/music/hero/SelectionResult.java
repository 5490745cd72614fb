package com.music.hero;

/**
 * Structure indicating which module should be loaded.
 */
public final class SelectionResult {
    /**
     * Both versions default to 0, so a source that was never queried reads as absent.
     */
    public int localVersion = 0;

    public int remoteVersion = 0;

    // -1 selects the local module, 1 the remote module, 0 none
    public int selection = 0;
}
