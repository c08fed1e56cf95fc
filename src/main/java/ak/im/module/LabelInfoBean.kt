package ak.im.module

/**
 * A label of the user's label list with its place in that list; a row carries it as its tag.
 */
data class LabelInfoBean(val content: String?, val index: Int)
