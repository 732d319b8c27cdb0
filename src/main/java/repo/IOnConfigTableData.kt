/*
 * A single no-argument callback, so the implementer reads whatever table data it needs.
 */
package repo

/**
 * Something that rebuilds itself from the config table; Repo calls it each time the table is
 * loaded, until its registration's predicate says to stop.
 */
interface IOnConfigTableData {
    fun onConfigTableData()
}
