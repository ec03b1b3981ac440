/*
 * Checks plain Java helpers: TimeTransformUtil's formatting of second and millisecond timestamps
 * and its countdown and click-timing methods, ObjectMapperHelper's reading and writing, which
 * return null instead of throwing, and SignHelper's signing string. Date expectations are fixed
 * UTC strings, so setUp switches the JVM default zone before each test and tearDown restores the
 * saved one. Tests that depend on the present read the clock once into now and build their inputs
 * from it.
 */
package com.welvolor.fishing.common.utils.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvolor.fishing.bean.BaseBean;
import com.welvolor.fishing.common.utils.helper.android.app.ObjectMapperHelper;
import com.welvolor.fishing.common.utils.helper.android.app.SignHelper;
import com.welvolor.fishing.common.utils.helper.java.time.TimeTransformUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class JavaHelpersTest {
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        // Restoring the saved zone keeps UTC from leaking into later tests that run in the same
        // JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void timeFormats() {
        // 1500000000 seconds is 2017-07-14 02:40:00 UTC. TimeDate takes seconds, while
        // TimeChainDate and TimeChainHMDate take milliseconds (the same instant with three more
        // zeros), and those two give "" for null.
        assertEquals("14/07/2017 02:40", TimeTransformUtil.TimeDate("1500000000"));
        assertEquals("2017-07-14", TimeTransformUtil.TimeChainDate("1500000000000"));
        assertEquals("", TimeTransformUtil.TimeChainDate(null));
        assertEquals("2017-07-14 02:40", TimeTransformUtil.TimeChainHMDate("1500000000000"));
        assertEquals("", TimeTransformUtil.TimeChainHMDate(null));
        // Totime splits the string at the space into its date part and its time part.
        assertArrayEquals(new String[] {"2017-07-14", "02:40"}, TimeTransformUtil.Totime("2017-07-14 02:40"));
        assertEquals("\u4e8c\u6708", TimeTransformUtil.ToYear("02"));
        // ToYear takes a two-digit month number; "13" is out of range and gives "".
        assertEquals("", TimeTransformUtil.ToYear("13"));
        // getFileName returns what follows the last slash: the whole string when there is no
        // slash, and "" when the path ends in one.
        assertEquals("c.png", TimeTransformUtil.getFileName("a/b/c.png"));
        assertEquals("c.png", TimeTransformUtil.getFileName("c.png"));
        assertEquals("", TimeTransformUtil.getFileName("a/"));
    }

    @Test
    public void releaseTimeByAge() {
        long now = System.currentTimeMillis() / 1000;
        // 2000000000 seconds is 2033-05-18 03:33:20 UTC, shown with its year and without seconds.
        assertEquals("2033-05-18- 03:33", TimeTransformUtil.Releasetime("2000000000"));
        // A timestamp of the present second is shown as kk:mm in the default zone, so the expected
        // value is built with the same pattern rather than fixed.
        assertEquals(new SimpleDateFormat("kk:mm").format(new Date(now * 1000)),
                TimeTransformUtil.Releasetime(String.valueOf(now)));
        assertEquals("07-14- 02:40", TimeTransformUtil.Releasetime("1500000000"));
    }

    @Test
    public void remainingTimeAndAppointments() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // 90061 s is 1 day, 1 h, 1 min and 1 s. Only the tens digit of the seconds is compared,
        // because a second can pass between reading now and the call, leaving 01 or 00. Likewise,
        // 125 s leaves 2 min and 5 or 4 s.
        assertTrue(TimeTransformUtil.remainTime(String.valueOf(now + 90061)).startsWith("1\ufffd?01:01:0"));
        assertTrue(TimeTransformUtil.remainTime(String.valueOf(now + 125)).startsWith("0\ufffd?00:02:0"));
        // A time already past gives zero days and an all-zero clock rather than a negative count.
        assertEquals("0\ufffd? 00:00:00", TimeTransformUtil.remainTime(String.valueOf(now - 5)));

        // EApptime is true for a time 10 s in the past and false for one 10 s ahead; SApptime
        // answers the reverse.
        assertTrue(TimeTransformUtil.EApptime(now - 10));
        assertFalse(TimeTransformUtil.EApptime(now + 10));
        assertTrue(TimeTransformUtil.SApptime(now + 10));
        assertFalse(TimeTransformUtil.SApptime(now - 10));

        // The first call answers false and a call 5 ms later answers true, so the helper keeps the
        // time of the last call between calls. The first assertion relies on no earlier call
        // having been made just before it.
        assertFalse(TimeTransformUtil.isFastDoubleClick());
        Thread.sleep(5);
        assertTrue(TimeTransformUtil.isFastDoubleClick());
    }

    @Test
    public void objectMapperReadsLenientlyAndGivesNullOnFailure() {
        // The unknown field "extra" is skipped instead of failing the read, while code and message
        // are filled.
        BaseBean bean = ObjectMapperHelper.readValue_IgnoreException("{\"code\":2,\"message\":\"m\",\"extra\":1}", BaseBean.class);
        assertEquals(2, bean.code);
        assertEquals("m", bean.message);
        assertNull(ObjectMapperHelper.readValue_IgnoreException("not json", BaseBean.class));
        assertNull(ObjectMapperHelper.readValue_IgnoreException(null, BaseBean.class));

        assertTrue(ObjectMapperHelper.writeValueAsString_IgnoreException(bean).contains("\"code\":2"));
        assertNull(ObjectMapperHelper.writeValueAsString_IgnoreException(null));
        // A plain Object has no properties to write, and the helper turns that failure into null
        // as well.
        assertNull(ObjectMapperHelper.writeValueAsString_IgnoreException(new Object()));
    }

    @Test
    public void signSortsEntriesAppendsSecretAndDropsSign() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("A", "1");
        params.put("sign", "old");
        // Keys come out in order A then b, whatever the HashMap's iteration order. The "sign"
        // entry is left out of the string and also removed from the map passed in, as the next
        // line checks.
        assertEquals("A=1b=2SIGN_SECRET_PLACEHOLDER", SignHelper.getSign(params));
        assertFalse(params.containsKey("sign"));
    }
}
