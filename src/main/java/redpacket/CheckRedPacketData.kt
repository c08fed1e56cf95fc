package redpacket

import com.google.gson.annotations.SerializedName

/**
 * The result of checking a red packet before paying: the transaction id the send then uses, and
 * the wallet's balance.
 */
data class CheckRedPacketData(
    @SerializedName("transid")
    val transid: String = "",
    @SerializedName("dcnAmount")
    val dcnAmount: String = "0"
)
