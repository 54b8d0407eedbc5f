/*
 * Stands in for the Estimote Cloud, the web service that holds beacons' settings, their pending
 * commands, mesh message buffers and proximity attachments, as com.estimote.cloud_plugin's
 * ManagementCloudRestApi and ProximityCloudRestApi call it. A plain HTTP server on 127.0.0.1 serves
 * those endpoints from the device data it is given and keeps what is PUT or POSTed in that data.
 *
 * The data is one JSON object:
 *   "devices":  device records as the cloud returns them: {"identifier", "settings": {"advertisers":
 *               {"mesh": [{"mesh_identifier", "settings_version"}]}}, "shadow": {"tags": [..]}}
 *   "commands": {"<device id>": ["<command>", ..]}, pending commands per device
 *   "meshes":   [{"mesh_identifier", "devices": [..], "message_buffer": "<hex>", "settings_version"}]
 * Kept from requests: settings POSTed for a device are merged into its record, a PUT buffer replaces
 * the mesh's "message_buffer", DELETE drops a device's commands, and confirmed commands, mesh
 * confirmations and scan reports go to "confirmed_commands", "mesh_confirmations" and "reports".
 * Every request is logged in "requests" with its Authorization and User-Agent headers.
 */
package com.estimote.cloud_standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BeaconCloudStandIn {

    private static final Pattern DEVICE = Pattern.compile("/v3/devices/([^/]+)(/commands(/confirm)?)?");
    private static final Pattern MESH_BUFFER = Pattern.compile("/v3/mesh/(-?\\d+)/message_buffer");

    private final JsonObject data;
    private HttpServer server;

    public BeaconCloudStandIn(String dataJson) {
        data = new JsonParser().parse(dataJson).getAsJsonObject();
        for (String key : new String[]{"devices", "meshes", "mesh_confirmations", "reports", "requests"}) {
            if (!data.has(key)) data.add(key, new JsonArray());
        }
        for (String key : new String[]{"commands", "confirmed_commands"}) {
            if (!data.has(key)) data.add(key, new JsonObject());
        }
    }

    /** Starts serving on a free port of 127.0.0.1 and returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the data as it stands, with everything kept from requests. */
    public synchronized JsonObject data() {
        return data.deepCopy();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        synchronized (this) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            JsonObject logged = new JsonObject();
            logged.addProperty("method", method);
            logged.addProperty("path", path);
            logged.addProperty("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            logged.addProperty("user_agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            data.getAsJsonArray("requests").add(logged);
            JsonElement body = method.equals("GET") || method.equals("DELETE") ? null
                    : new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            answer = answer(method, path, body);
            if (answer == null) status = 404;
        }
        byte[] bytes = (answer == null ? "{\"error\":\"not found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON answer to one request, or null for an unknown path or record (404). */
    private JsonElement answer(String method, String path, JsonElement body) {
        if (path.equals("/v2/devices/") && method.equals("GET")) return data.get("devices");
        if (path.equals("/v2/mesh") && method.equals("GET")) return data.get("meshes");
        if (path.equals("/v2/mesh/confirm") && method.equals("POST")) return confirmMeshSettings(body.getAsJsonArray());
        if (path.equals("/v3/asset_tracking/reports") && method.equals("POST")) {
            data.getAsJsonArray("reports").add(body);
            return new JsonObject();
        }
        Matcher device = DEVICE.matcher(path);
        if (device.matches()) {
            String id = device.group(1);
            if (device.group(3) != null) {
                if (!method.equals("POST")) return null;
                JsonObject confirmed = data.getAsJsonObject("confirmed_commands");
                if (!confirmed.has(id)) confirmed.add(id, new JsonArray());
                confirmed.getAsJsonArray(id).addAll(body.getAsJsonObject().getAsJsonArray("commands"));
                return new JsonObject();
            }
            if (device.group(2) != null && method.equals("GET")) {
                JsonElement commands = data.getAsJsonObject("commands").get(id);
                return wrap(commands == null ? new JsonArray() : commands);
            }
            if (device.group(2) != null && method.equals("DELETE")) {
                data.getAsJsonObject("commands").remove(id);
                return new JsonObject();
            }
            JsonObject record = find("devices", "identifier", new JsonPrimitive(id));
            if (record == null || device.group(2) != null) return null;
            if (method.equals("POST")) merge(record, body.getAsJsonObject());
            return wrap(record);
        }
        Matcher buffer = MESH_BUFFER.matcher(path);
        if (buffer.matches()) {
            JsonElement meshId = new JsonParser().parse(buffer.group(1));
            JsonObject mesh = find("meshes", "mesh_identifier", meshId);
            if (method.equals("GET")) return mesh == null ? null : wrap(mesh);
            if (mesh == null) {
                mesh = new JsonObject();
                mesh.add("mesh_identifier", meshId);
                mesh.add("devices", new JsonArray());
                data.getAsJsonArray("meshes").add(mesh);
            }
            mesh.add("message_buffer", body.getAsJsonObject().get("message_buffer"));
            return new JsonObject();
        }
        return null;
    }

    /** Records each confirmation; known devices count as successes, unknown ones as errors. */
    private JsonObject confirmMeshSettings(JsonArray confirmations) {
        JsonArray successes = new JsonArray();
        JsonArray errors = new JsonArray();
        for (JsonElement confirmation : confirmations) {
            JsonElement id = confirmation.getAsJsonObject().get("identifier");
            (find("devices", "identifier", id) != null ? successes : errors).add(id);
            data.getAsJsonArray("mesh_confirmations").add(confirmation);
        }
        JsonObject response = new JsonObject();
        response.add("successes", successes);
        response.add("errors", errors);
        return response;
    }

    private JsonObject find(String list, String key, JsonElement value) {
        for (JsonElement entry : data.getAsJsonArray(list)) {
            JsonElement own = entry.getAsJsonObject().get(key);
            if (own != null && own.getAsString().equals(value.getAsString())) return entry.getAsJsonObject();
        }
        return null;
    }

    /** Deep merge: objects key by key, arrays entry by entry, any other value replaced. */
    private static void merge(JsonObject target, JsonObject update) {
        for (Map.Entry<String, JsonElement> entry : update.entrySet()) {
            JsonElement own = target.get(entry.getKey());
            JsonElement value = entry.getValue();
            if (own != null && own.isJsonObject() && value.isJsonObject()) {
                merge(own.getAsJsonObject(), value.getAsJsonObject());
            } else if (own != null && own.isJsonArray() && value.isJsonArray()) {
                JsonArray ownArray = own.getAsJsonArray();
                JsonArray values = value.getAsJsonArray();
                for (int i = 0; i < values.size(); i++) {
                    if (i < ownArray.size() && ownArray.get(i).isJsonObject() && values.get(i).isJsonObject()) {
                        merge(ownArray.get(i).getAsJsonObject(), values.get(i).getAsJsonObject());
                    } else if (i < ownArray.size()) {
                        ownArray.set(i, values.get(i));
                    } else {
                        ownArray.add(values.get(i));
                    }
                }
            } else {
                target.add(entry.getKey(), value);
            }
        }
    }

    private static JsonObject wrap(JsonElement value) {
        JsonObject wrapped = new JsonObject();
        wrapped.add("data", value);
        return wrapped;
    }
}
