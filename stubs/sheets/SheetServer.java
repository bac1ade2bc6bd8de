// Stand-in for the published Google sheets, which cannot be reached here: a small HTTPS server that
// answers GET /spreadsheets/d/e/<id>/pub with the file <id>.csv of a folder, and 404 for an unknown
// id. Point docs.google.com at this machine and trust its certificate (see README).
// Usage, as root: java -cp target/classes sheets.SheetServer <folder> <keystore.p12> <password>
package sheets;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SheetServer {
    public static final int PORT = 443;

    /** Serves folder over HTTPS on the loopback address, with the key in the PKCS12 keystore. */
    public static HttpsServer start(Path folder, Path keystore, String password)
            throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/spreadsheets/d/e/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            // The query string is never read, so every /pub request for a known id gets the CSV.
            // Google serves CSV only when output=csv is asked for, and an HTML page otherwise.
            Path file = parts.length == 6 && parts[5].equals("pub") ? folder.resolve(parts[4] + ".csv") : null;
            if (file == null || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "text/csv; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]), Paths.get(args[1]), args[2]);
        System.out.println("Serving " + args[0] + " on https://localhost:" + PORT);
    }
}
