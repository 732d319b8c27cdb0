/*
 * Two chip behaviours chosen by Refinement.chipType, plus the label of the following refinement.
 */
package models.refinements

/**
 * How a refinement chip behaves: a filter toggles, an assist runs its action.
 */
enum class RefinementChipType {
    FILTER, ASSIST
}

/** Text of the refinement that lists the keywords the user follows. */
const val REFINEMENT_ACTION_FOLLOWING_TEXT = "Following"
