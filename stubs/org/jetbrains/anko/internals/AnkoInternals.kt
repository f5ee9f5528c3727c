// Stand-in for Anko's internals (org.jetbrains.anko.internals), which no registry serves: builds the
// Intent for an activity with the pairs as extras and starts it.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            @Suppress("UNCHECKED_CAST")
            when {
                value == null -> intent.putExtra(key, null as Serializable?)
                value is String -> intent.putExtra(key, value)
                value is Int -> intent.putExtra(key, value)
                value is Long -> intent.putExtra(key, value)
                value is Boolean -> intent.putExtra(key, value)
                value is Float -> intent.putExtra(key, value)
                value is Double -> intent.putExtra(key, value)
                value is Parcelable -> intent.putExtra(key, value)
                // Before Serializable: an ArrayList is Serializable too, but callers read it back
                // with getParcelableArrayListExtra.
                value is ArrayList<*> && value.all { it is Parcelable } ->
                    intent.putParcelableArrayListExtra(key, value as ArrayList<Parcelable>)
                // Anko also accepts any CharSequence, and for other types it throws AnkoException
                // rather than IllegalArgumentException.
                value is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        // A context that is not an activity has no task to start the activity in.
        if (ctx !is Activity) {
            // Anko adds no flag here and starts the Intent as it was built.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
