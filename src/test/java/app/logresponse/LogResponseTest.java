/*
 * Checks that LogResponse.fromJson reads nextRequestWaitMillis whether the JSON gives it as a
 * number or as a quoted string. It also checks that parsing fails with IOException when that key
 * is absent.
 */
package app.logresponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogResponseTest {
    @Test
    public void waitIsReadAsNumberOrString() throws Exception {
        LogResponse number = LogResponse.fromJson(new StringReader("{\"a\":[1],\"nextRequestWaitMillis\":250}"));
        LogResponse text = LogResponse.fromJson(new StringReader("{\"nextRequestWaitMillis\":\"250\"}"));

        assertEquals(250, number.getNextRequestWaitMillis());
        // The first input also has an unrelated key, "a", yet both parse to equal objects, so
        // other keys leave no trace on the result.
        assertEquals(number, text);
    }

    @Test
    public void missingWaitIsAnError() {
        assertThrows(IOException.class, () -> LogResponse.fromJson(new StringReader("{\"other\":1}")));
    }
}
