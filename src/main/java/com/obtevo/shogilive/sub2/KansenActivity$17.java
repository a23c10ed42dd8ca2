package com.obtevo.shogilive.sub2;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.RemoteFailureException;

import util.StringUtils;

import youtube.YoutubeInitListener;
import youtube.YoutubeInitResult;
import youtube.YoutubePlayer;
import youtube.YoutubePlayerProvider;

import youtubeimpl.EmbeddedPlayerProxy;
import app.player.MediaHolder;

class KansenActivity$17
		implements YoutubeInitListener {
	final KansenActivity activity;
	final String videoId;

	public KansenActivity$17(KansenActivity kansenactivity0, String s) {
		activity = kansenactivity0;
		videoId = s;
	}

	@Override
	public void onInitializationFailure(YoutubePlayerProvider youtubeplayerprovider, YoutubeInitResult youtubeinitresult) {
		String s = StringUtils.prefixed("ERROR ", youtubeinitresult.toString());
		Log.d("Kakinoki", (new StringBuilder("*** YoutubePlayerView 初期化失敗：")).append(s).toString());
		// Initialization failure is shown to the user as a long toast.
		Toast.makeText(activity.context, s, 1).show();
	}

	@Override
	public void onInitializationSuccess(YoutubePlayerProvider youtubeplayerprovider, YoutubePlayer youtubeplayer, boolean flag) {
		Log.d("Kakinoki", "## YoutubePlayerView 初期化成功");
		// Stored first, because minimal mode and the callback registration below read the player
		// back through the activity.
		activity.youtubePlayer = youtubeplayer;
		MediaHolder mediaholder = (MediaHolder) youtubeplayer;
		String s = videoId;
		try {
			// Binder call to the embedded player with the video id
			EmbeddedPlayerProxy proxy = (EmbeddedPlayerProxy) mediaholder.owner;
			Parcel parcel = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The interface token is written first so the remote stub can check it, followed
				// by the video id and an int 0.
				parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
				parcel.writeString(s);
				parcel.writeInt(0);
				// Transaction code 3 with flags 0 is a synchronous call, and readException
				// rethrows any error the remote side reported.
				proxy.remote.transact(3, parcel, reply, 0);
				reply.readException();
			} finally {
				// Both parcels are recycled even when transact or readException throws.
				reply.recycle();
				parcel.recycle();
			}
		} catch (RemoteException remoteexception) {
			// The failure is rethrown wrapped, so minimal mode and the playback callback below are
			// skipped.
			throw new RemoteFailureException(remoteexception);
		}
		((MediaHolder) activity.youtubePlayer).enterMinimalMode();
		((MediaHolder) activity.youtubePlayer).registerCallback(new KansenActivity$17$1(this));
	}
}
