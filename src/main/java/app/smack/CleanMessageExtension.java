/*
 * Represents a presence extension element named x in the clean-message namespace and carries its
 * text content unchanged. The provider collects that text through parseProtobuf and stops at the x
 * end tag. toXML writes the same element back with the stored text inside.
 */
package app.smack;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * xmpp - 清除消息
 */

public class CleanMessageExtension implements ExtensionElement {

	public static String elementName = "x";
	public static String namespace = "http://akey.im/protocol/xmpp/presence/cleanmessage#cleanallmessageforuser";

	/**
	 * Any exception from getText is swallowed, leaving protobuf as it was.
	 */
	protected void parseProtobuf(XmlPullParser parser) throws Exception
	{
		try {

			protobuf = parser.getText();
		} catch (Exception e) {
		}
	}
	
	private String protobuf;

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}
	
	public String getProtobuf() {
		return protobuf;
	}

	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");

		// Empty or null content yields an empty x element: the opening tag with its xmlns
		// attribute followed directly by the closing tag.
		if (!TextUtils.isEmpty(protobuf)) {
			xml.append(protobuf);
		}

		xml.append("</").append(getElementName()).append(">");
		return xml.toString();
	}

	public static class CleanMessageExtensionProvider extends ExtensionElementProvider<CleanMessageExtension>
	{
		@Override
		public CleanMessageExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
			boolean done = false;
			int eventType;
			CleanMessageExtension extension = new CleanMessageExtension();
			while (!done) {
				eventType = parser.next();

				// Each text event overwrites the stored text, so only the last one before the end
				// tag is kept.
				if (eventType == XmlPullParser.TEXT){
					extension.parseProtobuf(parser);
				}
				else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals(CleanMessageExtension.elementName)) {
						done = true;
					}
				}
			}
			return extension;
		}
	}
}
