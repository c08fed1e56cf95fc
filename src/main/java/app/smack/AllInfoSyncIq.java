/*
 * Builds and parses the allinfosync IQ, which asks the server in one request for every kind of
 * synced data whose local version the caller supplies. The public constructor takes a map from
 * sync-type key to version number and marks the IQ as a get request. getIQChildElementBuilder
 * turns that map into one protobuf AllSyncRequest and sends it Base64-encoded in a req element. On
 * the way back, AllInfoSyncProvider creates an instance with the no-argument constructor and hands
 * each text node to parseResults, which decodes an AllSyncResponse that callers read through
 * getmAllSyncResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.util.SparseArray;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 查询所有信息同步版本号iq
 */
public class AllInfoSyncIq extends AkeyIQ {

    private static final String TAG = "j";
    //是否是请求
    private boolean isRequest;
    //版本号列表
    private SparseArray<Long> syncVersions;
    /**
     * Raw Base64 text of the last parsed reply; a response instance echoes it back in a result
     * element when serialized.
     */
    private String responseText;
    /**
     * Stays null until parseResults decodes a reply without error; a failed decode leaves any
     * earlier value in place.
     */
    private Akeychat.AllSyncResponse allSyncResponse;

    public Akeychat.AllSyncResponse getmAllSyncResponse() {
        return allSyncResponse;
    }

    /**
     * Every branch except key 14 unboxes the stored Long into a version code, so each value the
     * request uses must be non-null. The map is kept by reference, so its contents at
     * serialization time are what gets sent.
     */
    public AllInfoSyncIq(SparseArray<Long> versions) {
        super("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync");
        // Fails fast on a null map instead of sending a request that carries no sync entries.
        if (versions == null) throw new IllegalArgumentException("sync info shouldnot be null");
        this.isRequest = true;
        this.syncVersions = versions;
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    //获取子类的标签
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's start tag so that the req or result element which follows is
        // nested inside it.
        xml.append(">");
        // Instances built from a versions map take this branch; instances created by the provider
        // have isRequest false and take the else branch.
        if (isRequest) {
            Akeychat.AllSyncRequest.Builder allSyncRequest = Akeychat.AllSyncRequest.newBuilder();
            if (syncVersions != null) {
                // Walks the map by index, and each recognized key fills one sub-request of
                // AllSyncRequest with its stored version. For example, the map {1: 12, 4: 30}
                // yields a self-info sync at version 12, a friends sync at version 30, and one
                // current-server-info request.
                for (int i = 0; i < syncVersions.size(); i++) {
                    int key = syncVersions.keyAt(i);
                    // Cases that end with break fall through to the server-info request below;
                    // cases that end with continue skip it for that key.
                    switch (key) {
                        case 8:
                            Akeychat.GlobalParamsSyncRequest.Builder globalParamsBuilder = Akeychat.GlobalParamsSyncRequest.newBuilder();
                            globalParamsBuilder.setVersioncode(syncVersions.get(key));
                            // Besides the version, the global-params request also sets the
                            // supportDocReadOnlyInfoV2 flag to true.
                            globalParamsBuilder.setSupportDocReadOnlyInfoV2(true);
                            allSyncRequest.setGlobalParamsSync(globalParamsBuilder);
                            break;
                        case 1:
                            //用户信息
                            Akeychat.SingleObjectSyncRequest.Builder selfInfoSyncRequest = Akeychat.SingleObjectSyncRequest.newBuilder();
                            selfInfoSyncRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setMyPublicSync(selfInfoSyncRequest);
                            break;
                        //服务器配置文件版本号
                        case 6:
                            Akeychat.SingleObjectSyncRequest.Builder LicenseConfigStringRequest = Akeychat.SingleObjectSyncRequest.newBuilder();
                            LicenseConfigStringRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setLicenseConfigSync(LicenseConfigStringRequest);
                            break;
                        //群组
                        case 5:
                            Akeychat.MucRoomsSyncRequest.Builder mucroomsSyncRequest = Akeychat.MucRoomsSyncRequest.newBuilder();
                            mucroomsSyncRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setMucroomsSyncRequest(mucroomsSyncRequest);
                            break;
                        case 7:
                            Akeychat.ChannelsSyncRequest.Builder channelsSyncRequest = Akeychat.ChannelsSyncRequest.newBuilder();
                            channelsSyncRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setChannelsSync(channelsSyncRequest);
                            break;
                        case 2:
                            //用户隐私信息
                            Akeychat.SingleObjectSyncRequest.Builder priSyncRequest = Akeychat.SingleObjectSyncRequest.newBuilder();
                            priSyncRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setMyPrivateSync(priSyncRequest);
                            break;
                        //xiaomi
                        case 3:
                            //小米闪传助手
                            Akeychat.SingleObjectSyncRequest.Builder akeyxiaomiSyncRequest = Akeychat.SingleObjectSyncRequest.newBuilder();
                            akeyxiaomiSyncRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setAkeyXiaomiSync(akeyxiaomiSyncRequest);
                            break;
                        //好友
                        case 4:
                            Akeychat.FriendsSyncRequest.Builder friendsSyncRequest = Akeychat.FriendsSyncRequest.newBuilder();
                            friendsSyncRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setFriendsSyncRequest(friendsSyncRequest);
                            break;
                        case 11:
                            Akeychat.RolesSyncRequest.Builder rolesSyncRequest = Akeychat.RolesSyncRequest.newBuilder();
                            rolesSyncRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setRolesSyncRequest(rolesSyncRequest);
                            break;
                        case 12:
                            Akeychat.FavouriteImagesSyncRequest.Builder favouriteImagesSyncRequest=Akeychat.FavouriteImagesSyncRequest.newBuilder();
                            favouriteImagesSyncRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setFavouriteImagesSyncRequest(favouriteImagesSyncRequest);
                            break;
                        case 9:
                            Akeychat.ServersSyncRequest.Builder listSync = Akeychat.ServersSyncRequest.newBuilder();
                            listSync.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setServersSyncRequest(listSync);
                            break;
                        case 14:
                            //同步反诈信息
                            String lang = AkeyChatUtils.getLanForInterface();
                            Akeychat.AntiFraudRequest.Builder antiFraudRequest = Akeychat.AntiFraudRequest.newBuilder();
                            antiFraudRequest.setLang(lang);
                            allSyncRequest.setAntiFraudRequest(antiFraudRequest);
                            break;
                        case 15:
                            Akeychat.TranslateInfosSyncRequest.Builder translateRequest = Akeychat.TranslateInfosSyncRequest.newBuilder();
                            translateRequest.setVersioncode(syncVersions.get(key));
                            allSyncRequest.setTranslateInfoRequest(translateRequest);
                            break;
                        case 16:
                            //拉取黑名单信息
                            Akeychat.BlockUsersSyncRequest.Builder blockSyncRequest = Akeychat.BlockUsersSyncRequest.newBuilder();
                            blockSyncRequest.setVersioncode(syncVersions.get(key));
                            // The block-list request carries the version from the map and also the
                            // small version held in UserManager's block data.
                            blockSyncRequest.setUserVersionCode(UserManager.getInstance().getBlockData().getSmallVersion());
                            allSyncRequest.setBlockUsersSyncRequest(blockSyncRequest);
                            // continue skips the server-info request, so a map holding only key 16
                            // produces a request without one.
                            continue;
                        default:
                            // Keys with no case are dropped silently and add nothing, not even the
                            // server-info request.
                            continue;
                    }
                    //只有以break跳出switch的分支才会带上当前服务器信息请求
                    Akeychat.CurrentServerInfoRequest.Builder serverInfoRequest = Akeychat.CurrentServerInfoRequest.newBuilder();
                    serverInfoRequest.setNeedSlientStatus(true);
                    allSyncRequest.setCurrentServerInfoRequest(serverInfoRequest);
                }
            }

            Log.debug(TAG, "translate all :" + allSyncRequest.build());
            // The protobuf is serialized to bytes and then Base64-encoded, because the req element
            // carries text.
            xml.optElement("req", ak.im.doc.Base64Codec.encodeBytes(allSyncRequest.build().toByteArray()));
        } else xml.optElement("result", responseText);
        return xml;
    }


    /**
     * Used by AllInfoSyncProvider for incoming replies; it sets no type, target or versions, so
     * isRequest stays false.
     */
    public AllInfoSyncIq() {
        super("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync");
    }

    //解析信息
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // Called for every text node inside allinfosync, and each call replaces the previous
            // responseText and allSyncResponse.
            String text = parser.getText();
            responseText = text;
            byte[] baArray = ak.im.doc.Base64Codec.decode(text);
            allSyncResponse = Akeychat.AllSyncResponse.parseFrom(baArray);
            // The decoded reply's result field is passed to IqResponseUtils together with the
            // reply, and whatever it returns replaces allSyncResponse.
            allSyncResponse = IqResponseUtils.dealIqResponseParam(allSyncResponse.getResult(), allSyncResponse);
            Log.debug(TAG, "translate all res:" + allSyncResponse);
            Log.i(TAG, "we get result:" + ",channel ver_code:" + allSyncResponse.getChannelsSyncResponse().getVersioncode());
        } catch (Exception e) {
            // Any decode or parse error is printed and swallowed, so the caller sees a null or
            // earlier response instead of an exception.
            e.printStackTrace();
        }
    }

    //创建解析类
    public static class AllInfoSyncProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {

            AllInfoSyncIq allInfoSyncIq = new AllInfoSyncIq();
            boolean done = false;
            // Reads events until the closing allinfosync tag; text in between goes to
            // parseResults, and every other event is ignored.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    allInfoSyncIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("allinfosync")) {
                    done = true;
                }
            }
            return allInfoSyncIq;
        }
    }


}
