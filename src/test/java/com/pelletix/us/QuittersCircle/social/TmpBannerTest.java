package com.pelletix.us.QuittersCircle.social;

import android.content.Intent;
import com.pelletix.us.QuittersCircle.activities.DashboardActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpBannerTest {
    @Test
    public void run() throws Exception {
        Circle.signIn(Circle.person("Sam", false), "Sam", false);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, new Intent().putExtra("LAUNCH_INNER_CIRCLE", true)).setup().get();
        com.pelletix.testing.BackgroundWork.settle(5000);
        android.widget.TextView t = d.findViewById(com.pelletix.us.QuittersCircle.R.id.center_tips_text);
        System.out.println("BANNER " + t.getText() + " vis=" + ((android.view.View) d.findViewById(com.pelletix.us.QuittersCircle.R.id.quit_tip_lay)).getVisibility());
    }
}
