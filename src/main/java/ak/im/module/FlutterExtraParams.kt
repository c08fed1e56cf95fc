/*
 * Holds fifteen string parameters that Gson fills from JSON by their SerializedName keys and that
 * Android passes between components as a Parcelable. Every field defaults to an empty string, and
 * demandType also accepts the "dockingType" key. writeToParcel writes the strings and
 * Creator.createFromParcel reads them back by position, so both must list the fields in the same
 * order.
 */
package ak.im.module

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * flutter模块extra参数
 * */
data class FlutterExtraParams(
    @SerializedName("demandId")
    var demandId: String = "",

    @SerializedName("demandTitle")
    var demandTitle: String = "",

    @SerializedName(value = "demandType",alternate = ["dockingType"])
    var demandType: String = "",

    @SerializedName("guideId")
    var guideId: String = "",

    @SerializedName("guideTitle")
    var guideTitle: String = "",

    @SerializedName("noticeId")
    var noticeId: String = "",

    @SerializedName("noticeTitle")
    var noticeTitle: String = "",

    @SerializedName("sourceCreator")
    var sourceCreator: String = "",

    @SerializedName("sourceId")
    var sourceId: String = "",

    @SerializedName("sourceTitle")
    var sourceTitle: String = "",

    @SerializedName("sourceType")
    var sourceType: String = "",

    @SerializedName("unitId")
    var unitId: String = "",

    @SerializedName("unitName")
    var unitName: String = "",

    @SerializedName("baseUrl")
    var baseUrl: String = "",

    @SerializedName("x_access_Token")
    var xAccessToken: String= ""
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable framework looks
         * up to rebuild instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FlutterExtraParams> = Creator()
    }

    class Creator : Parcelable.Creator<FlutterExtraParams> {
        /**
         * Reads the strings in the order writeToParcel writes them; each !! throws a
         * NullPointerException if the parcel holds a null string at that position.
         */
        override fun createFromParcel(parcel: Parcel): FlutterExtraParams {
            return FlutterExtraParams(
                demandId = parcel.readString()!!,
                demandTitle = parcel.readString()!!,
                demandType = parcel.readString()!!,
                guideId = parcel.readString()!!,
                guideTitle = parcel.readString()!!,
                noticeId = parcel.readString()!!,
                noticeTitle = parcel.readString()!!,
                sourceCreator = parcel.readString()!!,
                sourceId = parcel.readString()!!,
                sourceTitle = parcel.readString()!!,
                sourceType = parcel.readString()!!,
                unitId = parcel.readString()!!,
                unitName = parcel.readString()!!,
                baseUrl = parcel.readString()!!,
                xAccessToken = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<FlutterExtraParams?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Returns 0 because the content is only strings, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding a field means writing it here and reading it in createFromParcel at the same
     * position, or every later field shifts.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(demandId)
        out.writeString(demandTitle)
        out.writeString(demandType)
        out.writeString(guideId)
        out.writeString(guideTitle)
        out.writeString(noticeId)
        out.writeString(noticeTitle)
        out.writeString(sourceCreator)
        out.writeString(sourceId)
        out.writeString(sourceTitle)
        out.writeString(sourceType)
        out.writeString(unitId)
        out.writeString(unitName)
        out.writeString(baseUrl)
        out.writeString(xAccessToken)
    }
}
