/*
 * Field-less class, so every instance is interchangeable apart from identity.
 */
package ak.im.event

class GroupDeletedEvent
