package com.milelia.musicplayer.streamplayer.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Host part, not app code: Robolectric's Equalizer has five bands but a band level range of 0..0,
 * so every band level comes out 0. A device's equalizer has a range; this one reports -1500..1500
 * millibels, as common devices do, and keeps the levels the app sets.
 */
@Implements(Equalizer.class)
public class HostEqualizerShadow extends ShadowEqualizer {
    private static final ByteBuffer LEVEL_RANGE = ByteBuffer.wrap(AudioEffect.intToByteArray(Equalizer.PARAM_LEVEL_RANGE));

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (LEVEL_RANGE.equals(parameter)) {
            ByteBuffer range = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            range.putShort((short) -1500).putShort((short) 1500).flip();
            return Optional.of(range.asReadOnlyBuffer());
        }
        return super.getDefaultParameter(parameter);
    }
}
