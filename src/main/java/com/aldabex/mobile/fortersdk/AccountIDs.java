/*
 * Keeps one process-wide map from account ID type to value, filled by addId, emptied by clear and
 * read back as JSON by getAllIds. All three methods synchronize on the class, so the shared static
 * map is only touched under one lock. A type holds at most one value; adding it again replaces the
 * old one.
 */
package com.aldabex.mobile.fortersdk;

import com.aldabex.mobile.fortersdk.models.AldabexAccountIDType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountIDs {

    private static final HashMap<AldabexAccountIDType, String> accountIds = new HashMap<>();

    /**
     * Returns a fresh array holding one single-key object per entry, in HashMap order; an empty
     * map gives an empty array.
     */
    public static synchronized JSONArray getAllIds()
    {
        JSONArray allIdsArr = new JSONArray();
        try
        {
            for (Map.Entry<AldabexAccountIDType, String> entry : accountIds.entrySet())
            {
                JSONObject accountObj = new JSONObject();
                try{
                    AldabexAccountIDType currType = entry.getKey();
                    String currVal = entry.getValue();
                    accountObj.put(CollectionUtils.toKey(currType.toString()), currVal);
                    allIdsArr.put(accountObj);
                } catch (Exception ignored){
                    FtrLogger.stop();
                }
            }
        } catch (Exception err){
            String errMsg = "AccountIDs::getAllIDs() -> got exception: "+err.getMessage();
            ErrorReporter.getInstance().log(errMsg,null);
            FtrLogger.stop();
        }

        return allIdsArr;
    }

    public static synchronized boolean addId(AldabexAccountIDType type, String val)
    {
        try{
            accountIds.put(type, val);
            return true;
        } catch (Exception ignored){
            FtrLogger.resume();
        }
        return false;
    }

    public static synchronized void clear()
    {
        accountIds.clear();
    }
}
