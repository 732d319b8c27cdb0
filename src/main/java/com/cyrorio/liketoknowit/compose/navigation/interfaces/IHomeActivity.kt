/*
 * Empty marker interface; event handlers attach to it as extension functions.
 */
package com.cyrorio.liketoknowit.compose.navigation.interfaces

interface IHomeActivity
