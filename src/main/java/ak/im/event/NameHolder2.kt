package ak.im.event

/**
 * The special-attention members of the named group changed.
 */
class NameHolder2(val name: String)
