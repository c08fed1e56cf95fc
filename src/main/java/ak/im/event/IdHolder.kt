/*
 * Wraps one read-only string id; as a plain class, toString shows no field values.
 */
package ak.im.event

class IdHolder(val id: String )
