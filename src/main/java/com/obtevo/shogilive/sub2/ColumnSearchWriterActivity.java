package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

/**
 *
 * 棋譜検索＝＞　コラム検索による棋譜中継　選択画面
 *
 */
public class ColumnSearchWriterActivity extends AppCompatActivity  {


    public final static int DEFAULT_VALUE= 0;
    public String language;

    public ListView listView ;
    public LinearLayout searchLayout;


    public int writerCount = 0;
    public String[] writers ;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Kakinoki","\n ----ColumnSearchWriterActivity onCreate");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("Kakinoki", "*** actionBar = null");
        }

        // 画面デザイン
        LayoutInflater inflater = (LayoutInflater) this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        searchLayout = (LinearLayout) inflater.inflate(R.layout.search_player, null, false );
        setContentView(searchLayout);
        setTitle(R.string.column_search_writer_title);

        Log.d("Kakinoki", "### watched=" + FreeTrial.loadWatched(this) );

        //	---positionによる棋士選択
        listView = (ListView)findViewById(R.id.listview); //viewの設定
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        Log.d("Kakinoki","Language="+language);

        // キャンセルしたばあい
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        String writer = intent.getStringExtra("writer");
        androidx.activity.b_2.u("writer=", writer,"Kakinoki");

        // loadWriters catches its own errors, leaving writerCount at whatever was counted
        // before the failure.
        try{
            loadWriters();
        }catch(Exception e){
            MiscUtils.appendExceptionMessage(e,new StringBuilder("load Exception "),"Kakinoki");
        }
        // Item 0 is always "not set", even when no writers loaded; the writers follow it in
        // file order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ColumnSearchWriterActivity.this, R.layout.checked_textview_list_item);
        adapter.add(getString(R.string.search_not_set));
        androidx.activity.b_2.w(new StringBuilder("category_n="),writerCount,"Kakinoki");
        for(int n=0;n<writerCount;n++){
            adapter.add(writers[n]);
        }

        listView.setAdapter(adapter);

        Log.d("Kakinoki"," getPosition ");
        int position = DEFAULT_VALUE;


        // 登録済み棋譜に合わせる
        if(writer!=null){
            for(int n=0;n<writerCount;n++){
                if(writer.equals( writers[n] )){
                    // Adapter slot 0 holds the "not set" entry, so the writer at index n shows
                    // at list position n+1.
                    position = n+1;
                    break;
                }
            }
        }
        androidx.activity.b_2.t("position=",position,"Kakinoki");

        // Position 0 ("not set") stays checked when no writer extra was passed or it matches no
        // loaded writer.
        listView.setItemChecked(position,true);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // タッチイベント：チェックボックスを更新する.
                CheckedTextView ctv = (CheckedTextView) view;
                ctv.toggle();
                // 項目のテキストを返す
                Intent result = new Intent();
                result.putExtra("ResultValue", (String) parent.getItemAtPosition(position));
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // SDK 35以降: システムバー分の余白を確保
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View decorView = getWindow().getDecorView();
            // From API 35 the window draws edge-to-edge, so the decor view is padded by the system
            // bars and display cutout. Returning CONSUMED keeps child views from padding again.
            ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, windowInset) -> {
                Insets safeInsets = windowInset.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(safeInsets.left, safeInsets.top, safeInsets.right, safeInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }

    }//onCreate

    /**
     * Reads the "column_writer" file into writers, one entry per line, skipping blank lines and
     * lines starting with "#".
     */
    public final void loadWriters(){
        Log.d("Kakinoki","\n ---load ");
        String str = AppPrefs.readFileOrNull(getApplicationContext(), "column_writer");
        androidx.activity.b_2.u("load str=", str,"Kakinoki");

        // Fixed capacity of 100, the most writers ColumnActivity saves.
        writers = new String[100];
        writerCount = 0;

        try{
            // A missing file gives null here; split then throws, is caught, and writerCount
            // stays 0.
            String[] lines = str.split("\n");
            Log.d("Kakinoki","lines.length="+lines.length);

            for(int n=0;n<lines.length;n++){
                String st = lines[n];
                if(st==null) break;
                if(st.length()<=0) continue;
                // Lines starting with "#" are treated as comments and never listed.
                if(st.startsWith("#")) continue;
                writers[writerCount] = st;
                writerCount++;
            }
            Log.d("Kakinoki","category_n="+writerCount);
        }catch(Exception e){
            Log.e("Kakinoki","***load "+e.getMessage());
        }
    }//loadWriters


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Log.d("Kakinoki","### onOptionsItemSelected  ");
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no item reaches the superclass handler.
        return true;
    }



}
