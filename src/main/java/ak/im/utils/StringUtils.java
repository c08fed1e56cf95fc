package ak.im.utils;

/**
 * The same string helpers as StringUtils2, under the name older callers use.
 */
public class StringUtils extends StringUtils2 {
}
