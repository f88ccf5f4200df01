/*
 * Streams a media item's video and audio through an Android MediaPlayer and draws the picture on a
 * TextureView placed in a container the caller supplies. play() asks a WebParser to load a watch
 * page built from media.url, and the callback then creates or resets the player, sets the resolved
 * URL and prepares it in the background. onPrepared then scales the view to the video's aspect
 * ratio, attaches it and starts playback. The state field records what the caller asked for, and
 * callbacks check it through isActive(), so a late URL or preparation does not start an item that
 * was paused or stopped. Audio focus changes and noisy-audio broadcasts pause playback, and local
 * equalizer broadcasts reconfigure the effects bound to the player's audio session. setMedia()
 * must come before play(), which returns at once without media.
 */
package com.milelia.musicplayer.streamplayer.newplayer.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.milelia.musicplayer.streamplayer.cache.WebParser;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.EqualizerController;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.EqualizerModel;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.Preset;
import com.milelia.musicplayer.streamplayer.newplayer.model.MediaModel;

import java.io.IOException;

/**
 * Controls MediaPlayer playback of video streams.
 */
public final class MediaPlaybackController implements AudioManager.OnAudioFocusChangeListener, Playback{

    // Values returned by getState()
    private static final int STATE_PLAYING = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_ERROR = 3;
    /**
     * STOPPED is set only by stop(); isActive() treats it as inactive, the same as PAUSED and
     * ERROR.
     */
    private static final int STATE_STOPPED = 4;

    /**
     * Created lazily by the first play() that needs a stream URL, then reused for later items.
     */
    private WebParser resolver;
    /**
     * Re-read from the RESOLUTION preference on each resolution.
     */
    private String resolution;
    private Context context;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private PresetReverb reverb;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private PlaybackListener listener;
    /**
     * Latest texture from the TextureView listener; it is bound to the player whenever both a
     * player and a texture exist.
     */
    public SurfaceTexture surfaceTexture;

    private MediaModel media;
    private ViewGroup container;
    private TextureView textureView;
    /**
     * Lets play() register the noisy receiver once and lets release() unregister only what was
     * registered, since unregistering an unregistered receiver throws.
     */
    private volatile boolean noisyReceiverRegistered;
    /**
     * False only after a transient or duckable focus loss, so only those losses resume playback
     * when focus returns.
     */
    private boolean ignoreFocusGain;
    /**
     * Holds the requested state, not the player's real one; it starts paused, so callbacks that
     * arrive before play() do nothing.
     */
    private int state = STATE_PAUSED;

    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This broadcast comes when output is about to move to the speaker, for example when
            // headphones are unplugged; going through pause() also stops a later focus gain from
            // resuming playback.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (isActive()) {
                    pause();
                }
            }
        }
    };

    /**
     * True from onPrepared until the next error or release(); position, duration and the effect
     * methods check it so they only touch a prepared player.
     */
    private Boolean prepared = false;
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        }
    };
    /**
     * Each action carries the full EqualizerModel under the key "eq", and the action picks which
     * part of it is applied. Settings sent before a prepared player exists are dropped, but
     * startPlayback reloads the stored model anyway.
     */
    private BroadcastReceiver equalizerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo(EqualizerController.equalizerAction) == 0) {
                EqualizerModel eqModel = intent.getParcelableExtra("eq");
                applyEqualizer(eqModel);
            }
            if (intent.getAction().compareTo(EqualizerController.bassBoostAction) == 0) {
                EqualizerModel eqModel = intent.getParcelableExtra("eq");
                applyBassBoost(eqModel);
            }
            if (intent.getAction().compareTo(EqualizerController.reverbAction) == 0) {
                EqualizerModel eqModel = intent.getParcelableExtra("eq");
                applyReverb(eqModel);
            }
            // Toggles all three effects together; an effect not created yet gets the enabled flag
            // from its model when it is built.
            if (intent.getAction().compareTo(EqualizerController.onOffAction) == 0) {
                EqualizerModel eqModel = intent.getParcelableExtra("eq");
                if (equalizer != null)
                    equalizer.setEnabled(eqModel.enabled);
                if (bassBoost != null)
                    bassBoost.setEnabled(eqModel.enabled);
                if (reverb != null)
                    reverb.setEnabled(eqModel.enabled);
            }
        }
    };



    /**
     * The single TextureView is created here and later moved between containers by
     * attachToContainer(); the equalizer receiver is registered with the application-wide
     * LocalBroadcastManager.
     */
    public MediaPlaybackController(Context context) {
        this.context = context;
        // Starting true means a focus gain that comes before any transient loss does not start
        // playback.
        this.ignoreFocusGain = true;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        textureView = new TextureView(this.context);
        textureView.setSurfaceTextureListener(textureListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EqualizerController.bassBoostAction);
        intentFilter.addAction(EqualizerController.equalizerAction);
        intentFilter.addAction(EqualizerController.reverbAction);
        intentFilter.addAction(EqualizerController.onOffAction);
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).registerReceiver(equalizerReceiver, intentFilter);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A permanent loss sets ignoreFocusGain, so regaining focus does not auto-resume; only a
        // transient or ducking loss sets it false.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!ignoreFocusGain) {
                    resumeAfterFocus();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer != null && isActive()) {
                    pauseForFocus(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer != null && isActive()) {
                    pauseForFocus(false);
                }
                break;
        }
    }

    @Override
    public void stop() {
        // Setting STOPPED before release() makes isActive() false, so a URL callback that is still
        // pending returns without building a player.
        state = STATE_STOPPED;
        release();
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null) {
            // The cast narrows the long position to the int milliseconds that MediaPlayer takes.
            mediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public void play() {

        if (media == null) {
            return;
        }
        // play() can run many times for one item; the flag keeps the noisy receiver from being
        // registered twice.
        if (!noisyReceiverRegistered) {
            context.registerReceiver(noisyReceiver, noisyFilter);
            noisyReceiverRegistered = true;
        }
        state = STATE_PLAYING;
        // With a prepared player, resume directly; otherwise (none yet, or one still preparing or
        // failed) resolve a stream URL asynchronously and build or reset the player.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (mediaPlayer != null && prepared) {
            resumeAfterFocus();
        } else {

            if(resolver == null)
                resolver = new WebParser(context);
            resolution = HDApplication.getInstance().getPrefs().getString("RESOLUTION", "medium");
            WebParser parser = resolver;
            String videoId = media.url;
            // A null preference still gives "medium".
            String quality = resolution == null ? "medium" : resolution;
            WebParser.UrlCallback callback = new WebParser.UrlCallback() {
                @Override
                public void onResult(String url) {
                    // The page load finishes later; if the user paused or stopped in the meantime,
                    // the URL is dropped.
                    if(!isActive())
                        return;

                    // A null URL builds nothing and leaves state as PLAYING, so getState() keeps
                    // reporting buffering.
                    if(url != null) {
                        // A new player gets its listeners once; a reused one is reset below, which
                        // keeps the listeners and returns it to idle so setDataSource is allowed.
                        if(mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            if (surfaceTexture != null) {
                                if (mediaPlayer != null) {
                                    // Binds the current texture now; if the texture appears later,
                                    // the texture listener binds it.
                                    mediaPlayer.setSurface(new Surface(surfaceTexture));
                                }
                            }
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The listener must be set before playback ends, because it is
                                    // called here without a null check.
                                    listener.onCompleted();
                                }
                            });
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    state = STATE_ERROR;
                                    // The player must be prepared again before it can start.
                                    prepared = false;
                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not also call the completion listener.
                                    return true;
                                }
                            });
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    prepared = true;
                                    final int videoWidth = mediaPlayer.getVideoWidth();
                                    final int videoHeight = mediaPlayer.getVideoHeight();
                                    if (textureView != null && textureView.getParent() != null) {
                                        TextureView t = textureView;
                                        int viewWidth = ((ViewGroup)t.getParent()).getWidth();
                                        int viewHeight = ((ViewGroup)t.getParent()).getHeight();
                                        float aspectRatio = ((float)videoHeight)/videoWidth;
                                        float newWidth;
                                        float newHeight;
                                        // Fits the video inside the parent while keeping its
                                        // aspect ratio. Example: a 1080x1920 view with 1280x720
                                        // video gives aspectRatio=0.5625; 1920 > 607.5, so the size is
                                        // 1080x607.5, centred by translateY=656.25.
                                        if(viewHeight > viewWidth * aspectRatio) {
                                            newWidth = viewWidth;
                                            newHeight = viewWidth * aspectRatio;
                                        } else {
                                            newHeight = viewHeight;
                                            newWidth = viewHeight / aspectRatio;
                                        }
                                        float translateX = (viewWidth - newWidth) / 2;
                                        float translateY = (viewHeight - newHeight) / 2;

                                        Matrix matrix = new Matrix();
                                        t.getTransform(matrix);
                                        matrix.setScale(newWidth/viewWidth, newHeight/viewHeight);
                                        matrix.postTranslate(translateX, translateY);
                                        t.setTransform(matrix);
                                    }
                                    // attachToContainer() needs a player, so this places the view
                                    // even when setVideoContainer() ran before any player existed.
                                    attachToContainer();
                                    // A pause during preparation leaves the player prepared but
                                    // not started; a later play() then resumes it directly through
                                    // resumeAfterFocus().
                                    if (isActive()) {
                                        startPlayback();
                                    }
                                }
                            });
                            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                        } else
                            try {
                                // Reset returns a used player to idle so it can take a new data
                                // source; any failure is ignored.
                                mediaPlayer.reset();
                            } catch (Exception e) { }
                        try {
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(url);
                            // Preparation runs in the background and ends in onPrepared or
                            // onError.
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            // A source that cannot be opened is reported to the listener as a
                            // completion.
                            listener.onCompleted();
                        }
                    }
                }
            };
            // The page handler gets the callback, quality and id, and the stream URL comes back
            // through onResult.
            parser.videoId = videoId;
            parser.loadPage("https://www.youtube.com/watch?v=" + videoId,
                    new WebParser.PageHandler(parser, callback, quality, videoId));
        }
    }

    @Override
    public void pause() {
        // Passing true means a later focus gain does not override the user's pause.
        state = STATE_PAUSED;
        pauseForFocus(true);
    }

    /**
     * Rebinds the surface in case the texture changed while paused, and sets ignoreFocusGain back
     * to true so only a new transient loss can trigger another automatic resume.
     */
    private void resumeAfterFocus() {
        if (surfaceTexture != null)
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(new Surface(surfaceTexture));
            }
        ignoreFocusGain = true;
        startPlayback();
        state = STATE_PLAYING;
    }

    /**
     * The argument tells a later focus gain whether to resume: true for permanent loss and user
     * pauses, false for transient or duckable loss.
     */
    private void pauseForFocus(boolean ignoreFocusGain) {
        this.ignoreFocusGain = ignoreFocusGain;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        state = STATE_PAUSED;
    }

    /**
     * Effects are applied from the stored model on every start, which also creates them the first
     * time a prepared player starts.
     */
    private void startPlayback() {
        if(mediaPlayer != null) {
            mediaPlayer.start();
            applyEqualizer(EqualizerController.loadModel());
            applyBassBoost(EqualizerController.loadModel());
            applyReverb(EqualizerController.loadModel());
        }
    }

    @Override
    public void setMedia(MediaModel media) {
        // Switching media releases the old player and effects at once; playback waits for the next
        // play().
        this.media = media;
        release();
    }

    @Override
    public int getState() {
        // Only PLAYING is refined. For example, after play() while the URL is resolving or the
        // player is preparing, state is PLAYING but nothing is playing, so BUFFERING is returned.
        if (state != STATE_PLAYING) return state;
        return mediaPlayer != null && mediaPlayer.isPlaying() ? STATE_PLAYING : STATE_BUFFERING;
    }

    @Override
    public long getPosition() {
        // Returns 0 until onPrepared, and again after an error or release().
        return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setVideoContainer(ViewGroup container) {
        // Each call adds another layout listener, which reruns the aspect-fit scaling from
        // onPrepared whenever the container is laid out again; any exception it throws is ignored.
        this.container = container;
        this.container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try {
                    final int videoWidth = mediaPlayer.getVideoWidth();
                    final int videoHeight = mediaPlayer.getVideoHeight();
                    if (textureView != null && textureView.getParent() != null) {
                        TextureView t = textureView;
                        int viewWidth = ((ViewGroup)t.getParent()).getWidth();
                        int viewHeight = ((ViewGroup)t.getParent()).getHeight();
                        float aspectRatio = ((float)videoHeight)/videoWidth;
                        float newWidth;
                        float newHeight;
                        if(viewHeight > viewWidth * aspectRatio) {
                            newWidth = viewWidth;
                            newHeight = viewWidth * aspectRatio;
                        } else {
                            newHeight = viewHeight;
                            newWidth = viewHeight / aspectRatio;
                        }
                        float translateX = (viewWidth - newWidth) / 2;
                        float translateY = (viewHeight - newHeight) / 2;

                        Matrix matrix = new Matrix();
                        t.getTransform(matrix);
                        matrix.setScale(newWidth/viewWidth, newHeight/viewHeight);
                        matrix.postTranslate(translateX, translateY);
                        t.setTransform(matrix);
                    }
                } catch (Exception e) { }
            }
        });
        // Does nothing until a player exists; onPrepared attaches the view later.
        attachToContainer();
    }

    /**
     * Moves the single TextureView into the current container. It returns early if the view is
     * already there, otherwise detaches it from any other parent first, because a view can have
     * only one parent, then adds it filling the container and centred.
     */
    public void attachToContainer() {
        if (mediaPlayer != null && container != null) {
            if (textureView != null) {
                if (textureView.getParent() != null) {
                    if (textureView.getParent() == container) {
                        return;
                    }
                    ((ViewGroup) textureView.getParent()).removeViewInLayout(textureView);
                }
                container.addView(textureView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
        }
    }

    @Override
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    private boolean isActive() {
        // PAUSED, ERROR and STOPPED all count as inactive.
        return state == STATE_BUFFERING || state == STATE_PLAYING;
    }

    private void applyEqualizer(EqualizerModel eqModel) {

        // Effects bind to a prepared player's audio session; before that the call is dropped.
        if(mediaPlayer == null || !prepared)
            return;

        // Created once per player at priority 0; the enabled flag is applied only here, and later
        // changes come from the on/off action.
        if (this.equalizer == null) {
            this.equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            this.equalizer.setEnabled(eqModel.enabled);
        }

        short minEQ = 0;
        short maxEQ = 0;
        int diffEQ = 0;

        // Band levels are in millibels, and the range depends on the device.
        minEQ = equalizer.getBandLevelRange()[0];
        maxEQ = equalizer.getBandLevelRange()[1];
        diffEQ = maxEQ - minEQ;
        Preset preset;
        // presetIndex 0 selects the custom preset carried in the model; any other index n takes
        // stored preset n-1, so index 3 gives entry 2.
        if (eqModel.presetIndex == 0) {
            preset = eqModel.preset;
        } else {
            preset = EqualizerController.loadPresets().get(eqModel.presetIndex - 1);
        }

        // Bands 0 to 4 take band1 to band5 of the preset.
        applyBand(0, preset.band1, minEQ, diffEQ);
        applyBand(1, preset.band2, minEQ, diffEQ);
        applyBand(2, preset.band3, minEQ, diffEQ);
        applyBand(3, preset.band4, minEQ, diffEQ);
        applyBand(4, preset.band5, minEQ, diffEQ);
    }

    /**
     * Maps a fraction to a level linearly. With a range of -1500 to 1500, diffEQ is 3000, so 0.5
     * gives -1500 + 1500 = 0 and 1.0 gives 1500.
     */
    private void applyBand(int n, float curValue, short minEQ, int diffEQ) {
        int band = (int) (minEQ + (diffEQ * curValue));
        equalizer.setBandLevel((short) n, (short) band);
    }

    private void applyBassBoost(EqualizerModel eqModel) {

        if(mediaPlayer == null || !prepared)
            return;

        if(bassBoost == null) {
            bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            bassBoost.setEnabled(eqModel.enabled);
            mediaPlayer.setAuxEffectSendLevel(1.0f);
        }

        // Strength uses BassBoost's 0 to 1000 scale and comes from the model's virtualizer field,
        // so 0.5 gives 500.
        int boost = (int)(eqModel.virtualizer * 1000);
        bassBoost.setStrength((short)boost);
    }

    private void applyReverb(EqualizerModel eqModel) {

        if(mediaPlayer == null || !prepared)
            return;

        if(reverb == null) {
            reverb = new PresetReverb(0, mediaPlayer.getAudioSessionId());
            reverb.setEnabled(eqModel.enabled);
            mediaPlayer.setAuxEffectSendLevel(1.0f);
        }

        // Scales the model's bassBoost field to a preset number and drops the fraction: 0.5 gives
        // 3, 0.9 gives 5 (from 5.4) and 1.0 gives 6. Any result outside 0 to 6 falls back to
        // PRESET_NONE.
        short reverbPreset = (short)(eqModel.bassBoost * 6);
        if(reverbPreset >=0 && reverbPreset <=6 )
            reverb.setPreset(reverbPreset);
        else
            reverb.setPreset(PresetReverb.PRESET_NONE);
    }

    /**
     * Releases the effects bound to the session before the player that owns it, then clears
     * prepared so every guard treats the controller as having no player. A second call finds
     * everything null and only clears prepared; state is left unchanged.
     */
    private void release() {
        if (this.noisyReceiverRegistered) {
            context.unregisterReceiver(noisyReceiver);
            this.noisyReceiverRegistered = false;
        }
        if(equalizer != null) {
            equalizer.release();
            equalizer = null;
        }

        if(bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }

        if(reverb != null) {
            reverb.release();
            reverb = null;
        }
        if (mediaPlayer != null) {
            // Stop, reset and release free the native player; the field is then nulled so the next
            // play() builds a new one.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /**
     * Keeps each new texture and binds it to any current player; returning false from
     * onSurfaceTextureDestroyed tells the view not to release the texture itself.
     */
    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int w, int h) {
            if(texture != surfaceTexture) {
                surfaceTexture = texture;
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(new Surface(surfaceTexture));
                }
            }
        }
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int w, int h) { }
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) { return false; }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) { }
    };

}
