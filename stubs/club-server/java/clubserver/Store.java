/*
 * Part of the club's server stand-in (see ClubServer): the data, one JSON object per area, read
 * from stubs/club-server/seed/<area>.json and kept in memory; changes live until reset(). The
 * seed's other files (images) are read as they are asked for.
 */
package clubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class Store {
    private final File dir = new File(System.getProperty("clubserver.seed", "stubs/club-server/seed"));
    private final Map<String, JsonObject> areas = new HashMap<>();

    /** The area's data (loaded from its seed file on first use; empty when it has none). */
    public synchronized JsonObject area(String name) {
        return areas.computeIfAbsent(name, this::load);
    }

    /** The seed's file folder/name, or null when that folder has no such file. */
    public byte[] file(String folder, String name) throws IOException {
        File f = new File(new File(dir, folder), name);
        if (!f.isFile() || !f.getParentFile().equals(new File(dir, folder))) return null;
        return Files.readAllBytes(f.toPath());
    }

    synchronized void reset() {
        areas.clear();
    }

    private JsonObject load(String name) {
        File f = new File(dir, name + ".json");
        if (!f.exists()) return new JsonObject();
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed " + f, e);
        }
    }
}
