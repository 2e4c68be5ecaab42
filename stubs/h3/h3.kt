// Stand-in for WorkManager's WorkSpec.
package h3

/** The [workerClassName], whether it is [expedited], and its [constraints]. */
class WorkSpec(
    @JvmField val workerClassName: String,
    @JvmField val expedited: Boolean = false,
    @JvmField val constraints: z2.Constraints = z2.Constraints(z2.NetworkType.NOT_REQUIRED)
)
