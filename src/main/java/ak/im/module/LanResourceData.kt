package ak.im.module

/**
 * One language pack the remote configuration offers: its language code, the files (the pack, its
 * OEM variant and its diff) and the hash that tells whether the copy kept on the phone is current.
 */
data class LanResourceData(
    var lng_code: String = "",
    var lng_nativename: String? = null,
    var lng_resource: String? = null,
    var lng_resource_oem: String? = null,
    var lng_diff_resource: String? = null,
    var hash: String? = null
)
