// Stand-in for the Google Drive servers (REST API v2 at https://www.googleapis.com/drive/v2/), for runs and tests on
// this machine: keeps files and folders in a local folder (<id>.json metadata, <id>.bin content) and answers, over
// HTTP on 127.0.0.1, the calls the app's Drive client makes: files list (q with title, mimeType, trashed,
// '<id>' in parents, and/or/not), get, insert, update and delete, resumable media upload, alt=media download and
// children list. The app reaches it when the system property "drive_root_url" holds the URL start() returns.
package com.obratix.full.stubs;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String ROOT = "root";
    private static final GsonFactory JSON = new GsonFactory();

    private final java.io.File dir;
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private HttpServer server;
    private String rootUrl;

    /** One resumable upload: the file it updates (null for an insert), the metadata sent and the bytes so far. */
    private static class Upload {
        String fileId;
        File metadata;
        java.io.File data;
    }

    /** Thrown to answer a request with a Drive error. */
    private static class DriveError extends Exception {
        final int code;

        DriveError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public DriveServer(java.io.File dir) {
        this.dir = dir;
    }

    /** Starts listening on a free port of 127.0.0.1; returns the root URL, e.g. "http://127.0.0.1:40123/". */
    public String start() throws IOException {
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        rootUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return rootUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ")) {
                throw new DriveError(401, "Login Required");
            }
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = params(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/upload/drive/v2/files")) {
                String id = path.length() > 23 ? path.substring(23) : null;
                if (params.containsKey("upload_id")) {
                    uploadContent(ex, params.get("upload_id"));
                } else if ("resumable".equals(params.get("uploadType"))) {
                    startUpload(ex, id);
                } else {
                    throw new DriveError(400, "uploadType not served here: " + params.get("uploadType"));
                }
                return;
            }
            if (!path.startsWith("/drive/v2/files")) {
                throw new DriveError(404, "Not Found");
            }
            String[] parts = path.substring(15).split("/");
            String id = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : null;
            if (id == null && "GET".equals(method)) {
                send(ex, 200, list(params));
            } else if (id == null && "POST".equals(method)) {
                File file = create(readMetadata(ex));
                if (!FOLDER.equals(file.getMimeType())) {
                    new FileOutputStream(content(file.getId())).close();
                    file.setFileSize(0L);
                }
                send(ex, 200, output(save(file)));
            } else if (parts.length == 3 && "children".equals(parts[2]) && "GET".equals(method)) {
                send(ex, 200, children(id));
            } else if (parts.length == 2 && "GET".equals(method)) {
                File file = existing(id);
                if ("media".equals(params.get("alt"))) {
                    download(ex, file);
                } else {
                    send(ex, 200, output(file));
                }
            } else if (parts.length == 2 && ("PUT".equals(method) || "PATCH".equals(method))) {
                File file = existing(id);
                merge(file, readMetadata(ex));
                send(ex, 200, output(save(file)));
            } else if (parts.length == 2 && "DELETE".equals(method)) {
                delete(existing(id).getId());
                ex.sendResponseHeaders(204, -1);
                ex.close();
            } else {
                throw new DriveError(404, "Not Found");
            }
        } catch (DriveError e) {
            sendError(ex, e.code, e.getMessage());
        } catch (IllegalArgumentException e) {
            sendError(ex, 400, "Invalid Value: " + e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 500, String.valueOf(e));
        }
    }

    // ---- files list and children ----

    private FileList list(Map<String, String> params) throws IOException {
        Predicate<File> query = params.containsKey("q") ? new Query(params.get("q")).parse() : f -> true;
        List<File> matches = new ArrayList<File>();
        for (File file : all()) {
            if (query.test(file)) {
                matches.add(output(file));
            }
        }
        if (params.containsKey("orderBy")) {
            Collections.sort(matches, order(params.get("orderBy")));
        }
        int from = params.containsKey("pageToken") ? Integer.parseInt(params.get("pageToken")) : 0;
        int max = params.containsKey("maxResults") ? Integer.parseInt(params.get("maxResults")) : 100;
        int to = Math.min(matches.size(), from + max);
        FileList result = new FileList().setKind("drive#fileList").setItems(new ArrayList<File>(matches.subList(from, to)));
        if (to < matches.size()) {
            result.setNextPageToken(String.valueOf(to));
        }
        return result;
    }

    /** orderBy: comma-separated field names, each optionally followed by "desc". */
    private static Comparator<File> order(String orderBy) {
        Comparator<File> result = (a, b) -> 0;
        for (String key : orderBy.split(",")) {
            String[] words = key.trim().split("\\s+");
            Comparator<File> one = (a, b) -> String.valueOf(a.get(words[0])).compareTo(String.valueOf(b.get(words[0])));
            result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return result;
    }

    private ChildList children(String folderId) throws IOException, DriveError {
        if (!ROOT.equals(folderId)) {
            existing(folderId);
        }
        List<ChildReference> items = new ArrayList<ChildReference>();
        for (File file : all()) {
            if (hasParent(file, folderId)) {
                items.add(new ChildReference().setKind("drive#childReference").setId(file.getId())
                        .setSelfLink(rootUrl + "drive/v2/files/" + folderId + "/children/" + file.getId())
                        .setChildLink(rootUrl + "drive/v2/files/" + file.getId()));
            }
        }
        return new ChildList().setKind("drive#childList").setItems(items);
    }

    private static boolean hasParent(File file, String parentId) {
        if (file.getParents() != null) {
            for (ParentReference parent : file.getParents()) {
                if (parentId.equals(parent.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- insert, update, delete ----

    private File create(File metadata) throws IOException, DriveError {
        File file = new File().setKind("drive#file").setId(UUID.randomUUID().toString().replace("-", ""))
                .setTitle("Untitled").setMimeType("application/octet-stream").setCreatedDate(new DateTime(System.currentTimeMillis()))
                .setLabels(new File.Labels().setTrashed(false));
        if (metadata.getParents() == null || metadata.getParents().isEmpty()) {
            file.setParents(Collections.singletonList(parent(ROOT)));
        }
        merge(file, metadata);
        return file;
    }

    /** Takes the title, mimeType and parents the request gives; each parent must be "root" or an existing folder. */
    private void merge(File file, File metadata) throws IOException, DriveError {
        if (metadata.getTitle() != null) {
            file.setTitle(metadata.getTitle());
        }
        if (metadata.getMimeType() != null) {
            file.setMimeType(metadata.getMimeType());
        }
        if (metadata.getParents() != null && !metadata.getParents().isEmpty()) {
            List<ParentReference> parents = new ArrayList<ParentReference>();
            for (ParentReference given : metadata.getParents()) {
                if (given.getId() == null) {
                    throw new DriveError(400, "Parent id missing");
                }
                if (!ROOT.equals(given.getId()) && !FOLDER.equals(existing(given.getId()).getMimeType())) {
                    throw new DriveError(400, "Parent is not a folder: " + given.getId());
                }
                parents.add(parent(given.getId()));
            }
            file.setParents(parents);
        }
        file.setModifiedDate(new DateTime(System.currentTimeMillis()));
    }

    private static ParentReference parent(String id) {
        return new ParentReference().setKind("drive#parentReference").setId(id).setIsRoot(ROOT.equals(id));
    }

    /** Deletes the item and, for a folder, everything under it. */
    private void delete(String id) throws IOException {
        for (File file : all()) {
            if (hasParent(file, id)) {
                delete(file.getId());
            }
        }
        new java.io.File(dir, id + ".json").delete();
        content(id).delete();
    }

    // ---- resumable media upload ----

    private void startUpload(HttpExchange ex, String fileId) throws IOException, DriveError {
        Upload upload = new Upload();
        upload.fileId = fileId == null ? null : existing(URLDecoder.decode(fileId, "UTF-8")).getId();
        upload.metadata = readMetadata(ex);
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        upload.data = new java.io.File(dir, "upload-" + uploadId + ".part");
        new FileOutputStream(upload.data).close();
        uploads.put(uploadId, upload);
        ex.getResponseHeaders().set("Location", rootUrl + "upload/drive/v2/files" + (fileId == null ? "" : "/" + fileId)
                + "?uploadType=resumable&upload_id=" + uploadId);
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    /** A PUT of one chunk ("Content-Range: bytes a-b/total") or a status query ("bytes * /total", empty body). */
    private void uploadContent(HttpExchange ex, String uploadId) throws IOException, DriveError {
        Upload upload = uploads.get(uploadId);
        if (upload == null) {
            throw new DriveError(404, "No such upload: " + uploadId);
        }
        byte[] data = body(ex);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (!m.matches()) {
            throw new DriveError(400, "Bad Content-Range: " + range);
        }
        if (m.group(1) != null) {
            RandomAccessFile out = new RandomAccessFile(upload.data, "rw");
            try {
                out.seek(Long.parseLong(m.group(1)));
                out.write(data);
            } finally {
                out.close();
            }
        }
        long received = upload.data.length();
        if (!"*".equals(m.group(3)) && received >= Long.parseLong(m.group(3))) {
            uploads.remove(uploadId);
            File file = upload.fileId == null ? create(upload.metadata) : existing(upload.fileId);
            if (upload.fileId != null) {
                merge(file, upload.metadata);
            }
            java.io.File target = content(file.getId());
            target.delete();
            if (!upload.data.renameTo(target)) {
                throw new IOException("Cannot keep the upload as " + target);
            }
            file.setFileSize(target.length());
            send(ex, 200, output(save(file)));
            return;
        }
        if (received > 0) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (received - 1));
        }
        ex.sendResponseHeaders(308, -1);
        ex.close();
    }

    private void download(HttpExchange ex, File file) throws IOException, DriveError {
        java.io.File data = content(file.getId());
        if (!data.isFile()) {
            throw new DriveError(400, "The file has no content: " + file.getId());
        }
        ex.getResponseHeaders().set("Content-Type", file.getMimeType());
        ex.sendResponseHeaders(200, data.length() == 0 ? -1 : data.length());
        InputStream in = new FileInputStream(data);
        OutputStream out = ex.getResponseBody();
        try {
            copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    // ---- storage ----

    private java.io.File content(String id) {
        return new java.io.File(dir, id + ".bin");
    }

    private File save(File file) throws IOException {
        OutputStream out = new FileOutputStream(new java.io.File(dir, file.getId() + ".json"));
        try {
            out.write(JSON.toString(file).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return file;
    }

    private File read(java.io.File metadata) throws IOException {
        InputStream in = new FileInputStream(metadata);
        try {
            return JSON.fromInputStream(in, File.class);
        } finally {
            in.close();
        }
    }

    private File existing(String id) throws IOException, DriveError {
        java.io.File metadata = new java.io.File(dir, id + ".json");
        if (id.contains("/") || !metadata.isFile()) {
            throw new DriveError(404, "File not found: " + id);
        }
        return read(metadata);
    }

    private List<File> all() throws IOException {
        List<File> result = new ArrayList<File>();
        java.io.File[] files = dir.listFiles();
        if (files != null) {
            for (java.io.File f : files) {
                if (f.getName().endsWith(".json")) {
                    result.add(read(f));
                }
            }
        }
        return result;
    }

    /** What a reply carries: the stored metadata plus, for a file with content, where to download it. */
    private File output(File file) {
        if (!FOLDER.equals(file.getMimeType())) {
            file.setDownloadUrl(rootUrl + "drive/v2/files/" + file.getId() + "?alt=media");
        }
        return file;
    }

    // ---- HTTP plumbing ----

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static File readMetadata(HttpExchange ex) throws IOException {
        byte[] data = body(ex);
        return data.length == 0 ? new File() : JSON.fromString(new String(data, StandardCharsets.UTF_8), File.class);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    private static void send(HttpExchange ex, int code, Object json) throws IOException {
        byte[] data = JSON.toString(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", code);
        error.put("message", message);
        send(ex, code, Collections.singletonMap("error", error));
    }

    // ---- the q parameter ----

    /**
     * The query forms the app writes: title / mimeType with = or !=, trashed = true|false, '<id>' in parents,
     * joined by and / or, with not and parentheses.
     */
    private static class Query {
        private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^'\\\\]|\\\\.)*'|!=|=|\\(|\\)|[A-Za-z_][A-Za-z0-9_]*)");
        private final List<String> tokens = new ArrayList<String>();
        private int pos;

        Query(String q) {
            Matcher m = TOKEN.matcher(q);
            int at = 0;
            while (m.region(at, q.length()).lookingAt()) {
                tokens.add(m.group(1));
                at = m.end();
            }
            if (q.substring(at).trim().length() > 0) {
                throw new IllegalArgumentException(q);
            }
        }

        Predicate<File> parse() {
            Predicate<File> result = or();
            if (pos != tokens.size()) {
                throw new IllegalArgumentException("unexpected " + tokens.get(pos));
            }
            return result;
        }

        private Predicate<File> or() {
            Predicate<File> result = and();
            while (accept("or")) {
                result = result.or(and());
            }
            return result;
        }

        private Predicate<File> and() {
            Predicate<File> result = unary();
            while (accept("and")) {
                result = result.and(unary());
            }
            return result;
        }

        private Predicate<File> unary() {
            if (accept("not")) {
                return unary().negate();
            }
            if (accept("(")) {
                Predicate<File> inner = or();
                expect(")");
                return inner;
            }
            String first = next();
            if (first.startsWith("'")) {
                String id = string(first);
                expect("in");
                expect("parents");
                return f -> hasParent(f, id);
            }
            String op = next();
            if (!"=".equals(op) && !"!=".equals(op)) {
                throw new IllegalArgumentException("operator " + op);
            }
            String value = next();
            Predicate<File> test;
            if ("title".equals(first) || "mimeType".equals(first)) {
                String wanted = string(value);
                test = f -> wanted.equals(f.get(first));
            } else if ("trashed".equals(first) && ("true".equals(value) || "false".equals(value))) {
                boolean wanted = Boolean.parseBoolean(value);
                test = f -> f.getLabels() != null && Boolean.valueOf(wanted).equals(f.getLabels().getTrashed());
            } else {
                throw new IllegalArgumentException(first + " " + op + " " + value);
            }
            return "=".equals(op) ? test : test.negate();
        }

        private static String string(String token) {
            if (!token.startsWith("'")) {
                throw new IllegalArgumentException(token);
            }
            return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
        }

        private boolean accept(String word) {
            if (pos < tokens.size() && tokens.get(pos).equals(word)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String word) {
            if (!accept(word)) {
                throw new IllegalArgumentException("expected " + word);
            }
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new IllegalArgumentException("query ends too soon");
            }
            return tokens.get(pos++);
        }
    }
}
