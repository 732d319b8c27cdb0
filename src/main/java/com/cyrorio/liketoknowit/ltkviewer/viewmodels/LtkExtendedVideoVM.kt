/*
 * Declares an empty view-model class with no members or behavior.
 */
package com.cyrorio.liketoknowit.ltkviewer.viewmodels

class LtkExtendedVideoVM
