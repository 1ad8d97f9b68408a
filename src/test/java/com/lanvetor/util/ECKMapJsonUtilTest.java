/*
 * Checks that ECKMapJsonUtil.mapForJsonObject keeps the Java types its callers cast to: HashMap
 * for objects, List for arrays, Integer for whole numbers and String for strings.
 */
package com.lanvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ECKMapJsonUtilTest {

    @Test
    public void keepsTheTypesItsCallersCastTo() throws Exception {
        Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(new JSONObject(
                "{\"3\":{\"channelId\":\"c9\",\"endTime\":\"1700\"},\"r1\":0,\"types\":[1,{\"a\":null}]}"));
        HashMap<String, Object> channel = (HashMap<String, Object>) map.get("3");
        // endTime stays the string 1700 and is not turned into a number.
        assertEquals("1700", (String) channel.get("endTime"));
        assertTrue(map.get("r1") instanceof Integer);
        List<Object> types = (List<Object>) map.get("types");
        assertTrue(((Map<?, ?>) types.get(1)).containsKey("a"));
    }
}
