/*
 * Shows the choice dialog for an ImageListPreference as a list of image rows. onCreate captures
 * the entry labels, entry values and current index, either from the preference on first creation
 * or from the saved Bundle. onSaveInstanceState writes those values back under the same keys.
 * onPrepareDialogBuilder turns each entry into a ListItem with its image and selected flag, and
 * picks the row layout. A tap on a row routes into onDialogClosed, which applies the chosen value.
 */
package com.obtevo.shogilive.sub2;

import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

public class ImageListPreferenceDialogFragment extends androidx.preference.PreferenceDialogFragmentCompat {

	public int selectedIndex;
	public CharSequence[] entries;
	public CharSequence[] entryValues;

	@Override
	public final void onPrepareDialogBuilder(androidx.appcompat.app.AlertDialog.Builder builder) {
		ImageListPreference pref = (ImageListPreference) getPreference();

		ArrayList<Integer> imageResIds = pref.imageResIds;
		ArrayList<ListItem> items = new ArrayList<>();

		// Loops over entries and indexes entryValues with the same i, so entryValues must be at
		// least as long as entries. Missing images fall back to 0: with 3 entries and 2 image ids,
		// the third row gets resource 0.
		for (int i = 0; i < entries.length; i++) {
			int resId = (imageResIds.size() > i) ? imageResIds.get(i) : 0;
			// When the preference has no value, equals(null) is false, so no row is marked
			// selected.
			boolean selected = entryValues[i].equals(pref.getValue());
			items.add(new ListItem(entries[i], resId, selected));
		}

		// --- レイアウト選択ロジック ---
		int layoutRes;

		if (pref.showImageOnly) {
			// 画像のみ表示モード
			layoutRes = R.layout.imagelistpreference_item_card;
		} else {
			// デフォルトリスト
			layoutRes = R.layout.imagelistpreference_item;
		}
		// itemLayoutResId 指定がある場合は最優先
		int finalLayout = (pref.itemLayoutResId != 0)
			? pref.itemLayoutResId
			: layoutRes;

		// The adapter takes the resolved row layout together with the preview resource and the
		// normal and selected colours read from the preference.
		ImageListAdapter adapter = new ImageListAdapter(
			requireContext(),
			finalLayout, // ← 自動で切り替えたレイアウト
			items,
			pref.previewResId,
			pref.normalColor,
			pref.selectedColor
		);

		// Tapping an item commits at once: the index is stored, the dialog closes and onDialogClosed(true)
		// applies the value.
		DialogInterface.OnClickListener listener = (dialog, which) -> {
			selectedIndex = which;
			dialog.dismiss();
			onDialogClosed(true);
		};

		builder.setAdapter(adapter, listener);
		// A null button text leaves out the positive button, so tapping a row is the only way to
		// choose.
		builder.setPositiveButton(null, null);
	}

	@Override
	public final void onDialogClosed(boolean positiveResult) {
		ImageListPreference pref = (ImageListPreference) getPreference();
		// A negative index, or values missing from a restored Bundle, leaves the preference
		// unchanged. Any call with false also leaves the value unchanged.
		if (positiveResult && selectedIndex >= 0 && entryValues != null) {
			String value = entryValues[selectedIndex].toString();
			// When the change listener returns false, the new value is vetoed and not stored.
			if (pref.callChangeListener(value)) {
				pref.setValue(value);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preference is queried only on first creation. After a restore, the Bundle written by
		// onSaveInstanceState supplies the values instead.
		if (savedInstanceState == null) {
			ImageListPreference pref = (ImageListPreference) getPreference();
			entries = pref.getEntries();
			entryValues = pref.getEntryValues();

			if (entries == null || entryValues == null) {
				throw new IllegalStateException(
					"ImageListPreference には entries と entryValues が必要です。");
			}

			selectedIndex = pref.findIndexOfValue(pref.getValue());
		} else {
			// If the key is absent, the index defaults to -1, which onDialogClosed treats as no
			// selection.
			selectedIndex = savedInstanceState.getInt(
				"ImageListPreferenceDialogFragmentCompat.index", -1);
			entries = savedInstanceState.getCharSequenceArray(
				"ImageListPreferenceDialogFragmentCompat.entries");
			entryValues = savedInstanceState.getCharSequenceArray(
				"ImageListPreferenceDialogFragmentCompat.entryValues");
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("ImageListPreferenceDialogFragmentCompat.index",
			selectedIndex);
		outState.putCharSequenceArray(
			"ImageListPreferenceDialogFragmentCompat.entries", entries);
		outState.putCharSequenceArray(
			"ImageListPreferenceDialogFragmentCompat.entryValues", entryValues);
	}
}
