/*
 * A plain holder with mutable fields: type starts as a message, and both contents start null.
 */
package app.forward

import ak.im.uitls.newtransform.NewTransformData.AKCForwardContentType

/**
 * One item of a forward: what kind it is and the thing itself (a ChatMessage for a message, an
 * array of the shared file's type, uri and intent for an exported or imported file, a Uri
 * otherwise), and what is forwarded in its place when that differs (the local copy of a message).
 */
class ForwardContent {
    var type: AKCForwardContentType = AKCForwardContentType.AKCForwardContentType_Message
    /**
     * The field is typed Any, so readers have to cast it according to type.
     */
    var origincontent: Any? = null
    var forwardcontent: Any? = null
}
