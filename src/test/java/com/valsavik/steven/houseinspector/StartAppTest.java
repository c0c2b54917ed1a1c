package com.valsavik.steven.houseinspector;

import android.support.v4.view.ViewPager;

import com.valsavik.steven.houseinspector.activity.MainActivity;
import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app starts: MyApplication runs, MainActivity shows its five tabs, and a new install is sent
 * to the login screen. Run alone (see README) it prints what the first screens show.
 */
public class StartAppTest extends AppTestCase {

    @Test
    public void newInstallStartsOnTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.valsavik.steven.houseinspector.global.MyApplication);
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.vp_activity_main);
        assertEquals(5, pager.getAdapter().getCount());
        System.out.println("MainActivity shows: " + shownTexts(main.getWindow().getDecorView()));

        android.app.Activity login = follow(main);
        assertTrue(login instanceof UserLoginActivity);
        System.out.println("UserLoginActivity shows: " + shownTexts(login.getWindow().getDecorView()));
    }
}
