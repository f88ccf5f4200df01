/*
 * Plays one radio stream through an Android MediaPlayer behind the Playback interface, keeping its
 * own int state that callers read through getState. play() registers a headphone-unplug receiver,
 * requests audio focus, and then either resumes the existing player or builds a new one and
 * prepares the stream asynchronously. When preparation finishes, onPrepared starts the player only
 * if the state is still playing or buffering. Equalizer, bass boost and reverb effects are
 * attached to the player's audio session once it is prepared, reapplied from EqualizerController's
 * saved model on every start and updated live from local broadcasts. release() tears down the
 * receiver, the effects and the player together, so after stop() or setMedia() the next play()
 * builds a fresh player.
 */
package com.milelia.musicplayer.streamplayer.radioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.EqualizerController;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.EqualizerModel;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.Preset;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;
import com.milelia.musicplayer.streamplayer.newplayer.playback.Playback;

import java.io.IOException;

public final class RadioPlaybackController implements AudioManager.OnAudioFocusChangeListener, Playback {
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Pauses when audio is about to move to the speaker, as when headphones are unplugged, but
     * only while playing or buffering; pause() also sets ignoreFocusGain, so a later focus gain
     * does not restart the stream.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && RadioPlaybackController.this.isActive()) {
                RadioPlaybackController.this.pause();
            }
        }
    };
    /**
     * The three effects exist only from the first start after preparation until release(); each is
     * null otherwise, and the apply methods create them lazily.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private PresetReverb reverb;
    private Context context;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private MediaModel media;
    private PlaybackListener listener;
    private Boolean prepared = false;
    /**
     * True means the next AUDIOFOCUS_GAIN is ignored; only a transient focus loss sets it to
     * false, and resume() sets it back to true.
     */
    private boolean ignoreFocusGain;
    private volatile boolean receiverRegistered;
    // 0 playing, 1 paused, 2 buffering, 3 error, 4 stopped
    private int state = 1;

    public RadioPlaybackController(Context context) {
        this.context = context;
        this.ignoreFocusGain = true;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(EqualizerController.bassBoostAction);
        filter.addAction(EqualizerController.equalizerAction);
        filter.addAction(EqualizerController.reverbAction);
        filter.addAction(EqualizerController.onOffAction);
        // Equalizer changes arrive through the local broadcast manager, registered on the
        // application context rather than the context passed in.
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).registerReceiver(eqReceiver, filter);
    }

    /**
     * Every loss pauses only while playing or buffering. The flag given to pausePlayback decides
     * whether a later focus gain calls resume: only a transient loss (a call, a ducking sound)
     * resumes then.
     */
    public final void onAudioFocusChange(int focusChange) {
        // A gain resumes only after a transient loss; resume() resets the flag, so a second gain
        // in a row does nothing.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (!this.ignoreFocusGain)
                resume();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (this.mediaPlayer != null) {
                if (this.isActive()) {
                    pausePlayback(false);
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (this.mediaPlayer != null) {
                if (this.isActive()) {
                    pausePlayback(true);
                }
            }
        }
    }

    public final void stop() {
        state = 4;
        this.release();
    }

    /**
     * Positions are in milliseconds; the long is narrowed to int because MediaPlayer.seekTo takes
     * an int.
     */
    public final void seekTo(long pos) {
        if (this.mediaPlayer != null)
            this.mediaPlayer.seekTo((int) pos);
    }

    public final void play() {
        if (this.media == null) return;
        // The flag keeps the noisy receiver from being registered twice when play() is called
        // again while it is still registered; release() clears it.
        if (!receiverRegistered) {
            context.registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
        state = 0;

        this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // pause() keeps the player, so an existing player only needs start(); setMedia() and
        // stop() null the player, which sends a new stream through the branch below.
        if (this.mediaPlayer != null) {
            resume();
        } else {
            // The data source is taken from media.streamUrl. When it is null nothing is prepared
            // and state still reads playing.
            String url = this.media.streamUrl;
            if (isActive() && url != null) {
                if (this.mediaPlayer == null) {
                    this.mediaPlayer = new MediaPlayer();
                    this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public final void onCompletion(MediaPlayer mp) {
                            RadioPlaybackController.this.listener.onCompleted();
                        }
                    });
                    this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public final boolean onError(MediaPlayer mp, int what, int extra) {
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // go on to call the completion listener; state 3 also makes isActive
                            // false, so a later onPrepared will not start playback.
                            RadioPlaybackController.this.state = 3;
                            return true;
                        }
                    });

                    this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public final void onPrepared(MediaPlayer mp) {
                            // Playback starts only if nothing paused or stopped the player during
                            // buffering; otherwise the prepared player waits, and the next play()
                            // resumes it through the branch above.
                            RadioPlaybackController.this.prepared = true;
                            if (RadioPlaybackController.this.isActive()) {
                                RadioPlaybackController.this.start();
                            }
                        }
                    });
                } else {
                    try {
                        this.mediaPlayer.reset();
                    } catch (Exception ex) {}

                }
                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(url);
                    // Preparation runs asynchronously; until onPrepared fires, prepared stays
                    // false, getPosition and getDuration return 0, and the effect methods do
                    // nothing.
                    this.mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // A stream that cannot be opened is reported as completed, leaving the
                    // listener to decide what plays next.
                    this.listener.onCompleted();
                }
            }
        }

    }


    public final void pause() {
        this.state = 1;
        this.pausePlayback(true);
    }

    /**
     * The focus flag is reset so that a focus gain arriving after this resume is ignored.
     */
    private void resume() {
        this.ignoreFocusGain = true;
        this.start();
        this.state = 0;
    }

    private void pausePlayback(boolean ignoreFocusGain) {
        this.ignoreFocusGain = ignoreFocusGain;
        if (this.mediaPlayer != null)
            this.mediaPlayer.pause();
        this.state = 1;
    }

    /**
     * The effects are reapplied from the saved model after every start; on the first start after
     * onPrepared this is what creates them, because the apply methods need prepared to be true.
     */
    private void start() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
            applyEqualizer(EqualizerController.loadModel());
            applyBassBoost(EqualizerController.loadModel());
            applyReverb(EqualizerController.loadModel());
        }
    }

    /**
     * Releasing here drops the old stream's player and effects, so the next play() prepares
     * media.streamUrl from scratch; the state value is left as it was.
     */
    public final void setMedia(MediaModel media) {
        this.media = media;
        this.release();
    }

    /**
     * A stored playing state is reported as buffering (2) until the player is actually playing,
     * for example while prepareAsync is still running.
     */
    public final int getState() {
        return this.state != 0 ?
                this.state
                :
                (this.mediaPlayer != null && this.mediaPlayer.isPlaying() ?
                        0
                        :
                        2);
    }

    public final long getPosition() {
        return this.prepared && this.mediaPlayer != null ?
                this.mediaPlayer.getCurrentPosition()
                :
                0L;
    }

    public final long getDuration() {
        return this.prepared && this.mediaPlayer != null ?
                this.mediaPlayer.getDuration()
                :
                0L;
    }

    public final void setVideoContainer(ViewGroup container) {

    }

    public final void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    private boolean isActive() {
        return this.state == 2 || this.state == 0;
    }

    private BroadcastReceiver eqReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action carries the whole EqualizerModel in the "eq" extra; each apply method
            // ignores it until the player is prepared, and start() reloads the saved model anyway.
            if (intent.getAction().compareTo(EqualizerController.equalizerAction) == 0) {
                applyEqualizer((EqualizerModel) intent.getParcelableExtra("eq"));
            }
            if (intent.getAction().compareTo(EqualizerController.bassBoostAction) == 0) {
                applyBassBoost((EqualizerModel) intent.getParcelableExtra("eq"));
            }
            if (intent.getAction().compareTo(EqualizerController.reverbAction) == 0) {
                applyReverb((EqualizerModel) intent.getParcelableExtra("eq"));
            }
            if (intent.getAction().compareTo(EqualizerController.onOffAction) == 0) {
                // Only effects that already exist are toggled; effects created later take their
                // enabled value from the model passed when they are created.
                EqualizerModel model = intent.getParcelableExtra("eq");
                if (equalizer != null)
                    equalizer.setEnabled(model.enabled);
                if (bassBoost != null)
                    bassBoost.setEnabled(model.enabled);
                if (reverb != null)
                    reverb.setEnabled(model.enabled);
            }
        }
    };

    private void applyEqualizer(EqualizerModel model) {
        if (this.mediaPlayer != null && this.prepared) {
            // The equalizer is created once per prepared player on its audio session with priority
            // 0, and its enabled value is set from the model only here; after that, only the onOff
            // broadcast changes it.
            if (equalizer == null) {
                equalizer = new Equalizer(0, this.mediaPlayer.getAudioSessionId());
                equalizer.setEnabled(model.enabled);
            }

            // The band level range is in millibels, as reported by the device.
            short bandMin = equalizer.getBandLevelRange()[0];
            short bandMax = equalizer.getBandLevelRange()[1];

            Preset preset;

            // presetIndex 0 selects the custom preset stored in the model; any other value is one
            // past its position in loadPresets, so presetIndex 3 reads loadPresets().get(2).
            if (model.presetIndex == 0) {
                preset = model.preset;
            } else {
                preset = EqualizerController.loadPresets().get(model.presetIndex - 1);
            }

            // Each band value is a fraction from 0 to 1 that setBand maps onto the device range.
            setBand(0, preset.band1, bandMin, bandMax);
            setBand(1, preset.band2, bandMin, bandMax);
            setBand(2, preset.band3, bandMin, bandMax);
            setBand(3, preset.band4, bandMin, bandMax);
            setBand(4, preset.band5, bandMin, bandMax);
        }
    }

    private void setBand(int index, float value, int min, int max) {
        // Maps value linearly onto min..max and truncates to short: with a range of -1500..1500,
        // 0.5 gives -1500 + 3000 * 0.5 = 0, and 1.0 gives 1500.
        equalizer.setBandLevel((short) index, (short) (min + ((max - min) * value)));
    }

    private void applyBassBoost(EqualizerModel model) {
        if (this.mediaPlayer != null && this.prepared) {
            if (bassBoost == null) {
                bassBoost = new BassBoost(0, this.mediaPlayer.getAudioSessionId());
                bassBoost.setEnabled(model.enabled);
                this.mediaPlayer.setAuxEffectSendLevel(1F);
            }
            // model.virtualizer is scaled by 1000, the top of BassBoost's 0..1000 strength range,
            // so 0.25 gives a strength of 250.
            bassBoost.setStrength((short) (model.virtualizer * 1000));
        }
    }

    private void applyReverb(EqualizerModel model) {
        if (this.mediaPlayer != null && this.prepared) {

            if (reverb == null) {
                reverb = new PresetReverb(0, this.mediaPlayer.getAudioSessionId());
                reverb.setEnabled(model.enabled);
                this.mediaPlayer.setAuxEffectSendLevel(1F);
            }

            // model.bassBoost is scaled by 6 and truncated to pick one of PresetReverb's presets
            // 0..6: 0.5 gives 3 and 1.0 gives 6, while 1.2 gives 7 and falls to PRESET_NONE below.
            short reverbPreset = (short) (model.bassBoost * 6);

            if (reverbPreset < 0 || reverbPreset > 6) {
                reverb.setPreset(PresetReverb.PRESET_NONE);
            } else {
                reverb.setPreset(reverbPreset);
            }
        }
    }

    /**
     * The effects are released before the player whose audio session they were created on; the
     * player is stopped and reset before release, and prepared is cleared so position, duration
     * and the apply methods treat it as absent.
     */
    private void release() {
        if (this.receiverRegistered) {
            context.unregisterReceiver(this.noisyReceiver);
            this.receiverRegistered = false;
        }
        if (this.equalizer != null) {
            this.equalizer.release();
            this.equalizer = null;
        }
        if (this.bassBoost != null) {
            this.bassBoost.release();
            this.bassBoost = null;
        }
        if (this.reverb != null) {
            this.reverb.release();
            this.reverb = null;
        }

        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.prepared = false;
    }
}
