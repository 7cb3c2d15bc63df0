/*
 * Drives GameScreen through its visible text labels with a manual clock. It checks left-handed
 * landscape button placement, the pause overlay, the exit callback, and that a top-out reports a
 * positive score.
 */
package kr.belvirex.tetrig.ui

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import java.nio.file.Files
import kr.belvirex.tetrig.game.Mode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class GameScreenTest {
    @get:Rule val rule = createComposeRule()
    private var exits = 0
    private var finalScore = -1

    // main 과 같이 LocalLayout 안에 GameScreen 을 둔다; 게임 루프는 쉬지 않으므로 시계를 손으로 돌린다
    private fun start(mode: Mode, layout: Layout = Layout(1f, false, false)) {
        rule.mainClock.autoAdvance = false
        rule.setContent {
            CompositionLocalProvider(LocalLayout provides layout) {
                // Seed 42 fixes the piece order, and the finish callback keeps only the score.
                GameScreen(mode, 42, onExit = { exits++ }) { score, _, _, _ -> finalScore = score }
            }
        }
        rule.mainClock.advanceTimeByFrame()
    }

    /**
     * Advancing one frame after each click lets the screen recompose before the next query.
     */
    private fun click(text: String) { rule.onNodeWithText(text).performClick(); rule.mainClock.advanceTimeByFrame() }

    /**
     * Returns the horizontal center in root coordinates, used to compare button positions.
     */
    private fun centerX(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center.x

    @Test fun leftyLandscapePutsTheArrowsRightOfTheRotations() {
        val home = Files.createTempDirectory("tetrig").toFile()
        // Prefs reads user.home on each access, so this temporary home with lefty=true applies to
        // the screen started below.
        System.setProperty("user.home", home.path)
        File(home, ".tetrig").mkdirs()
        File(home, ".tetrig/prefs.properties").writeText("lefty=true\n")
        start(Mode.Sprint, Layout(1f, false, true))
        // With lefty on, the ◀ arrow's center lies to the right of the ↺ button's center.
        assertTrue(centerX("◀") > centerX("↺"))
    }

    @Test fun pauseOverlayOpensAndResumes() {
        start(Mode.Sprint)
        click("II")
        rule.onNodeWithText("일시정지").assertExists()
        click("계속하기")
        rule.onNodeWithText("일시정지").assertDoesNotExist()
    }

    @Test fun exitButtonCallsOnExit() {
        start(Mode.Sprint)
        click("나가기")
        assertEquals(1, exits)
    }

    @Test fun hardDropUntilTopOutReportsTheScore() {
        start(Mode.Endless)
        // Clicks stop once the finish callback has set a score, with at most 100 drops.
        repeat(100) { if (finalScore < 0) click("하드 드롭") }
        // Each hard drop scores 2 per row fallen, so a top-out after such drops reports more than
        // 0.
        assertTrue(finalScore > 0)
    }
}
