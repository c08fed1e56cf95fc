/*
 * Gson deserializer that turns a JSON object holding a "list" array and a "pagination" object into
 * a PocketListSummary. Each list element is read field by field into a PocketListItem, keeping
 * array order. The pagination values make up the summary header around that item list. Input that
 * is not a JSON object yields null.
 */
package ak.im.modules.redpacket

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import redpacket.PocketListItem
import redpacket.PocketListSummary

open class TransDeserializer : JsonDeserializer<PocketListSummary> {
    /**
     * The summary is assembled from fixed snake_case keys. For example, a list of two elements
     * with pagination total 2, per_page 10 and current_page 1 gives a summary holding two items in
     * the same order.
     */
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PocketListSummary? {
        if (json is JsonObject) {
            val jsonObject = json
            val datas = ArrayList<PocketListItem>()
            val array = jsonObject.get("list") as JsonArray
            for (element in array) {
                val itemObject = element.asJsonObject
                val transId = itemObject.get("transid").asString
                val money = itemObject.get("money").asDouble
                val type = itemObject.get("type").asInt
                // The id is read as a double, not an integer, while type, num and count are read
                // as integers.
                val id = itemObject.get("id").asDouble
                val time = itemObject.get("time").asString
                val date = itemObject.get("dates").asString
                val sumTransFromSend = itemObject.get("sum_transfrom_send").asDouble
                val sumTransTo = itemObject.get("sum_transto").asDouble
                val sumTransFromBack = itemObject.get("sum_transfrom_back").asDouble
                val sumTransFrom = itemObject.get("sum_transfrom").asDouble
                val num = itemObject.get("num").asInt
                val spanTime = itemObject.get("span_time").asDouble
                val count = itemObject.get("count").asInt
                val item = PocketListItem(transId, money, type, id, time, date, sumTransFromSend, sumTransTo, sumTransFromBack, sumTransFrom, num, spanTime, count)
                datas.add(item)
            }

            // Without pagination the result is null
            val paginationObject = jsonObject.get("pagination") as? JsonObject
            // The item list is built before pagination is checked, so without pagination the
            // parsed items are dropped along with the null result.
            if (paginationObject != null) {
                val total = paginationObject.get("total").asInt
                val count = paginationObject.get("count").asInt
                val perPage = paginationObject.get("per_page").asInt
                val currentPage = paginationObject.get("current_page").asInt
                val totalPage = paginationObject.get("total_pages").asInt
                return PocketListSummary(total,count,perPage,currentPage,totalPage,datas)
            }

        }
        return null
    }
}
