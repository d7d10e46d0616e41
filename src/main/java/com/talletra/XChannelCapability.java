/*
 * Base for channel integrations with no-op defaults; init reports success and the storage folder
 * name defaults to XDevil.
 */
package com.talletra;

public abstract class XChannelCapability {
    public boolean init(){return true;}
    public void finish(){}
    public void login(String aRoleInfoJson){}
    public void pay(String aOrderInfoJson){}
    public void changeAccount(String aRoleInfoJson){}
    public String getXDevilSdCardPath(){return "XDevil";}
}
