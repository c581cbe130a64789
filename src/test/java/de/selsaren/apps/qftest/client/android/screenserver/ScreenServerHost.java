package de.selsaren.apps.qftest.client.android.screenserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenServerHost {

    @Test
    public void start() throws Exception {
        Thread main = new Thread(() -> ScreenServer.main(System.getProperty("args", "").split(" ")));
        main.start();
        main.join();
    }
}
