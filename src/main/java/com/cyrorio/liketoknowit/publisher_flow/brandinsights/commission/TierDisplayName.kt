/*
 * Maps known tier codes to display names and back. fromTierCode needs the exact code, while
 * fromDisplayString also accepts the display name or the code split into words.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission

internal enum class TierDisplayName(val tierCode: String) {
  HIGH("HIGH"),
  TARGET_AMBASSADOR("TargetAmbassador"),
  TARGET_AMBASSADORS("TargetAmbassadors"),
  TARGET_AMBASSADOR_PREMIERE("TargetAmbassadorPremiere");

  val displayName: String
    get() = when (this) {
      HIGH -> "HIGH"
      // Two codes share this name, so fromDisplayString("Target Ambassador") returns
      // TARGET_AMBASSADOR, the first match.
      TARGET_AMBASSADOR, TARGET_AMBASSADORS -> "Target Ambassador"
      TARGET_AMBASSADOR_PREMIERE -> "Target Ambassador Premiere"
    }

  private val splitRawValue: String
    get() = buildString {
      for (char in tierCode) {
        // Checks the builder's last char: a capital after a non-capital starts a word, so
        // TargetAmbassador becomes Target Ambassador while HIGH stays whole.
        if (char.isUpperCase() && isNotEmpty() && lastOrNull().let { it == null || !it.isUpperCase() }) {
          append(' ')
        }
        append(char)
      }
    }

  companion object {
    fun fromTierCode(tierCode: String): TierDisplayName? =
        entries.firstOrNull { it.tierCode == tierCode }

    fun fromDisplayString(displayString: String): TierDisplayName? =
        entries.firstOrNull {
          it.displayName == displayString ||
              it.tierCode == displayString ||
              it.splitRawValue == displayString
        }

    fun splitCamelCase(code: String): String {
      // Returning early keeps chars[0] from failing on an empty code.
      if (code.isEmpty()) return ""
      val chars = code.toCharArray()
      return buildString {
        append(chars[0])
        for (i in 1 until chars.size) {
          val prev = chars[i - 1]
          val curr = chars[i]
          val next = chars.getOrNull(i + 1)
          // A break goes between a lowercase and a capital, or before the last capital of a run
          // followed by lowercase: ABCDef gives ABC Def.
          val boundary =
              (prev.isLowerCase() && curr.isUpperCase()) ||
                  (prev.isUpperCase() && curr.isUpperCase() && next?.isLowerCase() == true)
          if (boundary) append(' ')
          append(curr)
        }
      }
    }
  }
}
