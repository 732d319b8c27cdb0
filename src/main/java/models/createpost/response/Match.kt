package models.createpost.response

/**
 * A product match of a post product; the same record the create-post request sends.
 */
typealias Match = models.createpost.request.Match
