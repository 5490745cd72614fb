/*
 * Binder interface whose calls take wrapped objects: one returns a module version number, the
 * other a wrapper for the loaded module.
 */
package com.music.hero;

import android.os.IInterface;

/**
 * Interface for loading dynamite modules.
 */
public interface DynamiteLoader extends IInterface {
    public int queryVersion(ObjectWrapper context, String moduleScope, boolean availability);

    public ObjectWrapper loadModule(ObjectWrapper context, String moduleName, int version);
}
