package kr.belvirex.tetrig.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kr.belvirex.tetrig.game.GameState

@Composable
private fun BoardCanvas(state: GameState, ghostOn: Boolean) {
    // 버전을 읽어 상태가 바뀌면 다시 그리게 한다
    state.version
    val g = state.game
    Canvas(Modifier.fillMaxSize()) {
        val cw = size.width / 10
        val ch = size.height / 20
        fun rect(bx: Int, by: Int): Pair<Offset, Size>? {
            if (by < 0 || by >= 20) return null            // 보드 밖 칸은 생략
            // Row 0 is drawn at the bottom: by = 0 gives a top edge of 19 * ch. The 1px inset on
            // every side keeps the grid lines visible between blocks.
            return Offset(bx * cw + 1f, (19 - by) * ch + 1f) to Size(cw - 2f, ch - 2f)
        }
        fun DrawScope.block(bx: Int, by: Int, color: androidx.compose.ui.graphics.Color) {
            rect(bx, by)?.let { (o, s) -> drawRect(color, o, s) }
        }
        // 보드 배경
        drawRect(Palette.dwell)
        // 격자
        for (x in 0..10) drawLine(
            Palette.dGrid, Offset(x * cw, 0f), Offset(x * cw, size.height), strokeWidth = 1f
        )
        // Inclusive ranges give 11 vertical and 21 horizontal lines, closing the outer edges.
        for (y in 0..20) drawLine(
            Palette.dGrid, Offset(0f, y * ch), Offset(size.width, y * ch), strokeWidth = 1f
        )
        // 배치된 블록
        for (y in 0 until 20) for (x in 0 until 10) {
            g.board[y][x]?.let { t ->
                block(x, y, pieceColor(t))
            }
        }
        // 고스트(배치될 위치 미리보기, 테두리만)
        if (ghostOn && !g.over) {
            // Drawn before the current piece, so where the two overlap the piece covers the
            // outline.
            g.ghostCells().forEach { c ->
                rect(c[0], c[1])?.let { (o, s) ->
                    drawRect(Palette.dSub, o, s, style = Stroke(width = 2f))
                }
            }
        }
        // 현재 피스
        if (!g.over) {
            val type = g.active.type
            g.cells().forEach { c -> block(c[0], c[1], pieceColor(type)) }
        }
    }
}
