/*
 * Holds a rectangular area (x, y, width, height) tagged with an integer index and makes it
 * Parcelable so it can cross process boundaries. writeToParcel writes the int and then the four
 * floats, and both CREATOR and readFromParcel read them back in that same order, so all three must
 * change together.
 */
package ak.comm

import android.os.Parcel
import android.os.Parcelable

open class AreaPick : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AreaPick> = object : Parcelable.Creator<AreaPick> {
            override fun createFromParcel(source: Parcel?): AreaPick? {
                // A null parcel gives null rather than an exception.
                return if (source != null) AreaPick(source.readInt(), source.readFloat(), source.readFloat(), source.readFloat(), source.readFloat()) else null
            }

            override fun newArray(size: Int): Array<AreaPick?> {
                // Every slot gets a zeroed area, so the array holds no nulls despite its nullable
                // element type.
                return Array(size, { index -> AreaPick(0, 0f, 0f, 0f, 0f) })
            }
        }
    }

    var index = 0
    var x = 0f
    var y = 0f
    var width = 0f
    var height = 0f

    constructor() {

    }

    constructor(index: Int, x: Float, y: Float, width: Float, height: Float) {
        this.index = index
        this.x = x
        this.y = y
        this.width = width
        this.height = height
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(index)
        dest.writeFloat(x)
        dest.writeFloat(y)
        dest.writeFloat(width)
        dest.writeFloat(height)
    }

    /**
     * Subclasses override this to read their own fields first; a null parcel leaves every field
     * unchanged.
     */
    open fun readFromParcel(parcel: Parcel?) {
        parcel?.let {
            index = it.readInt()
            x = it.readFloat()
            y = it.readFloat()
            width = it.readFloat()
            height = it.readFloat()
        }
    }

    override fun toString(): String {
        return "AreaPick(index=$index, x=$x, y=$y, width=$width, height=$height)"
    }
}
