/*
 * Runs once at process start and prepares app-wide state before any screen. It stores the
 * singleton, sets up the Repro SDK and enables push notifications unless the push preference is
 * off. It then creates BookMarkStore and the search and Meijin data holders through reflection. It
 * loads the main kbk archive, checks it for errors, and clears its static state to force a
 * re-import when a bad result code or error count shows up. After that it loads and imports the
 * Meijin kbk archive. Every failure is logged through MiscUtils.logError and never rethrown.
 */
package com.obtevo.shogilive.sub2;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import io.repro.android.Repro;

import java.lang.reflect.Constructor;

public class MainApplication extends MultiDexApplication {

	/**
	 * Set in onCreate; before that, getInstance logs a warning and returns null.
	 */
	public static MainApplication sInstance;

	//インスタンスを返却します。
	public static MainApplication getInstance() {
		if (sInstance == null) {
			Log.d("LiveApp", "*** sInstance == null ");
		}
		return sInstance;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		Log.d("LiveApp", " ");
		Log.d("LiveApp", "=== MainApplication onCreate === "+Build.MODEL);

        sInstance = this;

        //Repro設定
        Repro.setup(this, "YOUR_REPRO_SDK_TOKEN");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, so push is enabled when the user never changed it.
        boolean push_flg = sp.getBoolean("pref_push_checkbox",true);
        Log.w("LiveApp", "### push_flg="+push_flg);
        if (push_flg) {
            Repro.enablePushNotification();
        }

        try {
            // ブックマークストア初期化
            Constructor<BookMarkStore> constructor1 = BookMarkStore.class.getDeclaredConstructor();
            constructor1.setAccessible(true);
            BookMarkStore bookMarksStore = constructor1.newInstance();
        } catch (Exception e) {
            MiscUtils.logError(e, "*** MainApplication ", "LiveApp"); // エラー
        }

		try {
			Constructor<SearchPositionController> constructor2 = SearchPositionController.class.getDeclaredConstructor();
			constructor2.setAccessible(true);
			SearchPositionController kifuCache = constructor2.newInstance();

			// kbk ファイルをロード
			int r1 = kifuCache.loadFile("kbk_file.kbk", false);
			Log.d("LiveApp", "# r1="+r1);

			kifuCache.logSampleKifu();

			int r2 = kifuCache.checkErrors();

			// データ異常→再インポートを起動
			boolean reImport;
			// Result codes -3, -4 and -5, or any error count above 0, trigger a full re-import;
			// e.g. r1 = 0 with r2 = 0 imports without it.
			if (r1 == -4 || r1 == -3 || r1 == -5 || r2 > 0) {
				Log.d("LiveApp-KBK", "KBK_Datas clear()");
				// The loop resets indices 0 to 29999, so fetchingFlags must have at least 30000
				// entries.
				SearchPositionController.kifuCount = 0;

				for (int i=0; i<30000; i++) {
					SearchPositionController.fetchingFlags[i] = false;
				}
                AppPrefs.logFirebaseSelectContent(this, "起動時データ異常で再インポート");
				Log.w("LiveApp", "### データ異常で再インポート ");
                reImport = true;
			}
			else {
				reImport = false;
			}
			// Runs in both cases; the flag only chooses whether previously held data is
			// re-imported.
			kifuCache.importArchive(reImport);

            String msg = "\n=== 名人戦 ===";
            Log.w("LiveApp", msg);

            // 名人戦のKBKデータ初期化
            Constructor<MeijinKbkDatas> constructor3 = MeijinKbkDatas.class.getDeclaredConstructor();
            constructor3.setAccessible(true);
            MeijinKbkDatas meijinKbkDatas = constructor3.newInstance();

            GameRecordList meijinList = MeijinKbkDatas.gameList2;

            // 名人戦のKBKファイルを読み込む
            SearchPositionController.loadFile("meijin_kbk_file.kbk", false);

            kifuCache.logSampleKifu();
            kifuCache.checkErrors();

            MeijinKbkDatas.importArchive();

		} catch (Exception e) {
			MiscUtils.logError(e, "*** MainApplication ", "LiveApp"); // エラー
		}
	}
}
