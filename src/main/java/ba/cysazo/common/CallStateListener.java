/*
 * Pauses radio playback when a call rings or is answered, and resumes it once the phone returns to
 * idle. The need to resume is kept as a flag in shared preferences, so it lives outside this
 * object.
 */
package ba.cysazo.common;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ba.cysazo.utils.radio.centralRadioHandler.RadioPlayback;

public class CallStateListener extends PhoneStateListener {

    private Context context;

    public CallStateListener(Context context){
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber){
       
    	switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            	// Only playback that is actually running sets the flag, so a radio already stopped
            	// before the call stays stopped afterwards.
            	if (RadioPlayback.isPlaying()) {
                    PrefsHelper.setStartRadioAfterCall(context, true);
                    RadioPlayback.stop(context);
                }
            	break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (PrefsHelper.getStartRadioAfterCall(context)) {
                    // The flag is cleared before starting, so a later idle event without a new
                    // call does not restart playback.
                    PrefsHelper.setStartRadioAfterCall(context, false);
                    RadioPlayback.start(context);
                }
            	
                break; 
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (RadioPlayback.isPlaying()) {
                    PrefsHelper.setStartRadioAfterCall(context, true);
                    RadioPlayback.stop(context);
                }
            	
            	break;
    	}
    }
}
