package kr.belvirex.tetrig.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kr.belvirex.tetrig.data.Prefs
import kr.belvirex.tetrig.game.GameState
import kr.belvirex.tetrig.game.Mode

@Composable
fun GameScreen(
    mode: Mode,
    seed: Int,
    onExit: () -> Unit,
    onFinish: (score: Int, lines: Int, ms: Long, pps: Double) -> Unit,
) {
    // A new game state is built whenever the mode or seed changes.
    val state = remember(mode, seed) { GameState(mode, seed) }
    val layout = LocalLayout.current
    // These settings are read once per screen, so changes made mid-game do not apply.
    val ghost = remember { Prefs.flag("ghost", true) }
    val lefty = remember { Prefs.flag("lefty", false) }
    val bigButtons = remember { Prefs.flag("bigButtons", false) }

    // Frame loop: measure real elapsed time, feed the tick with its cap.
    LaunchedEffect(state) {
        // Zero means no frame has been seen yet, so the first frame only records its timestamp and
        // never ticks.
        var last = 0L
        // The loop stops after the frame that finishes the game; a new mode or seed restarts it
        // with the new state.
        do {
            // Nanoseconds become whole milliseconds, capped at 100: a 16_666_667 ns gap ticks 16
            // ms, and a 2 s stall ticks only 100 ms.
            withFrameNanos { now ->
                if (last != 0L) state.tick(((now - last) / 1_000_000L).coerceAtMost(100L))
                last = now
            }
        } while (!state.finished)
    }

    // Report the result once the run ends, submitting the result to the saved records.
    LaunchedEffect(state.finished) {
        // This also runs once while unfinished, so the guard keeps that pass from reporting.
        if (state.finished) {
            when (mode) {
                // A Sprint time is saved only with at least 40 lines, but onFinish is called
                // either way.
                Mode.Sprint -> if (state.lines >= 40) {
                    Prefs.submitSprint(state.elapsedMs)
                }
                else -> Prefs.submitScore(mode.id, state.score)
            }
            onFinish(state.score, state.lines, state.elapsedMs, state.pps)
        }
    }

    Column(
        Modifier.fillMaxSize().background(Palette.Ink),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Hud(state, onPauseToggle = { state.paused = !state.paused }, onExit = onExit)

        val btnScale = layout.uiScale * if (bigButtons) 1.2f else 1f
        if (layout.isLandscape) {
            Row(
                Modifier.weight(1f).fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Controls on the left/right, board centered
                ControlColumn(state, left = !lefty, btnScale, Modifier.weight(1f).fillMaxHeight())
                Box(Modifier.weight(1.6f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                    BoardWithPanels(state, ghost, layout, compact = false)
                }
                ControlColumn(state, left = lefty, btnScale, Modifier.weight(1f).fillMaxHeight())
            }
        } else {
            Box(
                Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                BoardWithPanels(state, ghost, layout, compact = true)
            }
            ControlPad(state, lefty, layout.uiScale * if (bigButtons) 1.15f else 1f, layout.isTiny)
        }
    }

    // Drawn after the Column, so the overlay sits on top of the board.
    if (state.paused) {
        PauseOverlay(onResume = { state.paused = false }, onExit = onExit)
    }
}
