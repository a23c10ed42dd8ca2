package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

public final class YoutubeInitListener implements ea.d_2 {
	public static final String[] COLUMNS = {"_id", "quantity"};
	public Object videoId = null;
	public Object activity = null;

	public YoutubeInitListener() {
	}

	public YoutubeInitListener(int i) {
	}

	@Override
	public void onInitializationFailure(ea.f_2 provider, ea.b_2 result) {
		String message = result.toString();
		message = "ERR " + message;
		Log.d("K", "*** YoutubePlayerView 初期化失敗：" + message);

		Context appContext = ((YoutubeActivity)activity).self;
		Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInitializationSuccess(ea.f_2 provider, ea.g player, boolean restored) {
		Log.d("K", "## YoutubePlayerView 初期化成功");

		YoutubeActivity youtubeActivity = (YoutubeActivity) activity;
		youtubeActivity.player = player;

		String today_youtube_id = (String)videoId;
		fa.o_2 playerImpl = (fa.o_2)player;
		// cue the video through the embedded player binder
		try {
			fa.b_2 service = (fa.b_2) (fa.d_2) playerImpl.t;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
				data.writeString(today_youtube_id);
				data.writeInt(0);
				service.d.transact(3, data, reply, 0);
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		} catch (RemoteException e) {
			throw new androidx.fragment.app.x_2(e);
		}
		((fa.o_2) youtubeActivity.player).t();

		ea.g player2 = youtubeActivity.player;
		f8.a_2 adapter = new f8.a_2(this, 29);
		((fa.o_2)player2).s(
				adapter
		);
	}


}
