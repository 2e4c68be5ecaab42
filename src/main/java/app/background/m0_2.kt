package app.background

import android.content.Context

/** Wraps a worker's run: its work spec [a], [b] the Context and [d] the task executor. */
class m0_2(@JvmField val a: h3.r_2, @JvmField val b: Context, @JvmField val d: b3.d_2)
