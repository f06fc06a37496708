/*
 * Stand-in for the in-house SDK's ad server: a plain loopback HTTP/1.1 server, not the real ad
 * service (an ad service is not rebuilt). It answers the SDK's calls from
 * the placements its caller registers, builds each answer (response JSON, page HTML, VAST XML and
 * assets) from those, and records every call so that a test can read what was sent. It is a raw
 * socket server, because com.sun.net.httpserver can't set the reason phrase that the SDK reads on a
 * 400 ("HTTP/1.1 400 Wrong placement" -> WrongPlacementId). Plain Java 17, no dependencies.
 *
 * API:
 *   AdServer server = new AdServer().start();    // 127.0.0.1, ephemeral port; start(port) for a given one
 *   server.url()        "http://127.0.0.1:<port>"; the SDK's host (system property teltelin.host)
 *   server.reportUrl()  url() + "/v1/report"; the error-report URL (system property teltelin.report.url)
 *   Placement p = server.survey("placementA", rewardValue, rewardName, surveyPrice); // rewarded survey
 *   server.vast("placementB", rewardValue, rewardName)        // rewarded VAST video, skippable
 *         .skippable(false).htmlCompanion()                    //   options; or .vastXml(xml) for a given document
 *   server.offerwall("placementC");                            // offerwall
 *   server.status("placementD", 406);                          // answers that status (204, 400, 406, 429, 500 ...)
 *   p.status(500); p.drop("content");                          // any placement: other status, a response key left out
 *   server.calls() / server.calls("/v2/device/set/")           // recorded calls (method, path, json, body)
 *   server.close();
 * Endpoints: GET /v2/device/register/false?json=..&dontencrypt=true[&sig=..] -> 200 + response JSON from the
 * placement under json's placement_key (its offerwall flag must match the placement's kind), else
 * "400 Wrong placement"; POST /v2/device/set/...?json=.. -> 200; POST /v1/report -> 200;
 * GET /assets/<key>/logo.png (asset), /media/<key>.mp4 (VAST MediaFile), /track/<key>/<event> (pings) -> 200.
 * Anything else -> 404. response_type codes: ResponseType SURVEY, OFFERWALL, VAST.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class AdServer implements AutoCloseable {
    /** ResponseType.code of SURVEY, OFFERWALL and VAST (video) in com.teltelin.internal.Result. */
    public static final String SURVEY = "survey", OFFERWALL = "offerwall", VAST = "vast";
    /** FileType.code of IMAGE in com.teltelin.internal. */
    public static final int FILE_TYPE_IMAGE = 1;

    /** One recorded call: method, path (no query), the decoded json= parameter (or null) and the body. */
    public static final class Call {
        public final String method, path, json, body;
        Call(String method, String path, String json, String body) {
            this.method = method; this.path = path; this.json = json; this.body = body;
        }
        /** A top-level string, number or boolean of json (or of body when there is no json), as text. */
        public String field(String key) { return jsonField(json != null ? json : body, key); }
        @Override public String toString() { return method + " " + path + (json != null ? " json=" + json : "") + (body.isEmpty() ? "" : " body=" + body); }
    }

    /** A registered placement: what the register call answers for its key. */
    public static final class Placement {
        final String key, type;
        int status = 200, rewardValue, surveyPrice;
        String rewardName, vastXml;
        boolean skippable = true, htmlCompanion;
        final Set<String> dropped = new HashSet<>();
        Placement(String key, String type) { this.key = key; this.type = type; }
        public Placement status(int code) { status = code; return this; }
        public Placement drop(String responseKey) { dropped.add(responseKey); return this; }
        public Placement skippable(boolean b) { skippable = b; return this; }
        public Placement htmlCompanion() { htmlCompanion = true; return this; }
        public Placement vastXml(String xml) { vastXml = xml; return this; }
    }

    private final Map<String, Placement> placements = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    public AdServer start() throws IOException { return start(0); }

    public AdServer start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "AdServer-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) { /* closed */ }
            }
        }, "AdServer");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public String url() { return "http://127.0.0.1:" + server.getLocalPort(); }
    public String reportUrl() { return url() + "/v1/report"; }

    public Placement survey(String key, int rewardValue, String rewardName, int surveyPrice) {
        Placement p = put(new Placement(key, SURVEY));
        p.rewardValue = rewardValue; p.rewardName = rewardName; p.surveyPrice = surveyPrice;
        return p;
    }

    public Placement vast(String key, int rewardValue, String rewardName) {
        Placement p = put(new Placement(key, VAST));
        p.rewardValue = rewardValue; p.rewardName = rewardName;
        return p;
    }

    public Placement offerwall(String key) { return put(new Placement(key, OFFERWALL)); }
    public Placement status(String key, int code) { return put(new Placement(key, SURVEY)).status(code); }
    public List<Call> calls() { return new ArrayList<>(calls); }

    public List<Call> calls(String pathPrefix) {
        List<Call> out = new ArrayList<>();
        for (Call c : calls) if (c.path.startsWith(pathPrefix)) out.add(c);
        return out;
    }

    @Override public void close() throws IOException { if (server != null) server.close(); }

    private Placement put(Placement p) { placements.put(p.key, p); return p; }

    private void serve(Socket socket) {
        try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            String target = requestLine[1], path = target.split("\\?", 2)[0];
            Map<String, String> query = new LinkedHashMap<>();
            if (target.contains("?")) for (String pair : target.split("\\?", 2)[1].split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            calls.add(new Call(requestLine[0], path, query.get("json"), body));
            respond(out, requestLine[0], path, query.get("json"));
        } catch (Exception e) { /* the connection is dropped */ }
    }

    private void respond(OutputStream out, String method, String path, String json) throws IOException {
        String[] parts = path.split("/");
        if (method.equals("GET") && path.equals("/v2/device/register/false") && json != null) {
            Placement p = placements.get(String.valueOf(jsonField(json, "placement_key")));
            if (p != null && p.status != 200) {
                send(out, p.status, reason(p.status), "text/plain", new byte[0]);
            } else if (p == null || "true".equals(jsonField(json, "offerwall")) != p.type.equals(OFFERWALL)) {
                send(out, 400, "Wrong placement", "text/plain", new byte[0]);
            } else {
                send(out, 200, "OK", "application/json", toJson(response(p)).getBytes(StandardCharsets.UTF_8));
            }
        } else if ((method.equals("POST") && (path.startsWith("/v2/device/set/") || path.equals("/v1/report")))
                || (method.equals("GET") && path.startsWith("/track/"))) {
            send(out, 200, "OK", "text/plain", new byte[0]);
        } else if (method.equals("GET") && parts.length == 4 && parts[1].equals("assets") && parts[3].equals("logo.png")) {
            send(out, 200, "OK", "image/png", png(0xFF3366CC));
        } else if (method.equals("GET") && parts.length == 3 && parts[1].equals("media")) {
            send(out, 200, "OK", "video/mp4", ("stand-in media " + parts[2]).getBytes(StandardCharsets.UTF_8));
        } else {
            send(out, 404, "Not Found", "text/plain", new byte[0]);
        }
    }

    private Map<String, Object> response(Placement p) {
        String seg = URLEncoder.encode(p.key, StandardCharsets.UTF_8), logo = "/standin/" + seg + "/logo.png";
        Map<String, Object> asset = new LinkedHashMap<>();
        asset.put("cache_path", logo);
        asset.put("url_path", url() + "/assets/" + seg + "/logo.png");
        asset.put("file_type", FILE_TYPE_IMAGE);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("response_type", p.type);
        r.put("content", p.type.equals(VAST) ? playerPage(p, seg) : page(p, logo.substring(1)));
        r.put("s_id", "s-" + p.key);
        r.put("mobile_data", toJson(Map.of("placement", p.key)));
        r.put("assets", List.of(asset));
        r.put("background_color", "#FFFFFFFF");
        r.put("short_survey", false);
        r.put("video_color", "#FF000000");
        r.put("has_accepted_terms", true);
        r.put("med_top_view_logo", logo);
        r.put("error_html", "<html><body><p>This survey is not available.</p></body></html>");
        if (!p.type.equals(OFFERWALL)) {
            r.put("reward_name", p.rewardName);
            r.put("reward_value", p.rewardValue);
        }
        if (p.type.equals(SURVEY)) r.put("survey_price", p.surveyPrice);
        if (p.type.equals(VAST)) r.put("vast", p.vastXml != null ? p.vastXml : vast(p, seg));
        r.keySet().removeAll(p.dropped);
        return r;
    }

    /** Survey / offerwall page: tells the SDK it is loaded; its buttons call the Native bridge. */
    private String page(Placement p, String logo) {
        boolean survey = p.type.equals(SURVEY);
        Map<String, Object> done = new LinkedHashMap<>();
        done.put("survey_price", p.surveyPrice);
        done.put("reward_name", p.rewardName);
        done.put("reward_value", p.rewardValue);
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<img src=\"" + html(logo) + "\" alt=\"\"><h1>" + (survey ? "Survey " : "Offers ") + html(p.key) + "</h1>"
                + (survey ? "<p>" + p.rewardValue + " " + html(p.rewardName) + "</p>"
                + "<button onclick=\"Native.setSurveyCompleted(JSON.stringify(done))\">Complete</button>"
                + "<button onclick=\"Native.userRejectedSurvey()\">No thanks</button>" : "")
                + "<button onclick=\"Native.close()\">Close</button><script>" + (survey ? "var done = " + toJson(done) + ";" : "")
                + "Native.sendToServer('v2/device/set/" + (survey ? "survey" : "session") + "/received', "
                + toJson(toJson(Map.of("s_id", "s-" + p.key))) + ", false);Native.webViewLoaded();</script></body></html>";
    }

    /** VAST player page: a timed stand-in for the video with a global player; reports over vast:// URLs. */
    private String playerPage(Placement p, String seg) {
        return "<!DOCTYPE html><html><body style=\"margin:0;background:#000;color:#fff\"><p id=\"t\">"
                + html(p.key) + "</p><script>var T = '" + url() + "/track/" + seg + "/', left = 15, timer = null;"
                + "function go(e) { location.href = 'vast://' + e; }"
                + "function ping(e) { new Image().src = T + e; }"
                + "function tick() { left--; document.getElementById('t').textContent = left;"
                + " if (left == 11) ping('firstQuartile'); if (left == 8) ping('midpoint'); if (left == 4) ping('thirdQuartile');"
                + " if (left <= 0) { clearInterval(timer); ping('complete'); go('complete'); } }"
                + "var player = { muted: function (b) { ping(b ? 'mute' : 'unmute'); },"
                + " play: function () { if (timer) return; if (left == 15) { ping('impression'); ping('start'); go('start'); }"
                + " timer = setInterval(tick, 1000); },"
                + " pause: function () { clearInterval(timer); timer = null; ping('pause'); } };"
                + "window.onload = function () { go('ready'); };</script></body></html>";
    }

    private String vast(Placement p, String seg) {
        String t = url() + "/track/" + seg + "/";
        StringBuilder linear = new StringBuilder();
        for (String e : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "mute", "unmute", "pause"}) {
            linear.append("<Tracking event=\"").append(e).append("\"><![CDATA[").append(t).append(e).append("]]></Tracking>");
        }
        String resource = p.htmlCompanion
                ? "<HTMLResource><![CDATA[<html><body><img src=\"" + url() + "/assets/" + seg + "/logo.png\"></body></html>]]></HTMLResource>"
                : "<StaticResource creativeType=\"image/png\">\n    <![CDATA[" + url() + "/assets/" + seg + "/logo.png]]></StaticResource>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"ad-" + html(p.key) + "\"><InLine>"
                + "<AdSystem>standin</AdSystem><AdTitle>" + html(p.key) + "</AdTitle>"
                + "<Impression><![CDATA[" + t + "impression]]></Impression><Creatives><Creative>"
                + "<Linear" + (p.skippable ? " skipoffset=\"00:00:05\"" : "") + "><Duration>00:00:15</Duration>"
                + "<TrackingEvents>" + linear + "</TrackingEvents><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"720\"><![CDATA["
                + url() + "/media/" + seg + ".mp4]]></MediaFile></MediaFiles></Linear></Creative><Creative><CompanionAds>"
                + "<Companion width=\"320\" height=\"480\">" + resource + "<TrackingEvents><Tracking event=\"creativeView\"><![CDATA["
                + t + "creativeView]]></Tracking></TrackingEvents><CompanionClickThrough><![CDATA[" + t + "click]]>"
                + "</CompanionClickThrough></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static void send(OutputStream out, int code, String reason, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + (code == 204 ? 0 : body.length) + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (code != 204) out.write(body);
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 406: return "Not Acceptable";
            case 408: return "Request Timeout";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            default: return "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** A top-level string (unescaped), number or boolean value of a JSON object, or null. */
    static String jsonField(String json, String key) {
        if (json == null) return null;
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.+]+))").matcher(json);
        if (!m.find()) return null;
        if (m.group(2) != null) return m.group(2);
        StringBuilder s = new StringBuilder();
        String v = m.group(1);
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c != '\\') { s.append(c); continue; }
            c = v.charAt(++i);
            if (c == 'u') { s.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16)); i += 4; }
            else s.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
        }
        return s.toString();
    }

    private static String toJson(Object v) {
        if (v instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                s.append(s.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return s.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object o : (List<?>) v) s.append(s.length() > 1 ? "," : "").append(toJson(o));
            return s.append(']').toString();
        }
        if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        StringBuilder s = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\' || c == '/') s.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        return s.append('"').toString();
    }

    private static String html(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A 16x16 PNG of one solid ARGB colour. */
    private static byte[] png(int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(argb >> 16); raw.write(argb >> 8); raw.write(argb); raw.write(argb >>> 24);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 6, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        crc.update(t);
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
