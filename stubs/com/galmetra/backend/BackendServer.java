// Stand-in for the app's backend server (not part of this repository): see README.md, "Stand-ins".
// A small HTTP server on the JDK's com.sun.net.httpserver that serves the endpoints the app's API interfaces
// declare, answering the app's envelope {bizResult, msg, isSuccessful}. Its state lives in memory, seeded from
// backend-seed.json beside this file: what is written is read back, and an id that is not found answers a failed
// envelope. Paths under h5/ answer a plain page, and those that end in .png a plain grey picture. Run by hand:
// BackendServer [port] (default 8360).
package com.galmetra.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private JsonObject data;
    private int playAuthsIssued;

    /** One endpoint: answers the call's bizResult, or throws Failure for a failed envelope. */
    interface Route {
        Object handle(Call call) throws Failure;
    }

    /** A refused call: its message becomes the envelope's msg. */
    static class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    /** The request: query and form or JSON body parameters, and the raw body. */
    static class Call {
        final Map<String, String> params = new HashMap<>();
        JsonObject json = new JsonObject();
        byte[] body;

        String param(String name) throws Failure {
            String value = params.get(name);
            if (value == null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement element = json.get(name);
                value = element.isJsonPrimitive() ? element.getAsString() : element.toString();
            }
            if (value == null || value.isEmpty()) {
                throw new Failure("缺少参数 " + name);
            }
            return value;
        }
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        reset();
        server.createContext("/", this::serve);
        addRoutes();
        server.start();
    }

    /** Starts a server on [port] (0 for a free one). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println("backend stand-in at " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets what was written: the state is the seed again, its "{base}" URLs on this server. */
    public synchronized void reset() throws IOException {
        playAuthsIssued = 0;
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-seed.json")) {
            String seed = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", baseUrl());
            data = JsonParser.parseString(seed).getAsJsonObject();
        }
    }

    /** The current state, as the endpoints keep it. */
    public synchronized JsonObject data() {
        return data;
    }

    private void addRoutes() {
        addMineRoutes();
        addElsRoutes();
        addExamRoutes();
        addCommunityRoutes();
        // Pages' bridge calls.
        routes.put("POST activity/completed", call -> {
            JsonObject activity = find("activities", "activityId", call.param("activityId"));
            boolean first = !activity.get("completed").getAsBoolean();
            activity.addProperty("completed", true);
            JsonObject reply = new JsonObject();
            reply.addProperty("activityId", activity.get("activityId").getAsString());
            reply.addProperty("cardIssued", first);
            return reply;
        });
        routes.put("POST vote/publish", call -> {
            JsonObject options = find("votes", "voteId", call.param("voteId")).getAsJsonObject("options");
            String option = call.param("optionId");
            if (!options.has(option)) {
                throw new Failure("选项不存在");
            }
            options.addProperty(option, options.get(option).getAsInt() + 1);
            return options;
        });
    }

    private void addElsRoutes() {
        routes.put("POST els/studyLog", call -> {
            list("studyLogs").add(call.json);
            return true;
        });
        routes.put("GET els/chapters", call -> course(call).get("chapters"));
        routes.put("GET els/records", call -> course(call).get("records"));
        routes.put("GET els/playAuth", call -> {
            for (JsonElement course : list("courses")) {
                JsonObject auths = course.getAsJsonObject().getAsJsonObject("playAuths");
                if (auths.has(call.param("resourceRelId"))) {
                    JsonObject auth = auths.getAsJsonObject(call.param("resourceRelId")).deepCopy();
                    if (auth.has("playAuth")) {
                        // Each request issues a fresh play auth: the seeded one numbered in the order issued.
                        auth.addProperty("playAuth", auth.get("playAuth").getAsString() + "-" + ++playAuthsIssued);
                    }
                    return auth;
                }
            }
            throw new Failure("资源不存在");
        });
        routes.put("POST els/record", call -> {
            JsonArray records = course(call).getAsJsonArray("records");
            JsonObject record;
            try {
                record = find(records, "resourceId", call.param("resourceId"));
            } catch (Failure notYet) {
                record = new JsonObject();
                record.addProperty("recordId", "rec" + UUID.randomUUID());
                record.addProperty("resourceId", call.param("resourceId"));
                record.addProperty("confirmFinish", 0);
                record.addProperty("currentStudyTime", 0);
                records.add(record);
            }
            String kind = call.param("kind");
            record.addProperty("lastKind", kind);
            record.addProperty("currentPosition", Long.parseLong(call.param("currentPosition")));
            record.addProperty("currentStudyTime", record.get("currentStudyTime").getAsLong() + Long.parseLong(call.param("recordTime")));
            record.addProperty("lastStudyTime", System.currentTimeMillis());
            if ("finished".equals(kind)) {
                record.addProperty("confirmFinish", 1);
            }
            return record.get("recordId");
        });
        routes.put("POST els/heartbeat", call -> {
            JsonObject course = course(call);
            course.addProperty("heartbeats", course.get("heartbeats").getAsInt() + 1);
            return true;
        });
    }

    private void addExamRoutes() {
        routes.put("GET exam/detail", call -> exam(call));
        routes.put("GET exam/paperView", call -> exam(call).get("paper"));
        routes.put("POST exam/sendCode", call -> {
            // The code is only stored on the exam for enterPaper to compare and is delivered
            // nowhere, so a test reads it back through data().
            exam(call).addProperty("sentCode", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
            return true;
        });
        routes.put("POST exam/enterPaper", call -> {
            JsonObject exam = exam(call);
            if (exam.get("needValidate").getAsBoolean()
                    && !(exam.has("sentCode") && exam.get("sentCode").getAsString().equals(call.params.get("confirmCode")))) {
                throw new Failure("验证码错误");
            }
            return exam.get("paper");
        });
        routes.put("GET exam/rank", call -> exam(call).get("rank"));
    }

    private JsonObject exam(Call call) throws Failure {
        return find("exams", "examId", call.param("examId"));
    }

    private JsonObject course(Call call) throws Failure {
        return find("courses", "courseId", call.param("courseId"));
    }

    private void addMineRoutes() {
        routes.put("GET user/baseInfo", call -> data.get("user"));
        routes.put("GET user/statistics", call -> find("userStatistics", "userId", call.param("userId")));
        routes.put("GET sign/load", call -> {
            JsonObject sign = data.getAsJsonObject("sign");
            JsonObject state = new JsonObject();
            state.addProperty("haveSign", LocalDate.now().toString().equals(sign.get("lastSignDate").getAsString()));
            state.add("signCount", sign.get("signCount"));
            return state;
        });
        routes.put("POST sign/save", call -> {
            JsonObject sign = data.getAsJsonObject("sign");
            String today = LocalDate.now().toString();
            JsonObject card = new JsonObject();
            card.addProperty("haveSign", today.equals(sign.get("lastSignDate").getAsString()));
            if (!card.get("haveSign").getAsBoolean()) {
                sign.addProperty("lastSignDate", today);
                sign.addProperty("signCount", sign.get("signCount").getAsInt() + 1);
            }
            JsonArray aphorisms = sign.getAsJsonArray("aphorisms");
            JsonObject aphorism = aphorisms.get(sign.get("signCount").getAsInt() % aphorisms.size()).getAsJsonObject();
            card.addProperty("signImagePath", baseUrl() + "h5/signImage");
            card.addProperty("signDate", System.currentTimeMillis());
            card.addProperty("signDay", LocalDate.now().getDayOfWeek().getValue() % 7);
            card.add("signCount", sign.get("signCount"));
            card.add("aphorism", aphorism.get("text"));
            card.add("aphorismAuthor", aphorism.get("author"));
            return card;
        });
        routes.put("GET service/adaptedLink", call -> baseUrl() + "h5/onlineService");
        routes.put("GET group/ssoList", call -> data.get("groups"));
        routes.put("POST file/upload", call -> {
            if (call.body.length == 0) {
                throw new Failure("文件为空");
            }
            String key = call.param("dir") + "/" + UUID.randomUUID();
            // Only the upload's byte count is kept under the new key and the bytes are dropped,
            // although FileApiService describes a store of the file's bytes; nothing here can read
            // an upload back.
            data.getAsJsonObject("files").addProperty(key, call.body.length);
            return key;
        });
        routes.put("POST face/save", call -> {
            String key = call.param("faceImageKey");
            if (!data.getAsJsonObject("files").has(key)) {
                throw new Failure("人脸图片不存在");
            }
            JsonObject user = data.getAsJsonObject("user");
            user.addProperty("faceSupplier", call.param("faceSupplier"));
            user.addProperty("faceImageKey", key);
            return true;
        });
        routes.put("POST event/statistics", call -> {
            data.getAsJsonArray("events").add(call.json);
            return true;
        });
        routes.put("GET collection/list", call -> {
            JsonArray kind = new JsonArray();
            String type = call.param("type");
            for (JsonElement item : list("collections")) {
                if (type.equals(item.getAsJsonObject().get("type").getAsString())) {
                    kind.add(item);
                }
            }
            return kind;
        });
        routes.put("POST collection/cancel", call -> list("collections").remove(find("collections", "collectionId", call.param("collectionId"))));
        routes.put("GET community/myPosts", call -> mine(false));
        routes.put("GET community/myReplies", call -> mine(true));
    }

    private void addCommunityRoutes() {
        routes.put("POST community/delete", call -> list("posts").remove(own(find("posts", "messageId", call.param("messageId")))));
        routes.put("POST community/agree", call -> {
            JsonObject post = find("posts", "messageId", call.param("messageId"));
            JsonArray agrees = post.getAsJsonArray("imColleagueAgreeList");
            String userId = user().get("userId").getAsString();
            agrees.asList().removeIf(agree -> userId.equals(agree.getAsJsonObject().get("userId").getAsString()));
            boolean agree = "AGREE".equals(call.param("optType"));
            if (agree) {
                agrees.add(byMe(new JsonObject()));
            }
            post.addProperty("myAgree", agree);
            return true;
        });
        routes.put("POST community/comment", call -> {
            JsonObject post = find("posts", "messageId", call.param("messageId"));
            JsonObject comment = byMe(new JsonObject());
            comment.addProperty("commentId", "k" + UUID.randomUUID());
            comment.addProperty("messageId", post.get("messageId").getAsString());
            comment.addProperty("content", call.param("content"));
            comment.addProperty("createTime", System.currentTimeMillis());
            String replyTo = call.params.get("replyCommentId");
            if (replyTo != null) {
                comment.add("replyNickName", find(post.getAsJsonArray("imColleagueCommentList"), "commentId", replyTo).get("nickName"));
            }
            post.getAsJsonArray("imColleagueCommentList").add(comment);
            return comment;
        });
        routes.put("POST community/comment/delete", call -> {
            String commentId = call.param("commentId");
            for (JsonElement post : list("posts")) {
                JsonArray comments = post.getAsJsonObject().getAsJsonArray("imColleagueCommentList");
                for (JsonElement comment : comments) {
                    if (commentId.equals(comment.getAsJsonObject().get("commentId").getAsString())) {
                        return comments.remove(own(comment.getAsJsonObject()));
                    }
                }
            }
            throw new Failure("评论不存在");
        });
        routes.put("POST community/reward", call -> {
            JsonObject post = find("posts", "messageId", call.param("messageId"));
            int amount = Integer.parseInt(call.param("amount"));
            JsonObject statistics = find("userStatistics", "userId", user().get("userId").getAsString());
            int balance = statistics.get("coinAmount").getAsInt();
            if (amount <= 0 || amount > balance) {
                throw new Failure("赞币不足");
            }
            statistics.addProperty("coinAmount", balance - amount);
            JsonObject reward = byMe(new JsonObject());
            reward.addProperty("amount", amount);
            reward.addProperty("createTime", System.currentTimeMillis());
            JsonArray rewards = post.getAsJsonArray("rewards");
            rewards.add(reward);
            post.addProperty("tipAmount", post.get("tipAmount").getAsInt() + amount);
            post.addProperty("persons", rewards.asList().stream().map(r -> r.getAsJsonObject().get("userId")).distinct().count());
            JsonObject result = new JsonObject();
            result.add("rewardCount", post.get("persons"));
            return result;
        });
        routes.put("GET community/rewards", call -> find("posts", "messageId", call.param("messageId")).get("rewards"));
    }

    private JsonObject user() {
        return data.getAsJsonObject("user");
    }

    /** [item] stamped with the signed-in user's id and nickname. */
    private JsonObject byMe(JsonObject item) {
        item.add("userId", user().get("userId"));
        item.add("nickName", user().get("nickName"));
        return item;
    }

    /** [item] when the signed-in user wrote it; a Failure otherwise. */
    private JsonObject own(JsonObject item) throws Failure {
        if (!user().get("userId").equals(item.get("userId"))) {
            throw new Failure("只能删除自己发布的内容");
        }
        return item;
    }

    /** The signed-in user's posts, or their comments on any post, newest first as stored. */
    private JsonArray mine(boolean replies) {
        String userId = data.getAsJsonObject("user").get("userId").getAsString();
        JsonArray items = new JsonArray();
        for (JsonElement element : list("posts")) {
            JsonObject post = element.getAsJsonObject();
            for (JsonElement item : replies ? post.getAsJsonArray("imColleagueCommentList") : singleton(post)) {
                if (userId.equals(item.getAsJsonObject().get("userId").getAsString())) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private static JsonArray singleton(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    /** The element of the seeded list [list] whose [key] is [id]; a Failure when there is none. */
    JsonObject find(String list, String key, String id) throws Failure {
        return find(data.getAsJsonArray(list), key, id);
    }

    static JsonObject find(JsonArray list, String key, String id) throws Failure {
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (id.equals(item.get(key).getAsString())) {
                return item;
            }
        }
        throw new Failure("数据不存在: " + id);
    }

    JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Call call = new Call();
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        call.body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") && call.body.length > 0) {
            JsonElement json = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8));
            call.json = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(new String(call.body, StandardCharsets.UTF_8), call.params);
        }
        if (path.startsWith("h5/") && path.endsWith(".png")) {
            BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D canvas = picture.createGraphics();
            canvas.setColor(Color.LIGHT_GRAY);
            canvas.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        if (path.startsWith("h5/")) {
            send(exchange, 200, "text/html", "<html><head><title>" + path + "</title></head><body>" + path + "</body></html>");
            return;
        }
        Route route = routes.get(exchange.getRequestMethod() + " " + path);
        if (route == null) {
            send(exchange, 404, "text/plain", "no endpoint " + path);
            return;
        }
        JsonObject envelope = new JsonObject();
        try {
            envelope.add("bizResult", GSON.toJsonTree(route.handle(call)));
            envelope.addProperty("isSuccessful", true);
        } catch (Failure failure) {
            envelope.addProperty("msg", failure.getMessage());
            envelope.addProperty("isSuccessful", false);
        }
        send(exchange, 200, "application/json", envelope.toString());
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
