package ak.im.event

/**
 * Posted when a log or feedback upload has finished; url is where the upload went (empty when
 * there was nothing to upload).
 */
class UrlHolder(val url: String)
