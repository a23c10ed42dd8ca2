/*
 * Stores an integer setting edited with a seek bar of range 0 to 100 and shows it as a pixel
 * offset from 50. onSetInitialValue loads or persists the starting value, and onBindView pushes it
 * into the seek bar and the label. While dragging, onProgressChanged updates only the label. The
 * field and storage change in onStopTrackingTouch once the drag ends.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class ComHeightPreference extends Preference implements SeekBar.OnSeekBarChangeListener  {

    public TextView valueText;

    public int progress;
    public int lastValue;

    public ComHeightPreference(Context context, AttributeSet attrs) {
        super(context,attrs);
        setWidgetLayoutResource(R.layout.preference_widget_seekbar);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray ta, int index) {
        // The default comes from the XML default-value attribute, or 50 when that attribute gives
        // no integer.
        return ta.getInteger(index, 50);
    }

    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // When nothing is stored yet, getPersistedInt falls back to the current field value,
            // which is 0 on a fresh instance.
            progress = getPersistedInt(progress);
        } else {
            progress = (Integer) defaultValue;
            persistInt(progress);
        }
        lastValue = progress;
    }


    @Override
    public final void onBindView(View view) {
        SeekBar pref_seekbar = view.findViewById(R.id.pref_seekbar);
        if (pref_seekbar != null) {
            pref_seekbar.setProgress(progress);
            pref_seekbar.setMax(100);
            pref_seekbar.setOnSeekBarChangeListener(this);
        }
        valueText = (TextView) view.findViewById(R.id.seekbar_value_text ) ;
        valueText.setText(formatValue(progress));

        super.onBindView(view);
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        valueText.setText(formatValue(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {
        int currentProgress = seek.getProgress();
        //Apply the new progress setting unless the change listener rejects it
        if (!callChangeListener(currentProgress)) {
            // A rejected change restores lastValue, which is then persisted again, so both storage
            // and label snap back to the value before the drag.
            currentProgress = lastValue;
        }
        progress = currentProgress;
        //Save the current value to shared preferences
        persistInt(currentProgress);
        //Update the last value
        lastValue = progress;
        //Update displayed value label
        valueText.setText(formatValue(lastValue));
        androidx.activity.b_2.w(new StringBuilder("currentProgress="), progress, "K");
    }

    public static String formatValue(int value) {
        // The stored 50 reads as "0 pixel": 0 gives "-50 pixel" and 100 gives "50 pixel".
        return String.valueOf(value-50)+" pixel";
    }

}
