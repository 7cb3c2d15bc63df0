/*
 * Exercises the engine Game directly with fixed seeds: bag order, wall kicks, line clears, hold
 * rules and top-out. Board cells are written by hand to set up each position.
 */
package kr.belvirex.tetrig.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GameTest {
    /**
     * The current piece plus the next 13 covers exactly two bags of seven.
     */
    private fun order(g: Game) = listOf(g.active.type) + g.peekNext(13)

    @Test fun bagHoldsEveryPieceOncePerSevenAndFollowsTheSeed() {
        val o = order(Game(7))
        assertEquals("IJLOSTZ", o.take(7).sorted().joinToString(""))
        assertEquals("IJLOSTZ", o.drop(7).sorted().joinToString(""))
        assertEquals(o, order(Game(7)))
    }

    @Test fun rotationAtTheLeftWallKicksRight() {
        val g = Game(1)
        // Locking in place cycles pieces until one that uses the three-wide JLSTZ kicks is active.
        while (g.active.type == 'O' || g.active.type == 'I') g.lock()
        g.rotate(1)
        // After one clockwise turn, the piece is pushed until it stops at the left wall.
        while (g.move(-1, 0)) Unit
        // The second turn fits only by a kick, leaving the leftmost cell in column 0.
        assertTrue(g.rotate(1))
        assertEquals(2, g.active.rot)
        assertEquals(0, g.cells().minOf { it[0] })
    }

    @Test fun fullRowIsClearedAndRowsAboveMoveDown() {
        val g = Game(3)
        val ghost = g.ghostCells().filter { it[1] == 0 }.map { it[0] }
        // Fills row 0 except the columns the dropped piece will occupy, so locking completes
        // exactly that row.
        for (x in 0..9) if (x !in ghost) g.board[0][x] = 'X'
        // A block above the cleared row must move down by one.
        g.board[8][0] = 'M'
        g.move(0, -g.dropDistance())
        assertEquals(1, g.lock())
        assertEquals('M', g.board[7][0])
        assertNull(g.board[8][0])
    }

    @Test fun holdOncePerPieceThenSwaps() {
        val g = Game(5)
        val first = g.active.type
        assertTrue(g.hold())
        assertFalse(g.hold())
        g.lock()
        assertTrue(g.hold())
        assertEquals(first, g.active.type)
    }

    @Test fun blockedSpawnTopsOut() {
        val g = Game(9)
        // Fills columns 0..8 of rows 17..19 so the next piece cannot spawn.
        for (y in 17..19) for (x in 0..8) g.board[y][x] = 'X'
        g.lock()
        assertTrue(g.over)
    }
}
