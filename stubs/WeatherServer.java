/*
 * Stand-in for the current-weather service. From the project's root: java stubs/WeatherServer.java
 * PORT (0: any free port); it prints its address. GET ?q=City,CC&units= answers from stubs/cities.csv
 * (city, country, lat, lon, temp, temp_min, temp_max K, hPa, %, wind m/s, condition id, main,
 * description) in imperial (°F, miles/hour), metric (°C, m/s) or else kelvin, with today's sunrise
 * and sunset from the coordinates; an unknown city gets 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    static List<String> cities;

    public static void main(String[] args) throws IOException {
        cities = Files.readAllLines(Path.of("stubs", "cities.csv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/data/2.5/weather", WeatherServer::answer);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather");
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        String[] place = params.getOrDefault("q", "").split(",");
        String body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        int status = 404;
        for (String line : cities) {
            String[] c = line.split(",");
            if (c[0].equalsIgnoreCase(place[0].trim()) && (place.length < 2 || c[1].equalsIgnoreCase(place[1].trim()))) {
                body = reply(c, params.getOrDefault("units", "standard"));
                status = 200;
                break;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String reply(String[] c, String units) {
        double lat = Double.parseDouble(c[2]), lon = Double.parseDouble(c[3]);
        double wind = Double.parseDouble(c[9]) * (units.equals("imperial") ? 3600 / 1609.344 : 1);
        long[] sun = sunriseSunset(lat, lon, System.currentTimeMillis() / 86400000L);
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%s,\"lat\":%s},"
                        + "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"pressure\":%s,\"humidity\":%s},"
                        + "\"wind\":{\"speed\":%.2f},\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},\"name\":\"%s\"}",
                c[3], c[2], c[10], c[11], c[12], temperature(c[4], units), temperature(c[5], units),
                temperature(c[6], units), c[7], c[8], wind, c[1], sun[0], sun[1], c[0]);
    }

    static double temperature(String kelvin, String units) {
        double k = Double.parseDouble(kelvin);
        return units.equals("imperial") ? (k - 273.15) * 9 / 5 + 32 : units.equals("metric") ? k - 273.15 : k;
    }

    /** The sunrise equation for the UTC day epochDay (days since 1970-01-01), in Unix seconds. */
    static long[] sunriseSunset(double lat, double lon, long epochDay) {
        double noon = epochDay - 10957 - lon / 360; // days since J2000.0 (10957.5 days after 1970) at local mean noon
        double m = Math.toRadians((357.5291 + 0.98560028 * noon) % 360); // mean anomaly
        double ecliptic = m + Math.toRadians(1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 180 + 102.9372);
        double transit = noon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * ecliptic);
        double declination = Math.asin(Math.sin(ecliptic) * Math.sin(Math.toRadians(23.4397)));
        double phi = Math.toRadians(lat);
        double hourAngle = Math.acos((Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination))) / (2 * Math.PI);
        double unixTransit = (transit + 10957.5) * 86400;
        return new long[]{Math.round(unixTransit - hourAngle * 86400), Math.round(unixTransit + hourAngle * 86400)};
    }
}
