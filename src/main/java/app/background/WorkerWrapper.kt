package app.background

import android.content.Context

/** Wraps a worker's run: its [workSpec], the [context] and the [taskExecutor]. */
class WorkerWrapper(@JvmField val workSpec: h3.WorkSpec, @JvmField val context: Context, @JvmField val taskExecutor: b3.Holder)
