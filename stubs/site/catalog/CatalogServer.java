/*
 * Stand-in for the catalog and app web sites, which can't be had here: a plain JDK HTTP server on
 * a free loopback port that the JVM's http.proxyHost / http.proxyPort point the app's HTTP at, so
 * the app's URLs stay as written. It answers by requested host and path, building every page from
 * the data file (stubs/site/catalog.txt):
 *   catalog.example/index.php?...&cid=N  a category page, columns T1..T6 per product; the first
 *                                        navigation page (cid 0) also holds the banner block "ad"
 *   any path ending in .jpg               a small solid-colour JPEG, the colour taken from the path
 *   <any host>/app.html                   its first <a> links zhefou_<version>.apk
 *   <any path ending in .apk>             APK_SIZE bytes with a Content-Length
 * Anything else is 404.
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class CatalogServer {
    public static final Path DATA = Paths.get("stubs/site/catalog.txt");
    public static final int APK_SIZE = 256 * 1024;

    private final List<String[]> mProducts = new ArrayList<>();
    private final List<String> mBanners = new ArrayList<>();
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    private volatile String mVersion;
    private HttpServer mServer;

    public CatalogServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            if (fields[0].equals("version")) {
                mVersion = fields[1];
            } else if (fields[0].equals("banner")) {
                mBanners.add(fields[1]);
            } else {
                mProducts.add(fields);
            }
        }
    }

    /** The version that app.html offers from now on. */
    public void setVersion(String version) {
        mVersion = version;
    }

    /** Every URL asked for so far, in order. */
    public List<String> requests() {
        return mRequests;
    }

    /** Starts on a free loopback port and points the JVM's HTTP proxy setting at it. */
    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        mRequests.add(uri.toString());
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        String query = uri.getQuery() != null ? uri.getQuery() : "";
        if (path.endsWith(".jpg")) {
            send(exchange, "image/jpeg", jpeg(path));
        } else if (path.endsWith(".apk")) {
            byte[] apk = new byte[APK_SIZE];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = (byte) i;
            }
            send(exchange, "application/vnd.android.package-archive", apk);
        } else if (path.equals("/app.html")) {
            String apk = "zhefou_" + mVersion + ".apk";
            send(exchange, "text/html; charset=utf-8", html("<p>下载</p><a href=\"http://" + host
                    + "/download/" + apk + "\">" + apk + "</a>"));
        } else if ("catalog.example".equals(host) && path.equals("/index.php") && query.contains("cid=")) {
            send(exchange, "text/html; charset=utf-8", html(category(query.substring(query.indexOf("cid=") + 4))));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private String category(String cid) {
        StringBuilder page = new StringBuilder();
        if (cid.equals("0")) {
            page.append("<div id=\"ad\">");
            for (int i = 0; i < mBanners.size(); i++) {
                page.append("<a href=\"http://catalog.example/topic/").append(i).append(".html\" title=\"")
                        .append(mBanners.get(i)).append("\"><img src=\"http://img.catalog.example/banner/")
                        .append(i).append(".jpg\"></a>");
            }
            page.append("</div>");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String[] p : mProducts) {
            if (!p[0].equals(cid)) {
                continue;
            }
            long date = System.currentTimeMillis() - Long.parseLong(p[5]) * 3600 * 1000;
            page.append("<ul class=\"item\">")
                    .append("<li class=\"T1\"><a href=\"http://item.catalog.example/item.htm?id=").append(p[4])
                    .append("\">").append(p[1]).append("</a></li>")
                    .append("<li class=\"T2\">").append(p[2]).append("</li>")
                    .append("<li class=\"T3\"><a href=\"http://img.catalog.example/").append(p[4])
                    .append(".jpg\">图</a></li>")
                    .append("<li class=\"T4\">").append(p[3]).append("</li>")
                    .append("<li class=\"T5\">").append(p[4]).append("</li>")
                    .append("<li class=\"T6\">").append(format.format(new Date(date))).append("</li>")
                    .append("</ul>");
        }
        return page.toString();
    }

    /** The colour a path's JPEG is drawn in. */
    public static int colorOf(String path) {
        return Color.HSBtoRGB((path.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.9f) | 0xFF000000;
    }

    private static byte[] jpeg(String path) throws IOException {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, colorOf(path));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static byte[] html(String body) {
        return ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
