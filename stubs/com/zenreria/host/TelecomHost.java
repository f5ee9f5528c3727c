/*
 * Stand-in for the host's telephony (Android's Telecom service), which Robolectric does not run.
 * It builds android.telecom.Call objects as Telecom hands them to an InCallService (a number and a
 * state, e.g. ringing), changes their state as Telecom would (the call's callbacks are told), and
 * records what the app asks of them (answerCall, rejectCall, disconnectCall ...) instead of
 * carrying it out. For tests and tries only.
 */
package com.zenreria.host;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.ParcelableCall;
import android.telecom.Phone;

import com.android.internal.telecom.IInCallAdapter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TelecomHost {
    private final List<String> requests = new ArrayList<>();
    private final InCallAdapter adapter = new InCallAdapter((IInCallAdapter) Proxy.newProxyInstance(
            IInCallAdapter.class.getClassLoader(), new Class<?>[]{IInCallAdapter.class},
            (proxy, method, args) -> {
                if (!method.getName().equals("asBinder")) {
                    requests.add(method.getName() + " " + args[0]);
                }
                return null;
            }));
    private int nextId;

    /** A new incoming call from this number, ringing. */
    public Call ringingCall(String number) {
        try {
            Constructor<Call> constructor = Call.class.getDeclaredConstructor(
                    Phone.class, String.class, InCallAdapter.class, String.class, int.class);
            constructor.setAccessible(true);
            Call call = constructor.newInstance(null, "TC@" + (++nextId), adapter, "com.zenreria.zdzq", 29);
            update(call, Call.STATE_RINGING, Uri.fromParts("tel", number, null));
            return call;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the call to a new Call.STATE_*; its callbacks hear of it. */
    public void setState(Call call, int state) {
        update(call, state, call.getDetails().getHandle());
    }

    /** What the app asked of the calls, in order: "answerCall TC@1", "rejectCall TC@1" ... */
    public List<String> getRequests() {
        return requests;
    }

    private static void update(Call call, int state, Uri handle) {
        try {
            Method getId = Call.class.getDeclaredMethod("internalGetCallId");
            getId.setAccessible(true);
            ParcelableCall parcelable = new ParcelableCall.ParcelableCallBuilder()
                    .setId((String) getId.invoke(call))
                    .setState(state)
                    .setHandle(handle)
                    .setCallDirection(Call.Details.DIRECTION_INCOMING)
                    .setChildCallIds(Collections.emptyList())
                    .setConferenceableCallIds(Collections.emptyList())
                    .createParcelableCall();
            Method internalUpdate = Call.class.getDeclaredMethod("internalUpdate", ParcelableCall.class, java.util.Map.class);
            internalUpdate.setAccessible(true);
            internalUpdate.invoke(call, parcelable, Collections.emptyMap());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
