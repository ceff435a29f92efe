/*
 * Wraps a context using the style named in view attributes. wrapWithTheme reads the style id,
 * returns the context unchanged when the id is zero or the context is already a g.e with that
 * style, and otherwise builds a g.e and applies a theme to it.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import g.e;

public abstract class ThemeContextUtils {

	public static final int[] themeAttrs = { android.R.attr.theme, 2130969697 };
	public static final int[] sStyleAttr = { 2130969323 };

	/**
	 * style과 theme를 설정한 context를 돌려준다. style이 없거나 이미 같은 style이 적용된 context면
	 * 받은 context를 그대로 돌려준다.
	 */
	public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray styleAttrTa = context.obtainStyledAttributes(attrs, sStyleAttr, defStyleAttr, defStyleRes);
		int style = styleAttrTa.getResourceId(0, 0);
		styleAttrTa.recycle();

		boolean styleChanged = false;

		if (context instanceof e) {
			e thcw = (e) context;
			// A match means wrapping again is skipped.
			styleChanged = (thcw.a == style);
		}

		if (style != 0 && !styleChanged) {
			e tcw = new e(context, style);
			TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
			int themeId = ta.getResourceId(0, 0);
			int themeId2 = ta.getResourceId(1, 0);
			ta.recycle();
			// android:theme takes precedence; the second attribute is used only when the first is
			// 0, so with values 0 and X, X is applied with force set to true.
			if (themeId == 0) {
				themeId = themeId2;
			}
			if (themeId != 0) {
				tcw.getTheme().applyStyle(themeId, true);
			}
			return tcw;
		}
		return context;
	}
}
