package ak.im.module

/**
 * A request the server answered with a failure; its message is the server's description, meant to
 * be shown to the user as it is.
 */
class AKHttpException(message: String?) : RuntimeException(message)
