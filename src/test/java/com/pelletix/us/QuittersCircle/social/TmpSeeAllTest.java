package com.pelletix.us.QuittersCircle.social;

import android.content.Intent;
import com.pelletix.testing.AppDriver;
import com.pelletix.us.QuittersCircle.activities.SeeAllDetailViewActivity;
import com.pelletix.us.QuittersCircle.activities.TipViewDetailedActivity;
import com.pelletix.us.QuittersCircle.model.content.ContentType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpSeeAllTest {
    @Test
    public void run() throws Exception {
        Circle.signIn(Circle.person("Quinn", true), "Quinn", true);
        com.pelletix.us.QuittersCircle.Utils.AppUtils.sendRefreshEvent();
        Circle.waitFor(() -> !com.pelletix.us.QuittersCircle.data.LastUpdatePrefs.getLastUpdate(340).isEmpty() && !com.pelletix.us.QuittersCircle.data.LastUpdatePrefs.getLastUpdate(360).isEmpty());
        AppDriver a = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SeeAllDetailViewActivity.class).putExtra("ContentType", ContentType.QuitCard));
        com.pelletix.testing.BackgroundWork.settle(3000);
        System.out.println("SEEALL-QC " + Texts.of(a.screen().getWindow().getDecorView()).replace('\n', '|'));
        AppDriver b = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SeeAllDetailViewActivity.class).putExtra("ContentType", ContentType.Article).putExtra("SubType", ContentType.ForQuitterArticles));
        com.pelletix.testing.BackgroundWork.settle(3000);
        System.out.println("SEEALL-AR " + Texts.of(b.screen().getWindow().getDecorView()).replace('\n', '|'));
        AppDriver c = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), TipViewDetailedActivity.class).putExtra("contentID", 1));
        com.pelletix.testing.BackgroundWork.settle(3000);
        System.out.println("TIP " + Texts.of(c.screen().getWindow().getDecorView()).replace('\n', '|'));
        AppDriver d = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), SeeAllDetailViewActivity.class).putExtra("ContentType", ContentType.Tip));
        com.pelletix.testing.BackgroundWork.settle(3000);
        System.out.println("SEEALL-TIP " + Texts.of(d.screen().getWindow().getDecorView()).replace('\n', '|'));
    }
}
