/*
 * Builds, on the first call, one shared map from country or territory name to dial code and hands
 * that same instance to every later caller. Values are digit strings without a plus sign. Because
 * LinkedHashMap keeps insertion order, iteration follows the order of the put calls below, which
 * is mostly but not strictly alphabetical. Many codes repeat, so a code alone does not identify a
 * name, and a scan by code returns whichever matching name was put first. lastIndex is set while
 * the map is built and marks a fixed position in that order.
 */
package app.auth;

import java.util.LinkedHashMap;
import java.util.List;

public class CountryCodes {

    /**
     * Zero until getCountryCodes first builds the map; after that it holds 143, the 0-based
     * position of "Philippines" in iteration order.
     */
    public static int lastIndex;

    public static List<String> countryNames;

    public static List<String> dialCodes;

    /**
     * Lazily filled cache, null until the first getCountryCodes call. Callers get this very
     * object, so a change made by one caller is seen by all later ones.
     */
    public static LinkedHashMap<String,String> countryCodes;

    /**
     * Builds the map only while the field is null; after that each call returns the stored map as
     * it is.
     */
    public static LinkedHashMap<String, String> getCountryCodes() {
        if(countryCodes == null) {
            countryCodes = new LinkedHashMap<>();

            // Every name below is distinct, so each put adds an entry and none replaces an earlier
            // one; the final size equals the number of puts, 202.
            countryCodes.put("Algeria", "213");
            // Code "1" is shared by many entries, including Canada and United States further down;
            // a scan for the first entry with "1" returns American Samoa, at index 1.
            countryCodes.put("American Samoa", "1");
            countryCodes.put("Andorra", "376");
            countryCodes.put("Angola", "244");
            countryCodes.put("Anguilla", "1");
            countryCodes.put("Antigua and Barbuda", "1");
            countryCodes.put("Argentina", "54");
            countryCodes.put("Armenia", "374");
            countryCodes.put("Aruba", "297");
            countryCodes.put("Australia", "61");
            countryCodes.put("Austria", "43");
            countryCodes.put("Azerbaijan", "994");
            countryCodes.put("Bahrain", "973");
            countryCodes.put("Bangladesh", "880");
            countryCodes.put("Belgium", "32");
            countryCodes.put("Belize", "501");
            // Bermuda is put before Benin, so this stretch is not alphabetical; code that needs
            // sorted names must sort them itself.
            countryCodes.put("Bermuda", "1");
            countryCodes.put("Benin", "229");
            countryCodes.put("Bhutan", "975");
            countryCodes.put("Bolivia", "591");
            countryCodes.put("Bosnia and Herzegovina", "387");
            countryCodes.put("Brazil", "55");
            countryCodes.put("British Indian Ocean Territory", "246");
            // Shares "357" with Cyprus below.
            countryCodes.put("British Sovereign Base Areas", "357");
            countryCodes.put("British Virgin Islands", "1");
            countryCodes.put("Brunei", "673");
            countryCodes.put("Bulgaria", "359");
            countryCodes.put("Cameroon", "237");
            countryCodes.put("Canada", "1");
            countryCodes.put("Cape Verde", "238");
            countryCodes.put("Chad", "235");
            countryCodes.put("Chile", "56");
            countryCodes.put("China", "86");
            // Christmas Island and Cocos (Keeling) Islands share "61" with Australia, which comes
            // first in iteration.
            countryCodes.put("Christmas Island", "61");
            countryCodes.put("Cocos (Keeling) Islands", "61");
            countryCodes.put("Colombia", "57");
            countryCodes.put("Comoros", "269");
            countryCodes.put("Congo", "242");
            countryCodes.put("Cook Islands", "682");
            countryCodes.put("Costa Rica", "506");
            // Names with parentheses, apostrophes or periods are stored exactly as written, so a
            // lookup by name must match this text, punctuation included.
            countryCodes.put("Cote d'Ivoire (Ivory Coast)", "225");
            countryCodes.put("Croatia", "385");
            countryCodes.put("Cyprus", "357");
            countryCodes.put("Czech Republic", "420");
            countryCodes.put("Denmark", "45");
            countryCodes.put("Djibouti", "253");
            countryCodes.put("Dominica", "1");
            // Dominica and Dominican Republic are separate keys with the same code "1".
            countryCodes.put("Dominican Republic", "1");
            countryCodes.put("Ecuador", "593");
            countryCodes.put("Egypt", "20");
            countryCodes.put("El Salvador", "503");
            countryCodes.put("Equatorial Guinea", "240");
            countryCodes.put("Estonia", "372");
            countryCodes.put("Ethiopia", "251");
            countryCodes.put("Falkland Islands (Islas Malvinas)", "500");
            countryCodes.put("Faroe Islands", "298");
            countryCodes.put("Fiji", "679");
            countryCodes.put("Finland", "358");
            countryCodes.put("France", "33");
            countryCodes.put("French Guiana", "594");
            countryCodes.put("French Polynesia", "689");
            countryCodes.put("Gabon", "241");
            countryCodes.put("Gambia", "220");
            countryCodes.put("Georgia", "995");
            countryCodes.put("Germany", "49");
            countryCodes.put("Gibraltar", "350");
            countryCodes.put("Greece", "30");
            countryCodes.put("Greenland", "299");
            // Guadeloupe precedes Grenada, another break in alphabetical order; its "590" also
            // appears for Saint Barthelemy and Saint Martin.
            countryCodes.put("Guadeloupe", "590");
            countryCodes.put("Grenada", "1");
            countryCodes.put("Guam", "1");
            countryCodes.put("Guatemala", "502");
            // Guernsey, Isle of Man, Jersey and United Kingdom all map to "44", with Guernsey
            // first in iteration.
            countryCodes.put("Guernsey", "44");
            countryCodes.put("Guinea", "224");
            countryCodes.put("Guinea-Bissau", "245");
            countryCodes.put("Guyana", "592");
            countryCodes.put("Haiti", "509");
            countryCodes.put("Honduras", "504");
            countryCodes.put("Hong Kong", "852");
            countryCodes.put("Hungary", "36");
            countryCodes.put("Iceland", "354");
            countryCodes.put("India", "91");
            countryCodes.put("Indonesia", "62");
            countryCodes.put("Iraq", "964");
            countryCodes.put("Ireland", "353");
            countryCodes.put("Isle of Man", "44");
            countryCodes.put("Israel", "972");
            countryCodes.put("Italy", "39");
            countryCodes.put("Japan", "81");
            countryCodes.put("Jersey", "44");
            countryCodes.put("Jordan", "962");
            // Kazakhstan and Russia both map to "7"; a scan by that code meets Kazakhstan first.
            countryCodes.put("Kazakhstan", "7");
            countryCodes.put("Kenya", "254");
            countryCodes.put("Kiribati", "686");
            countryCodes.put("Korea (South)", "82");
            countryCodes.put("Kuwait", "965");
            countryCodes.put("Kyrgyzstan", "996");
            countryCodes.put("Laos", "856");
            countryCodes.put("Latvia", "371");
            countryCodes.put("Lebanon", "961");
            countryCodes.put("Lesotho", "266");
            countryCodes.put("Liberia", "231");
            countryCodes.put("Liechtenstein", "423");
            countryCodes.put("Lithuania", "370");
            countryCodes.put("Luxembourg", "352");
            countryCodes.put("Macau", "853");
            countryCodes.put("Macedonia", "389");
            countryCodes.put("Madagascar", "261");
            countryCodes.put("Malawi", "265");
            countryCodes.put("Malaysia", "60");
            countryCodes.put("Maldives", "960");
            countryCodes.put("Mali", "223");
            countryCodes.put("Malta", "356");
            countryCodes.put("Marshall Islands", "692");
            countryCodes.put("Martinique", "596");
            countryCodes.put("Mauritania", "222");
            // Mayotte shares "262" with Reunion further down.
            countryCodes.put("Mayotte", "262");
            countryCodes.put("Mexico", "52");
            countryCodes.put("Micronesia", "691");
            countryCodes.put("Moldova", "373");
            countryCodes.put("Monaco", "377");
            countryCodes.put("Mongolia", "976");
            countryCodes.put("Montenegro", "382");
            countryCodes.put("Montserrat", "1");
            countryCodes.put("Mozambique", "258");
            countryCodes.put("Namibia", "264");
            countryCodes.put("Nauru", "674");
            countryCodes.put("Nepal", "977");
            // Niue is put before Netherlands, so the N entries are out of alphabetical order too.
            countryCodes.put("Niue", "683");
            countryCodes.put("Netherlands", "31");
            countryCodes.put("Netherlands Antilles", "599");
            countryCodes.put("New Caledonia", "687");
            countryCodes.put("New Zealand", "64");
            countryCodes.put("Niger", "227");
            countryCodes.put("Norfolk Island", "672");
            countryCodes.put("Northern Mariana Islands", "1");
            countryCodes.put("Norway", "47");
            countryCodes.put("Oman", "968");
            countryCodes.put("Palau", "680");
            countryCodes.put("Panama", "507");
            countryCodes.put("Papua New Guinea", "675");
            countryCodes.put("Paraguay", "595");
            countryCodes.put("Peru", "51");
            countryCodes.put("Philippines", "63");
            // Reads the size after the 144th put, Philippines, so lastIndex becomes 144 - 1 = 143,
            // the index of that entry; the puts after this line don't change it.
            lastIndex = countryCodes.size() - 1;
            // Poland is the first entry past lastIndex, at index 144.
            countryCodes.put("Poland", "48");
            countryCodes.put("Portugal", "351");
            countryCodes.put("Puerto Rico", "1");
            countryCodes.put("Qatar", "974");
            countryCodes.put("Reunion", "262");
            countryCodes.put("Romania", "40");
            countryCodes.put("Russia", "7");
            countryCodes.put("Rwanda", "250");
            countryCodes.put("Saint Barthelemy", "590");
            countryCodes.put("Saint Helena", "290");
            countryCodes.put("Saint Kitts and Nevis", "1");
            countryCodes.put("Saint Lucia", "1");
            countryCodes.put("Saint Martin", "590");
            countryCodes.put("Saint Pierre and Miquelon", "508");
            countryCodes.put("Saint Vincent and the Grenadines", "1");
            countryCodes.put("Samoa", "685");
            countryCodes.put("San Marino", "378");
            countryCodes.put("Sao Tome and Principe", "239");
            countryCodes.put("Saudi Arabia", "966");
            countryCodes.put("Serbia", "381");
            countryCodes.put("Seychelles", "248");
            countryCodes.put("Sierra Leone", "232");
            countryCodes.put("Singapore", "65");
            countryCodes.put("Slovakia", "421");
            countryCodes.put("Slovenia", "386");
            countryCodes.put("Solomon Islands", "677");
            countryCodes.put("South Africa", "27");
            countryCodes.put("Spain", "34");
            countryCodes.put("Sri Lanka", "94");
            countryCodes.put("Suriname", "597");
            countryCodes.put("Swaziland", "268");
            countryCodes.put("Sweden", "46");
            countryCodes.put("Switzerland", "41");
            countryCodes.put("Taiwan", "886");
            countryCodes.put("Tajikistan", "992");
            countryCodes.put("Tanzania", "255");
            countryCodes.put("Thailand", "66");
            countryCodes.put("Timor-Leste (East Timor)", "670");
            countryCodes.put("Togo", "228");
            countryCodes.put("Tonga", "676");
            countryCodes.put("Tunisia", "216");
            countryCodes.put("Turkey", "90");
            countryCodes.put("Turkmenistan", "993");
            countryCodes.put("Turks and Caicos Islands", "1");
            countryCodes.put("Tuvalu", "688");
            countryCodes.put("Uganda", "256");
            // U.S. Virgin Islands comes after Uganda and before Ukraine in iteration.
            countryCodes.put("U.S. Virgin Islands", "1");
            countryCodes.put("Ukraine", "380");
            countryCodes.put("United Arab Emirates", "971");
            countryCodes.put("United Kingdom", "44");
            countryCodes.put("United States", "1");
            countryCodes.put("Uruguay", "598");
            countryCodes.put("Uzbekistan", "998");
            countryCodes.put("Vanuatu", "678");
            countryCodes.put("Vatican City", "379");
            countryCodes.put("Vietnam", "84");
            countryCodes.put("Wallis and Futuna", "681");
            // Zambia is the last put, at index 201, giving 202 entries in all.
            countryCodes.put("Zambia", "260");
        }
        // Returns the cached map itself, not a copy.
        return countryCodes;
    }



    public CountryCodes() {
    }
}
