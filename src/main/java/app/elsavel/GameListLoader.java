/*
 * Downloads pages of game records from a search API, decodes the binary replies into GameInfo
 * objects registered on a GameList, and also hosts several unrelated helpers that share the same
 * five loosely typed fields. The type each field holds depends on the path in use: in the fetch
 * path holder is the GameList and versionCode a Context; the version lookup needs holder to be a
 * Context; the heap methods need int arrays; the inset and constraint helpers need versionName to
 * be a View or a SparseArray. fetchAll repeatedly calls fetchPage, which builds a URL, reads the
 * body and passes it to parseResponse. parseResponse writes the server's count of records still
 * left into remaining, which tells fetchAll whether to request another page.
 */
package app.elsavel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.obtevo.shogilive.sub2.ServerAuthenticator;
import com.obtevo.shogilive.sub2.GameInfo;
import com.obtevo.shogilive.sub2.GameList;
import com.obtevo.shogilive.sub2.SubscriptionDates;
import com.obtevo.shogilive.sub2.MiscUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import androidx.activity.b_2;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.animation.AnimationUtils;
import com.google.firebase.FirebaseApp;

public final class GameListLoader {
   /**
    * Cast per method: the GameList, a Context, or the heap's values ordered by heap position.
    */
   public Object holder;
   /**
    * Cast per method: the Context in the fetch path, the version code string, or the heap's array
    * mapping each heap position to its handle.
    */
   public Object versionCode;
   /**
    * Cast per method: an error message, the version name, the heap's handle-to-position array that
    * doubles as a free-handle list, a View, or a SparseArray of constraint sets.
    */
   public Object versionName;
   /**
    * Records left on the server after a page, the cached GMS mode (0 unchecked, 1 or 2), the head
    * of the heap's free-handle list, or the starting translation for insets.
    */
   public int remaining;
   /**
    * Server error code in the fetch path, or the number of elements in the heap.
    */
   public int errorCode;

   public GameListLoader() {
   }

   /**
    * Sets up the fetch path: parsed records go into kifuData, and the context is used to load
    * subscription dates.
    */
   public GameListLoader(GameList kifuData, Context applicationContext) {
      this.holder = kifuData;
      this.versionCode = applicationContext;
   }

   // 从 FirebaseApp 中提取发送者 ID
   public static String extractSenderId(FirebaseApp tokenSource) {
      // getOptions() throws once the app is deleted; it is checked again before each read.
      String senderId;
      // 如果 senderId 字段不为空，直接返回
      if ((senderId = tokenSource.getOptions().getGcmSenderId()) != null) {
         return senderId;
      } else {
         // Reached only when no sender ID is configured.
         String applicationId = tokenSource.getOptions().getApplicationId();
         if (!applicationId.startsWith("1:")) {
            return applicationId;
         } else {
            String[] parts;
            // 以 ":" 分割，取第二个元素
            if ((parts = applicationId.split(":")).length < 2) {
               return null;
            } else {
               String part;
               // An empty middle part, as in "1::x", also gives null.
               return (part = parts[1]).isEmpty() ? null : part;
            }
         }
      }
   }

   /**
    * Adds value to a min-heap of ints and returns a handle that keeps pointing at the value while
    * swaps move it. parent first holds the size after insertion and is then reused as the parent
    * index during the sift-up.
    */
   public int heapInsert(int value) {
      int parent;
      // 容量不足时将值数组和索引数组扩大一倍
      if ((parent = this.errorCode + 1) > ((int[]) this.holder).length) {
         int newLength;
         int[] newValues = new int[newLength = ((int[]) this.holder).length * 2];
         int[] newHandles = new int[newLength];
         System.arraycopy((int[]) this.holder, 0, newValues, 0, ((int[]) this.holder).length);
         System.arraycopy((int[]) this.versionCode, 0, newHandles, 0, ((int[]) this.versionCode).length);
         this.holder = newValues;
         this.versionCode = newHandles;
      }

      // The new value starts at the first unused position, at the end of the heap.
      int position = this.errorCode;
      ++this.errorCode;
      // 空闲槽链表不足时扩容，每个新槽指向下一个槽
      if (this.remaining >= ((int[]) this.versionName).length) {
         int newLength = ((int[]) this.versionName).length * 2;
         int[] newSlots = new int[newLength];

         for (int i = 0; i < newLength; ++i) {
            newSlots[i] = i + 1;
         }

         System.arraycopy((int[]) this.versionName, 0, newSlots, 0, ((int[]) this.versionName).length);
         this.versionName = newSlots;
      }

      // Pops the head of the free list as the new handle; its slot is then overwritten with the
      // value's heap position.
      int handle = this.remaining;
      this.remaining = ((int[]) this.versionName)[handle];
      ((int[]) this.holder)[position] = value;
      ((int[]) this.versionCode)[position] = handle;
      ((int[]) this.versionName)[handle] = position;

      // 上浮到堆中合适的位置
      int inserted = ((int[]) this.holder)[position];
      // Climbs while the parent is larger. The parent of position p is (p+1)/2-1, so positions 3
      // and 4 lead to 1 and position 5 leads to 2. An equal parent stops the climb.
      for (; position > 0 && ((int[]) this.holder)[parent = (position + 1 >> 1) - 1] > inserted; position = parent) {
         this.heapSwap(parent, position);
      }

      return handle;
   }

   /**
    * Swaps two heap positions in both the value and the handle arrays, then rewrites the stored
    * position of the two moved handles. This keeps the handle-to-position map the inverse of the
    * handle array.
    */
   public void heapSwap(int first, int second) {
      int temp = ((int[]) this.holder)[first];
      ((int[]) this.holder)[first] = ((int[]) this.holder)[second];
      ((int[]) this.holder)[second] = temp;
      temp = ((int[]) this.versionCode)[first];
      ((int[]) this.versionCode)[first] = ((int[]) this.versionCode)[second];
      ((int[]) this.versionCode)[second] = temp;
      ((int[]) this.versionName)[((int[]) this.versionCode)[first]] = first;
      ((int[]) this.versionName)[((int[]) this.versionCode)[second]] = second;
   }

   /**
    * Loads lazily. If the package lookup fails, the field stays null, so null is returned and the
    * next call tries again.
    */
   public synchronized String getVersionCode() {
      if (this.versionCode == null) {
         // 如果 versionCode 为空，则加载版本信息
         this.loadVersionInfo();
      }

      return (String) this.versionCode;
   }

   /**
    * Both values are filled by the same load, so a call to either getter fills the other as well.
    */
   public synchronized String getVersionName() {
      if (this.versionName == null) {
         this.loadVersionInfo();
      }

      return (String) this.versionName;
   }

   /**
    * The numeric version code is kept as a decimal string; after a failed lookup neither field
    * changes. Both getters call this while already holding the same lock, which Java monitors
    * allow re-entering.
    */
   public synchronized void loadVersionInfo() {
      PackageInfo info;
      // 根据包名获取包信息
      if ((info = this.getPackageInfo(((Context) this.holder).getPackageName())) != null) {
         // 获取版本号
         this.versionCode = Integer.toString(info.versionCode);
         // 获取版本名
         this.versionName = info.versionName;
      }
   }

   /**
    * Flags 0 ask only for basic package info; a missing package is logged and returned as null.
    */
   public PackageInfo getPackageInfo(String s) {
      try {
         return ((Context) this.holder).getPackageManager().getPackageInfo(s, 0);
      } catch (PackageManager.NameNotFoundException e) {
         Log.w("FirebaseMessaging", "Failed to find package " + e);
         return null;
      }
   }

   /**
    * Checks once and caches the mode in remaining: 1 uses the register service, 2 the
    * token-request receiver. A denied permission returns false without caching, so later calls
    * check again. Once a mode is cached, every call returns true.
    */
   public synchronized boolean isGmsAvailable() {
      if (this.remaining == 0) {
         PackageManager packageManager;
         if ((packageManager = ((Context) this.holder).getPackageManager()).checkPermission("com.google.android.c2dm.permission.SEND", "com.google.android.gms") == PackageManager.PERMISSION_DENIED) {
            Log.e("FirebaseMessaging", "Google Play services missing or without correct permission.");
            return false;
         }

         // Below Android O, a resolvable register service settles on mode 1 at once.
         if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            Intent registerIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
            registerIntent.setPackage("com.google.android.gms");
            List<ResolveInfo> serviceList = packageManager.queryIntentServices(registerIntent, 0);
            if (serviceList != null && serviceList.size() > 0) {
               this.remaining = 1;
               return true;
            }
         }

         String s = "com.google.iid.TOKEN_REQUEST";
         Intent tokenRequestIntent = new Intent(s);
         tokenRequestIntent.setPackage("com.google.android.gms");
         List<ResolveInfo> gmsList;
         // Otherwise mode 2 is chosen when a receiver answers the token-request intent. If none
         // does, O and later still choose 2 and older versions fall back to 1.
         if ((gmsList = packageManager.queryBroadcastReceivers(tokenRequestIntent, 0)) != null && gmsList.size() > 0) {
            this.remaining = 2;
         } else {
            Log.w("FirebaseMessaging", "Failed to resolve IID implementation package, falling back");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               this.remaining = 2;
            } else {
               this.remaining = 1;
            }
         }
      }

      return this.remaining != 0;
   }

   // 从网页API加载指定方式的所有棋谱
   public void fetchAll(int startedTimeType, int startDate) throws IOException {
      // Each page is requested at offset start, and start then advances by the page size that the
      // matching URL in fetchPage asks for.
      Log.d("Kakinoki", "# --- HttpGameList loadFromWeb2 p3=" + startedTimeType + " start_date=" + startDate);

      long startTime = System.currentTimeMillis();
      int start = 0;

      try {
         while (true) {
            // 返回码
            int returnedCode = this.fetchPage(startedTimeType, start, 0, startDate);
            Log.d("Kakinoki", "### loadFromWeb2 r=" + returnedCode + " nokori_no=" + this.remaining);
            // Stops on any nonzero result (server error code, 500, or -1 from a failed cleanup) or
            // when no records are left. The step is 100 for kind 1, 200 for kind 2, 2048 for kind
            // 3 without a start date and 10000 otherwise, so kind 1 requests offsets 0, 100, 200
            // and so on.
            if (returnedCode != 0 || this.remaining == 0) {
               break;
            }
            // 查看下一页
            start += startedTimeType == 1 ? 100 : startedTimeType == 2 ? 200
                    : startedTimeType == 3 && SubscriptionDates.getStartDateText().isEmpty() ? 2048 : 10000;
         }
      } catch (Exception e) {
         MiscUtils.logError(e, "*** loadFromWeb2 Exception ", "Kakinoki");
         // Because the error is passed on, the timing log after the loop is written only when
         // paging ends normally.
         throw e;
      }
      long endTime = System.currentTimeMillis();
      MiscUtils.appendLongAndLog(MiscUtils.buildWithInt("# HttpGameList loadFromWeb2 end p3=", startedTimeType, " ").
              append(((GameList) this.holder).count).append("局 通信="), endTime - startTime, "ms", "Kakinoki");
   }

   // 从网页API通信获取1页棋谱
   public int fetchPage(int startedTimeType, int start, int sabunFlag, int startDate) throws IOException {
      String internalServerErrorText = "Internal Server Error";

      Log.w("Kakinoki",
              "# --- HttpGameList loadFromWeb p3=" + startedTimeType + " start=" + start + " sabun_flg=" + sabunFlag + " ---");
      long startTime = System.currentTimeMillis();

      // Result fields are reset first, so a page that fails before parsing leaves remaining at 0
      // and ends the fetchAll loop.
      this.errorCode = 0;
      this.remaining = 0;
      this.versionName = "";
      // Replaces the default Authenticator for the whole process, not only for this connection.
      Authenticator.setDefault(new ServerAuthenticator(10));
      String url;
      if (startedTimeType == 1) {
         url = "https://kifu-api.example/api/index.php?action=search&p3=1&p2=100&p1=" + start;
      } else if (startedTimeType == 2) {
         url = "https://kifu-api.example/api/index.php?action=search&p3=2&p2=200&p1=" + start;
      } else if (startedTimeType == 3) {
         // Kind 3 reloads the subscription dates on every page and stores the start time on the
         // GameList.
         SubscriptionDates.loadRecords((Context) this.versionCode);
         String startDateText = SubscriptionDates.getStartDateText();
         b_2.u("### kifu_start_date=", startDateText, "Kakinoki");
         ((GameList) this.holder).kifuStartDate = SubscriptionDates.getStartDateMillis();
         Locale locale;
         // With a start date, sabunFlag 0 pages from start, flags 1 and 2 always request offset 0
         // with fixed date bounds, and any other flag queries from the startDate argument.
         if (!startDateText.isEmpty()) {
            if (sabunFlag == 0) {
               locale = Locale.US;
               url = "https://kifu-api.example/api/index.php?action=search&p3=3&p2=10000&p1=" + start + "&c2=2048&p50=" + startDateText;
            } else if (sabunFlag == 1) {
               locale = Locale.US;
               url = "https://kifu-api.example/api/index.php?action=search&p3=3&p2=10000&p1=0&c2=2048&p50=" + startDateText + "&p5=" + startDateText + "&p6=20231231";
            } else if (sabunFlag == 2) {
               locale = Locale.US;
               url = "https://kifu-api.example/api/index.php?action=search&p3=3&p2=10000&p1=0&c2=2048&p50=20240101";
            } else {
               String startDateValue = MiscUtils.concatInt(startDate, "");
               locale = Locale.US;
               url = "https://kifu-api.example/api/index.php?action=search&p3=3&p2=10000&p1=0&c2=2048&p50=" + startDateValue;
               // start is reset so that parseResponse clears the list before adding this result.
               start = 0;
            }
         } else {
            // Without a start date, kind 3 requests 2048 records per page.
            locale = Locale.US;
            url = MiscUtils.buildWithInt("https://kifu-api.example/api/index.php?action=search&p3=3&p2=2048&p1=", start, "&c2=2048").toString();
         }
      } else {
         Locale locale = Locale.US;
         url = MiscUtils.buildWithInt("https://kifu-api.example/api/index.php?action=search&p3=3&p2=10000&p1=", start, "&c2=2048&p50=20180101").toString();
      }

      byte[] buf = new byte[4096];
      HttpURLConnection httpURLConnection = null;
      InputStream inputStream = null;
      ByteArrayOutputStream byteArrayOutputStream = null;

      try {
         httpURLConnection = (HttpURLConnection) (new URL(url)).openConnection();
         httpURLConnection.setRequestMethod("GET");
         // Connect and read timeouts are 60000 ms each.
         httpURLConnection.setConnectTimeout(60000);
         httpURLConnection.setReadTimeout(60000);
         httpURLConnection.connect();
         int responseCode = httpURLConnection.getResponseCode();
         Log.w("Kakinoki", "HttpGameList loadFromWeb responseCode=" + responseCode);

         // Only 500 is returned as a code. For other statuses of 400 or more, getInputStream
         // throws, which leads to the catch below and a rethrow.
         if (responseCode != 200) {
            Log.e("Kakinoki", "HttpGameList loadFromWeb responseCode=" + responseCode);
            if (responseCode == 500) {
               errorCode = 500;
               versionName = internalServerErrorText;
               // The body of an error response cannot be read with getInputStream.
               httpURLConnection.disconnect();
               return 500;
            }
         }

         inputStream = httpURLConnection.getInputStream();
         byteArrayOutputStream = new ByteArrayOutputStream();

         int read;
         // read returns -1 at the end of the stream, which ends the loop.
         while ((read = inputStream.read(buf)) > 0) {
            byteArrayOutputStream.write(buf, 0, read);
         }

         byteArrayOutputStream.close();
         inputStream.close();
         httpURLConnection.disconnect();

         byte[] byteResponse = byteArrayOutputStream.toByteArray();
         long endTime = System.currentTimeMillis();
         Log.d("Kakinoki", "# HttpGameList loadFromWeb p3=" + startedTimeType + " 通信=" + (endTime - startTime) + "ms");

         // start is passed on so that the first page clears earlier records.
         return responseCode == 500 ? 500 : this.parseResponse(start, byteResponse);
      } catch (Exception e) {
         b_2.B(e, "*** loadFromWeb e ", "Kakinoki");

         // If closing also fails, -1 is returned and the original exception is dropped; otherwise
         // the original exception is rethrown.
         try {
            if (httpURLConnection != null) {
               httpURLConnection.disconnect();
            }

            if (inputStream != null) {
               inputStream.close();
            }

            if (byteArrayOutputStream != null) {
               byteArrayOutputStream.close();
            }
         } catch (Exception closeError) {
            b_2.B(closeError, "*** loadFromWeb e2", "Kakinoki");
            return -1;
         }

         throw e;
      }
   }

   /**
    * Integers are 4-byte big-endian, and strings are a length byte followed by Shift-JIS bytes.
    * Any exception, such as a read past the end of data, is logged and gives -1; records already
    * registered stay in the list.
    */
   public int parseResponse(int start, byte[] data) {
      GameList gameList = (GameList) this.holder;

      try {
         Log.d("Kakinoki", "loadByte length=" + data.length);
         // A first page clears the count, so a new search does not append to old results.
         if (start == 0) {
            gameList.count = 0;
         }

         // A nonzero code in bytes 0 to 3 marks an error reply: the message length is byte 4 and
         // the message starts at byte 5.
         this.errorCode = readInt(0, data);
         if (this.errorCode != 0) {
            Log.e("Kakinoki", "error_code=" + this.errorCode);
            byte errorLength = data[4];
            Log.d("Kakinoki", "error_length=" + errorLength);
            String errMsg = readShiftJisStr(data, 5, errorLength);
            this.versionName = errMsg;
            Log.d("Kakinoki", "error_str=" + errMsg);
            return this.errorCode;
         }

         // On success, bytes 25, 29 and 33 hold the match count, the records still left on the
         // server and the records in this page; the records begin at byte 37.
         int numberOfkifu = readInt(25, data);
         this.remaining = readInt(29, data);
         Log.d("Kakinoki", "find_no=" + numberOfkifu + " nokori_no=" + this.remaining);

         int recordCount = readInt(33, data);
         Log.d("Kakinoki", "kifu_no=" + recordCount);

         // 每条记录的长度位于记录开头 +2 处，下一条记录从 +长度+6 开始
         int recordOffset = 37;

         for (int i = 0; i < recordCount; ++i) {
            GameInfo gameInfo = new GameInfo();

            // Record layout: length at +2, game ID at +6, 12-byte start and end dates at +10 and
            // +22, then the event name's length byte at +34.
            int recordLength = readInt(recordOffset + 2, data);
            gameInfo.gameId = readInt(recordOffset + 6, data);
            gameInfo.startDate = readDateStr(recordOffset + 10, data);
            gameInfo.endDate = readDateStr(recordOffset + 22, data);
            byte length = data[recordOffset + 34];
            int dataOffset = recordOffset + 35;
            gameInfo.kisen = readShiftJisStr(data, dataOffset, length);
            dataOffset += length;
            // Two-byte big-endian values are cast to short, so values of 32768 or more become
            // negative.
            gameInfo.gameType = (short) ((data[dataOffset] & 255) * 256 + (data[dataOffset + 1] & 255));
            gameInfo.tesuu = (short) ((data[dataOffset + 2] & 255) * 256 + (data[dataOffset + 3] & 255));
            // The byte is signed, so values above 127 become negative and give no winner.
            gameInfo.result = (short) data[dataOffset + 4];
            // The record has no winner. Sente makes the odd-numbered moves; results 1, 4, 6 and 7 lose
            // for the side to move after the last move, 5, 8 and 9 win for it, 2 and 3 are draws.
            if (gameInfo.result > 0 && gameInfo.result != 2 && gameInfo.result != 3) {
               // Example: 101 moves with result 1 gives winner 1, and with result 8 gives 2; with
               // 100 moves the two outcomes are swapped. Results of 0 or below, 2 and 3 leave
               // winner at its default.
               gameInfo.winner = (short) ((gameInfo.tesuu % 2 == 1) == (gameInfo.result == 5 || gameInfo.result >= 8) ? 2 : 1);
            }
            // After the five fixed bytes come place, start time, end time, time limit, heading and
            // remarks, in that order, each with its own length byte.
            length = data[dataOffset + 5];
            dataOffset += 6;
            gameInfo.place = readShiftJisStr(data, dataOffset, length);
            dataOffset += length;
            length = data[dataOffset];
            dataOffset += 1;
            gameInfo.startTime = readShiftJisStr(data, dataOffset, length);
            dataOffset += length;
            length = data[dataOffset];
            dataOffset += 1;
            gameInfo.endTime = readShiftJisStr(data, dataOffset, length);
            dataOffset += length;
            length = data[dataOffset];
            dataOffset += 1;
            gameInfo.timeLimit = readShiftJisStr(data, dataOffset, length);
            dataOffset += length;
            length = data[dataOffset];
            dataOffset += 1;
            gameInfo.heading = readShiftJisStr(data, dataOffset, length);
            dataOffset += length;
            // dataOffset is not advanced past the remarks, because the next record is located
            // through the length field.
            gameInfo.remarks = readShiftJisStr(data, dataOffset + 1, data[dataOffset]);

            if (gameInfo.kisen != null) {
               String[] parts;
               // "A/B" gives kisen "A" and senkei "B", and a few senkei spellings are normalized.
               if ((parts = gameInfo.kisen.split("/")).length >= 2) {
                  gameInfo.kisen = parts[0];
                  gameInfo.senkei = parts[1];
                  if (gameInfo.senkei.equals("相振飛車")) {
                     gameInfo.senkei = "相振り飛車";
                  } else if (gameInfo.senkei.equals("その他")) {
                     gameInfo.senkei = "その他の戦型";
                  }

                  int markIndex;
                  // The third part is split at a "△" that appears after its first character:
                  // "xAB△CD" gives family1 "AB" and family2 "CD". A mark at index 0, or no mark,
                  // leaves both unset.
                  if (parts.length >= 3 && (markIndex = parts[2].indexOf("△")) > 0) {
                     gameInfo.family2 = parts[2].substring(markIndex + 1);
                     gameInfo.family1 = parts[2].substring(1, markIndex);
                  }
               } else {
                  // split drops trailing empty parts, so "A/" arrives here as a single part and
                  // loses its slash.
                  if (gameInfo.kisen.endsWith("/")) {
                     int nameLength = gameInfo.kisen.length();
                     gameInfo.kisen = gameInfo.kisen.substring(0, nameLength - 1);
                  }

                  // senkei is empty for a single-part name and stays null only when kisen is null.
                  gameInfo.senkei = "";
               }
            }

            gameList.register(gameInfo);
            // Adds the 6 bytes up to the end of the length field, which the length does not count:
            // a record at 37 with length 120 puts the next record at 163.
            recordLength += 6;
            recordOffset += recordLength;
         }

         return 0;
      } catch (Exception e) {
         b_2.B(e, "*** loadByte ", "Kakinoki");
         return -1;
      }
   }

   /**
    * Copies exactly 12 bytes and decodes them with the platform default charset; a read past the
    * end gives null.
    */
   public static String readDateStr(int offset, byte[] bytes) {
      try {
         byte[] byteArray = new byte[12];

         for (int i = 0; i < 12; ++i) {
            byteArray[i] = bytes[offset + i];
         }

         return new String(byteArray);
      } catch (Exception e) {
         b_2.B(e, "get_date_str ", "Kakinoki");
         return null;
      }
   }

   /**
    * Unsigned big-endian: bytes 00 00 01 02 give 258, and a first byte of 128 or more overflows
    * into a negative int.
    */
   public static int readInt(int startIndex, byte[] byteResponse) {
      return (byteResponse[startIndex] & 255) * 16777216 + (byteResponse[startIndex + 1] & 255) * 65536 + (byteResponse[startIndex + 2] & 255) * 256 + (byteResponse[startIndex + 3] & 255);
   }

   /**
    * Gives "" for length 0, and null when the range runs past the array, the length is negative or
    * the charset is unavailable.
    */
   public static String readShiftJisStr(byte[] byteResponse, int startIndex, int maxLen) {
      try {
         byte[] byteString = new byte[maxLen];

         for (int i = 0; i < maxLen; ++i) {
            byteString[i] = byteResponse[startIndex + i];
         }

         return new String(byteString, "SHIFT-JIS");
      } catch (Exception e) {
         b_2.B(e, "get_str ", "Kakinoki");
         return null;
      }
   }

   // 找到第一个类型掩码含 8 的项，按其进度设置视图的纵向平移
   public void updateTranslation(WindowInsetsCompat insetsState, List insetItems) {
      // If no item matches, the view keeps its current translation.
      Iterator iterator = insetItems.iterator();
      WindowInsetsAnimationCompat insetItem;
      do {
         if (!iterator.hasNext()) {
            return;
         }

         insetItem = (WindowInsetsAnimationCompat) iterator.next();
      } while ((insetItem.getTypeMask() & 8) == 0);

      // lerp gives remaining at fraction 0 and 0 at fraction 1, so remaining 300 at fraction 0.25
      // gives 225.
      float translation = AnimationUtils.lerp(this.remaining, 0, insetItem.getInterpolatedFraction());
      ((View) this.versionName).setTranslationY(translation);
   }

   /**
    * Loads a ConstraintSet for the element at the parser's position and stores it in the
    * SparseArray in versionName under the element's id. Only the first attribute named "id" is
    * used, and an element without one stores nothing.
    */
   public void parseConstraintState(Context context, XmlResourceParser xmlResourceParser) {
      ConstraintSet constraintSet = new ConstraintSet();
      int attributeCount = xmlResourceParser.getAttributeCount();

      for (int i = 0; i < attributeCount; i++) {
         if ("id".equals(xmlResourceParser.getAttributeName(i))) {
            String attributeValue = xmlResourceParser.getAttributeValue(i);
            int resId = -1;
            // A value containing a slash is resolved by the name after it; getIdentifier returns 0
            // for an unknown name, and 0 is then used as the key.
            if (attributeValue.contains("/")) {
               resId = context.getResources().getIdentifier(
                       attributeValue.substring(attributeValue.indexOf('/') + 1), "id", context.getPackageName());
            }
            if (resId == -1) {
               if (attributeValue.length() > 1) {
                  // Without a slash, the text after the first character is parsed, so "@123" gives
                  // 123; non-digits throw NumberFormatException to the caller.
                  resId = Integer.parseInt(attributeValue.substring(1));
               } else {
                  // A value of one character or less keeps -1 as the key.
                  Log.e("ConstraintLayoutStates", "error in parsing id");
               }
            }
            // load reads the set from the same parser, so the attribute loop stops right after it.
            constraintSet.load(context, xmlResourceParser);
            ((SparseArray) this.versionName).put(resId, constraintSet);
            break;
         }
      }
   }
}
