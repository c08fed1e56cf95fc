/*
 * Detects repeated messages: isContinuousIm returns true when the same text arrives less than one
 * second after the previous call. The state lives in static fields shared by all callers, and
 * every call replaces it with the current time and text. The first call only records state and
 * returns false.
 */
package ak.im.utils;

public class ContinuousImChecker {

    private static long lastTime = 0;
    private static String lastContent = null;
    public static boolean isContinuousIm(String text) {
        long currTime = System.currentTimeMillis();
        if(lastTime==0) {
            lastTime = currTime;
            lastContent = text;
            return false;
        }
        if((currTime-lastTime)<1000) {
            //当两条数据时间间隔小于1s则计算是否不同
           if(lastContent.equals(text)) {
               Log.i("ContinuousIMCheck","time space :"+ (currTime-lastTime));
               lastTime = currTime;
               lastContent = text;
               return true;
           }
        }
        lastTime = currTime;
        lastContent = text;
        return false;
    }
}
