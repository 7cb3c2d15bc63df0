package kr.belvirex.tetrig.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.belvirex.tetrig.game.GameState

// Touch controls: the left column moves and soft-drops, the right one rotates, holds and hard-drops.
@Composable
private fun ControlColumn(state: GameState, left: Boolean, scale: Float, modifier: Modifier) {
    // Padding and gaps grow with scale; at scale 1.5 both are 12dp.
    Column(modifier = modifier.padding((8 * scale).dp), verticalArrangement = Arrangement.spacedBy((8 * scale).dp), horizontalAlignment = Alignment.Start) {
        if (left) {
            // Press and release get the same direction, so each release matches the arrow that
            // started it.
            HoldCtrl("◀", Modifier.weight(1f).fillMaxWidth(), scale, { state.press(-1) }, { state.release(-1) })
            HoldCtrl("▶", Modifier.weight(1f).fillMaxWidth(), scale, { state.press(1) }, { state.release(1) })
            // Soft drop lasts only while held: set on press, cleared on release.
            HoldCtrl("▼ 소프트", Modifier.weight(1f).fillMaxWidth(), scale, { state.setSoft(true) }, { state.setSoft(false) })
        } else {
            // The two rows and the hard-drop button each take weight 1f, so the right column
            // splits its height into three equal parts, like the three held controls on the left.
            Row(Modifier.weight(1f).fillMaxWidth(), Arrangement.spacedBy((8 * scale).dp), verticalAlignment = Alignment.Top) {
                CtrlButton("↺", Modifier.weight(1f).fillMaxHeight(), scale) { state.rotate("ccw") }
                CtrlButton("↻", Modifier.weight(1f).fillMaxHeight(), scale) { state.rotate("cw") }
            }
            Row(Modifier.weight(1f).fillMaxWidth(), Arrangement.spacedBy((8 * scale).dp), verticalAlignment = Alignment.Top) {
                CtrlButton("HOLD", Modifier.weight(1f).fillMaxHeight(), scale) { state.hold() }
                CtrlButton("180°", Modifier.weight(1f).fillMaxHeight(), scale) { state.rotate("180") }
            }
            CtrlButton("하드 드롭", Modifier.weight(1f).fillMaxWidth(), scale, primary = true) { state.hardDrop() }
        }
    }
}
