/*
 * Parses a group-chat member update extension. It walks the element until the closing "x" tag. For
 * each "memberinfoupdate" child, it reads the child's text as a JSON object and wraps the
 * "protoinfo" string in a MemberInfo set on the result. All other children are ignored.
 */
package app.smack;

import ak.im.module.MUCMemberAliasUpdate;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucMemberAliasUpdateProvider extends ExtensionElementProvider<MUCMemberAliasUpdate> {
    @Override
    public MUCMemberAliasUpdate parse(XmlPullParser parser, int initialDepth) throws Exception
    {

        MUCMemberAliasUpdate mucMemberAliasUpdate=new MUCMemberAliasUpdate();
        boolean done = false;

        while (!done) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG ) {
                String name = parser.getName();
                // A later memberinfoupdate replaces an earlier one, so only the last one is kept.
                switch (name) {
                    case "memberinfoupdate":
                        mucMemberAliasUpdate.setMemberInfo(parseMemberInfo(parser));
                        break;
                    default:
                        break;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("x")) {
                    done = true;
                }
            }
        }
        return mucMemberAliasUpdate;
    }

    private MUCMemberAliasUpdate.MemberInfo parseMemberInfo(XmlPullParser parser) throws Exception {
        // nextText leaves the parser on the child's end tag, which is not "x", so the outer loop
        // keeps going. If the JSON has no protoinfo key, getString yields null and MemberInfo
        // receives null.
        String some_text = parser.nextText();
        Log.i("MucRoomInfoProvider",  "some text:"+some_text+",");
        JSONObject json_r = JSON.parseObject(some_text);
        return new MUCMemberAliasUpdate.MemberInfo(json_r.getString("protoinfo"));
    }
}
