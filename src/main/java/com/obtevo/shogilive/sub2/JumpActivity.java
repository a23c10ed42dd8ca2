/*
 * Shows the moves of a game record passed in by the calling screen as a scrollable list, and
 * returns the move number of a tapped row to that caller as the activity result. When the intent
 * flags, preferences and a stored game list allow it, a per-move AI rate is shown beside each row.
 * Long-pressing a row then opens a dialog with the AI reading for that position. Background tasks
 * fetch AI text or send like requests, and each one rebuilds the list through ListUpdate, which
 * keeps the user's scroll position. On newer Android versions, window insets are applied as
 * margins around the root layout.
 */
package com.obtevo.shogilive.sub2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads its input once in onCreate, then builds or rebuilds the list rows in setList whenever AI
 * data or like results arrive.
 */
public class JumpActivity extends AppCompatActivity {
    private static final String TAG = "ShogiLive";

    /**
     * Passed to setDisplayHomeAsUpEnabled, so the up arrow is shown; pressing it reaches the
     * android.R.id.home case in onOptionsItemSelected, which finishes without setting a result.
     */
    private final boolean ACTIONBAR_BACK = true;

    /**
     * When true, AI rates stay off even if the game is in the AI game list.
     */
    private boolean sasitugi_flg;
    /**
     * When true, the AI game list is consulted even if AppPrefs.getAiMode is not 1.
     */
    private boolean meijin_flg;
    private boolean iine_on;
    private boolean ai_on;

    /**
     * Parsed from the "game_id" string extra and left at 0 when that extra is absent; it keys the
     * AI game list lookup, AiData and like requests.
     */
    private int game_id;
    private Context context;
    private String Language;
    private ListView listView;
    private Kifu kifu;
    private AiData ai_data;
    private AiGameList ai_game_list;
    private int call_game_list;
    private CoordinatorLayout jump_layout;
    /**
     * True means the ▲ and △ marks in move text are replaced by ☗ and ☖; it is the inverse of the
     * shogi mark preference checkbox.
     */
    private boolean shogi_mark = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "JumpActivity onCreate ------------");

        Intent intent = getIntent();
        // A null kifu is only logged here; setList then returns before setting any adapter, so the
        // list stays empty.
        kifu = (Kifu) intent.getSerializableExtra("kifu");
        if(kifu == null) Log.d(TAG, "*** kifu == null");

        String game_id_str = intent.getStringExtra("game_id");
        if(game_id_str != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric extra, and nothing
            // here catches it.
            game_id = Integer.parseInt(game_id_str);
            Log.w(TAG, "game_id=" + game_id);
        } else {
            Log.d(TAG, "*** game_id_str == null");
        }

        // Read from the intent but only logged in this activity.
        call_game_list = intent.getIntExtra("call_game_list", 0);
        Log.w(TAG, "### call_game_list=" + call_game_list);

        sasitugi_flg = intent.getBooleanExtra("sasitugi", false);
        Log.w(TAG, "### sasitugi_flg=" + sasitugi_flg);

        meijin_flg = intent.getBooleanExtra("meijin", false);
        Log.d(TAG, "### meijin_flg=" + meijin_flg);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled( ACTIONBAR_BACK );
        } else {
            Log.e(TAG, "*** PreferenceActivity2 actionBar = null");
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        jump_layout = (CoordinatorLayout) layoutInflater.inflate(R.layout.activity_jump, null, false);
        setContentView(jump_layout);

        context = this;
        Language = Locale.getDefault().getLanguage();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "1" when unset, which allows AI; a non-numeric stored value would make
        // parseInt throw.
        String ai_str = pref.getString("pref_ai", "1");
        int use_ai3 = Integer.parseInt(ai_str);
        Log.w(TAG, " ## use_ai3 pref_ai=" + use_ai3);

        // ai_on needs every condition at once: pref_ai is 1, the meijin flag or AI mode 1, the
        // game id in the loaded list, and no sasitugi flag. For example, pref_ai 1 with meijin
        // true, game 42 listed and sasitugi false gives ai_on true.
        if( use_ai3 == 1) {
            if(meijin_flg || AppPrefs.getAiMode(this) == 1) {
                ai_game_list = new AiGameList();
                ai_game_list.load(this);
                if(ai_game_list.contains(game_id)) {
                    if(!sasitugi_flg) {
                        ai_on = true;
                    }
                }
            }
        }

        String title_sub = "";

        // The title has the same parts in both languages: a base text plus optional AI and like
        // suffixes, where the like suffix depends on the long-press preference.
        if( Language.equals("ja") ) {
            String ss1 = "";
            if(ai_on) {
                ss1 = " / AI 先手勝率";
            }
            String ss2 = "";
            if(iine_on) {
                if(AppPrefs.isLongPressLike(context)) {
                    ss2 = "/長押：いいね";
                } else {
                    ss2 = "/いいね";
                }
            }
            title_sub = ss1 + ss2;
            setTitle("指定手数へ" + title_sub);
        } else {
            if(ai_on) {
                title_sub = " / AI Win Rate";
            }
            if(iine_on) {
                if(AppPrefs.isLongPressLike(context)) {
                    title_sub = title_sub + " (Long Press to Like)";
                } else {
                    title_sub = title_sub + "/Like";
                }
            }
            setTitle("Jump" + title_sub);
        }

        boolean flag1 = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_shogi_mark_checkbox), false);
        // The checkbox being checked keeps the plain ▲△ marks.
        shogi_mark = !flag1;

        listView = (ListView)findViewById(R.id.listview);

        // Stored AI data is loaded first, so rates can show at once, and then a download is
        // started. Because both calls share one try block, a load failure also skips updateAI.
        if(ai_on) {
            try {
                ai_data = new AiData(game_id);
                ai_data.load(this);
                updateAI();
            } catch (Exception e) {
                String err_str = "*** ai_data ";
                Log.e(TAG, err_str + e.toString());
                e.printStackTrace();
            }
        }

        // Runs synchronously with whatever AI data was loaded; the later download refreshes the
        // list through ListUpdate.
        setList();

        if(iine_on) {
            IIneUpdate();
        }

        // Row 0 is the initial position and row i is move i, so the position is returned unchanged
        // as the "TESUU" string extra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick position=" + position);

                Intent intent = new Intent();
                intent.putExtra("TESUU", "" + position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Returning true consumes the long press, so the click listener does not also fire and
        // close the screen.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

                Log.d(TAG, "### onItemLongClick position=" + position);

                Context context = JumpActivity.this.context;

                if (ai_on) {
                    show_ai_yomi(position);
                }

                return true;
            }
        });

        // The inset listener is installed only on this API level and above; setMargins checks the
        // same level again.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM ) {

            View root = getWindow().getDecorView();
            OnApplyWindowInsetsListener listener = (v, insets) -> applyInsets(v, insets);
            ViewCompat.setOnApplyWindowInsetsListener(root, listener);
        }
    }

    /**
     * Sends a mode 3 request with empty user and device strings and zero game and move values.
     * When it completes, the task's onPostExecute rebuilds the list.
     */
    private void IIneUpdate() {
        Log.d(TAG, "--- IIneUpdate --- ");

        String device_id = "";
        String user = "";
        int input_game_id = 0;
        int tesuu = 0;
        HttpIinePHPTaskG3 myHLT = new HttpIinePHPTaskG3(3, user, device_id , input_game_id, tesuu);
        myHLT.execute();
    }

    /**
     * Returns -1 only when ANDROID_ID is null; otherwise it starts the request and returns 0 at
     * once, so the server result never reaches the caller. A missing user name is sent as the
     * string "null".
     */
    public int IineRegisterToDB(int mode, int tesuu) {

        String user = "";
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "deviceId=" + deviceId);
        if( deviceId == null) {
            return -1;
        }

        String s1 = AppPrefs.getStringPref(context, "user_name");
        if(s1 != null) user = s1;
        else user = "null";

        HttpIinePHPTaskG3 myHLT = new HttpIinePHPTaskG3(mode, user, deviceId, game_id, tesuu);
        myHLT.execute();

        return 0;
    }

    /**
     * Holds the request values given to its constructor and calls AppPrefs.requestIine off the
     * main thread, returning -1 if that call throws. onPostExecute rebuilds the list whatever the
     * result was.
     */
    public class HttpIinePHPTaskG3 extends AsyncTask<String, Integer, Integer> {

        int mode;
        String user;
        String deviceId;
        int game_id;
        int tesuu;

        public HttpIinePHPTaskG3(int mode2, String user2, String deviceId2, int game_id2, int tesuu2) {
            mode = mode2;
            user = user2;
            deviceId = deviceId2;
            game_id = game_id2;
            tesuu = tesuu2;
        }

        @Override
        protected void onPreExecute() {
            ;
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                int result1 = AppPrefs.requestIine(mode, user, deviceId, game_id, tesuu);
                return result1;
            } catch (Exception e) {
                Log.d(TAG, "*** HttpFavRegPHP " + e);
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            MiscUtils.logInteger("HttpIinePHPTaskG3 onPostExecute--- result=", result, TAG);
            ListUpdate();
        }
    }

    /**
     * Saves the first visible row index and the pixel offset of the top child, rebuilds the
     * adapter, then restores both, so the list does not jump. With no child views (empty or not
     * yet laid out), it returns without rebuilding.
     */
    private void ListUpdate() {
        Log.d(TAG, "### ListUpdate--- ");

        if(listView == null) {
            Log.d(TAG, "* listView == null");
            return;
        }

        int index = listView.getFirstVisiblePosition();

        View v = listView.getChildAt(0);
        if(v == null) {
            Log.d(TAG, "* listView.getChildAt(0) == null");
            return;
        }

        // getTop can be negative when the first row is partly scrolled off; setSelectionFromTop
        // takes that same offset back.
        int top = listView.getChildAt(0).getTop();

        setList();

        listView.setSelectionFromTop(index, top);
    }

    /**
     * Starts a fresh AI download only when AI is enabled in the preferences.
     */
    private void menu_aws_ai() {
        Log.d(TAG, "### menu_aws_ai--- ");
        if( AppPrefs.isAiEnabled(this) ){
            try {
                updateAI();
            } catch (Exception e) {
                Log.d(TAG, "*** menu_aws_ai " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the AI text for game_id in the background. The result codes are 0 for success, -2
     * for network unreachable and -1 for any other failure. On 0, the stored AI data is reloaded
     * and the list is rebuilt; on -2, a toast is shown.
     */
    public class HttpAITask extends AsyncTask<String, Integer, Integer>  {
        public boolean communicationFlg;
        private ProgressDialog mProgressDialog;
        private final Context context;
        private boolean dialogFlg;

        public HttpAITask(Context c) {
            Log.d(TAG, "### === HttpAITask ===");
            context = c;
        }

        @Override
        protected void onPreExecute() {
            communicationFlg = true;
            setProgressBarIndeterminateVisibility(true);
            dialogFlg = false;
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.d(TAG, "--- HttpAITask doInBackground ");
            int ret = 0;

            try {
                // Uses the application context, so the download does not depend on this activity's
                // context.
                AppPrefs.downloadAiText(getApplicationContext(), game_id);

            } catch( UnknownHostException e) {
                Log.d(TAG, "*** HttpAITask UnknownHostException " + e);
                ret = -2;
            } catch( Exception e) {
                String err_ret = "*** HttpAITask ";
                err_ret = MiscUtils.logAndFormatError(err_ret, e, TAG, "", e);
                // The formatted error text is searched because an unreachable network can arrive
                // as a generic exception rather than an UnknownHostException; both cases map to
                // -2.
                if( err_ret.indexOf("Network is unreachable") >= 0 ) {
                    ret = -2;
                } else {
                    ret = -1;
                }

            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            MiscUtils.logInteger("HttpAITask onPostExecute--- result=", result, TAG);

            setProgressBarIndeterminateVisibility(false);

            if(dialogFlg) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }

            communicationFlg = false;

            // Any -1 result ends silently, with no message and no list refresh.
            if(result == -2) {
                Toast.makeText(context, getString(R.string.msg_network_unreachable), Toast.LENGTH_LONG).show();
            }

            if (result == 0) {

                try {
                    // If the reload throws, the method returns before ListUpdate, so the list
                    // keeps its older rates.
                    ai_data.load(context);
                } catch (Exception e) {
                    String err_ret = "*** HttpAITask load ";
                    MiscUtils.logAndFormatError(err_ret, e, TAG, "", e);
                    return;
                }
                ListUpdate();
                return;

            }
        }
    }

    /**
     * Each call starts a new HttpAITask; a failure to start it is logged and does not stop the
     * activity.
     */
    private void updateAI() {
        Log.d(TAG, "### updateAI--- ");

        try {
            new HttpAITask(context).execute();
        } catch (Exception e) {
            String err_str = "*** updateAI ";
            Log.e(TAG, err_str + e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch(itemId) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds one header row for the initial position, then one row per kifu node from 1 until
     * getNode returns null. Each row pairs its display text with an AI rate, where -1 means no
     * rate. Every call replaces the adapter.
     */
    private void setList() {
        Log.d(TAG, "### setList ");

        if( listView == null ) {
            Log.d(TAG, "*** listView == null");
            return;
        }

        List<StringIntPair> list = new ArrayList<StringIntPair>();

        if( kifu == null ) {
            Log.d(TAG, "*** kifu == null");
            return;
        }

        boolean timesInSeconds = kifu.hasSecondsInMainLine();

        // Comment marks: "#" when the comment contains ※, "*" for any other non-empty comment. The
        // header row uses "" when there is no comment, while move rows use " ".
        String options0 = "";
        String text2 = kifu.getComment(0);
        if( text2 != null && !text2.isEmpty() ) {
            if( text2.contains("※") ) {
                options0 = "#";
            } else {
                options0 = "*";
            }
        }

        String s2 = "";
        // The header wording shows whether move times exist and, in Japanese, whether they are in
        // minutes.
        if( Language.equals("ja") ) {
            String ss1 = "";
            if(kifu.hasMoveTimes()) {
                if(timesInSeconds) {
                    ss1 = "開始局面 消費時間（１手/計）";
                } else {
                    ss1 = "開始局面 消費時間（１手/計）分";
                }
            } else {
                ss1 = " === 開始局面 ===";
            }
            s2 = options0 + ss1;
        } else {
            String ss1 = "";
            if(kifu.hasMoveTimes()) {
                ss1 = "Initial Time(Move/Total)";
            } else {
                ss1 = " === Initial ===";
            }
            s2 = options0 + ss1;
        }

        // The header rate depends on ai_on, but the move rows below check AppPrefs.isAiEnabled and
        // the game list, so the two can differ.
        int rate = -1;
        if(ai_on && ai_data!= null) {
            rate = ai_data.getRate(0);
        }
        StringIntPair tupleItem2 = new StringIntPair(s2, rate);
        list.add(tupleItem2);

        int i = 1;
        for (; true; i++) {

            if (kifu == null) {
                String err1 = "*** kifu == null";
                Log.e(TAG, err1);
                break;
            }

            KifuNode node = kifu.getNode(i);
            if (node == null)
                break;


            String text = kifu.getComment(i);

            String options = " ";
            if(text != null && !text.isEmpty()) {
                boolean conteina_ast = text.contains("※");
                if( conteina_ast ) {
                    options = "#";
                } else {
                    options = "*";
                }
            }

            String pure_str = kifu.formatMoveDetail(
                    0,
                    1,
                    node,
                    5
            );

            if( shogi_mark ) {
                pure_str = pure_str.replaceAll("▲", "☗");
                pure_str = pure_str.replaceAll("△", "☖");
            }

            // Pads the move number to three characters plus a space; for example, i = 7 gives "  7
            // ".
            String s4 = String.format(Locale.JAPAN, "%3d ", i);

            int rate2 = -1;
            if(AppPrefs.isAiEnabled(context) && ai_game_list != null && ai_game_list.contains(game_id)) {
                if( ai_data!= null)
                    rate2 = ai_data.getRate(i);
            }

            String s3;
            if (kifu != null && kifu.hasMoveTimes()) {

                // node.time is this move's time, and sumSideTimes gives the running total used
                // after the slash.
                int len = node.time;

                int len_total = 0;
                Kifu kifu2 = kifu;
                if(kifu2 != null) {
                    KifuNode node2 = kifu2.getNode(i);
                    if(node2 != null) {
                        len_total = kifu2.sumSideTimes(node2);
                    }
                }

                String s_time;
                // In second mode both values are shown through formatMinutesSeconds. In minute
                // mode a move time of 0 gives an empty time text; otherwise both values go through
                // formatMinutes.
                if(timesInSeconds) {
                    s_time = AppPrefs.formatMinutesSeconds(len) + " / " + AppPrefs.formatMinutesSeconds(len_total);
                } else {
                    if( len == 0 ) {
                        s_time = "";
                    } else {
                        s_time = AppPrefs.formatMinutes(len) + " / " + AppPrefs.formatMinutes(len_total);
                    }
                }

                s3 = options + s4 + pure_str + " " + s_time;

                StringIntPair tupleItem = new StringIntPair(s3, rate2);
                list.add(tupleItem);

            } else {
                s3 = options + s4 + pure_str;

                StringIntPair tupleItem = new StringIntPair(s3, rate2);
                list.add(tupleItem);
            }
        }


        // The adapter receives both the row list and the kifu itself.
        MoveListAdapter2 adapter = new MoveListAdapter2(this, this, list, kifu);
        listView.setAdapter(adapter);

        listView.setScrollingCacheEnabled(false);
        listView.setFastScrollEnabled(true);

        // Scrolls to the kifu's current move number, 400 pixels from the top; a later ListUpdate
        // restores the previous scroll position over this.
        listView.setSelectionFromTop(kifu.moveNumber, 400);


    }
    /**
     * Builds the dialog title from the row number and, for move rows, the move text up to that
     * point. For example, row 5 gives "5手（…まで）のAIの読み". When there is no reading text, no dialog is
     * shown.
     */
    public void show_ai_yomi(int start_move) {

        Log.d(TAG, "### show_ai_yomi n=" + start_move);
        String s3 = get_ai_yomi(start_move);

        if (s3 == null)
            return;

        if( shogi_mark ) {
            s3 = s3.replaceAll("▲", "☗");
            s3 = s3.replaceAll("△", "☖");
        }

        String s4 = "";

        if (start_move == 0) {
            s4 = "（開始局面）";
        } else {
            KifuNode node = kifu.getNode(start_move);
            if (node != null) {
                s4 = "（" + kifu.formatMoveDetail(2, 1, node, 0) + "まで）";

                if( shogi_mark ) {
                    s4 = s4.replaceAll("▲", "☗");
                    s4 = s4.replaceAll("△", "☖");
                }
            }
        }

        showDialog(this, start_move + "手" + s4 + "のAIの読み", s3);
    }

    /**
     * Returns null when there is no AI data or the node is missing. When the label for n is null,
     * it falls back to the label of n - 1, but only for a node with from equal to 1 and to below
     * 11. For example, with n = 5, a null label, from 1 and to 3, evaluations[4] is used.
     */
    private String get_ai_yomi(int n) {
        String s2;

        if(ai_data != null ) {
            // n must be a valid index into ai_data.evaluations, one entry per row of the list.
            s2 = ai_data.evaluations[n].label;
            Log.d(TAG, "### get_ai_yomi move_no=" + n + " yomi=" + s2);
        } else {
            return null;
        }

        if (s2 == null && n > 0) {
            KifuNode node = kifu.getNode(n);
            if( node == null ) {
                return null;
            }
            short from = node.from;
            short to = node.to;
            if ((from == 1) && (to < 11)) {
                s2 = ai_data.evaluations[n - 1].label;
            }
        }

        return s2;
    }
    /**
     * The OK listener is empty, so pressing it only dismisses the dialog with its default
     * behaviour. The dialog is always built on this activity.
     */
    private void showDialog(Activity activity, String title, String message) {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(this);

        dlg.setTitle(title);
        dlg.setMessage(message);

        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dlg.create();
        dlg.show();
    }

    /**
     * Replaces the layout parameters of the jump_layout view with match-parent frame parameters
     * whose margins equal the insets, so content stays clear of system bars and any cutout.
     */
    private void setMargins(Insets in) {
        Log.i(TAG, "# --- setMargins ---  " + in.top);
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM ) return;

        CoordinatorLayout top_options = (CoordinatorLayout) jump_layout.findViewById(R.id.jump_layout);
        if (top_options == null) {
            Log.e(TAG, "*** setMargins top_options == null");
            return;
        }


        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(in.left, in.top, in.right, in.bottom );
        top_options.setLayoutParams(lp);


    }
    /**
     * After applying the margins, the insets are passed on to ViewCompat.onApplyWindowInsets, so
     * the view's own default inset handling still runs.
     */
    public final WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Log.i(TAG, "# --- setOnApplyWindowInsetsListener ---");

        // 135: system bars and display cutout
        Insets bar = insets.getInsets(135);
        Log.d(TAG, "insets.top=" + bar.top);
        Log.d(TAG, "insets.bottom=" + bar.bottom);

        setMargins(bar);
        return ViewCompat.onApplyWindowInsets(v, insets);
    }

}
