/*
 * Draws the game's shared neon look in Compose: an animated backdrop, two button styles, the rules
 * dialog with its booster icons, and a few shared panel styling values. NeonBackdrop paints one
 * Canvas from back to front (gradient, glows, stars, perspective grid, orbs, spoke web), and its
 * only animated input is one pulse value that drives star brightness and orb size. RulesDialog is
 * assembled from the private RuleRow, SectionTitle and BoosterRuleRow helpers; BoosterRuleRow
 * reuses the public BoosterIcon, and the dialog closes through a NeonButton. OrbColor.accentColor
 * maps each orb colour to a theme colour.
 */
package com.pelrofen.neonweb.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.pelrofen.neonweb.game.BoosterType
import com.pelrofen.neonweb.game.OrbColor
import com.pelrofen.neonweb.ui.theme.NeonAmber
import com.pelrofen.neonweb.ui.theme.NeonCyan
import com.pelrofen.neonweb.ui.theme.NeonInk
import com.pelrofen.neonweb.ui.theme.NeonLime
import com.pelrofen.neonweb.ui.theme.NeonMagenta
import com.pelrofen.neonweb.ui.theme.NeonMuted
import com.pelrofen.neonweb.ui.theme.NeonPanel
import com.pelrofen.neonweb.ui.theme.NeonViolet
import com.pelrofen.neonweb.ui.theme.NeonVoid

import kotlin.random.Random

/**
 * This is a when expression on an enum, so it must cover every OrbColor value; adding a value to
 * OrbColor stops this from compiling until it gets a colour here.
 */
fun OrbColor.accentColor(): Color = when (this) {
    OrbColor.CYAN -> NeonCyan
    OrbColor.MAGENTA -> NeonMagenta
    OrbColor.LIME -> NeonLime
    OrbColor.AMBER -> NeonAmber
    OrbColor.VIOLET -> NeonViolet
}

/**
 * Everything is drawn in one Canvas, so draw order is paint order: each later layer covers the
 * earlier ones. The intensity factor only scales the alpha of the two corner glows, the grid lines
 * and the two outer orb halos; the base gradient, stars, orb cores and the spoke web ignore it.
 */
@Composable
fun NeonBackdrop(
    modifier: Modifier = Modifier,
    intensity: Float = 1f,
) {
    val transition = rememberInfiniteTransition(label = "backdrop")
    // Swings between 0.72 and 1 over 3.6 s and then back, so one full cycle lasts 7.2 s; reading
    // pulse.value inside the Canvas redraws the Canvas every frame.
    val pulse = transition.animateFloat(
        initialValue = 0.72f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(3_600, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse",
    )

    // The fixed seed with remember gives the same 52 stars on every launch and recomposition. x
    // covers the whole width, y only the top 70% of the height, radius falls in 0.5 to 2 px and
    // base alpha in 0.08 to 0.40.
    val stars = remember {
        val random = Random(17)
        List(52) {
            Star(
                x = random.nextFloat(),
                y = random.nextFloat() * 0.7f,
                radius = random.nextFloat() * 1.5f + 0.5f,
                alpha = random.nextFloat() * 0.32f + 0.08f,
            )
        }
    }

    // Base layer: a vertical gradient through three colours, drawn over the full canvas before
    // anything else.
    Canvas(modifier = modifier.fillMaxSize()) {
        drawRect(
            Brush.verticalGradient(
                colors = listOf(
                    NeonVoid,
                    Color(0xFF11072C),
                    Color(0xFF040A17),
                ),
            ),
        )

        // Each glow uses the same centre and radius for the gradient and the circle, so the colour
        // fades to transparent exactly at the circle's edge. Both radii come from the width, so
        // the glows stay round on any aspect ratio.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    NeonMagenta.copy(alpha = 0.14f * intensity),
                    Color.Transparent,
                ),
                center = Offset(size.width * 0.86f, size.height * 0.16f),
                radius = size.width * 0.78f,
            ),
            radius = size.width * 0.78f,
            center = Offset(size.width * 0.86f, size.height * 0.16f),
        )

        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    NeonCyan.copy(alpha = 0.11f * intensity),
                    Color.Transparent,
                ),
                center = Offset(size.width * 0.08f, size.height * 0.45f),
                radius = size.width * 0.68f,
            ),
            radius = size.width * 0.68f,
            center = Offset(size.width * 0.08f, size.height * 0.45f),
        )

        // Stars twinkle only slightly: the factor 0.72 + pulse * 0.28 runs from about 0.92 at
        // pulse 0.72 up to 1.0 at pulse 1.
        stars.forEach { star ->
            drawCircle(
                color = Color.White.copy(
                    alpha = star.alpha * (0.72f + pulse.value * 0.28f),
                ),
                radius = star.radius,
                center = Offset(star.x * size.width, star.y * size.height),
            )
        }

        // Perspective grid: horizontal lines get denser towards the horizon.
        val horizonY = size.height * 0.62f
        val gridColor = NeonViolet.copy(alpha = 0.10f * intensity)
        repeat(10) { row ->
            val progress = row / 9f
            // Squaring progress bunches the lines near the horizon. With height 1000 the horizon
            // is at 620, so row 3 (progress 1/3) lands at 620 + 380 * 0.111 ≈ 662 while row 9
            // reaches the bottom edge.
            val y = horizonY + (size.height - horizonY) * (progress * progress)
            drawLine(
                color = gridColor,
                start = Offset(0f, y),
                end = Offset(size.width, y),
                strokeWidth = 1f,
            )
        }

        val centerX = size.width / 2f
        // column - 8 runs from -8 to 8, so column 8 is a vertical line through the centre and the
        // others fan out symmetrically. Each step adds width / 7 at the bottom, so the outer lines
        // end past the screen edges: at width 700 they end at x = 350 ± 800.
        repeat(17) { column ->
            val spread = (column - 8) * size.width / 7f
            drawLine(
                color = gridColor,
                start = Offset(centerX, horizonY),
                end = Offset(centerX + spread, size.height),
                strokeWidth = 1f,
            )
        }

        // Three decorative orbs at fixed fractions of the canvas, each drawn as two soft halos
        // plus a shaded core.
        listOf(
            Pair(Offset(size.width * 0.12f, size.height * 0.18f), NeonCyan),
            Pair(Offset(size.width * 0.90f, size.height * 0.42f), NeonMagenta),
            Pair(Offset(size.width * 0.18f, size.height * 0.78f), NeonViolet),
        ).forEachIndexed { index, (center, tint) ->
            val scale = 0.84f + pulse.value * 0.16f
            // The pulse scales the radius by 0.955 to 1.0, and each later orb is 2 dp larger: at
            // full pulse the radii are 24, 26 and 28 dp.
            val adjustedRadius = 24.dp.toPx() * scale + index * 2.dp.toPx()

            drawCircle(
                color = tint.copy(alpha = 0.035f * intensity),
                radius = adjustedRadius * 2.4f,
                center = center,
            )
            drawCircle(
                color = tint.copy(alpha = 0.08f * intensity),
                radius = adjustedRadius * 1.45f,
                center = center,
            )
            // The gradient centre is shifted up and left of the circle centre to place a highlight
            // there. The gradient spans adjustedRadius while the circle is only 0.52 of that, so
            // mostly the white-to-tint half of the three evenly spaced stops is visible.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color.White.copy(alpha = 0.9f),
                        tint,
                        tint.copy(alpha = 0.1f),
                    ),
                    center = center + Offset(-adjustedRadius * 0.18f, -adjustedRadius * 0.22f),
                    radius = adjustedRadius,
                ),
                radius = adjustedRadius * 0.52f,
                center = center,
            )
        }

        // Faint hexagonal web of spokes around a board-like hub.
        val boardCenter = Offset(size.width * 0.82f, size.height * 0.30f)
        // Six spokes at 60° steps, rotated by 8° from the axis. Both offsets use the width, so the
        // spoke ends lie on a circle of radius 0.19 * width around the hub. Canvas y grows
        // downward, so positive sines point below the hub.
        repeat(6) { index ->
            val angle = Math.toRadians(60.0 * index + 8.0)
            val ringCenter = Offset(
                x = boardCenter.x + kotlin.math.cos(angle).toFloat() * size.width * 0.19f,
                y = boardCenter.y + kotlin.math.sin(angle).toFloat() * size.width * 0.19f,
            )
            drawLine(
                color = NeonMagenta.copy(alpha = 0.11f),
                start = boardCenter,
                end = ringCenter,
                strokeWidth = 1.2f.dp.toPx(),
            )
            drawCircle(
                color = NeonMagenta.copy(alpha = 0.16f),
                radius = 2.2f.dp.toPx(),
                center = ringCenter,
            )
        }
    }
}

/**
 * The clip comes before the background so the gradient takes the rounded shape; the border is
 * given the same shape separately. padding is last, so it only insets the text and the whole 58 dp
 * box stays the click target. When disabled, the gradient, border and text are only dimmed, and
 * enabled is also passed to uiClickable.
 */
@Composable
fun NeonButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = NeonCyan,
    enabled: Boolean = true,
) {
    val shape = RoundedCornerShape(18.dp)

    Box(
        modifier = modifier
            .height(58.dp)
            .clip(shape)
            .background(
                Brush.horizontalGradient(
                    listOf(
                        accent.copy(alpha = if (enabled) 0.29f else 0.08f),
                        NeonMagenta.copy(alpha = if (enabled) 0.16f else 0.05f),
                    ),
                ),
            )
            .border(BorderStroke(1.dp, accent.copy(alpha = if (enabled) 0.80f else 0.22f)), shape)
            .uiClickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = if (enabled) Color.White else NeonMuted,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * A fixed 44 dp square that shows a short label in the accent colour; unlike NeonButton it has no
 * enabled parameter.
 */
@Composable
fun NeonRoundButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = NeonCyan,
) {
    val shape = RoundedCornerShape(14.dp)

    Box(
        modifier = modifier
            .size(44.dp)
            .clip(shape)
            .background(NeonInk.copy(alpha = 0.92f))
            .border(1.dp, accent.copy(alpha = 0.45f), shape)
            .uiClickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = accent,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Both the dialog's dismiss request and the bottom button call onDismiss, so the caller owns the
 * visible state and must stop showing the dialog in that callback.
 */
@Composable
fun RulesDialog(
    onDismiss: () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
    ) {
        // heightIn comes before verticalScroll, so the visible area is capped at 430 dp while the
        // content inside is measured at full height and scrolls when it is taller.
        Surface(
            modifier = Modifier
                .heightIn(max = 430.dp)
                .verticalScroll(rememberScrollState()),
            shape = RoundedCornerShape(28.dp),
            color = NeonPanel,
            border = BorderStroke(1.dp, NeonCyan.copy(alpha = 0.42f)),
        ) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    text = "КАК ИГРАТЬ",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    text = "Цель — набрать нужное число очков, пока не закончились ходы.",
                    color = NeonMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
                RuleRow(
                    number = "01",
                    text = "Веди палец по шарикам одного цвета. Можно перейти в соседнюю соту или перепрыгнуть через одну пустую.",
                    accent = NeonCyan,
                )
                RuleRow(
                    number = "02",
                    text = "Отпусти палец на цепи из 3 шариков или больше — они лопнут. Чем длиннее цепь, тем больше очков.",
                    accent = NeonCyan,
                )
                RuleRow(
                    number = "03",
                    text = "После соединения остаётся светящаяся нить. Новые соединения не могут проходить сквозь неё, поэтому планируй путь заранее.",
                    accent = NeonMagenta,
                )
                RuleRow(
                    number = "04",
                    text = "Цепь из 4+ шариков заряжает энергию. Заполни шкалу полностью — получишь дополнительный ход.",
                    accent = NeonLime,
                )
                RuleRow(
                    number = "05",
                    text = "Камни — обычные препятствия. Их нельзя соединять или взрывать, поэтому обходи их стороной.",
                    accent = NeonMuted,
                )
                // A highlighted box with an amber tint and border that sets the sticky-orb
                // explanation apart from the numbered rules.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(NeonAmber.copy(alpha = 0.08f))
                        .border(1.dp, NeonAmber.copy(alpha = 0.28f), RoundedCornerShape(18.dp))
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Text(
                        text = "ЧТО ТАКОЕ ЛИПКИЙ ШАРИК?",
                        color = NeonAmber,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = 11.sp,
                        ),
                    )
                    Text(
                        text = "Если шарик падает сверху и задевает твою паутину, он прилипает и застревает. " +
                            "Сам он больше не упадёт. Взорви шарики рядом с ним — и липкий шарик освободится.",
                        color = Color.White.copy(alpha = 0.86f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                SectionTitle("БУСТЕРЫ")
                // Each booster row pairs a BoosterType with its title, description and accent;
                // that BoosterType picks the icon shape drawn by BoosterIcon.
                BoosterRuleRow(
                    type = BoosterType.SCISSORS,
                    title = "Кусачки",
                    description = "Нажми на кусачки, затем коснись светящейся нити. Нить исчезнет, и через это место снова можно будет соединять шарики.",
                    accent = NeonCyan,
                )
                BoosterRuleRow(
                    type = BoosterType.PAINT,
                    title = "Краска",
                    description = "Нажми на краску, затем коснись шарика. Он сменит цвет на следующий. Пригодится, когда не хватает шарика нужного цвета.",
                    accent = NeonLime,
                )
                BoosterRuleRow(
                    type = BoosterType.BOMB,
                    title = "Бомба",
                    description = "Нажми на бомбу, затем коснись соты. Шарики в ней и вокруг неё взорвутся. Камни останутся на месте.",
                    accent = NeonAmber,
                )
                Text(
                    text = "На каждом уровне есть по одному бустеру. Используй их, когда поле уже запуталось.",
                    color = NeonMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The symbol in place of a number shows that RuleRow accepts any short marker
                // string, not only digits.
                RuleRow(
                    number = "✦",
                    text = "Если не видишь ход, нажми «Подсказать ход». Игра подсветит подходящую цепь, но выполнить её нужно самому. На уровне доступно 3 бесплатные подсказки.",
                    accent = NeonAmber,
                )
                Spacer(modifier = Modifier.height(2.dp))
                NeonButton(
                    text = "ПОНЯТНО",
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    accent = NeonCyan,
                )
            }
        }
    }
}

/**
 * The marker and the text sit side by side with top alignment, so a text that wraps over several
 * lines keeps its marker next to the first line.
 */
@Composable
private fun RuleRow(
    number: String,
    text: String,
    accent: Color,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = number,
            color = accent,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = text,
            color = Color.White.copy(alpha = 0.86f),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        color = Color.White,
        style = MaterialTheme.typography.titleMedium,
    )
}

/**
 * The icon sits in a 38 dp tinted tile with a matching border; the title and description are
 * stacked to its right.
 */
@Composable
private fun BoosterRuleRow(
    type: BoosterType,
    title: String,
    description: String,
    accent: Color,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(accent.copy(alpha = 0.10f))
                .border(1.dp, accent.copy(alpha = 0.28f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The 22 dp size set here comes before BoosterIcon's own size(24.dp) in the chain, and
            // the earlier size wins, so the icon draws at 22 dp inside the tile.
            BoosterIcon(
                type = type,
                color = accent,
                modifier = Modifier.size(22.dp),
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(
                text = title,
                color = accent,
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                text = description,
                color = Color.White.copy(alpha = 0.82f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * All coordinates are fractions of the canvas width and height, so the shapes scale with the size
 * given through the modifier. Stroke widths are fixed in dp and do not scale.
 */
@Composable
fun BoosterIcon(
    type: BoosterType,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Canvas(modifier = modifier.size(24.dp)) {
        val w = size.width
        val h = size.height
        val stroke = 1.8f.dp.toPx()
        val strokeStyle = Stroke(width = stroke, cap = StrokeCap.Round)

        when (type) {
            BoosterType.SCISSORS -> {
                // Two crossing blades from the top corners, each ending at a small ring that forms
                // a handle near the bottom.
                drawLine(color, Offset(w * 0.26f, h * 0.2f), Offset(w * 0.68f, h * 0.76f), stroke, StrokeCap.Round)
                drawLine(color, Offset(w * 0.74f, h * 0.2f), Offset(w * 0.32f, h * 0.76f), stroke, StrokeCap.Round)
                drawCircle(color, radius = w * 0.09f, center = Offset(w * 0.24f, h * 0.8f), style = Stroke(1.4f.dp.toPx()))
                drawCircle(color, radius = w * 0.09f, center = Offset(w * 0.76f, h * 0.8f), style = Stroke(1.4f.dp.toPx()))
            }
            BoosterType.PAINT -> {
                // Two mirrored cubic curves around x = 0.5 form a drop that is pointed at the top
                // and rounded at the bottom. It is filled at 24% alpha first and then outlined, so
                // the outline stays on top.
                val brush = Path().apply {
                    moveTo(w * 0.50f, h * 0.12f)
                    cubicTo(w * 0.78f, h * 0.46f, w * 0.76f, h * 0.72f, w * 0.50f, h * 0.84f)
                    cubicTo(w * 0.24f, h * 0.72f, w * 0.22f, h * 0.46f, w * 0.50f, h * 0.12f)
                    close()
                }
                drawPath(brush, color = color.copy(alpha = 0.24f))
                drawPath(brush, color = color, style = strokeStyle)
                drawCircle(
                    color = Color.White.copy(alpha = 0.82f),
                    radius = w * 0.05f,
                    center = Offset(w * 0.57f, h * 0.48f),
                )
            }
            BoosterType.BOMB -> {
                drawCircle(
                    color = color.copy(alpha = 0.16f),
                    radius = w * 0.30f,
                    center = Offset(w * 0.48f, h * 0.58f),
                )
                // Same circle as the fill above, drawn again as an outline so the body has a faint
                // inside and a solid edge.
                drawCircle(
                    color = color,
                    radius = w * 0.30f,
                    center = Offset(w * 0.48f, h * 0.58f),
                    style = strokeStyle,
                )
                // The fuse starts at the body's upper right and curves up to the point where the
                // spark dot sits.
                val fuse = Path().apply {
                    moveTo(w * 0.62f, h * 0.32f)
                    cubicTo(w * 0.78f, h * 0.18f, w * 0.88f, h * 0.28f, w * 0.82f, h * 0.10f)
                }
                drawPath(fuse, color = color, style = strokeStyle)
                // The spark is always NeonAmber, whatever colour the icon is given.
                drawCircle(color = NeonAmber, radius = w * 0.06f, center = Offset(w * 0.83f, h * 0.09f))
            }
        }
    }
}

/**
 * Top-level styling values built once; the corner radius matches the 28 dp used for the rules
 * dialog surface.
 */
val PanelShape = RoundedCornerShape(28.dp)
val NeonPanelBorder = BorderStroke(1.dp, NeonCyan.copy(alpha = 0.18f))
/**
 * Runs from NeonInk at 96% alpha at the top to NeonVoid at 92% at the bottom, so a little of what
 * lies behind shows through.
 */
val PanelBrush = Brush.verticalGradient(
    listOf(
        NeonInk.copy(alpha = 0.96f),
        NeonVoid.copy(alpha = 0.92f),
    ),
)
