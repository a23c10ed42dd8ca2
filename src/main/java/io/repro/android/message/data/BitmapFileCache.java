/*
 * Stores downloaded image bytes as files in a private app directory and decodes them back into
 * bitmaps or just their dimensions. Each file is named by a fixed prefix plus the URL-safe Base64
 * of the SHA-1 digest of the image URL. An in-memory set of file keys is filled from the directory
 * listing at construction, and lookups check it before touching disk. Saves add to that index;
 * deletes and write failures remove from it, and entries that fail to decode are deleted from
 * both. getInstance hands out one shared instance, and every instance method synchronizes on it so
 * the index and the files change together.
 */
package io.repro.android.message.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Base64;

import io.repro.android.Assert;
import io.repro.android.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

class BitmapFileCache {
    /**
     * Every name produced by getFileKey starts with this, but the constructor indexes every file
     * in the directory whatever its name.
     */
    private static final String FILE_PREFIX = "RPR_IMG_";
	private static final int MAX_BITMAP_SIZE = 10 * 1000 * 1000;  // 10,000,000 bytes
	
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static BitmapFileCache sInstance = null;
    
    private final File mDirectory;
    /**
     * Null when SHA1 is unavailable; getFileKey then returns null, so nothing can be saved or
     * found.
     */
    private final MessageDigest mDigest;
    
    /**
     * Index of file names believed to be on disk. getCachedFile trusts it rather than the file
     * system, so it must stay in step with saves and deletes.
     */
    private HashSet mCachedFileKeys = new HashSet();
    
	/**
	 * Context.getDir creates the private directory if it does not exist yet.
	 */
	private BitmapFileCache(Context context, String directoryName) {
        mDirectory = context.getDir(directoryName, Context.MODE_PRIVATE);
        
        MessageDigest digest = null;
        try {
        	digest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
        	Assert.assertFailed("Images won't be stored because this platform doesn't supply a SHA1 hash function");
        	
        	// We don't throw an exception here since bitmaps won't be stored anyway if this happens, just won't be retrieved successfully
        }

        // Assigned through a local so the final field is set exactly once, to null if the lookup
        // failed.
        mDigest = digest;
        
        // Cache FileKeys for quickly testing if files exist in the cache
        File[] cachedFileList = mDirectory.listFiles();
        // Keys are built from the bare file names, so a FileKey computed later by getFileKey for
        // the same URL is equal to the indexed one.
        for (File f : cachedFileList) {
        	mCachedFileKeys.add(new FileKey(f.getName()));
        }
	}
	
	/**
	 * Returns a File only for indexed keys and does not check that the file exists; getBitmap and
	 * getBitmapSize test exists() themselves.
	 */
	private synchronized File getCachedFile(FileKey fileKey) {
        if (fileKey == null) {
            Assert.assertFailed("fileKey is null");
            return null;
        }

        if (!mCachedFileKeys.contains(fileKey)) {
            Log.v("fileKey is not in mCachedFileKeys: " + fileKey.mRaw);
        	return null;
        }
        
		return new File(mDirectory, fileKey.mRaw);
	}
	
	/**
	 * Later calls return the existing instance and ignore their context and directoryName.
	 */
	public static BitmapFileCache getInstance(Context context, String directoryName) {
		if (BitmapFileCache.sInstance == null) {
			BitmapFileCache.sInstance = new BitmapFileCache(context, directoryName);
		}
		return BitmapFileCache.sInstance;
	}

	public synchronized boolean deleteBitmap(String urlString) {
		FileKey fileKey = getFileKey(urlString);
		
		return deleteBitmapWithFileKey(fileKey);
	}

	/**
	 * Returns true only when the file was actually deleted; if File.delete fails the key stays in
	 * the index.
	 */
	public synchronized boolean deleteBitmapWithFileKey(FileKey fileKey) {
		if (fileKey == null) {
			return false;
		}
		
        if (!mCachedFileKeys.contains(fileKey)) {
        	return false;
        }
        
		File bitmapFile = getCachedFile(fileKey);
		if (bitmapFile == null) {
			return false;
		} else {
			if (bitmapFile.delete() == true) {
	            Log.v("fileKey is removed from cache: " + fileKey.mRaw);        
	            
	            mCachedFileKeys.remove(fileKey);
	            return true;
			}
        }
        return false;
	}

	/**
	 * Returns null for an unindexed key, a missing file or undecodable data. Failed decodes delete
	 * the entry so the next call does not retry it.
	 */
	public synchronized Bitmap getBitmap(String urlString) {
		Bitmap bitmap = null;
		File file = getCachedFile(getFileKey(urlString));
		if (file == null) return null;  // Same as not found
		
		if (file.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
			} catch (OutOfMemoryError ex) {
				// Calling another synchronized method here is allowed because the monitor is
				// reentrant for the same thread.
				deleteBitmap(urlString);
				
				Log.v("Bitmap on disk can't be opened due to out of memory error");
		        return null;						
			}
			
			if (bitmap == null) {
                deleteBitmap(urlString);
			}
		} else {
	        // Bitmap not found on disk
	        bitmap = null;
		}

		return bitmap;
	}
	
	/**
	 * With inJustDecodeBounds the decoder reads only the image header and fills outWidth/outHeight
	 * without allocating pixels; (0, 0) means not found.
	 */
	public synchronized Point getBitmapSize(String urlString) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
				
		File file = getCachedFile(getFileKey(urlString));
		if (file == null) return new Point(0, 0);  // same as not found;
		
		if (file.exists()) {
			try {
				BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			} catch (OutOfMemoryError ex) {
				deleteBitmap(urlString);
				
				Log.v("Bitmap on disk can't be opened due to out of memory error");
		        return new Point(0, 0);						
			}
			
			// A header with a zero dimension deletes the entry, yet the method still returns those
			// dimensions, such as (0, 0); callers treat any zero as failure.
			if (opts.outWidth == 0 || opts.outHeight ==  0)
                deleteBitmap(urlString);
		} else {
	        // Bitmap not found on disk
	        return new Point(0, 0);
		}

		return new Point(opts.outWidth, opts.outHeight);
	}

	/**
	 * The copy lets shrinkFileCache remove keys from the returned set without touching the index.
	 */
	public synchronized Set getCachedFileKeys() {
		// Return a copy of the list of cached files
        HashSet set = new HashSet(mCachedFileKeys);
		return set;
	}

	/**
	 * Same URL always gives the same key. SHA-1 gives 20 bytes, which encode to 28 characters (one
	 * '=' of padding), so names are 36 characters. URL_SAFE keeps '/' out of file names and
	 * NO_WRAP adds no newline.
	 */
	public synchronized FileKey getFileKey(String urlString) {
		if (mDigest == null) return null;   // We won't save bitmaps without a SHA1 hash function
		
		byte[] b = mDigest.digest(urlString.getBytes());
		String filename = FILE_PREFIX + Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP);

		return new FileKey(filename);
	}
	
	public synchronized void saveBitmap(String urlKey, byte[] bytesToStore) {		
		FileKey fileKey = getFileKey(urlKey);
		// The key must be indexed before getCachedFile, which returns null for unindexed keys.
		mCachedFileKeys.add(fileKey);
		File file = getCachedFile(fileKey);
		
		if (file == null) return;
		
		// Data of MAX_BITMAP_SIZE bytes or more is not written.
		if (bytesToStore.length >= MAX_BITMAP_SIZE) {
			return;
		}
		
		OutputStream stream = null;
		try {
			// FileOutputStream truncates any existing file for the same URL before writing.
			stream = new FileOutputStream(file);		
			stream.write(bytesToStore);
		} catch (FileNotFoundException ex) {
            mCachedFileKeys.remove(fileKey);
			
			Log.v("It appears that BitmapFileCache is misconfigured, or disk storage is unavailable- can't write to bitmap directory");
			return;
		} catch (IOException ex) {
            mCachedFileKeys.remove(fileKey);
			Log.v("Can't store bitmap");
		} finally {
			if (stream != null) {
				try {
					stream.close();					
				} catch(IOException ex) {
                    mCachedFileKeys.remove(fileKey);
					Log.v("Problem closing output file", ex);
				}
			}
		}
	}
	
	/**
	 * Equality and hash use only the raw name, so separately built keys for one file match in
	 * HashSet lookups and removals.
	 */
	public class FileKey {
		String mRaw = null;
		
		public FileKey(String rawString) {
			mRaw = rawString;
		}
		
		public boolean equals(Object other) {
			if (other instanceof FileKey) {
				return mRaw.equals(((FileKey) other).mRaw);
			} else {
				return super.equals(other);
			}
		}
		
		public int hashCode() {
			return mRaw.hashCode();
		}
	}
}
