package app.smack

import org.jivesoftware.smack.bosh.BOSHConfiguration
import org.jivesoftware.smack.bosh.XMPPBOSHConnection
import org.jxmpp.jid.DomainBareJid

/**
 * Reports itself secure and uncompressed regardless of its configuration.
 */
class AkeyBoshConnection:XMPPBOSHConnection {

    constructor(config: BOSHConfiguration?):super(config)

    constructor(username:String?,password:String?,https:Boolean,host:String?,port:Int,filePath:String?,
                xmppServiceDomain: DomainBareJid?):super(username,password,https,host, port,filePath,xmppServiceDomain)

    /**
     * True even when the https argument is false.
     */
    override fun isSecureConnection(): Boolean {
        return true
    }

    override fun isUsingCompression(): Boolean {
        return false
    }

}
