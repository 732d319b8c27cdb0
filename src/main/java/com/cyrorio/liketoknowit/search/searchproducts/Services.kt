/*
 * Wraps a single AppinviteService and gives it data-class equality and copying.
 */
package com.cyrorio.liketoknowit.search.searchproducts

data class Services(val appinvite_service: AppinviteService)
