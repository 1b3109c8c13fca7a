/*
 * Static helpers that read ids, types, filters, query values and store or check-in ids out of
 * deep-link URLs by searching the URI's text, mostly the fragment after "#!", rather than parsed
 * query parameters. No method keeps state; each takes a Uri or a string and returns an empty
 * string, null, false or the caller's own map when its marker is missing. returnType yields
 * markers such as "/d/" or "department_id" in the form the extractors take as id.
 * deeplinkGetTypeParams returns a query tail in the "a=1&b=2" form that deeplinkAddParams splits
 * into a map.
 */
package com.velrivel.android.consumer.helper;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DeepLinkHandler {

    /**
     * Returns an empty string for a null URI or one without id. The start offset counts from where
     * id begins, not where it ends. With the three-character id "/d/" and the URL "a/d/x55#!b",
     * lastIndexOf gives 1, start is 5, the next "#!" is at 7, and the result is "55".
     */
    public static String getSelectedTypeFirstIndex(Uri uri, String id) {
        String firstIndexDeal = "";
        if (uri != null) {
            String url = uri.toString();
            if (!url.isEmpty() && url.contains(id)) {
                // Skips four characters past the last occurrence of id and stops at the next
                // "#!" after it, or at the end of the URL.
                int start = url.lastIndexOf(id) + 4;
                int end = url.indexOf("#!", start);
                firstIndexDeal = url.substring(start, end >= 0 ? end : url.length());
            }
        }

        return firstIndexDeal;
    }

    /**
     * @return the tag after `filter=` in the url, up to the next parameter.
     */
    public static String uriSearchFilterTag(Uri uri) {
        if (uri != null) {
            String url = uri.toString();
            // The exact "/shop#!/?filter=" marker is required, but the offset comes from the first
            // "filter=" anywhere in the URL; ".../shop#!/?filter=sale&x=1" gives "sale".
            if (url.contains("/shop#!/?filter=")) {
                // Takes the filter value, up to the next parameter or the end of the URL.
                int index = url.indexOf("filter=") + 7;
                int end = url.indexOf("&", index);
                return url.substring(index, end >= 0 ? end : url.length());
            }
        }

        return "";
    }

    /**
     * Get the segment after the target segment, otherwise the digits of the path
     * @return - the string after the target segment
     */
    public static String getSelectedTypeId(Uri uri, String target) {
        String selectedId = "";
        if(uri != null) {
            List<String> segmentList = uri.getPathSegments();
            int segmentIndex = segmentList.indexOf(target);
            // A target that is the last segment, or absent, falls through to the digit fallback.
            // For the path "/recipes/r/12-a3" with an absent target, the result is "123". Only the
            // path counts, so text in a "#!" fragment never reaches either branch.
            if (segmentIndex != -1 && segmentIndex + 1 < segmentList.size()) {
                return segmentList.get(segmentIndex + 1);
            }
            else if(uri.getPath() != null) {
                // Remove all Non-numerics
                selectedId = uri.getPath().replaceAll("[^0-9]+", "");
            }
        }

        return selectedId;
    }


    public static String getDepartmentIdIfExistsInShelfTagUrl(Uri uri, String id) {
        String firstIndexDeal = "";
        if (uri != null) {
            String url = uri.toString();
            // The +4 bound keeps the end index at or after the start index.
            // "/d/12#!/?shelf_tag_id=5" with id "shelf_tag_id" has "/d/" at 0 and "!/" at 6,
            // giving "12". "/d/#!/" passes with an empty result.
            if (!url.isEmpty() && url.contains(id) && url.contains("/d/") && url.lastIndexOf("/d/") + 4 <= url.lastIndexOf("!/")) {
                // Runs from after the last "/d/" up to one character before the last "!/",
                // dropping the character before "!/" (the "#" of "#!/"). Without both, in that
                // order, there is no department id.
                firstIndexDeal = url.substring(url.lastIndexOf("/d/") + 3, url.lastIndexOf("!/") - 1);
            }
        }

        return firstIndexDeal;
    }

    public static String getSelectedTypeIdEqual(Uri uri, String id) {
        String autoSuggestionId = "";
        if (uri != null) {
            String url = uri.toString();
            if (!url.isEmpty() && url.contains(id)) {
                // Takes everything after the last "=" in the whole URL, whichever parameter it
                // belongs to; "/shop#!/?department_id=7" with id "department_id" gives "7".
                autoSuggestionId = url.substring(url.lastIndexOf("=") + 1);
            }
        }

        return autoSuggestionId;
    }

    /**
     * Uses the first occurrence of id, not the last, and skips three characters from where it
     * begins. For "x/p/9#!/" with id "/p/", start is 4 and the "#!" at 5 ends the result at "9".
     * With no "#!" after start, the rest of the URL is returned.
     */
    public static String deeplinkGetSelectedTypeId(Uri uri, String id) {
        String firstIndexDeal = "";
        if (uri != null && uri.toString() != null && !uri.toString().isEmpty()) {
            if (uri.toString().contains("#!")) {
                int start = uri.toString().indexOf(id) + 3;
                int end = uri.toString().indexOf("#!", start);
                firstIndexDeal = uri.toString().substring(start, end >= 0 ? end : uri.toString().length());
            } else {
                firstIndexDeal = uri.toString().substring(uri.toString().indexOf(id) + 3);
            }
        }

        return firstIndexDeal;
    }

    /**
     * Returns everything after the first "?", fragment text included, so "a?x=1&y=2" gives
     * "x=1&y=2"; an empty string when there is no "?".
     */
    public static String deeplinkGetTypeParams(Uri uri) {
        String firstIndexDeal = "";
        if (uri != null && uri.toString() != null && !uri.toString().isEmpty()) {
            if (uri.toString().contains("?")) {
                if (uri.toString().indexOf("?") + 1 <= uri.toString().length()) {
                    firstIndexDeal = uri.toString().substring(uri.toString().indexOf("?") + 1);
                }
            }
        }

        return firstIndexDeal;
    }

    /**
     * Adds to and returns the same map it was given. Pairs without a value are skipped, and a
     * value containing "=" is cut at it; a later duplicate key overwrites an earlier one.
     * "a=1&b=&c=2=3" adds a→1 and c→2, because "b=".split("=") leaves one part.
     */
    public static HashMap<String, String> deeplinkAddParams(HashMap<String, String> params, String param) {
        if (param != null && param.length() > 0) {
            if (param.contains("&")) {
                List<String> keyValuePairs = Arrays.asList(param.split("&"));
                for (int i = 0; i < keyValuePairs.size(); i++) {
                    List<String> finalKeyValue = Arrays.asList(keyValuePairs.get(i).split("="));
                    if (finalKeyValue != null && finalKeyValue.size() > 1) {
                        params.put(finalKeyValue.get(0), String.valueOf(finalKeyValue.get(1)));
                    }
                }
            } else {
                List<String> keyValuePairs = Arrays.asList(param.split("="));
                if (keyValuePairs != null && keyValuePairs.size() > 1) {
                    params.put(keyValuePairs.get(0), String.valueOf(keyValuePairs.get(1)));
                }
            }
        }

        return params;
    }

    public static boolean hasType(Uri uri) {
        return uri != null && uri.toString() != null && !uri.toString().isEmpty()
                && (uri.toString().contains("filter=")
                || uri.toString().contains("department_id=")
                || uri.toString().contains("shelf_tag_id=")
                || uri.toString().contains("offer_tag_id=")
                || uri.toString().contains("/d/")
                || uri.toString().contains("/r/")
                || uri.toString().contains("/p/"));
    }

    /**
     * Order matters: "shelf_tag_id" and "offer_tag_id" both contain "tag_id", so they are tested
     * first. The first match wins, so a URL holding both "department_id" and "/p/" yields
     * "department_id".
     */
    public static String returnType(Uri uri) {
        String type = "";
        if (uri != null && !uri.toString().isEmpty()) {
            if (uri.toString().contains("department_id")) {
                type = "department_id";
            } else if (uri.toString().contains("shelf_tag_id")) {
                type = "shelf_tag_id";
            } else if (uri.toString().contains("offer_tag_id")) {
                type = "offer_tag_id";
            } else if (uri.toString().contains("tag_id")) {
                type = "tag_id";
            } else if (uri.toString().contains("/d/")) {
                type = "/d/";
            } else if (uri.toString().contains("/r/")) {
                type = "/r/";
            } else if (uri.toString().contains("/p/")) {
                type = "/p/";
            }
        }

        return type;
    }

    /**
     * Returns null, not an empty list, when nothing is found. "/shop#!/?id=1,2,3" gives
     * ["1","2","3"], as a fixed-size list backed by the split array. "id=," also gives null,
     * because splitting "," on commas leaves no elements.
     */
    public static List<String> uriProductIds(Uri uri) {
        String url = "";
        if (uri != null) {
            url = uri.toString();
        }
        List<String> ids;
        if(!url.isEmpty() && url.contains("/shop#!/?id=")){

            String id = url.substring(url.lastIndexOf("=") + 1);
            if(!id.isEmpty()){
                String[] idsArr = id.split(",");
                if(idsArr!=null && idsArr.length>0){
                    ids = Arrays.asList(idsArr);
                    return ids;
                }
            }
        }
        return null;
    }

    /**
     * like /shop#!/?id=3675948
     */
    public static boolean uriHasProductId(Uri uri) {
        // Applies the same tests as uriProductIds, so it is true exactly when that method would
        // return a list.
        if (uri != null) {
            String url = uri.toString();
            if (url.contains("/shop#!/?id=")) {
                String id = url.substring(url.lastIndexOf("=") + 1);
                if (!id.isEmpty()) {
                    String[] idsArr = id.split(",");
                    if (idsArr != null && idsArr.length > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String uriSearchQueryValue(Uri uri) {
        if (uri == null) {
            return "";
        }
        // Splits the whole URL on "?" and "&" and returns the first piece starting with "q=",
        // undecoded; "/shop#!/?q=milk%20bread&x=1" gives "milk%20bread".
        String[] params = uri.toString().split("[?&]");
        for (String param : params) {
            if (param.startsWith("q=")) {
                return param.substring(2);
            }
        }
        return "";
    }

    /**
     * like /shop#!/?q=<query>
     */
    public static boolean uriIsSearchQuery(Uri uri) {
        if (uri != null) {
            String url = uri.toString();
            if (!url.isEmpty() && url.contains("/shop#!/?q=")) {
                // Reads after the last "=", so "/shop#!/?q=milk&page=2" tests "2". A
                // whitespace-only value counts as no query.
                String query = url.substring(url.lastIndexOf("=") + 1);
                return query != null && !query.trim().isEmpty();
            }
        }
        return false;
    }

    public static boolean uriIsShort(String type)
    {
        // Tests raw suffixes, not whole path segments, so "/myshop" passes as "shop" does. Null
        // gives false.
        if(type != null && (!type.isEmpty() && type.endsWith("shop") ||
                !type.isEmpty() && type.endsWith("recipes") ||
                !type.isEmpty() && type.endsWith("store-locator") ||
                !type.isEmpty() && type.endsWith("weekly-ad") ||
                !type.isEmpty() && type.endsWith("weekly-circular") ||
                !type.isEmpty() && type.endsWith("circular") ||
                !type.isEmpty() && type.endsWith("coupon") ||
                !type.isEmpty() && type.endsWith("coupons") ||
                !type.isEmpty() && type.endsWith("digital-coupons") ||
                !type.isEmpty() && type.endsWith("offers") ||
                !type.isEmpty() && type.endsWith("list") ||
                !type.isEmpty() && type.endsWith("my-account") ||
                !type.isEmpty() && type.endsWith("scan")))
        {
            return true;
        }
        return false;
    }

    public static String uriTypeName(String type)
    {
        String name = "";
        if(type != null)
        {
            // Switches on the text after the last "/", or the whole string when there is none.
            // Aliases collapse: "store-locator" becomes "location", both circular forms become
            // "circular", and the three coupon forms become "coupons". An unknown segment, or a
            // trailing "/", leaves "".
            switch (type.substring(type.lastIndexOf("/")+ 1))
            {
                case "shop":
                    name = "shop";
                    break;
                case "recipes":
                    name = "recipes";
                    break;
                case "store-locator":
                    name = "location";
                    break;
                case "weekly-ad":
                    name = "weekly-ad";
                    break;
                case "weekly-circular":
                    name = "circular";
                    break;
                case "circular":
                    name = "circular";
                    break;
                case "coupon":
                    name = "coupons";
                    break;
                case "coupons":
                    name = "coupons";
                    break;
                case "digital-coupons":
                    name = "coupons";
                    break;
                case "offers":
                    name = "offers";
                    break;
                case "list":
                    name = "list";
                    break;
                case "my-account":
                    name = "my-account";
                    break;
                case "scan":
                    name = "scan";
                    break;
                case "favorites":
                    name = "favorites";
                    break;
            }
        }
        return name;
    }

    /**
     * Check if uri type is recipe deeplink
     */
    public static boolean uriIsRecipesCategory(String url)
    {
        // Both substrings may appear anywhere and in either order. deeplinkRecipesCategory applies
        // the same test before it extracts.
        if(url != null && (!url.isEmpty() && (url.contains("/c/") && url.contains("recipes")) ))
        {
            return true;
        }
        return false;
    }

    public static boolean uriIsScanGo(String url, String storeId)
    {
        String qrScanGoStoreId = urlStoregetScanGo(url);
        // An empty or missing store_id gives false whatever storeId is; otherwise it must equal
        // the id read from the URL exactly.
        if (!DataHelper.isNullOrEmpty(qrScanGoStoreId) && storeId.equals(qrScanGoStoreId))
        {
            return true;
        }
        return false;
    }

    public static boolean isStoreQRCode(String url){
        String qrScanGoStoreId = urlStoregetScanGo(url);
        // True for any scan-and-go URL whose first parameter yields a non-empty store_id, without
        // comparing it to a store.
        return !DataHelper.isNullOrEmpty(qrScanGoStoreId);
    }

    /**
     * Check if it's QR scan go url type
     */
    public static boolean uriIsScanGo(String url)
    {
        // Unlike isStoreQRCode, this needs no store_id, only the "scanandgo" substring.
        if(url != null && (!url.isEmpty() && (url.contains("scanandgo")) ))
        {
            return true;
        }
        return false;
    }

    /**
     * Get the store id from a scan and go url
     */
    public static String urlStoregetScanGo(String url){
        // For ".../scanandgo?store_id=88&lane=2", data is "store_id=88&lane=2", its first key is
        // "store_id", and the result is "88". "?lane=2&store_id=88" gives "" because only the
        // first key is checked.
        String storeId = "";
        if(url != null && (!url.isEmpty() && (url.contains("scanandgo"))))
        {
            // Reads only after the last "?"; the first parameter must be store_id, whose value
            // runs up to the next parameter.
            String data = url.substring(url.lastIndexOf("?") + 1);
            if(!DataHelper.isNullOrEmpty(data))
            {
                if(data.indexOf("=") >= 0)
                {
                    String checkStoreId = data.substring(0, data.indexOf("="));
                    if(!DataHelper.isNullOrEmpty(checkStoreId)){
                        switch (checkStoreId){
                            case "store_id":
                                int end = data.indexOf("&");
                                storeId  = data.substring(data.indexOf("=")+1, end >= 0 ? end : data.length());
                                break;
                        }
                    }
                }
            }
        }
        return storeId;
    }

    public static String uriCheckInType(String uri)
    {
        String checkInType = "";
        if(uri != null && !uri.isEmpty())
        {
            // Takes everything after the last "="; "?type=pickup" gives "pickup", and a string
            // without "=" comes back whole.
            checkInType = uri.substring(uri.lastIndexOf("=") + 1);
        }
        return checkInType;
    }

    /**
     * Get the id of the check_in/on_my_way from the uri
     */
    public static String urlEmailCheckIn(String url)
    {
        String checkInId = "";
        if(url != null && (!url.isEmpty() && (url.contains("check_in") || url.contains("on_my_way"))))
        {
            // Parsed the same way as urlStoregetScanGo, but only when the first key after the last
            // "?" is "id"; "check_in?id=abc&x=1" gives "abc".
            String data = url.substring(url.lastIndexOf("?") + 1);
            if(!DataHelper.isNullOrEmpty(data))
            {
                if(data.indexOf("=") >= 0)
                {
                    String checkStoreId = data.substring(0, data.indexOf("="));
                    if(!DataHelper.isNullOrEmpty(checkStoreId)){
                        switch (checkStoreId){
                            case "id":
                                // The id runs up to the next parameter, or to the end
                                int end = data.indexOf("&");
                                checkInId  = data.substring(data.indexOf("=")+1, end >= 0 ? end : data.length());
                                break;
                        }
                    }
                }
            }
        }
        return checkInId;
    }

    public static String deeplinkRecipesCategory(String url){
        String path = "";
        if(url != null && (!url.isEmpty() && (url.contains("/c/") && url.contains("recipes"))))
        {
            if(url.lastIndexOf("/") < url.length()){
                // Keeps the leading slash: ".../c/recipes/desserts" gives "/desserts", and a URL
                // ending in "/" gives "/".
                path = url.substring(url.lastIndexOf("/"));
            }
        }
        return path;
    }

}
