/*
 * Pairs a string id with a Long seqo, both read-only.
 */
package ak.im.event

class SequencedId(val id :String,val seqo :Long)
