/*
 * Defines a fixed palette of raw Compose colors as a singleton whose properties other code reads
 * directly, with no methods, mutable state or required call order. Each value is built from a
 * 32-bit ARGB literal whose top byte is alpha and whose lower three bytes are red, green and blue.
 * The colors fall into hue families named by a numeric step suffix. The general and brand families
 * use steps 10, 50 and 100 through 800, while the chart families use 100 through 900.
 */
package com.cyrorio.runway.tokens.color

import androidx.compose.ui.graphics.Color

/**
 * As a Kotlin object, it is created once on first access, and every property is a read-only val,
 * so all readers share the same values. Adding or renaming a property changes the public surface
 * that theme code depends on.
 */
object PrimitiveColors {
  // Base
  val black = Color(0xFF030712)
  /**
   * Literals with FF in the top byte exceed the Int range, so Kotlin types them as Long and they
   * go through the Color(Long) constructor, which reads the value as ARGB.
   */
  val white = Color(0xFFFFFFFF)
  /**
   * This literal fits in an Int, so it selects the Color(Int) overload, which also reads ARGB. An
   * alpha byte of 00 makes the color fully transparent whatever the RGB bytes hold.
   */
  val transparent = Color(0x00000000)

  // Blue
  val blue10  = Color(0xFFF5FAFE)
  val blue50  = Color(0xFFE7F2FE)
  val blue100 = Color(0xFFCFE4FC)
  val blue200 = Color(0xFF9EC9FA)
  val blue300 = Color(0xFF6EAEF7)
  val blue400 = Color(0xFF3E93F4)
  val blue500 = Color(0xFF0B62C5)
  val blue600 = Color(0xFF0B60C1)
  val blue700 = Color(0xFF084891)
  val blue800 = Color(0xFF053061)

  // Green
  val green10  = Color(0xFFF8FCFA)
  val green50  = Color(0xFFEEF7F3)
  val green100 = Color(0xFFDDEEE8)
  val green200 = Color(0xFFBBDDD1)
  val green300 = Color(0xFF98CDBA)
  val green400 = Color(0xFF76BCA2)
  val green500 = Color(0xFF58AD8E)
  val green600 = Color(0xFF43896F)
  val green700 = Color(0xFF326754)
  val green800 = Color(0xFF224438)

  // Grey
  val grey10  = Color(0xFFFAFAFA)
  val grey50  = Color(0xFFF5F5F5)
  val grey100 = Color(0xFFEBEBEB)
  val grey200 = Color(0xFFE7E7E7)
  val grey300 = Color(0xFFD1D1D2)
  val grey400 = Color(0xFFC3C3C6)
  val grey500 = Color(0xFFA3A3A3)
  val grey600 = Color(0xFF66676B)
  val grey700 = Color(0xFF36373A)
  val grey800 = Color(0xFF1D1E20)

  // GreyBlue
  val greyBlue10  = Color(0xFFF9F9FB)
  val greyBlue50  = Color(0xFFF3F4F6)
  val greyBlue100 = Color(0xFFE2E3E9)
  val greyBlue200 = Color(0xFFBFC2CF)
  val greyBlue300 = Color(0xFF9B9FB0)
  val greyBlue400 = Color(0xFF767B94)
  val greyBlue500 = Color(0xFF5E6278)
  val greyBlue600 = Color(0xFF464B5D)
  val greyBlue700 = Color(0xFF2F3242)
  val greyBlue800 = Color(0xFF1A1B23)

  // Magenta
  val magenta10  = Color(0xFFFCF7FA)
  val magenta50  = Color(0xFFF9ECF3)
  val magenta100 = Color(0xFFF2D9E8)
  val magenta200 = Color(0xFFE5B3D1)
  val magenta300 = Color(0xFFD98CB9)
  val magenta400 = Color(0xFFCC66A2)
  val magenta500 = Color(0xFFCA619F)
  val magenta600 = Color(0xFF99336F)
  val magenta700 = Color(0xFF732653)
  val magenta800 = Color(0xFF4C1A38)

  // Orange
  val orange10  = Color(0xFFFDF9F7)
  val orange50  = Color(0xFFFAF0EB)
  val orange100 = Color(0xFFF4E1D7)
  val orange200 = Color(0xFFE9C2AF)
  val orange300 = Color(0xFFDEA487)
  val orange400 = Color(0xFFD4865E)
  val orange500 = Color(0xFFD48760)
  val orange600 = Color(0xFFB65E31)
  val orange700 = Color(0xFF8E4926)
  val orange800 = Color(0xFF66351C)

  // Purple
  val purple10  = Color(0xFFF8F7FD)
  val purple50  = Color(0xFFEDEBF9)
  val purple100 = Color(0xFFDBD7F4)
  val purple200 = Color(0xFFB8B0E8)
  val purple300 = Color(0xFF9488DD)
  val purple400 = Color(0xFF7061D1)
  val purple500 = Color(0xFF6D5DD0)
  val purple600 = Color(0xFF3D2E9E)
  val purple700 = Color(0xFF2E2277)
  val purple800 = Color(0xFF1F174F)

  // Red
  val red10  = Color(0xFFFDF7F7)
  val red50  = Color(0xFFFBEAEA)
  val red100 = Color(0xFFF6D5D5)
  val red200 = Color(0xFFEEAAAA)
  val red300 = Color(0xFFE58080)
  val red400 = Color(0xFFDD5555)
  val red500 = Color(0xFFCC2929)
  val red600 = Color(0xFFAA2222)
  val red700 = Color(0xFF7F1A1A)
  val red800 = Color(0xFF551111)

  // HotPink
  val hotPink10   = Color(0xFFFAE7F6)
  val hotPink50   = Color(0xFFFAD2F2)
  val hotPink100  = Color(0xFFEEB4E4)
  val hotPink200  = Color(0xFFE690D7)
  val hotPink300  = Color(0xFFDA5EC5)
  val hotPink400  = Color(0xFFD33EBA)
  val hotPink500  = Color(0xFFC80EA9)
  val hotPink600  = Color(0xFFB60D9A)
  val hotPink700  = Color(0xFF8E0A78)
  val hotPink800  = Color(0xFF8B0274)

  // Yellow
  val yellow10  = Color(0xFFFEFBF6)
  val yellow50  = Color(0xFFFCF5E8)
  val yellow100 = Color(0xFFF9ECD2)
  val yellow200 = Color(0xFFF4D8A4)
  val yellow300 = Color(0xFFEEC577)
  val yellow400 = Color(0xFFE9B149)
  val yellow500 = Color(0xFFE6A731)
  val yellow600 = Color(0xFFB67E16)
  val yellow700 = Color(0xFF885F11)
  val yellow800 = Color(0xFF5B3F0B)

  // Brand Blue
  val brandBlue10  = Color(0xFFF6FBFD)
  val brandBlue50  = Color(0xFFE9F5FB)
  val brandBlue100 = Color(0xFFD4EAF7)
  val brandBlue200 = Color(0xFFA8D6F0)
  val brandBlue300 = Color(0xFF7DC1E8)
  val brandBlue400 = Color(0xFF51ACE1)
  val brandBlue500 = Color(0xFF1F7CB2)
  val brandBlue600 = Color(0xFF1A6794)
  val brandBlue700 = Color(0xFF175B82)
  val brandBlue800 = Color(0xFF0F3D57)

  // Brand Teal
  val brandTeal10  = Color(0xFFF8FCFC)
  val brandTeal50  = Color(0xFFEDF7F8)
  val brandTeal100 = Color(0xFFDBEFF0)
  val brandTeal200 = Color(0xFFB6DFE2)
  val brandTeal300 = Color(0xFF79CDD2)
  val brandTeal400 = Color(0xFF09A0A9)
  val brandTeal500 = Color(0xFF007780)
  val brandTeal600 = Color(0xFF004F55)
  val brandTeal700 = Color(0xFF004F55)
  val brandTeal800 = Color(0xFF125054)

  // Brand Green
  val brandGreen10  = Color(0xFFF8FBFA)
  val brandGreen50  = Color(0xFFEFF6F3)
  val brandGreen100 = Color(0xFFDEEDE6)
  val brandGreen200 = Color(0xFFBDDBCD)
  val brandGreen300 = Color(0xFF9DC8B4)
  val brandGreen400 = Color(0xFF6CAD90)
  val brandGreen500 = Color(0xFF478066)
  val brandGreen600 = Color(0xFF498369)
  val brandGreen700 = Color(0xFF37624E)
  val brandGreen800 = Color(0xFF244234)

  // Charts
  val chartsBlue100 = Color(0xFFD1E0FF)
  val chartsBlue200 = Color(0xFFB5CCFF)
  val chartsBlue300 = Color(0xFF96B4FA)
  val chartsBlue400 = Color(0xFF7597FA)
  val chartsBlue500 = Color(0xFF5A7FED)
  val chartsBlue600 = Color(0xFF4161E0)
  val chartsBlue700 = Color(0xFF2C49BF)
  val chartsBlue800 = Color(0xFF20307A)
  val chartsBlue900 = Color(0xFF0D1742)

  /**
   * Each chart family declares the same nine step names as chartsBlue. A series palette can
   * therefore index several chart families by one shared step.
   */
  val chartsPink100 = Color(0xFFFFD6EE)
  val chartsPink200 = Color(0xFFFFADDD)
  val chartsPink300 = Color(0xFFF78BCA)
  val chartsPink400 = Color(0xFFE56CB4)
  val chartsPink500 = Color(0xFFBF5A96)
  val chartsPink600 = Color(0xFFA3417A)
  val chartsPink700 = Color(0xFF7D305D)
  val chartsPink800 = Color(0xFF5E1C43)
  val chartsPink900 = Color(0xFF3B0725)

  val chartsGreen100 = Color(0xFFDAEBE7)
  val chartsGreen200 = Color(0xFFBED4CF)
  val chartsGreen300 = Color(0xFF96BFB6)
  val chartsGreen400 = Color(0xFF70ADA0)
  val chartsGreen500 = Color(0xFF499987)
  val chartsGreen600 = Color(0xFF2C806C)
  val chartsGreen700 = Color(0xFF1B6352)
  val chartsGreen800 = Color(0xFF084739)
  val chartsGreen900 = Color(0xFF06241D)

  val chartsOrange100 = Color(0xFFFFDDCC)
  val chartsOrange200 = Color(0xFFFFBB99)
  val chartsOrange300 = Color(0xFFFF9966)
  val chartsOrange400 = Color(0xFFEB7E46)
  val chartsOrange500 = Color(0xFFC96736)
  val chartsOrange600 = Color(0xFF9E522B)
  val chartsOrange700 = Color(0xFF734127)
  val chartsOrange800 = Color(0xFF4D2C1B)
  val chartsOrange900 = Color(0xFF26150D)

  val chartsPurple100 = Color(0xFFE6E4FC)
  val chartsPurple200 = Color(0xFFC9C4FF)
  val chartsPurple300 = Color(0xFFB0AAF0)
  val chartsPurple400 = Color(0xFF9787FA)
  val chartsPurple500 = Color(0xFF7E6FD6)
  val chartsPurple600 = Color(0xFF6352CC)
  val chartsPurple700 = Color(0xFF4C428C)
  val chartsPurple800 = Color(0xFF342E57)
  val chartsPurple900 = Color(0xFF191436)

  /**
   * Chart yellow begins at a saturated 100 step rather than a pale tint, so its low steps are less
   * light than the low steps of the other chart families.
   */
  val chartsYellow100 = Color(0xFFFFE69C)
  val chartsYellow200 = Color(0xFFF5CE58)
  val chartsYellow300 = Color(0xFFE3B429)
  val chartsYellow400 = Color(0xFFC29A23)
  val chartsYellow500 = Color(0xFF9E812B)
  val chartsYellow600 = Color(0xFF80661A)
  val chartsYellow700 = Color(0xFF5C4C1D)
  val chartsYellow800 = Color(0xFF3D3316)
  val chartsYellow900 = Color(0xFF1F1A0A)
}
