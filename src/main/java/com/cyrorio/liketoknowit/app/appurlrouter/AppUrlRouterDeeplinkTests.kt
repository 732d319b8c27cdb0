/*
 * Provides a debug tool for testing deeplinks: it shows a Compose dialog that lets a tester pick a
 * URL from a grouped preset list or type a custom one, then passes it to an `ok` callback. The
 * groups in `testLinks` are flattened in map order into one list, and a single integer cursor into
 * that list is kept in SharedPreferences under one key. Prev, Next and the chooser move that
 * cursor, and the displayed URL is always re-read from it. `showDeeplinkTestDialog` stores the
 * dialog content in SplashActivity and sets its flag, and every closing button clears that flag
 * before calling `ok` or `cancel`.
 */
package com.cyrorio.liketoknowit.app.appurlrouter

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.SplashActivity
import com.cyrorio.liketoknowit.compose.theme.AppTypography
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * As a Koin component, the singleton resolves `preferences` through Koin on first access, so Koin
 * must be started before any method here reads or writes the cursor.
 */
object AppUrlRouterDeeplinkTests : KoinComponent {
    /**
     * Preference key for the cursor, an index into the flattened `testLinks` list, not into a
     * single group.
     */
    private const val POSITION_IN_TEST: String = "POSITION_IN_TEST"
    /**
     * Resolved lazily by the `inject()` delegate on first access, not when the object is
     * initialised.
     */
    private val preferences: SharedPreferences by inject()

    /**
     * `apply()` updates the in-memory preferences at once and writes to disk later, so an
     * immediate `getInt` in this object already sees the new cursor.
     */
    fun saveDeeplinkTestPosition(position: Int) {
        with(preferences.edit()) {
            putInt(POSITION_IN_TEST, position)
            apply()
        }
    }

    /**
     * Returns 0 when nothing has been saved yet; the stored value is not clamped here and may be
     * out of range if the list has changed since it was saved.
     */
    fun getPositionForDeeplinkTesting(): Int {
        return preferences.getInt(POSITION_IN_TEST, 0)
    }

    fun getPrevPositionForDeeplinkTesting(): Int {
        val currentPlaceInTest = preferences.getInt(
            POSITION_IN_TEST,
            0
        )
        // `mapOf` keeps insertion order, so flattening concatenates the groups in declaration
        // order; that order is what gives each link its cursor index.
        val allLinks = testLinks.values.flatten()

        // `mod` returns a non-negative result for a positive divisor, unlike `%`: with a cursor of
        // 0 and a list of 10 links, (0 - 1).mod(10) is 9, so Prev wraps to the last link.
        val placeInTest = (currentPlaceInTest - 1).mod(allLinks.size)

        // Writes only when the value changes; a stale out-of-range cursor is normalised here, e.g.
        // a saved 150 with 100 links becomes 149.mod(100) = 49 and is saved.
        if (placeInTest != currentPlaceInTest) {
            saveDeeplinkTestPosition(placeInTest)
        }

        return placeInTest
    }

    fun getNextPositionForDeeplinkTesting(): Int {
        val currentPlaceInTest = preferences.getInt(
            POSITION_IN_TEST,
            0
        )
        val allLinks = testLinks.values.flatten()
        // Wraps forward: from the last index, size - 1, the step gives size, and size.mod(size) is
        // 0, the first link of the first group.
        val placeInTest = (currentPlaceInTest + 1).mod(allLinks.size)

        if (placeInTest != currentPlaceInTest) {
            saveDeeplinkTestPosition(placeInTest)
        }
        // The dialog ignores this return value and re-reads the URL through
        // `getUrlToDeeplinkTest`, which reads the same saved cursor.
        return placeInTest
    }

    /**
     * Reads the saved position and wraps it into the flattened list, so a position saved against
     * a list of another length still resolves to a link.
     */
    fun getUrlToDeeplinkTest(): String {
        val placeInTest = getPositionForDeeplinkTesting()
        val allLinks = testLinks.values.flatten()
        // The saved index is wrapped again even though Prev, Next and the chooser already store
        // in-range values, so a cursor written from elsewhere still selects a link.
        return allLinks[placeInTest.mod(allLinks.size)]
    }

    /**
     * The dialog lambda is assigned before the flag is raised, so code that reacts to
     * `showSplashDialog` already finds the new content in `SplashDialogCompose`.
     */
    fun showDeeplinkTestDialog(ok: (String) -> Unit, cancel: () -> Unit) {
        SplashActivity.SplashDialogCompose = getOkForDeeplinkTest(ok, cancel)
        SplashActivity.showSplashDialog = true
    }

    /**
     * Returns the dialog as a composable lambda; all of its state is created with `remember`
     * inside the lambda and lasts only while that lambda stays in composition.
     */
    private fun getOkForDeeplinkTest(ok: (String) -> Unit, cancel: () -> Unit): @Composable (() -> Unit) =
        {
            val url = remember {
                // Seeded once from the saved cursor; it is nullable because the chooser assigns a
                // `getOrNull` result to the same state.
                mutableStateOf<String?>(getUrlToDeeplinkTest())
            }
            val currentGroup = testLinks.keys.firstOrNull { testLinks[it]?.contains(url.value) == true } ?: "custom"
            val currentGroupState = rememberUpdatedState(newValue = currentGroup)
            val customValue = remember {
                // A separate text buffer, so typing does not change the shown preset or `url`
                // until the custom button is pressed.
                mutableStateOf("")
            }

            val chooseDeeplink = remember {
                // Switches this Box between the main panel and the chooser list; the chooser sets
                // it back to false when it closes.
                mutableStateOf(false)
            }
            Box(
                modifier = Modifier
                    .padding(8.dp)
                    .background(Color.White)
                    .border(
                        1.dp,
                        Color.Black,
                        RoundedCornerShape(5.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The chooser receives the same `url` and flag states, so a pick made there
                // changes the URL and group shown here once the panel returns.
                if (chooseDeeplink.value) {
                    ChooseDeeplinkToTest(deeplink = url, showChooseDeeplink = chooseDeeplink)
                } else {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Multi-line input limited to three visible lines, leaving room for long
                        // query strings.
                        OutlinedTextField(
                            value = customValue.value,
                            onValueChange = { customValue.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = true,
                            label = { Text("Custom Deeplink") },
                            singleLine = false,
                            maxLines = 3,
                        )
                        // Submits the trimmed text without moving the saved cursor, so the next
                        // time the dialog opens it still starts from the last preset.
                        Button(
                            onClick = {
                                url.value = customValue.value.trim()
                                SplashActivity.showSplashDialog = false
                                ok(url.value.toString())
                            },
                            enabled = customValue.value.isNotBlank(),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Black,
                                contentColor = Color.White,
                            )
                        ) {
                            Text("Open Custom URL")
                        }
                        HorizontalDivider()
                        Text(text = "Or pick a preset deeplink:", style = AppTypography.h5)
                        // Group label resolved above from the current URL.
                        Text(
                            text = currentGroupState.value,
                            style = AppTypography.h7
                        )
                        // Shows the URL that OK would submit, whether it came from the saved
                        // cursor, Prev, Next or the chooser.
                        Text(text = url.value.toString(), style = AppTypography.body1, maxLines = 5)
                        Row(
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Closes the dialog and passes the preset currently shown;
                            // `saveDeeplinkTestPosition` receives the cursor value just read from
                            // preferences.
                            Button(
                                onClick = {
                                    SplashActivity.showSplashDialog = false
                                    saveDeeplinkTestPosition(getPositionForDeeplinkTesting())
                                    ok(url.value.toString())
                                },
                                enabled = true,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.Black,
                                    contentColor = Color.White,
                                )
                            ) {
                                Text("OK")
                            }
                            Spacer(modifier = Modifier.width(20.dp))
                            // Closes without calling `ok`; cursor moves already saved by Prev,
                            // Next or the chooser are kept, so the next dialog opens on the last
                            // preset viewed.
                            Button(
                                onClick = {
                                    SplashActivity.showSplashDialog = false
                                    cancel()
                                },
                                enabled = true,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.Black,
                                    contentColor = Color.White,
                                )
                            ) {
                                Text("Cancel")
                            }
                        }
                        Row(
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The cursor is stepped and saved first, then the URL is read back
                            // from it; reversing the two lines would display the previous link.
                            Button(
                                onClick = {
                                    getPrevPositionForDeeplinkTesting()
                                    url.value = getUrlToDeeplinkTest()
                                },
                                modifier = Modifier.border(1.dp, Color.Black, RoundedCornerShape(25.dp)),
                                enabled = true,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.White,
                                    contentColor = Color.Black,
                                )
                            ) {
                                Text("Prev", style = AppTypography.h7, modifier = Modifier.padding(2.dp))
                            }
                            Spacer(modifier = Modifier.width(20.dp))
                            // Replaces the main panel with the grouped chooser inside the same
                            // dialog.
                            Button(
                                onClick = { chooseDeeplink.value = true },
                                modifier = Modifier.border(1.dp, Color.Black, RoundedCornerShape(25.dp)),
                                enabled = true,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.White,
                                    contentColor = Color.Black,
                                )
                            ) {
                                Text("Choose", style = AppTypography.h7, modifier = Modifier.padding(2.dp))
                            }
                            Spacer(modifier = Modifier.width(20.dp))
                            // Same order as Prev: save the advanced cursor, then reload the URL
                            // from it.
                            Button(
                                onClick = {
                                    getNextPositionForDeeplinkTesting()
                                    url.value = getUrlToDeeplinkTest()
                                },
                                modifier = Modifier.border(1.dp, Color.Black, RoundedCornerShape(25.dp)),
                                enabled = true,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color.White,
                                    contentColor = Color.Black,
                                )
                            ) {
                                Text("Next", style = AppTypography.h7, modifier = Modifier.padding(2.dp))
                            }
                        }
                    }
                }
            }
        }

    /**
     * Lists every group with its links; tapping a link sets the dialog's URL, saves its flattened
     * index as the cursor and returns to the main panel.
     */
    @Composable
    private fun ChooseDeeplinkToTest(deeplink: MutableState<String?>, showChooseDeeplink: MutableState<Boolean>) {
        // `testLinks` is a fixed map, so its key order is read only once per composition of the
        // chooser.
        val groupTitles = remember { testLinks.keys.toList() }
        val listScrollState = rememberLazyListState()
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp, vertical = 20.dp),
            state = listScrollState,
        ) {
            // A sticky header stays pinned while the list scrolls, so Cancel is always reachable;
            // it closes the chooser and leaves the URL and cursor as they were.
            stickyHeader {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp)
                        .background(Color.Gray, RoundedCornerShape(5.dp)),
                    contentAlignment = Alignment.TopCenter
                ) {
                    Text(
                        text = "Cancel",
                        modifier = Modifier.clickable { showChooseDeeplink.value = false },
                        style = AppTypography.h5.copy(color = Color.White)
                    )
                }
            }
            // One lazy item per group; the count equals the number of keys, so `getOrNull` always
            // finds a title here.
            items(testLinks.keys.size) { groupIndex ->
                val testCase = groupTitles.getOrNull(groupIndex) ?: "default"

                Box(
                    modifier = Modifier.padding(top = 6.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(text = testCase, style = AppTypography.h7)
                }

                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Renders each link of the group in order; `it` is the index inside this
                    // group, not the flattened cursor.
                    repeat(testLinks[testCase]?.size ?: 0) {
                        Box(
                            modifier = Modifier.clickable {
                                // Reads the link from the group's own list by the in-group index.
                                deeplink.value = testLinks[testCase]?.getOrNull(it)
                                // `indexOf` returns the first match in the flattened list, so
                                // picking a duplicate link stores the index of its earliest
                                // occurrence; Prev and Next then continue from that earlier group,
                                // and the header shows that group.
                                saveDeeplinkTestPosition(testLinks.values.flatten().indexOf(deeplink.value))
                                // Returning to the main panel recomposes it with the new URL and
                                // its group label.
                                showChooseDeeplink.value = false
                            },
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = testLinks[testCase]?.getOrNull(it) ?: "unknown",
                                style = AppTypography.body1,
                                maxLines = 5
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Group title to test URLs; the titles are only displayed labels and nothing here routes these
     * links. Because flattening follows declaration order, adding, removing or reordering entries
     * shifts the index of later links. A cursor saved earlier still resolves through `mod` but may
     * point to a different link, and some URLs appear in more than one group.
     */
    val testLinks: Map<String, List<String>> = mapOf(
        "Supported: Search" to listOf(
            "ltk://search?keyword=red%20boots&type=post",
            "ltk://search?keyword=red%20boots&type=profile",
            "https://www.storefront.example/search/?keyword=red%20boots&type=post",
            "https://www.storefront.example/search/?keyword=red%20boots&type=profile"
        ),
        "Supported: Gen Chat" to listOf(
            "ltk://chatbot?prompt=find%20red%20boots&display=Red%20boots",
            "ltk://gen-chat?prompt=find%20red%20boots&startNewConversation=true",
            "ltk://chat-bot?prompt=find%20red%20boots&start_new_conversation=true"
        ),
        "Supported: Home, Feed, Discover, Watch" to listOf(
            "https://www.storefront.example/home/home?utm_campaign=ltk&utm_source=links.example",
            "https://www.storefront.example/feed?utm_campaign=ltk&utm_source=links.example",
            "https://www.storefront.example/discover/home?utm_campaign=ltk&utm_source=links.example",
            "ltk://watch?location=nearyou&interest=all"
        ),
        "Supported: Daily Drops" to listOf(
            "ltk://dailydrops",
            "ltk://dailydrops/12345",
            "ltk://dailydrops?profileId=12345&specific=true",
            "ltk://dailydrops/2dad56d8-e3b5-11ee-8d05-1bbb5a0a4c15",
            "ltk://dailydrops?profileId=2dad56d8-e3b5-11ee-8d05-1bbb5a0a4c15&specific=true",
            "ltk://dailydrops/4c0e7a51-ff30-11e5-96ef-22000b0f8f3a",
            "ltk://dailydrops?profileId=4c0e7a51-ff30-11e5-96ef-22000b0f8f3a&specific=true"
        ),
        "Supported: Posts and Products" to listOf(
            "https://www.storefront.example/ltk/6e2a0a83-b3c9-11ee-91f7-0242ac110003?product=baf4c602-9a7b-11ee-8abd-0242ac110003",
            "https://www.storefront.example/posts/6e2a0a83-b3c9-11ee-91f7-0242ac110003?product=baf4c602-9a7b-11ee-8abd-0242ac110003",
            "https://www.storefront.example/post/6e2a0a83-b3c9-11ee-91f7-0242ac110003",
            "https://www.storefront.example/products/baf4c602-9a7b-11ee-8abd-0242ac110003?li=6e2a0a83-b3c9-11ee-91f7-0242ac110003"
        ),
        "Supported: Profiles and Creator Shops" to listOf(
            "https://www.storefront.example/profile/e187fb52-9a5e-11e7-9fed-0242ac110002",
            "https://www.storefront.example/explore/samplecreator",
            "https://www.storefront.example/explore/samplecreator/giftguide",
            "https://www.storefront.example/creators",
            "https://www.storefront.example/creators/matching"
        ),
        "Supported: Collections and Favorites" to listOf(
            "https://www.storefront.example/collections/MTFlZC1kN2Q4LWVhMTY3ZjlkLWJhNjItMDI0MmFjMTEwMDA0OmQ5ZDk3YjRkMDU5NDQyZDRiODY5NTk0ZGYwOWVmMDFk",
            "ltk://sharedcollection/MTFlZC1iZWIzLTlhYWY4ZDRmLWJhNjItMDI0MmFjMTEwMDA0OmQ5ZDk3YjRkMDU5NDQyZDRiODY5NTk0ZGYwOWVmMDFk",
            "ltk://lists?listId=list-123",
            "https://www.storefront.example/lists/list-123",
            "https://www.storefront.example/account/favorites/posts",
            "https://www.storefront.example/account/favorites/products",
            "https://www.storefront.example/account/favorites/creators",
            "https://www.storefront.example/account/favorites/brands"
        ),
        "Supported: Gift Guides and Product Sets" to listOf(
            "https://www.storefront.example/giftguides/best-sellers",
            "https://www.storefront.example/explore/productsets/Other",
            "ltk://followinggiftguides"
        ),
        "Supported: Settings and Preferences" to listOf(
            "ltk://settings",
            "ltk://pushnotifications",
            "ltk://email",
            "ltk://content-visibility-settings"
        ),
        "Supported: Social and Discovery" to listOf(
            "ltk://find-friends",
            "ltk://friends",
            "https://www.storefront.example/hashtags/ltkhome?utm_campaign=ltk&utm_source=links.example",
            "https://www.storefront.example/categories/home?utm_campaign=ltk&utm_source=links.example",
            "ltk://posts-near-location"
        ),
        "BRAND_SALE / BRAND_SALE_FEED" to listOf(
            "ltk://brand-sale",
            "ltk://brand-sale?brand=beis",
            "ltk://brand-sale-feed?brand=beis"
        ),
        "BRAND_INSIGHTS" to listOf(
            "ltk://brand-insights/75250",
            "ltk://brand-insights?advertiser_id=75250&advertiserName=Wayfair"
        ),
        "BRAND_POSTS" to listOf(
            "ltk://brand-posts?brand=zsupplyclothing"
        ),
        "PRODUCT_ROUTE" to listOf(
            "ltk://product?id=prod-123"
        ),
        "POSTS_NEAR_LOCATION" to listOf(
            "ltk://posts-near-location"
        ),
        "Supported: Brands and Sales" to listOf(
            "https://www.storefront.example/brands/zsupplyclothing",
            "https://www.storefront.example/brands-see-all",
            "ltk://brand-sale?brand=zsupplyclothing",
            "ltk://brand-sale-feed?brand=nike",
            "ltk://brand-posts?brand=zsupplyclothing"
        ),
        "Supported: Creator and Account Routes" to listOf(
            "ltk://creator-chat?displayName=samplecreator",
            "ltk://creatorfeed",
            "https://www.storefront.example/user/abc123-def456?invite=true",
            "https://www.storefront.example/account/fav/posts?utm_campaign=ltk&utm_source=links.example",
            "https://www.storefront.example/signup"
        ),
        "Supported: Dynamic Landing and Posts In Process" to listOf(
            "https://www.storefront.example/landing-page?page=creator-crm-insights",
            "https://www.storefront.example/posts-in-process/?a=b&c=d"
        ),
        "Supported: Single Interest Posts" to listOf(
            "ltk://single-interest-posts?interestId=running&interestName=Running",
            "ltk://single-interest-posts?interestId=interest-123&interestName=Boots&entryPostId=post-123&recommendingCreatorId=creator-123",
            "ltk://single-interest-posts?interestId=interest-123",
            "ltk://single-interest-posts?InterestId=interest-123&InterestName=Boots",
            "ltk://single-interest-posts?interestId=travel&interestName=Travel%20Looks",
            "ltk://single-interest-posts?interestId=running&interestName=Running&foo=bar"
        ),
        "Supported: Short Links and Fallbacks" to listOf(
            "https://www.storefront.example/4sTN6?product=369a2774-b3b6-11ee-833e-0242ac110002",
            "https://www.storefront.example/samplecreator?product=369a2774-b3b6-11ee-833e-0242ac110002"
        ),
        "Unsupported / Deferred: Should Fail Gracefully" to listOf(
            "ltk://cart",
            "ltk://single-interest-posts?interestName=__unknown_interest__",
            "ltk://single-interest-posts?interestId=&interestName=",
            "ltk://template-page?pageType=interest&entityId=interest-123",
            "ltk://landing?pageType=promotion&entityId=promo-123",
            "ltk://comments?postId=post-123",
            "ltk://comments?messageId=message-123&commentId=comment-123",
            "ltk://giftguidedetails?id=abc&displayName=MyGuide",
            "ltk://productsetdetails?id=xyz&displayName=ProductSet",
            "ltk://helpcenter",
            "ltk://edit-user-profile",
            "ltk://creators-you-may-like",
            "ltk://tag?tag=ltkhome",
            "ltk://complete-user-profile",
            "ltk://profile-wizard?type=username&username=testuser",
            "ltk://contact-sync-reminder",
            "ltk://content-visibility-reminder",
            "ltk://reverse-search-camera-view"
        ),
        "Unsupported / Filtered Web Paths: Should Not Route In App" to listOf(
            "https://www.storefront.example/login",
            "https://www.storefront.example/about",
            "https://www.storefront.example/legal",
            "https://www.storefront.example/terms",
            "https://www.storefront.example/privacy"
        )
    )
}
