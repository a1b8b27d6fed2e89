// Stand-in for AndroidPicker (com.github.gzuliyujiang), written for this project from its callers:
// FCAddressProvider implements it; LinkageWheelLayout reads it.
package com.github.gzuliyujiang.wheelpicker.contract;

import java.util.List;

/** Data of a three-level linked picker. Indexes are -1 when nothing is selected or found. */
public interface LinkageProvider {
    boolean firstLevelVisible();

    boolean thirdLevelVisible();

    List<?> provideFirstData();

    List<?> linkageSecondData(int firstIndex);

    List<?> linkageThirdData(int firstIndex, int secondIndex);

    int findFirstIndex(Object firstValue);

    int findSecondIndex(int firstIndex, Object secondValue);

    int findThirdIndex(int firstIndex, int secondIndex, Object thirdValue);
}
