// Stand-in for the ad SDK's internal Android helpers (not the real SDK).
package yads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

/** Named preferences. */
object vc3 {
    fun a(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

/** The activity in front, as far as the stand-in knows: the last one handed to it that is still alive. */
object y1 {
    private var front: WeakReference<Activity>? = null

    fun a(): Activity? = front?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    fun b(activity: Activity) {
        front = WeakReference(activity)
    }
}
