/*
 * Renders the screen for creating or editing a shop profile, with all of its state held on
 * EditProfileScreenVM. On entry it asks the view model to load the profile and the account users,
 * and then either to load profile users or to build a contributors list. A skeleton covers the
 * content until the view model reports the content ready and the reveal marked complete, with a
 * minimum and a maximum wait timer. Photo-picker results are written back to the view model, and
 * the cover and avatar sections prefer these local picks over remote URLs. Save results and
 * display-name errors are consumed once from the view model, and each section composable reads and
 * writes the same view model fields directly.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.System
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.backstacks.Backstack
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.menutab.events.RefreshMenuEvent
import com.cyrorio.liketoknowit.utilities.MainBus
import kotlinx.coroutines.delay

/**
 * Upper bound in milliseconds on how long the skeleton may stay up before the reveal is forced to
 * complete, even if the content is not ready.
 */
private const val EditProfileInitialRevealMaxMs = 8000L
/**
 * Lower bound in milliseconds: once the content is ready, the skeleton is held this long before
 * the reveal is marked complete, so a fast load does not flash the skeleton.
 */
private const val EditProfileInitialRevealMinMs = 300L

/**
 * The derivedStateOf blocks and the LaunchedEffect keys below only react to view model changes
 * that are backed by Compose snapshot state.
 */
@Composable
fun EditProfileScreen(vm: EditProfileScreenVM) {

    // Captured for the toasts and passed to checkDisplayNameAndSave from the Save action.
    val context = LocalContext.current

    // skeleton stays until the content is ready and the reveal has been marked complete
    val initialRevealReady by remember { derivedStateOf { vm.isInitialEditProfileRevealContentReady() } }
    // True when either flag is false. For example, ready=true and complete=false shows the
    // skeleton; after the minimum delay marks it complete, this turns false and Crossfade fades in
    // the content.
    val showInitialSkeleton by remember {
        derivedStateOf { !vm.isInitialEditProfileRevealComplete || !initialRevealReady }
    }

    // Avatar picker
    val avatarLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        if (uri != null) {
            // A null uri means the picker was cancelled, so an earlier pick is kept. AvatarSection
            // reads only the Uri; the string copy is stored on the view model next to it.
            vm.avatarLocalUri = uri
            vm.avatarLocalPath = uri.toString()
        }
    }

    // Background picker
    val backgroundLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        if (uri != null) {
            // Same as the avatar picker; CoverImageSection reads backgroundLocalUri ahead of
            // backgroundUrl.
            vm.backgroundLocalUri = uri
            vm.backgroundLocalPath = uri.toString()
        }
    }

    // Trigger profile data load & accounts list fetch on entry, then conditionally load users.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the screen enters composition. It restarts
        // only if the screen leaves composition and comes back.
        vm.loadProfile()
        // The branch is chosen by isCreating at the moment the callback fires: editing loads the
        // existing profile users, while creating builds the contributors list locally.
        vm.loadAccountUsers {
            // Once we have account users, either load profile users (edit) or build creating list
            if (!vm.isCreating) vm.loadProfileUsers() else vm.buildContributorsList()
        }
    }

    // Relaunched each time initialRevealReady flips. A flip during the delay cancels the pending
    // wait.
    LaunchedEffect(initialRevealReady) {
        // Returns early unless the content just became ready and the reveal is not yet complete,
        // so the minimum delay only runs on that transition.
        if (!initialRevealReady || vm.isInitialEditProfileRevealComplete) return@LaunchedEffect
        // keep the skeleton up for at least the minimum reveal time
        delay(EditProfileInitialRevealMinMs)
        // Readiness is checked again directly on the view model, because the key captured at
        // launch may be stale after the 300 ms wait.
        if (vm.isInitialEditProfileRevealContentReady()) {
            vm.markInitialEditProfileRevealComplete()
        }
    }

    // Keyed on showInitialSkeleton, so the timer starts whenever the skeleton becomes visible. It
    // is cancelled when the skeleton hides, because a key change cancels the running coroutine.
    LaunchedEffect(showInitialSkeleton) {
        if (!showInitialSkeleton) return@LaunchedEffect
        // reveal anyway once the maximum wait has passed
        delay(EditProfileInitialRevealMaxMs)
        // This sets only the complete flag. By the expression for showInitialSkeleton, the
        // skeleton still stays until initialRevealReady is true as well.
        vm.markInitialEditProfileRevealComplete()
    }

    // Save result handling
    val saveResult = vm.saveResult
    LaunchedEffect(saveResult) {
        // Reads vm.saveResult again instead of the captured key, so it acts on the latest value.
        when (val result = vm.saveResult) {
            is SaveResult.Success -> {
                // The refresh event is posted before navigating back. saveResult is not cleared on
                // success, because the screen leaves.
                MainBus.sBus.post(RefreshMenuEvent(true))
                Backstack.onAppBack()
            }
            is SaveResult.Error -> {
                // messageResId is a string resource id resolved through the captured context.
                Toast.makeText(context, context.getString(result.messageResId), Toast.LENGTH_LONG).show()
                // Resetting to null means a later identical error still changes the key from null
                // and re-triggers this effect.
                vm.saveResult = null // clear after showing
            }
            else -> {}
        }
    }

    // Same consume-once pattern as saveResult; the value is a string resource id.
    val displayNameError = vm.displayNameError
    LaunchedEffect(displayNameError) {
        val error = vm.displayNameError
        if (error != null) {
            Toast.makeText(context, context.getString(error), Toast.LENGTH_LONG).show()
            // Cleared so that the next error, even the same id, fires the toast again.
            vm.displayNameError = null
        }
    }

    // Back handler; disabled, so system back is not intercepted here
    BackHandler(enabled = false) {
        // handleBack returns false when the view model does not consume the back press, and only
        // then does the app navigate back. This matches the Cancel text in the top bar.
        if (!vm.handleBack()) {
            Backstack.onAppBack()
        }
    }

    // Discard confirmation dialog
    if (vm.showDiscardDialog) {
        // Tapping outside the dialog or pressing Cancel only hides it. Discard calls
        // confirmDiscard and then leaves the screen.
        AlertDialog(
            onDismissRequest = { vm.showDiscardDialog = false },
            confirmButton = {
                LTKButton(
                    text = stringResource(R.string.discard),
                    style = LTKButtonStyle.Destructive,
                    onClick = { vm.confirmDiscard(); Backstack.onAppBack() },
                )
            },
            dismissButton = {
                LTKButton(
                    text = stringResource(R.string.cancel),
                    style = LTKButtonStyle.Text,
                    onClick = { vm.showDiscardDialog = false },
                )
            },
            text = {
            }
        )
    }

    // Only the Scaffold is inside LtkTheme; the discard dialog above and the About You sheet below
    // are composed outside it.
    LtkTheme {
        // Save is enabled and drawn red only while isDirty is true and isSaving is false, so a
        // second tap during a save does nothing.
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = {
                        Text(
                            if (vm.isCreating) stringResource(R.string.create_shop)
                            else stringResource(R.string.edit_shop),
                            style = RunwayTypography.heading4,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false
                        )
                    },
                    navigationIcon = {
                        Text(
                            text = stringResource(R.string.cancel),
                            style = RunwayTypography.body2,
                            color = TextColors.stronger,
                            modifier = Modifier
                                .clickable { if (!vm.handleBack()) Backstack.onAppBack() }
                                .padding(horizontal = 12.dp)
                        )
                    },
                    actions = {
                        Text(
                            text = stringResource(R.string.save),
                            style = RunwayTypography.body2,
                            color = if (vm.isDirty && !vm.isSaving) System.red500 else TextColors.weak,
                            modifier = Modifier
                                .clickable(enabled = vm.isDirty && !vm.isSaving) { vm.checkDisplayNameAndSave(context) }
                                .padding(horizontal = 12.dp)
                        )
                    }
                )
            }
        ) { innerPadding ->
            Crossfade(
                targetState = showInitialSkeleton,
                animationSpec = tween(durationMillis = 220),
                label = "edit_profile_initial_reveal"
            ) { showSkeleton ->
                if (showSkeleton) {
                    // The skeleton receives the same innerPadding as the real content, so both sit
                    // below the top bar; Crossfade blends the two over 220 ms.
                    EditProfileInitialSkeleton(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding)
                    )
                } else {
                    // A single scrolling column holds the sections in a fixed order, separated by
                    // dividers.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(innerPadding)
                            .background(RunwayColors.baseWhite)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // show saving indicator if saving
                        if (vm.isSaving) {
                            // The indicator overrides the Box's TopStart alignment with
                            // align(Center); the 20 dp spinner sits in a 4 dp tall Box.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(4.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(20.dp).align(Alignment.Center), strokeWidth = 2.dp)
                            }
                        }

                        // Opens the system picker for images only; the result arrives in the
                        // backgroundLauncher callback above.
                        CoverImageSection(vm, onPickImage = {
                            backgroundLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        })

                        // The result of this picker arrives in the avatarLauncher callback, which
                        // sets avatarLocalUri.
                        AvatarSection(vm, onPickImage = {
                            avatarLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        })

                        HorizontalDivider(color = RunwayColors.baseGreyBlue50)

                        DisplayNameSection(vm)

                        HorizontalDivider(color = RunwayColors.baseGreyBlue50)

                        AboutYouSection(vm)

                        HorizontalDivider(color = RunwayColors.baseGreyBlue50)

                        // Lists the contributors with a switch each; toggling is done by list
                        // index.
                        ContributorsSection(vm)
                    }
                }
            }
        }
    }

    // About You bottom sheet overlay
    if (vm.showAboutYouSheet) {
        // vmLocal refers to the same object as vm and is captured by the sheet's lambdas.
        val vmLocal = vm
        // Composed after the Scaffold, so it draws above it. onSave writes the new text and then
        // closes the sheet, while dismissing closes it without changing aboutYou.
        EditAboutYouSheet(
            initialText = vm.aboutYou,
            onSave = { newValue ->
                vmLocal.aboutYou = newValue
                vmLocal.showAboutYouSheet = false
            },
            onDismiss = { vmLocal.showAboutYouSheet = false }
        )
    }
}

/**
 * Placeholder that mirrors the real layout: a 25:13 cover, an avatar circle, and three
 * label-and-field rows with dividers. One shared brush keeps all the shapes animating in step.
 */
@Composable
private fun EditProfileInitialSkeleton(modifier: Modifier = Modifier) {
    val brush = ltkSkeletonBrush(label = "edit_profile_initial_skeleton")
    Column(
        modifier = modifier
            .background(RunwayColors.baseWhite)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Same 25:13 ratio as CoverImageSection, so the cover area does not change height when the
        // content is revealed.
        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(25f / 13f),
        )
        // The 96 dp circle is shifted up 48 dp, its radius, so its top half overlaps the cover
        // block. The lower 48 dp fits inside this 52 dp Box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
        ) {
            LtkSkeletonCircle(
                brush = brush,
                modifier = Modifier
                    .size(96.dp)
                    .align(Alignment.TopCenter)
                    .offset(y = (-48).dp),
            )
        }
        // Three repeated rows stand in for the display name, About You and contributors sections.
        repeat(3) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .width(120.dp)
                        .height(12.dp),
                )
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(18.dp),
                )
            }
            HorizontalDivider(color = RunwayColors.baseGreyBlue50)
        }
    }
}

@Composable
private fun CoverImageSection(vm: EditProfileScreenVM, onPickImage: () -> Unit) {
    // Full width at a 25:13 ratio; for example, 360 dp wide gives about 187 dp tall (360 × 13 / 25
    // = 187.2).
    val modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(25f / 13f)
        .background(RunwayColors.baseGreyBlue50)

    // The whole cover is tappable. The camera icon is declared after the image, so it draws on top
    // of it.
    Box(modifier = modifier.clickable { onPickImage() }, contentAlignment = Alignment.Center) {
        // A local pick takes priority over the server URL. If both are null, only the grey
        // background and the icon show.
        val painterModel = vm.backgroundLocalUri ?: vm.backgroundUrl
        if (painterModel != null) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(painterModel).build(),
                contentDescription = stringResource(R.string.edit_profile_cover_image_cd),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        Icon(
            painter = painterResource(id = R.drawable.ic_baseline_camera_alt_24),
            contentDescription = stringResource(R.string.edit_profile_change_cover_cd),
            modifier = Modifier
                .size(40.dp)
                .background(Color.White.copy(alpha = 0.7f), CircleShape)
                .padding(8.dp),
            tint = TextColors.stronger
        )
    }
}

@Composable
private fun AvatarSection(vm: EditProfileScreenVM, onPickImage: () -> Unit) {
    // offset moves only the drawing, not the layout slot. The avatar is pulled 30 dp up over the
    // cover's bottom edge, while the content below is still placed as if it were not moved.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .offset(y = (-30).dp)
            .padding(bottom = 0.dp),
        contentAlignment = Alignment.Center
    ) {
        // clip comes first, so the click ripple and the background are both confined to the
        // circle.
        Box(
            modifier = Modifier
                .size(120.dp)
                .clip(CircleShape)
                .border(width = 2.dp, color = RunwayColors.baseWhite, shape = CircleShape)
                .background(RunwayColors.baseGreyBlue50, shape = CircleShape)
                .clickable { onPickImage() },
            contentAlignment = Alignment.Center
        ) {
            // While the image loads or if it fails, the av drawable is shown in its place.
            val painterModel = vm.avatarLocalUri ?: vm.avatarUrl
            if (painterModel != null) {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).data(painterModel)
                        .placeholder(R.drawable.av)
                        .error(R.drawable.av)
                        .build(),
                    contentDescription = stringResource(R.string.edit_profile_avatar_cd),
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }
            Icon(
                painter = painterResource(id = R.drawable.ic_baseline_camera_alt_24),
                contentDescription = stringResource(R.string.edit_profile_change_avatar_cd),
                modifier = Modifier
                    .size(32.dp)
                    .background(Color.White.copy(alpha = 0.7f), CircleShape)
                    .padding(6.dp),
                tint = TextColors.stronger
            )
        }
    }
}

@Composable
private fun DisplayNameSection(vm: EditProfileScreenVM) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The caption appears only when there is a name, because an empty field already shows the
        // same string as its placeholder.
        if (vm.displayName.isNotEmpty()) {
            Text(text = stringResource(R.string.ltk_shop_name), style = RunwayTypography.caption2, color = TextColors.weak)
            Spacer(modifier = Modifier.height(4.dp))
        }
        // For example, typing or pasting "My Shop\n" is stored as "My_Shop". The field only ever
        // shows the sanitized vm.displayName.
        BasicTextField(
            value = vm.displayName,
            onValueChange = { newValue ->
                // sanitize: remove newlines and replace spaces with underscore
                val sanitized = newValue.replace("\n", "").replace(' ', '_')
                vm.displayName = sanitized
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = RunwayTypography.heading3.copy(color = TextColors.stronger),
            singleLine = true,
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.TopStart) {
                    // The placeholder is drawn in the same Box as the inner field, so it sits
                    // under the cursor when the field is empty.
                    if (vm.displayName.isEmpty()) {
                        Text(text = stringResource(R.string.ltk_shop_name), color = TextColors.weak, style = RunwayTypography.heading3)
                    }
                    inner()
                }
            }
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The preview text comes from the view model and is shown below the name field.
        Text(text = vm.profileUrlPreview, style = RunwayTypography.caption2, color = TextColors.weak)
    }
}

@Composable
private fun AboutYouSection(vm: EditProfileScreenVM) {
    // The whole section opens the About You sheet; the sheet itself is rendered at the end of
    // EditProfileScreen.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .clickable { vm.showAboutYouSheet = true },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When filled, the section shows a caption, the text and an Edit link; when empty, it
        // shows an add icon and a label.
        if (vm.aboutYou.isNotEmpty()) {
            Text(text = stringResource(R.string.about_you), style = RunwayTypography.caption2, color = TextColors.weak)
            Spacer(modifier = Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text the remaining width, so the Edit link stays at the end
                // of the row.
                Text(text = vm.aboutYou, style = RunwayTypography.body2, color = TextColors.stronger, modifier = Modifier.weight(1f))
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = stringResource(R.string.edit), style = RunwayTypography.body2, color = TextColors.Link.default)
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 8.dp)) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_add_vector_dark),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = TextColors.stronger
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = stringResource(R.string.about_you), style = RunwayTypography.body2, color = TextColors.stronger)
            }
        }
    }
}

@Composable
private fun ContributorsSection(vm: EditProfileScreenVM) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = stringResource(R.string.manage_contributors), style = RunwayTypography.heading4, color = TextColors.stronger)
        Spacer(modifier = Modifier.height(8.dp))
        if (vm.contributors.isEmpty()) {
            Text(text = stringResource(R.string.no_contributors_available), style = RunwayTypography.body2, color = TextColors.weak)
        } else {
            // Rows are identified by position: toggleContributor receives idx, so the list order
            // must not change between rendering and the click.
            vm.contributors.forEachIndexed { idx, item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null email shows as empty text.
                    Text(text = item.user.email ?: "", modifier = Modifier.weight(1f), style = RunwayTypography.body2, color = TextColors.stronger)
                    // The new value passed to onCheckedChange is ignored; the view model flips the
                    // item at idx, and the switch shows isSelected.
                    Switch(
                        checked = item.isSelected,
                        onCheckedChange = { vm.toggleContributor(idx) }
                    )
                }
            }
        }
    }
}
