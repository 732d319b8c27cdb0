/*
 * Request type for the daily edit status call, with no properties.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

class ConnectGetDailyEditStatusRequest
