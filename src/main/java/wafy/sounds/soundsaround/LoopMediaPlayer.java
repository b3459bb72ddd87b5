/*
 * Plays one raw resource in a seamless loop by chaining two MediaPlayer instances built from it.
 * When the current player completes, the listener promotes the follower, builds a fresh follower
 * and releases the finished one. Playback controls act on the current player only, while volume
 * goes to both players.
 */
package wafy.sounds.soundsaround;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

public class LoopMediaPlayer {

	public static final String TAG = LoopMediaPlayer.class.getSimpleName();
	// 2 instances of media player for seamless looping
	private Context mContext = null;
	private int mResId = 0;
	private int mCounter = 1 ;
	private float mvol = 0.5f;
	private MediaPlayer mCurrentPlayer = null;
	private MediaPlayer mNextPlayer = null;

	private LoopMediaPlayer( Context context, int resId, float vol) {
		mContext = context;
		mResId = resId;
		mvol = vol ;
		mCurrentPlayer = MediaPlayer.create(mContext, mResId);

		mCurrentPlayer.setVolume(vol, vol);
		createNextMediaPlayer();
	}

	public static LoopMediaPlayer create(Context context, int resId, float vol) {
		return new LoopMediaPlayer( context, resId, vol);
	}

	private void createNextMediaPlayer() {
		mNextPlayer = MediaPlayer.create(mContext, mResId);

		mNextPlayer.setVolume(mvol, mvol);
		// setNextMediaPlayer makes the platform start the follower as soon as this player ends,
		// which removes the gap between laps.
		mCurrentPlayer.setNextMediaPlayer(mNextPlayer);
		mCurrentPlayer.setOnCompletionListener(onCompletionListener);
	}

	private OnCompletionListener onCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The swap must come before createNextMediaPlayer, since that method chains the new
			// follower onto mCurrentPlayer; mp, the finished player, is released only after it.
			mCurrentPlayer = mNextPlayer;
			createNextMediaPlayer();
			mp.release();
			Log.d(TAG, String.format("Loop #%d", ++mCounter));
		}
	};

	public boolean isPlaying() throws java.lang.IllegalStateException {
		return mCurrentPlayer.isPlaying();
	}

	public void setVolume(float leftVolume, float rightVolume) {
		// Only the left value is kept, so players built for later laps get it on both channels.
		mvol = leftVolume;
		mCurrentPlayer.setVolume(leftVolume, rightVolume);
		mNextPlayer.setVolume(leftVolume, rightVolume);
	}

	public void start() throws java.lang.IllegalStateException {
		mCurrentPlayer.start();
	}

	public void stop() throws java.lang.IllegalStateException {
		mCurrentPlayer.stop();
	}

	public void pause() throws java.lang.IllegalStateException {
		mCurrentPlayer.pause();
	}

	public void release() {
		mCurrentPlayer.release();
		mNextPlayer.release();
	}

	public void reset() {
		mCurrentPlayer.reset();
	}

}
