/*
 * Runs one timed game on top of the engine Game. tick advances the clock, auto-repeat, gravity and
 * lock delay. press, rotate, hardDrop and hold apply input and are ignored while paused or
 * finished; release and setSoft are not. lockPiece scores cleared lines, checks each mode's end
 * condition and spawns the next piece through newPiece. Game's arrays are plain, so version is the
 * only observable signal that the board, piece, hold or queue changed.
 */
package kr.belvirex.tetrig.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kr.belvirex.tetrig.engine.Game

private const val DAS = 170L            // 자동 반복 시작까지
private const val ARR = 50L             // 자동 반복 간격
private const val SOFT = 30L            // 소프트 드롭 한 줄
private const val LOCK = 500L           // 락 딜레이
/**
 * A grounded piece can restart its lock delay at most this many times; resets is cleared for each
 * new piece.
 */
private const val MAX_RESETS = 15
/**
 * Only TimeAttack stops at this limit, but remainingMs is derived from it in every mode.
 */
private const val TIME_LIMIT = 120_000L
private const val EVENT_MS = 2000L
/**
 * Indexed by cleared rows minus one; a four-cell piece spans at most four rows, so the index stays
 * in range.
 */
private val EVENTS = listOf("SINGLE", "DOUBLE", "TRIPLE", "TETRIS")

/** 진행 중인 한 판: 시간, 중력, 락 딜레이, DAS/ARR, 점수와 모드별 끝 (화면이 읽는 값은 스냅샷 상태) */
class GameState(val mode: Mode, seed: Int) {
    val game = Game(seed)
    var version by mutableIntStateOf(0); private set      // 보드/피스/홀드/큐가 바뀔 때마다 증가
    var paused by mutableStateOf(false)
    var finished by mutableStateOf(false); private set
    var elapsedMs by mutableLongStateOf(0L); private set
    val remainingMs get() = TIME_LIMIT - elapsedMs
    var score by mutableIntStateOf(0); private set
    var lines by mutableIntStateOf(0); private set
    val level get() = 1 + lines / 10
    private var pieces by mutableIntStateOf(0)
    // Pieces locked per second, returning 0 before any time has passed instead of dividing by
    // zero.
    val pps get() = if (elapsedMs == 0L) 0.0 else pieces * 1000.0 / elapsedMs
    var lastEvent by mutableStateOf<String?>(null); private set

    // Millisecond accumulators: fallAcc counts toward the next gravity row, lockAcc counts time
    // spent grounded, and eventLeft counts how long lastEvent stays set.
    private var fallAcc = 0L; private var lockAcc = 0L; private var resets = 0; private var eventLeft = 0L
    // dirs holds pressed directions in press order; only the last one auto-repeats.
    private val dirs = mutableListOf<Int>(); private var dasAcc = 0L; private var soft = false

    private fun live() = !paused && !finished
    // Each level takes 80ms off the row interval, down to a 50ms floor. Level 1 is 1000ms, level 5
    // is 680ms, and from level 13 on (1000-960=40) the interval stays at 50ms.
    private fun gravity() = maxOf(50L, 1000L - (level - 1) * 80L)   // 레벨 1 은 1초에 한 줄

    fun tick(ms: Long) {
        if (!live()) return
        elapsedMs += ms
        // The clock is clamped to the limit so remainingMs ends at exactly 0, and the tick returns
        // before any movement.
        if (mode == Mode.TimeAttack && elapsedMs >= TIME_LIMIT) { elapsedMs = TIME_LIMIT; finished = true; return }
        eventLeft -= ms
        if (eventLeft <= 0) lastEvent = null
        // After DAS, each repeat subtracts only ARR, so the first repeat comes at 170ms and then
        // one every 50ms. Holding for 270ms gives three repeats after the immediate press shift.
        // Shifts blocked by a wall still drain dasAcc.
        dirs.lastOrNull()?.let { d -> dasAcc += ms; while (dasAcc >= DAS) { dasAcc -= ARR; shift(d) } }
        // With soft drop on, the piece falls at least every 30ms but never slower than gravity.
        val g = if (soft) minOf(SOFT, gravity()) else gravity()
        fallAcc += ms
        // Several rows can fall in one long tick. A blocked move breaks the loop, and each row
        // actually fallen during soft drop scores 1.
        while (fallAcc >= g) { fallAcc -= g; if (!game.move(0, -1)) break; version++; if (soft) score++ }
        // While the piece can still fall, the lock timer stays at zero.
        if (game.dropDistance() > 0) { lockAcc = 0; return }
        // Once grounded, pending fall time is dropped and the piece locks after 500ms in total,
        // for example five 100ms ticks.
        fallAcc = 0; lockAcc += ms
        if (lockAcc >= LOCK) lockPiece()
    }

    // 성공한 이동/회전은 땅 위의 락 딜레이를 다시 시작한다 (횟수 제한)
    private fun act(ok: Boolean) { if (!ok) return; if (lockAcc > 0 && resets++ < MAX_RESETS) lockAcc = 0; version++ }
    private fun shift(d: Int) = act(game.move(d, 0))

    // Pressing a direction again moves it to the end of dirs, makes it the repeating one and
    // restarts the DAS wait; the first shift happens immediately.
    fun press(dir: Int) { if (!live()) return; dirs.remove(dir); dirs += dir; dasAcc = 0; shift(dir) }
    // Releasing the repeating direction resets DAS, so an earlier-held direction that takes over
    // waits the full delay. Release is not gated by live().
    fun release(dir: Int) { if (dirs.lastOrNull() == dir) dasAcc = 0; dirs.remove(dir) }
    fun setSoft(on: Boolean) { soft = on }
    // Any string other than "cw" or "ccw" rotates 180°.
    fun rotate(turn: String) { if (live()) act(game.rotate(when (turn) { "cw" -> 1; "ccw" -> -1; else -> 2 })) }

    fun hardDrop() {
        if (!live()) return
        val d = game.dropDistance()
        // Hard drop scores 2 per row and locks at once, bypassing lock delay.
        game.move(0, -d); score += 2 * d
        lockPiece()
    }

    // A successful hold spawns a new piece, so timers and resets restart just as after a lock.
    fun hold() { if (live() && game.hold()) newPiece() }

    private fun lockPiece() {
        val n = game.lock()
        pieces++
        score += listOf(0, 100, 300, 500, 800)[n] * level
        lines += n
        if (n > 0) { lastEvent = EVENTS[n - 1]; eventLeft = EVENT_MS }
        // Sprint ends on the lock that reaches 40 lines, even if that lock overshoots 40.
        if (mode == Mode.Sprint && lines >= 40) finished = true
        newPiece()
    }

    // A blocked spawn ends the game in every mode.
    private fun newPiece() { fallAcc = 0; lockAcc = 0; resets = 0; if (game.over) finished = true; version++ }
}
