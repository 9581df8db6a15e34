/*
 * Checks how Response, QDZResponse and PageData turn server JSON into the small Item type, parsing
 * straight through JsonUtil.newGson with no Android runtime. The tests cover when each type counts
 * as success and what its convert methods return for present, keyed, missing or empty data.
 */
package com.bravivan.yicloudstore.request;

import com.bravivan.yicloudstore.tools.JsonUtil;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** How the two answer shapes and pages are read: every screen's parsing rests on these. */
public class ResponseTest {

    /**
     * Target type for every convert call; only its name field is read back.
     */
    public static class Item {
        String name;
    }

    private static Response response(String json) {
        return JsonUtil.newGson().fromJson(json, Response.class);
    }

    @Test
    public void responseSucceedsOnlyOnState200AndReadsItsData() {
        // Response success is keyed on the number 200; a 402 carrying a message is not success.
        assertTrue(response("{\"state\":200}").isSuccess());
        assertFalse(response("{\"state\":402,\"message\":\"out\"}").isSuccess());

        Response r = response("{\"state\":200,\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}]}");
        List<Item> items = r.convertDataToList(Item.class);
        assertEquals(2, items.size());
        assertEquals("b", items.get(1).name);
        // no data: an empty object and an empty list, never null
        assertNotNull(response("{\"state\":200}").convertDataToObject(Item.class));
        assertTrue(response("{\"state\":200,\"data\":{}}").convertDataToList(Item.class).isEmpty());
    }

    @Test
    public void keyedReadsFallBackWhenTheKeyIsMissing() {
        Response r = response("{\"state\":200,\"data\":{\"list\":[{\"name\":\"x\"}],\"one\":{\"name\":\"y\"}}}");
        // Keyed reads look inside data by key. A missing key gives an empty list from
        // convertDataTypeToList and a non-null object from convertDataToObject.
        assertEquals("x", r.convertDataToList("list", Item.class).get(0).name);
        assertEquals("y", r.convertDataToObject("one", Item.class).name);
        assertTrue(r.convertDataTypeToList("none", Item.class).isEmpty());
        assertNotNull(r.convertDataToObject("none", Item.class));
    }

    @Test
    public void qdzResponseSucceedsOnlyOnTheTextSuccess() {
        // QDZResponse uses a text state and a databody array. Only the text success counts, and an
        // object with no state at all is not success.
        QDZResponse ok = JsonUtil.newGson().fromJson("{\"state\":\"success\",\"databody\":[{\"name\":\"a\"}]}", QDZResponse.class);
        assertTrue(ok.isSuccess());
        assertEquals("a", ok.convertList(Item.class).get(0).name);
        assertFalse(JsonUtil.newGson().fromJson("{\"state\":\"fail\",\"msg\":\"no\"}", QDZResponse.class).isSuccess());
        assertFalse(JsonUtil.newGson().fromJson("{}", QDZResponse.class).isSuccess());
    }

    @Test
    public void pageDataGivesItsRowsAndTotal() {
        // PageData keeps rows under data and the count under totalCount, and the two are
        // independent: one row with total 7.
        PageData page = JsonUtil.newGson().fromJson("{\"data\":[{\"name\":\"a\"}],\"totalCount\":7}", PageData.class);
        assertEquals(1, page.convertData(Item.class).size());
        assertEquals(7, page.getTotalCount());
        assertTrue(JsonUtil.newGson().fromJson("{\"data\":{}}", PageData.class).convertData(Item.class).isEmpty());
    }
}
