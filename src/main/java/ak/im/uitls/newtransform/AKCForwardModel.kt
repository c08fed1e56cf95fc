/*
 * Holds what a forward works on: grouped messages, content items, an action description and target
 * peers. Implementing Parcelable lets an instance be written to and rebuilt from a Parcel.
 */
package ak.im.uitls.newtransform

import ak.im.module.ChatMessage
import android.os.Parcel
import android.os.Parcelable
import app.forward.ForwardContent

class AKCForwardModel : Parcelable {
    var forwarded: Map<String, Array<ChatMessage>>? = null
    var contents: ArrayList<ForwardContent>? = null
    var actiondescription = ""
    var peers: Array<String>? = null

    fun canCreateForward(): Boolean {
        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<AKCForwardModel> {
        override fun createFromParcel(parcel: Parcel): AKCForwardModel {
            val instance =  AKCForwardModel()
            // Reads the single int that writeToParcel writes, so reads stay in step with writes.
            parcel.readInt()
            return instance
        }

        override fun newArray(size: Int): Array<AKCForwardModel?> {
            return arrayOfNulls(size)
        }
    }
}
