/*
 * Stand-in for the download API (videoapi.example and downloader-api.example), which can't be had
 * here. It runs on this machine, at https://127.0.0.1:443, where the JVM settings in pom.xml point
 * those names (see README). For api.php?url=U it fetches the page U and answers
 * {"links":[{"url","type","size","quality"}, ...]}, one entry per og:video link on the page: type
 * from the link's file extension, size from the video's Content-Length, quality from the
 * og:video:height that follows it. A page it can't fetch answers 502. Any other path is served
 * from the folder it is given, whatever the host name, so pages and videos are served here too.
 */
package videoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VideoApiServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern OG_VIDEO = Pattern.compile("property=\"og:video(:height)?\" content=\"([^\"]*)\"");

    private final HttpsServer server;
    private final File root;

    /** Starts serving on 127.0.0.1:443, with the key in the videoapi.keystore file. */
    public VideoApiServer(File root) throws Exception {
        this.root = root;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("videoapi.keystore"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        // Under Robolectric, Conscrypt is installed and SunJSSE fails when first used after it.
        SSLContext tls = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::serveFile);
        server.createContext("/videodownloader/system/api.php", this::answer);
        // The API fetches pages from this same server, so requests need threads of their own.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String page = URLDecoder.decode(query.substring(query.indexOf("url=") + 4), "UTF-8");
        List<String[]> links = new ArrayList<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
            String html;
            try (InputStream in = connection.getInputStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher meta = OG_VIDEO.matcher(html);
            while (meta.find()) {
                if (meta.group(1) == null) {
                    String video = meta.group(2);
                    String name = new URI(video).getPath();
                    String type = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
                    links.add(new String[]{video, type, readableSize(video), ""});
                } else if (!links.isEmpty()) {
                    links.get(links.size() - 1)[3] = meta.group(2) + "p";
                }
            }
        } catch (Exception e) {
            reply(exchange, 502, "text/plain", "cannot fetch " + page + ": " + e);
            return;
        }
        StringBuilder json = new StringBuilder("{\"links\":[");
        for (String[] link : links) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append(String.format(
                    "{\"url\":\"%s\",\"type\":\"%s\",\"size\":\"%s\",\"quality\":\"%s\"}",
                    quote(link[0]), quote(link[1]), link[2], quote(link[3])));
        }
        reply(exchange, 200, "application/json", json.append("]}").toString());
    }

    /** The video's Content-Length as "1.5 MB", or "" when it doesn't tell. */
    private static String readableSize(String video) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(video).openConnection();
        // Only the headers are read; the body is left unread.
        long bytes = connection.getResponseCode() == 200 ? connection.getContentLengthLong() : -1;
        connection.disconnect();
        if (bytes < 0) {
            return "";
        }
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            reply(exchange, 404, "text/plain", "not found");
        } else {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
