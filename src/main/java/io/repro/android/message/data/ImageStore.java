/*
 * Loads images for in-app message panels through three tiers: an LRU bitmap cache in memory, the
 * on-disk BitmapFileCache, and an HTTP download run on a TaskExecutor. fetchPanelImage checks the
 * panel status and the caches under the store's lock. It then enqueues an ImageFetchTask and waits
 * outside the lock, and takes the lock again to decode, save and set the panel status. Urgent
 * fetches wait only up to the configurable timeout and put a full bitmap in memory; delayed
 * fetches wait without limit and only check the image bounds before saving to disk.
 * shrinkFileCache deletes disk entries that no given message refers to.
 */
package io.repro.android.message.data;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.LruCache;
import android.util.Pair;

import io.repro.android.Assert;
import io.repro.android.Log;
import io.repro.android.http.request.Request;
import io.repro.android.http.request.ResponsiveURLRequest;
import io.repro.android.http.response.Response;
import io.repro.android.message.model.InAppMessage;
import io.repro.android.message.model.Panel;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@TargetApi(12)
public class ImageStore {
    /**
     * Outcome of one fetchPanelImage call; Cached means a memory or disk hit, so no download was
     * started.
     */
    public static enum PanelFetchResult {
        FailedBeforeDownload,
        Cached,
        DownloadSuccess,
        DownloadFailure
    }

    /**
     * Used both as the urgent caller's wait limit and as the connect, read and overall timeout of
     * each download.
     */
    private static long mImageDownloadTimeout = 3000L;  // ミリ秒
    private static final long FETCH_IMAGE_TIMEOUT_MS_DEFFAULT = 3000;
    private static final long FETCH_IMAGE_TIMEOUT_MS_MIN = 0;
    private static final long FETCH_IMAGE_TIMEOUT_MS_MAX = 60000;

    private static final String DEFAULT_DIRECTORY_PREFIX = "Repro.Images.";
    private static ImageStore sInstance = null;

	private final BitmapMemoryCache mBitmapMemoryCache;
	private final BitmapFileCache mBitmapFileCache;	
	private final TaskExecutor mExecutor = new TaskExecutor();

    private ImageStore(Context context, String name) {
        mBitmapFileCache = BitmapFileCache.getInstance(context, name);
        // The memory cache limit is in bytes because sizeOf returns getByteCount; a 1000x1000
        // ARGB_8888 bitmap takes 4,000,000 bytes, so about nine of them fit.
        mBitmapMemoryCache = new BitmapMemoryCache(context, 36000000);
    }

    public static synchronized void setImageDownloadTimeout(long timeout) {
        long value;
        // Both bounds are exclusive: 0 and 60000 fall back to 3000, while 1 or 59999 are kept.
        if (timeout > FETCH_IMAGE_TIMEOUT_MS_MIN &&
                FETCH_IMAGE_TIMEOUT_MS_MAX > timeout) {
            value = timeout;
        } else {
            value = FETCH_IMAGE_TIMEOUT_MS_DEFFAULT;
        }

        mImageDownloadTimeout = value;
    }

    public static synchronized long getImageDownloadTimeout() {
        return mImageDownloadTimeout;
    }

    /**
     * Allocates the full pixel buffer; used only by urgent fetches, whose bitmap goes into the
     * memory cache.
     */
    private static Bitmap decodeByteArrayToBitmap(byte[] imageBytes) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, null);
        } catch (OutOfMemoryError ex) {
            Log.e("Downloaded data could not be interpreted as a bitmap due to out of memory error");
            return null;
        }

        if (bitmap == null) {
            Log.e("Downloaded data could not be interpreted as a bitmap");
        }
        return bitmap;
    }

    /**
     * Reads bounds only, without allocating pixels. Returns null when either dimension is not
     * positive.
     */
    private static Point decodeByteArrayToBitmapSize(byte[] imageBytes) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);
        } catch (OutOfMemoryError ex) {
            Log.e("Downloaded data could not be interpreted as a bitmap due to out of memory error");
            return null;
        }

        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            Log.e("Downloaded data could not be interpreted as a bitmap");
            return null;
        }

        return new Point(opts.outWidth, opts.outHeight);
    }

    /**
     * The directory name is fixed, so every caller shares one disk directory; later contexts are
     * ignored.
     */
    public static synchronized ImageStore getInstance(Context context){
        if (context == null)
            return null;

        if (sInstance == null)
            sInstance = new ImageStore(context, DEFAULT_DIRECTORY_PREFIX + "DecideChecker");

        return sInstance;
    }

	/**
	 * Blocks the calling thread until the download finishes or, for HIGHEST priority, until the
	 * timeout. It returns at once with FailedBeforeDownload or Cached when no download is needed.
	 */
	private PanelFetchResult fetchPanelImage(Panel panel, TaskExecutor.Priority priority) {
        synchronized (this) {
            if (panel.getImageUrl() == null || panel.getImageUrl().length() == 0) {
                Log.v("fetchPanelImage: no valid image url");
                return PanelFetchResult.FailedBeforeDownload;
            }

            // ロードに失敗したらそれっきり
            if (panel.getImageStatus() == Panel.ImageStatus.LOADED_FAILED) {
                // LOADED_FAILED is final for a panel: it is never downloaded again.
                Log.v("fetchPanelImage: panel image status is already LOADED_FAILED");
                return PanelFetchResult.FailedBeforeDownload;
            }

            // キャッシュがあったらそれを返す（FAILEDでなければ再取得する）
            Pair<String, Bitmap> cached = getPanelImage(panel);
            if (cached != null) {
                if (priority == TaskExecutor.Priority.HIGHEST) {
                    mBitmapMemoryCache.put(cached.first, cached.second);
                }
                panel.setImageStatus(Panel.ImageStatus.LOADED_OK);
                return PanelFetchResult.Cached;
            }

            // ロードOKだとしても、キャッシュが消えていたらロードし直し
            if (panel.getImageStatus() == Panel.ImageStatus.LOADED_OK) {
                // Resetting to NOT_LOADED makes the status checks after the download treat this as
                // a fresh load.
                Assert.assertFailed("fetchPanelImage: panel image status is OK but panel images do not exist. reset status to NOT_LOADED");
                panel.setImageStatus(Panel.ImageStatus.NOT_LOADED);
            }
        }

        // FileCacheに画像がなければ、バックグラウンドタスクで取りに行く
        ImageFetchTask task = new ImageFetchTask(panel.getImageUrl());
        Future future = mExecutor.enqueueTask(task, priority);

        ImageFetchResult scheduledResult = null;
        try {
            // On timeout or any other failure scheduledResult stays null; the queued task is not
            // cancelled here.
            if (priority == TaskExecutor.Priority.HIGHEST) {
                // Wait for load to complete, or short timeout, whichever comes first
                scheduledResult = (ImageFetchResult) future.get(getImageDownloadTimeout(), TimeUnit.MILLISECONDS);
            } else {
                // Wait for load to complete for as long as it takes
                scheduledResult = (ImageFetchResult) future.get();
            }
        } catch (TimeoutException ex) {
            Log.v("fetchPanelImage: timeout: ", ex);
        } catch (Exception ex) {
            Log.v("fetchPanelImage: exception: ", ex);
        }

        // 他スレッドで変更されている可能性があるのでロック
        PanelFetchResult result;
        // Another fetch of the same panel may have finished while this thread waited, so its
        // status wins over this result.
        synchronized (this) {
            if (panel.getImageStatus() == Panel.ImageStatus.LOADED_OK) {
                // 既にOKになってたらキャッシュから取る
                result = PanelFetchResult.DownloadSuccess;
            } else if (panel.getImageStatus() == Panel.ImageStatus.LOADED_FAILED) {
                // 既にダメになってたら取れなかったことにする
                result = PanelFetchResult.DownloadFailure;
            } else {
                if (scheduledResult == null) {
                    // タイムアウト・失敗の場合
                    Log.v("fetchPanelImage: failed " + task);
                    // Only urgent failures mark the panel LOADED_FAILED; a delayed failure leaves
                    // it loadable later.
                    if (priority == TaskExecutor.Priority.HIGHEST) {
                        panel.setImageStatus(Panel.ImageStatus.LOADED_FAILED);
                    }
                    result = PanelFetchResult.DownloadFailure;
                } else {
                    // タイムアウト・失敗以外の場合はまず画像をデコード
                    Bitmap bitmap = null;
                    Point bitmapSize = null;
                    // Urgent fetches need pixels for the memory cache; delayed ones read only
                    // bounds to avoid allocating large bitmaps ahead of time.
                    if (priority == TaskExecutor.Priority.HIGHEST) {
                        bitmap = decodeByteArrayToBitmap(scheduledResult.mBytes);
                    } else {
                        bitmapSize = decodeByteArrayToBitmapSize(scheduledResult.mBytes);
                    }

                    if ((priority == TaskExecutor.Priority.HIGHEST && (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)) ||
                             (priority != TaskExecutor.Priority.HIGHEST && (bitmapSize == null || bitmapSize.x == 0 || bitmapSize.y == 0))) {
                        // 画像のデコードに失敗
                        Log.v("fetchPanelImage: failed " + task);
                        if (priority == TaskExecutor.Priority.HIGHEST) {
                            panel.setImageStatus(Panel.ImageStatus.LOADED_FAILED);
                        }
                        result = PanelFetchResult.DownloadFailure;
                    } else {
                        // 画像のデコードに成功
                        Log.v("fetchPanelImage: saveBitmap " + task);
                        // The downloaded bytes are stored as received, not re-encoded from the
                        // decoded bitmap.
                        mBitmapFileCache.saveBitmap(scheduledResult.mUrl, scheduledResult.mBytes);
                        if (priority == TaskExecutor.Priority.HIGHEST) {
                            mBitmapMemoryCache.put(scheduledResult.mUrl, bitmap);
                        }

                        panel.setImageStatus(Panel.ImageStatus.LOADED_OK);
                        result = PanelFetchResult.DownloadSuccess;
                    }
                }
            }
        }

        return result;
	}
	
	/**
	 * Delegates to TaskExecutor; fetches already waiting on a cancelled task end up with
	 * DownloadFailure.
	 */
	public void cancelPrecachingTasks() {
		mExecutor.cancelPrecachingTasks();
	}
	
	/**
	 * Blocks until the download completes; the result is discarded and the outcome is seen only
	 * through the panel status and the caches.
	 */
	public void fetchPanelImageDelayed(Panel panel) {
		fetchPanelImage(panel, TaskExecutor.Priority.LOWEST);
	}
	
	/**
	 * Waits at most getImageDownloadTimeout milliseconds for a download.
	 */
	public void fetchPanelImageUrgent(Panel panel) {
		fetchPanelImage(panel, TaskExecutor.Priority.HIGHEST);
	}
	
	/**
	 * Checks memory first, then disk; a disk hit is promoted into the memory cache so the next
	 * call is served from memory.
	 */
	public Pair<String, Bitmap> getPanelImage(Panel panel) {
		if (!panel.hasValidImageUrl()) return null;
		
		String urlString = panel.getImageUrl();

		// First test memory cache
		Bitmap bitmap = mBitmapMemoryCache.get(urlString);
		
		if (bitmap != null) {
			return new Pair<String, Bitmap>(urlString, bitmap);
		}
		
		// Test filesystem cache
		bitmap = mBitmapFileCache.getBitmap(urlString);
		
		if (bitmap == null) {
			// Bitmap not in file cache, or could not be opened
			Log.v("Bitmap on disk can't be opened or was corrupt");
			return null;
		}
		
		mBitmapMemoryCache.put(urlString, bitmap);
    	return new Pair<String, Bitmap>(urlString, bitmap);	
	}

	/**
	 * Unlike getPanelImage, a disk hit reads only the header and does not fill the memory cache.
	 */
	public Pair<String, Point> getPanelImageSize(Panel panel) {
		if (!panel.hasValidImageUrl()) return null;
		
		String urlString = panel.getImageUrl();
		
		// First test memory cache
		Bitmap bitmap = mBitmapMemoryCache.get(urlString);
		
		// If we found memory cache
		if (bitmap != null) {
			return new Pair<String, Point>(urlString, new Point(bitmap.getWidth(), bitmap.getHeight()));
		}
		
		// Test file cache
		Point bitmapSize = mBitmapFileCache.getBitmapSize(urlString);
		
		// getBitmapSize reports not found as (0, 0), so any zero dimension means no usable image.
		if (bitmapSize.x == 0 || bitmapSize.y == 0) {
			// Bitmap not in file cache, or could not be opened
			Log.v("Bitmap on disk can't be opened or was corrupt");
			return null;
		}
		
    	return new Pair<String, Point>(urlString, bitmapSize);    	
	}

	/**
	 * Synchronizing on mBitmapFileCache takes the same monitor its synchronized methods use, so no
	 * save or delete runs between the snapshot and the deletions. Example: with cached keys A, B
	 * and C and messages whose URLs hash to A and C, only B is deleted.
	 */
	public void shrinkFileCache(List messages) {		
		// Lock file cache storage
		synchronized (mBitmapFileCache) {
			// Ask storage for file list
			Set cachedFiles = mBitmapFileCache.getCachedFileKeys();
			
			
			for (Object obj: messages) {
				// Every element must be an InAppMessage; anything else throws ClassCastException.
				InAppMessage in_app = (InAppMessage)obj;

				Panel panel = in_app.getPanel();
				if (panel == null) continue;
				
				String urlString = panel.getImageUrl();
				if (urlString == null) continue;
				BitmapFileCache.FileKey filename = mBitmapFileCache.getFileKey(urlString);
				// getFileKey returns null when no SHA1 digest is available; that URL then protects
				// no file.
				if (filename != null) {
					cachedFiles.remove(filename);
				}
			}

			// We should now have a list of file names, and references for all not linked-to file names should be left in cachedFiles
			
			// Remove found files
			for (Object obj: cachedFiles) {
				BitmapFileCache.FileKey fileKey = (BitmapFileCache.FileKey)obj;
				mBitmapFileCache.deleteBitmapWithFileKey(fileKey);
			}
		}

		// Unlocked file cache storage
	}
	
	/**
	 * Carries the requested URL with the raw response body so the caller can save it under the
	 * right key.
	 */
	public class ImageFetchResult {
		String mUrl;
		byte[] mBytes;
		
		public ImageFetchResult(String url, byte[] bytes) {
			mUrl = url;
			mBytes = bytes;
		}		
	}
	
	/**
	 * Performs one GET per execute call. cancel may run on another thread, so mRequest is read and
	 * replaced only under mRequestLock. After a cancellation or failure a fresh request object
	 * replaces the old one, so the same task can run again.
	 */
	public class ImageFetchTask implements TaskExecutor.Task {
		private final String mUrl;
		private ResponsiveURLRequest mRequest;
		private final Object mRequestLock = new Object();

		public ImageFetchTask(String url) {
			mUrl = url;
			mRequest = new ResponsiveURLRequest();
		}

		/**
		 * The same timeout, cast to int, is used for both connecting and reading.
		 */
		private Request buildGetRequest(String url, long timeout) {
			return (new Request.Builder(Request.HttpMethod.GET, url))
					.setConnectionTimeout((int) timeout)
					.setReadTimeout((int) timeout)
					.build();
		}

        /**
         * Cancelling takes effect through the isCancelled checks in execute, which then return
         * null.
         */
        public void cancel() {
            synchronized (mRequestLock) {
                if (mRequest != null) {
                    mRequest.cancel();
                }
            }
        }

        /**
         * Tasks are equal when both are ImageFetchTask objects for the same URL; any other task
         * type compares unequal.
         */
        public boolean equals(TaskExecutor.Task other) {
            if (other instanceof ImageFetchTask) {
                String otherUrl = ((ImageFetchTask) other).mUrl;
                return mUrl.equals(otherUrl);
            } else {
                return false;
            }
        }

		public int hashCode() {
			return mUrl.hashCode();
		}
		
		public String toString() {
			return mUrl;
		}
		
		/**
		 * Returns null when cancelled, when no response arrived, on a non-2xx status or when the
		 * body is null.
		 */
		public ImageFetchResult execute() {
            Response resp = null;
            synchronized (mRequestLock) {
                // Checked first so a task cancelled while still queued starts no network request.
                if (mRequest.isCancelled()) {
                    Log.v("ImageFetchTask#execute: cancelled before loop");
                    mRequest = new ResponsiveURLRequest();
                    return null;
                }
            }

            try {
                Log.v("ImageFetchTask#execute: mRequest = " + mRequest);
                long timeout = ImageStore.getImageDownloadTimeout();
                Request getRequest = buildGetRequest(mUrl, timeout);
                resp = mRequest.performRequestWithTimeout(getRequest, timeout, false);
            } catch (ResponsiveURLRequest.TimeoutException ex) {
                Log.v("ImageFetchTask#execute: exception, url = " + mUrl, ex);
            } catch (IOException ex) {
                Log.v("ImageFetchTask#execute: exception, url = " + mUrl, ex);
            } catch (IllegalStateException ex) {
                Log.v("ImageFetchTask#execute: exception, url = " + mUrl, ex);
            }

            // Holding the lock keeps cancel from swapping or cancelling the request between the
            // cancelled check and building the result.
            synchronized (mRequestLock) {
                ImageFetchResult result;
                if (mRequest.isCancelled()) {
                    Log.v("ImageFetchTask#execute: cancelled, url = " + mUrl);
                    mRequest = new ResponsiveURLRequest();
                    result = null;
                } else if (resp == null) {
                    Log.v("ImageFetchTask#execute: cannot get response, url = " + mUrl);
                    mRequest = new ResponsiveURLRequest();
                    result = null;
                } else {
                    int statusCode = resp.getStatus();
                    // Only 2xx counts as success: 204 is accepted while 304 or 404 yields null.
                    if (statusCode < 200 || statusCode >= 300) {
                        mRequest = new ResponsiveURLRequest();
                        result = null;
                        Log.v("ImageFetchTask#execute: get error status, url = " + mUrl + ", status = " + statusCode);
                    } else {
                        byte[] fetchedData = resp.getResponseBody();
                        if (fetchedData == null) {
                            Log.v("ImageFetchTask#execute: zero bytes, url = " + mUrl);
                            mRequest = new ResponsiveURLRequest();
                            result = null;
                        } else {
                            Log.v("ImageFetchTask#execute: success, url = " + mUrl + " bytes = " + fetchedData.length);
                            result = new ImageFetchResult(mUrl, resp.getResponseBody());
                        }
                    }
                }
                return result;
            }
		}
	}
	
	/**
	 * Eviction drops the least recently used bitmaps once their summed byte counts exceed the size
	 * given to the constructor.
	 */
	public static class BitmapMemoryCache extends LruCache<String, Bitmap> {

		public BitmapMemoryCache(Context context, int byteCount) {
			super(byteCount);

            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // Logging only; getMemoryClass is in megabytes, so it is scaled to bytes to match
                // byteCount.
                Log.v("BitmapCache: max cache size = " + byteCount + ", max heap size = " + manager.getMemoryClass() * 1024 * 1024);
            }
		}

		@Override
		public int sizeOf(String key, Bitmap value) {
			// Measuring in bytes makes the LruCache limit a memory budget rather than an entry
			// count.
			return value.getByteCount();
		}
	}
	
}
