/*
 * Checks the equalizer screen end to end: a track and a radio station are started so both players
 * hold an Equalizer effect, then a preset picked in the spinner must reach the stored preferences,
 * the five seek bars, the chart and both effects. A second test moves one bar, turns the switch
 * on, leaves and reopens the screen to see the stored model shown again. A third checks the preset
 * values that EqualizerController.loadPresets builds. JUnit makes a new instance per test, so the
 * device field only carries state within one test.
 */
package com.milelia.musicplayer.streamplayer.screens.equalizer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.db.chart.view.LineChartView;
import com.milelia.musicplayer.streamplayer.Playing;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.StandIn;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.host.Device;
import com.milelia.musicplayer.streamplayer.host.Touch;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.EqualizerController;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.EqualizerModel;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.Preset;
import com.milelia.musicplayer.streamplayer.newplayer.service.PlaybackController;
import com.milelia.musicplayer.streamplayer.radioplayer.RadioPlayerManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {
    private final HDApplication app = HDApplication.getInstance();
    /**
     * Replaced by the first test with the device from Playing.tabBar; the second test uses this
     * default one.
     */
    private Device device = new Device();

    /**
     * Runs once before any test of the class, so StandIn.ensureRunning is done before players or
     * screens start.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void aChosenPresetIsStoredShownOnTheBarsAndAppliedByBothPlayers() throws Exception {
        device = Playing.tabBar(true);
        Playing.play(device, 1, 0);
        RecyclerView genres = (RecyclerView) device.top().findViewById(R.id.genresRadioView).findViewById(R.id.rvRadio);
        Touch.tap(genres, genres.getChildAt(0));
        Playing.await(device, () -> RadioPlayerManager.InstanceHolder.getInstance().getPlaybackState() == 0);
        assertTrue(PlaybackController.Instance.getInstance().isPlaying());

        Activity screen = device.launch(new Intent(app, EqualizerActivity.class));
        Spinner presets = (Spinner) screen.findViewById(R.id.equalizer_preset_spinner);
        // Spinner positions are one ahead of the loadPresets list: position 0 is "Custom" (see the
        // reopening test), position 1 is Normal, and position 2 is Classical, which is preset
        // index 1.
        assertEquals("Classical", presets.getItemAtPosition(2));
        presets.setSelection(2);
        // Lets the selection listener run before anything is checked.
        device.settle();

        Preset classical = EqualizerController.loadPresets().get(1);
        // The stored index is the spinner position (2), not the preset list index (1).
        assertTrue(app.getPrefs().getString("EQUALIZERMODEL", "").contains("\"presetIndex\":2"));
        float[] bands = {classical.band1, classical.band2, classical.band3, classical.band4, classical.band5};
        LineChartView chart = (LineChartView) screen.findViewById(R.id.lineChart);
        // Both players' private Equalizer objects are read through effect().
        for (Equalizer equalizer : new Equalizer[]{effect(PlaybackController.Instance.getInstance().service.engine.engine),
                effect(RadioPlayerManager.InstanceHolder.getInstance().service.playback.player.engine)}) {
            // Choosing a preset sets levels but does not enable the effect while the switch is
            // off.
            assertFalse(equalizer.getEnabled());
            for (short band = 0; band < 5; band++) {
                // Band values 0..1 map to millibels as -1500 + 3000 * value, so 0 gives -1500, 0.5
                // gives 0 and 1 gives 1500; the short cast truncates.
                assertEquals((short) (-1500 + 3000 * bands[band]), equalizer.getBandLevel(band));
            }
        }
        for (int band = 0; band < 5; band++) {
            // The bars use their band index 0..4 as view id; progress is 100 * value truncated, so
            // 0.5 reads 50.
            int progress = ((SeekBar) screen.findViewById(band)).getProgress();
            assertEquals((int) (100 * bands[band]), progress);
            // The chart's first line set holds the same numbers as the bars, compared with zero
            // tolerance.
            assertEquals(progress, chart.getData().get(0).getValue(band), 0);
        }

        // Turning the switch on must persist enabled and enable both players' effects at once.
        device.tap("equalizer_switch");
        assertTrue(EqualizerController.loadModel().enabled);
        assertTrue(effect(PlaybackController.Instance.getInstance().service.engine.engine).getEnabled());
        assertTrue(effect(RadioPlayerManager.InstanceHolder.getInstance().service.playback.player.engine).getEnabled());
    }

    @Test
    public void reopeningShowsTheStoredModel() {
        Activity screen = device.launch(new Intent(app, EqualizerActivity.class));
        SeekBar third = (SeekBar) screen.findViewById(2);
        // Mimics a user drag: a plain setProgress reports fromUser false, so the listener is
        // called by hand with true, between a start-tracking call.
        shadowOf(third).getOnSeekBarChangeListener().onStartTrackingTouch(third);
        third.setProgress(80);
        shadowOf(third).getOnSeekBarChangeListener().onProgressChanged(third, 80, true);
        device.tap("equalizer_switch");
        device.back();

        EqualizerModel stored = EqualizerController.loadModel();
        // Moving a bar by hand turns the model into Custom (index 0); bar 2 is band3, so progress
        // 80 is stored as 0.8.
        assertEquals(0, stored.presetIndex);
        assertEquals(0.8f, stored.preset.band3, 0);
        assertTrue(stored.enabled);
        screen = device.launch(new Intent(app, EqualizerActivity.class));
        assertEquals(80, ((SeekBar) screen.findViewById(2)).getProgress());
        // The untouched bar 0 shows 50, the bar value for 0.5.
        assertEquals(50, ((SeekBar) screen.findViewById(0)).getProgress());
        assertEquals("Custom", ((Spinner) screen.findViewById(R.id.equalizer_preset_spinner)).getSelectedItem());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.equalizer_switch)).isChecked());
    }

    @Test
    public void presetValuesAreAveragedInPairsAndMappedFromMinusToPlusSixAndAHalfOntoZeroToOne() {
        ArrayList<Preset> presets = EqualizerController.loadPresets();
        assertEquals("Normal", presets.get(0).name);
        assertEquals(0.5f, presets.get(0).band1, 1e-6);
        // Classical: 4.0 3.5 | 3.0 2.0 | 0.0 0.0 | 0.0 -1.0 | -2.0 -2.5
        float[] expected = {(3.75f + 6.5f) / 13, (2.5f + 6.5f) / 13, 0.5f, (-0.5f + 6.5f) / 13, (-2.25f + 6.5f) / 13};
        Preset classical = presets.get(1);
        float[] bands = {classical.band1, classical.band2, classical.band3, classical.band4, classical.band5};
        for (int band = 0; band < 5; band++) {
            assertEquals(expected[band], bands[band], 1e-6);
        }
    }

    /**
     * getDeclaredField looks only at the engine's own runtime class, so the field must be declared
     * there or NoSuchFieldException is thrown.
     */
    private static Equalizer effect(Object engine) throws ReflectiveOperationException {
        Field field = engine.getClass().getDeclaredField("equalizer");
        field.setAccessible(true);
        return (Equalizer) field.get(engine);
    }
}
