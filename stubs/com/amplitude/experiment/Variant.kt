// Stand-in for Amplitude Experiment's Variant (com.amplitude.experiment; experiment service, not
// available here): the variant of an experiment a user is in.
package com.amplitude.experiment

/**
 * A plain class here, so equal values do not make equal variants; the SDK's Variant is a data
 * class.
 */
class Variant(val value: String? = null)
