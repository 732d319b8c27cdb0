package com.cyrorio.liketoknowit.compose.following

import com.braze.models.cards.Card
import models.SalesBannerSnapshot

/** Wraps a live Braze card as a SalesBannerUiModel. */
fun Card.toSalesBannerUiModel(): SalesBannerUiModel = SalesBannerUiModel.FromLiveCard(card = this)

/**
 * Wraps a stored snapshot; the resulting model's logClick does nothing.
 */
fun SalesBannerSnapshot.toSalesBannerUiModel(): SalesBannerUiModel = SalesBannerUiModel.FromSnapshot(snapshot = this)
