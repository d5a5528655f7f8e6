/*
 * Stand-in for the app's service (the JSON API under /BusinessIntegration/, and the app update file
 * and user guide page under /em/), for tests and local runs only. It listens on 127.0.0.1, reads its users, jobs,
 * documents, parcels and workstation rows from stubs/data.json, checks the credentials each caller
 * sends against those users, keeps what the app posts in memory (reports, photos, maintenance
 * items, scan groups) and answers every call from the request, the data and that state.
 *
 * Run: java -cp <classes>:<gson jar> com.quarero.stubs.ServiceStub <port> [stubs/data.json]
 */
package com.quarero.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStub {

    public static final String NIL = "00000000-0000-0000-0000-000000000000";
    private static final Gson GSON = new Gson();
    private static final Pattern CATEGORY_IN_NAME = Pattern.compile("_([0-9a-fA-F-]{36})\\.");

    /** One stored photo: its bytes, the category (from the data or the upload's file name) and the form fields. */
    public static class Photo {
        public final byte[] bytes;
        public final String categoryId;
        public final Map<String, String> fields;

        Photo(byte[] bytes, String categoryId, Map<String, String> fields) {
            this.bytes = bytes;
            this.categoryId = categoryId;
            this.fields = fields;
        }
    }

    /** Posted reports: new report id -> the posted JSON body as received. */
    public final Map<String, JsonObject> reports = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Photos per report id: the data file's previous-report photos, then every upload. */
    public final Map<String, List<Photo>> photos = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Maintenance items per job id, as last posted (with their MaintenanceId and JobId set). */
    public final Map<Integer, JsonArray> maintenanceItems = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Open groups: group id -> barcodes scanned into it, in order. */
    public final Map<String, List<String>> openGroups = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Closed groups: group id -> true when it was cancelled. */
    public final Map<String, Boolean> closedGroups = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The version the version check reports, "major.minor.build.revision"; read from the data file. */
    public volatile String appVersion;

    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, String> groupDates = new HashMap<>();
    private int lastMaintenanceId;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8216;
        ServiceStub stub = start(port, new File(args.length > 1 ? args[1] : "stubs/data.json"));
        System.out.println("Service stub listening on http://127.0.0.1:" + stub.getPort() + "/BusinessIntegration/");
    }

    public static ServiceStub start(int port, File data) throws IOException {
        ServiceStub stub = new ServiceStub(port, data);
        stub.server.start();
        return stub;
    }

    private ServiceStub(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        appVersion = data.get("appVersion").getAsString();
        for (JsonObject job : list("jobs")) {
            int jobId = job.get("JobId").getAsInt();
            JsonArray items = job.has("MaintenanceItems") ? job.getAsJsonArray("MaintenanceItems") : new JsonArray();
            for (JsonElement item : items) {
                item.getAsJsonObject().addProperty("JobId", jobId);
                lastMaintenanceId = Math.max(lastMaintenanceId, item.getAsJsonObject().get("MaintenanceId").getAsInt());
            }
            maintenanceItems.put(jobId, items);
            if (job.has("Photos")) {
                List<Photo> list = new CopyOnWriteArrayList<>();
                for (JsonElement p : job.getAsJsonArray("Photos")) {
                    JsonObject photo = p.getAsJsonObject();
                    list.add(new Photo(Base64.getDecoder().decode(str(photo, "Png")), str(photo, "CategoryID"), Map.of()));
                }
                photos.put(str(job, "ReportId").toLowerCase(), list);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/BusinessIntegration/", this::handle);
        server.createContext("/em/", this::download);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- HTTP plumbing

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JsonObject body) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply file(byte[] body) {
        return new Reply(200, "application/octet-stream", body);
    }

    private static Reply error(int code, String message) {
        return new Reply(code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static final Reply UNAUTHORIZED = error(401, "Invalid credentials");

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/BusinessIntegration/".length());
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = endpoint.equals("GetConfiguration") ? "PUT" : "POST";
            if (!exchange.getRequestMethod().equals(method)) {
                reply = error(405, endpoint + " takes " + method);
            } else if (endpoint.equals("Photo")) {
                synchronized (this) {
                    reply = photo(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                }
            } else {
                JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (this) {
                    reply = dispatch(endpoint, request);
                }
            }
        } catch (RuntimeException e) {
            reply = error(400, "Bad request: " + e);
        }
        send(exchange, reply);
    }

    private Reply dispatch(String endpoint, JsonObject body) {
        switch (endpoint) {
            case "Login": return login(body.getAsJsonObject("request"));
            case "KGVersionCheckJSON": return versionCheck(body.getAsJsonObject("request"));
            case "verifyJob": return verifyJob(body);
            case "GetPhotosForJob": return photosForJob(body);
            case "PostReport": return postReport(body);
            case "PostMaintenanceItems": return postMaintenanceItems(body);
            case "DocumentVersionCheck": return documentVersionCheck(body);
            case "DownloadDocument": return downloadDocument(body);
            case "DownloadLeadDocument": return downloadLeadDocument(body.getAsJsonObject("request"));
            case "GetConfiguration": return configuration(body.getAsJsonObject("request"));
            case "Scan": return scan(body.getAsJsonObject("request"));
            case "CloseGroup": return closeGroup(body.getAsJsonObject("request"));
            default: return error(404, "No endpoint " + endpoint);
        }
    }

    /** The app update (data's updateFile) and the user guide page (data's userGuide). */
    private void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Reply reply = error(404, "Not found");
        if (path.equals("/em/EnterpriseMobile.apk")) {
            reply = new Reply(200, "application/vnd.android.package-archive", str(data, "updateFile").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/em/user-guide.html")) {
            reply = new Reply(200, "text/html; charset=utf-8", str(data, "userGuide").getBytes(StandardCharsets.UTF_8));
        }
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---- data access

    private List<JsonObject> list(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The user whose name and password the Credentials object carries, or null. */
    private JsonObject user(JsonObject credentials) {
        return credentials == null ? null : user(str(credentials, "UserId"), str(credentials, "Password"));
    }

    private JsonObject user(String name, String password) {
        for (JsonObject user : list("users")) {
            if (str(user, "UserName").equalsIgnoreCase(String.valueOf(name)) && str(user, "Password").equals(password)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject job(int jobId) {
        for (JsonObject job : list("jobs")) {
            if (job.get("JobId").getAsInt() == jobId) {
                return job;
            }
        }
        return null;
    }

    private JsonObject find(String listName, String key, String value) {
        for (JsonObject o : list(listName)) {
            if (String.valueOf(str(o, key)).equalsIgnoreCase(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject configurationRow(String id) {
        for (JsonObject workstation : list("workstations")) {
            for (JsonElement row : workstation.getAsJsonArray("Configuration")) {
                if (Objects.equals(str(row.getAsJsonObject(), "Id"), id)) {
                    return row.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---- endpoints

    private Reply login(JsonObject request) {
        JsonObject user = user(str(request, "username"), str(request, "password"));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", user == null ? 0 : 1);
        reply.addProperty("PersonId", user == null ? NIL : str(user, "PersonId"));
        reply.addProperty("BusinessId", user == null ? NIL : str(user, "BusinessId"));
        reply.add("AuthorizedFunctions", user == null ? new JsonArray() : user.get("Roles"));
        reply.add("ErrorMessages", strings(user == null ? List.of("Wrong username and/or password") : List.of()));
        return json(reply);
    }

    private Reply versionCheck(JsonObject request) {
        if (user(request.getAsJsonObject("Credentials")) == null) {
            return UNAUTHORIZED;
        }
        String[] parts = appVersion.split("\\.");
        String[] keys = {"_Major", "_Minor", "_Build", "_Revision"};
        JsonObject version = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            version.addProperty(keys[i], i < parts.length ? number(parts[i]) : 0);
        }
        JsonObject reply = new JsonObject();
        reply.add("KGVersion", version);
        return json(reply);
    }

    /** Status 1: number and surname match one job; 2: only the number; 3: only the surname; neither: HTTP 404. */
    private Reply verifyJob(JsonObject body) {
        if (user(body.getAsJsonObject("Credentials")) == null) {
            return UNAUTHORIZED;
        }
        JsonObject request = body.getAsJsonObject("request");
        String number = String.valueOf(str(request, "jobNumber")).trim();
        String surname = String.valueOf(str(request, "surname")).trim();
        JsonObject byNumber = null;
        List<JsonObject> bySurname = new ArrayList<>();
        for (JsonObject job : list("jobs")) {
            if (number.equals(str(job, "JobId")) || number.equalsIgnoreCase(str(job, "JobReferenceNumber"))) {
                byNumber = job;
            }
            if (surname.equalsIgnoreCase(str(job, "Surname"))) {
                bySurname.add(job);
            }
        }
        int status;
        JsonObject job;
        List<String> messages = new ArrayList<>();
        if (byNumber != null && bySurname.contains(byNumber)) {
            status = 1;
            job = byNumber;
        } else if (byNumber != null) {
            status = 2;
            job = byNumber;
            messages.add("Surname not found for job " + number);
        } else if (!bySurname.isEmpty()) {
            status = 3;
            job = bySurname.get(0);
            messages.add("Job not found");
            bySurname.forEach(j -> messages.add(str(j, "CustomerAddress")));
        } else {
            return error(404, "Job " + number + " not found");
        }
        JsonObject reply = jobReply(job);
        reply.addProperty("status", status);
        reply.add("errorMessages", strings(messages));
        reply.add("PersonId", request.get("PersonId"));
        return json(reply);
    }

    private JsonObject jobReply(JsonObject job) {
        JsonObject reply = new JsonObject();
        for (String key : List.of("JobId", "JobReferenceNumber", "Surname", "CustomerFullName", "CustomerAddress",
                "InstallationStatus", "ForMicrovellum")) {
            reply.add(key, job.get(key));
        }
        reply.addProperty("ReportId", job.has("ReportId") ? str(job, "ReportId") : NIL);
        reply.addProperty("dateLastReport", job.has("dateLastReport") ? str(job, "dateLastReport") : "1970-01-01 00:00:00");
        JsonArray questions = new JsonArray();
        for (JsonObject question : list("questions")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("Id", UUID.randomUUID().toString());
            answer.addProperty("Answer", NIL);
            answer.addProperty("Rating", 0);
            answer.addProperty("Note", "");
            JsonObject copy = question.deepCopy();
            copy.add("ReportAnswer", answer);
            questions.add(copy);
        }
        reply.add("ReportQuestions", questions);
        reply.add("PhotoCategories", data.get("photoCategories"));
        reply.add("InstallationStatuses", data.get("installationStatuses"));
        reply.add("MaintenanceItems", maintenanceItems.get(job.get("JobId").getAsInt()));
        return reply;
    }

    /** The photos of the job's previous report, each {CategoryID, Photo: bytes as a number array}. */
    private Reply photosForJob(JsonObject body) {
        if (user(body.getAsJsonObject("Credentials")) == null) {
            return UNAUTHORIZED;
        }
        JsonObject job = job(body.getAsJsonObject("request").get("jobId").getAsInt());
        if (job == null) {
            return error(404, "Job not found");
        }
        JsonArray list = new JsonArray();
        String reportId = String.valueOf(str(job, "ReportId")).toLowerCase();
        for (Photo photo : photos.getOrDefault(reportId, List.of())) {
            JsonObject o = new JsonObject();
            o.addProperty("CategoryID", photo.categoryId);
            o.add("Photo", GSON.toJsonTree(photo.bytes));
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("JobId", job.get("JobId"));
        reply.add("photos", list);
        return json(reply);
    }

    /** Stores the report under a new id and makes it the job's previous report; nil id for an unknown job. */
    private Reply postReport(JsonObject body) {
        if (user(body.getAsJsonObject("Credentials")) == null) {
            return UNAUTHORIZED;
        }
        JsonObject reply = body.deepCopy();
        reply.remove("Credentials");
        JsonObject job = body.has("JobId") ? job(body.get("JobId").getAsInt()) : null;
        if (job == null) {
            reply.addProperty("ReportId", NIL);
            return json(reply);
        }
        String reportId = UUID.randomUUID().toString();
        reports.put(reportId, body);
        job.addProperty("ReportId", reportId);
        job.addProperty("dateLastReport", now());
        if (body.has("InstallationStatus")) {
            job.add("InstallationStatus", body.get("InstallationStatus"));
        }
        if (body.has("MaintenanceItems")) {
            reply.add("MaintenanceItems", storeItems(job, body.getAsJsonArray("MaintenanceItems")));
        }
        reply.addProperty("ReportId", reportId);
        return json(reply);
    }

    private Reply postMaintenanceItems(JsonObject body) {
        if (user(body.getAsJsonObject("Credentials")) == null) {
            return UNAUTHORIZED;
        }
        JsonObject job = body.has("JobId") ? job(body.get("JobId").getAsInt()) : null;
        if (job == null) {
            return error(404, "Job not found");
        }
        JsonObject reply = body.deepCopy();
        reply.remove("Credentials");
        reply.add("MaintenanceItems", storeItems(job, body.has("MaintenanceItems") ? body.getAsJsonArray("MaintenanceItems") : new JsonArray()));
        return json(reply);
    }

    /** The posted list becomes the job's items; an item without a MaintenanceId gets the next one. */
    private JsonArray storeItems(JsonObject job, JsonArray posted) {
        int jobId = job.get("JobId").getAsInt();
        JsonArray stored = new JsonArray();
        for (JsonElement e : posted) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (!item.has("MaintenanceId") || item.get("MaintenanceId").getAsInt() <= 0) {
                item.addProperty("MaintenanceId", ++lastMaintenanceId);
            }
            item.addProperty("JobId", jobId);
            stored.add(item);
        }
        maintenanceItems.put(jobId, stored);
        return stored;
    }

    /** Multipart upload: an "image" file part and text parts reportId and personId. */
    private Reply photo(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(contentType));
        if (!m.find()) {
            return error(400, "Not multipart/form-data");
        }
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] image = null;
        String fileName = null;
        // Prefixing CRLF lets the first boundary be found like the others.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= all.length && all[at + delimiter.length] != '-') {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(all, delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) {
                return error(400, "Broken multipart body");
            }
            String headers = new String(all, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(all, headersEnd + 4, next);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                return error(400, "Part without a name");
            } else if (name.group(1).equals("image")) {
                image = content;
                fileName = file.find() ? file.group(1) : null;
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        String reportId = String.valueOf(fields.get("reportId")).toLowerCase();
        if (!reports.containsKey(reportId)) {
            return error(400, "Unknown report " + fields.get("reportId"));
        }
        if (image == null || image.length == 0) {
            return error(400, "No image part");
        }
        Matcher category = CATEGORY_IN_NAME.matcher(String.valueOf(fileName));
        List<Photo> list = photos.computeIfAbsent(reportId, k -> new CopyOnWriteArrayList<>());
        list.add(new Photo(image, category.find() ? category.group(1) : null, fields));
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", true);
        reply.addProperty("ReportId", reportId);
        reply.addProperty("PhotoCount", list.size());
        return json(reply);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The server's documents, each carrying back the device's version and file name for it. */
    private Reply documentVersionCheck(JsonObject body) {
        if (user(body.getAsJsonObject("Credentials")) == null) {
            return UNAUTHORIZED;
        }
        JsonArray device = body.has("DocumentVersions") && body.get("DocumentVersions").isJsonArray()
                ? body.getAsJsonArray("DocumentVersions") : new JsonArray();
        JsonArray documents = new JsonArray();
        for (JsonObject doc : list("documents")) {
            JsonObject version = new JsonObject();
            for (String key : List.of("Descr", "FileName", "VersionNumber", "BrandId")) {
                version.add(key, doc.get(key));
            }
            version.addProperty("fileSize", (str(doc, "Content").getBytes(StandardCharsets.UTF_8).length + 1023) / 1024);
            String current = null;
            for (JsonElement e : device) {
                JsonObject mine = e.getAsJsonObject();
                if (Objects.equals(str(mine, "BrandId"), str(doc, "BrandId"))
                        && (Objects.equals(str(mine, "Descr"), str(doc, "Descr")) || Objects.equals(str(mine, "FileName"), str(doc, "FileName")))) {
                    current = str(mine, "CurrentVersionNumber");
                    version.addProperty("CurrentVersionNumber", current);
                    version.addProperty("DeviceFileName", str(mine, "DeviceFileName"));
                }
            }
            version.addProperty("RequiresUpdate", current == null || number(str(doc, "VersionNumber")) > number(current));
            documents.add(version);
        }
        JsonObject reply = new JsonObject();
        reply.add("DocumentVersions", documents);
        return json(reply);
    }

    private Reply downloadDocument(JsonObject body) {
        if (user(body.getAsJsonObject("Credentials")) == null) {
            return UNAUTHORIZED;
        }
        for (JsonObject doc : list("documents")) {
            if (Objects.equals(str(doc, "FileName"), str(body, "FileName"))
                    && Objects.equals(str(doc, "VersionNumber"), str(body, "VersionNumber"))
                    && Objects.equals(str(doc, "BrandId"), str(body, "BrandId"))) {
                return file(str(doc, "Content").getBytes(StandardCharsets.UTF_8));
            }
        }
        return error(404, "No such document");
    }

    private Reply downloadLeadDocument(JsonObject request) {
        if (user(request.getAsJsonObject("Credentials")) == null) {
            return UNAUTHORIZED;
        }
        JsonObject job = job(request.get("jobId").getAsInt());
        JsonObject documents = job == null ? null : job.getAsJsonObject("LeadDocuments");
        String content = str(documents, String.valueOf(str(request, "documentName")));
        return content == null ? error(404, "No such lead document") : file(content.getBytes(StandardCharsets.UTF_8));
    }

    private Reply configuration(JsonObject request) {
        JsonObject reply = new JsonObject();
        JsonArray rows = new JsonArray();
        JsonObject workstation = find("workstations", "WorkstationId", str(request, "WorkstationId"));
        String problem = user(request.getAsJsonObject("Credentials")) == null ? "Invalid credentials"
                : workstation == null ? "No configuration for workstation " + str(request, "WorkstationId") : null;
        if (problem == null) {
            for (JsonElement e : workstation.getAsJsonArray("Configuration")) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.add("WorkstationId", workstation.get("WorkstationId"));
                rows.add(row);
            }
        }
        reply.addProperty("Status", problem == null ? 1 : 0);
        reply.add("ErrorMessages", strings(problem == null ? List.of() : List.of(problem)));
        reply.add("ConfigurationList", rows);
        return json(reply);
    }

    /**
     * ModeScan true adds the parcel to the group: 15 unknown barcode, 30 already in the group, 5 bound
     * for another state than the workstation's, 6 a status the chosen action does not take (5 and 6
     * are still added: the app asks the user). ModeScan false removes it: 20. 10 and 40 for a user
     * who is not authenticated or has no maintenance role.
     */
    private Reply scan(JsonObject request) {
        String barcode = str(request, "Barcode");
        String groupId = str(request, "GroupId");
        JsonObject reply = new JsonObject();
        reply.addProperty("Key", str(request, "Key"));
        reply.addProperty("Barcode", barcode);
        reply.addProperty("GroupId", groupId);
        JsonObject user = user(request.getAsJsonObject("Credentials"));
        if (user == null) {
            return scanReply(reply, 10, false, "User not authenticated", "");
        }
        if (!user.getAsJsonArray("Roles").contains(new JsonPrimitive("ROLE_MAINTENANCE"))) {
            return scanReply(reply, 40, false, "User " + str(user, "UserName") + " may not scan parcels", "");
        }
        JsonObject parcel = find("parcels", "Barcode", barcode);
        List<String> group = openGroups.get(groupId);
        if (parcel != null) {
            for (String key : List.of("Reference", "ParcelNumber", "GroupCount")) {
                reply.add(key, parcel.get(key));
            }
            reply.addProperty("GroupDate", groupDates.get(groupId));
        }
        if (!request.get("ModeScan").getAsBoolean()) {
            if (group == null || !group.remove(barcode)) {
                return scanReply(reply, 15, false, barcode + " is not in this batch", "");
            }
            return scanReply(reply, 20, true, barcode + " removed from the batch", "");
        }
        if (parcel == null) {
            return scanReply(reply, 15, false, "Unknown barcode " + barcode, "");
        }
        if (group != null && group.contains(barcode)) {
            return scanReply(reply, 30, false, barcode + " is already in this batch", "");
        }
        JsonObject job = find("jobs", "JobReferenceNumber", str(parcel, "Reference"));
        String message2 = job == null ? "" : str(job, "CustomerFullName");
        int code = 0;
        JsonObject workstation = find("workstations", "WorkstationId", str(request, "WorkstationId"));
        JsonObject action = configurationRow(str(request, "ActionId"));
        int takes = action == null || !action.has("StatusId") ? 0 : action.get("StatusId").getAsInt();
        if (workstation != null && !str(workstation, "State").equals(str(parcel, "State"))) {
            code = 5;
            message2 = "Going to " + str(parcel, "State");
        } else if (takes != 0 && takes != parcel.get("StatusId").getAsInt()) {
            code = 6;
            message2 = "Cannot take: " + str(action, "Value");
        }
        if (group == null) {
            group = new CopyOnWriteArrayList<>();
            openGroups.put(groupId, group);
            groupDates.put(groupId, now());
            reply.addProperty("GroupDate", groupDates.get(groupId));
        }
        group.add(barcode);
        return scanReply(reply, code, true, barcode, message2);
    }

    private static Reply scanReply(JsonObject reply, int errorCode, boolean success, String message1, String message2) {
        reply.addProperty("ErrorCode", errorCode);
        reply.addProperty("Success", success);
        reply.addProperty("Status", success ? "OK" : "Error");
        reply.addProperty("Message1", message1);
        reply.addProperty("Message2", message2);
        reply.addProperty("FullMessage", (message1 + " " + message2).trim());
        return json(reply);
    }

    /** Closes the group: its parcels take the action's new status (Action2); Cancel drops the scans instead. */
    private Reply closeGroup(JsonObject request) {
        if (user(request.getAsJsonObject("Credentials")) == null) {
            return UNAUTHORIZED;
        }
        String groupId = str(request, "GroupId");
        boolean cancel = request.has("Cancel") && request.get("Cancel").getAsBoolean();
        List<String> scans = openGroups.remove(groupId);
        groupDates.remove(groupId);
        int newStatus = number(str(request, "Action2"));
        int affected = 0;
        if (scans != null && !cancel) {
            for (String barcode : scans) {
                if (newStatus > 0) {
                    find("parcels", "Barcode", barcode).addProperty("StatusId", newStatus);
                }
                affected++;
            }
        }
        closedGroups.put(groupId, cancel);
        JsonObject reply = new JsonObject();
        reply.addProperty("Affected", affected);
        return json(reply);
    }
}
