/*
 * Holds a single read-only path string in a plain class.
 */
package ak.im.event

class PathHolder(val path: String)
