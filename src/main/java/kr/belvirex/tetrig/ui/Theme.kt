/*
 * Shared UI pieces: the Layout value provided through LocalLayout, a fixed dark palette with an
 * orange accent, per-piece colors and an m:ss.cc time formatter. It also provides small
 * composables for monospace and display text, a press-aware button and a clickable panel. Nothing
 * here holds game state; HoldButton keeps only its own pressed flag.
 */
package kr.belvirex.tetrig.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 화면 크기에서 정한 배치: 글자/버튼 배율, 낮은 화면, 가로 화면
data class Layout(val uiScale: Float, val isTiny: Boolean, val isLandscape: Boolean)

/**
 * The default is scale 1, not tiny and portrait, so content composed without a provider still lays
 * out. Being static, a new value recomposes everything under the provider, not only its readers.
 */
val LocalLayout = staticCompositionLocalOf { Layout(1f, false, false) }

object Palette {
    val Ink = Color(0xFF17161B)     // 배경, 밝은 면 위의 글자
    val Bone = Color(0xFFEDE6D6)    // 밝은 글자, 테두리
    val Safety = Color(0xFFFF7A1A)  // 강조 주황
    val DPanel = Color(0xFF2C2A33)  // 어두운 패널/버튼
    val DSub = Color(0xFF9A95A6)    // 흐린 글자, 고스트
    val DGrid = Color(0xFF34323C)   // 격자
    val DWell = Color(0xFF1F1D24)   // 보드 바닥
}

/**
 * Any type other than the six listed falls through to the orange used for L.
 */
fun pieceColor(type: Char): Color = when (type) {
    'I' -> Color(0xFF3CC8E6); 'O' -> Color(0xFFF2D43D); 'T' -> Color(0xFFA65FE0); 'S' -> Color(0xFF5CCB5F)
    'Z' -> Color(0xFFE5484D); 'J' -> Color(0xFF3D6FE0); else -> Color(0xFFF08A2E)
}

/** m:ss.cc (백분의 일 초) */
fun formatMs(ms: Long): String = "%d:%02d.%02d".format(ms / 60000, ms / 1000 % 60, ms / 10 % 100)

/**
 * Text is single-line by default, so longer text is cut rather than wrapped. The monospace font
 * keeps digits at a fixed width.
 */
@Composable
fun Mono(
    text: String, modifier: Modifier = Modifier, color: Color = Palette.Ink, size: TextUnit = 14.sp,
    weight: FontWeight = FontWeight.Normal, align: TextAlign = TextAlign.Start, maxLines: Int = 1,
) = BasicText(text, modifier, TextStyle(color, size, weight, fontFamily = FontFamily.Monospace, textAlign = align), maxLines = maxLines)

/**
 * Heavy display text with 1sp letter spacing; it takes no modifier and has no line limit.
 */
@Composable
fun Disp(text: String, color: Color, size: TextUnit) =
    BasicText(text, style = TextStyle(color, size, FontWeight.Black, letterSpacing = 1.sp))

// 누르는 동안 색이 바뀌는 버튼: 누름/뗌(취소 포함)과 탭을 따로 알린다
@Composable
fun HoldButton(
    modifier: Modifier, bg: Color, fg: Color, onClick: () -> Unit = {}, onPress: () -> Unit = {},
    onRelease: () -> Unit = {}, content: @Composable () -> Unit,
) {
    // held only selects the pressed background color and is local to each button.
    var held by remember { mutableStateOf(false) }
    // pointerInput(Unit) starts its gesture block once. rememberUpdatedState lets that block call
    // the latest callbacks rather than those from the first composition.
    val click by rememberUpdatedState(onClick); val press by rememberUpdatedState(onPress); val release by rememberUpdatedState(onRelease)
    Box(
        modifier.background(if (held) fg.copy(alpha = 0.45f) else bg).border(2.dp, fg).pointerInput(Unit) {
            // onPress suspends in tryAwaitRelease until the pointer lifts or the gesture is
            // cancelled, and held is cleared and release runs in both cases. onTap fires only for
            // a completed tap.
            detectTapGestures(onPress = { held = true; press(); tryAwaitRelease(); held = false; release() }, onTap = { click() })
        },
        contentAlignment = Alignment.Center,
    ) { content() }
}

/**
 * The whole panel is clickable: an accent fill with a 2dp ink border.
 */
@Composable
fun NeoPanel(accent: Color = Palette.Bone, onClick: () -> Unit, content: @Composable () -> Unit) =
    Box(Modifier.background(accent).border(2.dp, Palette.Ink).clickable(onClick = onClick)) { content() }
