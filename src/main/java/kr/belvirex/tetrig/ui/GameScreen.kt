/*
 * Runs one game session on screen. It builds a GameState keyed by mode and seed, advances it from
 * a frame-time loop, and reports and records the result once the run finishes. The layout places a
 * HUD above the board canvas and the HOLD/NEXT panels, with touch controls either in two side
 * columns (landscape) or in a pad below (portrait). Buttons call GameState methods directly. The
 * board and side panels read state.version so they redraw when the game changes. The pause overlay
 * is composed last so it sits above everything.
 */
package kr.belvirex.tetrig.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.min
import kr.belvirex.tetrig.data.Prefs
import kr.belvirex.tetrig.engine.STATES
import kr.belvirex.tetrig.game.GameState
import kr.belvirex.tetrig.game.Mode

/**
 * Entry composable for a run; onFinish receives score, lines, elapsed milliseconds and pieces per
 * second once the state reports finished.
 */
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
    // remember has no keys here, so each preference is read once for as long as this screen stays
    // in composition.
    val ghost = remember { Prefs.flag("ghost", true) }
    val lefty = remember { Prefs.flag("lefty", false) }
    val bigButtons = remember { Prefs.flag("bigButtons", false) }

    // Frame loop: measure real elapsed time, feed the tick with its cap.
    LaunchedEffect(state) {
        // Zero marks "no previous frame", so the first frame only records a timestamp and ticks
        // nothing. Frames 16 ms apart give tick(16), while a 500 ms stall is capped to tick(100).
        // The do-while checks finished after each frame, so the loop ends on the frame after the
        // game finishes.
        var last = 0L
        do {
            withFrameNanos { now ->
                if (last != 0L) state.tick(((now - last) / 1_000_000L).coerceAtMost(100L))
                last = now
            }
        } while (!state.finished)
    }

    // Report the result once the run ends, submitting the result to the saved records.
    LaunchedEffect(state.finished) {
        // The effect relaunches whenever finished flips, and this guard makes the first launch,
        // while finished is still false, do nothing.
        if (state.finished) {
            when (mode) {
                // A Sprint result is recorded only when at least 40 lines were cleared. Every
                // other mode submits its score unconditionally, and onFinish is called in all
                // cases.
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
        // The pause button toggles the flag, while the overlay's resume button only clears it.
        Hud(state, onPause = { state.paused = !state.paused }, onExit = onExit)

        // Landscape buttons grow by 1.2 with big buttons on, so uiScale 1.5 gives 1.8. The
        // portrait pad at 106 uses 1.15 instead.
        val btnScale = layout.uiScale * if (bigButtons) 1.2f else 1f
        if (layout.isLandscape) {
            Row(
                Modifier.weight(1f).fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Controls on the left/right, board centered
                ControlColumn(state, left = !lefty, btnScale, Modifier.weight(1f).fillMaxHeight())
                // The board gets weight 1.6 against 1 per side column, so in 1080 px of width it
                // receives 1080 × 1.6 / 3.6 = 480 px.
                Box(Modifier.weight(1.6f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                    BoardWithPanels(state, ghost, layout, stacked = false)
                }
                // This column gets the opposite flag from the first one, so exactly one column
                // holds the movement controls and lefty swaps which side that is.
                ControlColumn(state, left = lefty, btnScale, Modifier.weight(1f).fillMaxHeight())
            }
        } else {
            Box(
                Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // In portrait the board area takes all the height left over after the HUD and the
                // fixed-height pad below it.
                BoardWithPanels(state, ghost, layout, stacked = true)
            }
            ControlPad(state, lefty, layout.uiScale * if (bigButtons) 1.15f else 1f, layout.isTiny)
        }
    }

    // Composed after the Column, so the overlay draws on top of the board and controls.
    if (state.paused) {
        PauseOverlay(onResume = { state.paused = false }, onExit = onExit)
    }
}

@Composable
private fun Hud(state: GameState, onPause: () -> Unit, onExit: () -> Unit) {
    // 일시정지/나가기 버튼 사이에 모드 정보를 표시하고, 마지막 이벤트가 있으면 그 아래에 표시한다.
    val layout = LocalLayout.current
    // Each when below lists all three modes with no else branch, so a new Mode value must be
    // handled in both places.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = (14 * layout.uiScale).dp, vertical = (8 * layout.uiScale).dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HoldButton(Modifier.size((42 * layout.uiScale).dp), Palette.DPanel, Palette.Bone, onClick = onPause) {
            Mono("II", color = Palette.Bone, size = (15 * layout.uiScale).sp, weight = FontWeight.Bold)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            Mono(state.mode.title, color = Palette.DSub, size = (12 * layout.uiScale).sp)
            Disp(
                when (state.mode) {
                    // Sprint counts elapsed time up, Time Attack counts remaining time down, and
                    // Endless shows the score instead of a clock.
                    Mode.Sprint -> formatMs(state.elapsedMs)
                    Mode.TimeAttack -> formatMs(state.remainingMs)
                    Mode.Endless -> "${state.score}"
                },
                color = Palette.Bone, size = (30 * layout.uiScale).sp,
            )
            Mono(
                when (state.mode) {
                    Mode.Sprint -> "LINES ${state.lines}/40 · PPS ${fmt2(state.pps)}"
                    Mode.TimeAttack -> "SCORE ${state.score} · LV ${state.level}"
                    Mode.Endless -> "LINES ${state.lines} · LV ${state.level}"
                },
                color = Palette.DSub, size = (12 * layout.uiScale).sp,
            )
        }
        Spacer(Modifier.width(10.dp))
        HoldButton(Modifier.size(width = (48 * layout.uiScale).dp, height = (42 * layout.uiScale).dp), Palette.DPanel, Palette.Bone, onClick = onExit) {
            Mono("나가기", color = Palette.Bone, size = (10 * layout.uiScale).sp)
        }
    }
    // Emitted after the Row rather than inside it, so the event text sits on its own full-width
    // line below the HUD and appears only while lastEvent is non-null.
    state.lastEvent?.let {
        Mono(it, Modifier.fillMaxWidth(), Palette.Safety, (13 * layout.uiScale).sp, FontWeight.Bold, align = TextAlign.Center)
    }
}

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
        // Worked example at s = 1, not tiny, in 360 × 600 dp: panelW 68, gap 10, boardMaxW 282, so
        // cell = min(28.2, 30) = 28.2 and the board is 282 × 564 dp.
        val panelW = ((if (layout.isTiny) 46 else 68) * s).dp
        val gap = 10.dp * s
        val boardMaxW = maxWidth - panelW - gap
        // Cell size that fits a 10x20 board into the remaining space.
        val cell = minOf(boardMaxW / 10f, maxHeight / 20f)
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top,
        ) {
            // Sizing the box to exact multiples of cell keeps the 10 × 20 cells square whatever
            // the available aspect ratio.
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
    // Tiny layouts preview three upcoming pieces instead of five, and the NEXT panel's slot count
    // follows this n.
    val n = if (tiny) 3 else 5
    // A missing hold piece becomes an empty list, so the single HOLD slot renders blank.
    SidePanel("HOLD", listOfNotNull(state.game.hold), s, 1, tiny)
    Spacer(Modifier.height((8 * s).dp))
    SidePanel("NEXT", state.game.peekNext(n), s, n, tiny)
}

@Composable
private fun BoardCanvas(state: GameState, ghostOn: Boolean) {
    // 버전을 읽어 상태가 바뀌면 다시 그리게 한다
    state.version
    // Everything below reads from this one game object, so settled cells, ghost and active piece
    // all come from the same state.
    val g = state.game
    Canvas(Modifier.fillMaxSize()) {
        val cw = size.width / 10
        val ch = size.height / 20
        // Board row 0 is the bottom: by = 0 maps to top offset 19 × ch and by = 19 to 0. The 1 px
        // inset on every side leaves the grid lines visible between blocks.
        fun rect(bx: Int, by: Int): Pair<Offset, Size>? {
            if (by < 0 || by >= 20) return null            // 보드 밖 칸은 생략
            return Offset(bx * cw + 1f, (19 - by) * ch + 1f) to Size(cw - 2f, ch - 2f)
        }
        fun DrawScope.block(bx: Int, by: Int, color: Color) {
            rect(bx, by)?.let { (o, s) -> drawRect(color, o, s) }
        }
        // 보드 배경
        drawRect(Palette.DWell)
        // 격자
        for (x in 0..10) drawLine(
            Palette.DGrid, Offset(x * cw, 0f), Offset(x * cw, size.height), strokeWidth = 1f
        )
        for (y in 0..20) drawLine(
            Palette.DGrid, Offset(0f, y * ch), Offset(size.width, y * ch), strokeWidth = 1f
        )
        // 배치된 블록
        for (y in 0 until 20) for (x in 0 until 10) {
            // Only non-null entries are drawn, and the entry value itself selects the colour.
            g.board[y][x]?.let { t ->
                block(x, y, pieceColor(t))
            }
        }
        // 고스트(배치될 위치 미리보기, 테두리만)
        if (ghostOn && !g.over) {
            // The ghost is drawn before the active piece, so where they overlap the solid piece
            // covers the outline.
            g.ghostCells().forEach { c ->
                rect(c[0], c[1])?.let { (o, s) ->
                    drawRect(Palette.DSub, o, s, style = Stroke(width = 2f))
                }
            }
        }
        // 현재 피스
        if (!g.over) {
            // Both the ghost and the active piece are skipped once the game is over, leaving only
            // settled blocks.
            val type = g.active.type
            g.cells().forEach { c -> block(c[0], c[1], pieceColor(type)) }
        }
    }
}

@Composable
private fun SidePanel(label: String, pieces: List<Char>, s: Float, slots: Int, tiny: Boolean) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Mono(label, color = Palette.DSub, size = (11 * s).sp)
        Spacer(Modifier.height(4.dp))
        // Height grows per slot. Five NEXT slots at s = 1 give 5 × 44 = 220 dp, split equally
        // among the weighted rows after the 4 dp padding.
        Box(Modifier.fillMaxWidth().height(((if (tiny) 34 else 44) * s * slots).dp).background(Palette.DPanel), contentAlignment = Alignment.TopStart) {
            Column(Modifier.fillMaxSize().padding(4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                for (i in 0 until slots) {
                    // getOrNull leaves the trailing slots empty when fewer pieces than slots are
                    // supplied.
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
        // getValue throws if the type has no entry in STATES, and index 0 is the first rotation
        // state.
        val cells = STATES.getValue(type)[0]
        val minX = cells.minOf { it[0] }; val maxX = cells.maxOf { it[0] }
        val minY = cells.minOf { it[1] }; val maxY = cells.maxOf { it[1] }
        val bw = (maxX - minX + 1).toFloat(); val bh = (maxY - minY + 1).toFloat()
        val cs = min(size.width / (bw + 0.6f), size.height / (bh + 0.6f))
        val ox = (size.width - bw * cs) / 2f
        val oy = (size.height - bh * cs) / 2f
        val col = pieceColor(type)
        for (c in cells) {
            val px = ox + (c[0] - minX) * cs + 1f
            // Measuring from maxY flips the y axis the same way BoardCanvas does, so higher cells
            // draw higher up.
            val py = oy + (maxY - c[1]) * cs + 1f
            drawRect(col, topLeft = Offset(px, py), size = Size(cs - 2f, cs - 2f))
        }
    }
}

// ── 버튼 (분할 영역 안에서 최대한 채움) ──
// 부모가 넘겨주는 Modifier(weight)가 꽉 채우도록 fillMax 사용
@Composable
private fun ControlPad(state: GameState, lefty: Boolean, scale: Float, compactHeight: Boolean) {
    // At uiScale 1 with big buttons, the pad is 168 × 1.15 = 193.2 dp tall.
    val padHeight = (if (compactHeight) 130 else 168) * scale   // 낮은 화면에서는 패드 높이를 줄임
    val gap = (8 * scale).dp
    Row(
        Modifier.fillMaxWidth().height(padHeight.dp).padding(horizontal = (10 * scale).dp, vertical = (6 * scale).dp),
        horizontalArrangement = Arrangement.spacedBy(gap),
        verticalAlignment = Alignment.Top) {
        // This group holds rotation, hard drop and hold. Its upper row gets weight 1.4 against 1,
        // so the rotation buttons are the larger targets.
        val leftSide: @Composable (Modifier) -> Unit = { m ->
            Column(modifier = m.fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(gap), horizontalAlignment = Alignment.Start) {
                Row(modifier = Modifier.weight(1.4f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                    CtrlButton("↺", Modifier.weight(1.5f).fillMaxHeight(), scale) { state.rotate("ccw") }; CtrlButton("↻", Modifier.weight(1.5f).fillMaxHeight(), scale) { state.rotate("cw") }
                    CtrlButton("180°", Modifier.weight(1f).fillMaxHeight(), scale) { state.rotate("180") }
                }
                Row(modifier = Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                    CtrlButton("하드 드롭", Modifier.weight(1f).fillMaxHeight(), scale, true) { state.hardDrop() }
                    CtrlButton("HOLD", Modifier.weight(1f).fillMaxHeight(), scale) { state.hold() }
                }
            }
        }
        // Movement and soft drop use press and release pairs rather than taps, so the state learns
        // when a direction or soft drop is held and let go.
        val rightSide: @Composable (Modifier) -> Unit = { m ->
            Column(modifier = m.fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(gap), horizontalAlignment = Alignment.Start) {
                Row(modifier = Modifier.weight(1.4f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                    HoldCtrl("◀", Modifier.weight(1f).fillMaxHeight(), scale, { state.press(-1) }, { state.release(-1) })
                    HoldCtrl("▶", Modifier.weight(1f).fillMaxHeight(), scale, { state.press(1) }, { state.release(1) })
                }
                Row(modifier = Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                    HoldCtrl("▼ 소프트", Modifier.weight(1f).fillMaxHeight(), scale, { state.setSoft(true) }, { state.setSoft(false) })
                }
            }
        }
        // lefty only swaps the order of the two groups. The action group keeps weight 1.35 on
        // whichever side it lands.
        if (lefty) { rightSide(Modifier.weight(1f)); leftSide(Modifier.weight(1.35f)) }
        else { leftSide(Modifier.weight(1.35f)); rightSide(Modifier.weight(1f)) }
    }
}

// Touch controls: the left column moves and soft-drops, the right one rotates, holds and hard-drops.
@Composable
private fun ControlColumn(state: GameState, left: Boolean, scale: Float, modifier: Modifier) {
    // Each branch fills three equal-weight slots, so the movement column and the action column
    // line up row for row.
    Column(modifier = modifier.padding((8 * scale).dp), verticalArrangement = Arrangement.spacedBy((8 * scale).dp), horizontalAlignment = Alignment.Start) {
        if (left) {
            HoldCtrl("◀", Modifier.weight(1f).fillMaxWidth(), scale, { state.press(-1) }, { state.release(-1) })
            HoldCtrl("▶", Modifier.weight(1f).fillMaxWidth(), scale, { state.press(1) }, { state.release(1) })
            HoldCtrl("▼ 소프트", Modifier.weight(1f).fillMaxWidth(), scale, { state.setSoft(true) }, { state.setSoft(false) })
        } else {
            Row(Modifier.weight(1f).fillMaxWidth(), Arrangement.spacedBy((8 * scale).dp), verticalAlignment = Alignment.Top) {
                CtrlButton("↺", Modifier.weight(1f).fillMaxHeight(), scale) { state.rotate("ccw") }
                CtrlButton("↻", Modifier.weight(1f).fillMaxHeight(), scale) { state.rotate("cw") }
            }
            Row(Modifier.weight(1f).fillMaxWidth(), Arrangement.spacedBy((8 * scale).dp), verticalAlignment = Alignment.Top) {
                CtrlButton("HOLD", Modifier.weight(1f).fillMaxHeight(), scale) { state.hold() }
                CtrlButton("180°", Modifier.weight(1f).fillMaxHeight(), scale) { state.rotate("180") }
            }
            // The full-width accent button stands alone in the third slot, below the two rows of
            // paired buttons.
            CtrlButton("하드 드롭", Modifier.weight(1f).fillMaxWidth(), scale, accent = true) { state.hardDrop() }
        }
    }
}

@Composable
private fun CtrlButton(label: String, modifier: Modifier, scale: Float, accent: Boolean = false, onTap: () -> Unit) {
    // Tap-only, unlike HoldCtrl. The accent variant inverts the colours to a Safety background
    // with Ink text, and maxLines 2 lets longer labels wrap.
    HoldButton(modifier, if (accent) Palette.Safety else Palette.DPanel, Palette.Bone, onClick = onTap) {
        Mono(label, color = if (accent) Palette.Ink else Palette.Bone, size = (14 * scale).sp, weight = FontWeight.Bold,
            align = TextAlign.Center, maxLines = 2)
    }
}

@Composable
private fun HoldCtrl(label: String, modifier: Modifier, scale: Float, onPress: () -> Unit, onRelease: () -> Unit) {
    // Forwards press and release separately, which the hold-to-move and soft-drop controls rely
    // on.
    HoldButton(modifier, Palette.DPanel, Palette.Bone, onPress = onPress, onRelease = onRelease) {
        Mono(label, color = Palette.Bone, size = (18 * scale).sp, weight = FontWeight.Bold,
            align = TextAlign.Center)
    }
}

@Composable
private fun PauseOverlay(onResume: () -> Unit, onExit: () -> Unit) {
    val s = LocalLayout.current.uiScale
    // Ink at 0.8 alpha keeps the backdrop partly see-through, so the board stays faintly
    // visible behind the pause menu.
    Box(Modifier.fillMaxSize().background(Palette.Ink.copy(alpha = 0.8f)), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Disp("일시정지", color = Palette.Bone, size = (26 * s).sp)
            Spacer(Modifier.height((20 * s).dp))
            // Only the resume button carries the accent colour. Exit reuses the same onExit as the
            // HUD button.
            NeoPanel(accent = Palette.Safety, onClick = onResume) {
                Mono("계속하기", Modifier.padding(horizontal = (30 * s).dp, vertical = (13 * s).dp), size = (14 * s).sp, weight = FontWeight.Bold)
            }
            Spacer(Modifier.height((12 * s).dp))
            NeoPanel(onClick = onExit) {
                Mono("나가기", Modifier.padding(horizontal = (30 * s).dp, vertical = (13 * s).dp), size = (14 * s).sp, weight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Truncates rather than rounds, and drops trailing zeros: 1.239 becomes 123.9, then 123, then
 * "1.23", while 1.5 prints as "1.5".
 */
private fun fmt2(v: Double): String = ((v * 100).toInt() / 100.0).toString()
