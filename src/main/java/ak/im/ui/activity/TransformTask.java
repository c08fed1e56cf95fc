/*
 * Receives old messages and transform targets from an observable, logs them, and hands them to
 * MessageManager.newTransform. It passes a TransformResultListener that reads this task's final
 * fields back for retries and toasts.
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Log;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import observer.ResultObserver;

 class  TransformTask extends ResultObserver<Object[]>
{
    final MainActivity activity;
    final int retryCount;
    final JSONObject jsonObject;
    final ArrayList msgList;
    TransformTask(MainActivity activity, int retryCount, JSONObject jsonObject, ArrayList msgList)
    {

      super();
      this.activity = activity;
      this.retryCount = retryCount;
      this.jsonObject = jsonObject;
      this.msgList = msgList;
    }

    @Override
    public void onError(Throwable e)
    {
      Log.debug("MainActivity", "lwxt e is " + e.getMessage());
      e.printStackTrace();
    }

    @Override
    public void onNext(Object[] result)
    {
      // With fewer than two elements there is nothing to transform, so nothing is logged or
      // started.
      if ((result == null) || (result.length <= 1)) {
        return;
      }
      List oldMsgs = (List)result[0];
      // Each message adds its unique id, three asterisks, its sequence number and a comma, such as
      // "id1***5,".
      StringBuilder oldBuilder = new StringBuilder();
      Iterator oldIterator = oldMsgs.iterator();
      while (oldIterator.hasNext())
      {
        ChatMessage oldMsg = (ChatMessage)oldIterator.next();
        oldBuilder.append(oldMsg.getUniqueId() + "***" + oldMsg.getmSeqNO() + ",");
      }
      ArrayList transformList = (ArrayList)result[1];
      Log.debug("MainActivity", "lwxt oldtransForm msgs is " + oldBuilder.toString() + "***" + transformList.size());
      StringBuilder newBuilder = new StringBuilder();
      Iterator newIterator = MessageManager.getInstance().getOldTransFormMsgs().iterator();
      while (newIterator.hasNext())
      {
        ChatMessage newMsg = (ChatMessage)newIterator.next();
        newBuilder.append(newMsg.getUniqueId() + "***" + newMsg.getmSeqNO() + ",");
      }
      Log.debug("MainActivity", "lwxt newTransFormMsg msgs is " + newBuilder.toString());
      try
      {
          String transformDesc=(String) result[2];
          // A missing description becomes empty, so the split gives one part and the friend flag
          // defaults to true.
          if(transformDesc==null)transformDesc="";
        String[] descParts = transformDesc.split("-");
        boolean bIsFriend;
        // The flag is the text after the first hyphen. For "x-false" it is false, and anything but
        // "true" in any case parses as false.
        if (descParts.length > 1)
          bIsFriend= Boolean.parseBoolean(descParts[1]);
        else
          bIsFriend=true;
          // Any exception here, including a failed cast of result[2], is only printed.
          MessageManager.getInstance().newTransform(this.activity.getIBaseActivity(), oldMsgs, new Object[] { this.activity.getIntent().getType(), (Uri)this.activity.getIntent().getParcelableExtra("android.intent.extra.STREAM"), this.activity.getIntent() }, new TransformResultListener(this), transformList, bIsFriend,false,true,transformDesc);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
