package kr.belvirex.tetrig.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.belvirex.tetrig.game.GameState

@Composable
// ── 버튼 (분할 영역 안에서 최대한 채움) ──
// 부모가 넘겨주는 Modifier(weight)가 꽉 채우도록 fillMax 사용
private fun ControlPad(state: GameState, lefty: Boolean, scale: Float, compactHeight: Boolean) {
    // Height in dp scales with the screen, e.g. scale 1.0 gives 168dp, or 130dp on a short screen.
    val row = (if (compactHeight) 130 else 168) * scale   // 낮은 화면에서는 패드 높이를 줄임
    val gap = (8 * scale).dp
    Row(
        Modifier.fillMaxWidth().height(row.dp).padding(horizontal = (10 * scale).dp, vertical = (6 * scale).dp),
        horizontalArrangement = Arrangement.spacedBy((8 * scale).dp),
        verticalAlignment = Alignment.Top) {
        val leftSide: @Composable (Modifier) -> Unit = { m ->
            Column(modifier = m.fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(gap), horizontalAlignment = Alignment.Start) {
                // Top row takes 1.4 of 2.4 shares, about 58% of the column height left after the
                // gap.
                Row(modifier = Modifier.weight(1.4f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                    // With weights 1.5, 1.5 and 1, the 180° button gets a quarter of the row
                    // width.
                    CtrlButton("↺", Modifier.weight(1.5f).fillMaxHeight(), scale) { state.rotate("ccw") }; CtrlButton("↻", Modifier.weight(1.5f).fillMaxHeight(), scale) { state.rotate("cw") }
                    CtrlButton("180°", Modifier.weight(1f).fillMaxHeight(), scale) { state.rotate("180") }
                }
                Row(modifier = Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                    CtrlButton("하드 드롭", Modifier.weight(1f).fillMaxHeight(), scale, true) { state.hardDrop() }
                    CtrlButton("HOLD", Modifier.weight(1f).fillMaxHeight(), scale) { state.hold() }
                }
            }
        }
        val rightSide: @Composable (Modifier) -> Unit = { m ->
            Column(modifier = m.fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(gap), horizontalAlignment = Alignment.Start) {
                Row(modifier = Modifier.weight(1.4f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                    // Each direction has its own press and release, so movement lasts only while
                    // held.
                    HoldCtrl("◀", Modifier.weight(1f).fillMaxHeight(), scale, { state.press(-1) }, { state.release(-1) })
                    HoldCtrl("▶", Modifier.weight(1f).fillMaxHeight(), scale, { state.press(1) }, { state.release(1) })
                }
                Row(modifier = Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                    // Soft drop stays on from press until release.
                    HoldCtrl("▼ 소프트", Modifier.weight(1f).fillMaxHeight(), scale, { state.setSoft(true) }, { state.setSoft(false) })
                }
            }
        }
        // Swapping call order mirrors the pad for left-handed play, while each side keeps its own
        // weight, so the rotate/drop side always gets 1.35 of 2.35 of the width.
        if (lefty) { rightSide(Modifier.weight(1f)); leftSide(Modifier.weight(1.35f)) }
        else { leftSide(Modifier.weight(1.35f)); rightSide(Modifier.weight(1f)) }
    }
}
