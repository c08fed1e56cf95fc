package com.almetix.iapppdf.common.settings;

import com.almetix.iapppdf.common.settings.books.BookSettings;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for part of the PDF SDK that the first commit lacks (its viewer framework); written from the calls in com.almetix.*. Keeps each book's settings for this run. */
public class SettingsManager {

    private static final Map<String, BookSettings> books = new HashMap<String, BookSettings>();

    public static synchronized BookSettings getBookSettings(String fileName) {
        BookSettings bs = books.get(fileName);
        if (bs == null) {
            bs = new BookSettings(fileName);
            books.put(fileName, bs);
        }
        return bs;
    }

    public static synchronized void storeBookSettings(BookSettings bs) {
        books.put(bs.fileName, bs);
    }

    public static synchronized void setBookRotation(BookSettings bs, BookRotationType rotation) {
        bs.rotation = rotation;
    }

    public static synchronized void deleteAllBookSettings() {
        books.clear();
    }
}
