/*
 * Builds the JSON result object with channel, result, opcode and reason fields; each shorter
 * overload fills in defaults and ends in the three-argument form.
 */
package com.talletra.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class XJsonObjectBuilder {
    public static JSONObject buildJSONObjectWithRequiredFields(int aResult, int aOpcode, String aReason)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            // The channel field is the 91 name whatever the caller passes; a JSONException is
            // printed and the object is returned as filled so far.
            jsonObj.put("channel", XChannelFinalDefine.CHANNEL_NAME_91).put("result", aResult).put("opcode", aOpcode).put("reason", aReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public static JSONObject buildJSONObjectWithRequiredFields(int aResult)
    {
        // Example: a result of 0 gives opcode 1000 and the fallback reason constant through the
        // two-argument overload.
        return buildJSONObjectWithRequiredFields(aResult, XChannelFinalDefine.CHANNEL_OPCODE_DO_NOTHING);
    }

    public static JSONObject buildJSONObjectWithRequiredFields(int aResult, int aOpcode)
    {
        return buildJSONObjectWithRequiredFields(aResult, aOpcode, XChannelFinalDefine.CHANNEL_REASON_NOT_FOUND_ERROR);
    }
    
    public static JSONObject buildJSONObjectWithRequiredFields(int aResult, String aReason)
    {
        return buildJSONObjectWithRequiredFields(aResult, XChannelFinalDefine.CHANNEL_OPCODE_DO_NOTHING, aReason);
    }
}
