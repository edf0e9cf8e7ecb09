/*
 * Stand-in for the passport SDK's guide frame: from its size it computes the passport page (TD3,
 * 125 x 88 mm, centred, at most nine tenths of the view) and the MRZ zone at the page's foot.
 */
package com.garraro.passportnfc.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GuideFrameView extends View {

    private static final float PAGE_WIDTH_MM = 125f;
    private static final float PAGE_HEIGHT_MM = 88f;
    private static final float MRZ_HEIGHT_MM = 23.2f;

    public GuideFrameView(Context context) {
        super(context);
    }

    public GuideFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The passport page, or null before the view has a size. */
    public RectF getGuideFrameRect() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        float scale = 0.9f * Math.min(getWidth() / PAGE_WIDTH_MM, getHeight() / PAGE_HEIGHT_MM);
        float left = (getWidth() - PAGE_WIDTH_MM * scale) / 2f;
        float top = (getHeight() - PAGE_HEIGHT_MM * scale) / 2f;
        return new RectF(left, top, left + PAGE_WIDTH_MM * scale, top + PAGE_HEIGHT_MM * scale);
    }

    /** The MRZ zone at the foot of the page, or null before the view has a size. */
    public RectF getCropFrameRect() {
        RectF page = getGuideFrameRect();
        if (page == null) {
            return null;
        }
        return new RectF(page.left, page.bottom - page.height() * MRZ_HEIGHT_MM / PAGE_HEIGHT_MM,
                page.right, page.bottom);
    }
}
