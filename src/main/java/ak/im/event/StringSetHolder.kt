/*
 * Wraps a read-only Set of strings named with; the Set interface itself offers no mutators.
 */
package ak.im.event

class StringSetHolder(val with : Set<String>)
