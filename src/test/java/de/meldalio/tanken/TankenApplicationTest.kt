/*
 * Checks what starting the application sets up: the data repository, the run counter and the
 * default night mode.
 */
package de.meldalio.tanken

import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The application start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TankenApplication::class)
class TankenApplicationTest {
    private val app get() = RuntimeEnvironment.getApplication() as TankenApplication

    @Test
    fun startsWithRepositoryRunCounterAndNightMode() {
        assertNotNull(app.dataRepository)
        assertEquals(1, app.sharedPreferencesHelper.getAppRunsSinceMonthlyLogUpdate())
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }
}
