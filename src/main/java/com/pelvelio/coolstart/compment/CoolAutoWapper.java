/*
 * Flow layout: onMeasure and onLayout apply the same wrap rule, one to size the view and one to
 * place the children. A change to one must be mirrored in the other, or children overlap or are
 * cut off. The layout-params overrides make every child carry MarginLayoutParams, which both
 * passes cast to.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子控件从左到右排列，一行放不下时换到下一行。
 * 子控件的 margin 有效(可用 LinearLayout.LayoutParams 等 MarginLayoutParams)。
 */
public class CoolAutoWapper extends ViewGroup {

	public CoolAutoWapper(Context context) {
		super(context);
	}

	public CoolAutoWapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoolAutoWapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An unbounded width never wraps, so everything measures as one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps a child wider than the row from leaving an empty row
			// before it. For example, with maxWidth 300 and children 120, 120 and 100 wide, the
			// third would make 340. Row one ends at 240 and row two holds 100, so usedWidth is 240
			// and the height is the sum of both rows' tallest children.
			if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
				// 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row is never closed inside the loop, so it is added here.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = totalHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same test as in onMeasure, but against the actual right edge; with the same
			// available width, rows break at the same children.
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false for plain LayoutParams makes addView convert them through
		// generateLayoutParams(p), so the casts in onMeasure and onLayout hold.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}
}
