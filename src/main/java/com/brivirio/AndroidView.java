/*
 * Forwards this surface view's lifecycle, touch, key and text input to the native engine through
 * static AndroidJni calls. Surface creation resumes the engine, each size change initialises it
 * with the new width and height, and destruction pauses it. A text field attached through
 * setTextField reports each edit as a run of backward deletions followed by one insertion.
 */
package com.brivirio;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;

public class AndroidView extends XBaseView implements SurfaceHolder.Callback, TextWatcher
{
	private EditText textField = null;
	
	public AndroidView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Without this registration the surface callbacks below never run, so the engine would
		// never be initialised, resumed or paused.
		getHolder().addCallback(this);
	}
	
	public void setTextField(EditText textField)
	{
		this.textField = textField;
		textField.addTextChangedListener(this);
	}
	
	public void surfaceCreated(SurfaceHolder holder)
	{
		AndroidJni.nativeOnResume();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		AndroidJni.nativeInit(width, height);
	}
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		AndroidJni.nativeOnPause();
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		// A move reports every pointer, while a secondary finger going down or up reports only the
		// pointer at the action index; for example, lifting the second of two fingers gives
		// ACTION_POINTER_UP with action index 1, so only pointer 1 is sent.
		for (int i = 0; i < event.getPointerCount(); i++)
		{
			//手指按下、抬起只属于动作下标的那个手指
			if ((action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) && i != event.getActionIndex())
			{
				continue;
			}
			AndroidJni.nativeTouchEvent(action, (char)event.getPointerId(i), event.getX(i), event.getY(i));
		}
		// Returning true keeps the later move and up events of the gesture coming to this view.
		return true;
	}
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Every action other than ACTION_DOWN is sent as a key up; super is not called, so the
		// engine's answer alone decides whether the key was handled.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			return AndroidJni.nativeKeyDown(event.getKeyCode());
		}
		return AndroidJni.nativeKeyUp(event.getKeyCode());
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	
	//输入框的文字变化交给引擎：先删去被替换的字符，再插入新的文字
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Replacing "b" in "ab" with "cd" arrives as start 1, before 1 and count 2, giving one
		// backward delete and then an insert of "cd".
		for (int i = 0; i < before; i++)
		{
			AndroidJni.nativeDeleteBackward();
		}
		if (count > 0)
		{
			AndroidJni.nativeInsertText(s.subSequence(start, start + count).toString());
		}
	}
	
	public void afterTextChanged(Editable s)
	{
	}
}
