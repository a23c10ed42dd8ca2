/*
 * Stores an integer preference from a seek bar ranging from 0 to 100 and shows it as a delay in
 * milliseconds. While dragging, only the text label changes; the value is persisted when the touch
 * is released. savedProgress keeps the last accepted value so a rejected change can be reverted.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference
		implements SeekBar.OnSeekBarChangeListener {

	public TextView progressText;

	public int progress, savedProgress;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// SeekBar を定義した XML を指定する
		setWidgetLayoutResource(R.layout.preference_widget_seekbar);
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {

		// Without a default attribute, 60 is used, which formatDelay shows as 1400 ms.
		return a.getInteger(index, 60);
	}

	@Override
	public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		if (restoreValue) {

			// 保存された値から復元
			progress = getPersistedInt(progress);

		} else {

			// デフォルト値を使用
			progress = (Integer) defaultValue;

			// デフォルト値を保存され、getPersistedInt()で取得できるようにする。
			persistInt(progress);
		}

		savedProgress = progress;
	}

	@Override
	public final void onBindView(View view) {

		SeekBar seekBar = view.findViewById(R.id.pref_seekbar);
		if (seekBar != null) {
			seekBar.setProgress(progress);
			seekBar.setMax(100);
			seekBar.setOnSeekBarChangeListener(this);
		}

		progressText = view.findViewById(R.id.seekbar_value_text);
		// The widget layout must contain seekbar_value_text, because progressText is used without
		// a null check here and in the listener callbacks.
		progressText.setText(formatDelay(progress));

		super.onBindView(view);
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// This parameter shadows the field, so dragging updates only the label and leaves the
		// stored progress unchanged until release.
		progressText.setText(formatDelay(progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int currentProgress = seekBar.getProgress();
		// If a change listener rejects the value, the bar snaps back to savedProgress and that
		// value is persisted again.
		if (!callChangeListener(currentProgress)) {
			currentProgress = savedProgress;
			seekBar.setProgress(currentProgress);
		}
		progress = currentProgress;
		persistInt(progress);

		savedProgress = progress;
		progressText.setText(formatDelay(progress));

		Log.d("K", "currentProgress=" + progress);
	}

	public static String formatDelay(int progress) {
		// Maps progress to a delay of (progress + 10) * 20, e.g. 0 gives 200 ms, 60 gives 1400 ms
		// and 100 gives 2200 ms.
		return String.valueOf((progress + 10) * 20) + " ms";
	}
}
