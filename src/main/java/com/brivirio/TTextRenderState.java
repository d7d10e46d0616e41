/*
 * Gives each text-render setting a consecutive slot index from 0 to 7 by post-incrementing a
 * shared counter while the class initializes.
 */
package com.brivirio;

class TTextRenderState  //字体属性头定义
{
	/**
	 * Holds 8, the slot count, once initialization ends; declaration order fixes every index, so
	 * reordering lines shifts later values.
	 */
	public static int ETRS_COUNT = 0;
	
	public static final int ETRS_FONT_TYPE = ETRS_COUNT ++;
	public static final int ETRS_FONT_COLOR = ETRS_COUNT ++;
	public static final int ETRS_FONT_SIZE = ETRS_COUNT ++;
	public static final int ETRS_FONT_ATTR = ETRS_COUNT ++;
	public static final int ETRS_STROKE_LAYER_COLOR = ETRS_COUNT ++;
	public static final int ETRS_ALIGN_TYPE = ETRS_COUNT ++;	
	public static final int ETRS_MAX_WIDTH = ETRS_COUNT ++;
	public static final int ETRS_MAX_HEIGHT = ETRS_COUNT ++;
}
