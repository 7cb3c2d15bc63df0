package kr.belvirex.tetrig.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.belvirex.tetrig.game.GameState

@Composable
private fun BoardWithPanels(
    state: GameState,
    ghostOn: Boolean,
    layout: Layout,
    stacked: Boolean,
) {
    val s = layout.uiScale
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = (10 * s).dp, vertical = 0.dp),
    ) {
        val panelW = ((if (layout.isTiny) 46 else 68) * s).dp
        val gap = 10.dp * s
        // The board gets whatever width remains after the panel and gap. For example, with a 360dp
        // maxWidth, s = 1 and a non-tiny layout, this leaves 360 − 68 − 10 = 282dp, so a cell is
        // at most 28.2dp.
        val boardMaxW = maxWidth - panelW - gap
        // Cell size that fits a 10x20 board into the remaining space.
        val cell = minOf(boardMaxW / 10f, maxHeight / 20f)
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top,
        ) {
            // Sizing the box in whole cells keeps the board at 1:2 even when height is the limit.
            Box(modifier = Modifier.size(cell * 10f, cell * 20f)) {
                BoardCanvas(state = state, ghostOn = ghostOn)
            }
            Column(modifier = Modifier.width(panelW)) {
                SidePanels(state, s, layout.isTiny)
            }
        }
    }
}

@Composable
private fun SidePanels(state: GameState, s: Float, tiny: Boolean) {
    // Reading the version makes this recompose whenever the game state changes.
    @Suppress("UNUSED_EXPRESSION") state.version
    val n = if (tiny) 3 else 5
    // When nothing is held, this passes an empty list.
    SidePanel("HOLD", listOfNotNull(state.game.hold), s, 1, tiny)
    Spacer(Modifier.height((8 * s).dp))
    SidePanel("NEXT", state.game.peekNext(n), s, n, tiny)
}
