package kr.belvirex.tetrig.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kr.belvirex.tetrig.engine.STATES
import kotlin.math.min

@Composable
private fun SidePanel(label: String, pieces: List<Char>, s: Float, slots: Int, tiny: Boolean) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Mono(label, color = Palette.DSub, fontSize = (11 * s).sp)
        Spacer(Modifier.height(4.dp))
        Box(Modifier.fillMaxWidth().height(((if (tiny) 34 else 44) * s * slots).dp).background(Palette.DPanel), contentAlignment = Alignment.TopStart) {
            Column(Modifier.fillMaxSize().padding(4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                for (i in 0 until slots) {
                    // Slots beyond the list stay empty; pieces past the slot count are not shown.
                    val t = pieces.getOrNull(i)
                    Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                        if (t != null) MiniPiece(t)
                    }
                }
            }
        }
    }
}

@Composable
private fun MiniPiece(type: Char) {
    // Draws the spawn rotation of the piece, scaled to fit and centred in the canvas.
    Canvas(Modifier.fillMaxSize()) {
        // getValue throws for a type missing from STATES.
        val cells = STATES.getValue(type)[0]
        val minX = cells.minOf { it[0] }; val maxX = cells.maxOf { it[0] }
        val minY = cells.minOf { it[1] }; val maxY = cells.maxOf { it[1] }
        val bw = (maxX - minX + 1).toFloat(); val bh = (maxY - minY + 1).toFloat()
        // Leaves 0.6 of a cell as margin on each axis; a 4x1 piece in a 40x30 canvas gets
        // min(40/4.6, 30/1.6) ≈ 8.7 px cells.
        val cs = min(size.width / (bw + 0.6f), size.height / (bh + 0.6f))
        val ox = (size.width - bw * cs) / 2f
        val oy = (size.height - bh * cs) / 2f
        val col = pieceColor(type)
        for (c in cells) {
            // The 1 px offset plus the 2 px smaller size leaves a 2 px gap between neighbouring
            // cells.
            val px = ox + (c[0] - minX) * cs + 1f
            // Cell y grows upward, so rows are flipped: the cell with the largest y is drawn at
            // the top.
            val py = oy + (maxY - c[1]) * cs + 1f
            drawRect(col, topLeft = Offset(px, py), size = Size(cs - 2f, cs - 2f))
        }
    }
}
