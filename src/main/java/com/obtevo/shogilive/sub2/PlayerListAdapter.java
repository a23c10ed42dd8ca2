/*
 * Adapts a list of PlayerListItem for choosing a player, mixing header rows with selectable rows
 * that carry radio buttons, and supplies section data for fast scrolling. The constructor scans
 * the items once: each item named "-" is a header whose sectionLabel is mapped to its position,
 * and the sorted labels become the section titles. getView draws disabled rows, those whose name
 * starts with "-", as freshly inflated headers. It binds other rows through a RadioRowHolder kept
 * in the row tag, checking the radio only at the position given at construction.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class PlayerListAdapter extends ArrayAdapter
                              implements SectionIndexer {

    /**
     * Position whose radio button is shown checked; it stays fixed for the adapter's lifetime.
     */
    public final int selectedPosition;

    /**
     * Maps a section label to an item position; a repeated label keeps the position of its last
     * header.
     */
    public final HashMap sectionIndexMap = new HashMap();
    public final int[] sectionNumbers;	// item position => section number
    public final String[] sectionTitles;

    public final LayoutInflater inflater;

// Constructor.----------------------------------------------
    public PlayerListAdapter( final SearchPlayerActivity2 context,
                              final ArrayList<PlayerListItem> objects,
                              final int selected) {
        super(context, 0, objects);
        inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

        Locale.getDefault().getLanguage();
        selectedPosition = selected;

        final int count = objects.size();
        Log.d("ShogiLive", "# objects.size()=" + count);

        // One slot per list item.
        sectionNumbers = new int[count];

        // Seeds a section at position 0. A full-width space sorts before hiragana, so it becomes
        // title 0 when the labels are hiragana.
        sectionIndexMap.put("　", 0);		// 全角空白

        int sep_num = 0;
        for(int i = 0; i < count; i++) {
            final PlayerListItem obj = objects.get(i);
            final String s = obj.sectionLabel;
            if(obj.name.equals("-")) {
                sectionIndexMap.put(s, i);
                sep_num++;
            }
            // Running header count: for items ["-", A, B, "-", C] the array holds 1, 1, 1, 2, 2.
            sectionNumbers[i] = sep_num;
        }

        Log.d("ShogiLive", "# sep_num=" + sep_num);

        final List<String> sectionList = new ArrayList<>(sectionIndexMap.keySet());
        // Sorted in natural String order, so section order follows character codes, not list
        // position.
        Collections.sort(sectionList);

        Log.d("ShogiLive", "# sectionList.size()=" + sectionList.size());

        sectionTitles = new String[sectionList.size()];
        sectionList.toArray(sectionTitles);
    }
// Constructor.ends. ----------------------------------------

    @Override
    public int getPositionForSection(final int section) {
        if (sectionIndexMap == null) {
            Log.d("ShogiLive", "*** indexer == null  ");
            return 0;
        }
        else if (sectionTitles[section] == null) {
            Log.d("ShogiLive", "*** sections[section] == null  "
                                +"section="+section);
            return 0;
        }
        else {
            final PlayerListItem data
                            = (PlayerListItem) getItem((Integer)sectionIndexMap
                                            .get(sectionTitles[section]));
            if (data == null) {
                Log.d("ShogiLive", "*** data == null  ");
                return 0;
            }
            else {
                return  (Integer)sectionIndexMap.get(sectionTitles[section]);
            }
        }
    }

    @Override
    public int getSectionForPosition(final int position) {
        // Returns section 0 for every position.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public View getView(final int position,
                        final View convertView, 
                        final ViewGroup parent) {
        final PlayerListItem data = (PlayerListItem) getItem(position);
        View row;
        // A recycled row is reused unless it lacks the player-row id marker and this position is
        // enabled; && binds tighter than ||.
        if (convertView == null
                   || (convertView.getId() != R.layout.search_player_list_item)
                    && isEnabled(position)) {
            // The view has not been initialized.
            row = inflater.inflate( R.layout.search_player_list_item,
                                    parent,
                                    false);

            // Create a new RadioRowHolder.
            final RadioRowHolder holder = new RadioRowHolder();
            holder.label = row.findViewById(R.id.name);

            holder.radio = row.findViewById(R.id.radioButton);

            // Save the holder in the row's tag field.
            row.setTag(holder);

            // The layout id serves as a marker so later calls can recognise a row that already has
            // a holder.
            row.setId(R.layout.search_player_list_item);
        }
        else {
            // The view has already been initialized.
            row = convertView;
        }

        // Header rows are inflated fresh on every call and never reuse convertView.
        if (!isEnabled(position)) {
            final View view = inflater.inflate( R.layout.games_list_separetor_item,
                                                parent,
                                                false);
            final TextView header = view.findViewById(R.id.header);
            if (!AppPrefs.romanizeNames) {
                header.setText(data.sectionLabel);
            }
            else {
                String s = data.sectionLabel;
                if (s.equals("あ")) { s += "　A"; }
                else if (s.equals("い")) { s += "　I"; }
                else if (s.equals("う")) { s += "　U"; }
                else if (s.equals("え")) { s += "　E"; }
                else if (s.equals("お")) { s += "　O"; }
                else if (s.equals("か")) { s += "　KA"; }
                else if (s.equals("き")) { s += "　KI"; }
                else if (s.equals("く")) { s += "　KU"; }
                else if (s.equals("け")) { s += "　KE"; }
                else if (s.equals("こ")) { s += "　KO"; }
                else if (s.equals("ご")) { s += "　GO"; }
                else if (s.equals("さ")) { s += "　SA"; }
                else if (s.equals("し")) { s += "　SHI"; }
                else if (s.equals("す")) { s += "　SU"; }
                else if (s.equals("せ")) { s += "　SE"; }
                else if (s.equals("そ")) { s += "　SO"; }
                else if (s.equals("た")) { s += "　TA"; }
                else if (s.equals("ち")) { s += "　CHI"; }
                else if (s.equals("つ")) { s += "　TU"; }
                else if (s.equals("て")) { s += "　TE"; }
                else if (s.equals("と")) { s += "　TO"; }
                else if (s.equals("な")) { s += "　NA"; }
                else if (s.equals("に")) { s += "　NI"; }
                else if (s.equals("ぬ")) { s += "　NU"; }
                else if (s.equals("ね")) { s += "　NE"; }
                else if (s.equals("の")) { s += "　NO"; }
                else if (s.equals("は")) { s += "　HA"; }
                else if (s.equals("ひ")) { s += "　HI"; }
                else if (s.equals("ふ")) { s += "　FU"; }
                else if (s.equals("へ")) { s += "　HE"; }
                else if (s.equals("ほ")) { s += "　HO"; }
                else if (s.equals("ま")) { s += "　MA"; }
                else if (s.equals("み")) { s += "　MI"; }
                else if (s.equals("む")) { s += "　MU"; }
                else if (s.equals("め")) { s += "　ME"; }
                else if (s.equals("も")) { s += "　MO"; }
                else if (s.equals("や")) { s += "　YA"; }
                else if (s.equals("ゆ")) { s += "　YU"; }
                else if (s.equals("よ")) { s += "　YO"; }
                else if (s.equals("わ")) { s += "　WA"; }
                header.setText(s);
            }
            view.setBackgroundColor(Color.rgb(124, 104, 83));

            return view;
        }

// Set data to the player row.=======================

        final RadioRowHolder holder = (RadioRowHolder) row.getTag();

        // Display the word on the label.
        holder.label.setText(data.name);

        // Only colorType 1 and 2 set a color. Any other value keeps the text color the row already
        // has, which on a recycled row is the previous item's.
        if (data.colorType == 1) {
            // black
            final int textColor = Color.rgb(0, 0, 0);
            holder.label.setTextColor(textColor);
        }
        else if (data.colorType == 2) {
            // red
            final int textColor = Color.rgb(200, 0, 0);
            holder.label.setTextColor(textColor);
        }
        
        // Typeface and background are reset on every bind because rows are recycled.
        holder.label.setTypeface(null, Typeface.NORMAL);

        final int bgColor = Color.rgb(255, 255, 255);
        row.setBackgroundColor(bgColor);

        // Set the selection state of the row's radio button.
        if (position == selectedPosition) {
            holder.radio.setChecked(true);
        }
        else {
            holder.radio.setChecked(false);
        }
        
        return row;
    }

    @Override
    public boolean isEnabled(final int position) {
        final PlayerListItem item = (PlayerListItem) getItem(position);
        final boolean isEnabled;
        // Any name starting with "-" makes a header row, which the list treats as not clickable.
        if (item.name.startsWith("-")) {
            isEnabled = false;
        }
        else {
            isEnabled = true;
        }
        return isEnabled;
    }

}
