package stubserver;

import com.google.gson.reflect.TypeToken;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/** The stub backend's data: named tables of rows, loaded from one seed JSON file. */
public class Store {
    public final Map<String, List<Map<String, Object>>> tables;

    Store(Map<String, List<Map<String, Object>>> tables) { this.tables = tables; }

    public static Store load(Path seed) {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            Map<String, List<Map<String, Object>>> t = StubServer.GSON.fromJson(in,
                    new TypeToken<LinkedHashMap<String, ArrayList<LinkedHashMap<String, Object>>>>() {}.getType());
            return new Store(t == null ? new LinkedHashMap<>() : t);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load stub seed " + seed.toAbsolutePath(), e);
        }
    }

    /** The named table; an unknown name gives a new empty table. */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** First row whose key equals value (compared as strings), or null. */
    public synchronized Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table))
            if (Objects.equals(String.valueOf(row.get(key)), String.valueOf(value))) return row;
        return null;
    }

    public synchronized List<Map<String, Object>> filter(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) if (p.test(row)) out.add(row);
        return out;
    }

    public synchronized void insert(String table, Map<String, Object> row) { table(table).add(row); }
}
