/*
 * Fetches the rendered HTML markup of one in-app message from the message API as one attempt in a
 * retry series, and stores the result in MarkupStore's memory cache. execute first returns an
 * up-to-date cached copy if one exists. Otherwise it sleeps for a delay set by the attempt number,
 * checks for cancellation, and sends a GET whose timeout also grows with the attempt number. It
 * then parses the JSON reply into an HtmlMessage. A success also drops the other queued attempts
 * for the same message from the store's executor.
 */
package io.repro.android.message.data;

import android.annotation.TargetApi;

import io.repro.android.Log;
import io.repro.android.http.request.Request;
import io.repro.android.http.request.ResponsiveURLRequest;
import io.repro.android.http.response.Response;
import io.repro.android.message.model.InAppMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkupFetchTask implements TaskExecutor.Task {

	/**
	 * Number of background attempts MarkupStore queues per message; attempt numbers 1 to 4 each
	 * have their own delay and timeout.
	 */
	public static final int MAX_DOWNLOAD_TRIAL_NUM = 4;
	/**
	 * Limit the urgent path waits on a task's Future; it equals the request timeout that attempt
	 * number 0 gets from the default in getTimeoutMillis.
	 */
	public static final int FETCH_TIMEOUT_MILLIS_URGENT = 1000; // 1 sec.

	private final InAppMessage mInAppMessage;
	private TaskExecutor.Priority mPriority;
	/**
	 * Attempt number: 1 to 4 for delayed fetches and 0 for urgent ones. It picks both the
	 * pre-request delay and the request timeout.
	 */
	private final int mTryingCount;
	private ResponsiveURLRequest mRequest;
	/**
	 * Guards mRequest between cancel, called from another thread, and the cancellation check in
	 * execute that may replace it.
	 */
	private final Object mRequestLock = new Object();


	public MarkupFetchTask(InAppMessage inAppMessage, TaskExecutor.Priority priority, int tryingCount) {

		this.mInAppMessage = inAppMessage;
		mRequest = new ResponsiveURLRequest();
		mPriority = priority;
		mTryingCount = tryingCount;
	}


	/**
	 * The same value is used for the connect and read timeouts.
	 */
	private Request buildGetRequest(int timeoutMillis, String requestMethodUrl) {
		return new Request.Builder(Request.HttpMethod.GET, requestMethodUrl)
				.setConnectionTimeout(timeoutMillis)
				.setReadTimeout(timeoutMillis)
				.build();
	}


	/**
	 * Returns the body text of a 2xx reply. It returns null, after logging, on a missing URL, a
	 * timeout, an I/O or state error, a null response, a non-2xx status, a null body or an empty
	 * body.
	 */
	private String callMessageApi() {
		final int timeoutMillis = getTimeoutMillis(mTryingCount);
		final String requestUrl = getInAppMessage().buildMessageApiURL();
		if (requestUrl == null) {
			return null;
		}
		Response response;
		try {
			// The same timeout also bounds the whole call, e.g. 3000 ms for attempt 4.
			response = mRequest.performRequestWithTimeout(
					buildGetRequest(timeoutMillis, requestUrl), timeoutMillis, false);
		} catch (ResponsiveURLRequest.TimeoutException timeoutException) {
			Log.e("MarkupStore: Timeout expired. The connection has been terminated. (ID: " +
					mInAppMessage.getId() + ")");
			return null;
		} catch (IOException | IllegalStateException exception) {
			Log.e("MarkupStore: An error occurred while fetching a message. (ID: "
					+ mInAppMessage.getId() + ")", exception);
			return null;
		}

		if (response == null) {
			Log.v("MarkupStore: Failed to do pre-caching because its response is empty. (ID: "
					+ mInAppMessage.getId() + ")");
			return null;
		}

		int status = response.getStatus();
		if (!(status >= 200 && status < 300)) {
			Log.v("MarkupStore: Failed to do pre-caching because it returns error status. (ID: "
					+ mInAppMessage.getId() + ", status: " + status + ")");
			return null;
		}

		final byte[] responseBody = response.getResponseBody();
		if (responseBody == null) {
			Log.v("MarkupStore: Failed to do pre-caching because its response's byte is zero. (ID: "
					+ mInAppMessage.getId() + ")");
			return null;
		}
		// Decoded with the platform default charset.
		String responseString = new String(responseBody);
		if (responseString.isEmpty()) {
			Log.v("MarkupStore: Failed to do pre-caching because its response is empty. (ID: "
					+ mInAppMessage.getId() + ")");
			return null;
		}

		return responseString;
	}


	/**
	 * Delay before the attempt: 2 waits 3 s, 3 waits 10 s and 4 waits 30 s. Attempt 1, the urgent
	 * 0 and any other value start at once.
	 */
	private int getIntervalMillis(int tryingCount) {
		int intervalMills;
		switch (tryingCount) {
			case 2:
				intervalMills = 3000;
				break;
			case 3:
				intervalMills = 10 * 1000;
				break;
			case 4:
				intervalMills = 30 * 1000;
				break;
			default:
				intervalMills = 0;
		}
		return intervalMills;
	}


	/**
	 * Request timeout per attempt: 1 s for attempts 1 and 2, 2 s for 3 and 3 s for 4. Any other
	 * value, such as the urgent 0, keeps the 1 s default.
	 */
	private int getTimeoutMillis(int tryingCount) {
		int timeoutMillis = 1000;
		switch (tryingCount) {
			case 1:
			case 2:
				timeoutMillis = 1000;
				break;
			case 3:
				timeoutMillis = 2000;
				break;
			case 4:
				timeoutMillis = 3000;
				break;
		}
		return timeoutMillis;
	}


	/**
	 * An interrupt of the running thread ends the wait early with InterruptedException;
	 * MarkupFetchTaskExecutor sends one when a HIGHEST task arrives.
	 */
	private void waitRetryInterval(int tryingCount) throws InterruptedException {
		long interval = getIntervalMillis(tryingCount);
		Thread.sleep(interval);
	}


	@Override
	public void cancel() {
		// Locked so it does not race with execute swapping in a new request after it sees a
		// cancellation.
		synchronized (mRequestLock) {
			if (mRequest != null) {
				mRequest.cancel();
			}
		}
	}


	/**
	 * Overload from the task interface, not Object.equals. It is false when this message's
	 * updatedAt is null; otherwise the message id, kind, updatedAt, priority and attempt number
	 * must all match. removeTasks uses it to spare the task that just succeeded.
	 */
	@Override
	public boolean equals(TaskExecutor.Task task) {
		boolean isEqual = false;
		if (task instanceof MarkupFetchTask) {
			MarkupFetchTask compareTarget = (MarkupFetchTask) task;
			if (mInAppMessage.getUpdatedAt() != null && compareTarget.mInAppMessage != null) {
				if (mInAppMessage.getId().equals(compareTarget.mInAppMessage.getId())
						&& mInAppMessage.getKind() == compareTarget.mInAppMessage.getKind()
						&& mInAppMessage.getUpdatedAt().equals(compareTarget.mInAppMessage.getUpdatedAt())
						&& mPriority == compareTarget.mPriority
						&& mTryingCount == compareTarget.mTryingCount) {
					isEqual = true;
				}
			}
		}
		return isEqual;
	}


	public InAppMessage getInAppMessage() {
		return mInAppMessage;
	}


	/**
	 * Hashes only the message, so all attempts for one message share a hash while equals still
	 * tells them apart.
	 */
	@Override
	public int hashCode() {
		return mInAppMessage.hashCode();
	}


	@Override
	public String toString() {
		return mInAppMessage.getId();
	}


	@TargetApi(12)
	@Override
	public MarkupStore.HtmlMessage execute() {

		// Later attempts for the same message find the earlier success here and return it without
		// a request. An entry older than the message's updatedAt is fetched again.
		MarkupStore.HtmlMessage htmlMessage = MarkupStore.getInstance().getCachedMarkup(mInAppMessage);
		if (htmlMessage != null && htmlMessage.isNewerOrEqualDateTo(mInAppMessage)) {
			return htmlMessage;
		}

		try {
			Log.v("MarkupStore: Wait " + getIntervalMillis(mTryingCount) +
					" milliseconds from now. (ID: " + mInAppMessage.getId() + ")");
			waitRetryInterval(mTryingCount);
			Log.v("MarkupStore: Wait completed. (ID: " + mInAppMessage.getId() + ")");
		} catch (InterruptedException e) {
			Log.v("MarkupStore: Before-download waiting has been canceled. (ID: "
							+ mInAppMessage.getId() + ")");
			mRequest.cancel();
			return null;
		}

		synchronized (mRequestLock) {
			// Catches a cancel that arrived during the wait. mRequest is swapped for a fresh
			// instance so the cancelled one is not reused, and the attempt yields null.
			if (mRequest.isCancelled()) {
				Log.v("MarkupStore: MarkupFetchTask#execute: Cancelled before calling API. (ID: "
								+ mInAppMessage.getId() + ")");
				mRequest = new ResponsiveURLRequest();
				return null;
			}
		}

		final String responseString = callMessageApi();
		if (responseString == null) {
			return null;
		}

		JSONObject responseJson;
		try {
			responseJson = new JSONObject(responseString);
		} catch (JSONException e) {
			Log.e("MarkupStore: couldn't parse response as json. " + responseString, e);
			return null;
		}

		MessageApiResponse resp = MessageApiResponse.parse(responseJson);
		// A false success flag or blank markup yields null, so nothing is cached and no queued
		// attempts are removed.
		if (!resp.success || resp.results.message.isBlank()) {
			if (!resp.success) {
				Log.e("MarkupStore: Response parameter 'success' is false. (ID: " + mInAppMessage.getId() + ")");
			} else {
				Log.e("MarkupStore: Received markup data is blank. (ID: " + mInAppMessage.getId() + ")");
			}
			return null;
		}

		MarkupStore markupStore = MarkupStore.getInstance();
		// Done before caching. Queued attempts for this message id are dropped, and a running
		// LOWEST attempt for it is cancelled, except any task equal to this one. Urgent HIGHEST
		// fetches reach this line too, so their success also clears pending delayed attempts.
		markupStore.removeMarkupFetchTasks(mInAppMessage, this);

		htmlMessage = new MarkupStore.HtmlMessage(
				mInAppMessage.getId(),
				mInAppMessage.getUpdatedAt(),
				resp,
				resp.results.message.renderedHtml
		);

		// Cache is not saved for Silver Egg message
		if (!SilverEggIntegration.isSilverEggMessage(mInAppMessage) && htmlMessage.hasValidData()) {
			// hasValidData needs a non-empty id, a non-null updatedAt and non-empty markup, so an
			// incomplete result is returned but not cached.
			markupStore.putCacheData(mInAppMessage.getId(), htmlMessage);
			Log.v("MarkupStore: Succeeded to do caching (ID: " + mInAppMessage.getId() + ")");
		}

		return htmlMessage;
	}

}
