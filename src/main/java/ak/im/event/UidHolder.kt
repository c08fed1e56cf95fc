/*
 * Wraps one read-only uid string in a plain, identity-compared class.
 */
package ak.im.event

class UidHolder(val uid :String)
