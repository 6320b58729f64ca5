/* Part of the club's server stand-in (see ClubServer): reads a multipart/form-data body. */
package clubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart/form-data body at its boundary into parts keyed by the name in each part's
 * headers, each with its filename if one is given and its bytes minus the headers and the trailing
 * CRLF; a missing boundary gives an empty map.
 */
final class Multipart {
    private Multipart() {
    }

    static Map<String, Req.Part> parse(String contentType, byte[] body) {
        Map<String, Req.Part> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            byte[] chunk = Arrays.copyOfRange(body, start, next);
            String text = new String(chunk, StandardCharsets.ISO_8859_1);
            int headerEnd = text.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = text.substring(0, headerEnd);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                int dataEnd = chunk.length;
                if (dataEnd >= 2 && chunk[dataEnd - 2] == '\r' && chunk[dataEnd - 1] == '\n') dataEnd -= 2;
                if (name.find()) {
                    parts.put(name.group(1), new Req.Part(file.find() ? file.group(1) : null,
                            Arrays.copyOfRange(chunk, headerEnd + 4, dataEnd)));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
