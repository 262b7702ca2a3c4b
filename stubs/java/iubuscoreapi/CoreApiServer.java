// Stand-in for the iubus-core-api server: serves on 127.0.0.1 every path the app's HttpActions uses,
// answering from the GTFS-like data set (Gtfs) and from in-memory users, trips and positions.
package iubuscoreapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.*;

public final class CoreApiServer {
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final String TEXT = "text/plain; charset=UTF-8";

    private record Reply(int code, String type, String body) {}
    private static final Reply NOT_FOUND = new Reply(404, TEXT, "not found");
    private static final Reply OK = new Reply(200, "text/xml; charset=UTF-8", "<resultado><sucesso>true</sucesso></resultado>");

    private record History(String routeId, String routeShortName, String routeLongName, String shapeHeadsign,
            String dataHoraInicioEspera, String dataHoraFimEspera, String dataHoraEmbarque,
            String dataHoraDesembarque, double pontoEmbarqueLat, double pontoEmbarqueLon,
            double pontoDesembarqueLat, double pontoDesembarqueLon, String shapeId) {}
    private record Friend(String nome, String idFacebook, String dataHoraUltimaPos, double ultimaLat, double ultimaLon) {}
    private record OpenTrip(Gtfs.Shape shape, double lat, double lon, LocalDateTime start) {}

    /** A user; its non-transient fields are the JSON answer (UsuarioWrapper). Guarded by its own monitor. */
    private static final class User {
        String nome, email, imeiCelular, idFacebook, authTokenFacebook, registrationId, ultimoLogin;
        Integer status = 1;
        double distanciaAcumulada;
        long tempoAcumulado;
        Boolean compartilharLocalizacao = true;
        transient Double lat, lon;
        transient LocalDateTime posTime;
        transient OpenTrip open;
        transient final List<History> history = new ArrayList<>();
    }

    private final Gtfs gtfs = new Gtfs();
    private final Gson gson = new Gson();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;

    private CoreApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static CoreApiServer start(int port) throws IOException {
        return new CoreApiServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Requests so far, oldest first, e.g. "POST iubus-core-api/user/login imei_celular=1&reg_id=x". */
    public List<String> received() {
        return new ArrayList<>(log);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            List<String> segs = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/"))
                if (!s.isEmpty()) segs.add(dec(s));
            Map<String, String> p = new HashMap<>();
            StringBuilder shown = new StringBuilder();
            parse(ex.getRequestURI().getRawQuery(), p, shown);
            if (ex.getRequestMethod().equals("POST"))
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p, shown);
            log.add(ex.getRequestMethod() + " " + String.join("/", segs) + (shown.length() > 0 ? " " + shown : ""));
            boolean ours = !segs.isEmpty() && segs.get(0).equals("iubus-core-api");
            r = ours ? route(ex.getRequestMethod(), segs.subList(1, segs.size()), p) : NOT_FOUND;
        } catch (IllegalArgumentException e) {
            r = new Reply(400, TEXT, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            r = new Reply(500, TEXT, String.valueOf(e));
        }
        byte[] body = r.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void parse(String s, Map<String, String> p, StringBuilder shown) {
        for (String kv : s == null ? new String[0] : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            p.put(k, v);
            shown.append(shown.length() > 0 ? "&" : "").append(k).append('=').append(v);
        }
    }

    /** URL-decodes as UTF-8, falling back to ISO-8859-1 (the app's UrlEncodedFormEntity default). */
    private static String dec(String s) {
        String latin = URLDecoder.decode(s, StandardCharsets.ISO_8859_1);
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(latin.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return latin;
        }
    }

    private Reply json(Object o) {
        return o == null ? NOT_FOUND : new Reply(200, "application/json; charset=UTF-8", gson.toJson(o));
    }

    /** Exact paths first, then paths whose last segment is an id or search term. */
    private Reply route(String method, List<String> s, Map<String, String> p) {
        int n = s.size();
        String arg = n == 0 ? "" : s.get(n - 1);
        LocalDateTime now = LocalDateTime.now();
        int sec = now.toLocalTime().toSecondOfDay();
        switch (method + " " + String.join("/", s)) {
            case "GET routes/by_number_or_name": return json(List.of());
            case "GET stops/nearest": return json(gtfs.nearest(num(p, "lat"), num(p, "lon")));
            case "GET stoptime/by_shape_and_stop": return json(gtfs.stopTimes(req(p, "shape_id"), req(p, "stop_id")));
            case "GET viagem/historico": return json(history(p));
            case "GET user": {
                User u = users.get(key(p));
                if (u == null) return NOT_FOUND;
                synchronized (u) { return json(u); }
            }
            case "POST user/login": case "POST facebook/login": return login(p);
            case "POST user/sharelocation": return shareLocation(p);
            case "POST user/collectposition": return collect(p);
            case "POST viagem/iniciar": return startTrip(p);
            case "POST viagem/terminar": return endTrip(p);
            default:
        }
        switch (method + " " + String.join("/", s.subList(0, Math.max(0, n - 1)))) {
            case "GET routes/by_number_or_name": return json(gtfs.search(arg));
            case "GET routes/directions": return json(gtfs.directions(r -> r.routeShortName().equalsIgnoreCase(arg)));
            case "GET routes/directions/byid": return json(gtfs.directions(r -> r.routeId().equals(arg)));
            case "GET routes/from_stop": return json(gtfs.routesFromStop(arg, sec));
            case "GET shapes": return json(gtfs.shapePoints(arg));
            case "GET stops/byshape": return json(gtfs.stopsByShape(arg));
            case "GET veiculos/byshape": return json(gtfs.vehicles(arg, sec, DT.format(now)));
            case "GET facebook/friends": return json(friends(arg));
            default: return NOT_FOUND;
        }
    }

    private static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing " + k);
        return v.trim();
    }

    private static double num(Map<String, String> p, String k) {
        return Double.parseDouble(req(p, k));
    }

    private static LocalDateTime time(Map<String, String> p, String k) {
        try {
            return LocalDateTime.parse(req(p, k), DT);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException(k + " is not yyyy-MM-dd HH:mm:ss");
        }
    }

    private static String fb(Map<String, String> p) {
        String f = p.get("id_facebook");
        return f == null || f.isEmpty() ? null : f;
    }

    /** Users are keyed by Facebook id when one is given (non-empty), else by device id. */
    private static String key(Map<String, String> p) {
        return fb(p) != null ? "f:" + fb(p) : "d:" + req(p, "imei_celular");
    }

    private User findOrCreate(Map<String, String> p) {
        return users.computeIfAbsent(key(p), k -> {
            User u = new User();
            u.imeiCelular = p.get("imei_celular");
            u.idFacebook = fb(p);
            u.ultimoLogin = DT.format(LocalDateTime.now());
            return u;
        });
    }

    private Reply login(Map<String, String> p) {
        User u = findOrCreate(p);
        synchronized (u) {
            u.imeiCelular = p.get("imei_celular");
            u.registrationId = p.get("reg_id");
            u.ultimoLogin = DT.format(LocalDateTime.now());
            if (fb(p) != null) {
                u.nome = p.get("nome");
                u.email = p.get("email");
                u.authTokenFacebook = p.get("auth_token");
            }
            return json(u);
        }
    }

    private Reply shareLocation(Map<String, String> p) {
        User u = users.get(key(p));
        if (u == null) return NOT_FOUND;
        boolean v = Boolean.parseBoolean(req(p, "value"));
        synchronized (u) { u.compartilharLocalizacao = v; }
        return OK;
    }

    private Reply collect(Map<String, String> p) {
        double lat = num(p, "lat"), lon = num(p, "lon");
        LocalDateTime t = time(p, "data_hora_coleta");
        User u = findOrCreate(p);
        synchronized (u) { u.lat = lat; u.lon = lon; u.posTime = t; }
        return OK;
    }

    private Reply startTrip(Map<String, String> p) {
        User u = users.get(key(p));
        Gtfs.Shape shape = gtfs.shapes.get(req(p, "shape_id"));
        if (u == null || shape == null) return NOT_FOUND;
        OpenTrip trip = new OpenTrip(shape, num(p, "lat"), num(p, "lon"), time(p, "data_hora"));
        synchronized (u) { u.open = trip; }
        return OK;
    }

    /** Closes the open trip: adds distancia (m) and the trip's minutes to the user, appends a history row. */
    private Reply endTrip(Map<String, String> p) {
        User u = users.get(key(p));
        if (u == null) return NOT_FOUND;
        double dist = num(p, "distancia"), lat = num(p, "lat"), lon = num(p, "lon");
        LocalDateTime end = time(p, "data_hora");
        synchronized (u) {
            OpenTrip t = u.open;
            if (t == null) return NOT_FOUND;
            u.open = null;
            u.distanciaAcumulada += dist;
            u.tempoAcumulado += Math.max(0, Duration.between(t.start(), end).toMinutes());
            Gtfs.Route r = t.shape().route;
            String start = DT.format(t.start());
            u.history.add(new History(r.routeId(), r.routeShortName(), r.routeDesc(), t.shape().headsign,
                    start, start, start, DT.format(end), t.lat(), t.lon(), lat, lon, t.shape().id));
        }
        return OK;
    }

    /** The user's trips, latest boarding first (later-recorded first on ties); [] for an unknown user. */
    private List<History> history(Map<String, String> p) {
        User u = users.get(key(p));
        List<History> out = new ArrayList<>();
        if (u == null) return out;
        synchronized (u) { out.addAll(u.history); }
        Collections.reverse(out);
        out.sort(Comparator.comparing(History::dataHoraEmbarque).reversed());
        return out;
    }

    /** The other Facebook users sharing their location that have sent a position, latest first; null if unknown. */
    private List<Friend> friends(String facebookId) {
        User me = users.get("f:" + facebookId);
        if (me == null) return null;
        Map<Friend, LocalDateTime> found = new HashMap<>();
        for (User u : users.values())
            synchronized (u) {
                if (u != me && u.idFacebook != null && u.compartilharLocalizacao && u.posTime != null)
                    found.put(new Friend(u.nome, u.idFacebook, SHORT.format(u.posTime), u.lat, u.lon), u.posTime);
            }
        List<Friend> out = new ArrayList<>(found.keySet());
        out.sort(Comparator.comparing(found::get, Comparator.reverseOrder()));
        return out;
    }
}
