/*
 * Keeps rendered in-app message markup in a ten-entry LRU memory cache keyed by message id, and
 * fetches missing or stale entries through MarkupFetchTask. fetchMarkupDelayed queues background
 * LOWEST attempts on one executor. fetchMarkupUrgent blocks its caller for up to about 1.1 s while
 * separate threads run a HIGHEST fetch and, for Silver Egg messages, a recommendation fetch on a
 * second executor. Results come back through one-element arrays and a CountDownLatch. A cache
 * entry counts as fresh when its updatedAt is not before the message's.
 */
package io.repro.android.message.data;

import android.annotation.TargetApi;
import android.util.LruCache;

import io.repro.android.Assert;
import io.repro.android.Log;
import io.repro.android.message.model.InAppMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MarkupStore {


	/**
	 * Holds the raw recommendation JSON text that HtmlMessage splices into the markup.
	 */
	public static class SilverEggMessage {

		private final String mJsonString;


		public SilverEggMessage(String recommend) {
			mJsonString = recommend;
		}


		public String getJsonString() {
			return mJsonString;
		}

	}


	@TargetApi(12)
	public static class MarkupMemoryCache extends LruCache<String, HtmlMessage> {

		/**
		 * LruCache counts each entry as size 1 by default, so maxSize is a number of messages.
		 */
		public MarkupMemoryCache(int maxSize) {
			super(maxSize);
		}


		public HtmlMessage removeCachedMessage(String messageId) {
			HtmlMessage removedMessage = this.remove(messageId);
			if (removedMessage != null) {
				Log.v("MarkupStore: Removed cached message from memory cache. (ID: " + messageId + ")");
			}
			return removedMessage;
		}

	}


	/**
	 * Result of a markup fetch: message id, updatedAt string, parsed API reply and rendered HTML.
	 * fetchMarkupUrgent can also attach a Silver Egg recommendation.
	 */
	public static class HtmlMessage {

		private final String mMessageId;

		private final String mUpdatedAt;

		private final MessageApiResponse mMessageApiResponse;

		private final String mMarkupString;

		private SilverEggMessage mSilverEggMessage;


		public HtmlMessage(final String messageId, final String updatedAt,
						   final MessageApiResponse resp,
						   final String markupString) {
			mMessageId = messageId;
			mUpdatedAt = updatedAt;
			mMarkupString = markupString;
			mMessageApiResponse = resp;
		}


		public MessageApiResponse getMessageApiResponse() {
			return mMessageApiResponse;
		}


		/**
		 * Replaces every literal occurrence of the stub function with one that returns the
		 * recommendation JSON. For a recommendation of [1], the stub becomes "function
		 * getSilverEggRecommendations() { return [1]; };". Without a recommendation, or without
		 * the stub, the markup is returned unchanged.
		 */
		public String getReplacedMarkupForSilverEgg() {
			if (mSilverEggMessage == null || mSilverEggMessage.getJsonString() == null) {
				return mMarkupString;
			}

			final String replaceBefore =
                    "function getSilverEggRecommendations() { return null; };";
			final String replaceAfter = String.format(Locale.US,
					"function getSilverEggRecommendations() { return %s; };",
					mSilverEggMessage.getJsonString());

			return mMarkupString.replace(replaceBefore, replaceAfter);
		}


		public String getSilverEggMessage() {
			if (mSilverEggMessage == null) return null;
			return mSilverEggMessage.getJsonString();
		}

		/**
		 * Builds a new formatter on each call. 'Z' is matched as a literal character, and
		 * unparseable text gives null.
		 */
		public Date getUpdatedAtAsDate() {
			try {
				SimpleDateFormat utcSdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
				return utcSdf.parse(mUpdatedAt);
			} catch (ParseException e) {
				return null;
			}
		}


		/**
		 * All three checks run. updatedAt is only null-checked, while the id and the markup must
		 * also be non-empty.
		 */
		public boolean hasValidData() {

			boolean isValid = true;

			if (mMessageId == null || mMessageId.isEmpty()) {
				isValid = false;
			}

			if (mUpdatedAt == null) {
				isValid = false;
			}

			if (mMarkupString == null || mMarkupString.isEmpty()) {
				isValid = false;
			}

			return isValid;
		}


		/**
		 * Equal times count as up to date. A null date on either side raises NullPointerException,
		 * which is caught and treated as stale, so the message is fetched again.
		 */
		public boolean isNewerOrEqualDateTo(InAppMessage inAppMessage) {

			boolean isUpToDate;

			try {
				isUpToDate = !(this.getUpdatedAtAsDate()).before(inAppMessage.getUpdatedAtAsDate());
			} catch (NullPointerException e) {
				isUpToDate = false;
			}

			return isUpToDate;
		}


		@Override
		public String toString() {
			return String.format(Locale.US, "Message ID: %s, updated_at: %s", mMessageId, mUpdatedAt);
		}

	}


	/**
	 * Pattern for updatedAt strings, with millisecond precision.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final int MEMORY_CACHE_MAX_NUM = 10;

	private static MarkupStore sInstance;

	private MarkupFetchTaskExecutor mMarkupExecutor;
	private MarkupFetchTaskExecutor mSilverEggExecutor;
	private MarkupMemoryCache mMarkupMemoryCache;

	/**
	 * When set, the delayed fetch queues a single attempt instead of MAX_DOWNLOAD_TRIAL_NUM.
	 */
	private boolean mIsInAppMessageRefetchable;


	private MarkupStore() {
		mMarkupExecutor = new MarkupFetchTaskExecutor();
		mSilverEggExecutor = new MarkupFetchTaskExecutor();
		mMarkupMemoryCache = new MarkupMemoryCache(MEMORY_CACHE_MAX_NUM);
	}


	/**
	 * The method lock keeps two threads from each creating a store with its own cache and
	 * executors.
	 */
	synchronized public static MarkupStore getInstance() {
		if (sInstance == null) {
			sInstance = new MarkupStore();
		}
		return sInstance;
	}


	/**
	 * Returns the cached entry only when it is up to date. A missing or older entry gives null,
	 * which tells the caller to fetch.
	 */
	private HtmlMessage getLatestCachedMessageIfExists(InAppMessage inAppMessage) {

		synchronized (this) {

			HtmlMessage cachedMessage = getCachedMarkup(inAppMessage);
			if (cachedMessage != null) {
				if (cachedMessage.isNewerOrEqualDateTo(inAppMessage)) {
					/// Cache data from memory was obtained.
					return cachedMessage;
				} else {
					Log.v("MarkupStore: A cached message was found, but it was not up to date. " +
							"Try to download the message. (ID: " + inAppMessage.getId() + ")");
				}
			} else {
				Log.v("MarkupStore: The message cache data could not be found. " +
						"Try to download the message. (ID: " + inAppMessage.getId() + ")");
			}

		}

		return null;
	}


	@TargetApi(12)
	private Runnable getMarkupFetchingProcess(
			final InAppMessage inAppMessage,
			final boolean saveToCache,
			final CountDownLatch latch,
			final HtmlMessage[] htmlMessageResult) {

		return new Runnable() {
			@Override
			public void run() {
				// Attempt number 0 skips the retry delay and gets the 1 s default timeout. HIGHEST
				// puts the task at the head of the queue and cancels any running fetch.
				final MarkupFetchTask task = new MarkupFetchTask(inAppMessage, TaskExecutor.Priority.HIGHEST, 0);
				final Future future = mMarkupExecutor.enqueueTask(task, TaskExecutor.Priority.HIGHEST);
				try {
					// Waits at most 1 s for the task; on a timeout or an error the slot stays
					// null.
					htmlMessageResult[0] = (HtmlMessage) future.get(MarkupFetchTask.FETCH_TIMEOUT_MILLIS_URGENT, TimeUnit.MILLISECONDS);
				} catch (TimeoutException e) {
					Log.v("MarkupStore: Fetching markup string timed out: (ID: " + inAppMessage.getId() + ")", e);
				} catch (Exception e) {
					Log.v("MarkupStore: An error occurred while fetching markup string: (ID: " + inAppMessage.getId() + ")", e);
				}

				// Caching here does not check the message kind, so with saveToCache set a Silver
				// Egg message is stored even though MarkupFetchTask.execute skips it.
				if (htmlMessageResult[0] != null && htmlMessageResult[0].hasValidData() && saveToCache) {
					mMarkupMemoryCache.put(inAppMessage.getId(), htmlMessageResult[0]);
					Log.v("MarkupStore: Succeeded to do caching (ID: " + inAppMessage.getId() + ")");
				} else if (saveToCache) {
					Log.v("MarkupStore: Failed to do caching (ID: " + inAppMessage.getId() + ")");
				}

				// Counted down after the slot is written, so a caller whose await succeeds sees
				// the result.
				latch.countDown();
			}
		};
	}


	private int getMaxTrialNum() {
		// Refetchable messages get one background attempt; otherwise attempts 1 through 4 are
		// queued.
		return mIsInAppMessageRefetchable ? 1 : MarkupFetchTask.MAX_DOWNLOAD_TRIAL_NUM;
	}


	private Runnable getSilverEggFetchingProcess(
			final InAppMessage inAppMessage,
			final SilverEggIntegration.SilverEggApiOptions options,
			final CountDownLatch latch,
			final SilverEggMessage[] silverEggMessageResult) {

		return new Runnable() {
			@Override
			public void run() {
				if (SilverEggIntegration.isSilverEggMessage(inAppMessage)) {
					final String requestUrl = SilverEggIntegration.buildRecommendRequestUrl(inAppMessage, options);
					final SilverEggFetchTask silverEggFetchTask = new SilverEggFetchTask(inAppMessage, requestUrl);
					final Future future = mSilverEggExecutor.enqueueTask(silverEggFetchTask, TaskExecutor.Priority.HIGHEST);
					MarkupStore.SilverEggMessage response;
					try {
						response = (MarkupStore.SilverEggMessage) future.get(
								MarkupFetchTask.FETCH_TIMEOUT_MILLIS_URGENT, TimeUnit.MILLISECONDS);
						silverEggMessageResult[0] = response;
					} catch (TimeoutException e) {
						Log.v("MarkupStore: Fetching Silver Egg recommendation info timeout: (ID: "
								+ inAppMessage.getId() + ")", e);
					} catch (Exception e) {
						Log.v("MarkupStore: An error occurred while fetching Silver Egg recommendation info: (ID: "
								+ inAppMessage.getId() + ")", e);
					}
				}
				// Counted down even for a message that is not Silver Egg, so a latch of 2 still
				// reaches zero.
				latch.countDown();
			}
		};

	}


	public void cancelPrecachingTasks() {
		mMarkupExecutor.cancelPrecachingTasks();
	}


	public void clearAllTasks() {
		// Clears both executors, cancelling each one's running task.
		mMarkupExecutor.removeAllTasks();
		mSilverEggExecutor.removeAllTasks();
	}


	/**
	 * Only HTML messages that are not Silver Egg and have no fresh cache entry get background
	 * attempts. With a limit of 4, attempts 1 to 4 are queued at LOWEST. Each attempt rechecks the
	 * cache first, and the first success removes the rest from the queue.
	 */
	public void fetchMarkupDelayed(InAppMessage inAppMessage) {
		if (inAppMessage.isHtmlMessage() && !SilverEggIntegration.isSilverEggMessage(inAppMessage)
				&& getLatestCachedMessageIfExists(inAppMessage) == null) {
			for (int tryingCount = 1; tryingCount <= getMaxTrialNum(); tryingCount++) {
				final MarkupFetchTask task = new MarkupFetchTask(inAppMessage, TaskExecutor.Priority.LOWEST, tryingCount);
				mMarkupExecutor.enqueueTask(task, TaskExecutor.Priority.LOWEST);
			}
		}
	}


	public HtmlMessage fetchMarkupUrgent(InAppMessage inAppMessage) {
		return fetchMarkupUrgent(inAppMessage, null, null, true);
	}


	@TargetApi(12)
	public HtmlMessage getCachedMarkup(InAppMessage inAppMessage) {

		HtmlMessage htmlMessage = null;

		// Only HTML-kind messages are looked up. A hit also moves the entry to most recently used
		// in the LRU order.
		if(inAppMessage.getKind() != InAppMessage.Kind.HTML) {
			return null;
		}

		Log.v("MarkupStore: Try to find cached message from the memory cache. " + "(ID: " + inAppMessage.getId() + ")");

		htmlMessage = mMarkupMemoryCache.get(inAppMessage.getId());

		if(htmlMessage != null) {
			Log.v("MarkupStore: Cached data finding was successful. " + "(ID: " + inAppMessage.getId() + ")");
		} else {
			Log.v("MarkupStore: Cached data does not exist in the memory cache. " + "(ID: " + inAppMessage.getId() + ")");
		}

		return htmlMessage;
	}


	@TargetApi(12)
	public HtmlMessage putCacheData(String inAppMessageId, HtmlMessage htmlMessage) {
		// Returns the value the id held before, or null. Past ten entries, the least recently used
		// one is evicted.
		HtmlMessage htmlMessagePut = mMarkupMemoryCache.put(inAppMessageId, htmlMessage);
		return htmlMessagePut;
	}


	public void removeMarkupFetchTasks(InAppMessage inAppMessage, MarkupFetchTask task) {
		mMarkupExecutor.removeTasks(inAppMessage, task);
	}


	public void setInAppMessageRefetchable(boolean isRefetchable) {
		mIsInAppMessageRefetchable = isRefetchable;
	}


	/**
	 * Evicts every cached id that is absent from fetchedMessages or older than its fetched
	 * message. The snapshot is a copy: ids to keep are removed from it, and the ids left over are
	 * evicted from the live cache. Example: the cache holds A and B, and the list has A with an
	 * equal updatedAt, so A stays and B is evicted.
	 */
	@TargetApi(12)
	public void shrinkCache(List fetchedMessages) {

		Map caches = mMarkupMemoryCache.snapshot();

		for (Object o : fetchedMessages) {

			InAppMessage inAppMessage = (InAppMessage) o;

			if (caches.containsKey(inAppMessage.getId())) {
				HtmlMessage htmlMessage = (HtmlMessage) caches.get(inAppMessage.getId());
				try {
					if (!htmlMessage.getUpdatedAtAsDate().before(inAppMessage.getUpdatedAtAsDate())) {
						caches.remove(inAppMessage.getId());
					}
				} catch (NullPointerException e) {
					// If the dates cannot be compared and this call returns, the id stays in the
					// snapshot and is evicted.
					Assert.assertFailed("MarkupStore: Failed to compare dates. (ID: " + inAppMessage.getId() + ")");
				}
			}
		}

		Iterator idIterator = caches.keySet().iterator();

		while (idIterator.hasNext()) {
			String messageId = (String) idIterator.next();
			mMarkupMemoryCache.removeCachedMessage(messageId);
		}
	}


	@TargetApi(12)
	public HtmlMessage fetchMarkupUrgent(InAppMessage inAppMessage,
										 String silverEggCookie, String silverEggProdKey,
										 boolean saveToCache) {
		// check cache
		if (saveToCache) {
			// saveToCache decides both whether a fresh cached entry is returned at once and
			// whether the fetched result is stored.
			HtmlMessage latestCachedMessage = getLatestCachedMessageIfExists(inAppMessage);
			if (latestCachedMessage != null) {
				return latestCachedMessage;
			}
		}

		// One-element arrays let the worker runnables hand their results back to this method.
		final HtmlMessage[] htmlMessageResult = { null };
		final SilverEggMessage[] silverEggMessageResult = { null };
		CountDownLatch latch;
		if (SilverEggIntegration.isSilverEggMessage(inAppMessage)) {
			SilverEggIntegration.SilverEggApiOptions options = SilverEggIntegration.SilverEggApiOptions.create()
					.setSilverEggCookie(silverEggCookie)
					.setSilverEggProdKey(silverEggProdKey);
			// One count for the markup thread and one for the recommendation thread.
			latch = new CountDownLatch(2);
			final Thread callMessageApiThread = new Thread(
					getMarkupFetchingProcess(inAppMessage, saveToCache, latch, htmlMessageResult),
					"io.repro.android.message.data.fetchMarkupUrgent.call-message-api");
			final Thread callSilverEggApiThread = new Thread(
					getSilverEggFetchingProcess(inAppMessage, options, latch, silverEggMessageResult),
					"io.repro.android.message.data.fetchMarkupUrgent.call-silver-egg-api");
			callMessageApiThread.start();
			callSilverEggApiThread.start();
		} else {
			latch = new CountDownLatch(1);
			final Thread callMessageApiThread = new Thread(
					getMarkupFetchingProcess(inAppMessage, saveToCache, latch, htmlMessageResult),
					"io.repro.android.message.data.fetchMarkupUrgent.call-message-api");
			callMessageApiThread.start();
		}
		try {
			// Waits 1100 ms, 100 ms past the workers' own 1 s Future wait. The return value of
			// await is not checked; whatever the slots hold afterwards is used.
			latch.await(MarkupFetchTask.FETCH_TIMEOUT_MILLIS_URGENT + 100, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}

		if (htmlMessageResult[0] == null) {
			return null;
		}
		// A Silver Egg message also needs its recommendation; markup alone gives null.
		if (SilverEggIntegration.isSilverEggMessage(inAppMessage) && silverEggMessageResult[0] == null) {
			return null;
		}

		// For a message that is not Silver Egg, this stores null.
		htmlMessageResult[0].mSilverEggMessage = silverEggMessageResult[0];
		return htmlMessageResult[0];
	}

}
