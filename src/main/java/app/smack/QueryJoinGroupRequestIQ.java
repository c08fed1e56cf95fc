/*
 * Fetches pending join-group requests as a JSON array and turns each entry into a
 * JoinGroupRequestModel. The outgoing query carries only a req element. The nested provider hands
 * each text event of the reply to parseResults, which walks the array and calls the provider's
 * static createRequestResultFormJson for each object. Results go into a SparseArray keyed by a
 * hash of group name plus requester and are read through getmRequests. For entries whose direction
 * is "to", building the model also reads group settings from an embedded JSON description and may
 * download the group avatar during parsing.
 */
package app.smack;

import ak.im.module.JoinGroupRequestModel;
import ak.im.utils.BitmapHelper;
import ak.im.utils.Log;

import android.graphics.Bitmap;
import android.util.SparseArray;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class QueryJoinGroupRequestIQ extends AkeyIQ
{

  private final String tag="QueryJoinGroupRequestExtension";

  private SparseArray<JoinGroupRequestModel> requests;

  public QueryJoinGroupRequestIQ()
  {
    super(QueryJoinGroupRequestIQProvider.ELEMENTNAME, QueryJoinGroupRequestIQProvider.NAMESPACE);
    requests=new SparseArray<JoinGroupRequestModel>(10);
  }
  @Override
  protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder x)
  {
    x.append(">");
    x.optElement("req", "");
    return x;
  }

  protected void parseResults(XmlPullParser parser) throws Exception
  {
    String text=null;
    JSONArray array;
    try
    {
      text=parser.getText();
      array=new JSONArray(text);
      for (int i=0;i<array.length();i++)
      {
        try
        {
          JoinGroupRequestModel request=QueryJoinGroupRequestIQProvider.createRequestResultFormJson(array.getJSONObject(i));
          if (request!=null)
          {
            // requests are keyed by group name plus requester
            String keystr=request.getmSimpleName()+request.getmRequester();
            // The key is the String hashCode of the concatenation, so two entries with the same
            // group name and requester collapse into one, and the later entry replaces the
            // earlier.
            requests.put(keystr.hashCode(),request);
          }
        }
        catch (Exception e)
        {
          // A failing entry is skipped on its own. createRequestResultFormJson turns any field
          // error into a RuntimeException that lands here, and the loop moves on to the next
          // index.
          e.printStackTrace();
        }
      }
    }
    catch (JSONException e)
    {
      // Reached when the text is not a JSON array. requests keeps whatever it held (empty for a
      // fresh instance), and no exception reaches the provider.
      e.printStackTrace();
      Log.w(tag,"encounter excp in parse results"+e.getMessage());
      return;
    } catch (Exception e){
      Log.w(tag,"encounter excp in parse results"+e.getMessage());
      return;
    }

  }

  public SparseArray<JoinGroupRequestModel> getmRequests() {
    return requests;
  }

  public static class QueryJoinGroupRequestIQProvider extends IQProvider
  {
    private static String ELEMENTNAME = "mucroom";
    private static String NAMESPACE = "http://messaging.example/protocol/xmpp/iq/mucroom#request_new";
    private static String roomNameKey="mucroomname";
    private static String requesterKey="requester";
    private static String reasonKey="reason";
    private static String directionKey="direction";


    public QueryJoinGroupRequestIQProvider()
    {
      super();
    }

    public static JoinGroupRequestModel createRequestResultFormJson(JSONObject object) throws Exception
    {
      JoinGroupRequestModel request=null;
      try
      {
        // These four keys are required for every entry. getString throws if any is missing, and
        // the outer catch rethrows that as a RuntimeException.
        String roomname=object.getString(roomNameKey);
        String requester=object.getString(requesterKey);
        String reason=object.getString(reasonKey);
        String direction=object.getString(directionKey);
        // Any other direction, including "To" in a different case, skips all group details and
        // yields a model holding only the four basic fields.
        if ("to".equals(direction))
        {
          String desc=object.getString("description");
          String subject=object.getString("subject");
          // description must itself be a JSON string that parses to an object with security, news
          // and avatarUrl. subject is read from the outer entry.
          JSONObject jsonObject=new JSONObject(desc);

          String securityStr=jsonObject.getString("security");
          // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1"
          // count as false.
          boolean security=Boolean.parseBoolean(securityStr);
          String newsStr=jsonObject.getString("news");
          String avatarUrl=jsonObject.getString("avatarUrl");
          String onlyOwnerVoiceStr=null;
          boolean onlyOwnerVoice=false;
          try
          {
            // only_owner_voice and only_audio are optional; a missing key throws JSONException and
            // leaves the flag false.
            onlyOwnerVoiceStr=jsonObject.getString("only_owner_voice");
            onlyOwnerVoice=Boolean.parseBoolean(onlyOwnerVoiceStr);
          }
          catch (JSONException e)
          {
            onlyOwnerVoice=false;
          }
          String onlyAudioStr=null;
          boolean onlyAudio=false;
          try
          {
            onlyAudioStr=jsonObject.getString("only_audio");
            onlyAudio=Boolean.parseBoolean(onlyAudioStr);
          }
          catch (JSONException e)
          {
            onlyAudio=false;
          }

          String akeyId=null;
          try
          {
            // akeyid comes from the outer entry, not from the description, and defaults to an
            // empty string when absent.
            akeyId=object.getString("akeyid");
          }
          catch (JSONException e1)
          {
            akeyId="";
          }
          request=new JoinGroupRequestModel(roomname,requester,reason,direction);
          request.setSecurity(security);
          request.setNews(newsStr);
          request.setAvatarUrl(avatarUrl);
          request.setPushStatus(null);
          request.setBannedStatus(onlyOwnerVoice);
          request.setAudioStatus(onlyAudio);
          request.setmAkeyId(akeyId);
          // URLs of four characters or fewer count as no avatar. Longer ones are fetched
          // synchronously with a timeout argument of 5000, and a failed fetch is only logged, so
          // no avatar is set.
          if (avatarUrl!=null&&avatarUrl.length()>4)
          {
            try
            {
              Bitmap bmp=BitmapHelper.getBitmapFromUrl(avatarUrl, 5000);
              request.setmAvatar(bmp);
            } catch (Exception e)
            {
              Log.w("QueryJoinGroupRequestExtension", "group avatarUrl download failed");
            }
          }
          else
            request.setmAvatar(null);
          request.setmGroupNickname(subject);
        }
        else
          request=new JoinGroupRequestModel(roomname,requester,reason,direction);
      } catch (Exception e)
      {
        e.printStackTrace();
        Log.w("QueryJoinGroupRequestExtension", "encounter excp,data maybe error."+e.getMessage());
        throw new RuntimeException("get join-group-request info excp");
      }
      return request;
    }
    @Override
    public IQ parse(XmlPullParser parser, int initialDepth) throws Exception
    {
      boolean done=false;
      QueryJoinGroupRequestIQ iq=new QueryJoinGroupRequestIQ();
      while (!done)
      {
        int eventType=parser.next();
        if (eventType==XmlPullParser.TEXT)
        {
          iq.parseResults(parser);
        }
        else if ((eventType==XmlPullParser.END_TAG)&&(parser.getName().equals(QueryJoinGroupRequestIQProvider.ELEMENTNAME)))
          done=true;
      }
      return iq;
    }
  }

}
