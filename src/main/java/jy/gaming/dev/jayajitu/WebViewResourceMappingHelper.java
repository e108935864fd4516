package jy.gaming.dev.jayajitu;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// maps the web page's resource URLs to files that the app holds: its assets, or its files folder
public class WebViewResourceMappingHelper {
    private static final WebViewResourceMappingHelper instance = new WebViewResourceMappingHelper();
    /**
     * Keys are lower case to match getFileExt; getMimeType gives null for any other extension,
     * including the "" of a path without one.
     */
    private final Map<String, String> mimeTypes = new HashMap<>();

    private WebViewResourceMappingHelper() {
        mimeTypes.put("css", "text/css");
        mimeTypes.put("js", "application/javascript");
        mimeTypes.put("html", "text/html");
        mimeTypes.put("json", "application/json");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("svg", "image/svg+xml");
        mimeTypes.put("woff", "font/woff");
        mimeTypes.put("woff2", "font/woff2");
        mimeTypes.put("ttf", "font/ttf");
    }

    public static WebViewResourceMappingHelper getInstance() {
        return instance;
    }

    // lower-case extension of the URL's path, "" when it has none
    public String getFileExt(String url) {
        String path = relativePath(url);
        int dot = path.lastIndexOf('.');
        // The dot counts only when it lies after the last slash: "img/Logo.PNG" gives "png", while
        // "v1.2/file" gives "" because its dot at 2 comes before the slash at 4.
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    public String getMimeType(String fileExt) {
        return mimeTypes.get(fileExt);
    }

    public Set<String> getOverridableExtensions() {
        return mimeTypes.keySet();
    }

    public String getLocalAssetPath(String url) {
        String path = relativePath(url);
        // Opening the asset is the existence test; the stream is closed at once, and a missing
        // asset gives "".
        try (InputStream is = context().getAssets().open(path)) {
            return path;
        } catch (IOException e) {
            return "";
        }
    }

    public String getLocalFilePath(String url) {
        File file = new File(context().getFilesDir(), relativePath(url));
        return file.isFile() ? file.getPath() : "";
    }

    public static WebResourceResponse getWebResourceResponseFromAsset(String filePath, String mimeType, String encoding) throws IOException {
        return new WebResourceResponse(mimeType, encoding, context().getAssets().open(filePath));
    }

    public static WebResourceResponse getWebResourceResponseFromFile(String fullPath, String mimeType, String encoding) throws IOException {
        return new WebResourceResponse(mimeType, encoding, new FileInputStream(fullPath));
    }

    // the URL's path without its leading '/', query and fragment left out
    private static String relativePath(String url) {
        String path = Uri.parse(url).getPath();
        // All leading slashes are dropped, so "//a.css" becomes "a.css"; a URI without a path,
        // such as "mailto:x", gives "".
        return path == null ? "" : path.replaceFirst("^/+", "");
    }

    private static Context context() {
        return SplashActivity0.getInstance();
    }
}
