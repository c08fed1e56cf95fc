/*
 * Holds fixed report values plus mutable auto-search and check-count state.
 */
package ak.im.module

class OpenReportData(val serverId: String, val phone: String, val ccc: String, val url: String, val time: Long, var hadAutoSearch: Boolean = false, var checkTimes: Int = 0)
