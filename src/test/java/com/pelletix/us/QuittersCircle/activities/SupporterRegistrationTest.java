package com.pelletix.us.QuittersCircle.activities;

import com.pelletix.us.QuittersCircle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration as a supporter (a class of its own: each app process registers once). */
@RunWith(RobolectricTestRunner.class)
public class SupporterRegistrationTest {

    @Test
    public void teenSupporterRegistersWithParentalConsentAfterAnUnderAgeBirthDateIsRefused() throws Exception {
        RegistrationTest.register(R.id.rl_SupporterSwipeViewContainer, false, 12, 15);
    }
}
