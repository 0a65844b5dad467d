/*
 * Runs every FlavorTest check against the Amazon flavor's WMWActivity with the app info, build
 * info and store links its manifest must yield.
 */
package com.evtetec.WheresMyHoliday_AMA;

import com.evtetec.common.FlavorTest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WMWActivityTest extends FlavorTest
{
    /**
     * The upsell and Perry links add a ref parameter, and the rate link adds showAll=1.
     */
    private static final String STORE = "amzn://apps/android?p=com.evtetec.WheresMyHoliday_AMA";

    public WMWActivityTest()
    {
        super(WMWActivity.class, "Android Full - AMAZON", "1.0.0 (AMA)",
                STORE + "&ref=upsell", STORE + "&ref=perry", STORE + "&showAll=1");
    }
}
