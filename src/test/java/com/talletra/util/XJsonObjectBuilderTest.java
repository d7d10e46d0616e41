/*
 * Checks the fields in the JSON from XJsonObjectBuilder and the defaults it fills in when the
 * opcode or reason is left out.
 */
package com.talletra.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class XJsonObjectBuilderTest
{
	@Test
	public void resultHoldsChannelResultOpcodeAndReason() throws Exception
	{
		JSONObject json = XJsonObjectBuilder.buildJSONObjectWithRequiredFields(XChannelFinalDefine.CHANNEL_RESULT_PAY_CANCEL, XChannelFinalDefine.CHANNEL_OPCODE_LOGIN_DO_LOGIN, "取消");
		// channel is read as a string and the others as ints; CHANNEL_RESULT_PAY_CANCEL gives 31
		// and CHANNEL_OPCODE_LOGIN_DO_LOGIN gives 1011.
		assertEquals("91", json.getString("channel"));
		assertEquals(31, json.getInt("result"));
		assertEquals(1011, json.getInt("opcode"));
		assertEquals("取消", json.getString("reason"));
	}

	@Test
	public void shorterFormsFillTheDefaults() throws Exception
	{
		JSONObject json = XJsonObjectBuilder.buildJSONObjectWithRequiredFields(XChannelFinalDefine.CHANNEL_RESULT_ERROR);
		// A missing opcode defaults to 1000 and a missing reason to "未知错误！". With two arguments,
		// an int second argument sets the opcode and a String sets the reason.
		assertEquals(1000, json.getInt("opcode"));
		assertEquals("未知错误！", json.getString("reason"));
		assertEquals("未知错误！", XJsonObjectBuilder.buildJSONObjectWithRequiredFields(1, 2000).getString("reason"));
		assertEquals(2000, XJsonObjectBuilder.buildJSONObjectWithRequiredFields(1, 2000).getInt("opcode"));
		assertEquals(1000, XJsonObjectBuilder.buildJSONObjectWithRequiredFields(1, "取消").getInt("opcode"));
		assertEquals("取消", XJsonObjectBuilder.buildJSONObjectWithRequiredFields(1, "取消").getString("reason"));
	}
}
