/*
 * A view group that shows one ad child and forwards every ad setting to the akp in its delegate
 * field. Measuring and layout look only at child 0. With a visible child, its measured size is
 * used and the child is centred. Otherwise the size comes from the delegate's AdSize converted to
 * pixels. Both paths are raised to the suggested minimums and resolved against the parent's specs.
 */
package com.google.android.gms.ads.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.akp;
import com.google.android.gms.internal.ayv;
import com.google.android.gms.internal.jx;

/**
 * Wraps the akp held in the field; every ad property getter and setter delegates to it.
 */
@ayv
public final class SearchAdView extends ViewGroup {
	private akp delegate;

	public final AdListener getAdListener() {
		return this.delegate.getAdListener();
	}

	public final AdSize getAdSize() {
		return this.delegate.getAdSize();
	}

	public final String getAdUnitId() {
		return this.delegate.getAdUnitId();
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the first child is measured and positioned; any further children are never laid
		// out.
		View childAt = getChildAt(0);
		if (childAt != null && childAt.getVisibility() != GONE) {
			int measuredWidth = childAt.getMeasuredWidth();
			int measuredHeight = childAt.getMeasuredHeight();
			// Centers the child inside this view. Example: r - l = 300 and a child 200 wide give
			// an offset of 50, so the child spans 50 to 250.
			int left = (r - l - measuredWidth) / 2;
			int top = (b - t - measuredHeight) / 2;
			// A child larger than the view gets a negative offset, so it overhangs both sides
			// equally. For example, a width of 300 and a child 400 wide give an offset of -50.
			childAt.layout(left, top, measuredWidth + left, measuredHeight + top);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Starts at zero so the branch with no ad size leaves the width at 0; only the height
		// needs its own assignment there.
		int width = 0;
		View childAt = getChildAt(0);
		int height;
		if (childAt == null || childAt.getVisibility() == GONE) {
			// No visible child: fall back to the configured ad size
			AdSize adSize;
			// A NullPointerException from getAdSize is caught and logged, and the view then
			// measures as zero before the minimums below.
			try {
				adSize = getAdSize();
			} catch (NullPointerException e) {
				jx.b("Unable to retrieve ad size.", e);
				adSize = null;
			}
			if (adSize != null) {
				Context context = getContext();
				width = adSize.getWidthInPixels(context);
				height = adSize.getHeightInPixels(context);
			} else {
				height = 0;
			}
		} else {
			// measureChild applies this view's padding to the parent's specs before measuring the
			// child.
			measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
			width = childAt.getMeasuredWidth();
			height = childAt.getMeasuredHeight();
		}
		// resolveSize lets an EXACTLY spec override the computed size and caps it under AT_MOST.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec), resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	public final void setAdListener(AdListener listener) {
		this.delegate.setAdListener(listener);
	}

	public final void setAdSize(AdSize adSize) {
		// A single size is wrapped in a one-element array because the delegate takes a list of
		// sizes.
		this.delegate.setAdSizes(new AdSize[] { adSize });
	}

	public final void setAdUnitId(String adUnitId) {
		this.delegate.setAdUnitId(adUnitId);
	}

	protected SearchAdView() {
		super(null);
	}
}
