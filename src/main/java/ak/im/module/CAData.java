package ak.im.module;

/**
 * The user's certificate as the certificate authority issued it; the certificate screen revokes or
 * renews it only once it holds one.
 */
public class CAData {
}
