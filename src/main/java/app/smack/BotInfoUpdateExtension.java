/*
 * Carries a protobuf BotInfoUpdatePresence inside an x element in the updatebot namespace. The
 * provider decodes each text node into a presence and attaches it to a new extension. Callers then
 * fetch it with getBotInfoPresence.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class BotInfoUpdateExtension implements ExtensionElement {
	public static String elementName = "x";
	public Akeychat.BotInfoUpdatePresence getBotInfoPresence() {
		return botInfoPresence;
	}
	public static String namespace = "http://akey.im/protocol/xmpp/iq/updatebot";
	private Akeychat.BotInfoUpdatePresence botInfoPresence;
	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName());
		buf.append(" xmlns=\"").append(getNamespace()).append("\">");
		if (botInfoPresence!=null)
			buf.append("type:"+botInfoPresence.toString());
		else
			buf.append("packet hash:"+this);
		buf.append("</").append(getElementName()).append(">");
		return buf.toString();
	}
	public static class BotInfoUpdateExtensionProvider extends ExtensionElementProvider<BotInfoUpdateExtension> {

		/**
		 * Returns null instead of throwing when the text does not decode or parse. A bad node
		 * therefore leaves botInfoPresence null, or overwrites an earlier good value with null.
		 */
		private Akeychat.BotInfoUpdatePresence parsePresence(String botinfo) throws Exception {
			Akeychat.BotInfoUpdatePresence pres = null;
			try {
				pres = Akeychat.BotInfoUpdatePresence.parseFrom(ak.im.doc.Base64Codec.decode(botinfo));
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("UpdateBotPresence", "parse result excp");
			}
			return pres;
		}

		@Override
		public BotInfoUpdateExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
			BotInfoUpdateExtension packetExtension = new BotInfoUpdateExtension();
			boolean done = false;
			while (!done) {
				try {
					int eventType = parser.next();
					String elementName = parser.getName();
					if (eventType == XmlPullParser.TEXT) {
						packetExtension.botInfoPresence= parsePresence(parser.getText());
					} else if (eventType == XmlPullParser.END_TAG) {
						if (elementName.equals("x")) {
							done = true;
						}
					}
				}catch (Exception e){
					Log.w("UpdateBotPresence","parse excp");
					e.printStackTrace();
					break;
				}

			}
			return packetExtension;
		}
	}

}
