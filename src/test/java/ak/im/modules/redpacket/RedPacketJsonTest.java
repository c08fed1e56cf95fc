/*
 * Parses red packet server JSON with the Gson built below. Theme lists map their snake_case keys
 * onto RedPackageThemeData. PocketListSummary goes through TransDeserializer, which needs a
 * pagination object and yields null when it is absent or null.
 */
package ak.im.modules.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import redpacket.PocketListSummary;
import redpacket.RedPackageThemeData;

@RunWith(RobolectricTestRunner.class)
public class RedPacketJsonTest {
    // Built as GsonUtil.akGson() builds it.
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").setLenient()
            .registerTypeAdapter(PocketListSummary.class, new TransDeserializer()).create();

    @Test
    public void themeListMapsServerKeys() {
        // The second theme has only an id, yet getUrl still returns an object whose x0 is the
        // empty string rather than null.
        List<RedPackageThemeData> themes = gson.fromJson(
                "[{\"id\":3,\"create_time\":\"2020-01-01\",\"title\":\"Spring\",\"url\":{\"x0\":\"t.png\",\"x3\":\"open.png\"}},{\"id\":4}]",
                new TypeToken<List<RedPackageThemeData>>() {}.getType());
        assertEquals(2, themes.size());
        // create_time comes back as the same string; the builder's date format is not applied to
        // it.
        assertEquals("2020-01-01", themes.get(0).getCreateTime());
        assertEquals("t.png", themes.get(0).getUrl().getX0());
        assertEquals("open.png", themes.get(0).getUrl().getX3());
        assertEquals("", themes.get(1).getUrl().getX0());
    }

    @Test
    public void pocketListReadsItemsAndPagination() {
        String item = "{\"transid\":\"t1\",\"money\":1.5,\"type\":1,\"id\":7,\"time\":\"12:00\",\"dates\":\"2020-01-01\","
                + "\"sum_transfrom_send\":0,\"sum_transto\":1.5,\"sum_transfrom_back\":0,\"sum_transfrom\":0,\"num\":2,\"span_time\":3,\"count\":1}";
        PocketListSummary summary = gson.fromJson("{\"list\":[" + item + "],\"pagination\":{\"total\":1,\"count\":1,"
                + "\"per_page\":20,\"current_page\":1,\"total_pages\":1}}", PocketListSummary.class);
        // per_page from the pagination object, and the item's transid and sum_transto, reach their
        // camel-case getters.
        assertEquals(20, summary.getPerPage());
        assertEquals("t1", summary.getList().get(0).getTransId());
        assertEquals(1.5, summary.getList().get(0).getSumTransTo(), 0);
        // The same list without any pagination key deserializes to null rather than to a summary.
        assertNull(gson.fromJson("{\"list\":[" + item + "]}", PocketListSummary.class));
    }

    @Test
    public void pocketListWithNullPaginationGivesNull() {
        assertNull(gson.fromJson("{\"list\":[],\"pagination\":null}", PocketListSummary.class));
    }
}
