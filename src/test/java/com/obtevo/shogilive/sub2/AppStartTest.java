package com.obtevo.shogilive.sub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: MainApplication loads the position-search data (the asset archives merged into
 * the kbk files), then the manifest's launcher, the home list, shows today's games from the server
 * and its menu rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsDataAndShowsHomeList() throws Exception {
        StubServers.start();
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getInstance());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "kbk_file.kbk").length() > 32);
        assertTrue(new File(files, "meijin_kbk_file.kbk").length() > 32);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(GamesActivity3.class.getName(), launcher);

        GamesActivity3 home = Robolectric.buildActivity(GamesActivity3.class).setup().get();
        StubServers.idleUntil(() -> home.todayGames.count == 4 && rows(home).size() > 8);
        List<String> rows = rows(home);
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("竜王戦")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains("【無料】")));
        assertTrue(rows.toString(), rows.contains("本日の対局一覧") || rows.contains("Today's All Games"));
    }

    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = ((GamesActivity3) activity).gameListView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            assertNotNull(item);
            if (item instanceof GameListItem) {
                rows.add(((GameListItem) item).title);
                rows.add(((GameListItem) item).name);
            } else {
                rows.add(((TodayListItem) item).name);
            }
        }
        return rows;
    }
}
