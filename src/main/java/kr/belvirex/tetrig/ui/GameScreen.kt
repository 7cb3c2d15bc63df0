package kr.belvirex.tetrig.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belvirex.tetrig.game.GameState
import kr.belvirex.tetrig.game.Mode

@Composable
private fun Hud(state: GameState, onPause: () -> Unit, onExit: () -> Unit) {
    // 일시정지/나가기 버튼 사이에 모드 정보를 표시하고, 마지막 이벤트가 있으면 그 아래에 표시한다.
    val L = LocalLayout.current
    // Padding scales with uiScale; at uiScale 1.5 it is 21dp horizontally and 12dp vertically. The
    // 10dp spacers stay fixed.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = (14 * L.uiScale).dp, vertical = (8 * L.uiScale).dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HoldButton(Modifier.size((42 * L.uiScale).dp), Palette.DPanel, Palette.Bone, onClick = onPause) {
            Mono("II", color = Palette.Bone, size = (15 * L.uiScale).sp, weight = FontWeight.Bold)
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives this column all the width left after the fixed-size buttons and
        // spacers.
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            Mono(state.mode.title, color = Palette.DSub, size = (12 * L.uiScale).sp)
            Disp(
                when (state.mode) {
                    Mode.Sprint -> formatMs(state.elapsedMs)
                    Mode.TimeAttack -> formatMs(state.remainingMs)
                    Mode.Endless -> "${state.score}"
                },
                color = Palette.Bone, size = (30 * L.uiScale).sp,
            )
            Mono(
                when (state.mode) {
                    // The 40-line target is written into the text here.
                    Mode.Sprint -> "LINES ${state.lines}/40 · PPS ${fmt2(state.pps)}"
                    Mode.TimeAttack -> "SCORE ${state.score} · LV ${state.level}"
                    Mode.Endless -> "LINES ${state.lines} · LV ${state.level}"
                },
                color = Palette.DSub, size = (12 * L.uiScale).sp,
            )
        }
        Spacer(Modifier.width(10.dp))
        HoldButton(Modifier.size(width = (48 * L.uiScale).dp, height = (42 * L.uiScale).dp), Palette.DPanel, Palette.Bone, onClick = onExit) {
            Mono("나가기", color = Palette.Bone, size = (10 * L.uiScale).sp)
        }
    }
    // This is emitted after the Row, not inside it, so the event text spans the full width.
    state.lastEvent?.let {
        Mono(it, Modifier.fillMaxWidth(), Palette.Safety, (13 * LocalLayout.current.uiScale).sp, FontWeight.Bold, align = TextAlign.Center)
    }
}
