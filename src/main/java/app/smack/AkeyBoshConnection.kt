package app.smack

import org.jivesoftware.smack.bosh.BOSHConfiguration
import org.jivesoftware.smack.bosh.XMPPBOSHConnection
import org.jxmpp.jid.DomainBareJid

/**
 * Reports itself secure only when configured for https, and always uncompressed.
 */
class AkeyBoshConnection:XMPPBOSHConnection {

    private val usingHttps: Boolean

    constructor(config: BOSHConfiguration?):super(config) {
        usingHttps = config?.isUsingHTTPS == true
    }

    constructor(username:String?,password:String?,https:Boolean,host:String?,port:Int,filePath:String?,
                xmppServiceDomain: DomainBareJid?):super(username,password,https,host, port,filePath,xmppServiceDomain) {
        usingHttps = https
    }

    /**
     * True only when the connection uses https.
     */
    override fun isSecureConnection(): Boolean {
        return usingHttps
    }

    override fun isUsingCompression(): Boolean {
        return false
    }

}
