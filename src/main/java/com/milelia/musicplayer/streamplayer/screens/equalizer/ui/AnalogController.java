/*
 * Draws a round dial whose dots sit between positions 3 and 21 of a 24-step circle. It lights the
 * dots up to the current level, draws a pointer at that level, and turns drags around the centre
 * into level steps. onDraw records the centre, and onTouchEvent later uses it for its angle maths,
 * so touches are measured against the last drawn frame. The level stays between 3 and 21 and is
 * exposed as progress, which is the level minus 2 (1 to 19). Each touch event reports the progress
 * to the registered listener before that event changes the level.
 */
package com.milelia.musicplayer.streamplayer.screens.equalizer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.milelia.musicplayer.streamplayer.R;
import com.milelia.musicplayer.streamplayer.utilities.DeviceInfo;

public class AnalogController extends View {

    Paint textPaint;
    Paint knobPaint;
    public Paint dotPaint;
    public Paint linePaint;
    /**
     * Dial position in 24ths of a turn; it starts at 3, the lowest usable position, which is
     * progress 1.
     */
    float level = 3;
    int lineColor;
    int progressColor;
    String progressText;

    OnProgressChangedListener progressListener;
    String label;

    public AnalogController(Context context) {
        super(context);
        init();

    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener){
        progressListener = listener;
    }


    public AnalogController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int getThemeColor(){
        return getResources().getColor(R.color.colorPrimary);
    }

    private void init(){
        DeviceInfo.getInstance(getContext());
        // Both ratios come from the screen width, and the smaller one sizes the text and the
        // pointer stroke; e.g. a width of 1080 gives 1080/1920 = 0.5625, so the text is 28.1 px
        // and the line is 5.6 px.
        float ratioHeight = DeviceInfo.getScreenWidth() / 1920f;
        DeviceInfo.getInstance(getContext());
        float ratioWidth =  DeviceInfo.getScreenWidth() / 1080f;
        float ratio = Math.min(ratioHeight,ratioWidth);
        textPaint = new Paint();
        textPaint.setColor(getThemeColor());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(50 * ratio);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        knobPaint = new Paint();
        knobPaint.setColor(getThemeColor());
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setAntiAlias(true);

        dotPaint = new Paint();
        dotPaint.setColor(getThemeColor());
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(getThemeColor());
        linePaint.setStrokeWidth(10 * ratio);
        linePaint.setAntiAlias(true);

        progressText = "0.0";
        label = "Label";

    }

    /**
     * Written by every onDraw and read by onTouchEvent, so touch angles are measured from the
     * centre of the last drawn frame.
     */
    float centerX, centerY;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;

        // Dot ring radius just inside the smaller half-dimension; e.g. a 400x300 view gives
        // min(200, 150) * 0.90625 = 135.
        int radius = (int) (Math.min(centerX, centerY) * 0.90625f);

        // The dial has 24 positions; only positions 3 to 21 are used
        float firstPosition = 3;
        float baseline = Math.max(firstPosition, level);
        float ceiling = Math.min(level, 21f);

        // Position i sits at angle 2π(1 - i/24), with x from sin and y from cos, so 0 is straight
        // below the centre, 6 is left, 12 is top and 18 is right, which leaves positions 0 to 2
        // and 22 to 23 as a gap at the bottom. This loop draws the unlit dots from the level up to
        // 21 in colorButtonEdit.
        for (int i = (int) baseline; i < 22; i++) {
            float fractionCount = i / 24f;
            float x = centerX + (float) (radius * Math.sin(Math.PI * 2 * (1.0 - fractionCount)));
            float y = centerY + (float) (radius * Math.cos(Math.PI * 2 * (1.0 - fractionCount)));
            knobPaint.setColor(getResources().getColor(R.color.colorButtonEdit));
            canvas.drawCircle(x, y, radius / 15f, knobPaint);
        }

        // Lit dots from 3 up to the level are drawn after the unlit ones, so the dot at the level
        // itself, which both loops draw, ends up in dotPaint; e.g. level 10 draws unlit dots 10 to
        // 21, then lit dots 3 to 10.
        for (int i = (int) firstPosition; i <= ceiling; i++) {
            float fractionCount = i / 24f;
            float x = centerX + (float) (radius * Math.sin(Math.PI * 2 * (1.0 - fractionCount)));
            float y = centerY + (float) (radius * Math.cos(Math.PI * 2 * (1.0 - fractionCount)));

            canvas.drawCircle(x, y, radius / 15f, dotPaint);
        }

        // The pointer runs from 40% to 60% of the radius along the level's own angle.
        float fractionCount = level / 24f;
        float pointerStartX = centerX + (float) (radius * 0.4f * Math.sin(Math.PI * 2 * (1.0 - fractionCount)));
        float pointerStartY = centerY + (float) (radius * 0.4f * Math.cos(Math.PI * 2 * (1.0 - fractionCount)));
        float pointerEndX = centerX + (float) (radius * 0.6f * Math.sin(Math.PI * 2 * (1.0 - fractionCount)));
        float pointerEndY = centerY + (float) (radius * 0.6f * Math.cos(Math.PI * 2 * (1.0 - fractionCount)));

        // knobPaint was tinted for the unlit dots above, so its colour is set again before each
        // knob ring.
        knobPaint.setColor(getThemeColor());
        // The outer rim in the theme colour at 26/30 of the radius is covered by the darker face
        // at 22/30, which leaves a ring.
        canvas.drawCircle(centerX, centerY, radius * (26f / 30f), knobPaint);
        knobPaint.setColor(getResources().getColor(R.color.colorAlphaPrimaryDarkest));
        canvas.drawCircle(centerX, centerY, radius * (22f / 30f), knobPaint);

        // The label is centred below the dial, 1.1 radii under the centre.
        canvas.drawText(label, centerX, (float) (radius * 1.1) + centerY, textPaint);

        canvas.drawLine(pointerStartX, pointerStartY, pointerEndX, pointerEndY, linePaint);
    }

    /**
     * Segment index, 0 to 23, of the last handled touch; each move compares against it and then
     * replaces it, so the level changes by per-event steps.
     */
    float downSegment;
    float moveSegment;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = true;


        if (progressListener != null){
            // Fires on every touch action before this event is handled, so it reports the level
            // left by the previous event, as level minus 2.
            progressListener.onProgressChanged((int) (level - 2));
        }

        // The touch angle is mapped to one of 24 segments of 15 degrees each
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // atan2 gives -180 to 180 degrees, with 90 straight below the centre because screen y
            // grows downward. Subtracting 90 and wrapping negatives gives 0 to 360, measured
            // clockwise from the bottom, which is the same origin and direction as the dots; e.g.
            // a touch to the left gives 180 - 90 = 90, which is segment 6.
            downSegment = (float) (180 * Math.atan2(e.getY() - centerY, e.getX() - centerX) / Math.PI);
            downSegment -= 90;
            if (downSegment < 0) {
                downSegment += 360;
            }
            downSegment = (float) Math.floor(downSegment / 15f);

        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            moveSegment = (float) (180 * Math.atan2(e.getY() - centerY, e.getX() - centerX) / Math.PI);
            moveSegment -= 90;
            if (moveSegment < 0) {
                moveSegment += 360;
            }
            moveSegment = (float) Math.floor(moveSegment / 15f);
            // Crossing the bottom between segments 23 and 0 counts as a single step, not a jump of
            // 23, so it is handled as +1 here and as -1 below.
            if (moveSegment == 0 && downSegment == 23) {
                level += 1;
                if (level > 21) {
                    level = 21;
                }
                downSegment = moveSegment;

            } else if (moveSegment == 23 && downSegment == 0) {
                level -= 1;
                if (level < 3) {
                    level = 3;
                }
                downSegment = moveSegment;

            } else {
                // Otherwise the level moves by the segment difference, e.g. going from segment 10
                // to 12 adds 2, and the result is then clamped to 3..21.
                level += (moveSegment - downSegment);
                if (level > 21) {
                    level = 21;
                }
                if (level < 3) {
                    level = 3;
                }
                downSegment = moveSegment;
            }
            progressText = String.valueOf(level);
            // Schedules onDraw so that the lit dots and the pointer follow the new level.
            invalidate();

        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            // Releasing the dial needs no handling

        } else {
            // Other actions go to View's handling; DOWN, MOVE and UP return true, so later events
            // of the same gesture keep arriving.
            result = super.onTouchEvent(e);
        }
        return result;
    }

    public int getProgress(){
        return (int) (level - 2);
    }

    public void setProgress(int progress){
        // Inverse of getProgress, e.g. progress 5 sets level 7; it only stores the level, which
        // the dial shows on its next draw.
        level = progress + 2;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }




}
