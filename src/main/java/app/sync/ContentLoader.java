/*
 * Fetches one of four JSON feeds (news, blog, article, question) over HTTP GET, buffers the whole
 * body, and keeps a per-feed cache file up to date. Each loader stores its item limit in the
 * shared limit field and downloads the bytes. At or below the start_date cutoff it replaces the
 * cache file outright; otherwise it hands the bytes to merge. merge picks its branch from the kind
 * given at construction, combines new entries with cached ones by id, and writes the result
 * through the matching save method. The class also offers level-gated log wrappers and answers
 * Play services module version queries from limit.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import androidx.activity.b_2;

import com.google.android.gms.dynamite.DynamiteModule;
import com.obtevo.shogilive.sub2.AppPrefs;
import com.obtevo.shogilive.sub2.BlogActivity2;
import com.obtevo.shogilive.sub2.ServerAuthenticator;
import com.obtevo.shogilive.sub2.NewsActivity;
import com.obtevo.shogilive.sub2.TumeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Downloads blog, column, news and tsume data and merges it with the cached copy.
// The field limit is the item limit; level is the minimum log level of the logging methods.
public final class ContentLoader implements DynamiteModule.VersionPolicy.IVersions {
    /**
     * Within this class only get() writes this field; it stays null until the first get() call and
     * then keeps that one instance.
     */
    public static ContentLoader logger;
    /**
     * Being final, the kind cannot be switched between loads, so one instance always merges into
     * the same cache file whichever loader it runs.
     */
    public final int kind;
    /**
     * Each loader writes this just before downloading, and merge and zza read it. Within this
     * class it holds the last limit any loader on this instance stored, or the constructor value
     * before that.
     */
    public int limit;
    /**
     * Set only by the two-argument constructor, so the one-argument constructor leaves it at 0.
     */
    private int level;

    /**
     * level stays 0, so all four log methods write.
     */
    public ContentLoader(int kind) {
        // limit is left at 0 here; the loaders set it before merge, but zza returns 0 until one of
        // them runs.
        this.kind = kind;
    }

    /**
     * Lazily creates one shared instance with level 3 and kind 0; kind 0 makes merge take the
     * tsume branch. The lock keeps two first callers from getting different instances.
     */
    public static synchronized ContentLoader get() {
        if (logger == null) {
            logger = new ContentLoader(3, 0);
        }
        return logger;
    }

    /**
     * Returns 0 after a full refresh, otherwise merge's result; on a kind 4 instance that is
     * mergeNews, which gives 0 for success or no data and -1 for an exception. A network or read
     * failure is rethrown after cleanup, and -1 comes back only when the cleanup itself throws.
     */
    public int loadNews(NewsActivity activity, int start_date, int news_limit) throws IOException {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        // Start time for the elapsed-milliseconds logs after the download.
        long l1 = System.currentTimeMillis();

        // limit sizes the merged array in merge, so it must be set before merge runs.
        this.limit = news_limit;
        String urlString;
        // Authenticator.setDefault replaces the JVM-wide default, so whichever loader ran last
        // supplies credentials for every later authenticated connection in the process, not just
        // this one.
        Authenticator.setDefault(new ServerAuthenticator(16));
        // offset is always 0, so every request asks for the first page. Locale.JAPAN formats %d
        // with plain ASCII digits; start_date 20 and news_limit 30, for example, give
        // ...&start_date=20&limit=30.
        urlString = String.format(Locale.JAPAN,"https://feed.example/index.php?action=news&offset=%d&start_date=%d&limit=%d",0, start_date, news_limit);
        try {
            byte[] buf = new byte[1024];
            int size;
            // The cast holds because the URL is https, whose connection class extends
            // HttpURLConnection.
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.connect();
            // getInputStream throws for an HTTP error status such as 404, which sends control to
            // the catch block.
            inputStream = connection.getInputStream();
            outputStream = new ByteArrayOutputStream();

            // read returns -1 at end of stream and never 0 for a 1024-byte buffer, so the loop
            // collects the whole body. A 2500-byte reply, for example, arrives in chunks that
            // together total 2500 bytes.
            while ((size = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, size);
            }
            // Resources are released here on the success path. The catch block repeats the same
            // calls for the failure path, where closing a stream that is already closed has no
            // further effect.
            outputStream.close();
            inputStream.close();
            connection.disconnect();
            // toByteArray still works after close, since closing a ByteArrayOutputStream has no
            // effect.
            byte[] result = outputStream.toByteArray();
            Log.d("Loader","result.length= " + result.length + " Byte");
            long l2 = System.currentTimeMillis();
            Log.d("Loader","HttpNews 通信=" + (l2 - l1) + "ms");
            // At or below the cutoff the response replaces news.dat verbatim and merge is skipped,
            // so cached entries missing from the reply are dropped.
            if (start_date <= 20100101) {
                Log.d("Loader","完全更新");
                AppPrefs.saveBinaryFile(activity, "news.dat",result ); // バイナリ保存
                // A full refresh returns 0 here and in loadColumns; loadBlog and loadTsume
                // return 1 for the same case.
                return 0;
            }

            // The returned status comes from the branch chosen by kind, which is the news branch
            // only on a kind 4 instance.
            return merge(activity, result);

        } catch (Exception e) {
            b_2.s(e,"load e ", "Loader");
            // Each cleanup call is guarded by a null check because the failure may come before the
            // connection or streams exist, for example when openConnection throws.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e2) {
                b_2.s(e2,"load e2", "Loader");
                // When cleanup throws, -1 is returned and the original exception is not rethrown.
                return -1;
            }
            // Once cleanup succeeds, the original exception reaches the caller instead of a status
            // code.
            throw e;
        }
    }

    /**
     * Returns 1 after a full refresh, otherwise merge's result. For kind 2 that is 0 for no data,
     * 1 for a first save, a merge or a JSON parse failure, and -1 for other exceptions. Failure
     * handling matches loadNews.
     */
    public int loadBlog(BlogActivity2 activity, int start_date, int blog_limit) throws IOException {
        Log.d("Loader","---HttpBlog2 load---");
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        long l1 = System.currentTimeMillis();
        Authenticator.setDefault(new ServerAuthenticator(3));

        // The formatter is built per call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        String timeStr = sdf.format(new Date());
        b_2.u("timeStr=",  timeStr, "Loader");
        this.limit = blog_limit;
        String urlString;
        // The stamp is appended as a bare query term with no name, as in ...&permit=1&<14 digits>,
        // so the URL of each call differs to the second.
        urlString = String.format(Locale.JAPAN,"https://feed.example/index.php?action=blog&offset=%d&start_date=%d&limit=%d&permit=1&%s",0, start_date, blog_limit, timeStr);
        try {
            byte[] buf = new byte[1024];
            int size;
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.connect();
            inputStream = connection.getInputStream();
            outputStream = new ByteArrayOutputStream();

            while ((size = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, size);
            }
            outputStream.close();
            inputStream.close();
            connection.disconnect();
            byte[] result = outputStream.toByteArray();
            Log.d("Loader","result.length= " + result.length + " Byte");
            long l2 = System.currentTimeMillis();
            Log.d("Loader","通信=" + (l2 - l1) + "ms");
            // Same full-refresh rule as in loadNews, writing blog.dat.
            if (start_date <= 20100101) {
                Log.d("Loader","完全更新");
                AppPrefs.saveBinaryFile(activity, "blog.dat",result ); // バイナリ保存
                return 1;
            }

            // Merges into blog.dat only when kind is 2.
            return merge(activity, result);

        } catch (Exception e) {
            b_2.B(e,"load e ", "Loader");
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e2) {
                b_2.B(e2,"load e2", "Loader");
                return -1;
            }
            throw e;
        }
    }

    /**
     * The limit parameter shadows the field, hence the explicit this.limit. Returns 0 after a full
     * refresh, otherwise merge's status; kind 3 gives 0 when count is 0, 1 for a first save, a
     * merge or a JSON failure, and -1 for other exceptions.
     */
    public int loadColumns(Context context, int start_date, int limit) throws IOException {
        this.limit = limit;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        long l1 = System.currentTimeMillis();
        Authenticator.setDefault(new ServerAuthenticator(5));

        String urlString;
        urlString = String.format(Locale.JAPAN,"https://feed.example/index.php?action=article&offset=%d&start_date=%d&limit=%d",0,start_date,limit);
        try {
            byte[] buf = new byte[1024];
            int size;

            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            inputStream = connection.getInputStream();
            outputStream = new ByteArrayOutputStream();
            while ((size = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, size);
            }
            outputStream.close();
            inputStream.close();
            connection.disconnect();
            byte[] result = outputStream.toByteArray();
            Log.d("Loader","result.length= " + result.length + " Byte");
            long l2 = System.currentTimeMillis();
            Log.d("Loader","通信=" + (l2 - l1) + "ms");
            // Same full-refresh rule as in loadNews, writing column.dat.
            if (start_date <= 20100101) {
                Log.d("Loader","完全更新");
                AppPrefs.saveBinaryFile(context, "column.dat",result ); // バイナリ保存
                // This second timing covers the download plus the file save, measured from the
                // same start.
                Log.d("Loader","saveBinaryFile 後 " + (System.currentTimeMillis() - l1) + "ms");
                return 0;
            }else{
                // Merges into column.dat only when kind is 3.
                int status = merge(context, result);
                return status;
            }

        } catch (Exception e) {
            b_2.s(e,"load e ", "Loader");
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }

            } catch (Exception e2) {
                b_2.s(e2,"load e2", "Loader");
                return -1;
            }
            throw e;
        }
    }
    /**
     * Logs under the tag K rather than Loader. Returns 1 after a full refresh, otherwise merge's
     * result; the default branch gives 0 for no data or a first save, 1 after a merge or a JSON
     * failure, and -1 for other exceptions.
     */
    public int loadTsume(TumeActivity activity, int start_date, int limit) throws IOException {
        this.limit = limit;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        long l1 = System.currentTimeMillis();
        Authenticator.setDefault(new ServerAuthenticator(20));
        String urlString;
        urlString = String.format(Locale.JAPAN,"https://feed.example/index.php?action=question&offset=%d&start_date=%d&limit=%d",0, start_date, limit);
        try {
            byte[] buf = new byte[1024];
            int size;
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            inputStream = connection.getInputStream();
            outputStream = new ByteArrayOutputStream();
            while ((size = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, size);
            }
            outputStream.close();
            inputStream.close();
            connection.disconnect();
            byte[] result = outputStream.toByteArray();
            Log.d("K","result.length= " + result.length + " Byte");
            long l2 = System.currentTimeMillis();
            Log.d("K","通信=" + (l2 - l1) + "ms");
            // Same full-refresh rule as in loadNews, writing tume.dat.
            if (start_date <= 20100101) {
                Log.d("K","完全更新");
                AppPrefs.saveBinaryFile(activity, "tume.dat",result ); // バイナリ保存
                return 1;
            }

            // Merges into tume.dat only when kind is not 2, 3 or 4.
            return merge(activity, result);

        } catch (Exception e) {
            b_2.s(e,"load e ", "K");
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e2) {
                b_2.s(e2,"load e2", "K");
                return -1;
            }
            throw e;
        }
    }

    // Merges the downloaded JSON with the cached file selected by the kind.
    public int merge(Context context, byte[] bytes){
        // Dispatch is on the kind fixed at construction, not on which loader ran. So loadNews must
        // run on an instance with kind 4, loadBlog with 2, loadColumns with 3 and loadTsume with
        // any other value (0 from get() included); otherwise the response is merged into another
        // cache file.
        switch (kind) {
            // Branch status is 0 when the header count or the data array is empty, and 1 after a
            // first save, a merge or a JSON parse failure. Any other exception, such as a null
            // bytes array failing at bytes.length, gives -1.
            case 2: { // blog
                long l1 = System.currentTimeMillis();
                try {

                    Log.d("Loader","---loadByte length=" + bytes.length);
                    // The String constructor taking a charset name throws the checked
                    // UnsupportedEncodingException, which the outer catch covers.
                    String result = new String(bytes, "UTF-8");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Each getInt throws JSONException when its key is missing or not a
                        // number, which jumps to the inner catch with nothing saved.
                        int total = jsonObject.getInt("total");
                        Log.d("Loader","total=" + total);
                        int count = jsonObject.getInt("count");
                        int remain = jsonObject.getInt("remain");
                        Log.d("Loader","count=" + count);
                        Log.d("Loader","remain=" + remain);
                        // count comes from the header, and the data array length is checked
                        // separately below, so both must be nonzero for a merge.
                        if( count == 0 ){
                            Log.d("Loader", "受信データ無し" );
                            return 0;
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int count_new = jsonArray.length();
                        Log.d("Loader","new_count=" + count_new );

                        if( count_new == 0 ){
                            Log.d("Loader", "受信データ無し" );
                            return 0;
                        }

                        String result_old = AppPrefs.readFileOrNull(context,"blog.dat");
                        if( result_old == null ){ // 初回
                            Log.d("Loader", "*** 以前のデータ無し" );
                            // The first save keeps the raw response with its server header. Later
                            // merges rewrite the file through saveBlog with a generated header.
                            AppPrefs.saveBinaryFile(context,"blog.dat",bytes );// バイナリ保存
                            return 1;
                        }
                        // A cached file that no longer parses also lands in the inner catch,
                        // leaving blog.dat unchanged.
                        JSONObject jsonObject_old = new JSONObject(result_old);
                        JSONArray jsonArray_old = jsonObject_old.getJSONArray("data");
                        int count_old = jsonArray_old.length();
                        Log.d("Loader","count_old=" + count_old );

                        // The array is sized by limit, which each loader sets before calling
                        // merge. If the cached entries run out, the trailing slots stay null.
                        JSONObject[] newarray = new JSONObject[limit];
                        // k is shared across all slots, so the cached array is walked once, front
                        // to back, and the cached order is kept.
                        int k = 0;

                        // Slots take the new items first, then cached items whose id is not in the
                        // new response, up to limit in all. With limit=5, new ids 9,8 and cached
                        // ids 8,7,6,5, the result is 9,8,7,6,5. If more than limit items arrive,
                        // only the first limit are kept.
                        for( int i=0; i < limit; i++ ) {
                            if( i < count_new ){
                                newarray[i] = jsonArray.getJSONObject(i);
                            }else{
// 水増し
                                for (; k < count_old; k++) {
                                    JSONObject hoge = jsonArray_old.getJSONObject(k);
                                    JSONObject index = hoge.getJSONObject("Blog");
                                    int index_num = index.getInt("id");
                                    int hit = -1;
                                    // Linear search through the new items for each cached entry,
                                    // matching on the id inside the Blog object; an item lacking
                                    // Blog or id throws JSONException.
                                    for (int h = 0; h < count_new; h++) {
                                        JSONObject hoge2 = jsonArray.getJSONObject(h);
                                        JSONObject index2 = hoge2.getJSONObject("Blog");
                                        int index_num2 = index2.getInt("id");
                                        if (index_num2 == index_num) {
                                            hit = h;
                                            break;
                                        }
                                    }

                                    if( hit < 0 ){
                                        Log.d("Loader", "追加 i= " + i + " k=" + k);
                                        newarray[i] = hoge;
                                        // The explicit k++ is needed because break skips the
                                        // loop's own increment. Without it the same cached entry
                                        // would be tested and placed again in the next slot.
                                        k++;
                                        break;
                                    }
                                }
                            }

                        }
                        // Filled slots form an unbroken prefix, which saveBlog relies on when it
                        // stops at the first null.
                        saveBlog(context,newarray);
                    } catch (JSONException e) {
                        Log.e("Loader","*JSONException " + e);
                    }
                    long l2 = System.currentTimeMillis();
                    Log.e("Loader","http loadByte: " + ( l2 - l1) + "ms");
                    return 1;

                } catch (Exception e) {
                    b_2.B(e,"*** loadByte", "Loader");
                    return -1;
                }
            }
            // Same steps as the blog branch, but keyed on Article.id and reporting through status.
            case 3: { // column
                int status;
                long l1 = System.currentTimeMillis();
                try {
                    Log.d("Loader","loadByte length=" + bytes.length);
                    String result = new String(bytes,"UTF-8" );
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int total = jsonObject.getInt("total");
                        Log.d("Loader","total=" + total);
                        int count = jsonObject.getInt("count");
                        int remain = jsonObject.getInt("remain");
                        Log.d("Loader","count=" + count);
                        Log.d("Loader","remain=" + remain);
                        if( count == 0 ){
                            Log.d("Loader", "受信データ無し" );
                            return 0;
                        }

                        // Unlike the other kinds, an empty data array with count above 0 is not
                        // rejected here. The merge then just rewrites the first limit cached
                        // entries.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // With count_new at 0 the id scan below finds nothing, so every cached
                        // entry is accepted in turn; limit 3 with cached ids 7,6,5,4 saves 7,6,5.
                        int count_new = jsonArray.length();

                        String result_old = AppPrefs.readFileOrNull(context,"column.dat");
                        if( result_old == null ){ // 初回
                            Log.d("Loader", "*** 以前のデータ無し" );
                            AppPrefs.saveBinaryFile(context,"column.dat",bytes );// バイナリ保存
                            // Returns 1 for a first save here, whereas the news and tsume branches
                            // return 0 for the same case.
                            return 1;
                        }else{
                            JSONObject jsonObject_old = new JSONObject(result_old);
                            JSONArray jsonArray_old = jsonObject_old.getJSONArray("data");
                            int count_old = jsonArray_old.length();
                            Log.d("Loader","count_old=" + count_old );

                            // A negative limit throws NegativeArraySizeException here, which the
                            // outer catch turns into status -1; the other branches hit the same
                            // exception at their own array creation.
                            JSONObject[] newarray = new JSONObject[limit];
                            int k=0;
                            for( int i=0; i < limit; i++ ) {
                                if( i < count_new ){
                                    newarray[i] = jsonArray.getJSONObject(i);
                                }else{
// 水増し
                                    for( ;k< count_old; k++ ) {
                                        JSONObject hoge = jsonArray_old.getJSONObject(k);
                                        JSONObject index = hoge.getJSONObject("Article" );
                                        int index_num = index.getInt("id");
                                        int hit = -1;
                                        for( int h=0; h< count_new; h++ ) {
                                            JSONObject hoge2 = jsonArray.getJSONObject(h);
                                            JSONObject index2 = hoge2.getJSONObject("Article" );
                                            int index_num2 = index2.getInt("id");
                                            if( index_num2 == index_num ){
                                                hit = h;
                                                break;
                                            }
                                        }
                                        if( hit < 0 ){
                                            newarray[i] = hoge;
                                            // Same reason as in the blog branch: break skips the
                                            // loop increment, so k must advance here.
                                            k++;
                                            break;
                                        }
                                    }
                                }
                            }
                            saveColumns(context,newarray);
                        }
                    } catch (JSONException e) {
                        Log.e("Loader","*JSONException " + e);
                    }
                    long l2 = System.currentTimeMillis();
                    Log.d("Loader","loadByte: " + ( l2 - l1) + "ms");
                    // Reached after the merge and also after a JSONException, so a parse failure
                    // still yields 1.
                    status = 1;

                } catch (Exception e) {
                    b_2.B(e,"*** loadByte", "Loader");
                    status = -1;
                }
                return status;
            }
            case 4: // news
                // The case returns directly, so it needs no break.
                return this.mergeNews(context, bytes);
            // Status is 0 for an empty header count, empty data or a first save; 1 after a merge
            // or a JSON failure; and -1 for other exceptions.
            default: { // tsume
                try {
                    long l1 = System.currentTimeMillis();
                    Log.d("K","loadByte length=" + bytes.length);

                    String result = new String(bytes,"UTF-8");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int total = jsonObject.getInt("total");
                        Log.d("K","total=" + total);
                        int count = jsonObject.getInt("count");
                        int remain = jsonObject.getInt("remain");
                        Log.d("K","count=" + count);
                        Log.d("K","remain=" + remain);
                        if( count == 0 ){
                            Log.d("K", "受信データ無し" );
                            return 0;
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int count_new = jsonArray.length();
                        Log.d("K","new_count=" + count_new );

                        if( count_new == 0 ){
                            Log.d("K", "受信データ無し" );
                            return 0;
                        }

                        String result_old = AppPrefs.readFileOrNull(context,"tume.dat");
                        if( result_old == null ){ // 初回
                            Log.d("K", "*** 以前のデータ無し" );
                            AppPrefs.saveBinaryFile(context,"tume.dat",bytes );// バイナリ保存
                            // Unlike the blog and column branches, a first save returns 0.
                            return 0;
                        }
                        JSONObject jsonObject_old = new JSONObject(result_old);
                        JSONArray jsonArray_old = jsonObject_old.getJSONArray("data");
                        int count_old = jsonArray_old.length();
                        Log.d("K","count_old=" + count_old );

                        JSONObject[] newarray = new JSONObject[limit];
                        int k = 0;
                        for( int i=0; i < limit; i++ ) {
                            if( i < count_new ){
                                newarray[i] = jsonArray.getJSONObject(i);
                            }else{
// 水増し
                                for (; k < count_old; k++) {
                                    JSONObject hoge2 = jsonArray_old.getJSONObject(k);
                                    JSONObject index = hoge2.getJSONObject("Question");
                                    int index_num = index.getInt("id");
                                    int hit = -1;
                                    for (int h = 0; h < count_new; h++) {
                                        JSONObject hoge3 = jsonArray.getJSONObject(h);
                                        JSONObject indexh = hoge3.getJSONObject("Question");
                                        int index_numh = indexh.getInt("id");
                                        if (index_numh == index_num) {
                                            hit = h;
                                            break;
                                        }
                                    }

                                    if( hit < 0 ){
                                        newarray[i] = hoge2;
                                        k++;
                                        break;
                                    }
                                }
                            }

                        }
                        saveTsume(context,newarray);
                    } catch (JSONException e) {
                        Log.d("K","*JSONException " + e);
                    }

                    long l2 = System.currentTimeMillis();
                    Log.d("K","loadByte: " + ( l2 - l1) + "ms");

                } catch (Exception e2) {
                    b_2.s(e2,"*** loadByte", "K");
                    return -1;
                }
                return 1;
            }
        }
    }
    /**
     * Runs the same merge as the other branches, keyed on News.id and written through saveNews. It
     * returns 0 on every path except a non-JSON exception, which gives -1, so a caller cannot tell
     * a merge from an empty reply by the status.
     */
    private final int mergeNews(Context context, byte[] bytes) {
        try {
            Log.d("Loader", "loadByte length=" + bytes.length);

            String result = new String(bytes,"UTF-8");
            try {
                JSONObject jsonObject = new JSONObject(result);
                int total = jsonObject.getInt("total");
                Log.d("Loader", "total=" + total);
                int count = jsonObject.getInt("count");
                int remain = jsonObject.getInt("remain");
                Log.d("Loader", "count=" + count);
                Log.d("Loader", "remain=" + remain);
                if (count == 0) {
                    Log.d("Loader", "受信データ無し");
                    return 0;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int count_new = jsonArray.length();
                Log.d("Loader", "new_count=" + count_new);
                if (count_new == 0) {
                    Log.d("Loader", "受信データ無し");
                    return 0;
                }

                String result_old = AppPrefs.readFileOrNull(context, "news.dat");
                if (result_old == null) {
                    Log.d("Loader", "*** 以前のデータ無し");
                    AppPrefs.saveBinaryFile(context, "news.dat", bytes); // バイナリ保存
                    return 0;
                }
                JSONObject jsonObject_old = new JSONObject(result_old);
                JSONArray jsonArray_old = jsonObject_old.getJSONArray("data");
                int count_old = jsonArray_old.length();
                Log.d("Loader", "count_old=" + count_old);

                JSONObject[] newarray = new JSONObject[limit];
                int k = 0;

                for (int i = 0; i < limit; i++) {
                    if (i < count_new) {
                        newarray[i] = jsonArray.getJSONObject(i);
                    } else {
                        // 水増し
                        for (; k < count_old; k++) {
                            JSONObject hoge = jsonArray_old.getJSONObject(k);
                            JSONObject index = hoge.getJSONObject("News");
                            int index_num = index.getInt("id");
                            int hit = -1;
                            for (int h = 0; h < count_new; h++) {
                                JSONObject hogeh = jsonArray.getJSONObject(h);
                                JSONObject indexh = hogeh.getJSONObject("News");
                                int index_numh = indexh.getInt("id");
                                if (index_numh == index_num) {
                                    hit = h;
                                    break;
                                }
                            }

                            if (hit < 0) {
                                newarray[i] = hoge;
                                k++;
                                break;
                            }
                        }
                    }

                }
                saveNews(context, newarray);
            } catch (JSONException e) {
                Log.d("Loader", "*JSONException " + e);
                // Unlike the other branches, a JSON failure returns here with 0 rather than
                // continuing to a success status.
                return 0;
            }

            return 0;

        } catch (Exception e) {
            b_2.s(e, "loadByte", "Loader");
            return -1;
        }
    }

    /**
     * Serializes the entries by hand into the top-level shape the server sends, then writes it as
     * text with saveFile rather than the byte-based saveBinaryFile used for raw replies. An empty
     * array writes total and count 0 and an empty data list.
     */
    public static void saveBlog(Context context, JSONObject[] newarray) {
        Log.d("Loader", "-saveObj- ");
        StringBuffer sb = new StringBuffer();
        int max = newarray.length;
        int count = max;
        // total and count are the array length limit, not the number of entries written: with
        // limit=20 and 12 entries both read 20. offset and remain are always 0.
        String header = "{\"total\":" + max + ",\"offset\":0,\"count\":" + count + ",\"remain\":0,\"data\":[";
        sb.append(header);
        // The loop stops at the first null. Because merge fills a prefix, no later entry is lost;
        // slots a,b,null,null, for example, give data [a,b].
        for (int i = 0; i < max; i++) {
            if (newarray[i] != null) {
                // A comma goes before every entry but the first, which relies on entries starting
                // at index 0 with no gaps.
                if (i > 0) { sb.append(",");  }
                sb.append(newarray[i].toString());
            } else {
                break;
            }
        }

        sb.append("]}");
        AppPrefs.saveFile(context,"blog.dat",sb.toString() );// Json保存
    }
    /**
     * The text is identical in form to saveBlog's. StringBuilder here versus StringBuffer there
     * makes no difference to the output.
     */
    public static void saveColumns(Context context, JSONObject[] newarray) {
        Log.d("Loader", "-saveObj- ");
        StringBuilder sb = new StringBuilder();
        int max = newarray.length;
        int count = max;
        // Same layout as saveBlog, written to column.dat.
        String header = "{\"total\":" + max + ",\"offset\":0,\"count\":" + count + ",\"remain\":0,\"data\":[";
        sb.append(header);
        for (int i = 0; i < max; i++) {
            if (newarray[i] != null) {
                if (i > 0) { sb.append(","); }
                sb.append(newarray[i].toString());
            } else {
                break;
            }
        }

        sb.append("]}");
        AppPrefs.saveFile(context, "column.dat", sb.toString());// Json保存
    }
    public static void saveNews(Context context, JSONObject[] newarray) {
        Log.d("Loader", "-saveObj- ");
        StringBuilder sb = new StringBuilder();
        int max = newarray.length;
        int count = max;
        // Same layout as saveBlog, written to news.dat.
        String header = "{\"total\":" + max + ",\"offset\":0,\"count\":" + count + ",\"remain\":0,\"data\":[";
        sb.append(header);
        for (int i = 0; i < max; i++) {
            if( newarray[i] != null ){
                if( i > 0 ){ sb.append(","); }
                sb.append(newarray[i].toString() );
            }else{
                break;
            }
        }

        sb.append("]}");
        AppPrefs.saveFile(context,"news.dat",sb.toString() );// Json保存
    }
    public static void saveTsume(Context context, JSONObject[] newarray) {
        Log.d("K", "-saveObj- ");
        StringBuffer sb = new StringBuffer();
        int max = newarray.length;
        int count = max;
        // Same layout as saveBlog, written to tume.dat.
        String header = "{\"total\":" + max + ",\"offset\":0,\"count\":" + count + ",\"remain\":0,\"data\":[";
        sb.append(header);
        for( int i=0; i < max; i++) {
            if( newarray[i] != null ){
                if( i > 0) {sb.append(","); }
                sb.append(newarray[i].toString());
            }else{
                break;
            }
        }

        sb.append("]}");
        AppPrefs.saveFile(context,"tume.dat",sb.toString() );// Json保存
    }
    // Builds a log tag of "WM-" and at most 20 characters of the given name.
    public static String tagWithPrefix(String unique_work_name) {
        // A null name throws NullPointerException here.
        int tag_len = unique_work_name.length();
        // Capacity 23 fits the 3-character prefix plus the longest 20-character name, so the
        // builder never has to grow.
        StringBuilder str = new StringBuilder(23);
        str.append("WM-");
        // A 25-character name keeps its first 20 characters, giving a 23-character tag; a
        // 7-character name is kept whole, giving 10.
        if( tag_len >= 20 ){
            str.append(unique_work_name.substring(0,20) );
        }else{
            str.append(unique_work_name);
        }
        return str.toString();
    }

    // Debug log, written when the level is at most 3.
    public void debug(String tag, String message, Throwable... throwables) {
        // The thresholds 3 to 6 match Log.DEBUG, INFO, WARN and ERROR. Only the first throwable
        // is logged.
        if (this.level <= Log.DEBUG) {
            if (throwables.length >= 1) {
                Log.d(tag, message, throwables[0]);
                return;
            }
            Log.d(tag, message);
        }
    }

    // Error log, written when the level is at most 6.
    public void error(String tag, String message, Throwable... throwables) {
        // Any level of 6 or below writes; only a level above 6 silences error.
        if (this.level <= Log.ERROR) {
            if (throwables.length >= 1) {
                Log.e(tag, message, throwables[0]);
                return;
            }
            Log.e(tag, message);
        }
    }

    // Info log, written when the level is at most 4.
    public void info(String tag, String message, Throwable... throwables) {
        // With level 3 from get(), info writes because 3 is below 4.
        if (this.level <= Log.INFO) {
            if (throwables.length >= 1) {
                Log.i(tag, message, throwables[0]);
                return;
            }
            Log.i(tag, message);
        }
    }

    // Warning log, written when the level is at most 5.
    public void warning(String tag, String message, Throwable... throwables) {
        if (this.level <= Log.WARN) {
            if (throwables.length >= 1) {
                Log.w(tag, message, throwables[0]);
                return;
            }
            Log.w(tag, message);
        }
    }

    // Play services' module version lookups (DynamiteModule): no remote version, the local
    // one is limit.
    @Override
    public int zzb(Context context, String name, boolean flag) {
        return 0;
    }

    @Override
    public int zza(Context context, String name) {
        // Returns limit, which is either the level or the last limit a loader stored.
        return this.limit;
    }

    /**
     * get() calls this with (3, 0). limit starts equal to level, so zza reports 3 and merge would
     * size its array at 3 until a loader stores its own limit.
     */
    public ContentLoader(int level, int kind) {
        this.kind = kind;
        this.limit = level;
        this.level = level;
    }

}
