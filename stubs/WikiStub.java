// Stand-in for the wiki, an outside server that these machines can't reach: serves the pages of a
// folder by their path (/List_of_Stands is the file List_of_Stands) as UTF-8 text/html, with 404
// for a page that isn't there. Usage: java stubs/WikiStub.java PORT FOLDER
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class WikiStub {
    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Path page = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            boolean found = Files.isRegularFile(page);
            byte[] body = found ? Files.readAllBytes(page) : "Not found".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Wiki stand-in: " + folder + " on http://localhost:" + args[0]);
    }
}
