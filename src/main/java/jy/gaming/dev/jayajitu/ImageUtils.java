/*
 * Returns a stream over a cached copy of a URL's bytes, which is fetched over HTTP into the
 * launcher activity's cache folder the first time. The download goes to a sibling ".part" file and
 * is renamed onto the cache name only when fully written, so a failed or cut-off download leaves
 * nothing that the isFile check would later serve.
 */
package jy.gaming.dev.jayajitu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ImageUtils {

    // the image from the app's cache folder, downloaded into it on a miss; null when the URL can't be had
    public static InputStream readFromCacheSync(String url) {
        // nameUUIDFromBytes gives a name-based, MD5-derived UUID, so one URL, query included,
        // always maps to the same 36-character file name.
        File file = new File(SplashActivity0.getInstance().getCacheDir(), UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
        try {
            if (!file.isFile()) {
                download(url, file);
            }
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        File part = new File(file.getPath() + ".part");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot cache " + url);
            }
        } finally {
            // After a successful rename the .part file is gone and this delete does nothing; on
            // any failure it removes the partial bytes.
            part.delete();
            connection.disconnect();
        }
    }
}
