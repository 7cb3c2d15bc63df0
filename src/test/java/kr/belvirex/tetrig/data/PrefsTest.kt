/*
 * Checks that Prefs keeps only better records and reads boolean flags. Before each test, user.home
 * points at a fresh temporary directory, so every test starts with no prefs file.
 */
package kr.belvirex.tetrig.data

import java.io.File
import java.nio.file.Files
import java.util.Properties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test

class PrefsTest {
    private lateinit var file: File

    @Before fun home() {
        val home = Files.createTempDirectory("tetrig").toFile()
        // Prefs resolves its file on every call, so changing user.home here takes effect
        // immediately.
        System.setProperty("user.home", home.path)
        file = File(home, ".tetrig/prefs.properties")
    }

    /**
     * Reads the stored value straight from the file rather than through Prefs.
     */
    private fun stored(key: String) = Properties().apply { file.reader().use { load(it) } }.getProperty(key)

    @Test fun onlyBetterRecordsReplaceTheStoredOnes() {
        // A slower sprint time after a faster one is ignored; for scores the comparison is
        // reversed.
        Prefs.submitSprint(60_000); Prefs.submitSprint(70_000)
        assertEquals("60000", stored("best.sprint"))
        Prefs.submitSprint(50_000)
        assertEquals("50000", stored("best.sprint"))
        Prefs.submitScore("endless", 900); Prefs.submitScore("endless", 800)
        assertEquals("900", stored("best.endless"))
        Prefs.submitScore("endless", 1200)
        assertEquals("1200", stored("best.endless"))
    }

    @Test fun flagIsReadFromTheFile() {
        file.parentFile.mkdirs()
        file.writeText("ghost=false\n")
        assertFalse(Prefs.flag("ghost", true))
        // A key absent from the file falls back to the given default.
        assertFalse(Prefs.flag("lefty", false))
    }
}
