/*
 * Tests GameState's timing, scoring and end rules by calling tick with chosen millisecond steps
 * and by rigging the engine board so that hard drops clear single lines.
 */
package kr.belvirex.tetrig.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GameStateTest {
    // 보드를 비우고 바닥 줄을 피스가 채울 칸만 남겨 둔 뒤 하드 드롭: 한 줄을 지우고 떨어진 줄 수를 돌려준다
    private fun clearOneLine(s: GameState): Int {
        val g = s.game
        g.board.forEach { it.fill(null) }
        // The ghost's cells in row 0 are where the piece will land.
        val ghost = g.ghostCells().filter { it[1] == 0 }.map { it[0] }
        for (x in 0..9) if (x !in ghost) g.board[0][x] = 'X'
        // The distance is read before the drop, because hardDrop spawns the next piece.
        return g.dropDistance().also { s.hardDrop() }
    }

    @Test fun sprintEndsAtFortyLines() {
        val s = GameState(Mode.Sprint, 1)
        // 39 singles leave Sprint running; the 40th finishes it.
        repeat(39) { clearOneLine(s) }
        assertFalse(s.finished)
        clearOneLine(s)
        assertTrue(s.finished)
        assertEquals(40, s.lines)
    }

    @Test fun timeAttackEndsAtZero() {
        val s = GameState(Mode.TimeAttack, 2)
        // 119 900ms leaves 100ms. The next tick reaches the 120 000ms limit and clamps the
        // remaining time to 0.
        s.tick(119_900)
        assertFalse(s.finished)
        s.tick(100)
        assertTrue(s.finished)
        assertEquals(0L, s.remainingMs)
    }

    @Test fun endlessEndsOnTopOut() {
        val s = GameState(Mode.Endless, 3)
        // 100 drops is only a cap; the loop stops as soon as the game finishes.
        repeat(100) { if (!s.finished) s.hardDrop() }
        assertTrue(s.finished)
        assertTrue(s.game.over)
    }

    @Test fun heldDirectionRepeatsAfterDelayUntilReleased() {
        val s = GameState(Mode.Endless, 4)
        val x = s.game.active.x
        s.press(-1)
        assertEquals(x - 1, s.game.active.x)
        // At 100ms the 170ms DAS has not elapsed; at 200ms it has, giving one repeat.
        s.tick(100)
        assertEquals(x - 1, s.game.active.x)
        s.tick(100)
        assertEquals(x - 2, s.game.active.x)
        s.release(-1)
        // After release, further ticks cause no repeat.
        s.tick(100)
        assertEquals(x - 2, s.game.active.x)
    }

    @Test fun softDropScoresOneAndHardDropTwoPerRow() {
        val s = GameState(Mode.Endless, 5)
        s.setSoft(true)
        // Each 30ms tick with soft drop on moves one row and scores 1.
        repeat(3) { s.tick(30) }
        assertEquals(3, s.score)
        s.setSoft(false)
        val d = s.game.dropDistance()
        s.hardDrop()
        // Hard drop adds 2 points for each row of its distance.
        assertEquals(3 + 2 * d, s.score)
    }

    @Test fun gravityFallsAndGroundedPieceLocksAfterDelay() {
        val s = GameState(Mode.Endless, 6)
        val y = s.game.active.y
        // Ten 100ms ticks reach the 1000ms level-1 interval, so the piece falls one row.
        repeat(10) { s.tick(100) }
        assertEquals(y - 1, s.game.active.y)
        s.game.move(0, -s.game.dropDistance())
        // Four grounded ticks total 400ms, short of the 500ms lock delay; the fifth tick locks the
        // piece into row 0.
        s.tick(100); s.tick(100); s.tick(100); s.tick(100)
        assertTrue(s.game.board[0].all { it == null })
        s.tick(100)
        assertTrue(s.game.board[0].any { it != null })
    }

    @Test fun clearScoresByLevelAndLevelRisesEveryTenLines() {
        val s = GameState(Mode.Endless, 7)
        repeat(9) { clearOneLine(s) }
        // Nine lines is still level 1; the tenth line makes level 2.
        assertEquals(1, s.level)
        assertEquals("SINGLE", s.lastEvent)
        clearOneLine(s)
        assertEquals(2, s.level)
        val before = s.score
        val d = clearOneLine(s)
        // At level 2 a single scores 100×2, plus 2 per hard-drop row.
        assertEquals(before + 200 + 2 * d, s.score)
    }

    @Test fun pauseFreezesTimeAndInput() {
        val s = GameState(Mode.Sprint, 8)
        s.paused = true
        val x = s.game.active.x
        // While paused, tick, press and hardDrop leave time, position and score unchanged.
        s.tick(1000); s.press(1); s.hardDrop()
        assertEquals(0L, s.elapsedMs)
        assertEquals(x, s.game.active.x)
        assertEquals(0, s.score)
        s.paused = false
        s.tick(100)
        assertEquals(100L, s.elapsedMs)
    }
}
