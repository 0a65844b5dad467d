package com.talmedor.WheresMyHoliday_GOO;

import com.evtetec.common.FlavorTest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WMWActivityTest extends FlavorTest
{
    /**
     * Here the rate link is the bare store link, unlike the Amazon flavor's.
     */
    private static final String STORE = "market://details?id=com.talmedor.WheresMyHoliday_GOO";

    public WMWActivityTest()
    {
        super(WMWActivity.class, "Android Full - GOOGLE", "1.0.0 (GOO)",
                STORE + "&referrer=upsell", STORE + "&referrer=perry", STORE);
    }
}
