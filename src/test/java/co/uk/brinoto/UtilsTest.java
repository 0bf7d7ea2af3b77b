/*
 * Pins the date and duration helpers in Utils. dateTo reads only dash-separated dates and str2date
 * only slash-separated ones, while niceDuration turns "days,hours,minutes" into words.
 */
package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;

public class UtilsTest {

    @Test
    public void dateToReformatsMysqlDatesAndGivesEmptyOtherwise() {
        assertEquals("05-11-2026", Utils.dateTo("2026-11-05 00:00:00", "dd-MM-yyyy"));
        assertEquals("Thursday 5 November", Utils.dateTo("2026-11-05 08:30:00", "EEEE d MMMM"));
        // A date written with slashes does not parse, and dateTo returns "" instead of throwing;
        // null is handled the same way.
        assertEquals("", Utils.dateTo("2026/11/05 00:00:00", "dd-MM-yyyy"));
        assertEquals("", Utils.dateTo(null, "dd-MM-yyyy"));
    }

    @Test
    public void niceDurationSkipsZeroPartsAndPluralises() {
        assertEquals("1 day, 2 hours", Utils.niceDuration("1,2,0"));
        // Each part greater than zero is named, and any part other than 1 takes a plural.
        assertEquals("2 days, 1 hour, 30 minutes", Utils.niceDuration("2,1,30"));
        assertEquals("5 minutes", Utils.niceDuration("0,0,5"));
        // All three parts are zero, so every word is left out and the result is empty.
        assertEquals("", Utils.niceDuration("0,0,0"));
    }

    @Test(expected = RuntimeException.class)
    public void niceDurationNeedsThreeParts() {
        // Only two parts are given instead of three, and this must throw a RuntimeException.
        Utils.niceDuration("1,2");
    }

    @Test
    public void str2dateTakesSlashesOnly() {
        Calendar c = Calendar.getInstance();
        c.setTime(Utils.str2date("2026/11/05 08:30:00"));
        assertEquals(2026, c.get(Calendar.YEAR));
        assertEquals(Calendar.NOVEMBER, c.get(Calendar.MONTH));
        assertEquals(8, c.get(Calendar.HOUR_OF_DAY));
        // The dash form gives null here, the reverse of what dateTo accepts.
        assertNull(Utils.str2date("2026-11-05 08:30:00"));
    }
}
