/*
 * Groups named timing steps, each holding uptime timestamps in start/end pairs, and turns them
 * into totals and a string map for reporting. total1 and total2 add up each step's own totals.
 * info reports each step's latest pair duration. When the group is named CHECKPOINT_LOGIN, info
 * also adds pair counts, per-pair duration lists and the group id. Every call reads the mutable
 * points list as it is at that moment.
 */
package ak.im.rx

import ak.im.module.AKCDiscoverInstance
import ak.im.utils.StringUtils2
import com.google.gson.Gson

data class CheckPointGroup(
    val name: String,
    val id: String = StringUtils2.genMessageUniqueId(),
    val points: MutableList<CheckPointStep> = ArrayList()) {
    fun isValid(): Boolean {
        // An empty group is invalid, and any invalid step sets the result to false.
        var result = points.isNotEmpty()
        points.forEach {
            if (!it.isValid()) {
                result = false
                return@forEach
            }
        }
        return result
    }

    override fun toString(): String {
        return "$name|$points|${total1()}|${total2()}"
    }


    fun info(userinfo: Map<String, String> = HashMap()): MutableMap<String, String> {
        val map =
            HashMap<String, String>()
        points.forEach {
            map[it.name] = it.total2().toString()
            if ("CHECKPOINT_LOGIN" == name) {
                if ("idp" == it.name) {
                    // Each start/end pair counts once, so ps [1,2,3,4] gives "2".
                    map["idpc"] = (it.ps.size / 2).toString()
                }
                if ("d" == it.name) {
                    map["dc"] = (it.ps.size / 2).toString()
                }
                if (("c" == it.name || "auth" == it.name || "per" == it.name)
                    && it.isValid()
                ) {
                    val list = ArrayList<Long>()
                    val iter = it.ps.iterator()
                    // timestamps come in start/end pairs
                    while (iter.hasNext()) {
                        val start = iter.next()
                        // The isValid check above ensures an even count, so the second next()
                        // always has a value; ps [100,150,200,260] gives [50,60].
                        list.add(iter.next() - start)
                    }
                    map["${it.name}c"] = Gson().toJson(list)
                }
                AKCDiscoverInstance.queryDiscoverInstanceBy("")?.let {inst ->
                    map["nid"] = inst.beastAccessID().toString()
                }
            }
        }
        map["tt"] = total2().toString()


        if ("CHECKPOINT_LOGIN" == name) {
            map["id"] = id
        }

        // userinfo is merged last, so its entries overwrite computed keys such as "tt" or "id".
        if (userinfo.isNotEmpty()) {
            map.putAll(userinfo)
        }

        return map
    }


    fun total1(): Long {
        var tt = 0L
        points.forEach {
            tt += it.total1()
        }
        return tt
    }

    fun total2(): Long {
        var tt = 0L
        points.forEach {
            tt += it.total2()
        }
        return tt
    }


}
