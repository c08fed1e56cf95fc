/*
 * Defines the kinds of content that can be forwarded and the failure reasons passed to
 * ForwardCallback.onFail.
 */
package ak.im.uitls.newtransform

class NewTransformData {

    enum class AKCForwardContentType {
        AKCForwardContentType_Message,
        AKCForwardContentType_Card,
        AKCForwardContentType_ExportFile,
        AKCForwardContentType_ExportMyText,
        AKCForwardContentType_ImportFile,
        AKCForwardContentType_ImportWeb,
    }

    enum class ForwardFailed {
        ForwardFailed_CanNotSent,
        ForwardFailed_FileErr,
    }
}
