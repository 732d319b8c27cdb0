package common

import org.koin.core.component.KoinComponent

/**
 * Represents a repository for fetching and processing data from different sources.
 */
class Repo : KoinComponent {
    /**
     * An optional callback to log console errors. When called, supplies a string naming the
     * operation that failed and the throwable that caused the failure.
     */
    var onConsoleError: ((String, Throwable) -> Unit)? = null

}
