package de.selsaren.apps.qftest.client.android.screenserver;

import capture.ScreenCapture;
import capture.StreamServer;

import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class ScreenServer {

    public static void main(String[] args) {
        // Store PID
        try {
            FileOutputStream pidWriter = new FileOutputStream(pidPath);
            pidWriter.write(String.valueOf(android.os.Process.myPid()).getBytes("UTF-8"));
            pidWriter.close();
        } catch (Exception e) {
            // don't care
        }
        // Change argv[0] (process name)
        try {
            // Reflection lets a missing method skip the rename instead of stopping startup; any
            // failure leaves the process name unchanged.
            Method setArgV0 = android.os.Process.class.getMethod("setArgV0", String.class);
            setArgV0.invoke(null, "qfs-screenserver");
        } catch (Exception e) {
            // don't care
        }

        int port = 4244;
        int fps = 20;
        int quality = 60;
        String token = null;

        // Arguments are positional: port, fps, quality, token. A missing or non-numeric value
        // keeps its default, e.g. fps "abc" gives 20.
        if (args.length > 0) {
            port = parseIntOrDefault(args[0], port);
        }
        if (args.length > 1) {
            fps = parseIntOrDefault(args[1], fps);
        }
        if (args.length > 2) {
            quality = parseIntOrDefault(args[2], quality);
        }
        if (args.length > 3) {
            token = args[3];
        }

        Log.e("QFS_SCREEN_CAPTURE", "[QFS] Screen server starting: port=" + port + " fps=" + fps + " quality=" + quality + (token != null ? " (token protected)" : " (WARNING: no token)"));

        // Remove our APK & PID on shutdown
        Runtime.getRuntime().addShutdownHook(new Thread(() -> removeFiles()));

        // Prepare a looper for this thread
        Looper.prepare();

        // Init display capture
        ScreenCapture capture = new ScreenCapture();
        // If init fails, the process exits with status 1 before any server starts.
        try {
            capture.init();
        } catch (Exception e) {
            Log.e("QFS_SCREEN_CAPTURE", "[QFS] Failed to initialize screen capture: " + e);
            e.printStackTrace(System.err);
            System.exit(1);
        }

        // Start server
        StreamServer server = new StreamServer(port, fps, quality, token, capture);
        // The finally block releases capture whether serve returns or throws.
        try {
            server.serve();
        } catch (Exception e) {
            Log.e("QFS_SCREEN_CAPTURE", "[QFS] Server error: " + e);
            e.printStackTrace(System.err);
        } finally {
            capture.release();
        }
    }

    /**
     * Runs from the shutdown hook; delete failures are ignored.
     */
    public static void removeFiles() {
        new File(pidPath).delete();
        new File(apkPath).delete();
        Log.e("QFS_SCREEN_CAPTURE", "[QFS] Screen server APK removed.");
    }

    public static int parseIntOrDefault(String s, int def) {
        // Integer.parseInt also throws NumberFormatException for null. Range is not checked, so
        // "-1" returns -1.
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return def; }
    }

    public static final String pidPath = "/data/local/tmp/qfs-screenserver.pid";
    public static final String apkPath = "/data/local/tmp/qfs-screenserver.apk";
}
