/*
 * Fetches admin or contributor profile lists through the shared ClientFactory.pubV2ApiClient,
 * passing the authorizationToken inherited from BaseApiFetcher and the default sort.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import android.content.Context
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherFavoritesList
import org.koin.core.component.KoinComponent

class PubV2ApiHelper(
    context: Context
) : BaseApiFetcher<ApiResponsePublisherFavoritesList>(context), KoinComponent {
    /**
     * The !! throws NullPointerException if authorizationToken is still null when this is called,
     * and the same holds for fetchContributorProfiles.
     */
    internal fun fetchAdminProfiles(
        adminId: String
    ) = ClientFactory.pubV2ApiClient.fetchAdminProfiles(authorizationToken!!, adminId)

    internal fun fetchContributorProfiles(
        contributorId: String
    ) = ClientFactory.pubV2ApiClient.fetchContributorProfiles(authorizationToken!!, contributorId)
}
