/*
 * Passes the current music stream volume to the hosting MainActivity each time the observed
 * content changes.
 */
package wafy.sounds.soundsaround;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class SettingsContentObserver extends ContentObserver {
	private Activity activity;
	private AudioManager audioManager;

	public SettingsContentObserver( Context c, Handler handler ) {
		super( handler );
		// The context must be a MainActivity; this cast and the one in onChange fail otherwise.
		activity = (Activity) c;
		audioManager = (AudioManager) c.getSystemService( Context.AUDIO_SERVICE );
	}

	@Override
	public boolean deliverSelfNotifications() {
		return false;
	}

	@Override
	public void onChange( boolean selfChange ) {
		int currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
		((MainActivity) activity).modifySystemVol(currentVolume) ;
	}

}
