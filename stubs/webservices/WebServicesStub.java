/*
 * Stand-in for the three web services that the app asks (the geocode and elevation services and
 * the location forecast), which cannot be reached here. One small HTTP server on 127.0.0.1 that the
 * app reaches as its HTTP proxy (the JVM settings http.proxyHost and http.proxyPort), so the URLs
 * in the code stay as written. It answers each request in the XML shape that Uty's parsers read,
 * with the values of webservices.properties beside it.
 */
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class WebServicesStub {
    private final Properties values = new Properties();
    private HttpServer server;

    public WebServicesStub() throws IOException {
        try (InputStream in = WebServicesStub.class.getResourceAsStream("webservices.properties")) {
            values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /** Starts the server on a free port and points the JVM's HTTP proxy at it. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        String body;
        int status = 200;
        if (path.endsWith("/geocode/xml")) body = geocode();
        else if (path.endsWith("/elevation/xml")) body = elevation(parameter(query, "locations"));
        else if (path.contains("/locationforecast/")) body = forecast(parameter(query, "lat"), parameter(query, "lon"));
        else {
            status = 404;
            body = "<error>unknown service</error>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The value of name in a query whose parts are split by '&' or ';', or "" when it is not there. */
    private static String parameter(String query, String name) {
        for (String part : query.split("[&;]")) {
            if (part.startsWith(name + "=")) return part.substring(name.length() + 1);
        }
        return "";
    }

    private String geocode() {
        String city = values.getProperty("city");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n <status>OK</status>\n"
                + " <result>\n  <type>street_address</type>\n"
                + "  <formatted_address>" + values.getProperty("address") + "</formatted_address>\n </result>\n"
                + " <result>\n  <type>locality</type>\n  <type>political</type>\n"
                + "  <formatted_address>" + city + "</formatted_address>\n"
                + "  <address_component>\n   <long_name>" + city + "</long_name>\n"
                + "   <short_name>" + city + "</short_name>\n   <type>locality</type>\n  </address_component>\n"
                + " </result>\n</GeocodeResponse>\n";
    }

    private String elevation(String locations) {
        String[] latLng = locations.split(",");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse>\n <status>OK</status>\n <result>\n"
                + "  <location>\n   <lat>" + latLng[0] + "</lat>\n   <lng>" + (latLng.length > 1 ? latLng[1] : "") + "</lng>\n  </location>\n"
                + "  <elevation>" + values.getProperty("elevation") + "</elevation>\n </result>\n</ElevationResponse>\n";
    }

    private String forecast(String lat, String lon) {
        String location = "<location altitude=\"" + values.getProperty("elevation") + "\" latitude=\"" + lat
                + "\" longitude=\"" + lon + "\">\n";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weatherdata>\n <product class=\"pointData\">\n"
                + "  <time datatype=\"forecast\">\n   " + location
                + "    <temperature id=\"TTT\" unit=\"celsius\" value=\"" + values.getProperty("temperature") + "\"/>\n"
                + "    <windSpeed id=\"ff\" mps=\"" + values.getProperty("wind") + "\"/>\n"
                + "    <humidity value=\"" + values.getProperty("humidity") + "\" unit=\"percent\"/>\n"
                + "    <pressure id=\"pr\" unit=\"hPa\" value=\"" + values.getProperty("pressure") + "\"/>\n"
                + "    <cloudiness id=\"NN\" percent=\"" + values.getProperty("cloudiness") + "\"/>\n"
                + "   </location>\n  </time>\n"
                + "  <time datatype=\"forecast\">\n   " + location
                + "    <symbol id=\"" + values.getProperty("symbol") + "\"/>\n   </location>\n  </time>\n"
                + " </product>\n</weatherdata>\n";
    }
}
