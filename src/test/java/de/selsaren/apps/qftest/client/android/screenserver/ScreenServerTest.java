package de.selsaren.apps.qftest.client.android.screenserver;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;
import capture.StreamServer;
import java.io.*;
import java.net.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenServerTest {

    @Test
    public void parseIntOrDefault() {
        assertEquals(20, ScreenServer.parseIntOrDefault("abc", 20));
        assertEquals(60, ScreenServer.parseIntOrDefault(null, 60));
        assertEquals(-1, ScreenServer.parseIntOrDefault("-1", 20));
    }

    @Test
    public void removeFilesDeletesApk() throws Exception {
        File apk = new File(ScreenServer.apkPath);
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        ScreenServer.removeFiles();
        assertFalse(apk.exists());
    }

    @Test
    public void streamsScreenToViewerWithToken() throws Exception {
        new Thread(() -> ScreenServer.main(new String[] { "4250", "abc", "60", "secret" })).start();
        Thread.sleep(3000);
        try (Socket wrong = new Socket("localhost", 4250)) {
            wrong.getOutputStream().write("wrong\n".getBytes());
            assertEquals(-1, wrong.getInputStream().read());
        }
        try (Socket viewer = new Socket("localhost", 4250)) {
            viewer.getOutputStream().write("secret\n".getBytes());
            var in = new DataInputStream(viewer.getInputStream());
            byte[] jpeg = new byte[in.readInt()];
            in.readFully(jpeg);
            var frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            var screen = BitmapFactory.decodeStream(new FileInputStream("stubs/screen.png"));
            assertEquals(screen.getWidth(), frame.getWidth());
            assertEquals(screen.getHeight(), frame.getHeight());
        }
        assertThrows(BindException.class, () -> new StreamServer(4250, 20, 60, null, null).serve());
    }
}
