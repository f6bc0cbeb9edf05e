/*
 * Stand-in for the maker's market server, which can't be had here. It is a small working server on
 * the JDK's HTTP server, for runs and tests on this machine only, and speaks what ServerActivity
 * asks, with bodies sealed by the app's own novaToken (answers typed application/x-json):
 *   POST /device/restore, POST /device/register  a licence server: always refused (status -1)
 *   GET  /device/portals                          the portals of the JSON data file it started with
 *   POST /appstore/appinfo/                       the newest <package>-<version>.apk of the folder
 *   GET  /apps/<file>                             that APK file
 * Start (after mvn compile):
 *   java -cp target/classes stubs/market/MarketServer.java <port> <portals.json> <apk folder>
 */
package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tv.onweb.utils.novaToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketServer {
    /** The key ServerActivity seals its bodies with. */
    public static final byte[] KEY = "YOUR_SECURITY_KEY".getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final File portals;
    private final File apkFolder;

    /** Port 0 takes a free port; getPort tells which. */
    public MarketServer(int port, File portals, File apkFolder) throws IOException {
        this.portals = portals;
        this.apkFolder = apkFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        System.out.println("market: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            if (path.equals("/device/restore") || path.equals("/device/register")) {
                answer(exchange, "{\"status\":-1,\"sn\":\"\"}");
            } else if (path.equals("/device/portals")) {
                answer(exchange, "{\"data\":" + new String(Files.readAllBytes(portals.toPath()), StandardCharsets.UTF_8) + "}");
            } else if (path.startsWith("/appstore/appinfo")) {
                String request = new String(readAll(novaToken.NovaStreamDeCrypt(
                        new java.io.ByteArrayInputStream(body), KEY)), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]+)\"").matcher(request);
                answer(exchange, "{\"apps\":" + newestApk(m.find() ? m.group(1) : "") + "}");
            } else if (path.startsWith("/apps/") && new File(apkFolder, path.substring(6)).isFile()) {
                byte[] apk = Files.readAllBytes(new File(apkFolder, path.substring(6)).toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            System.out.println("market: bad request: " + e);
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    /** The JSON of the newest APK of the package in the folder, or null when there is none. */
    private String newestApk(String packageName) {
        String best = null;
        File[] files = apkFolder.listFiles();
        Pattern name = Pattern.compile(Pattern.quote(packageName) + "-([0-9]+(\\.[0-9]+)*)\\.apk");
        for (File file : files == null ? new File[0] : files) {
            Matcher m = name.matcher(file.getName());
            if (m.matches() && (best == null || compareVersions(m.group(1), best) > 0))
                best = m.group(1);
        }
        if (best == null)
            return "null";
        return "{\"name\":\"" + packageName + "\",\"version\":\"" + best + "\",\"app\":\"/apps/"
                + packageName + "-" + best + ".apk\"}";
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] sealed = novaToken.NovaStreamEnCrypt(json.getBytes(StandardCharsets.UTF_8), KEY)
                .getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "application/x-json");
        exchange.sendResponseHeaders(200, sealed.length);
        OutputStream out = exchange.getResponseBody();
        out.write(sealed);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
            all.write(buffer, 0, count);
        return all.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: MarketServer <port> <portals.json> <apk folder>");
            System.exit(2);
        }
        MarketServer market = new MarketServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("market stand-in on http://127.0.0.1:" + market.getPort());
    }
}
