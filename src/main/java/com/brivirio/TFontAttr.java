/*
 * Font attribute bit flags, each a distinct single bit, so several combine with bitwise OR.
 */
package com.brivirio;

class TFontAttr	//定义字体的各种属性（可组合变换）
{
	public static final int EFA_BOLD = 0x01;
	public static final int EFA_ITATIC = 0x02;
	public static final int EFA_UNDERLINE = 0x04;
	public static final int EFA_DELLINE = 0x08;
	public static final int EFA_OUTERSTROKE = 0x10;
}
