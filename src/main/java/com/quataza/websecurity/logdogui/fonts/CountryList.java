/*
 * Supplies a fixed catalogue of countries, each pairing a display name, a two-letter code and a
 * flag drawable from AppResources, and looks one up by code. getAll builds a new list on every
 * call, so a caller can change its copy without affecting anyone else, and findByCode scans such a
 * list linearly.
 */
package com.quataza.websecurity.logdogui.fonts;

import android.text.TextUtils;

import com.quataza.websecurity.logdogui.AppResources;

import java.util.ArrayList;

public class CountryList {


    /**
     * Returns 18 entries. United States comes first, and the rest follow in alphabetical order by
     * name, ending with United Kingdom. Callers see the entries in exactly this order.
     */
    public static ArrayList<Country> getAll() {
        ArrayList<Country> localList = new ArrayList<>();

        localList.add(new Country("United States",
                "US",
                AppResources.Drawable.united_states_of_america_usa));

        localList.add(new Country("Argentina",
                "AR",
                AppResources.Drawable.argentina));

        localList.add(new Country("Australia",
                "AU",
                AppResources.Drawable.australia));

        localList.add(new Country("Brazil",
                "BR",
                AppResources.Drawable.brazil));

        localList.add(new Country("Canada",
                "CA",
                AppResources.Drawable.canada));

        localList.add(new Country("France",
                "FR",
                AppResources.Drawable.france));

        localList.add(new Country("Germany",
                "DE",
                AppResources.Drawable.germany));

        localList.add(new Country("India",
                "IN",
                AppResources.Drawable.india));

        localList.add(new Country("Ireland",
                "IE",
                AppResources.Drawable.ireland));

        localList.add(new Country("Israel",
                "IL",
                AppResources.Drawable.israel));

        localList.add(new Country("Italy",
                "IT",
                AppResources.Drawable.italy));

        localList.add(new Country("Malaysia",
                "MY",
                AppResources.Drawable.malaysia));

        localList.add(new Country("Saudi Arabia",
                "SA",
                AppResources.Drawable.saudi_arabia));

        localList.add(new Country("Singapore",
                "SG",
                AppResources.Drawable.singapore));

        localList.add(new Country("South Africa",
                "ZA",
                AppResources.Drawable.south_africa));

        localList.add(new Country("Spain",
                "ES",
                AppResources.Drawable.spain));

        localList.add(new Country("Turkey",
                "TR",
                AppResources.Drawable.turkey));

        localList.add(new Country("United Kingdom",
                "GB",
                AppResources.Drawable.united_kingdom_great_britain));

        return localList;
    }

    /**
     * Matches with TextUtils.equals, so the comparison is exact and case-sensitive: "DE" returns
     * Germany, but "de" returns null. The first matching entry is returned, and null is returned
     * when none matches. Each call rebuilds the whole list through getAll.
     */
    public static Country findByCode(String code) {
        ArrayList<Country> list = getAll();

        for ( int i = 0; i < list.size(); i ++) {
            Country country = list.get(i);
            if ( TextUtils.equals(country.getCode(), code)) {
                return country;
            }
        }

        return null;
    }

}
