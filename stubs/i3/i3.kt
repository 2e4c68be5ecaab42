// Stand-in for WorkManager's ForegroundUpdater.
package i3

import android.content.Context

fun interface q_2 {
    /** Puts the work in the foreground with [info]. */
    fun a(context: Context, info: Any): com.google.common.util.concurrent.ListenableFuture<*>
}
