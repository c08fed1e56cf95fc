/*
 * Empty class; an instance carries no payload at all.
 */
package ak.im.event

class OpenTaskManagerEvent
