/*
 * Screen that edits a shared EqualizerModel through five seek bars mirrored in a smoothed line
 * chart, a preset spinner, two AnalogController dials and an on/off switch in the action bar. Each
 * user change writes into the model, and most also save it through EqualizerController and
 * broadcast the matching change. Spinner position 0 stands for the custom bands held in
 * model.preset, and positions 1 onward map to loadPresets() shifted by one. The spinnerSelected
 * flag tells the spinner listener whether a switch to Custom came from touching a bar, in which
 * case the bars' positions are copied into the custom preset instead of being overwritten.
 */
package com.milelia.musicplayer.streamplayer.screens.equalizer.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.db.chart.model.LineSet;
import com.db.chart.model.Point;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.common.BaseActivity;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.EqualizerController;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.EqualizerModel;
import com.milelia.musicplayer.streamplayer.newplayer.equalizer.Preset;
import com.milelia.musicplayer.streamplayer.screens.splash.ui.InterstitialAdManager;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;

import java.util.ArrayList;

public class EqualizerActivity extends BaseActivity {

    Spinner presetSpinner;
    /**
     * Loaded once when the activity object is constructed, before onCreate; every listener below
     * changes this one instance.
     */
    EqualizerModel model = EqualizerController.loadModel();
    LineChartView lineChart;
    LineSet dataSet = new LineSet();
    /**
     * Filled with the five layout bars by onCreate, indexed by band.
     */
    SeekBar seekBars[] = new SeekBar[5];

    /**
     * Cleared before a programmatic spinner selection; while it is clear, a selection of position
     * 0 copies the bars into model.preset instead of applying the model.
     */
    boolean spinnerSelected;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private SeekBar seekBar3;
    private SeekBar seekBar4;
    private SeekBar seekBar5;
    AnalogController bassController;
    AnalogController threeDController;
    LinearLayout equalizerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_equalizer);
        InterstitialAdManager.showInterstitial(this);
        if (getSupportActionBar()!=null) getSupportActionBar().setTitle("Equalizer");
        presetSpinner = findViewById(R.id.equalizer_preset_spinner);
        lineChart = findViewById(R.id.lineChart);
        bassController = findViewById(R.id.controllerBass);
        threeDController = findViewById(R.id.controller3D);
        equalizerContainer = findViewById(R.id.equalizerContainer);
        bassController.setLabel("BASS");
        threeDController.setLabel("3D");
        // The dials' public paints are recoloured directly, and invalidate requests a redraw with
        // the new colours.
        bassController.dotPaint.setColor(getPrimaryColor());
        bassController.linePaint.setColor(getPrimaryColor());
        bassController.invalidate();
        threeDController.dotPaint.setColor(getPrimaryColor());
        bassController.linePaint.setColor(getPrimaryColor());
        threeDController.invalidate();

        bassController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // The BASS dial's progress of 1 to 19 is stored as progress/19 in
                // model.virtualizer (19 gives 1.0, 1 gives about 0.053) and sent through
                // broadcastBassBoostChanged. The dial calls this on every touch event, so a plain
                // tap also broadcasts.
                model.virtualizer = (float) (progress / 19.0);
                EqualizerController.broadcastBassBoostChanged(model);
            }
        });

        threeDController.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // The 3D dial writes model.bassBoost on the same 0 to 1 scale and broadcasts
                // through broadcastReverbChanged.
                model.bassBoost = (float) (progress / 19.0);
                EqualizerController.broadcastReverbChanged(model);
            }
        });

        segmentCount = 5;
        values = new float[segmentCount];
        // Each pass binds the layout's bar and label for band i; the SeekBar and TextView built at
        // the top of the pass are replaced by the ones found in the switch.
        for(short i = 0; i < segmentCount; i++) {
            SeekBar bar = new SeekBar(EqualizerActivity.this);
            TextView textView = new TextView(EqualizerActivity.this);

            switch (i) {
                case 0:
                    bar = findViewById(R.id.seekBar1);
                    textView = findViewById(R.id.textView1);
                    seekBar1 = bar;
                    break;

                case 1:
                    bar = findViewById(R.id.seekBar2);
                    textView = findViewById(R.id.textView2);
                    seekBar2 = bar;
                    break;

                case 2:
                    bar = findViewById(R.id.seekBar3);
                    textView = findViewById(R.id.textView3);
                    seekBar3 = bar;
                    break;

                case 3:
                    bar = findViewById(R.id.seekBar4);
                    textView = findViewById(R.id.textView4);
                    seekBar4 = bar;
                    break;

                case 4:
                    bar = findViewById(R.id.seekBar5);
                    textView = findViewById(R.id.textView5);
                    seekBar5 = bar;
                    break;

                default:
                    break;
            }

            seekBars[i] = bar;

            // The bar's id is replaced by its band index, which the shared listener below uses to
            // index values and to pick the band field.
            bar.setId(i);
            // Bars run from 0 to 100, which is also the range of the chart values.
            bar.setMax(100);

            bar.getProgressDrawable().setColorFilter(
                    new PorterDuffColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_IN));

            bar.getThumb().setColorFilter(
                    new PorterDuffColorFilter(getPrimaryColor(), PorterDuff.Mode.SRC_IN));

            textView.setText(model.bandLabels[i]);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Each band starts as a chart point at 0 until applyModel moves the bars.
            dataSet.addPoint(new Point(model.bandLabels[i], values[i]));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The chart follows every change, including programmatic ones from applyModel,
                    // while only user drags reach the model.
                    values[seekBar.getId()] = progress;
                    dataSet.updateValues(values);
                    lineChart.notifyDataUpdate();
                    if (fromUser) {
                        // The band value is progress over max, e.g. 75 of 100 gives 0.75, and the
                        // model is saved and broadcast on each drag step.
                        if (seekBar.getId() == 0) model.preset.band1 = (float) ((progress * 1.0) / seekBar.getMax());
                        if (seekBar.getId() == 1) model.preset.band2 = (float) ((progress * 1.0) / seekBar.getMax());
                        if (seekBar.getId() == 2) model.preset.band3 = (float) ((progress * 1.0) / seekBar.getMax());
                        if (seekBar.getId() == 3) model.preset.band4 = (float) ((progress * 1.0) / seekBar.getMax());
                        if (seekBar.getId() == 4) model.preset.band5 = (float) ((progress * 1.0) / seekBar.getMax());
                        EqualizerController.saveModel(model);
                        EqualizerController.broadcastEqualizerChanged(model);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching a bar switches the spinner to Custom without animation and with the
                    // flag cleared, so the spinner listener captures the bar positions into
                    // model.preset rather than reloading a preset over them.
                    spinnerSelected = false;
                    presetSpinner.setSelection(0, false);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        }



        // Builds the spinner's options and listener, which the selection made at the end of
        // onCreate indexes into.
        setUpPresetSpinner();


        dataSet.setColor(getPrimaryColor());
        dataSet.setSmooth(true);
        dataSet.setThickness(7f);
        lineChart.setXAxis(false);
        lineChart.setYAxis(false);
        ChartView chartView = lineChart;
        chartView.setXLabels(AxisController.LabelPosition.NONE);
        chartView.setYLabels(AxisController.LabelPosition.NONE);
        // The Y range of -15 to 115 leaves a margin of 15 below and above the bars' 0 to 100.
        chartView.setAxisBorderValues(-15, 115);
        chartView.addData(dataSet);
        lineChart.show();
        spinnerSelected = false;
        // Restores the saved preset choice with the flag cleared, then applyModel sets the dials
        // and bars; bar changes made here are not fromUser, so they save nothing.
        presetSpinner.setSelection(model.presetIndex, false);
        applyModel(model);
    }


    /**
     * Current bar positions per band, 0 to 100, fed to the chart through updateValues.
     */
    float values[];
    short segmentCount;

    private void setUpPresetSpinner() {
        ArrayList<Preset> presets = EqualizerController.loadPresets();
        ArrayList<String> spinnerOptions = new ArrayList<>();
        // Custom takes position 0, so preset k from loadPresets() sits at position k + 1.
        spinnerOptions.add("Custom");
        for (Preset preset : presets) {
            spinnerOptions.add(preset.name);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, spinnerOptions);
        dataAdapter.setDropDownViewResource(android.R.layout
                .simple_spinner_dropdown_item);
        presetSpinner.setAdapter(dataAdapter);
        DeviceInfo.getInstance(this);
        // The dropdown is three quarters of the screen width, e.g. 810 px on a 1080 px screen.
        presetSpinner.setDropDownWidth((DeviceInfo.getScreenWidth() * 3)/4);
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The index is stored first so that applyModel below reads the new choice.
                model.presetIndex = position;
                // A switch to Custom caused by touching a bar keeps what the bars show by copying
                // them into model.preset; any other selection, including a later pick of Custom
                // from the list, reloads the bars from the model.
                if (!spinnerSelected && position == 0) {
                    model.preset.band1 = (float) ((seekBar1.getProgress() * 1.0) / seekBar1.getMax());
                    model.preset.band2 = (float) ((seekBar2.getProgress() * 1.0) / seekBar2.getMax());
                    model.preset.band3 = (float) ((seekBar3.getProgress() * 1.0) / seekBar3.getMax());
                    model.preset.band4 = (float) ((seekBar4.getProgress() * 1.0) / seekBar4.getMax());
                    model.preset.band5 = (float) ((seekBar5.getProgress() * 1.0) / seekBar5.getMax());
                } else
                    applyModel(model);
                // The flag stays set until a bar is touched again, and the model is saved and
                // broadcast whichever branch ran.
                spinnerSelected = true;
                EqualizerController.saveModel(model);
                EqualizerController.broadcastEqualizerChanged(model);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Pushes the model into the widgets. The dials get value * 19 truncated, e.g. 0.5 gives
     * progress 9. The bars get the bands of model.preset for index 0, or of preset presetIndex - 1
     * otherwise.
     */
    public final void applyModel(EqualizerModel model) {
        if (bassController != null)
            bassController.setProgress((int)(model.virtualizer*19));
        if (threeDController != null)
            threeDController.setProgress((int)(model.bassBoost*19));
        Preset currentPreset;
        if (model.presetIndex == 0) {
            currentPreset = model.preset;
        } else {
            // Subtracting one undoes the Custom offset of the spinner positions.
            currentPreset = EqualizerController.loadPresets().get(model.presetIndex - 1);
        }
        setBarProgress(seekBar1, currentPreset.band1);
        setBarProgress(seekBar2, currentPreset.band2);
        setBarProgress(seekBar3, currentPreset.band3);
        setBarProgress(seekBar4, currentPreset.band4);
        setBarProgress(seekBar5, currentPreset.band5);
    }


    /**
     * Scales a 0 to 1 band value to the bar's max with truncation, e.g. 0.755 on a max of 100
     * gives 75; a null bar is skipped.
     */
    private static void setBarProgress(SeekBar bar, float progress) {
        if (bar != null)
            bar.setProgress((int) (bar.getMax() * progress));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves when leaving the screen, which also covers dial changes, since the dial listeners
        // only broadcast.
        EqualizerController.saveModel(model);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private int getPrimaryColor() {
        return getResources().getColor(R.color.colorPrimary);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.equalizer_menu, menu);

        // The switch is looked up inside the menu item's action view, which uses the same id as
        // the item.
        SwitchCompat equalizerSwitch = menu.findItem(R.id.equalizer_switch).getActionView().findViewById(R.id.equalizer_switch);

        equalizerSwitch.setChecked(model.enabled);

        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved and broadcast at once.
                model.enabled = isChecked;
                EqualizerController.saveModel(model);
                EqualizerController.broadcastOnOffChanged(model);
            }
        });


        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false handles no item here, so default processing continues for every item.
        return false;
    }


}
