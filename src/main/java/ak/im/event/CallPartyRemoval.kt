/*
 * Holds a read-only list of CallParty objects and an id that defaults to an empty string.
 */
package ak.im.event

import org.pjsip.pjsua2.app.CallParty

class CallPartyRemoval (val needRemove :List<CallParty>,val id:String = "")
