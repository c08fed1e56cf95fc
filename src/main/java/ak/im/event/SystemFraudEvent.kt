package ak.im.event

import ak.im.module.SystemFraudTipData

/**
 * The server's anti-fraud tip arrived: the session list shows it once.
 */
class SystemFraudEvent(val data: SystemFraudTipData)
