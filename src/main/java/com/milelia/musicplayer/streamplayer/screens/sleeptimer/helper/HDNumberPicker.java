package com.milelia.musicplayer.streamplayer.screens.sleeptimer.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.milelia.musicplayer.streamplayer.R;

public class HDNumberPicker extends NumberPicker {

    public HDNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * NumberPicker inflates its inner EditText into itself, which adds it with layout params; every
     * addView overload ends here, so styling it here changes the shown value's text.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Only the EditText child is restyled; other children keep the default look.
        if (child instanceof EditText) {
            // The dimension is read in pixels, so the unit is given as pixels too.
            ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textSizePickerSleepTimer));
            ((EditText) child).setTextColor(ContextCompat.getColor(getContext(),R.color
                    .textColorSecondary));
        }
    }
}
