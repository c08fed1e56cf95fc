/*
 * Stores enterprise entries by enterprise id, along with the entry currently in use.
 * loadEnterprise parses JSON strings, keeps only entries whose id matches the server's enterprise
 * id, and makes the one with the largest chooseTimestamp current. The map is created lazily by
 * whichever method touches it first. addOneEnterpriseInfo and setCurrentEnterprise change the map
 * and the current entry separately.
 */
package ak.im.module;

import ak.im.utils.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EnterpriseConfig {
    //企业映射表,记录在该服务器上有哪些企业信息
    private ConcurrentMap<String,EnterpriseInfo> mEnterpriseMap;
    //当前使用的企业信息
    private EnterpriseInfo mCurrentEnterpriseInfo;

    private String TAG = "EnterpriseConfig";

    public EnterpriseInfo getCurrentEnterpriseInfo() {
        return mCurrentEnterpriseInfo;
    }

    /**
     * Creates an empty map on first call, so callers never get null.
     */
    public ConcurrentMap<String, EnterpriseInfo> getmEnterpriseMap(){
        if (mEnterpriseMap==null)
            mEnterpriseMap = new ConcurrentHashMap<>();
        return mEnterpriseMap;
    }

    /**
     * 加载企业信息，只保留与当前server企业id一致的条目
     * 格式如下：
     * {"自定义的企业信息key值"：“json格式的企业信息”}
     */
    public void loadEnterprise(Map<String,String> enterprises, Server s){
        // With a null input, nothing changes, not even the map creation.
        if(null == enterprises) {
            Log.w(TAG,"enterprises is null");
            return;
        }

        if(null == mEnterpriseMap){
            mEnterpriseMap = new ConcurrentHashMap<>();
        }
        Set<String> keys = enterprises.keySet();
        Iterator<String> iterator = keys.iterator();
        // With a null server, no entries are parsed, and the map and current entry stay as they
        // were.
        if (s==null)
            Log.i(TAG,"server is null ,clear enterprise map");
        else {
            while (iterator.hasNext()) {
                String key = iterator.next();
                String jsonStr = enterprises.get(key);
                EnterpriseInfo info = EnterpriseInfo.loadEnterpriseInfo(jsonStr);
                // Skips strings that do not parse, entries with no id, and entries whose id
                // differs from the server's id; a null server id rejects every entry.
                if (info == null || info.enterpriseID == null || !info.enterpriseID.equals(s.getEnterpriseId())) {
                    Log.w(TAG,"invalid enterprise info:"+jsonStr);
                    continue;
                }
                // The strict < keeps the earlier entry on a tie. The current entry from before
                // this call also competes. Example: current at 100 and entries at 50 and 200 give
                // 200.
                if (mCurrentEnterpriseInfo==null)
                    mCurrentEnterpriseInfo = info;
                else {
                    if (mCurrentEnterpriseInfo.chooseTimestamp < info.chooseTimestamp)
                        mCurrentEnterpriseInfo = info;
                }

                // Every kept entry has the server's id, so all of them go under one key. The map
                // ends with the last entry iterated, which may differ from the current entry
                // chosen by timestamp.
                mEnterpriseMap.put(info.enterpriseID, info);
                Log.i(TAG,"load enterprise:"+info.toString());
            }
        }
    }

    /**
     * info must be non-null with a non-null id, because ConcurrentHashMap rejects null keys. The
     * current entry is left unchanged.
     */
    public void addOneEnterpriseInfo(EnterpriseInfo info){
        if(null == mEnterpriseMap) {
            mEnterpriseMap = new ConcurrentHashMap<>();
        }
        mEnterpriseMap.put(info.enterpriseID, info);
    }

    /**
     * A null argument is only logged, so the current entry cannot be cleared through this method.
     */
    public void setCurrentEnterprise(EnterpriseInfo info){
        if (info!=null)
        mCurrentEnterpriseInfo = info;
        else
            Log.w(TAG,"your info is null set cancel");
    }
}
