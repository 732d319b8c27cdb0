/*
 * Declares an empty interface, so implementing it adds no required members.
 */
package com.cyrorio.liketoknowit.compose.navigation.interfaces

interface ILtkAppFrame
