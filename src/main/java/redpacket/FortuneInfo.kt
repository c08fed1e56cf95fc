package redpacket

/** The user's wallet summary: income, expense, balance, points and coupons. */
data class FortuneInfo(
    val income: Double = 0.0,
    val expend: Double = 0.0,
    val balance: Double = 0.0,
    val integral: Double = 0.0,
    val coupon: Double = 0.0
)
