/*
 * Starts the desktop game: it picks a Mode from the first command-line argument, opens one window
 * and shows GameScreen under a Layout computed from the window's constraints. The mode is resolved
 * before the Compose application starts, so a bad argument never opens a window.
 */
package kr.belvirex.tetrig

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import kotlin.random.Random
import kotlin.system.exitProcess
import kr.belvirex.tetrig.game.Mode
import kr.belvirex.tetrig.ui.GameScreen
import kr.belvirex.tetrig.ui.Layout
import kr.belvirex.tetrig.ui.LocalLayout
import kr.belvirex.tetrig.ui.formatMs

// 시작: 첫 인자의 모드(없으면 sprint)로 창을 열고 GameScreen 을 보인다
fun main(args: Array<String>) {
    val id = args.firstOrNull() ?: Mode.Sprint.id
    // An id that matches no Mode.id prints the valid ids to stderr and exits with status 2. Ids
    // are compared exactly, so case must match.
    val mode = Mode.entries.find { it.id == id } ?: run {
        System.err.println("unknown mode '$id'; modes: ${Mode.entries.joinToString(", ") { it.id }}")
        exitProcess(2)
    }
    application {
        Window(::exitApplication, rememberWindowState(width = 420.dp, height = 820.dp), title = "TETRIG") {
            BoxWithConstraints {
                // 가로가 더 길면 가로 배치, 낮은 창은 작게, 배율은 짧은 변에서
                val layout = Layout((minOf(maxWidth, maxHeight) / 420.dp).coerceIn(0.7f, 1.5f), maxHeight < 600.dp, maxWidth > maxHeight)
                CompositionLocalProvider(LocalLayout provides layout) {
                    // A fresh random seed per launch gives a different piece order each run. The
                    // result callback prints mode, score, lines, formatted time and PPS to two
                    // decimals.
                    GameScreen(mode, Random.nextInt(), onExit = ::exitApplication) { score, lines, ms, pps ->
                        println("${mode.id}: score $score, lines $lines, time ${formatMs(ms)}, PPS ${"%.2f".format(pps)}")
                    }
                }
            }
        }
    }
}
