/*
 * Bridges telecom to the app: onCallAdded stores each call in CallManager before any screen uses
 * its id, and onCallRemoved drops it again.
 */
package com.zenreria.zdzq.call;

import android.telecom.Call;
import android.telecom.InCallService;

import com.zenreria.zdzq.activty.CallShowActivity;

/**
 * The app's InCallService: while the app holds the dialer role, Android hands it every call. Each
 * call goes into CallManager; a ringing one opens the call-show screen.
 */
public class CallShowService extends InCallService {
    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        String id = CallManager.Companion.get().addCall(this, call);
        // Only calls that are ringing when added open the screen; outgoing and already active
        // calls do not.
        if (call.getState() == Call.STATE_RINGING) {
            CallShowActivity.Companion.start(this, id, false);
        }
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        CallManager.Companion.get().removeCall(call);
    }
}
