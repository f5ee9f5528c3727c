/*
 * A singleton call registry: CallShowService adds and removes calls, and screens look them up by
 * string id and act on them. Ids come from a counter that never resets and are held in insertion
 * order, which focus rearranges so that findSubCallId picks the intended other call. State
 * listeners are wrapped in Call.Callback objects kept per id and listener, so removeCall can
 * unregister them when the call ends. Muting goes through the last service that added a call, not
 * through a Call object.
 */
package com.zenreria.zdzq.call

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.os.Build
import android.telecom.Call
import android.telecom.InCallService
import android.telecom.VideoProfile
import com.zenreria.zdzq.App

/**
 * Keeps the calls that Android hands the app's InCallService ([CallShowService]), by an id of its
 * own, and acts on them. The app only gets calls while it holds the dialer role.
 */
class CallManager private constructor() {
    private val calls = LinkedHashMap<String, Call>()
    /**
     * Callbacks are keyed by call id and listener, so one listener on two calls gets two
     * callbacks.
     */
    private val callbacks = HashMap<Pair<String, CallStateListener>, Call.Callback>()
    private var service: InCallService? = null
    private var nextId = 0

    /** The dialer role and InCallService exist from Android 10 (Q). */
    fun isSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun isDefaultPhoneApp(): Boolean =
        isSupported() && roleManager(App.getInstance()).isRoleHeld(RoleManager.ROLE_DIALER)

    /** Asks the user to make this app the phone app; Android answers in onActivityResult. */
    fun requestDefaultPhoneApp(activity: Activity) {
        if (!isSupported()) return
        val intent = roleManager(activity).createRequestRoleIntent(RoleManager.ROLE_DIALER)
        activity.startActivityForResult(intent, REQUEST_DIALER_ROLE)
    }

    /** Called by the service for each call Android adds; returns the call's id. */
    fun addCall(service: InCallService, call: Call): String {
        // This is replaced on every add, so mute uses whichever service came last.
        this.service = service
        // The counter is pre-incremented, so the first call gets "call1", the next "call2", and so
        // on.
        val id = "call${++nextId}"
        calls[id] = call
        return id
    }

    /** Called by the service when Android removes a call. */
    fun removeCall(call: Call) {
        // Calls are matched by identity, and a call not in the map is ignored.
        val id = calls.entries.firstOrNull { it.value === call }?.key ?: return
        calls.remove(id)
        // Every callback for this id is dropped from the map and unregistered from the call.
        callbacks.keys.filter { it.first == id }.forEach { key -> callbacks.remove(key)?.let(call::unregisterCallback) }
    }

    fun getCall(id: String): Call? = calls[id]

    /** Puts the call first, so it is the one findSubCallId names before the others. */
    fun focus(id: String) {
        // For example, with call1 then call2, focus("call2") leaves call2 then call1. An unknown
        // id changes nothing.
        val call = calls.remove(id) ?: return
        val rest = LinkedHashMap(calls)
        calls.clear()
        calls[id] = call
        calls.putAll(rest)
    }

    /** Another call than this one, or null. */
    fun findSubCallId(id: String): String? = calls.keys.firstOrNull { it != id }

    /** The number of the call's handle ("tel:138..." gives "138..."), "" when unknown. */
    fun getMainCallDisplayPhone(id: String): String =
        calls[id]?.details?.handle?.schemeSpecificPart ?: ""

    fun mute(id: String, on: Boolean) {
        // An unknown id does nothing. A known id implies addCall has already set service.
        if (calls.containsKey(id)) service?.setMuted(on)
    }

    fun answer(id: String) {
        // Calls are always answered as audio only.
        calls[id]?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    /** A ringing call is rejected, any other is hung up. */
    fun reject(id: String) {
        val call = calls[id] ?: return
        @Suppress("DEPRECATION")
        if (call.state == Call.STATE_RINGING) call.reject(false, null) else call.disconnect()
    }

    /** The listener is told on each state change of that call (once, however often it is registered). */
    fun registerCallStateListener(id: String, listener: CallStateListener) {
        val call = calls[id] ?: return
        val key = Pair(id, listener)
        if (callbacks.containsKey(key)) return
        val callback = object : Call.Callback() {
            override fun onStateChanged(call: Call, state: Int) = listener.onCallStateChanged(call, state)
        }
        callbacks[key] = callback
        call.registerCallback(callback)
    }

    private fun roleManager(context: Context): RoleManager =
        context.getSystemService(RoleManager::class.java)

    companion object {
        private const val REQUEST_DIALER_ROLE = 7001
        // The instance is created eagerly with the companion, so get never returns null.
        private val instance = CallManager()

        fun get(): CallManager = instance
    }
}
