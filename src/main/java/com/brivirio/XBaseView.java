/*
 * Abstract surface view that holds an optional controller activity; stopping the view hands
 * control back through the controller's changeState and does nothing while no controller is set.
 */
package com.brivirio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public abstract class XBaseView extends SurfaceView 
{
	protected XfactoryActivity controller = null;
	
	public XBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public XBaseView(Context context) 
	{
		super(context);
	}
	
	public void setController(XfactoryActivity controller)
	{
		this.controller = controller;
	}
	
	public XfactoryActivity getController()
	{
		return controller;
	}
	
	public void onStop()
	{
		if( controller != null )
			controller.changeState();
	}
}
