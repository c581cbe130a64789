package capture;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.*;
import java.net.*;

public class StreamServer {

    private final int port, fps, quality;
    private final String token;
    private final ScreenCapture capture;

    public StreamServer(int port, int fps, int quality, String token, ScreenCapture capture) {
        this.port = port;
        this.fps = fps;
        this.quality = quality;
        this.token = token;
        this.capture = capture;
    }

    public void serve() throws Exception {
        ServerSocket server = new ServerSocket(port);
        while (true) {
            try (Socket viewer = server.accept()) {
                if (token != null && !token.equals(new BufferedReader(new InputStreamReader(viewer.getInputStream())).readLine())) {
                    continue;
                }
                DataOutputStream out = new DataOutputStream(viewer.getOutputStream());
                while (true) {
                    long next = System.currentTimeMillis() + 1000 / fps;
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    capture.takeFrame().compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
                    out.writeInt(jpeg.size());
                    jpeg.writeTo(out);
                    Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                }
            } catch (IOException e) {
                Log.e("QFS_SCREEN_CAPTURE", "[QFS] Viewer gone: " + e);
            }
        }
    }
}
