package kr.belvirex.tetrig.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// This part of the GameScreen file holds the composables for the control buttons
// and the pause overlay, plus a small number formatter.

@Composable
private fun CtrlButton(label: String, modifier: Modifier, scale: Float, accent: Boolean = false, onTap: () -> Unit) {
    HoldButton(modifier, if (accent) Palette.safety else Palette.dPanel, Palette.bone, onTap = onTap) {
        Mono(label, fg = if (accent) Palette.ink else Palette.bone, size = (14 * scale).sp, weight = FontWeight.Bold,
            align = TextAlign.Center, lineHeight = 2)
    }
}

/**
 * Passes press and release separately instead of a single tap.
 */
@Composable
private fun HoldCtrl(label: String, modifier: Modifier, scale: Float, onPress: () -> Unit, onRelease: () -> Unit) {
    HoldButton(modifier, Palette.dPanel, Palette.bone, onPress = onPress, onRelease = onRelease) {
        Mono(label, fg = Palette.bone, size = (18 * scale).sp, weight = FontWeight.Bold,
            align = TextAlign.Center)
    }
}

@Composable
private fun PauseOverlay(onResume: () -> Unit, onExit: () -> Unit) {
    // Every size below multiplies by this, so a scale of 1.5 turns the 26sp title into 39sp.
    val s = LocalLayout.current.uiScale
    // The high alpha byte keeps the backdrop partly see-through, so the board stays faintly
    // visible behind the pause menu.
    Box(Modifier.fillMaxSize().background(Color(0xCC17161B)), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Disp("일시정지", fg = Palette.bone, size = (26 * s).sp)
            Spacer(Modifier.height((20 * s).dp))
            NeoPanel(accent = Palette.safety, pressed = onResume) {
                Mono("계속하기", Modifier.padding(horizontal = (30 * s).dp, vertical = (13 * s).dp), size = (14 * s).sp, weight = FontWeight.Bold)
            }
            Spacer(Modifier.height((12 * s).dp))
            NeoPanel(pressed = onExit) {
                Mono("나가기", Modifier.padding(horizontal = (30 * s).dp, vertical = (13 * s).dp), size = (14 * s).sp, weight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Truncates toward zero rather than rounding: 2.999 gives 299, then "2.99", and -1.239 gives
 * "-1.23". Trailing zeros are not padded, so 2.0 prints "2.0".
 */
private fun fmt2(v: Double): String { val x = (v * 100).toInt() / 100.0; return x.toString() }
