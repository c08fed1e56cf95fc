/*
 * Wraps one Akeychat.TranslateInfoResponse protobuf message in a read-only property.
 */
package ak.im.event

import com.asim.protobuf.Akeychat

class TranslateInfoResult(val res: Akeychat.TranslateInfoResponse)
