/*
 * Binds each move row of a list to its text, an optional score label and a bar graph, and colours
 * the row by its place in the game record. The constructor reads the font preference once and
 * loads the font asset. getView applies that font only to newly inflated rows, whose child views
 * it caches in the row tag as an AiPanelViews holder for reuse. When AI display is enabled,
 * tapping a row's score or graph passes that row's position to the JumpActivity's show_ai_yomi.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MoveListAdapter2 extends ArrayAdapter {
    private static final String TAG = "ShogiLive";
    private final LayoutInflater inflater;
    private final Kifu kifu;
    /**
     * True only when the font preference is on and the loaded Typeface is not null. It is cleared
     * if loading yields null.
     */
    private boolean USE_IPA_FONT = false;
    private Typeface typeFaceIPA;

    /**
     * Receiver of score and graph taps. Both click handlers check it for null before calling it.
     */
    JumpActivity activity;

    public MoveListAdapter2(JumpActivity yomiActivity, Context context, List list, Kifu kifu) {
        super(context, 0, list);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = yomiActivity;

        this.kifu = kifu;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.pref_font_checkbox);
        USE_IPA_FONT = sp.getBoolean(key, false);
        if (USE_IPA_FONT) {
            typeFaceIPA = Typeface.createFromAsset(context.getAssets(), "ipag.ttf");
            if (typeFaceIPA == null) {
                USE_IPA_FONT = false;
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final AiPanelViews holder;

        // A null convertView means a fresh row, so the layout is inflated, its children are looked
        // up once and stored in the tag. Otherwise the holder from an earlier call is reused.
        if (convertView == null) {
            view = inflater.inflate(R.layout.move_list_item3, parent, false);

            holder = new AiPanelViews();
            holder.nameView = (TextView) view.findViewById(R.id.move);
            holder.rateView = (TextView) view.findViewById(R.id.iine);
            holder.scoreView = (TextView) view.findViewById(R.id.ai);
            holder.graphView = (AIGraphView) view.findViewById(R.id.ai_view);

            view.setTag(holder);

            // The typeface is set only at inflation, and a recycled row keeps the one it already
            // has.
            if (USE_IPA_FONT) {
                holder.nameView.setTypeface(typeFaceIPA);
            }
        } else {
            view = convertView;
            holder = (AiPanelViews) view.getTag();
        }

        // A null item leaves the name blank and skips the score and graph values below.
        StringIntPair item = (StringIntPair) getItem(position);
        String name = "";
        if (item != null) {
            name = item.name;
        }
        holder.nameView.setText(name);

        if (AppPrefs.isAiEnabled(activity)) {
            if (item == null) {
                holder.scoreView.setText("");
            } else {
                // count selects the label: -2 shows a fixed header text, other negative values
                // show nothing, and 0 or more shows a percentage. For example, 57 becomes "57％".
                if (item.count == -2) {
                    holder.scoreView.setText("先手勝率");
                } else if (item.count < 0) {
                    holder.scoreView.setText("");
                } else {
                    holder.scoreView.setText(item.count + "％");
                }
            }
            holder.scoreView.setTextColor(Color.BLACK);

            // The position is stored in the tag because row views are recycled. The listener reads
            // the tag at tap time, so it gets the position last bound to this view.
            holder.scoreView.setTag(position);
            holder.scoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    androidx.activity.b_2.t("### aiView OnClickListener ! ", position, TAG);
                    if (activity != null) {
                        activity.show_ai_yomi(position);
                    }
                }
            });

            if (holder.graphView == null) {
                Log.d("ShogiLive", "*** holder.aiView2 == null");
            } else {
                if (item != null) {
                    // fillPercent takes count unchanged, so -2 and other negative values reach the
                    // graph as well.
                    holder.graphView.fillPercent = item.count;
                    holder.graphView.invalidate();
                }
            }

            holder.graphView.setTag(position);
            holder.graphView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    androidx.activity.b_2.t("### aiView2 OnClickListener ! ", position, TAG);
                    if (activity != null) {
                        activity.show_ai_yomi(position);
                    }
                }
            });

        } else {
            if (holder.graphView == null) {
                Log.d("ShogiLive", "*** holder.aiView2 == null");
            } else {
                // With AI display off, the graph gets -1, the same kind of negative value an
                // unscored row carries.
                holder.graphView.fillPercent = -1;
                holder.graphView.invalidate();
            }
        }

        // The rate column is blanked on every bind, whatever the AI setting.
        holder.rateView.setText("");

        if (kifu == null) {
            holder.nameView.setTextColor(Color.BLACK);
        } else {
            KifuNode node = kifu.getNode(position);
            // The current move, whose position equals kifu.moveNumber, is shown in blue and takes
            // precedence over the added flag. Other added nodes are red and the rest are black.
            // For example, with moveNumber 5, row 5 is blue even if its node was added.
            if (position == kifu.moveNumber) {
                holder.nameView.setTextColor(Color.rgb(30, 90, 255));
            } else {
                if (node != null && node.added) {
                    holder.nameView.setTextColor(Color.rgb(255, 100, 100));
                } else {
                    holder.nameView.setTextColor(Color.BLACK);
                }
            }
        }
        // Gravity is reset on every bind, so a recycled row never keeps a different alignment.
        holder.nameView.setGravity(Gravity.LEFT);
        return view;
    }

}
