/*
 * Stand-in for the identity SDK's guide frame: a view whose getGuideFrameRect() BaseSerProcessor
 * crops the picture to; without a rect the whole picture is kept.
 */
package com.garraro.identity.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GuideFrameView extends View {

    public GuideFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectF getGuideFrameRect() {
        return null;
    }
}
