package com.common.lib.callback;

import com.android.volley.VolleyError;

/**
 * 解析时抛出此异常,调试模式下也不会输出异常堆栈信息.
 */
public class QuietError extends VolleyError {
	
}
