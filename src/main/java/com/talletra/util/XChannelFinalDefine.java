/*
 * Shared channel constants: a fallback error reason text, channel name strings, operation codes
 * grouped by thousands, and result codes where 0 means success and login and payment failures sit
 * in the 10s and 30s.
 */
package com.talletra.util;

public class XChannelFinalDefine {
    public final static String CHANNEL_REASON_NOT_FOUND_ERROR = "未知错误！";

    public final static String CHANNEL_NAME_XDEVIL = "XDEVIL";
    public final static String CHANNEL_NAME_QQ = "QQ";
    public final static String CHANNEL_NAME_91 = "91";
    public final static String CHANNEL_NAME_UC = "UC";

    /**
     * Opcodes: 1000 for no action, 1010 and 1011 for the two login cases, 2000 for entering the
     * account platform.
     */
    public final static int CHANNEL_OPCODE_DO_NOTHING = 1000;
    public final static int CHANNEL_OPCODE_LOGIN_NO_INPUTBOX = 1010;
    public final static int CHANNEL_OPCODE_LOGIN_DO_LOGIN = 1011;
    
    public final static int CHANNEL_OPCODE_ACCOUNT_ENTER_PLATFORM = 2000;
    
    public final static int CHANNEL_RESULT_OK = 0;
    public final static int CHANNEL_RESULT_ERROR = 1;
    public final static int CHANNEL_RESULT_LOGIN_FAIL = 10;
    public final static int CHANNEL_RESULT_LOGIN_CANCEL = 11;
    public final static int CHANNEL_RESULT_LOGIN_ERROR = 12;
    public final static int CHANNEL_RESULT_PAY_FAIL = 30;
    public final static int CHANNEL_RESULT_PAY_CANCEL = 31;
    public final static int CHANNEL_RESULT_PAY_VIEW_CLOSE = 32;
}
