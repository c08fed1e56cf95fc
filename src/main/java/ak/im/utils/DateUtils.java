package ak.im.utils;

/**
 * The date helpers of TimeUtils, under the name most callers use.
 */
public class DateUtils extends TimeUtils {
}
