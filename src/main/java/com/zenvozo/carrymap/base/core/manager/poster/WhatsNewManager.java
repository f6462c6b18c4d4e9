/*
 * Stores "what's new" JSON strings by id in one shared-preferences file, and getAll parses each
 * with Gson into Usages, judging every entry by the first WhatsNew in its list. An entry is
 * returned only when that id is absent from a second "shown" preferences file and the installed
 * app version falls inside its start/end range. getAll records each returned entry as shown, so
 * calling it also consumes entries, even if the caller never displays them. Results are sorted by
 * priority, and version ranges are checked with the dotted-number compare.
 */
package com.zenvozo.carrymap.base.core.manager.poster;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.core.manager.poster.model.Usages;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhatsNewManager {
    private WhatsNewManager() {

    }

    /**
     *  Keeps a JSON string of whats new in shared preferences under the given id.
     */
    public static void storeWhatsNew(String jsonId, String json){
        getStorage().edit().putString(jsonId, json).apply();
    }

    private static SharedPreferences getStorage() {
        return ADE.getContext().getSharedPreferences("whats_new_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getShownStorage() {
        return ADE.getContext().getSharedPreferences("whats_new_preferences_shown", Context.MODE_PRIVATE);
    }

    /**
     * Get stored whats new that were not shown yet and fit the app version, marking them as shown
     */
    public static List<Usages> getAll() {
        SharedPreferences sharedPreferences = getStorage();
        if(sharedPreferences==null){
            return Collections.emptyList();
        }
        // Values are cast straight to strings, which holds as long as storeWhatsNew is the only
        // writer of this preferences file.
        ArrayList<String> jsonList = new ArrayList<String>((java.util.Collection<? extends String>) sharedPreferences.getAll().values());
        ArrayList<Usages> whatsNews = new ArrayList<Usages>();
        for(String json: jsonList){
            Usages usages = new GsonBuilder().create().fromJson(json,Usages.class);
            // Id, range and priority all come from the first WhatsNew of each Usages; later list
            // entries are never consulted here.
            if(getShownStorage().contains(usages.getWhatsNew().get(0).getId()) || !isInRange(usages)){
                continue;
            }
            whatsNews.add(usages);
            // Marking happens during retrieval, so a second getAll returns only entries stored
            // later under new ids.
            getShownStorage().edit().putString(usages.getWhatsNew().get(0).getId(),json).apply();
        }
        sortByPriority(whatsNews);
        return whatsNews;
    }

    private static void sortByPriority(ArrayList<Usages> whatsNews) {
        Collections.sort(whatsNews, new Comparator<Usages>() {
            @Override
            public int compare(Usages o1, Usages o2) {
                // Operands are swapped for descending order, comparing priority as
                // case-insensitive text: "9" sorts ahead of "10" because '9' > '1'.
                return o2.getWhatsNew().get(0).getPriority().compareToIgnoreCase(o1.getWhatsNew().get(0).getPriority());
            }
        });
    }

    private static boolean isInRange(Usages usages) {
        // Any exception, such as a null start version, a non-numeric version part or a missing
        // package, ends in the false return below.
        try {
            String versionName = ADE.getContext().getPackageManager().getPackageInfo(ADE.getContext().getPackageName(), 0).versionName;
            String startVersion = usages.getWhatsNew().get(0).getStartVersion();
            String endVersion = usages.getWhatsNew().get(0).getEndVersion();
            // A start above the app version excludes the entry: start "2.1" against version
            // "2.0.5" gives 1 > 0, so OrderedDescending.
            if(compare(startVersion,versionName)==CompareResult.OrderedDescending){
                return false;
            }

            // A null end means no upper bound; otherwise the end is exclusive, so version "2.3"
            // with end "2.3" yields OrderedSame and false.
            if(endVersion == null || compare(versionName,endVersion)==CompareResult.OrderedAscending){
                return true;
            }
        } catch (Exception e) {}
        // Out of range by default, also on errors
        return false;
    }

    /**
     *  Compares two dotted version strings part by part as numbers
     */
    private static CompareResult compare(String leftValue, String rightValue) {
        // The regex splits on literal dots, and each part must parse as an int or Integer.valueOf
        // throws.
        String[] leftValues = leftValue.split("\\.");
        String[] rightValues = rightValue.split("\\.");

        for (int i = 0; i < leftValues.length; ++i) {
            String leftVal = leftValues[i];

            // A longer left side with an equal prefix counts as greater, so "1.2.0" against "1.2"
            // is OrderedDescending.
            if (i >= rightValues.length) {
                return CompareResult.OrderedDescending;
            }

            String rightVal = rightValues[i];
            Integer leftInt = Integer.valueOf(leftVal);
            Integer rightInt = Integer.valueOf(rightVal);

            if (leftInt > rightInt) {
                return CompareResult.OrderedDescending;
            } else if (leftInt < rightInt) {
                return CompareResult.OrderedAscending;
            }
        }

        // The mirror case: "1.2" against "1.2.0" is OrderedAscending.
        if (rightValues.length > leftValues.length) {
            return CompareResult.OrderedAscending;
        }

        return CompareResult.OrderedSame;
    }

    /**
     * OrderedAscending means the left value is smaller and OrderedDescending means it is larger.
     */
    public enum CompareResult {
        OrderedSame("OrderedSame"),
        OrderedAscending("OrderedAscending"),
        OrderedDescending("OrderedDescending");

        public final String value;

        private CompareResult(String value) {
            this.value = value;
        }
    }
}
