// Stand-in for the app's backend: one parsed request (urlencoded or multipart/form-data form fields and files).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class Req {
    public final String name;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Uploaded files by field name: bytes; fileNames holds the client's file name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, String> fileNames = new LinkedHashMap<>();
    final Store store;

    Req(String name, Store store) {
        this.name = name;
        this.store = store;
    }

    /** Parameter text, "" when absent. */
    public String s(String k) {
        String v = params.get(k);
        return v == null ? "" : v;
    }

    public int i(String k) {
        try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** The calling user: user_sno, else from_user_sno, else by user_uuid. */
    public Store.User me() {
        Store.User u = store.user(i(params.containsKey("user_sno") ? "user_sno" : "from_user_sno"));
        if (u == null && !s("user_uuid").isEmpty()) u = store.userByUuid(s("user_uuid"));
        return u;
    }

    void parseUrlEncoded(String body) {
        if (body == null || body.isEmpty()) return;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    void parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > end) { pos = next; continue; }
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
            String field = attr(headers, "name"), file = attr(headers, "filename");
            if (field != null) {
                if (file != null) {
                    if (content.length > 0) { files.put(field, content); fileNames.put(field, file); }
                } else params.put(field, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
