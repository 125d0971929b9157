/*
 * Static one-line wrappers, each forwarding to a single ICU, LocaleList or collection method:
 * equality, the UTC zone, a map cache lookup, a date-format context and a list sort.
 */
package app.work.constraints;

import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;
import android.os.LocaleList;

import java.util.LinkedHashMap;
import java.util.List;

public abstract class LocaleApiHelper {
    public static boolean localeListEquals(Object other, LocaleList localeList) {
        // The list is the receiver, so a null localeList throws, while a null other simply yields
        // false.
        return localeList.equals(other);
    }

    public static TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static Object computeIfAbsentCache(LinkedHashMap linkedHashMap, String str) {
        // For a missing key, j9.c_2.a computes the value, which is stored and returned; for a
        // present key, the stored value comes back without calling it.
        return linkedHashMap.computeIfAbsent(str, j9.c_2.a);
    }

    public static void setCapitalizationContext(DateFormat dateFormat) {
        dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }

    public static void sortList(List list) {
        // Sorts the list in place with i7.e_2.f as the comparator.
        list.sort(i7.e_2.f);
    }
}
