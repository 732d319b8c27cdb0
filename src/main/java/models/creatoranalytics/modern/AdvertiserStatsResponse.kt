package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills absent JSON keys with these values;
 * gmv, the rates, tierName and customCommissionRate decode to null when missing, letting callers
 * tell "not sent" from zero, while counts and commissions read as 0.
 */
@Serializable
data class AdvertiserStatsResponse(
	// Идентификатор рекламодателя
	@SerialName("advertiser_id") val advertiserId: Long = 0,
	
	@SerialName("advertiser_name") val advertiserName: String = "",
	
	// Код валюты
	val currency: String = "USD",
	
	// Сумма комиссий
	val commissions: Double = 0.0,
	
	// Общий объем продаж по ссылке рекламодателя.
	val gmv: Double? = null,
	
	// Кликов по ссылке рекламодателя.
	val clicks: Int = 0,
	
	// Заказы по ссылке рекламодателя.
	val orders: Int = 0,
	
	// Проданные товары по ссылке рекламодателя.
	@SerialName("items_sold") val itemsSold: Int = 0,
	
	// Конверсия рекламных ссылок из кликов в заказы.
	@SerialName("order_conversion_rate") val orderConversionRate: Double? = null,
	
	// Конверсия рекламных ссылок из кликов в товары.
	@SerialName("items_sold_conversion_rate") val itemsSoldConversionRate: Double? = null,
	
	// Название уровня рекламодателя
	@SerialName("tier_name") val tierName: String? = null,
	
	// Индивидуальная ставка комиссии
	@SerialName("custom_commission_rate") val customCommissionRate: Double? = null
)
