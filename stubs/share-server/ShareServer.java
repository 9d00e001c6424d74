/*
 * Stand-in for the sharing server that util.Share posts to: serves POST /tmm/post.php, takes the
 * form fields kmlid and kml and stores the KML as <kmlid>.kml in the folder that it is given.
 * Start: java stubs/share-server/ShareServer.java PORT FOLDER
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ShareServer {
    public static void main(String[] args) throws Exception {
        File folder = new File(args[1]);
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/tmm/post.php", exchange -> {
            Map<String, String> fields = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String kmlid = fields.get("kmlid");
            String kml = fields.get("kml");
            int status = 400;
            if (kmlid != null && kml != null) {
                Files.write(new File(folder, kmlid + ".kml").toPath(), kml.getBytes(StandardCharsets.UTF_8));
                status = 200;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Share server stand-in on http://127.0.0.1:" + args[0] + "/tmm/post.php, storing in " + folder);
    }
}
