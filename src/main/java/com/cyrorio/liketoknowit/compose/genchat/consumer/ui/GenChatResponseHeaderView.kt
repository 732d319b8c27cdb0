/*
 * Draws the header shown above a streaming chat reply: a cluster of three sparkle icons colored by
 * a rotating overlay, plus a stack of phase labels that build up while nothing has rendered yet.
 * GenChatResponseHeaderView keeps the current phase in remembered state. A LaunchedEffect keyed on
 * both inputs resets that phase and then, only while streaming with nothing rendered, steps it
 * forward on a timer. Recomposition turns the phase into visible labels and passes the streaming
 * flag to GenChatSparklesAnimationView, which picks between a spinning gradient and a solid tint.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrorio.liketoknowit.R
import kotlinx.coroutines.delay

/**
 * Three sparkle icons in a 50.dp box, tinted through a rotated overlay.
 * Active state: a sweep gradient spinning continuously.
 * Idle state: a solid tint that eases to a 90° rotation.
 */
@Composable
fun GenChatSparklesAnimationView(shouldAnimate: Boolean) {
    // The infinite transition is remembered on every composition, even when idle, so its slot
    // stays stable across state changes.
    val infinite = rememberInfiniteTransition(label = "SparklesRotation")

    // The angle comes from whichever branch is active: a looping 0 to 360 degree spin every
    // 2000ms, or a fixed 90 degree target.
    val animationAngle by if (shouldAnimate) {
        infinite.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(2000, easing = LinearEasing)),
            label = "RotationAngle"
        )
    } else {
        animateFloatAsState(
            targetValue = 90f,
            animationSpec = tween(300, easing = LinearEasing),
            label = "StopRotationAngle"
        )
    }

    // The first and last stops use the same color, so the seam where the sweep wraps from 360 back
    // to 0 degrees shows no visible edge.
    val sweepBrush = Brush.sweepGradient(
        0.0f to Color(0.8f, 0.94f, 0.82f),
        0.33f to Color(0.64f, 0.72f, 0.97f),
        0.67f to Color(0.62f, 0.58f, 1.0f),
        1.0f to Color(0.8f, 0.94f, 0.82f)
    )
    // This color matches the 0.67 stop of the sweep, so the idle tint is one of the colors seen
    // while spinning.
    val finishedBrush = SolidColor(Color(0.62f, 0.58f, 1.0f))

    // The overlay is drawn with SrcIn so it only colors the icons' pixels.
    Box(
        modifier = Modifier
            .size(50.dp)
            .graphicsLayer { alpha = 0.99f }
            .drawWithCache {
                // onDrawWithContent lets the overlay be drawn after the icons within the same draw
                // pass.
                onDrawWithContent {
                    // The icons must be drawn first so SrcIn has destination pixels to keep; the
                    // overlay alone would draw nothing.
                    drawContent()
                    withTransform(
                        {
                            // Rotating about the center spins the sweep gradient. With the solid
                            // brush the rotation has no visible effect.
                            rotate(animationAngle, pivot = center)
                        }
                    ) {
                        // drawRect with no size fills the whole 50.dp area, and SrcIn keeps only
                        // the parts that land on icon pixels.
                        drawRect(
                            brush = if (shouldAnimate) sweepBrush else finishedBrush,
                            blendMode = BlendMode.SrcIn
                        )
                    }
                }
            }
    ) {
        // The black tint only supplies an opaque shape, because the overlay replaces the color.
        Icon(
            painter = painterResource(R.drawable.ic_ai_star),
            contentDescription = null,
            modifier = Modifier
                .size(19.dp)
                .align(Alignment.TopEnd)
                .offset(x = (-3).dp, y = 3.dp),
            tint = Color.Black
        )
        Icon(
            painter = painterResource(R.drawable.ic_ai_star),
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .align(Alignment.BottomEnd)
                .offset(x = (-6).dp, y = (-6).dp),
            tint = Color.Black
        )
        // Only the largest star has a content description, so accessibility services announce the
        // cluster once.
        Icon(
            painter = painterResource(R.drawable.ic_ai_star),
            contentDescription = stringResource(R.string.gen_chat_thinking_sparkles_cd),
            modifier = Modifier
                .size(34.dp)
                .align(Alignment.CenterStart)
                .offset(x = 3.dp, y = 0.dp),
            tint = Color.Black
        )
    }
}

/**
 * Header above the streaming bubble. While no renderable text has arrived yet
 * ([isPreFirstRenderable]), shows the sparkles plus a stacked phase indicator;
 * otherwise shows only the static sparkles.
 *
 * **Phase cycle** — a linear THINKING → GATHERING → ALMOST_DONE advance driven by
 * `LaunchedEffect(isStreaming, isPreFirstRenderable)`, 800ms per step after an
 * initial 800ms wait. Each phase label fades between 0.5 and 1.0 alpha over 300ms
 * via [animateFloatAsState].
 *
 * The sparkles spin while [isStreaming] is true.
 */
@Composable
fun GenChatResponseHeaderView(
    isStreaming: Boolean,
    isPreFirstRenderable: Boolean,
    modifier: Modifier = Modifier
) {
    // Starts at IDLE, and the effect resets it to IDLE on each relaunch. No labels show until the
    // first step.
    var phase by remember { mutableStateOf(Phase.IDLE) }

    // Restarts whenever streaming or the empty-renderable state changes.
    LaunchedEffect(isStreaming, isPreFirstRenderable) {
        // Reset on every relaunch; only advance while streaming with nothing rendered yet.
        phase = Phase.IDLE
        // If the effect is not streaming, or if text has already rendered, the phase stays IDLE.
        if (!isStreaming || !isPreFirstRenderable) return@LaunchedEffect
        // The phase reaches THINKING at 800ms, GATHERING at 1600ms and ALMOST_DONE at 2400ms, then
        // holds there until a key changes.
        delay(800); phase = Phase.THINKING
        delay(800); phase = Phase.GATHERING
        delay(800); phase = Phase.ALMOST_DONE
    }

    Column(modifier = modifier.padding(vertical = 4.dp)) {
        // If nothing has rendered and the reply is not streaming, the phase is IDLE, so only still
        // sparkles appear.
        if (isPreFirstRenderable) {
            GenChatSparklesAnimationView(shouldAnimate = isStreaming)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The labels accumulate: each one stays visible once its phase is reached. At
                // GATHERING, for example, THINKING sits at 0.5 alpha and GATHERING at 1.0.
                if (phase == Phase.THINKING || phase == Phase.GATHERING || phase == Phase.ALMOST_DONE) {
                    // The state is created when the label first appears, so it starts at its
                    // target of 1f with no fade-in. The 300ms tween runs only when a later phase
                    // lowers it to 0.5.
                    val alpha by animateFloatAsState(
                        targetValue = if (phase == Phase.THINKING) 1f else 0.5f,
                        animationSpec = tween(300),
                        label = "thinkingAlpha"
                    )
                    Text(
                        text = stringResource(R.string.gen_chat_phase_thinking),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        modifier = Modifier.alpha(alpha)
                    )
                }
                if (phase == Phase.GATHERING || phase == Phase.ALMOST_DONE) {
                    val alpha by animateFloatAsState(
                        targetValue = if (phase == Phase.GATHERING) 1f else 0.5f,
                        animationSpec = tween(300),
                        label = "gatheringAlpha"
                    )
                    Text(
                        text = stringResource(R.string.gen_chat_phase_gathering),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        modifier = Modifier.alpha(alpha)
                    )
                }
                // The target is always 1f, so this label never changes alpha once shown.
                if (phase == Phase.ALMOST_DONE) {
                    val alpha by animateFloatAsState(
                        targetValue = 1f,
                        animationSpec = tween(300),
                        label = "almostDoneAlpha"
                    )
                    Text(
                        text = stringResource(R.string.gen_chat_phase_almost_done),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        modifier = Modifier.alpha(alpha)
                    )
                }
            }
        } else {
            // After renderable text arrives, the header keeps only the sparkles, in their
            // non-spinning state.
            GenChatSparklesAnimationView(shouldAnimate = false)
        }
    }
}
