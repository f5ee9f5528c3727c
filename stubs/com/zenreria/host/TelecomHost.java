/*
 * Stand-in for the host's telephony (Android's Telecom service), which Robolectric does not run.
 * Like Telecom it talks to the app's InCallService through the binder the service returns from
 * onBind: it hands over an in-call adapter, adds calls (a number and a state, e.g. ringing) and
 * updates their state, so the framework's own Phone and Call objects reach the service. What the
 * app asks of the calls through the adapter (answerCall, rejectCall, mute ...) is recorded instead
 * of carried out. For tests and tries only.
 */
package com.zenreria.host;

import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.telecom.Call;
import android.telecom.ParcelableCall;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TelecomHost {
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> numbers = new HashMap<>();
    private final IInCallService service;
    private int nextId;

    /** Connects to the service through the binder its onBind returned. */
    public TelecomHost(IBinder binder) {
        service = IInCallService.Stub.asInterface(binder);
        IInCallAdapter adapter = (IInCallAdapter) Proxy.newProxyInstance(
                IInCallAdapter.class.getClassLoader(), new Class<?>[]{IInCallAdapter.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("asBinder")) {
                        // Only the method name and its first argument are kept, so any further
                        // arguments of a request are lost, while Telecom would act on the whole
                        // request.
                        requests.add(method.getName() + (args == null ? "" : " " + args[0]));
                    }
                    return null;
                });
        try {
            service.setInCallAdapter(adapter);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new incoming call from this number, ringing; returns its Telecom id. */
    public String ring(String number) {
        String id = "TC@" + (++nextId);
        numbers.put(id, number);
        send(id, Call.STATE_RINGING, true);
        return id;
    }

    /** Moves the call to a new Call.STATE_*; STATE_DISCONNECTED removes it from the service. */
    public void setState(String id, int state) {
        send(id, state, false);
    }

    /** What the app asked of the calls, in order: "answerCall TC@1", "rejectCall TC@1" ... */
    public List<String> getRequests() {
        return requests;
    }

    private void send(String id, int state, boolean add) {
        // Every call goes out as incoming with no child or conferenceable calls, whereas Telecom
        // sends each call's real direction and conference links.
        ParcelableCall call = new ParcelableCall.ParcelableCallBuilder()
                .setId(id)
                .setState(state)
                .setHandle(Uri.fromParts("tel", numbers.get(id), null))
                .setCallDirection(Call.Details.DIRECTION_INCOMING)
                .setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList())
                .createParcelableCall();
        try {
            if (add) {
                service.addCall(call);
            } else {
                service.updateCall(call);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
