// Stand-in for SoundTouch-Android's progress listener (com.smp.soundtouchandroid.r, a native
// library): callbacks arrive on the main thread.
package com.smp.soundtouchandroid;

public interface r {
    /** An exception ended processing. */
    void d(String message);

    /** Processing failed. */
    void a();

    /** Progress of track id: fraction 0..1 and position in microseconds. */
    void f(int id, double fraction, long positionUs);

    /** Track id reached its end. */
    void e(int id);
}
