// Stand-in for WorkManager's ForegroundUpdater.
package i3

import android.content.Context

fun interface ForegroundUpdater {
    /** Puts the work in the foreground with [info]. */
    fun setForegroundAsync(context: Context, info: Any): com.google.common.util.concurrent.ListenableFuture<*>
}
