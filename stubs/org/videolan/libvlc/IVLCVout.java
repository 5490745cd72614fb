// Stands in for libvlc's org.videolan.libvlc.IVLCVout, the video output of a MediaPlayer. The stand-in plays no video,
// so no views are ever attached.
package org.videolan.libvlc;

public interface IVLCVout {
    boolean areViewsAttached();
}
