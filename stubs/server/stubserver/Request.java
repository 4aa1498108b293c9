package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One parsed request: path, params (query + form body + multipart text fields) and multipart file parts. */
public class Request {
    public final String method, path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Multipart file field name -> the part's filename (UTF-8). */
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    /** Request headers by lower-case name (first value). */
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Request(String method, String path) { this.method = method; this.path = path; }

    /** Last path segment, e.g. "loginAction.do". */
    public String action() { return path.substring(path.lastIndexOf('/') + 1); }

    /** The param, or "" when absent. */
    public String param(String name) { return params.getOrDefault(name, ""); }

    static Request parse(HttpExchange ex) throws Exception {
        Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath());
        r.parseForm(ex.getRequestURI().getRawQuery());
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) r.parseMultipart(body, type);
        else if (body.length > 0) r.parseForm(new String(body, StandardCharsets.UTF_8));
        return r;
    }

    void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Simple multipart parser; ISO-8859-1 keeps one char per byte so file bytes survive unchanged. */
    void parseMultipart(byte[] body, String type) {
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                files.put(name, bytes);
                fileNames.put(name, new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            else params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
