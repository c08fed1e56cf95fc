/*
 * Extends the parcelable area with a user name and two annotation strings, and converts it to and
 * from fastjson objects shaped as username plus a nested signatureArea holding index, x, y, width
 * and height. loadsDataAsList parses an array of such objects, loadsDataAsAreaConfig parses one,
 * and generateAreaConfigJson and generateAreaConfig build the same shape. annotId and annotData
 * travel only through the parcel, never through JSON. The parcel layout is the three strings first
 * and then the AreaPick fields; writeToParcel, readFromParcel and CREATOR all depend on that
 * order.
 */
package ak.comm

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

class SignatureAreaConfig : AreaPick {
    companion object {
        @JvmStatic
        fun loadsDataAsList(jsonArray: String): ArrayList<SignatureAreaConfig> {
            val retList = ArrayList<SignatureAreaConfig>()
            // Each array element is cast to JSONObject on the next line, so any other element type
            // throws.
            val listInfo = JSON.parseArray(jsonArray)
            listInfo.forEach {
                val objOnArray = it as JSONObject
                val username = objOnArray.getString("username")
                val signaturearea = objOnArray.getJSONObject("signatureArea")
                // getIntValue and getFloatValue give 0 for absent keys, so missing coordinates
                // become 0 rather than errors.
                val idx = signaturearea.getIntValue("index")
                val xpos = signaturearea.getFloatValue("x")
                val ypos = signaturearea.getFloatValue("y")
                val width = signaturearea.getFloatValue("width")
                val height = signaturearea.getFloatValue("height")
                // Built with the no-argument constructor and filled field by field; name stays
                // null when username is absent.
                val toAdd = SignatureAreaConfig()
                toAdd.name = username
                toAdd.index = idx
                toAdd.x = xpos
                toAdd.y = ypos
                toAdd.width = width
                toAdd.height = height
                retList.add(toAdd)


            }

            return retList
        }

        @JvmStatic
        fun loadsDataAsAreaConfig(jsonData: String): SignatureAreaConfig {
            // Same per-object mapping as in loadsDataAsList, applied to a single top-level object.
            val objOnArray = JSON.parseObject(jsonData)
            val username = objOnArray.getString("username")
            val signaturearea = objOnArray.getJSONObject("signatureArea")
            val idx = signaturearea.getIntValue("index")
            val xpos = signaturearea.getFloatValue("x")
            val ypos = signaturearea.getFloatValue("y")
            val width = signaturearea.getFloatValue("width")
            val height = signaturearea.getFloatValue("height")
            val toAdd = SignatureAreaConfig()
            toAdd.name = username
            toAdd.index = idx
            toAdd.x = xpos
            toAdd.y = ypos
            toAdd.width = width
            toAdd.height = height
            return toAdd

        }

        @JvmField
        val CREATOR: Parcelable.Creator<SignatureAreaConfig> = object : Parcelable.Creator<SignatureAreaConfig> {
            override fun createFromParcel(source: Parcel?): SignatureAreaConfig? {
                var ret: SignatureAreaConfig? = null
                if (source != null) {
                    // same order as writeToParcel: the three strings come before the area fields
                    val nameStr = source.readString()
                    val annotId = source.readString()
                    val annotData = source.readString()
                    val index = source.readInt()
                    val x = source.readFloat()
                    val y = source.readFloat()
                    val width = source.readFloat()
                    val height = source.readFloat()
                    // The constructor needs a non-null name, so null falls back to an empty
                    // string; the next line then restores the parcel's actual value, which may be
                    // null.
                    ret = SignatureAreaConfig(nameStr ?: "", index, x, y, width, height)
                    ret.name = nameStr
                    ret.annotId = annotId
                    ret.annotData = annotData
                }
                return ret
            }

            override fun newArray(size: Int): Array<SignatureAreaConfig?> {
                // Every slot is pre-filled with an empty config, so no element is null.
                return Array<SignatureAreaConfig?>(size, { index -> SignatureAreaConfig("", 0, 0f, 0f, 0f, 0f) })
            }
        }

    }

    var name: String? = null
    var annotId: String? = null
    var annotData: String? = null

    constructor() : super() {

    }

    constructor(name: String, index: Int, x: Float, y: Float, width: Float, height: Float) : super(index, x, y, width, height) {
        this.name = name

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(annotId)
        dest.writeString(annotData)
        // Superclass fields go after the strings, matching the read order in CREATOR and
        // readFromParcel.
        super.writeToParcel(dest, flags)
    }

    override fun readFromParcel(parcel: Parcel?) {
        parcel?.let {
            name = it.readString()
            annotId = it.readString()
            annotData = it.readString()
        }
        // Runs after the three strings are read, keeping the order writeToParcel used.
        super.readFromParcel(parcel)
    }


    fun generateAreaConfigJson(): JSONObject {
        val config = JSONObject()
        config["index"] = this.index
        config["x"] = this.x
        config["y"] = this.y
        config["width"] = this.width
        config["height"] = this.height
        val result = JSONObject()
        // For example, name "a" with index 1, x 10, y 20, width 30 and height 40 gives username
        // "a" and a signatureArea object holding those five values; annotId and annotData are left
        // out.
        result["username"] = this.name
        result["signatureArea"] = config
        return result
    }


    /**
     * loadsDataAsAreaConfig can parse this string back, recovering every field except annotId and
     * annotData.
     */
    fun generateAreaConfig(): String {
        val result = generateAreaConfigJson()
        return result.toJSONString()
    }

    override fun toString(): String {
        return "SignatureAreaConfig(${super.toString()},name=$name, annotId=$annotId, annotData=$annotData)"
    }
}
