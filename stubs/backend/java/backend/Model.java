// Stand-in for the app's backend, which cannot be had here: its data, loaded from /seed.json, and its files.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Tables of rows (column → Long, Double, String or List), the files served under BASE, and the SMS codes. */
final class Model {
    static final String BASE = "http://api.example/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();
    static final Type ROWS = new TypeToken<List<Row>>() { }.getType();
    private static final AtomicInteger sFileSeq = new AtomicInteger();

    final Map<String, List<Row>> tables = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** phone → {code, expiry millis, used} */
    final Map<String, Object[]> codes = new HashMap<>();

    Model() {
        try (Reader r = new InputStreamReader(Model.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> t : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                if (t.getKey().equals("images")) {
                    // 种子图片：路径 → 颜色，生成单色 PNG
                    for (Map.Entry<String, JsonElement> f : t.getValue().getAsJsonObject().entrySet()) {
                        files.put(f.getKey(), png(Color.decode(f.getValue().getAsString())));
                    }
                } else {
                    tables.put(t.getKey(), GSON.<List<Row>>fromJson(t.getValue(), ROWS));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    List<Row> table(String name) {
        if (!tables.containsKey(name)) tables.put(name, new ArrayList<Row>());
        return tables.get(name);
    }

    /** Rows whose columns equal the given values, compared as text: where("users", "phone", p). */
    List<Row> where(String table, Object... kv) {
        List<Row> out = new ArrayList<>();
        for (Row row : table(table)) {
            boolean match = true;
            for (int i = 0; i < kv.length && match; i += 2) {
                match = s(row, (String) kv[i]).equals(String.valueOf(kv[i + 1]));
            }
            if (match) out.add(row);
        }
        return out;
    }

    Row first(String table, Object... kv) {
        List<Row> rows = where(table, kv);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the row with the next id of the table. */
    Row insert(String table, Row row) {
        long id = 0;
        for (Row r : table(table)) id = Math.max(id, i(r, "id"));
        row.put("id", id + 1);
        table(table).add(row);
        return row;
    }

    /** Decodes one Base64 image (line breaks allowed) and stores it under data/upload/dir; null if it is no image. */
    String saveImage(String base64, String dir) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) return null;
        } catch (Exception e) {
            return null;
        }
        String path = "data/upload/" + dir + "/" + System.currentTimeMillis() + "_" + sFileSeq.incrementAndGet()
                + (bytes[1] == 'P' ? ".png" : ".jpg");
        files.put(path, bytes);
        return path;
    }

    /** A JSON array of Base64 images → the stored paths of those that are images. */
    List<String> saveImages(String jsonArray, String dir) {
        List<String> paths = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(jsonArray).getAsJsonArray()) {
                String path = e.isJsonPrimitive() ? saveImage(e.getAsString(), dir) : null;
                if (path != null) paths.add(path);
            }
        } catch (Exception e) {
            return paths;
        }
        return paths;
    }

    static byte[] png(Color color) throws Exception {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48 * 48; x++) img.setRGB(x % 48, x / 48, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One row of a table, or an answer's JSON object. */
    static final class Row extends LinkedHashMap<String, Object> {
    }

    static String url(String path) {
        return path.isEmpty() ? "" : BASE + path;
    }

    static String s(Row row, String key) {
        Object v = row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static int i(Row row, String key) {
        Object v = row.get(key);
        return v instanceof Number ? ((Number) v).intValue() : num(s(row, key));
    }

    static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double d(Row row, String key) {
        Object v = row.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : 0;
    }

    @SuppressWarnings("unchecked")
    static List<String> list(Row row, String key) {
        Object v = row.get(key);
        return v instanceof List ? (List<String>) v : new ArrayList<String>();
    }
}
