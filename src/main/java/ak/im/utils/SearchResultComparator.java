/*
 * A Comparator whose ordering depends on the type it was built with. For the message and call
 * types, and only when both items are the matching subclass, it compares parsed timestamps with
 * second before first, so newer items come first. Every other case, including a type whose items
 * are not of that subclass, compares the lower-cased pinyin initials of the shown name.
 */
package ak.im.utils;

import ak.im.module.CSearchResultModel;
import ak.im.module.MSearchResultModel;
import ak.im.module.SearchResultModel;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders one kind of search results: messages (type 5) and call records (type 10) newest first,
 * users, groups, channels and bots by the pinyin of the name shown.
 */
public class SearchResultComparator implements Comparator<SearchResultModel> {
    private final int type;

    public SearchResultComparator(int type) {
        this.type = type;
    }

    @Override
    public int compare(SearchResultModel first, SearchResultModel second) {
        if (type == SearchResultModel.TYPE_MESSAGE && first instanceof MSearchResultModel && second instanceof MSearchResultModel) {
            // The arguments are swapped for descending order: with first at 1700 and second at
            // 1800, Long.compare(1800, 1700) is 1, so the newer second item sorts first.
            return Long.compare(time(((MSearchResultModel) second).getmTimeStamp()), time(((MSearchResultModel) first).getmTimeStamp()));
        }
        if (type == SearchResultModel.TYPE_CALL && first instanceof CSearchResultModel && second instanceof CSearchResultModel) {
            return Long.compare(time(((CSearchResultModel) second).getmTimes()), time(((CSearchResultModel) first).getmTimes()));
        }
        return pinyin(first).compareTo(pinyin(second));
    }

    private static long time(String value) {
        try {
            // A missing or non-numeric time counts as 0, so such items sort after every dated one.
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static String pinyin(SearchResultModel model) {
        // The display name wins over the name; with neither, the key is the empty string, which
        // sorts before any other.
        String name = model.getDisplayName() != null ? model.getDisplayName() : model.getName();
        String head = name == null ? "" : PinyinUtils.getPinYinHeadChar(name);
        return head == null ? "" : head.toLowerCase(Locale.ROOT);
    }
}
