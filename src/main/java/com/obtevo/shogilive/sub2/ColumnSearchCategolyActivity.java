/*
 * Shows a single-choice list of column categories read from a stored text file, with a "not set"
 * row first, and checks the row for the category passed in the launching intent. onCreate calls
 * loadCategories to fill the shared categories array and categoryCount, then copies those entries
 * into an adapter and checks the matching row. Row clicks go to a ListRowClickListener, and the
 * action bar's up button closes the screen.
 */
package com.obtevo.shogilive.sub2;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

public class ColumnSearchCategolyActivity extends Activity {

    private ListView listView;
    String[] categories;
    private int categoryCount=0;

    /**
     * Reads the column_category file, splits it on newlines and keeps, in order, each non-empty
     * line not starting with '#', so "# x\nA\n\nB" yields A and B with categoryCount 2.
     */
    public final void loadCategories() {
        Log.d("K", "\n ---load ");
        String s = AppPrefs.readFileOrNull(getApplicationContext(),"column_category");

        Log.d("K", "load str=" + s);

        // The array holds at most 50 entries, and slots at or past categoryCount stay null.
        categories = new String[50];
        categoryCount = 0;

        try {
            // If the read returns null, this split throws, and the exception reaches onCreate's
            // catch with categoryCount still 0, so only the "not set" row is listed.
            String[] result = s.split("\n");

            Log.d("K", "lines.length=" + result.length);

            for(int i=0; i<result.length; i++) {
                if (result[i] == null) {
                    break;
                }
                // skip empty lines and comment lines
                if(result[i].length()<=0) continue;
                if(result[i].startsWith("#")) continue;
                categories[categoryCount] = result[i];
                categoryCount++;
            }
            Log.d("K","category_n="+ categoryCount);
        }
        catch(NumberFormatException e) {
            Log.d("K", e.getMessage());
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("K", "\n ----ColumnSearchCategolyActivity onCreate");

        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.search_player);
        setTitle(R.string.column_search_category_title);

        Log.d("K", "### watched="+  FreeTrial.loadWatched(this));

        listView = findViewById(R.id.listview);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Locale.getDefault().getLanguage();

        // The result starts as canceled, so leaving without a choice reports RESULT_CANCELED
        // unless a later call sets another result.
        setResult(RESULT_CANCELED);

        String category = getIntent().getStringExtra("category");
        Log.d("K","category="+ category);


        try {

            loadCategories();

        }catch(Exception e) {
            Log.d("K", e.getMessage());
        }

        // Row 0 is the "not set" entry, so category i is shown at row i+1.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.checked_textview_list_item);

        adapter.add(getString(R.string.search_not_set));

        Log.d("K","category_n="+ categoryCount);

        for(int i=0; i<categoryCount; i++){
            adapter.add(categories[i]);
        }

        listView.setAdapter(adapter);

        Log.d("K", " getPosition ");


        // Stays 0 ("not set") when there is no extra or no match; with categories A and B and
        // extra "B" it becomes 2.
        int position = 0;



        if(category != null) {
            for (int i = 0; i < categoryCount; i++) {
                // position 0 is the "not set" entry
                if (category.equals(categories[i])) {

                    position = i + 1;
                    break;
                }
            }
        }

        Log.d("K", "position="+ position);


        listView.setItemChecked(position, true);
        listView.setOnItemClickListener(new ListRowClickListener(this, 6));

    }



    @Override
    public final boolean onOptionsItemSelected(MenuItem item){
        Log.d("K", "### onOptionsItemSelected  " );


        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }

        // Every menu item is reported as handled, not only home.
        return true;
    }


}
