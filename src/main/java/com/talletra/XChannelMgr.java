/*
 * Static facade holding one registered channel capability and the current activity. Each operation
 * forwards to the capability when one is set and otherwise does nothing or returns a default:
 * success for init, XDevil for the folder name. Registering again replaces the earlier capability.
 * The two native methods receive login and payment results as JSON strings.
 */
package com.talletra;

import android.app.Activity;

public class XChannelMgr {
    private static Activity sContext = null;
    private static XChannelCapability sCapability = null;
    public static String getXDevilSdCardPath()
    {
        // The fallback matches XChannelCapability's own default, so the name is XDevil unless a
        // subclass overrides it.
        return checkCapabilityExist() ? sCapability.getXDevilSdCardPath() : "XDevil";
    }
    public static void setCurrentActivity(Activity aActivity)
    {
        sContext = aActivity;
    }
    public static Activity getCurrentActivity()
    {
        return sContext;
    }
    public static void setChannelCapability(XChannelCapability capability)
    {
        sCapability = capability;
    }

    public static boolean init()
    {
        return checkCapabilityExist() ? sCapability.init() : true;
    }

    public static void finish()
    {
        if(checkCapabilityExist())
        {
            sCapability.finish();
        }
    }

    public static void login(String aRoleInfoJson)
    {
        if(checkCapabilityExist())
        {
            sCapability.login(aRoleInfoJson);
        }
    }

    public static void pay(String aOrderInfoJson)
    {
        if(checkCapabilityExist())
        {
            sCapability.pay(aOrderInfoJson);
        }
    }

    public static void changeAccount(String aRoleInfoJson)
    {
        if(checkCapabilityExist())
        {
            sCapability.changeAccount(aRoleInfoJson);
        }
    }

    private static boolean checkCapabilityExist()
    {
        return sCapability != null;
    }

    public static native void onLogin(String aLoginResultJson);
    public static native void onPay(String aPayResultJson);
}
