/*
 * Shows a Material3 alert dialog with one to three buttons by attaching a ComposeView to the
 * current activity's content root, rather than opening a separate dialog window. Constructing the
 * class does all the work: init resolves a FragmentActivity and then, on the main dispatcher, adds
 * a full-size ComposeView that renders AlertDialogComposable. The openDialog state is shared by
 * the composition and by dismiss, which sets it to false and detaches the view. Each button click
 * runs its callback and then dismisses. ConfirmButton arranges the buttons according to which
 * optional texts are present, and getButtonColor tints the one that matches highlightButton.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.app.KotlinExtensions.getActivity
import com.cyrorio.liketoknowit.app.KotlinExtensions.initCap
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.theme.defaultTextStyle
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.largerTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

/**
 * There is no show method, because creating an instance is what schedules the dialog. runOnRight,
 * message and rightButtonText are required, while the left and middle buttons appear only when
 * their text is non-null.
 */
class YesNoMaybeDialog(
    val context: Context,
    val runOnLeft: () -> Unit = {},
    val runOnRight: () -> Unit,
    val runOnMiddle: () -> Unit = {},
    val title: String? = null,
    val message: String,
    val leftButtonText: String? = null,
    val rightButtonText: String,
    val middleButtonText: String? = null,
    val canceledOnTouchOutside: Boolean = false,
    val highlightButton: HighlightButton = HighlightButton.NONE,
    val openDialog: MutableState<Boolean> = mutableStateOf(true)
) : KoinComponent {
    // Set once in init. It is null when neither the latest activity nor the context yields a
    // FragmentActivity, and in that case nothing is shown and dismiss only clears openDialog.
    private var activity: FragmentActivity?
    private var dialog: ComposeView? = null

    init {
        // latestActivity takes precedence over the passed context, and the safe cast turns any
        // other kind of activity into null.
        activity = (RsApplication.appBase.latestActivity ?: context.getActivity()) as? FragmentActivity
        if (activity is FragmentActivity) {
            (activity as FragmentActivity).lifecycleScope.launch (AndroidUiDispatcher.Main){
                // android.R.id.content is the activity's content frame, so adding a child to it
                // overlays the dialog on the current screen.
                val rootView = (activity as FragmentActivity).findViewById<View>(android.R.id.content)
                if (rootView is ViewGroup) {
                    val composeView = ComposeView((activity as FragmentActivity)).apply {
                        setContent {
                            AlertDialogComposable()
                        }
                    }
                    // MATCH_PARENT in both directions makes the host view span the whole content
                    // area.
                    rootView.addView(
                        composeView,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                    // This is assigned only after the view is attached. A dismiss that runs before
                    // this coroutine finishes finds null and returns after clearing openDialog, so
                    // the composable later renders nothing.
                    dialog = composeView
                }
            }
        }
    }

    // The matching button gets red500 for both its content color and its text. With
    // HighlightButton.NONE, none of the LEFT, MIDDLE or RIGHT buttons built here matches, so all
    // of them use TextColors.stronger.
    private fun getButtonColor(button: HighlightButton): Color {
        return if (button == highlightButton) com.galnerel.runway.foundations.System.red500 else TextColors.stronger
    }

    // openDialog is cleared first, which hides the AlertDialog even when no view was attached. The
    // view is then removed from the same content root it was added to.
    fun dismiss () {
        openDialog.value = false
        val closeView = dialog ?: return
        val rootView = activity?.findViewById<View>(android.R.id.content)
        if (rootView is ViewGroup) {
            rootView.removeView(closeView)
        }
    }

    // count is remembered without keys, so it is fixed at the first composition. For example, left
    // plus right gives 2, and all three buttons give 3.
    @Composable
    internal fun AlertDialogComposable(
    ) {
        // The right button is always shown; left and middle are optional
        val count = remember { 1 +
                (if (leftButtonText != null) 1 else 0) +
                (if (middleButtonText != null) 1 else 0) }
        if (openDialog.value) {
            AlertDialog(
                onDismissRequest = {
                    if (canceledOnTouchOutside) {
                        // A back press or an outside tap closes the dialog only when
                        // canceledOnTouchOutside is true; otherwise the user must choose a button.
                        dismiss()
                    }
                },
                confirmButton = {
                    ConfirmButton(count)
                },
                modifier = Modifier.border(
                    width = 1.dp,
                    color = RunwayColors.baseGreyBlue100,
                    shape = RoundedCornerShape(28.dp)
                ).UiTracking("dia_$title"),
                icon = {},
                title = {
                    Text(
                        modifier = Modifier.UiTracking("lbl_title"),
                        text = title ?: "",
                        style = ltkThemeTypography.titleMedium.mergeFontSize(largerTitleSize)
                    )
                },
                text = {
                    Text(
                        modifier = Modifier.UiTracking("lbl_message"),
                        text= message,
                        style = defaultTextStyle().mergeFontSize(defaultTitleSize)
                    )
                },
                containerColor = RunwayColors.baseWhite
            )
        }
    }

    // Trace of the layout: right only gives one row; left plus right gives "left, gap, right";
    // middle plus right gives "middle, gap, right"; all three give "left, gap, middle" with right
    // alone on a second row.
    @Composable
    private fun ConfirmButton(numberOfButtons: Int) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row (
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                if (leftButtonText != null) {
                    ShowButton(
                        ButtonVM(
                            testTag = "btn_left",
                            HighlightButton.LEFT,
                            leftButtonText,
                            runOnLeft
                        )
                    )
                    // A present left button means count is at least 2, so this gap before the next
                    // button is always added.
                    if (numberOfButtons > 1) {
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
                if (middleButtonText != null) {
                    ShowButton(
                        ButtonVM(
                            testTag = "btn_middle",
                            HighlightButton.MIDDLE,
                            middleButtonText,
                            runOnMiddle
                        )
                    )
                    // A count of 2 here means middle and right share the row. With all three
                    // buttons, right moves down, so the middle button needs no trailing gap.
                    if (numberOfButtons == 2) {
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                }
                // The right button stays in the first row unless both optional buttons are
                // present.
                if (!(middleButtonText != null && leftButtonText != null)) {
                    ShowButton(
                        ButtonVM(
                            testTag = "btn_right",
                            HighlightButton.RIGHT,
                            rightButtonText,
                            runOnRight
                        )
                    )
                }
            }
            // With all three buttons, the right one moves to its own row
            if (middleButtonText != null && leftButtonText != null) {
                Row (
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    ShowButton(
                        ButtonVM(
                            testTag = "btn_right",
                            HighlightButton.RIGHT,
                            rightButtonText,
                            runOnRight
                        )
                    )
                }
            }
        }
    }

    // weight(0.5f) gives the two buttons in a two-button row equal shares, and a lone weighted
    // button takes the row's remaining width.
    @Composable
    private fun RowScope.ShowButton(vm: ButtonVM) {
        // onClick runs the caller's callback before dismiss, so the callback executes while the
        // dialog view is still attached.
        Button(
            modifier = Modifier.weight(0.5f)
                .border(
                    width = 1.dp,
                    color = RunwayColors.baseGreyBlue100,
                    shape = RoundedCornerShape(6.dp)
                )
                .UiTracking("btn_${vm.testTag}"),
            colors = ButtonDefaults.buttonColors(
                containerColor = RunwayColors.baseWhite,
                contentColor = getButtonColor(vm.button)
            ),
            onClick = {
                vm.onClick()
                dismiss()
            },
            shape = RoundedCornerShape(6.dp),
            content = {
                Text(
                    text = vm.buttonText.initCap(),
                    modifier = Modifier.UiTracking("txt_${vm.testTag}"),
                    style = defaultTextStyle()
                        .mergeColor(getButtonColor(vm.button))
                        .mergeFontSize(defaultTitleSize)
                )
            }
        )
    }

    // Groups the test tag, the highlight identity, the label and the callback. The tag also builds
    // the tracking ids, so "btn_left" yields "btn_btn_left" and "txt_btn_left".
    private class ButtonVM(
        val testTag: String,
        val button: HighlightButton,
        val buttonText: String,
        val onClick: () -> Unit
    )
}
