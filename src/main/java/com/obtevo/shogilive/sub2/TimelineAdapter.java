/*
 * RecyclerView adapter that binds a list of TimelineItem objects into timeline_row views.
 * onCreateViewHolder looks up the row's views into a ListItemHolder, and onBindViewHolder reads
 * them. Binding loads up to four images with Picasso, sized according to which images the item
 * has. It also fills in the names and the HH:mm time, and turns hashtags and http(s) URLs in the
 * text into clickable spans. The list is kept by reference, not copied.
 */
package com.obtevo.shogilive.sub2;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimelineAdapter extends RecyclerView.Adapter {

    public final ArrayList items;

    public TimelineAdapter(ArrayList arrayList) {
        this.items = arrayList;
        Log.d("K", "TwitterRecyclerAdapter コンストラクタ list.size()=" + arrayList.size());
    }

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ListItemHolder listItemHolder = (ListItemHolder) viewHolder;
        ImageView imageView = listItemHolder.iconImage;
        ImageView imageView2 = listItemHolder.statusImage;
        ImageView imageView3 = listItemHolder.flagImage;
        ImageView imageView4 = listItemHolder.avatarImage;
        TimelineItem timelineItem = (TimelineItem) this.items.get(position);
        String avatarUrl = timelineItem.profileImageUrl;
        String flagUrl = timelineItem.image1;
        int todaysGames = timelineItem.todaysGames;
        String statusUrl1 = timelineItem.image3;
        String statusUrl2 = timelineItem.image2;
        // Each image slot with a null URL is cleared explicitly, so a recycled row does not keep
        // the previous item's picture.
        if (avatarUrl != null) {
            RequestCreator avatarRequest = Picasso.get().load(avatarUrl);
            avatarRequest.resize(100, 100);
            avatarRequest.into(imageView4);
        } else {
            imageView4.setImageBitmap(null);
        }
        // Image height depends on how many attached images the item has
        int height = statusUrl2 != null ? statusUrl1 != null ? 280 : 400 : 700;
        if (flagUrl != null) {
            if (todaysGames > 0) {
                androidx.activity.b_2.t("### todays_games=", todaysGames, "K");
            }
            int width;
            int flagHeight;
            // With 1 to 5 games the flag image is resized to width 1000 with height 0, which
            // Picasso treats as keeping the aspect ratio. Otherwise, including 0 or more than 5
            // games, it uses the computed height with width 0.
            if (todaysGames > 0 && todaysGames <= 5) {
                width = 1000;
                flagHeight = 0;
            } else {
                flagHeight = height;
                width = 0;
            }
            RequestCreator flagRequest = Picasso.get().load(flagUrl);
            flagRequest.resize(width, flagHeight);
            flagRequest.into(imageView3);
        } else {
            imageView3.setImageBitmap(null);
        }
        if (statusUrl2 != null) {
            Log.d("K", "image2=" + statusUrl2);
            RequestCreator statusRequest = Picasso.get().load(statusUrl2);
            statusRequest.resize(0, height);
            statusRequest.into(imageView2);
        } else {
            imageView2.setImageBitmap(null);
        }
        if (statusUrl1 != null) {
            Log.d("K", "image3=" + statusUrl1);
            RequestCreator iconRequest = Picasso.get().load(statusUrl1);
            iconRequest.resize(0, height);
            iconRequest.into(imageView);
        } else {
            imageView.setImageBitmap(null);
        }
        TextView textView = listItemHolder.screenNameText;
        TextView textView2 = listItemHolder.bodyText;
        textView.setText(timelineItem.screenName);
        TextView textView3 = listItemHolder.nameText;
        textView3.setText(timelineItem.name);
        // Shows only the hour and minute of createdAt, in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.JAPAN);
        listItemHolder.timeText.setText(simpleDateFormat.format(timelineItem.createdAt));
        String str = timelineItem.text;
        SpannableString spannable = new SpannableString(str);
        // Mark hashtags, ending at a space, a newline or the end of the text
        int startIndex = -1;
        // Tracing "x #go": index 2 opens the tag. At index 4, the last character, the tag is still
        // open, so it reaches the else branch. The end moves to 5 and "#go" spans 2–5. Inside
        // text, a space or newline closes the tag without including it.
        for (int i2 = 0; i2 < str.length(); i2++) {
            char ch = str.charAt(i2);
            if (ch == '#') {
                startIndex = i2;
            } else if (ch != ' ' && ch != '\n' && (i2 != str.length() - 1 || startIndex == -1)) {
                continue;
            } else {
                if (startIndex != -1) {
                    if (i2 == str.length() - 1 && ch != ' ' && ch != '\n') {
                        // Moves the end past the last character so the substring includes it. The
                        // loop's own increment then exits the loop.
                        i2++;
                    }
                    spannable.setSpan(new LinkSpan(str.substring(startIndex, i2)), startIndex, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                startIndex = -1;
            }
        }
        // The character class includes '#', so URL fragments stay in the link. A hashtag inside a
        // URL therefore gets both a LinkSpan and a URLSpan over overlapping ranges.
        Matcher matcher = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE).matcher(str);
        while (matcher.find()) {
            spannable.setSpan(new URLSpan(matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The link spans respond to taps only when LinkMovementMethod is set on the TextView.
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        textView2.setText(spannable);
        textView2.setBackgroundColor(Color.rgb(255, 255, 255));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates the row without a parent. RecyclerView attaches the returned view itself.
        View viewInflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timeline_row, (ViewGroup) null);
        if (viewInflate == null) {
            Log.d("K", "*** view == null");
        }
        viewInflate.setBackgroundColor(Color.rgb(255, 255, 255));
        ListItemHolder listItemHolder = new ListItemHolder(viewInflate);
        // The view ids map to holder fields as follows: iconView to avatarImage (profile image),
        // imageView to flagImage (image1), imageView2 to statusImage (image2), and imageView3 to
        // iconImage (image3).
        listItemHolder.avatarImage = (ImageView) viewInflate.findViewById(R.id.iconView);
        listItemHolder.flagImage = (ImageView) viewInflate.findViewById(R.id.imageView);
        if (listItemHolder.flagImage == null) {
            Log.d("K", "*** imageView == null");
        }
        listItemHolder.statusImage = (ImageView) viewInflate.findViewById(R.id.imageView2);
        listItemHolder.iconImage = (ImageView) viewInflate.findViewById(R.id.imageView3);
        listItemHolder.bodyText = (TextView) viewInflate.findViewById(R.id.text);
        listItemHolder.screenNameText = (TextView) viewInflate.findViewById(R.id.name);
        listItemHolder.nameText = (TextView) viewInflate.findViewById(R.id.name2);
        listItemHolder.timeText = (TextView) viewInflate.findViewById(R.id.time);
        return listItemHolder;
    }
}
