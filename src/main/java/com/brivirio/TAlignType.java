/*
 * Integer codes for text alignment, numbered 0 to 2.
 */
package com.brivirio;

class TAlignType 	//定义文字的对齐方式
{
	public static final int EAT_LEFT = 0x00;
	public static final int EAT_MID = 0x01;
	public static final int EAT_RIGHT = 0x02;
}
