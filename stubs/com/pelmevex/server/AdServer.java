// Stand-in for the pelmevex ad server (a service that can't be had here): a small local HTTP
// server on this machine's loopback address. A POST gets the manifest of the zones it was given
// (ad source "pelmevex" mapping each zone to its ad URL, one creative per zone, its files as
// assets); GET /ad/ZONE answers the zone's creative id, GET /asset/NAME the file. Anything else is
// 404. Run alone: AdServer DIR [PORT], each folder of DIR a zone and its files the zone's ad (its
// .html file the page); it prints the manifest URL.
package com.pelmevex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {

    /** Each request as "METHOD /path", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final JSONObject uriMapping = new JSONObject();
    private final JSONArray creatives = new JSONArray();
    private final JSONArray assets = new JSONArray();
    private final Map<String, Integer> creativeOfZone = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url(String path) {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
    }

    public String manifestUrl() {
        return url("/v2/manifest");
    }

    /** Serves zone with the given files (name to content) as its creative's assets. */
    public synchronized void serve(String zone, Map<String, byte[]> zoneFiles) throws JSONException {
        JSONArray ids = new JSONArray();
        for (Map.Entry<String, byte[]> file : zoneFiles.entrySet()) {
            String name = file.getKey();
            files.put(name, file.getValue());
            ids.put(name);
            assets.put(new JSONObject().put("id", name).put("url", url("/asset/" + name))
                    .put("size", file.getValue().length)
                    .put("mime_type", URLConnection.guessContentTypeFromName(name)));
        }
        creatives.put(new JSONObject().put("id", creatives.length() + 1).put("assets", ids));
        creativeOfZone.put(zone, creatives.length());
        uriMapping.put(zone, url("/ad/" + zone));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        exchange.getRequestBody().readAllBytes();
        byte[] body = null;
        synchronized (this) {
            if (exchange.getRequestMethod().equals("POST")) {
                body = manifest().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/ad/") && creativeOfZone.containsKey(path.substring(4))) {
                body = creativeOfZone.get(path.substring(4)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/asset/")) {
                body = files.get(path.substring(7));
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private String manifest() {
        try {
            return new JSONObject()
                    .put("ad_source", new JSONObject().put("type", "pelmevex").put("uri_mapping", uriMapping))
                    .put("creatives", creatives).put("assets", assets).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        AdServer server = new AdServer(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        File[] zones = new File(args[0]).listFiles(File::isDirectory);
        Arrays.sort(zones);
        for (File zone : zones) {
            Map<String, byte[]> zoneFiles = new LinkedHashMap<>();
            for (File file : zone.listFiles(File::isFile)) {
                zoneFiles.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
            server.serve(zone.getName(), zoneFiles);
        }
        System.out.println(server.manifestUrl());
    }
}
