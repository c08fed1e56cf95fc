/*
 * One timestamp kept as text and as milliseconds. Nothing keeps the two in step.
 */
package ak.im.module;

public class ChatTimeStamp {
	public String timeStampStr;//时间戳字符串格式
	public long timeStampLong;//时间戳毫秒格式
}
