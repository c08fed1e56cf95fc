package ak.im.event

/**
 * Whether members may start votes in the group.
 */
class AllowHolder(val allow: Boolean)
