/*
 * Renders list rows from StringPair3 items, whose first string is a title line that starts with a
 * date and whose second string is an info line. The constructor works out today's date once. It
 * also reads a preference that, when set, loads a font from the assets and makes getView swap ▲/△
 * in the info text for ☗/☖. getView reuses rows through a DualTextViews holder kept in each view's
 * tag, then picks colours: today's date, a keyword match through AppPrefs, or the text "番勝負"
 * recolour the title, and "【無料】" turns the info line blue.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class BlogListAdapter extends ArrayAdapter {

    public final boolean highlightWins =true;
    public final LayoutInflater inflater;
    public final String todayDate;
    public boolean useCustomFont=false;
    public Typeface customTypeface;

    public BlogListAdapter(Activity paramMainActivity2, ArrayList paramArrayList) {
        super(paramMainActivity2, 0, paramArrayList);

        this.inflater = ((LayoutInflater)paramMainActivity2.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        Date d1=new Date();
        // The yyyy-MM-dd pattern matches the text before the first space of each title; it is
        // computed only in the constructor, so an adapter still alive after midnight keeps marking
        // the previous day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        this.todayDate=sdf.format(d1);
        Log.d("K","Now="+this.todayDate);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(paramMainActivity2);
        String s=paramMainActivity2.getString(R.string.pref_font_checkbox);
        boolean settingValue = sharedPrefs.getBoolean(s, false);
        if(settingValue){
            this.useCustomFont =true;
            this.customTypeface = Typeface.createFromAsset(paramMainActivity2.getAssets(), "ipag.ttf");
            if(this.customTypeface ==null){
                this.useCustomFont =false;
            }
        }
    }

    @Override
    public final View getView(int paramInt, View paramView,ViewGroup paramViewGroup){
        boolean useCustomeFonot=this.useCustomFont;
        if (paramView == null)
        {
            paramView = this.inflater.inflate(R.layout.blog_list_item, paramViewGroup, false);

            DualTextViews localViewHolderForDualTextViews = new DualTextViews();
            localViewHolderForDualTextViews.titleView = ((TextView)paramView.findViewById(R.id.day));
            localViewHolderForDualTextViews.infoView = ((TextView)paramView.findViewById(R.id.name));
            paramView.setTag(localViewHolderForDualTextViews);
            // The typeface is applied only when a row is inflated; recycled rows keep whatever was
            // set on them then.
            if(useCustomeFonot) {
                localViewHolderForDualTextViews.infoView.setTypeface(this.customTypeface);
            }
        }
        // New and recycled rows both reach this point with their holder in the tag, so everything
        // below must set each property that can differ between items.
        DualTextViews localViewHolderForDualTextViews = (DualTextViews) paramView.getTag();
        StringPair3 localStringPair3 = (StringPair3)getItem(paramInt);
        localViewHolderForDualTextViews.titleView.setText(localStringPair3.first);

        String gameTag=localStringPair3.second;
        if(useCustomeFonot){
            gameTag=gameTag.replaceAll("▲","☗").replaceAll("△","☖");
        }
        localViewHolderForDualTextViews.infoView.setText(gameTag);
        // Both branches set a colour because rows are recycled; without the black branch a reused
        // row would stay blue from an earlier free item.
        if (gameTag.contains("【無料】")) {
            localViewHolderForDualTextViews.infoView.setTextColor(Color.BLUE);
        }else{
            localViewHolderForDualTextViews.infoView.setTextColor(Color.BLACK);
        }
        localViewHolderForDualTextViews.titleView.setTextColor(Color.rgb(68, 68, 68));

        // Entries dated today are highlighted
        String tag = localStringPair3.first;
        // A title whose text before its first space equals todayDate turns navy; a title with no
        // space gives -1 and is never marked.
        int i2 = tag.indexOf(" ");
        if ((i2 >= 0) && (tag.substring(0, i2).equals(this.todayDate))) {
            localViewHolderForDualTextViews.titleView.setTextColor(Color.rgb(0, 0, 128));
        }

        // Order matters: the keyword colour replaces today's navy and returns early, so the "番勝負"
        // blue below cannot override it, while a title with today's date and "番勝負" but no keyword
        // ends up blue.
        if(this.highlightWins) {
            if (AppPrefs.containsTitleKeyword(tag)) {
                localViewHolderForDualTextViews.titleView.setTextColor(Color.rgb(128, 0, 0));
                return paramView;
            }
        }

        if (tag.contains("番勝負")) {
            localViewHolderForDualTextViews.titleView.setTextColor(Color.BLUE);
        }

        return paramView;
    }
}
