// Stand-in for WorkManager's WorkSpec.
package h3

/** Worker class name [c], expedited [q], and its constraints. */
class r_2(@JvmField val c: String, @JvmField val q: Boolean = false, @JvmField val constraints: z2.e_2 = z2.e_2(z2.x_2.NOT_REQUIRED))
