/*
 * Class with no fields; an instance signals only through its type.
 */
package ak.im.event

class TriggerEvent
