/*
 * Builds an image list preference from XML. The constructor reads two colours, a preview layout,
 * an item layout, an image-only flag and an image array from custom attributes. Int values stored
 * under optional preference keys can then replace the two colours, and the array's drawable IDs
 * are copied into imageResIds in entry order.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.ListPreference;

import java.util.ArrayList;

/**
 * List preference holding an image resource per entry, plus normal and selected colours and
 * optional preview and item layout resources.
 */
public class ImageListPreference extends ListPreference {

    public final ArrayList imageResIds = new ArrayList();			// 画像リソースIDのリスト
    public int normalColor	;
    public int selectedColor ;
    public int itemLayoutResId;
    public int	previewResId ;
    public boolean showImageOnly ;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // SharedPreference取得（色指定）
        Context ctx = getContext();
        // The name packageName + "_preferences" is the file used by the default shared
        // preferences, so the colour overrides come from the app's main preference store.
        SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        // XML属性の取得
        TypedArray mainArray = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        try {
            // Attributes are read by raw index into the ImageListPreference styleable array, so
            // these indices must match that array's attribute order.
            int imageArrayResId = mainArray.getResourceId(2, 0);
            String key1 = mainArray.getNonResourceString(6);
            String key2 = mainArray.getNonResourceString(1);

            normalColor = mainArray.getColor(5, Color.BLACK);
            selectedColor = mainArray.getColor(0, Color.TRANSPARENT);
            previewResId = mainArray.getResourceId(3, 0);
            showImageOnly = mainArray.getBoolean(7, false);
            itemLayoutResId = mainArray.getResourceId(4, 0);
            // key1 and key2 are preference key names; when one is given, an int stored under it
            // replaces the XML colour, which stays as the fallback.
            if (key1 != null) {
                normalColor = prefs.getInt(key1, normalColor);
            }
            if (key2 != null) {
                selectedColor = prefs.getInt(key2, selectedColor);
            }

            // If no image array was given its id is 0 and obtainTypedArray throws. The catch then
            // leaves imageResIds empty, while the values read above stay set.
            TypedArray typedArrayResid = context.getResources().obtainTypedArray(imageArrayResId);
            for (int i = 0; i < typedArrayResid.length(); i++) {
                imageResIds.add(typedArrayResid.getResourceId(i, 0));
            }
            typedArrayResid.recycle();
        } catch (Exception e) {
            Log.e("Kakinoki", "*** ImageListPreference e=" + e) ;
            e.printStackTrace();
        } finally {
            // The attribute array is recycled on every path, including failure.
            mainArray.recycle();
        }
    }
}
