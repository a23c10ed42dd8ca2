/*
 * Binds a list of GameListItem rows to three kinds of row view: separator headers for items whose
 * title starts with "-", menu rows for kind 3 and above, and game rows from games_list_item2 for
 * everything else. The constructor fixes the header counts and text sizes once. getView then picks
 * a layout for each position and reuses a recycled view only when its id marks it as a game row.
 * It colours the title, status badge and background from the item's title, status and kind.
 * isEnabled is used on both paths: it decides which positions are separators, and the list does
 * not let the user select those.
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

import java.util.List;

// 対局情報用のアレイアダプタ
public class GamesAdapter2 extends ArrayAdapter {
    private static final String TAG = "Kakinoki";
    /**
     * Both colour flags start false and nothing in this class changes them. When WOMAN_COLOR_FLG
     * is set, rows whose title matches AppPrefs.containsTitleKeyword get a pink background and
     * dark red names; woman_color2_flg alone turns such titles dark red.
     */
    boolean WOMAN_COLOR_FLG = false ;		// 女流対局をピンクにする
    boolean woman_color2_flg = false ;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * These counts are shown only in the separator headers: mikansen and today_game_n in the
     * position-0 header, week_game_n in the "week" header.
     */
    private final int mikansen ;
    private final int today_game_n ;
    private final int week_game_n ;

    /**
     * Text sizes in sp, worked out once from the list text-size preference; game, detail and
     * status text use name_sp, while title and info use day_sp.
     */
    private float name_sp ;
    private float day_sp ;

    public GamesAdapter2(Context context, List objects, boolean day_group_flg_, int mikansen_, int today_game_n_, int week_game_n_) {
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context ;

        mikansen = mikansen_;
        today_game_n = today_game_n_ ;
        week_game_n = week_game_n_ ;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a percentage string, defaulting to "100", and is clamped to
        // at least 70; a non-numeric value would make parseInt throw here.
        int textSizePercent = Integer.parseInt(prefs.getString("pref_game_list_text_size","100"));
        if (textSizePercent < 70) textSizePercent = 70 ;

        // Base sizes of 18 and 16 sp are scaled by the percentage: 100 gives 18.0 and 16.0, and a
        // stored 50 is clamped to 70, giving 1260/100 = 12.6 and 1120/100 = 11.2.
        name_sp = textSizePercent * 18 / 100.0f;
        day_sp = textSizePercent * 16 / 100.0f;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameListItem data = (GameListItem) getItem(position);

        ViewHolder5 holder;
        // View ids record which layout a view was inflated from. A new game row is inflated when
        // there is nothing to recycle, when an enabled position is handed a separator or menu
        // view, or when the item is a menu entry; otherwise the holder in the tag is reused. For a
        // separator position the tag may be absent, but the holder is not used on that path.
        if (convertView == null || ((convertView.getId() != R.layout.games_list_item2 && isEnabled(position)) || (data != null && data.kind >= 3))) {
            convertView = inflater.inflate(R.layout.games_list_item2, parent, false);
            holder = new ViewHolder5();
            // The holder fields do not follow the view ids by name: titleView is R.id.day,
            // dateView is R.id.name, countView is R.id.game and statusView is R.id.senkei.
            holder.titleView = convertView.findViewById(R.id.day);
            holder.dateView = convertView.findViewById(R.id.name);
            holder.countView = convertView.findViewById(R.id.game);
            holder.statusView = convertView.findViewById(R.id.senkei);
            holder.detailView = convertView.findViewById(R.id.name2);
            convertView.setTag(holder);
            // Marks the view as a game row so the recycling check above can recognise it on a
            // later call.
            convertView.setId(R.layout.games_list_item2);
        } else {
            holder = (ViewHolder5) convertView.getTag();
        }

        // GameListItem（区切り線）はView型を変える
        if (!isEnabled(position)) {
            // Separators are inflated fresh on every call and returned with no tag or id. data is
            // non-null here, because isEnabled treats null items as enabled.
            View separator_view = inflater.inflate(R.layout.games_list_separetor_item, parent, false);
            TextView text_view = separator_view.findViewById(R.id.header);


            // Position 0 is the today header, with today's count and the unwatched count. A
            // separator named "week" shows the week count, and any other separator shows the games
            // menu index text. Romanised mode switches the count words to English.
            if (position == 0) {
                if (!AppPrefs.romanizeNames){
                    text_view.setText(context.getString(R.string.today_title)+"　" + String.valueOf(today_game_n) + "局　（未観戦 " + String.valueOf(mikansen) + "局）");
                }else{
                    text_view.setText(context.getString(R.string.today_title)+"　" + String.valueOf(today_game_n) + "games　(" + String.valueOf(mikansen) + "games not watched)");
                }
            } else {
                if (data.name.equals("week")) {
                    if (!AppPrefs.romanizeNames) {
                        text_view.setText(context.getString(R.string.week_title) + "　" + week_game_n + "局") ;
                    }else{
                        text_view.setText(context.getString(R.string.week_title) + "　" + week_game_n + "games") ;
                    }
                } else {
                    text_view.setText(context.getString(R.string.games_menu_index));

                }
            }
            separator_view.setBackgroundColor(Color.rgb(124, 104, 83)); // Disabled.
            return separator_view;
        }

        if (data == null) {
            holder.titleView.setText("");
            holder.dateView.setText("");
            holder.countView.setText("");
            holder.statusView.setText("");
        } else{
            holder.titleView.setText(data.title);
            holder.dateView.setText(data.name);
            holder.countView.setText(data.status);
            holder.statusView.setText(data.info);
        }
        // detailView is cleared on every bind because only the "week" status below fills it, and a
        // recycled view would otherwise keep that text.
        holder.detailView.setText("");

        // 棋戦名の表示色を変更
        if (data == null) {
            Log.e(TAG, " *** data == null") ;
            holder.titleView.setTextColor(Color.rgb(68,68,68));
        }else{
            // Colour precedence: a keyword match with woman_color2_flg (dark red) wins over a
            // title containing 【 (blue), and everything else is dark gray. The title is assumed
            // non-null.
            String title = data.title ;
            if (woman_color2_flg && AppPrefs.containsTitleKeyword(title)){
                holder.titleView.setTextColor(Color.rgb(128,0,0));
            }else{
                if (title.contains("【")){		// 【を含む棋戦名は青にする
                    holder.titleView.setTextColor(Color.BLUE);
                }else{
                    holder.titleView.setTextColor(Color.rgb(68,68,68));
                }
            }
        }

        // フォントサイズ設定
        holder.dateView.setTextSize(name_sp);		// 対局テキスト
        holder.dateView.setTypeface(null, Typeface.NORMAL);
        holder.detailView.setTextSize(name_sp);		// 詳細テキスト
        holder.detailView.setTypeface(null, Typeface.NORMAL);

        holder.countView.setTextSize(name_sp);		// 結果テキスト
        holder.titleView.setTextSize(day_sp);
        holder.statusView.setTextSize(day_sp);

        // 対局情報の背景色を変更
        if ( data != null) {
            // The status text picks the badge colours. Playing is gold; any finished state (end,
            // repetition, impasse, foul, time over, default) is white on gray; not started is
            // light green; other values get a transparent badge. Japanese and English words are
            // both checked, so either display language matches.
            String status = data.status;

            if (status.equals("対局中") || status.equals("Playing")) {
                holder.countView.setTextColor(Color.BLACK);
                holder.countView.setBackgroundColor(Color.rgb(255, 215, 0));
            } else if (status.equals("終　局") || status.equals("End") || status.equals("千日手") || status.equals("Draw")
                    || status.equals("持将棋") || status.equals("反則負け") || status.equals("Foul") || status.equals("時間切れ") || status.equals("Time over")
                    || status.equals("不戦局") || status.equals("Default")) {
                holder.countView.setTextColor(Color.rgb(255, 255, 255));
                holder.countView.setBackgroundColor(Color.rgb(128, 128, 128));
            } else if (status.equals("対局前") || status.equals("Before")){
                holder.countView.setTextColor(Color.BLACK);
                holder.countView.setBackgroundColor(Color.rgb(152, 231, 152));
            } else if (status.equals("week")){				// 週の見出し行は詳細テキストに表示
                // For a status of "week" the badge and name are emptied, and the name moves into
                // detailView instead.
                holder.countView.setBackgroundColor(Color.argb(0,0,0,0));	// 透明＝非表示
                holder.countView.setText("");
                holder.dateView.setText("");
                holder.detailView.setText(data.name);
            } else {
                holder.countView.setTextColor(Color.BLACK);
                holder.countView.setBackgroundColor(Color.argb(0,0,0,0));
            }
        }

        // メニュー選択肢（色指定あり）
        if (data!= null && data.kind >= 3){
            // Menu entries drop the game-row view inflated above and use the menu layout. The id
            // set below makes a later getView inflate a new game row rather than reuse this view
            // as one.
            convertView = inflater.inflate(R.layout.games_menu_list_item, parent, false);
            holder.dateView = convertView.findViewById(R.id.name);
            holder.dateView.setText(data.name);
            holder.dateView.setTextSize(22.0f);		// フォントサイズ
            holder.dateView.setTypeface(null, Typeface.BOLD);

            convertView.setId(R.layout.games_menu_list_item);

            // Kind 4 gets green text, kind 5 blue, and any other menu kind brown, all on the same
            // beige background.
            if (data.kind == 4){
                holder.dateView.setTextColor(Color.rgb(0,128,0)) ;
                convertView.setBackgroundColor(Color.rgb(234, 228, 217)) ;
            }else if (data.kind == 5){
                holder.dateView.setTextColor(Color.rgb(0,0,255)) ;
                convertView.setBackgroundColor(Color.rgb(234, 228, 217)) ;
            }else{
                holder.dateView.setTextColor(Color.rgb(100,59,8)) ;		// 茶色
                convertView.setBackgroundColor(Color.rgb(234, 228, 217)) ;
            }

            return convertView;
        }

        // 対局情報の背景色（白）を変更
        convertView.setBackgroundColor(Color.rgb(255,255,255));

        // 女流戦・女流ネット対局の背景色（薄いピンク）を変更
        if (WOMAN_COLOR_FLG && data != null && AppPrefs.containsTitleKeyword(data.title)){
            // The white set just above resets backgrounds that a recycled view may still carry
            // from an earlier bind, such as gray or pink; pink then replaces it for
            // keyword-matched titles.
            convertView.setBackgroundColor(Color.rgb(255,242,242));			// 薄いピンク
        }

        // Null items are treated as kind 0. Kinds 3 and above have already returned, so the last
        // branch covers kind 2 and any other value below 3, which get black text on light gray.
        int wk_kind = 0 ;
        if (data != null) wk_kind = data.kind ;

        // 対局情報を表示時
        if (wk_kind == 0){
            holder.dateView.setTextColor(Color.BLACK);
            holder.detailView.setTextColor(Color.BLACK);
        } else if (wk_kind == 1) {
            holder.dateView.setTextColor(Color.rgb(0,120,0));
            holder.detailView.setTextColor(Color.rgb(0,120,0));
        }else {
            holder.dateView.setTextColor(Color.BLACK);
            holder.detailView.setTextColor(Color.BLACK);

            convertView.setBackgroundColor(Color.rgb(233,233,233)) ;	// 薄いグレー色を使用
            if (WOMAN_COLOR_FLG) {
                AppPrefs.containsTitleKeyword(data.title);
            }
        }

        // Applied last so the dark red name colour overrides the kind colours above, except on
        // kind 1 rows, which keep their green.
        if (WOMAN_COLOR_FLG && data != null && AppPrefs.containsTitleKeyword(data.title) && data.kind != 1){
            holder.dateView.setTextColor(Color.rgb(100,0,0));				// 女流棋士名は暗い赤色表示
            holder.detailView.setTextColor(Color.rgb(100,0,0));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disable the separator.
        GameListItem data = (GameListItem) getItem(position);
        // Null items count as enabled. A title beginning with "-" marks a separator, so "-week" is
        // disabled while "Meijin" is not; non-null items must have a non-null title.
        if (data == null)
            return true;
        else
            return !data.title.startsWith("-"); // title of game separator
    }
}
