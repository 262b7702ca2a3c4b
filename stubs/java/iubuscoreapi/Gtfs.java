// Data set of the iubus-core-api stand-in: loads the GTFS-like files /gtfs/*.txt from the class path
// (comma-separated, header line, no quoting) and computes routes, stops, timetables and bus positions.
package iubuscoreapi;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.*;
import java.util.function.Predicate;

final class Gtfs {
    record Route(String routeId, String routeShortName, String routeDesc) {}
    record Direction(String routeId, String routeShortName, String shapeId, String shapeHeadsign) {}
    record Point(double shapePtLat, double shapePtLon) {}
    record Stop(String stopId, String stopName, String stopDesc, double stopLat, double stopLon, int stopSequence) {}
    record StopTime(String arrivalTime) {}
    record RoutePoint(String routeId, String routeShortName, String routeDesc, String shapeId,
            String shapeHeadsign, String scheduleNextVehicle) {}
    record Vehicle(String ordem, double ultimaLat, double ultimaLon, double velocidade, String dataHoraColetada) {}

    /** A shape (one direction variant) with its plan: a bus every headwayMin from 00:00 + offsetMin at kmh. */
    static final class Shape {
        final String id, headsign;
        final Route route;
        final int headwayMin, offsetMin;
        final double kmh;
        final List<Point> pts = new ArrayList<>();
        final List<Stop> stops = new ArrayList<>();
        double[] cum, stopDist;   // metres along the shape at each point / at each stop

        Shape(String[] r, Route route) {   // shape_id,route_id,shape_headsign,headway_min,offset_min,speed_kmh
            id = r[0];
            this.route = route;
            headsign = r[2];
            headwayMin = Integer.parseInt(r[3]);
            offsetMin = Integer.parseInt(r[4]);
            kmh = Double.parseDouble(r[5]);
        }
    }

    final Map<String, Route> routes = new LinkedHashMap<>();
    final Map<String, Stop> stops = new LinkedHashMap<>();
    final Map<String, Shape> shapes = new LinkedHashMap<>();

    Gtfs() throws IOException {
        for (String[] r : read("routes.txt")) routes.put(r[0], new Route(r[0], r[1], r[2]));
        for (String[] r : read("stops.txt"))
            stops.put(r[0], new Stop(r[0], r[1], r[2], Double.parseDouble(r[3]), Double.parseDouble(r[4]), 0));
        for (String[] r : read("plans.txt"))
            shapes.put(r[0], new Shape(r, routes.get(r[1])));
        for (String[] r : sorted(read("shapes.txt"), 1))
            shapes.get(r[0]).pts.add(new Point(Double.parseDouble(r[2]), Double.parseDouble(r[3])));
        for (String[] r : sorted(read("shape_stops.txt"), 2)) shapes.get(r[0]).stops.add(stops.get(r[1]));
        for (Shape s : shapes.values()) measure(s);
    }

    private static List<String[]> read(String file) throws IOException {
        InputStream in = Gtfs.class.getResourceAsStream("/gtfs/" + file);
        if (in == null) throw new IOException("missing class-path resource /gtfs/" + file);
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            br.readLine();
            for (String l; (l = br.readLine()) != null; )
                if (!l.isBlank()) rows.add(l.trim().split("\\s*,\\s*"));
        }
        return rows;
    }

    private static List<String[]> sorted(List<String[]> rows, int seqColumn) {
        rows.sort(Comparator.comparingInt(r -> Integer.parseInt(r[seqColumn])));
        return rows;
    }

    /** Point distances along the shape; each stop sits at its nearest point, searched forward from the previous stop. */
    private static void measure(Shape s) {
        int n = s.pts.size();
        s.cum = new double[n];
        for (int i = 1; i < n; i++) s.cum[i] = s.cum[i - 1] + meters(s.pts.get(i - 1), s.pts.get(i));
        s.stopDist = new double[s.stops.size()];
        int best = 0;
        for (int k = 0; k < s.stops.size(); k++) {
            Point st = new Point(s.stops.get(k).stopLat(), s.stops.get(k).stopLon());
            for (int i = best + 1; i < n; i++)
                if (meters(st, s.pts.get(i)) < meters(st, s.pts.get(best))) best = i;
            s.stopDist[k] = s.cum[best];
        }
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dp = Math.toRadians(lat2 - lat1), dl = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dp / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double meters(Point a, Point b) {
        return meters(a.shapePtLat(), a.shapePtLon(), b.shapePtLat(), b.shapePtLon());
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static String hms(int sec) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    // ---- queries; null means an unknown id (answered 404) ----

    /** Routes whose number starts with the term or whose description contains it (case and accents ignored). */
    List<Route> search(String term) {
        String t = fold(term);
        List<Route> out = new ArrayList<>();
        for (Route r : routes.values())
            if (!t.isEmpty() && (fold(r.routeShortName()).startsWith(t) || fold(r.routeDesc()).contains(t))) out.add(r);
        return out;
    }

    /** All shapes of the chosen routes, same-headsign shapes adjacent (in order of first appearance); null if none. */
    List<Direction> directions(Predicate<Route> chosen) {
        List<Shape> mine = shapes.values().stream().filter(s -> chosen.test(s.route)).toList();
        List<String> groups = mine.stream().map(s -> s.route.routeId() + "|" + s.headsign).distinct().toList();
        List<Direction> out = mine.stream()
                .sorted(Comparator.comparingInt(s -> groups.indexOf(s.route.routeId() + "|" + s.headsign)))
                .map(s -> new Direction(s.route.routeId(), s.route.routeShortName(), s.id, s.headsign)).toList();
        return out.isEmpty() ? null : out;
    }

    List<Point> shapePoints(String shapeId) {
        Shape s = shapes.get(shapeId);
        return s == null ? null : s.pts;
    }

    List<Stop> stopsByShape(String shapeId) {
        Shape s = shapes.get(shapeId);
        if (s == null) return null;
        List<Stop> out = new ArrayList<>();
        for (Stop st : s.stops)
            out.add(new Stop(st.stopId(), st.stopName(), st.stopDesc(), st.stopLat(), st.stopLon(), out.size() + 1));
        return out;
    }

    List<Stop> nearest(double lat, double lon) {
        List<Stop> out = new ArrayList<>();
        for (Stop st : stops.values())
            if (meters(lat, lon, st.stopLat(), st.stopLon()) <= 1000) out.add(st);
        out.sort(Comparator.comparingDouble(st -> meters(lat, lon, st.stopLat(), st.stopLon())));
        return out;
    }

    /** Arrivals at the stop in seconds of the day, ascending (departure + distance / speed); null if not served. */
    private static List<Integer> arrivals(Shape s, String stopId) {
        List<Integer> out = new ArrayList<>();
        for (int k = 0; k < s.stops.size(); k++)
            if (s.stops.get(k).stopId().equals(stopId))
                for (int m = s.offsetMin; m < 1440; m += s.headwayMin)
                    out.add((m * 60 + (int) Math.round(s.stopDist[k] * 3.6 / s.kmh)) % 86400);
        out.sort(null);
        return out.isEmpty() ? null : out;
    }

    List<StopTime> stopTimes(String shapeId, String stopId) {
        Shape s = shapes.get(shapeId);
        List<Integer> arr = s == null ? null : arrivals(s, stopId);
        return arr == null ? null : arr.stream().map(a -> new StopTime(hms(a))).toList();
    }

    /** One row per shape serving the stop, with its next arrival after nowSec (wrapping to tomorrow). */
    List<RoutePoint> routesFromStop(String stopId, int nowSec) {
        if (!stops.containsKey(stopId)) return null;
        List<RoutePoint> out = new ArrayList<>();
        for (Shape s : shapes.values()) {
            List<Integer> arr = arrivals(s, stopId);
            if (arr == null) continue;
            int next = arr.stream().filter(a -> a > nowSec).findFirst().orElse(arr.get(0));
            Route r = s.route;
            out.add(new RoutePoint(r.routeId(), r.routeShortName(), r.routeDesc(), s.id, s.headsign, hms(next)));
        }
        return out;
    }

    /** Buses under way at nowSec (today's trips and yesterday's still running), placed by distance travelled. */
    List<Vehicle> vehicles(String shapeId, int nowSec, String stamp) {
        Shape s = shapes.get(shapeId);
        if (s == null) return null;
        List<Vehicle> out = new ArrayList<>();
        int last = s.cum.length - 1;
        for (int m = s.offsetMin, k = 1; m < 1440; m += s.headwayMin, k++)
            for (int start : new int[] {m * 60 - 86400, m * 60}) {
                double d = (nowSec - start) * s.kmh / 3.6;
                if (d < 0 || d > s.cum[last]) continue;
                int i = 0;
                while (i < last - 1 && s.cum[i + 1] < d) i++;
                Point a = s.pts.get(i), b = s.pts.get(i + 1);
                double f = s.cum[i + 1] == s.cum[i] ? 0 : (d - s.cum[i]) / (s.cum[i + 1] - s.cum[i]);
                out.add(new Vehicle("B" + k, a.shapePtLat() + f * (b.shapePtLat() - a.shapePtLat()),
                        a.shapePtLon() + f * (b.shapePtLon() - a.shapePtLon()), s.kmh, stamp));
            }
        return out;
    }
}
