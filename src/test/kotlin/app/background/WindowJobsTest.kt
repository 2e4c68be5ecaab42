/*
 * A Robolectric test checks that the layout flow from t2.WindowInfoTracker registers the activity
 * with the backend while it is collected, yields an empty list, and leaves no consumer once
 * first() stops collecting.
 */
package app.background

import android.app.Activity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WindowJobsTest {
    @Test
    fun trackerFlowYieldsTheLayoutAndUnregistersWhenStopped() = runBlocking {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val backend = u2.WindowBackend()
        // The predicate runs while the flow is still active, so the single registered consumer can
        // be checked there; returning true ends collection.
        val layout = t2.WindowInfoTracker(backend).windowLayoutInfo(activity).first { assertEquals(activity, backend.consumers.values.single()); true }
        assertEquals(emptyList<Any>(), layout)
        assertTrue(backend.consumers.isEmpty())
    }
}
