/*
 * Holds an account user together with two selection flags, compared by value.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import com.cyrorio.liketoknowit.account.auth0.network.response.AccountUser

data class ContributorItem(val user: AccountUser, val isSelected: Boolean, val wasSelected : Boolean)
