package app.smack;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;

/**
 * Swallows ParseException so a malformed delay stamp does not abort parsing of the enclosing
 * stanza.
 */
public class DelayInfoProvider extends DelayInformationProvider {
    @Override
    protected Date parseDate(String stringDate) {
        Date date;
        try {
            date = super.parseDate(stringDate);
        } catch (ParseException e) {
            // fall back to the current time when the date cannot be parsed
            date = new Date();
        }
        return date;
    }
}
