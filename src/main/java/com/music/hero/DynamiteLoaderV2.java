package com.music.hero;

import android.os.IInterface;

/**
 * Interface for the second iteration of the dynamite loader service.
 */
public interface DynamiteLoaderV2 extends IInterface {
    /**
     * remoteFallback is sent last, after the version, matching the order the V2 proxy writes.
     */
    public ObjectWrapper loadModuleV2(ObjectWrapper libraryContext, String moduleScope, int version,
            ObjectWrapper remoteFallback);
}
