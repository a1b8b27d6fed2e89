// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCAddressPickerView (embedded from XML; setData(provider), setDefaultValue(first, second, third),
// first/second/thirdWheelView.currentItem) with FCAddressProvider as the LinkageProvider.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;

/** Three linked wheels: the second wheel's data follows the first, the third's follows both. */
public class LinkageWheelLayout extends BaseWheelLayout {
    private final WheelView firstWheelView;
    private final WheelView secondWheelView;
    private final WheelView thirdWheelView;
    private LinkageProvider provider;

    public LinkageWheelLayout(Context context) {
        this(context, null);
    }

    public LinkageWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        firstWheelView = addWheel();
        secondWheelView = addWheel();
        thirdWheelView = addWheel();
        firstWheelView.setOnPositionChanged(() -> loadSecond(0, 0));
        secondWheelView.setOnPositionChanged(() -> loadThird(0));
    }

    public void setData(LinkageProvider provider) {
        this.provider = provider;
        firstWheelView.setVisibility(provider.firstLevelVisible() ? VISIBLE : GONE);
        thirdWheelView.setVisibility(provider.thirdLevelVisible() ? VISIBLE : GONE);
        firstWheelView.setData(provider.provideFirstData(), 0);
        loadSecond(0, 0);
    }

    /** Selects the given items (found through the provider); a value not found selects the first entry. */
    public void setDefaultValue(Object first, Object second, Object third) {
        if (provider == null) {
            return;
        }
        firstWheelView.setPosition(Math.max(0, provider.findFirstIndex(first)));
        int firstIndex = index(firstWheelView);
        secondWheelView.setData(provider.linkageSecondData(firstIndex), Math.max(0, provider.findSecondIndex(firstIndex, second)));
        int thirdIndex = 0;
        if (provider.thirdLevelVisible()) {
            thirdIndex = Math.max(0, provider.findThirdIndex(firstIndex, index(secondWheelView), third));
        }
        loadThird(thirdIndex);
    }

    /** The wheel's position, or -1 when it has no data. */
    private static int index(WheelView wheel) {
        return wheel.getData().isEmpty() ? -1 : wheel.getPosition();
    }

    private void loadSecond(int secondIndex, int thirdIndex) {
        if (provider == null) {
            return;
        }
        secondWheelView.setData(provider.linkageSecondData(index(firstWheelView)), secondIndex);
        loadThird(thirdIndex);
    }

    private void loadThird(int thirdIndex) {
        if (provider == null) {
            return;
        }
        if (provider.thirdLevelVisible()) {
            thirdWheelView.setData(provider.linkageThirdData(index(firstWheelView), index(secondWheelView)), thirdIndex);
        } else {
            thirdWheelView.setData(null, 0);
        }
    }

    public WheelView getFirstWheelView() {
        return firstWheelView;
    }

    public WheelView getSecondWheelView() {
        return secondWheelView;
    }

    public WheelView getThirdWheelView() {
        return thirdWheelView;
    }
}
