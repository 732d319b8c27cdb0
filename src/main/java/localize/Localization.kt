package localize

import common.Localize
import java.util.Locale

/**
 * The app locale in the forms other services take.
 */
object Localization {
    /** BCP 47 tag for web pages (e.g. Auth0 ui_locales): "pt-br" becomes "pt-BR". */
    val localeForWeb: String
        get() = Locale.forLanguageTag(Localize.locale).toLanguageTag()
}
