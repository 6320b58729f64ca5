/*
 * Stand-in for the club's backend (the REST API behind R.string.api_base_url), which can't be had
 * here. It serves the endpoints the app calls, on this machine (localhost:8765, path /api/), from
 * seed data in stubs/club-server/seed/ kept in memory: what a call changes, later calls see.
 * Each area of the app registers its endpoints in its own class under clubserver.routes.
 */
package clubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ClubServer {
    public static final int PORT = Integer.getInteger("clubserver.port", 8765);
    public static final String PREFIX = "/api/";

    /** Every area's routes class; a class not (yet) present is skipped. */
    private static final String[] AREAS = {
            "Account", "Config", "Profile", "Web", "Directory", "Statistics", "Communicate", "FoodAndBeverage",
            "Activities", "Calendar", "Newsfeed", "ClientForms",
            "Dining", "MemberDirectory", "Conditions", "InterestGroups", "MembersAtLocation",
            "Groups", "Members", "Watc", "Friends",
            "GuestRegistration", "PhotoGallery", "VendorRatings", "Weather",
            "Notifications", "Location", "MobileKeys", "Prompts", "Experiences"};

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    private static ClubServer instance;

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final HttpServer http;
    private Runnable stopper;

    private ClubServer(Store store) throws IOException, InterruptedException {
        this.store = store;
        http = bind();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /**
     * Binds the port. A server of this JVM started by another class loader (Robolectric gives each
     * sandbox its own) is stopped first; one of another process is waited for, up to five minutes.
     */
    private static HttpServer bind() throws IOException, InterruptedException {
        Object previous = System.getProperties().get(STOP_KEY);
        if (previous instanceof Runnable) ((Runnable) previous).run();
        long end = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    private static final String STOP_KEY = "clubserver.stop";

    /** Starts the server once per JVM (later calls return the running one) with fresh seed data. */
    public static synchronized ClubServer start() {
        if (instance != null && System.getProperties().get(STOP_KEY) != instance.stopper) {
            instance = null; // another class loader's server took the port over since
        }
        if (instance == null) {
            try {
                instance = new ClubServer(new Store());
                for (String area : AREAS) {
                    Class<?> c;
                    try {
                        c = Class.forName("clubserver.routes." + area + "Routes");
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    c.getMethod("register", ClubServer.class).invoke(null, instance);
                }
                instance.http.start();
                HttpServer running = instance.http;
                instance.stopper = () -> running.stop(0);
                System.getProperties().put(STOP_KEY, instance.stopper);
            } catch (Exception e) {
                instance = null;
                throw new IllegalStateException("club server stand-in did not start", e);
            }
        }
        return instance;
    }

    /** Puts every area's data back to its seed. */
    public static synchronized void reset() {
        start().store.reset();
    }

    public Store store() {
        return store;
    }

    /** pattern: a path below /api/ with {name} parts, e.g. "golfers/{id}/appstate". */
    public void route(String method, String pattern, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pattern);
        StringBuffer regex = new StringBuffer();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        routes.add(new Route(method.toUpperCase(), Pattern.compile("/?" + regex + "/?"), names, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (!path.startsWith(PREFIX)) {
                reply = dispatch(ex, path.substring(1)); // services whose paths begin with "/" reach the host root
            } else {
                reply = dispatch(ex, path.substring(PREFIX.length()));
            }
        } catch (Reply.Failure f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        byte[] bytes = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex, String path) throws Exception {
        String method = ex.getRequestMethod().toUpperCase();
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(method)) continue;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < r.names.size(); i++) {
                params.put(r.names.get(i), java.net.URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            return r.handler.handle(new Req(ex, params, store));
        }
        return Reply.status(pathKnown ? 405 : 404, "no such endpoint: " + method + " " + path);
    }
}
