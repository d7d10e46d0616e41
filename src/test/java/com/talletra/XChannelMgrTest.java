/*
 * Tests XChannelMgr with and without an installed XChannelCapability. Channel records each call it
 * receives in calls, so a test can assert both the forwarded arguments and their order. A launch
 * with this channel shows that its SD folder name and failed init control where the app installs
 * and whether it keeps running. noChannel clears the capability after each test so that no test
 * inherits another's channel.
 */
package com.talletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.brivirio.XDevilLauncher;
import com.brivirio.XfactoryActivity;
import com.talletra.util.XChannelFinalDefine;
import com.talletra.util.XJsonObjectBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class XChannelMgrTest
{
	private final List<String> calls = new ArrayList<String>();

	private class Channel extends XChannelCapability
	{
		/**
		 * Returning false from init simulates a failed channel start, and "XDevilQQ" differs from
		 * the default folder name.
		 */
		public boolean init() {calls.add("init"); return false;}
		public void finish() {calls.add("finish");}
		public void login(String aRoleInfoJson) {calls.add("login " + aRoleInfoJson);}
		public void pay(String aOrderInfoJson) {calls.add("pay " + aOrderInfoJson);}
		public void changeAccount(String aRoleInfoJson) {calls.add("changeAccount " + aRoleInfoJson);}
		public String getXDevilSdCardPath() {return "XDevilQQ";}
	}

	@After
	public void noChannel()
	{
		XChannelMgr.setChannelCapability(null);
	}

	@Test
	public void capabilityGetsTheCalls()
	{
		XChannelMgr.setChannelCapability(new Channel());
		String json = XJsonObjectBuilder.buildJSONObjectWithRequiredFields(XChannelFinalDefine.CHANNEL_RESULT_OK).toString();
		XChannelMgr.login(json);
		XChannelMgr.pay(json);
		XChannelMgr.changeAccount(json);
		XChannelMgr.finish();
		// Each call reaches the capability unchanged and in the order it was made.
		assertEquals(Arrays.asList("login " + json, "pay " + json, "changeAccount " + json, "finish"), calls);
	}

	@Test
	public void installGoesToTheChannelFolderAndFailedInitEndsTheProcess() throws Exception
	{
		XChannelMgr.setChannelCapability(new Channel());
		XDevilLauncher.launch();
		// The launch installs into the channel's folder, then the failed init ends the process
		// after finish is called, so exactly init and finish were recorded.
		assertTrue(new File(XfactoryActivity.getSDPath(), "XDevilQQ/xdevil.fv").isFile());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(Arrays.asList("init", "finish"), calls);
	}

	@Test
	public void withoutCapabilityTheDefaultsStand()
	{
		// With no capability, login and finish return quietly, init reports success and the folder
		// name falls back to "XDevil".
		XChannelMgr.login("{}");
		XChannelMgr.finish();
		assertTrue(XChannelMgr.init());
		assertEquals("XDevil", XChannelMgr.getXDevilSdCardPath());
	}
}
