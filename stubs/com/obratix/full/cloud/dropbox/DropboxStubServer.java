// Stand-in for the Dropbox servers (API v2, api.dropboxapi.com and content.dropboxapi.com): a small HTTP server on
// 127.0.0.1 that keeps the files in a local folder and answers the routes the app calls through the SDK:
// files/list_folder, files/list_folder/continue, files/create_folder, files/upload and files/download.
// Start it, then set the system property "dropbox.stub.url" to getUrl() before DropboxClientHolder.initClient.
package com.obratix.full.cloud.dropbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DropboxStubServer implements HttpHandler {
    private static final JsonFactory JSON = new JsonFactory();

    private final File root;
    private final int pageSize;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * root: the folder that holds the account's files; pageSize: how many entries one list_folder (or continue)
     * page holds at most.
     */
    public DropboxStubServer(File root, int pageSize) {
        this.root = root.getAbsoluteFile();
        this.pageSize = pageSize;
    }

    /** Listens on a free port of 127.0.0.1 and returns the base URL for "dropbox.stub.url". */
    public String start() throws IOException {
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/2/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == "Bearer ".length()) {
                sendError(exchange, 401, null, "invalid_access_token");
                return;
            }
            String route = exchange.getRequestURI().getPath();
            synchronized (this) {
                if (route.equals("/2/files/upload")) {
                    upload(exchange, readArg(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")));
                } else if (route.equals("/2/files/download")) {
                    download(exchange, readArg(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")));
                } else {
                    Map<String, String> arg = readArg(new String(readBody(exchange.getRequestBody()), "UTF-8"));
                    if (route.equals("/2/files/list_folder")) {
                        listFolder(exchange, arg.get("path"), 0);
                    } else if (route.equals("/2/files/list_folder/continue")) {
                        listFolderContinue(exchange, arg.get("cursor"));
                    } else if (route.equals("/2/files/create_folder")) {
                        createFolder(exchange, arg.get("path"));
                    } else {
                        sendText(exchange, 400, "Unknown API function: \"" + route + "\"");
                    }
                }
            }
        } catch (IOException e) {
            sendText(exchange, 400, "Error in call to API function: " + e.getMessage());
        } finally {
            exchange.close();
        }
    }

    private void listFolder(HttpExchange exchange, String path, int offset) throws IOException {
        File folder = resolve(path);
        if (!folder.exists()) {
            sendError(exchange, 409, null, "path", "not_found");
            return;
        }
        if (!folder.isDirectory()) {
            sendError(exchange, 409, null, "path", "not_folder");
            return;
        }
        File[] children = folder.listFiles();
        List<File> entries = new ArrayList<File>(Arrays.asList(children == null ? new File[0] : children));
        entries.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        int end = Math.min(entries.size(), offset + pageSize);
        String cursor = Base64.getUrlEncoder().encodeToString((end + "\n" + displayPath(folder)).getBytes("UTF-8"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator g = JSON.createGenerator(out);
        g.writeStartObject();
        g.writeArrayFieldStart("entries");
        for (File entry : entries.subList(Math.min(offset, end), end)) {
            writeMetadata(g, entry, true);
        }
        g.writeEndArray();
        g.writeStringField("cursor", cursor);
        g.writeBooleanField("has_more", end < entries.size());
        g.writeEndObject();
        g.close();
        sendJson(exchange, out.toByteArray());
    }

    private void listFolderContinue(HttpExchange exchange, String cursor) throws IOException {
        String decoded;
        try {
            decoded = new String(Base64.getUrlDecoder().decode(cursor == null ? "" : cursor), "UTF-8");
        } catch (IllegalArgumentException e) {
            decoded = "";
        }
        int newline = decoded.indexOf('\n');
        if (newline < 1) {
            sendText(exchange, 400, "Error in call to API function \"files/list_folder/continue\": Invalid cursor");
            return;
        }
        listFolder(exchange, decoded.substring(newline + 1), Integer.parseInt(decoded.substring(0, newline)));
    }

    private void createFolder(HttpExchange exchange, String path) throws IOException {
        File folder = resolve(path);
        if (folder.exists()) {
            sendError(exchange, 409, null, "path", "conflict", folder.isDirectory() ? "folder" : "file");
            return;
        }
        if (!folder.mkdirs()) {
            sendError(exchange, 409, null, "path", "conflict", "file");
            return;
        }
        sendMetadata(exchange, folder);
    }

    private void upload(HttpExchange exchange, Map<String, String> arg) throws IOException {
        File target = resolve(arg.get("path"));
        File temp = File.createTempFile("dropbox-stub", ".part");
        try {
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            if (target.isDirectory()) {
                sendError(exchange, 409, sessionId, "path", "conflict", "folder");
                return;
            }
            // "add" (the default) keeps an existing file: the same content is taken as done, other content
            // conflicts. "overwrite" replaces it.
            if (target.exists() && !"overwrite".equals(arg.get("mode"))) {
                if (Arrays.equals(Files.readAllBytes(target.toPath()), Files.readAllBytes(temp.toPath()))) {
                    sendMetadata(exchange, target);
                } else {
                    sendError(exchange, 409, sessionId, "path", "conflict", "file");
                }
                return;
            }
            File parent = target.getParentFile();
            parent.mkdirs();
            if (!parent.isDirectory()) {
                sendError(exchange, 409, sessionId, "path", "conflict", "file");
                return;
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            sendMetadata(exchange, target);
        } finally {
            temp.delete();
        }
    }

    private void download(HttpExchange exchange, Map<String, String> arg) throws IOException {
        File file = resolve(arg.get("path"));
        if (!file.exists()) {
            sendError(exchange, 409, null, "path", "not_found");
            return;
        }
        if (file.isDirectory()) {
            sendError(exchange, 409, null, "path", "not_file");
            return;
        }
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        JsonGenerator g = JSON.createGenerator(meta);
        // The header carries only ASCII, as the real server's does.
        g.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
        writeMetadata(g, file, false);
        g.close();
        exchange.getResponseHeaders().set("Dropbox-API-Result", meta.toString("UTF-8"));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long length = file.length();
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    /**
     * Maps a Dropbox path ("" or "/" for the root) to the file under root. Dropbox paths ignore case: each part
     * matches an existing name in any case, else it is taken as given.
     */
    private File resolve(String path) throws IOException {
        if (path == null) {
            throw new IOException("missing path");
        }
        File file = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new IOException("malformed path");
            }
            File match = new File(file, part);
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    if (name.equalsIgnoreCase(part)) {
                        match = new File(file, name);
                        break;
                    }
                }
            }
            file = match;
        }
        return file;
    }

    private String displayPath(File file) {
        String relative = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        return relative.isEmpty() ? "" : "/" + relative;
    }

    private void writeMetadata(JsonGenerator g, File file, boolean tagged) throws IOException {
        String display = displayPath(file);
        String lower = display.toLowerCase(Locale.ROOT);
        g.writeStartObject();
        if (tagged) {
            g.writeStringField(".tag", file.isDirectory() ? "folder" : "file");
        }
        g.writeStringField("name", file.getName());
        g.writeStringField("path_lower", lower);
        g.writeStringField("path_display", display);
        g.writeStringField("id", "id:" + UUID.nameUUIDFromBytes(lower.getBytes("UTF-8")).toString().replace("-", ""));
        if (!file.isDirectory()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            g.writeStringField("client_modified", modified);
            g.writeStringField("server_modified", modified);
            g.writeStringField("rev", String.format(Locale.US, "%016x", file.lastModified()));
            g.writeNumberField("size", file.length());
        }
        g.writeEndObject();
    }

    private void sendMetadata(HttpExchange exchange, File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator g = JSON.createGenerator(out);
        writeMetadata(g, file, false);
        g.close();
        sendJson(exchange, out.toByteArray());
    }

    /**
     * Sends a route error as the SDK reads it: the union tags nest, e.g. path/not_found is
     * {".tag":"path","path":{".tag":"not_found"}}. An upload error (sessionId given) holds its write error under
     * "reason" next to "upload_session_id".
     */
    private void sendError(HttpExchange exchange, int status, String sessionId, String... tags) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator g = JSON.createGenerator(out);
        g.writeStartObject();
        StringBuilder summary = new StringBuilder();
        for (String tag : tags) {
            summary.append(tag).append('/');
        }
        g.writeStringField("error_summary", summary.append("...").toString());
        g.writeFieldName("error");
        g.writeStartObject();
        g.writeStringField(".tag", tags[0]);
        for (int i = 1; i < tags.length; i++) {
            g.writeFieldName(i == 1 && sessionId != null ? "reason" : tags[i - 1]);
            g.writeStartObject();
            g.writeStringField(".tag", tags[i]);
        }
        for (int i = 1; i < tags.length; i++) {
            g.writeEndObject();
        }
        if (sessionId != null) {
            g.writeStringField("upload_session_id", sessionId);
        }
        g.writeEndObject();
        g.writeEndObject();
        g.close();
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.size());
        exchange.getResponseBody().write(out.toByteArray());
    }

    private void sendJson(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private void sendText(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * Reads the top-level fields of a call's JSON argument: plain values as text, a union value as its tag
     * (so mode reads "add", "overwrite" or "update").
     */
    private static Map<String, String> readArg(String json) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (json == null || json.isEmpty()) {
            return fields;
        }
        JsonParser p = JSON.createParser(json);
        if (p.nextToken() != JsonToken.START_OBJECT) {
            throw new IOException("argument is not a JSON object");
        }
        while (p.nextToken() == JsonToken.FIELD_NAME) {
            String name = p.getCurrentName();
            JsonToken value = p.nextToken();
            if (value == JsonToken.START_OBJECT) {
                while (p.nextToken() == JsonToken.FIELD_NAME) {
                    String inner = p.getCurrentName();
                    p.nextToken();
                    if (inner.equals(".tag")) {
                        fields.put(name, p.getText());
                    } else {
                        p.skipChildren();
                    }
                }
            } else if (value == JsonToken.START_ARRAY) {
                p.skipChildren();
            } else if (value != JsonToken.VALUE_NULL) {
                fields.put(name, p.getText());
            }
        }
        p.close();
        return fields;
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
