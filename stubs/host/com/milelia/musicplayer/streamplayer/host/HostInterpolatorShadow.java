package com.milelia.musicplayer.streamplayer.host;

import android.graphics.Interpolator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part, not app code: Robolectric's legacy graphics has no native keyframe interpolator, so a
 * scroll bar's fade (the only user) never ended and asked for frames forever. Here every fade has
 * already ended, as it has a moment later on a device.
 */
@Implements(Interpolator.class)
public class HostInterpolatorShadow {
    @Implementation
    protected Interpolator.Result timeToValues(int msec, float[] values) {
        return Interpolator.Result.FREEZE_END;
    }
}
