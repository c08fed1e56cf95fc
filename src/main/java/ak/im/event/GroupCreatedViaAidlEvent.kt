/*
 * Class with no state; an instance conveys only which type it is.
 */
package ak.im.event

class GroupCreatedViaAidlEvent
