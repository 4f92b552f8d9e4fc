/*
 * Checks that OutletFieldParser keys fields by name, gives a non-numeric index 0, and fails on a
 * field with no name.
 */
package app.model.outlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutletFieldParserTest {

    @Test
    public void parsesFieldsByNameWithIndexFallback() throws JSONException {
        // Two fields share the name account, so the map holds two entries and the later one, index
        // 5, wins; the string index "x" of ref becomes 0.
        JSONObject outlet = new JSONObject("{\"fields\":["
                + "{\"id\":\"1\",\"name\":\"account\",\"label\":\"Account\",\"is_required\":true,\"index\":2},"
                + "{\"id\":\"2\",\"name\":\"ref\",\"index\":\"x\"},"
                + "{\"id\":\"3\",\"name\":\"account\",\"index\":5}]}");

        HashMap<String, OutletField> fields = OutletFieldParser.parseFields(outlet);

        assertEquals(2, fields.size());
        assertEquals(5, fields.get("account").index);
        assertEquals(0, fields.get("ref").index);
        // An outlet with no fields key gives an empty map rather than an error.
        assertTrue(OutletFieldParser.parseFields(new JSONObject("{}")).isEmpty());
    }

    @Test(expected = JSONException.class)
    public void fieldWithoutNameAbortsParse() throws JSONException {
        OutletFieldParser.parseFields(new JSONObject("{\"fields\":[{\"id\":\"1\"}]}"));
    }
}
