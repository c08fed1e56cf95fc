package ak.im.module

/** One scoring criterion of a review being answered: its id and name, the top score and the score given. */
data class ReviewIndexItem(val id: Int, val index: String, val maxScore: String, var curScore: String)
