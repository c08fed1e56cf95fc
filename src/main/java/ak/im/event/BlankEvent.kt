/*
 * Field-less class; an instance holds no data beyond its runtime type.
 */
package ak.im.event

class BlankEvent
