/*
 * Empty class; creating one records nothing except its type.
 */
package ak.im.event

class EmptyFlowMarker
