package com.nortevo.ufonerbt;

import static com.nortevo.ufonerbt.AppTestSupport.nextStarted;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric, as its host, against the backend stand-in: the launcher, then
 * registration of a number with the PIN that the stand-in prints, then the home screen.
 * Run: mvn test -Dtest=StartApp [-Dmsisdn=03001234567]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BackendStandIn backend = BackendStandIn.start();
        System.setProperty("ufonerbt.server", backend.url());
        // The msisdn system property picks the number to register; without it the default number
        // is used.
        String msisdn = System.getProperty("msisdn", "03001234567");

        Activity screen = show(Robolectric.setupActivity(SplashActivity_.class));
        // The launcher starts the next screen on its own; nextStarted runs the main looper until
        // that intent appears, for at most ten seconds.
        screen = show(open(nextStarted(screen)));

        ((TextView) screen.findViewById(R.id.txt_phNum)).setText(msisdn);
        screen.findViewById(R.id.btn_continue).performClick();
        screen = show(open(nextStarted(screen)));

        ((TextView) screen.findViewById(R.id.txt_pin)).setText(backend.pinFor(msisdn));
        screen.findViewById(R.id.btn_verify).performClick();
        screen = show(open(nextStarted(screen)));

        // Printing the pager's tab titles shows that the home screen was reached with its tabs
        // loaded.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("  tab: " + pager.getAdapter().getPageTitle(i));
        }
        backend.stop();
    }

    private static Activity open(Intent intent) {
        // Builds the activity that the intent names and runs it through setup, as the system would
        // when the intent is started.
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name its component explicitly; the unchecked cast takes that class
            // to be an activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity show(Activity activity) {
        // A screen without a toolbar title gets only its class name printed.
        TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (title != null ? " \"" + title.getText() + "\"" : ""));
        return activity;
    }
}
