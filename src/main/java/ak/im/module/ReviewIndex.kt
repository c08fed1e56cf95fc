package ak.im.module

/** One scoring criterion of a group review as it is being set up: its title and the score range. */
data class ReviewIndex(val index: String, val min: String, val max: String)
