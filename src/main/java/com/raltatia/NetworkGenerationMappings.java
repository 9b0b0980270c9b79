/*
 * Holds four lookup tables indexed by NetworkTypeUtils.Generation ordinal, each mapping TWO_G,
 * THREE_G, THREE_POINT5_G and FOUR_G to 1 through 4 in that order. Any other Generation constant
 * reads 0, the default int value. All four tables hold identical values and are filled once when
 * the class is initialized.
 */
package com.raltatia;

import com.raltatia.sdk.common.network.NetworkTypeUtils;

public final class NetworkGenerationMappings {
    /**
     * The length follows the enum's size, so every Generation ordinal is a valid index; for
     * example THREE_G reads 2 and an unlisted constant reads 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[NetworkTypeUtils.Generation.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;

    static {
        NetworkTypeUtils.Generation twoG = NetworkTypeUtils.Generation.TWO_G;
        $EnumSwitchMapping$0[twoG.ordinal()] = 1;
        NetworkTypeUtils.Generation threeG = NetworkTypeUtils.Generation.THREE_G;
        $EnumSwitchMapping$0[threeG.ordinal()] = 2;
        NetworkTypeUtils.Generation threePoint5G = NetworkTypeUtils.Generation.THREE_POINT5_G;
        $EnumSwitchMapping$0[threePoint5G.ordinal()] = 3;
        NetworkTypeUtils.Generation fourG = NetworkTypeUtils.Generation.FOUR_G;
        $EnumSwitchMapping$0[fourG.ordinal()] = 4;
        // Each later table is sized from values() again and filled the same way, reusing the four
        // constants fetched above.
        $EnumSwitchMapping$1 = new int[NetworkTypeUtils.Generation.values().length];
        $EnumSwitchMapping$1[twoG.ordinal()] = 1;
        $EnumSwitchMapping$1[threeG.ordinal()] = 2;
        $EnumSwitchMapping$1[threePoint5G.ordinal()] = 3;
        $EnumSwitchMapping$1[fourG.ordinal()] = 4;
        $EnumSwitchMapping$2 = new int[NetworkTypeUtils.Generation.values().length];
        $EnumSwitchMapping$2[twoG.ordinal()] = 1;
        $EnumSwitchMapping$2[threeG.ordinal()] = 2;
        $EnumSwitchMapping$2[threePoint5G.ordinal()] = 3;
        $EnumSwitchMapping$2[fourG.ordinal()] = 4;
        $EnumSwitchMapping$3 = new int[NetworkTypeUtils.Generation.values().length];
        $EnumSwitchMapping$3[twoG.ordinal()] = 1;
        $EnumSwitchMapping$3[threeG.ordinal()] = 2;
        $EnumSwitchMapping$3[threePoint5G.ordinal()] = 3;
        $EnumSwitchMapping$3[fourG.ordinal()] = 4;
    }
}
