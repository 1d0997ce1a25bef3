// Stand-in for the app's backend web service (not the real one): serves the JSON methods, pages and images the app calls.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Seed: every stubs/server/data/*.json (property standin.data), merged in name order (arrays appended, objects
 * merged). Sync columns: src/main/db/sync-objects.tsv (standin.syncObjects). Mutable state (records, sessions,
 * votes, purchases, outbox) is saved after each change to standin.state, or to a fresh temp file.
 */
public class StandInServer {
    static final Object NULL = JSONObject.NULL;
    static final int BATCH = 50;

    static class Fail extends Exception {
        final int ret;
        Fail(int ret, String msg) { super(msg); this.ret = ret; }
    }

    final HttpServer http;
    final File stateFile;
    final JSONObject seed = new JSONObject();
    JSONObject st;
    final Map<Integer, JSONObject> layouts = new HashMap<>(), filters = new HashMap<>(), schemes = new HashMap<>(),
            polls = new HashMap<>(), types = new HashMap<>();
    final Map<String, JSONObject> groups = new HashMap<>(), handlers = new HashMap<>();
    final Map<Integer, String[]> syncCols = new LinkedHashMap<>();
    final Map<Integer, String> syncKey = new HashMap<>();
    int autoId = 700000;
    /** Request paths in the order they came in (tests read which base URL the app used). */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Startup order matters here: the seed files are merged before readSync, which may set
     * seed.pollType. build fills the maps before initialState turns every poll into a record of
     * that type. The state file is written once before HTTP starts.
     */
    public StandInServer(int port) throws Exception {
        File dir = new File(System.getProperty("standin.data", "stubs/server/data"));
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no seed data in " + dir.getAbsolutePath());
        Arrays.sort(files);
        // Files are merged in sorted name order, so later files append to the arrays of earlier
        // ones and overwrite their same-named nested keys.
        for (File f : files) merge(seed, new JSONObject(read(f)));
        readSync(new File(System.getProperty("standin.syncObjects", "src/main/db/sync-objects.tsv")));
        build();
        String sp = System.getProperty("standin.state");
        if (sp != null) stateFile = new File(sp);
        else { stateFile = File.createTempFile("standin-state", ".json"); stateFile.deleteOnExit(); }
        // Saved state is resumed only from a named, non-empty standin.state file; otherwise
        // records are rebuilt from the seed.
        st = sp != null && stateFile.length() > 0 ? new JSONObject(read(stateFile)) : initialState();
        save();
        // Listens on loopback only; port 0 picks a free port, which getPort then reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
        http.start();
    }

    public static StandInServer start(int port) throws Exception { return new StandInServer(port); }
    public int getPort() { return http.getAddress().getPort(); }
    /** Base URL for the Config URL setting and ConstantString.STR_URL. */
    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/acmavideo/web"; }
    public File getStateFile() { return stateFile; }
    public synchronized JSONObject getState() { return st; }
    /** Sets one stored value of a record as an edit on the server would, so the next sync delivers it. */
    public synchronized void change(int ot, int id, String key, Object value) throws Exception {
        JSONObject r = record(ot, id);
        r.getJSONObject("v").put(key, value);
        touch(r);
        save();
    }
    public void stop() { http.stop(0); }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend at " + s.getBaseUrl() + " (state " + s.stateFile + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- loading

    static String read(File f) throws IOException { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }

    /**
     * Merges only one level deep: arrays are concatenated, objects get a key-by-key overwrite, and
     * any other pairing (such as an array over an object) replaces the old value.
     */
    static void merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = from.get(k), old = into.opt(k);
            if (v instanceof JSONArray && old instanceof JSONArray) for (int i = 0; i < ((JSONArray) v).length(); i++) ((JSONArray) old).put(((JSONArray) v).get(i));
            else if (v instanceof JSONObject && old instanceof JSONObject) for (Iterator<String> i2 = ((JSONObject) v).keys(); i2.hasNext(); ) { String k2 = i2.next(); ((JSONObject) old).put(k2, ((JSONObject) v).get(k2)); }
            else into.put(k, v);
        }
    }

    void readSync(File f) throws Exception {
        if (!f.exists()) { System.err.println("standin: no " + f + ", sync returns nothing"); return; }
        List<String> lines = Files.readAllLines(f.toPath());
        // Skips the header line. Rows are kept only with at least four tab-separated fields and a
        // numeric first field. The third field is the sync key and the fourth a comma list of
        // synced columns.
        for (String line : lines.subList(1, lines.size())) {
            String[] c = line.split("\t");
            if (c.length < 4 || !c[0].trim().matches("\\d+")) continue;
            int ot = Integer.parseInt(c[0].trim());
            syncKey.put(ot, c[2].trim());
            syncCols.put(ot, c[3].trim().split("\\s*,\\s*"));
            if (c[1].trim().equalsIgnoreCase("Poll")) seed.put("pollType", ot);
        }
    }

    void build() throws Exception {
        JSONObject ty = seed.optJSONObject("types");
        if (ty != null) for (Iterator<String> it = ty.keys(); it.hasNext(); ) { String k = it.next(); types.put(Integer.parseInt(k), ty.getJSONObject(k)); }
        for (JSONObject s : list("schemes")) schemes.put(s.getInt("Id"), s);
        JSONObject gs = seed.optJSONObject("groups");
        if (gs != null) for (Iterator<String> it = gs.keys(); it.hasNext(); ) { String k = it.next(); groups.put(k, group(gs.getJSONObject(k))); }
        for (JSONObject f : list("filters")) filters.put(f.getInt("Id"), f);
        for (JSONObject p : list("polls")) polls.put(p.getInt("Id"), p);
        JSONObject hs = seed.optJSONObject("handlers");
        if (hs != null) for (Iterator<String> it = hs.keys(); it.hasNext(); ) { String k = it.next(); handlers.put(k.toLowerCase(), hs.getJSONObject(k)); }
        for (JSONObject l : list("layouts")) layouts.put(l.getInt("I"), layout(l));
    }

    List<JSONObject> list(String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = seed.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    /**
     * Ids missing from seed records are numbered after the highest seed id, starting at 100000 or
     * above (ids 5 and 120000 give 120001). Revisions run 1, 2, 3 in seed order.
     */
    JSONObject initialState() throws Exception {
        JSONArray recs = new JSONArray();
        int rev = 0, next = 100000;
        List<JSONObject> seedRecs = list("records");
        String[] cols = syncCols.get(seed.optInt("pollType"));
        for (JSONObject p : cols == null ? new ArrayList<JSONObject>() : polls.values()) {
            JSONObject v = new JSONObject();
            // A synced column absent from the poll stores the whole poll object.
            for (String c : cols) v.put(c, p.has(c) ? p.get(c) : p);
            seedRecs.add(obj("ot", seed.optInt("pollType"), "id", p.getInt("Id"), "v", v));
        }
        for (JSONObject r : seedRecs) next = Math.max(next, r.optInt("id") + 1);
        for (JSONObject r : seedRecs) {
            JSONObject c = new JSONObject(r.toString());
            if (!c.has("id")) c.put("id", next++);
            if (!c.has("v")) c.put("v", new JSONObject());
            recs.put(c.put("rev", ++rev).put("owner", c.optInt("owner")));
        }
        return obj("records", recs, "rev", rev, "nextId", next, "sessions", new JSONObject(), "votes", new JSONArray(),
                "purchases", new JSONArray(), "outbox", new JSONArray());
    }

    // ---------------------------------------------------------------- wire shapes of layouts (server.md 2.3)

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? NULL : kv[i + 1]);
        return o;
    }

    static String str(JSONObject o, String k) {
        Object v = o == null ? null : o.opt(k);
        return v == null || v == NULL ? null : v.toString();
    }

    static JSONArray arr(JSONObject o, String k) {
        JSONArray a = o.optJSONArray(k);
        return a == null ? new JSONArray() : a;
    }

    JSONObject group(JSONObject g) throws Exception {
        int ot = g.optInt("ObjectType");
        JSONArray fields = new JSONArray(), cons = new JSONArray(), lsm = new JSONArray();
        JSONArray fs = arr(g, "Fields");
        for (int i = 0; i < fs.length(); i++) {
            JSONObject f = fs.getJSONObject(i);
            // Defaults: Type 4, StringSize 100, Visible true; Editable falls back to the group's
            // Editable, then to true.
            fields.put(obj("Id", f.getInt("Id"), "Path", str(f, "Path"), "Name", f.getString("Name"), "Type", f.optInt("Type", 4),
                    "Mandatory", f.optBoolean("Mandatory"), "Editable", f.optBoolean("Editable", g.optBoolean("Editable", true)),
                    "Visible", f.optBoolean("Visible", true), "StringSize", f.optInt("StringSize", 100),
                    "ConstraintIds", arr(f, "ConstraintIds"), "DefaultValue", str(f, "DefaultValue"), "ObjectType", ot));
        }
        JSONArray cs = arr(g, "Constraints");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            cons.put(obj("Id", c.getInt("Id"), "Type", c.getInt("Type"), "Enums", c.opt("Enums"), "Ranges", c.opt("Ranges"), "Dimensions", c.opt("Dimensions")));
        }
        JSONObject scheme = schemes.get(g.optInt("Scheme"));
        JSONArray map = scheme != null ? scheme.getJSONArray("Map") : new JSONArray();
        for (int i = 0; i < map.length(); i++) lsm.put(obj("PropertyId", map.getJSONArray(i).getInt(0), "PropUsageType", map.getJSONArray(i).getInt(1)));
        return obj("ObjectType", ot, "Fields", fields, "Constraints", cons, "LoginSchemeMapping", lsm);
    }

    static JSONObject pubsub(JSONObject p) throws Exception {
        return obj("CD", str(p, "CD"), "CP", p.optInt("CP", 0), "CS", p.optInt("CS", -1), "ED", str(p, "ED"), "EI", p.getInt("EI"),
                "P", p.get("P").toString(), "PI", str(p, "PI"), "S", p.opt("S") == null ? "-1" : p.get("S").toString(),
                "TE", p.optInt("TE", 0), "TP", p.optInt("TP", 0));
    }

    /** Expands a seed layout (cells = composites with short keys, "G" group, "menu", "acts") into a DAOADTLayout. */
    JSONObject layout(JSONObject l) throws Exception {
        int id = l.getInt("I");
        JSONArray cells = arr(l, "cells"), sc = new JSONArray(), comps = new JSONArray(), ps = new JSONArray();
        JSONArray given = arr(l, "PS");
        for (int i = 0; i < given.length(); i++) ps.put(pubsub(given.getJSONObject(i)));
        int shown = 0;
        // Counts visible cells (Vis defaults to 1) so that forms without a height can share the
        // screen.
        for (int i = 0; i < cells.length(); i++) shown += cells.getJSONObject(i).optInt("Vis", 1);
        for (int i = 0; i < cells.length(); i++) {
            JSONObject c = cells.getJSONObject(i);
            int vis = c.optInt("Vis", 1);
            sc.put(obj("C", 0, "R", i, "O", i, "CT", c.getInt("CT"), "V", vis, "P", 0, "H", null, "W", null));
            // A hidden cell keeps its row in SC but gets no composite.
            if (vis == 1) comps.put(composite(c, i, ps, shown));
        }
        JSONObject lay = obj("I", id, "N", str(l, "N"), "C", 1, "R", cells.length(), "S", 0, "O", "P", "SL", l.optInt("SL", 1),
                "T", 0, "M", null, "SC", sc, "DC", new JSONArray(), "PS", ps, "V", l.optInt("V", 0), "TP", l.optInt("TP", 0));
        JSONObject out = obj("Layout", lay, "Composites", comps);
        // An explicit M wins. Otherwise it is the hex hashCode of the expanded JSON, so
        // modifiedLayouts reports the layout whenever its expanded content changes.
        lay.put("M", l.has("M") ? l.getString("M") : Integer.toHexString(out.toString().hashCode()));
        return out;
    }

    JSONObject composite(JSONObject c, int idx, JSONArray ps, int shown) throws Exception {
        int ct = c.getInt("CT");
        JSONArray ca = new JSONArray(), acts = new JSONArray(), cd = new JSONArray();
        JSONArray a = arr(c, "acts");
        for (int j = 0; j < a.length(); j++) {
            JSONObject x = a.getJSONObject(j);
            ca.put(obj("ActionId", x.getInt("Id"), "Name", str(x, "Name"), "ConditionKey", x.optString("ConditionKey", ""),
                    "Style", x.optInt("Style"), "Position", j, "Context", x.optInt("Context", 4), "Validate", x.optInt("Validate")));
            acts.put(obj("Id", x.getInt("Id"), "Name", str(x, "Name"), "Icon", str(x, "Icon"), "EventId", x.optInt("EventId"),
                    "Mode", x.optInt("Mode", 1), "ServiceUrl", str(x, "ServiceUrl"), "MethodName", str(x, "MethodName"),
                    "Params", str(x, "Params"), "Confirmation", x.optInt("Confirmation"), "ConfirmMessage", str(x, "ConfirmMessage"),
                    "Type", x.optInt("Type")));
            // A "do" block registers a data-defined handler under the lowercased
            // ServiceUrl/MethodName. call falls back to these handlers for methods it does not
            // know.
            if (x.has("do")) handlers.put((x.getString("ServiceUrl") + "/" + x.getString("MethodName")).toLowerCase(), x.getJSONObject("do"));
        }
        Object cdv = c.opt("CD");
        if (cdv instanceof JSONArray) cd = (JSONArray) cdv;
        else if (cdv instanceof JSONObject) for (Iterator<String> it = ((JSONObject) cdv).keys(); it.hasNext(); ) { String k = it.next(); cd.put(obj("Name", k, "Value", ((JSONObject) cdv).get(k).toString())); }
        Object meta = null;
        if (ct == 4) meta = menu(c.getJSONObject("menu"), idx, ps);
        else if (c.opt("G") instanceof String) meta = groups.get(c.getString("G"));
        else if (c.opt("G") instanceof JSONObject) meta = group(c.getJSONObject("G"));
        if (c.has("G") && meta == null) throw new IOException("unknown group " + c.get("G"));
        int ot = c.optInt("T", meta instanceof JSONObject ? ((JSONObject) meta).optInt("ObjectType") : 0);
        // a form without a height gets its share of the screen (the app's scroll view on its panel);
        // a list without a row style gets one
        String h = c.has("H") || (ct != 2 && ct != 5 && ct != 10) ? str(c, "H") : String.valueOf(1.0 / shown);
        Object style = c.has("style") || ct != 1 || meta == null ? c.opt("style") : rowStyle((JSONObject) meta);
        JSONObject comp = obj("I", c.optInt("I", autoId++), "CT", ct, "D", c.optInt("D"), "T", ot, "N", str(c, "N"), "S", c.optInt("S"),
                "PA", 0, "LF", 0, "H", h, "W", null, "CA", ca, "CD", cd, "SC", new JSONArray());
        return obj("Composite", comp, "Meta", meta, "Actions", acts, "StyleJson", style, "LocalSQL", str(c, "LocalSQL"), "LocalSQLBB", null);
    }

    /** Row style of a list cell that gives none: the row's first value (the group's first field) in dark text (DF 1). */
    static JSONObject rowStyle(JSONObject group) throws Exception {
        JSONObject f = group.getJSONArray("Fields").getJSONObject(0);
        String path = str(f, "Path"), uid = f.get("Id") + (path == null || path.isEmpty() ? "" : "_" + path);
        return obj("ND", obj("TP", 1, "ND", new JSONArray().put(obj("TP", 2, "VL", uid, "DF", 1))));
    }

    JSONObject menu(JSONObject m, int idx, JSONArray ps) throws Exception {
        JSONArray items = arr(m, "Items"), out = new JSONArray(), cells = new JSONArray();
        for (int k = 0; k < items.length(); k++) {
            JSONObject it = items.getJSONObject(k);
            int iid = it.optInt("I", autoId++);
            String data = it.has("D") ? it.get("D").toString() : it.has("L") ? it.get("L").toString() : null;
            out.put(obj("I", iid, "N", it.getString("N"), "M", str(it, "M"), "D", data, "T", it.optInt("T", 17), "S", str(it, "S"), "SU", null, "E", str(it, "E")));
            if (it.optBoolean("Cell", true)) cells.put(obj("MenuId", 1, "MenuItemId", iid, "Order", k, "Level", 0, "Visible", it.optInt("Visible", 1)));
            // An item with L also adds a pubsub from this cell (CS idx) carrying the item's data.
            if (it.has("L")) ps.put(pubsub(obj("EI", 1, "P", "" + idx, "ED", data, "CD", it.get("L").toString(), "S", "-1", "TE", 8, "CS", idx, "CP", -1)));
        }
        return obj("Menu", obj("Style", m.optInt("Style", 3), "MenuCells", cells), "Items", out);
    }

    // ---------------------------------------------------------------- records

    /** Storage key of a property: its column name when the type maps it (types.Cols), else the key itself. */
    String col(int ot, Object key) {
        JSONObject t = types.get(ot);
        String k = String.valueOf(key);
        return t != null && t.optJSONObject("Cols") != null ? t.optJSONObject("Cols").optString(k, k) : k;
    }

    String val(JSONObject r, Object key) throws Exception {
        String k = col(r.getInt("ot"), key);
        // Both "id" and the type's sync key read the record id rather than a stored value.
        if (k.equals("id") || k.equals(syncKey.get(r.getInt("ot")))) return r.get("id").toString();
        return k.equals("owner") ? r.get("owner").toString() : str(r.getJSONObject("v"), k);
    }

    List<JSONObject> records(int ot) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = st.getJSONArray("records");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("ot") == ot) out.add(a.getJSONObject(i));
        return out;
    }

    /** Records of type ot that are not deleted. */
    List<JSONObject> live(int ot) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records(ot)) if (!r.optBoolean("del")) out.add(r);
        return out;
    }

    JSONObject record(int ot, int id) throws Exception {
        for (JSONObject r : live(ot)) if (r.getInt("id") == id) return r;
        return null;
    }

    JSONObject user(int id) throws Exception {
        for (JSONObject s : schemes.values()) { JSONObject r = record(s.getInt("OT"), id); if (r != null) return r; }
        return null;
    }

    /**
     * A single global counter: every change takes the next rev, and sync uses these revs as
     * timestamps.
     */
    int bump() throws Exception { st.put("rev", st.getInt("rev") + 1); return st.getInt("rev"); }

    JSONObject newRecord(int ot, JSONObject v, int owner) throws Exception {
        int id = st.getInt("nextId");
        st.put("nextId", id + 1);
        JSONObject r = obj("ot", ot, "id", id, "v", v, "owner", owner, "rev", bump());
        st.getJSONArray("records").put(r);
        return r;
    }

    void touch(JSONObject r) throws Exception { r.put("rev", bump()); }

    JSONObject values(int ot, JSONObject instData) throws Exception {
        JSONObject v = new JSONObject();
        JSONArray dl = instData == null ? null : instData.optJSONArray("DataList");
        for (int i = 0; dl != null && i < dl.length(); i++) {
            JSONObject p = dl.getJSONObject(i);
            if (p.optInt("Id") > 0) v.put(col(ot, p.getInt("Id")), p.opt("Value") == null ? NULL : p.get("Value"));
        }
        return v;
    }

    /** Mandatory / unique checks of types[ot] (Req, Uniq property lists); returns PropError entries. */
    JSONArray validate(int ot, JSONObject v, JSONObject self) throws Exception {
        JSONArray errs = new JSONArray();
        JSONObject t = types.get(ot);
        if (t == null) return errs;
        JSONArray req = arr(t, "Req"), uniq = arr(t, "Uniq");
        for (int i = 0; i < req.length(); i++) {
            // On update, a required field not sent in the request is checked against the stored
            // value.
            String k = col(ot, req.get(i)), have = v.has(k) ? str(v, k) : self != null ? str(self.getJSONObject("v"), k) : null;
            if (have == null || have.trim().isEmpty()) errs.put(obj("Name", fieldName(req.get(i)), "Error", -1001));
        }
        for (int i = 0; i < uniq.length(); i++) {
            String k = col(ot, uniq.get(i)), want = str(v, k);
            if (want == null || want.isEmpty()) continue;
            for (JSONObject r : live(ot))
                if (r != self && want.equalsIgnoreCase(str(r.getJSONObject("v"), k))) { errs.put(obj("Name", fieldName(uniq.get(i)), "Error", -1002)); break; }
        }
        return errs;
    }

    String fieldName(Object prop) throws Exception {
        for (JSONObject g : groups.values()) {
            JSONArray f = g.getJSONArray("Fields");
            // Ids are compared as strings, so a property given as "123" or as 123 finds the same
            // field.
            for (int i = 0; i < f.length(); i++) if (String.valueOf(f.getJSONObject(i).getInt("Id")).equals(String.valueOf(prop))) return f.getJSONObject(i).getString("Name");
        }
        return String.valueOf(prop);
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            calls.add(path);
            String[] seg = path.split("/");
            String last = seg.length > 0 ? seg[seg.length - 1] : "";
            boolean asmx = seg.length > 1 && seg[seg.length - 2].toLowerCase().endsWith(".asmx");
            // For /acmavideo/web/Service.asmx/CreateInstance, tail is Service.asmx/CreateInstance
            // and base ends in /acmavideo/web. base replaces {base} in replies.
            String tail = asmx ? seg[seg.length - 2] + "/" + last : last;
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + path.substring(0, path.length() - tail.length() - 1);
            if (asmx && "POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String text;
                // Strict UTF-8 first; bodies that are not valid UTF-8 are read as ISO-8859-1.
                try { text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString(); }
                catch (CharacterCodingException e) { text = new String(body, StandardCharsets.ISO_8859_1); }
                JSONObject env;
                // Web methods run one at a time under the server lock. State is saved only after a
                // call succeeds.
                synchronized (this) {
                    Object ret;
                    try {
                        ret = call(tail, text.trim().isEmpty() ? new JSONObject() : new JSONObject(text));
                        env = obj("__type", "Renvolia.Web.Common.OpResponse", "Ret", 0, "Msg", "", "Obj", ret);
                        save();
                    } catch (Exception e) {
                        // A Fail is an expected error whose ret goes into the reply; any other
                        // exception is printed and answered with Ret -1.
                        if (!(e instanceof Fail)) e.printStackTrace();
                        env = obj("__type", "Renvolia.Web.Common.OpResponse", "Ret", e instanceof Fail ? ((Fail) e).ret : -1, "Msg", String.valueOf(e.getMessage()), "Obj", null);
                    }
                }
                reply(ex, 200, "application/json; charset=utf-8", ascii(obj("d", env).toString().replace("\\/", "/").replace("{base}", base), false).getBytes(StandardCharsets.US_ASCII));
            } else get(ex, last.toLowerCase(), query(ex.getRequestURI().getRawQuery()), base);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** ASCII only: other characters as \\uXXXX (JSON) or &#N; (HTML). */
    static String ascii(String s, boolean html) {
        StringBuilder b = new StringBuilder(s.length());
        // Uses c < 127, so DEL is escaped too.
        for (char c : s.toCharArray()) if (c < 127) b.append(c); else b.append(html ? "&#" + (int) c + ";" : String.format("\\u%04x", (int) c));
        return b.toString();
    }

    static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        for (String p : q == null ? new String[0] : q.split("&")) {
            int i = p.indexOf('=');
            // Pairs without '=' or with an empty name are dropped; names are lowercased.
            if (i > 0) m.put(p.substring(0, i).toLowerCase(), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    synchronized void save() throws Exception {
        File tmp = new File(stateFile.getPath() + ".tmp");
        // Writing a temp file and moving it over the old one keeps the state file whole if a write
        // fails.
        Files.write(tmp.toPath(), st.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    void get(HttpExchange ex, String name, Map<String, String> q, String base) throws Exception {
        JSONObject img = seed.optJSONObject("images") == null ? null : seed.getJSONObject("images").optJSONObject(name);
        String page = seed.optJSONObject("pages") == null ? null : str(seed.getJSONObject("pages"), name);
        if (img != null) {
            reply(ex, 200, "image/png", img.has("b64") ? Base64.getMimeDecoder().decode(img.getString("b64"))
                    : png(img.optInt("w", 48), img.optInt("h", 48), Integer.parseInt(img.optString("c", "808080"), 16)));
        } else if (name.equals("pollresult.aspx")) {
            synchronized (this) { reply(ex, 200, "text/html; charset=utf-8", ascii(pollResult(q.get("pollid")), true).getBytes(StandardCharsets.US_ASCII)); }
        } else if (name.endsWith(".pdf")) {
            reply(ex, 200, "application/pdf", pdf("Document " + name));
        } else if (name.equals("downloadfile.aspx")) {
            boolean ok;
            // Any known session token allows the download; fn only names the generated PDF.
            synchronized (this) { ok = st.getJSONObject("sessions").has(q.getOrDefault("token", "")); }
            String file = q.getOrDefault("fn", "document");
            if (ok) reply(ex, 200, "application/pdf", pdf("Document " + file));
            else reply(ex, 200, "text/html", "Invalid user".getBytes(StandardCharsets.US_ASCII));
        } else if (page != null) {
            reply(ex, 200, "text/html; charset=utf-8", ascii(page.replace("{base}", base), true).getBytes(StandardCharsets.US_ASCII));
        } else reply(ex, 404, "text/plain", ("not found: " + name).getBytes(StandardCharsets.US_ASCII));
    }

    // ---------------------------------------------------------------- web methods (server.md 3)

    Object call(String tail, JSONObject q) throws Exception {
        String tok = str(q.optJSONObject("context"), "SessionGUID");
        switch (tail.toLowerCase()) {
            case "metamanager.asmx/getlayoutandcomposites2": return getLayouts(q.getJSONArray("LayoutIds"), tok);
            case "reader.asmx/login": return login(q.optJSONObject("instanceData"));
            case "reader.asmx/loginanonymous": return loginAnonymous(q.optString("loginLayoutId"), q.optString("imei"));
            case "reader.asmx/registerandlogin": return register(q.optJSONObject("instData"), q.optString("loginLayoutId"), q.optString("deviceId"));
            case "reader.asmx/changepassword": return changePassword(uid(tok), q.optJSONObject("instanceData"));
            case "reader.asmx/runfilter2": return runFilter(uid(tok), q.getJSONObject("runInfo"));
            case "service.asmx/createinstance": return create(uid(tok), q.getJSONObject("instanceData"));
            case "service.asmx/updateinstance": return update(uid(tok), q.getJSONObject("instanceData"));
            case "service.asmx/deleteinstance": return delete(uid(tok), q.optInt("objectType"), q.optInt("instanceId"));
            case "communityuser.asmx/getmodifiedobjects": return modifiedLayouts(q.optJSONObject("instanceData"));
            case "communityuser.asmx/getmodifiedobjectsinfo": return syncInfo(uid(tok), q.optJSONArray("ot"), q.optJSONArray("ts"));
            case "communityuser.asmx/getmodifiedobjectsafterts": return syncAfter(uid(tok), q.optInt("ot"), q.optString("ts"));
            case "communityuser.asmx/getmodifiedobjectswithid": return syncWithId(uid(tok), q.optInt("ot"), q.optInt("id"));
            case "communityuser.asmx/submitfeedback": return feedback(uid(tok), q);
            // Uses the first scheme in HashMap iteration order.
            case "communityuser.asmx/registermobiledevice": return anonymousUser(schemes.values().iterator().next(), q.optString("deviceId")).getInt("id");
            case "communityuser.asmx/verifypurchaseandroid": return verifyPurchase(uid(tok), q);
            case "communityadmin.asmx/forwardsync": return forwardSync(uid(tok), q.optJSONObject("instanceData"));
        }
        JSONObject h = handlers.get(tail.toLowerCase());
        if (h == null) throw new Fail(-1, "Unknown method " + tail);
        return action(h.optBoolean("anon") ? optUid(tok) : uid(tok), h, q);
    }

    /** server.md 3.11: 0 only when the store's order data matches the request, says PURCHASED, names a rate of the
     *  provider and was not verified before; then the device's subscriber (20004) is made or renewed. */
    int verifyPurchase(int uid, JSONObject q) throws Exception {
        // Dropping context keeps the session token out of the stored purchase.
        q.remove("context");
        JSONObject order;
        try { order = new JSONObject(q.optString("receiptJson")); } catch (Exception e) { order = new JSONObject(); }
        String tx = q.optString("transactionId"), product = q.optString("productId"), provider = q.optString("providerId");
        JSONObject rate = null;
        for (JSONObject r : live(10055))
            if (product.equals(val(r, "cProductId")) && provider.equals(val(r, "cProviderId"))) rate = r;
        boolean ok = rate != null && q.optInt("userId") == uid && "PURCHASED".equals(order.optString("purchaseState"))
                && tx.equals(order.optString("orderId")) && product.equals(order.optString("productId"))
                && q.optLong("purchaseTime") == order.optLong("purchaseTime") && q.optString("payload").equals(order.optString("developerPayload"))
                && q.optString("payload").startsWith(provider + ";" + product + ";");
        JSONArray done = st.getJSONArray("purchases");
        // A transaction id already recorded as paid fails again. Every attempt is appended with
        // its paid flag.
        for (int i = 0; i < done.length() && ok; i++) ok = !(done.getJSONObject(i).optBoolean("paid") && tx.equals(done.getJSONObject(i).optString("transactionId")));
        done.put(q.put("at", System.currentTimeMillis()).put("paid", ok));
        if (!ok) return 1;
        JSONObject sub = null;
        for (JSONObject r : live(20004)) if (Objects.equals(str(q, "deviceId"), val(r, "cDeviceId"))) sub = r;
        JSONObject v = obj("cDeviceId", str(q, "deviceId"), "cProviderId", provider, "cStatus", "1", "cCheckInterval", "60",
                "cExpiresAt", "/Date(" + (q.optLong("purchaseTime") + 86400000L * Long.parseLong(val(rate, "cDurationDays"))) + ")/");
        if (sub == null) newRecord(20004, v, uid);
        else { for (Iterator<String> it = v.keys(); it.hasNext(); ) { String k = it.next(); sub.getJSONObject("v").put(k, v.get(k)); } touch(sub.put("owner", uid)); }
        return 0;
    }

    int optUid(String tok) throws Exception { return tok == null ? 0 : st.getJSONObject("sessions").optInt(tok); }

    int uid(String tok) throws Exception {
        int u = optUid(tok);
        if (u == 0) throw new Fail(-101, "Session expired");
        // a session whose account is gone: its credentials are no longer recognised
        if (user(u) == null) throw new Fail(-104, "Sorry, unrecognized username or password.");
        return u;
    }

    JSONArray getLayouts(JSONArray ids, String tok) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject l = layouts.get(ids.optInt(i));
            if (l == null) throw new Fail(-1, "Unknown layout " + ids.opt(i));
            // Layouts with SL 3 or higher need a live session.
            if (l.getJSONObject("Layout").getInt("SL") >= 3) uid(tok);
            out.put(l);
        }
        return out;
    }

    JSONArray modifiedLayouts(JSONObject inst) throws Exception {
        JSONArray out = new JSONArray(), rl = inst == null ? null : inst.optJSONArray("RecordList");
        for (int i = 0; rl != null && i < rl.length(); i++) {
            JSONArray dl = rl.getJSONObject(i).getJSONArray("DataList");
            // Each row's DataList holds the kind (17 = layout), the layout id and the client's M.
            // A layout is returned only when that M differs.
            JSONObject l = layouts.get(dl.getJSONObject(1).optInt("Value"));
            if ("17".equals(str(dl.getJSONObject(0), "Value")) && l != null && !l.getJSONObject("Layout").getString("M").equals(str(dl.getJSONObject(2), "Value"))) out.put(l);
        }
        return out;
    }

    // ---------------------------------------------------------------- users and logins (server.md 6.1)

    static Map<Integer, String> byId(JSONObject inst) throws Exception {
        Map<Integer, String> m = new HashMap<>();
        JSONArray dl = inst == null ? null : inst.optJSONArray("DataList");
        for (int i = 0; dl != null && i < dl.length(); i++) m.put(dl.getJSONObject(i).optInt("Id"), str(dl.getJSONObject(i), "Value"));
        return m;
    }

    static int prop(JSONObject scheme, int usage) throws Exception {
        JSONArray map = scheme.getJSONArray("Map");
        for (int i = 0; i < map.length(); i++) if (map.getJSONArray(i).getInt(1) == usage) return map.getJSONArray(i).getInt(0);
        return 0;
    }

    JSONObject schemeOfLayout(String layoutId) throws Exception {
        // Takes the first composite of CT 5 whose D is a scheme id. An unknown or unparsable
        // layout id falls back to the first scheme.
        JSONObject l = layouts.get((int) ts(layoutId));
        JSONArray cs = l == null ? new JSONArray() : l.getJSONArray("Composites");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i).getJSONObject("Composite");
            if (c.getInt("CT") == 5 && schemes.containsKey(c.getInt("D"))) return schemes.get(c.getInt("D"));
        }
        return schemes.values().iterator().next();
    }

    JSONObject findUser(JSONObject scheme, String name) throws Exception {
        int ot = scheme.getInt("OT");
        for (JSONObject r : live(ot)) if (name != null && name.trim().equalsIgnoreCase(val(r, prop(scheme, 1)))) return r;
        return null;
    }

    static JSONObject auth(int err, String msg) throws Exception {
        return obj("ErrorCode", err, "ErrorMsg", msg, "IsRegistered", 0, "KeyFieldID", 0, "NextLayoutId", 0, "Token", null, "UserId", 0, "UserName", null, "Data", null);
    }

    JSONObject session(JSONObject scheme, JSONObject user, String data) throws Exception {
        String tok = UUID.randomUUID().toString().replace("-", "");
        st.getJSONObject("sessions").put(tok, user.getInt("id"));
        JSONObject a = auth(0, "");
        return a.put("IsRegistered", 1).put("Token", tok).put("UserId", user.getInt("id")).put("UserName", val(user, prop(scheme, 1)))
                .put("NextLayoutId", user.optInt("home", scheme.getInt("Home"))).put("Data", data == null ? NULL : data);
    }

    /** JSON text of a DAOInstanceData that Login accepts for this user (stored by the client as config 5). */
    String loginData(JSONObject scheme, JSONObject user) throws Exception {
        JSONArray dl = new JSONArray();
        for (int u : new int[]{1, 2}) dl.put(obj("Id", prop(scheme, u), "Path", null, "Value", val(user, prop(scheme, u))));
        return obj("ObjectType", 0, "InstanceId", scheme.getInt("Id"), "UseCtxTZ", false, "DataList", dl, "RecordList", null).toString();
    }

    JSONObject login(JSONObject inst) throws Exception {
        JSONObject scheme = inst == null ? null : schemes.get(inst.optInt("InstanceId"));
        if (scheme == null) return auth(1, "Unknown login scheme.");
        Map<Integer, String> v = byId(inst);
        // The password is taken from the usage-2 property when present, otherwise from the usage-4
        // one.
        String pwd = v.containsKey(prop(scheme, 2)) ? v.get(prop(scheme, 2)) : v.get(prop(scheme, 4));
        JSONObject u = findUser(scheme, v.get(prop(scheme, 1)));
        if (u == null || pwd == null || !pwd.equals(val(u, prop(scheme, 2)))) return auth(1, "Sorry, unrecognized username or password.");
        return session(scheme, u, null);
    }

    JSONObject anonymousUser(JSONObject scheme, String imei) throws Exception {
        int ot = scheme.getInt("OT");
        // One anonymous user per device id; the record is reused on later calls.
        for (JSONObject r : live(ot)) if (r.optBoolean("anon") && imei != null && imei.equals(val(r, 2300306))) return r;
        JSONObject v = new JSONObject().put(col(ot, 2300306), imei == null ? NULL : imei).put(col(ot, prop(scheme, 2)), secret());
        JSONObject r = newRecord(ot, v, 0).put("anon", true);
        // The record holds this same v, so setting the name afterwards, once the id is known,
        // still stores it.
        v.put(col(ot, prop(scheme, 1)), "guest" + r.getInt("id") + "@guest.invalid");
        if (scheme.has("GuestHome")) r.put("home", scheme.getInt("GuestHome"));
        return r;
    }

    JSONObject loginAnonymous(String layoutId, String imei) throws Exception {
        JSONObject scheme = schemeOfLayout(layoutId), u = anonymousUser(scheme, imei);
        return session(scheme, u, loginData(scheme, u));
    }

    static String secret() { return UUID.randomUUID().toString().substring(0, 8); }

    JSONObject register(JSONObject inst, String layoutId, String deviceId) throws Exception {
        JSONObject scheme = schemeOfLayout(layoutId);
        int ot = scheme.getInt("OT"), iot = inst == null ? 0 : inst.optInt("ObjectType");
        JSONObject v = values(ot, inst);
        String name = str(v, col(ot, prop(scheme, 1))), pk = col(ot, prop(scheme, 2));
        if (name == null || name.trim().isEmpty()) return auth(1, "Please enter your " + fieldName(prop(scheme, 1)) + ".");
        if (findUser(scheme, name) != null) return auth(2, "An account for " + name.trim() + " already exists. Please sign in.");
        JSONArray errs = validate(ot, v, null);
        // A missing password is allowed because one is generated below.
        for (int i = 0; i < errs.length(); i++)
            if (errs.getJSONObject(i).getInt("Error") == -1001 && !errs.getJSONObject(i).getString("Name").equals(fieldName(prop(scheme, 2))))
                return auth(1, "Please enter your " + errs.getJSONObject(i).getString("Name") + ".");
        v.put(col(ot, prop(scheme, 1)), name.trim());
        if (str(v, pk) == null || str(v, pk).isEmpty()) v.put(pk, secret());
        if (deviceId != null && !deviceId.isEmpty()) v.put(col(ot, 2300306), deviceId);
        JSONObject u = newRecord(ot, v, 0);
        // A registered user owns their own record.
        u.put("owner", u.getInt("id"));
        if (iot > 0 && iot != ot) newRecord(iot, values(iot, inst), u.getInt("id"));
        return session(scheme, u, loginData(scheme, u));
    }

    JSONObject changePassword(int uid, JSONObject inst) throws Exception {
        JSONObject scheme = inst == null ? null : schemes.get(inst.optInt("InstanceId"));
        if (scheme == null) return auth(1, "Unknown login scheme.");
        Map<Integer, String> v = byId(inst);
        JSONObject u = findUser(scheme, v.get(prop(scheme, 1)));
        if (u == null || u.getInt("id") != uid) return auth(1, "Sorry, unrecognized username or password.");
        if (!String.valueOf(v.get(prop(scheme, 2))).equals(val(u, prop(scheme, 2)))) return auth(1, "The old password is not correct.");
        // The new password arrives under property id -1.
        String np = v.get(-1);
        if (np == null || np.isEmpty()) return auth(1, "Please enter a new password.");
        u.getJSONObject("v").put(col(scheme.getInt("OT"), prop(scheme, 2)), np);
        touch(u);
        return auth(0, "").put("IsRegistered", 1).put("UserId", uid).put("UserName", val(u, prop(scheme, 1)))
                .put("NextLayoutId", u.optInt("home", scheme.getInt("Home")));
    }

    // ---------------------------------------------------------------- filters (server.md 6.5)

    JSONArray columns(JSONObject f) throws Exception {
        if (f.has("G")) {
            JSONObject g = groups.get(f.getString("G"));
            if (g == null) throw new Fail(-1, "Unknown group " + f.get("G"));
            return g.getJSONArray("Fields");
        }
        JSONArray out = new JSONArray(), cs = arr(f, "Cols");
        // Integer columns keep their property id; named columns get Id -1 and are read by Key.
        for (int i = 0; i < cs.length(); i++) out.put(obj("Id", cs.get(i) instanceof Integer ? cs.get(i) : -1, "Path", null, "Key", cs.get(i)));
        return out;
    }

    static List<String> terms(String s) {
        List<String> out = new ArrayList<>();
        // "foo* OR \"bar\"" yields ["foo", "bar"].
        for (String w : s.replaceAll("[\"*%]", " ").trim().split("\\s+")) if (!w.isEmpty() && !w.equals("OR") && !w.equals("AND")) out.add(w.toLowerCase());
        return out;
    }

    boolean matches(JSONObject f, JSONObject r, Map<Integer, String> cond, int uid) throws Exception {
        if (f.optBoolean("Own") && !visible(r, f.getInt("OT"), uid)) return false;
        JSONArray ms = arr(f, "M");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.getJSONObject(i);
            // The wanted value comes from the condition with ordinal c, or is the caller's id for
            // "@user", or is the constant v.
            String want = m.has("c") ? cond.get(m.getInt("c")) : "@user".equals(str(m, "v")) ? String.valueOf(uid) : str(m, "v");
            if (want == null || want.trim().isEmpty()) { if (m.optBoolean("req")) return false; continue; }
            if (m.has("s")) {
                List<String> ts = terms(want);
                boolean any = ts.isEmpty();
                JSONArray props = m.getJSONArray("s");
                // A record matches when any term occurs in any of the searched properties.
                for (String t : ts) for (int j = 0; j < props.length() && !any; j++) { String h = val(r, props.get(j)); any = h != null && h.toLowerCase().contains(t); }
                if (!any) return false;
            } else if (!want.trim().equalsIgnoreCase(String.valueOf(val(r, m.get("p"))))) return false;
        }
        return true;
    }

    int compare(String a, String b) {
        // Nulls sort first. Values of up to 18 digits compare as numbers, so "9" < "10";
        // everything else compares as case-insensitive text.
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a.matches("-?\\d{1,18}") && b.matches("-?\\d{1,18}")) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        return a.compareToIgnoreCase(b);
    }

    JSONObject runFilter(int uid, JSONObject ri) throws Exception {
        JSONObject f = filters.get(ri.optInt("FilterId"));
        if (f == null) throw new Fail(-1, "Unknown filter " + ri.opt("FilterId"));
        Map<Integer, String> cond = new HashMap<>();
        JSONArray cv = ri.optJSONArray("ConditionValues");
        for (int i = 0; cv != null && i < cv.length(); i++) cond.put(cv.getJSONObject(i).optInt("Ordinal"), str(cv.getJSONObject(i), "Value"));
        int ot = f.getInt("OT");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : live(ot)) if (matches(f, r, cond, uid)) rows.add(r);
        // the request's first sort column (PropertyId > 0; Direction 1 = descending) replaces the filter's own sort
        JSONArray sc = ri.optJSONArray("SortColumns");
        JSONObject by = sc != null && sc.length() > 0 && sc.getJSONObject(0).optInt("PropertyId") > 0 ? sc.getJSONObject(0) : null;
        Object sort = by != null ? (Object) by.getInt("PropertyId") : f.opt("Sort");
        if (sort != null) {
            Comparator<JSONObject> c = Comparator.comparing(r -> { try { return val(r, sort); } catch (Exception e) { return null; } }, this::compare);
            rows.sort((by != null ? by.optInt("Direction") == 1 : f.optBoolean("Desc")) ? c.reversed() : c);
        }
        JSONObject pi = ri.optJSONObject("PageInfo");
        if (pi != null && pi.optInt("PageSize") > 0) {
            int size = pi.getInt("PageSize"), from = Math.max(0, pi.optInt("PageNumber", 1) - 1) * size;
            // PageSize 10 and PageNumber 2 return rows 10 to 20, which is up to eleven rows.
            rows = rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + size + 1));
        }
        JSONArray cols = columns(f), out = new JSONArray();
        for (JSONObject r : rows) {
            JSONArray dl = new JSONArray();
            for (int i = 0; i < cols.length(); i++) {
                JSONObject c = cols.getJSONObject(i);
                dl.put(obj("Id", c.getInt("Id"), "Path", str(c, "Path"), "Value", val(r, c.has("Key") ? c.get("Key") : c.get("Id"))));
            }
            out.put(obj("ObjectType", ot, "InstanceId", r.getInt("id"), "UseCtxTZ", false, "DataList", dl, "RecordList", null));
        }
        return obj("ObjectType", ot, "InstanceId", 0, "UseCtxTZ", false, "DataList", null, "RecordList", out);
    }

    // ---------------------------------------------------------------- instances (server.md 3.7)

    static JSONObject opResult(int err, int id, String msg, JSONArray propErrors) throws Exception {
        return obj("Error", err, "ID", id, "Msg", msg, "PropError", propErrors);
    }

    JSONObject create(int uid, JSONObject inst) throws Exception {
        int ot = inst.optInt("ObjectType");
        JSONObject v = values(ot, inst);
        JSONArray errs = validate(ot, v, null);
        if (errs.length() > 0) return opResult(-1, 0, "Please correct the marked fields.", errs);
        return opResult(0, newRecord(ot, v, uid).getInt("id"), "", null);
    }

    JSONObject update(int uid, JSONObject inst) throws Exception {
        int ot = inst.optInt("ObjectType");
        JSONObject r = record(ot, inst.optInt("InstanceId"));
        if (r == null) return opResult(-1, 0, "The record no longer exists.", null);
        JSONObject v = values(ot, inst);
        JSONArray errs = validate(ot, v, r);
        if (errs.length() > 0) return opResult(-1, r.getInt("id"), "Please correct the marked fields.", errs);
        for (Iterator<String> it = v.keys(); it.hasNext(); ) { String k = it.next(); r.getJSONObject("v").put(k, v.get(k)); }
        touch(r);
        return opResult(0, r.getInt("id"), "", null);
    }

    int delete(int uid, int ot, int id) throws Exception {
        JSONObject r = record(ot, id);
        if (r == null) throw new Fail(-1, "The record no longer exists.");
        touch(r.put("del", true));
        return 1;
    }

    // ---------------------------------------------------------------- composite actions defined by data

    /** Values of a handler's "set": constants or @user, @id, @now, @user:key, @field:propId, @find:ot:key:propId. */
    String token(String t, int uid, int id, Map<Integer, String> fields) throws Exception {
        if (t == null || !t.startsWith("@")) return t;
        String[] p = t.split(":");
        switch (p[0]) {
            case "@user": return p.length > 1 ? val(user(uid), p[1]) : String.valueOf(uid);
            case "@id": return String.valueOf(id);
            case "@now": return "/Date(" + System.currentTimeMillis() + ")/";
            case "@field": return fields.get(Integer.parseInt(p[1]));
            case "@find":
                String want = fields.get(Integer.parseInt(p[3]));
                for (JSONObject r : live(Integer.parseInt(p[1]))) if (want != null && want.trim().equalsIgnoreCase(val(r, p[2]))) return r.get("id").toString();
                throw new Fail(0, "No match found for " + (want == null ? "" : want.trim()) + ".");
        }
        return t;
    }

    JSONObject action(int uid, JSONObject h, JSONObject q) throws Exception {
        JSONObject inst = q.optJSONObject("instanceData");
        List<Integer> ids = new ArrayList<>();
        if (q.has("instanceId")) ids.add(q.optInt("instanceId"));
        JSONArray many = q.optJSONArray("instanceIds");
        for (int i = 0; many != null && i < many.length(); i++) ids.add(many.optInt(i));
        if (ids.isEmpty() && inst != null && inst.optInt("InstanceId") > 0) ids.add(inst.optInt("InstanceId"));
        Map<Integer, String> fields = byId(inst);
        int ot = h.optInt("ot", inst == null ? 0 : inst.optInt("ObjectType")), id = ids.isEmpty() ? 0 : ids.get(0), made = 0;
        String msg = h.optString("msg", "");
        try {
            switch (h.getString("op")) {
                case "create": {
                    JSONObject v = h.optBoolean("fields", true) ? values(ot, inst) : new JSONObject();
                    JSONObject set = h.optJSONObject("set"), copy = h.optJSONObject("copy");
                    for (Iterator<String> it = set == null ? Collections.emptyIterator() : set.keys(); it.hasNext(); ) { String k = it.next(); v.put(col(ot, k), nz(token(str(set, k), uid, id, fields))); }
                    JSONObject src = copy == null ? null : record(h.getInt("from"), id);
                    for (Iterator<String> it = src == null ? Collections.emptyIterator() : copy.keys(); it.hasNext(); ) { String k = it.next(); v.put(col(ot, k), nz(val(src, copy.get(k)))); }
                    JSONArray uniq = arr(h, "uniq");
                    for (JSONObject r : live(ot)) {
                        boolean same = uniq.length() > 0;
                        // A duplicate means that every uniq property equals that of a live record;
                        // an empty uniq list never matches.
                        for (int i = 0; i < uniq.length() && same; i++) same = String.valueOf(str(v, col(ot, uniq.get(i)))).equalsIgnoreCase(String.valueOf(val(r, uniq.get(i))));
                        if (same) return opResult(1, r.getInt("id"), h.optString("dup", "Already done."), null);
                    }
                    JSONArray errs = validate(ot, v, null);
                    if (errs.length() > 0) return opResult(-1, 0, "", errs);
                    made = newRecord(ot, v, uid).getInt("id");
                    break;
                }
                case "set":
                case "delete":
                    JSONObject match = h.optJSONObject("match");
                    if (match != null) {
                        ids.clear();
                        for (JSONObject r : live(ot)) {
                            boolean same = true;
                            for (Iterator<String> it = match.keys(); it.hasNext() && same; ) { String k = it.next(); same = String.valueOf(token(str(match, k), uid, id, fields)).equalsIgnoreCase(String.valueOf(val(r, k))); }
                            if (same) ids.add(r.getInt("id"));
                        }
                    }
                    // With a match block, the request's ids are replaced by the matching records.
                    if (ids.isEmpty()) return opResult(1, 0, h.optString("none", "Please select a record."), null);
                    for (int rid : ids) {
                        JSONObject r = record(ot, rid), set = h.optJSONObject("set");
                        if (r == null) return opResult(1, rid, "The record no longer exists.", null);
                        for (Iterator<String> it = set == null ? Collections.emptyIterator() : set.keys(); it.hasNext(); ) { String k = it.next(); r.getJSONObject("v").put(col(ot, k), nz(token(str(set, k), uid, rid, fields))); }
                        touch(h.getString("op").equals("delete") ? r.put("del", true) : r);
                    }
                    break;
                case "resetPassword": {
                    JSONObject scheme = schemes.get(h.optInt("scheme", schemes.keySet().iterator().next()));
                    JSONObject u = findUser(scheme, fields.get(prop(scheme, 1)));
                    if (u == null) return opResult(1, 0, "No account is registered for this e-mail address.", null);
                    String pwd = secret();
                    u.getJSONObject("v").put(col(scheme.getInt("OT"), prop(scheme, 2)), pwd);
                    touch(u);
                    String to = val(u, prop(scheme, 1));
                    st.getJSONArray("outbox").put(obj("to", to, "subject", "Your new password", "body", "Your new password is " + pwd, "at", System.currentTimeMillis()));
                    msg = msg.isEmpty() ? "A new password has been sent to " + to + "." : msg;
                    made = u.getInt("id");
                    break;
                }
                default: throw new Fail(-1, "Unknown handler " + h);
            }
        } catch (Fail f) {
            // A Fail with ret 0 (raised by @find) becomes a reply with Error 1 and the Fail's
            // message.
            if (f.ret != 0) throw f;
            return opResult(1, 0, f.getMessage(), null);
        }
        return opResult(0, made > 0 ? made : id, msg, null);
    }

    static Object nz(Object o) { return o == null ? NULL : o; }

    // ---------------------------------------------------------------- sync (server.md 3.13-3.15, 6.6)

    boolean visible(JSONObject r, int ot, int uid) throws Exception {
        JSONArray own = types.get(ot) == null ? null : types.get(ot).optJSONArray("Own");
        if (own == null || own.length() == 0) return true;
        for (int i = 0; i < own.length(); i++) if (String.valueOf(uid).equals(val(r, own.get(i)))) return true;
        return false;
    }

    static long ts(String s) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; } }

    List<JSONObject> changed(int uid, int ot, long after) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        if (!syncCols.containsKey(ot)) return out;
        // Deleted records are included so that deletions reach the device; anonymous users are
        // left out.
        for (JSONObject r : records(ot)) if (r.getInt("rev") > after && !r.optBoolean("anon") && visible(r, ot, uid)) out.add(r);
        out.sort(Comparator.comparingInt(r -> r.optInt("rev")));
        return out;
    }

    JSONArray syncInfo(int uid, JSONArray ots, JSONArray tss) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; ots != null && i < ots.length(); i++)
            if (!changed(uid, ots.optInt(i), ts(tss == null ? "0" : tss.optString(i, "0"))).isEmpty()) out.put(ots.optInt(i));
        return out;
    }

    JSONObject row(Object... values) throws Exception {
        JSONArray dl = new JSONArray();
        for (Object v : values) dl.put(obj("Id", -1, "Path", null, "Value", v == null ? null : v.toString()));
        return obj("DataList", dl);
    }

    JSONObject set(JSONArray rows) throws Exception { return obj("ObjectType", 0, "InstanceId", 0, "UseCtxTZ", false, "DataList", null, "RecordList", rows); }

    /** Record sets of a sync reply; columns in types.Lazy carry their placeholder unless the row is asked for by id. */
    JSONArray syncSets(int ot, List<JSONObject> rs, long newTs, boolean full) throws Exception {
        JSONArray changed = new JSONArray(), deleted = new JSONArray();
        String[] cols = syncCols.get(ot);
        JSONObject lazy = full || types.get(ot) == null ? null : types.get(ot).optJSONObject("Lazy");
        for (JSONObject r : rs) {
            if (r.optBoolean("del")) { deleted.put(row(ot, r.getInt("id"))); continue; }
            Object[] vals = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) vals[i] = lazy != null && lazy.has(cols[i]) ? str(lazy, cols[i]) : val(r, cols[i]);
            changed.put(row(vals));
        }
        // Three record sets: [new timestamp, ot], changed rows, deleted rows [ot, id].
        return new JSONArray().put(set(new JSONArray().put(row(newTs, ot)))).put(set(changed)).put(set(deleted));
    }

    JSONArray syncAfter(int uid, int ot, String ts) throws Exception {
        List<JSONObject> rs = changed(uid, ot, ts(ts));
        if (rs.isEmpty()) return new JSONArray();
        // Sends at most 50 rows. The new timestamp is the last sent rev, so the next call
        // continues after it.
        rs = rs.subList(0, Math.min(BATCH, rs.size()));
        JSONArray out = syncSets(ot, rs, rs.get(rs.size() - 1).getInt("rev"), false);
        JSONArray cs = types.get(ot) == null ? null : types.get(ot).optJSONArray("Counters");
        return cs == null ? out : out.put(set(new JSONArray().put(counts(uid, cs, rs))));
    }

    /** Notification counts (record set [3]): per counter, the rows of the batch matching all its key/values ("@user" = caller). */
    JSONObject counts(int uid, JSONArray cs, List<JSONObject> rs) throws Exception {
        Object[] n = new Object[cs.length()];
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            int k = 0;
            for (JSONObject r : rs) {
                boolean m = !r.optBoolean("del");
                // Deleted rows never count; "@user" compares against the caller's id.
                for (Iterator<String> it = c.keys(); it.hasNext() && m; ) { String key = it.next(); m = token(str(c, key), uid, 0, null).equals(val(r, key)); }
                if (m) k++;
            }
            n[i] = k;
        }
        return row(n);
    }

    JSONArray syncWithId(int uid, int ot, int id) throws Exception {
        JSONObject r = record(ot, id);
        if (r == null || !syncCols.containsKey(ot)) return new JSONArray();
        // Sends the full row, with no Lazy placeholders, stamped with the current global rev.
        return syncSets(ot, Collections.singletonList(r), st.getInt("rev"), true);
    }

    /** Stores uploaded rows as records; answers [device key, server id] per row for the device's update filter. */
    JSONObject forwardSync(int uid, JSONObject inst) throws Exception {
        JSONArray out = new JSONArray(), sets = inst == null ? null : inst.optJSONArray("RecordList");
        for (int i = 0; sets != null && i < sets.length(); i++) {
            JSONObject t = sets.getJSONObject(i);
            int ot = t.optInt("ObjectType");
            String key = syncKey.get(ot);
            JSONArray rows = arr(t, "RecordList"), answer = new JSONArray();
            for (int j = 0; j < rows.length(); j++) {
                JSONObject v = new JSONObject();
                JSONArray dl = arr(rows.getJSONObject(j), "DataList");
                for (int k = 0; k < dl.length(); k++) if (str(dl.getJSONObject(k), "Path") != null) v.put(str(dl.getJSONObject(k), "Path"), nz(str(dl.getJSONObject(k), "Value")));
                String devKey = key == null ? null : str(v, key);
                if (key != null) v.remove(key);
                // A device key of at most nine digits that names a live record updates that
                // record; any other key creates a new one.
                JSONObject r = devKey != null && devKey.matches("\\d{1,9}") ? record(ot, Integer.parseInt(devKey)) : null;
                if (r != null) { for (Iterator<String> it = v.keys(); it.hasNext(); ) { String k = it.next(); r.getJSONObject("v").put(k, v.get(k)); } touch(r); }
                else r = newRecord(ot, v, uid);
                answer.put(row(devKey, r.getInt("id")));
            }
            out.put(obj("ObjectType", ot, "InstanceId", 0, "UseCtxTZ", false, "DataList", null, "RecordList", answer));
        }
        return set(out);
    }

    // ---------------------------------------------------------------- polls (server.md 6.7)

    JSONObject feedback(int uid, JSONObject q) throws Exception {
        JSONObject poll = polls.get(q.optInt("pollId"));
        if (poll == null) return obj("ErrorCode", 1, "Message", "This poll is not available.");
        String end = poll.optString("EndTime");
        // EndTime is read in /Date(ms)/ form; other forms never close the poll.
        if (end.contains("(") && ts(end.substring(end.indexOf('(') + 1, end.indexOf(')'))) < System.currentTimeMillis())
            return obj("ErrorCode", 1, "Message", "This poll has closed.");
        JSONArray votes = arr(q, "votes"), qs = arr(poll, "Questions"), keep = new JSONArray(), all = st.getJSONArray("votes");
        for (int i = 0; i < votes.length(); i++) {
            JSONObject v = votes.getJSONObject(i), question = null;
            for (int j = 0; j < qs.length(); j++) if (qs.getJSONObject(j).getInt("Id") == v.optInt("QuestionId")) question = qs.getJSONObject(j);
            if (question == null) return obj("ErrorCode", 1, "Message", "Unknown question in your response.");
            // Type 3 questions accept any option.
            boolean ok = question.optInt("Type", 1) == 3;
            JSONArray os = arr(question, "Options");
            for (int j = 0; j < os.length() && !ok; j++) ok = os.getJSONObject(j).getInt("Id") == v.optInt("OptionId");
            if (!ok) return obj("ErrorCode", 1, "Message", "Please select a response for every question.");
            keep.put(obj("poll", poll.getInt("Id"), "question", question.getInt("Id"), "option", v.optInt("OptionId"), "data", str(v, "Data"), "user", uid));
        }
        // A new response replaces the user's earlier votes in this poll.
        for (int i = all.length() - 1; i >= 0; i--) if (all.getJSONObject(i).getInt("poll") == poll.getInt("Id") && all.getJSONObject(i).getInt("user") == uid) all.remove(i);
        for (int i = 0; i < keep.length(); i++) all.put(keep.get(i));
        return obj("ErrorCode", 0, "Message", "Thank you for your feedback.");
    }

    static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    String pollResult(String id) throws Exception {
        JSONObject poll = polls.get((int) ts(id == null ? "0" : id));
        if (poll == null) return "<html><body><p>Unknown poll.</p></body></html>";
        StringBuilder b = new StringBuilder("<html><head><title>Survey Results</title></head><body><h3>").append(esc(poll.optString("Name", "Survey Results"))).append("</h3>");
        JSONArray qs = arr(poll, "Questions"), votes = st.getJSONArray("votes");
        for (int i = 0; i < qs.length(); i++) {
            JSONObject qu = qs.getJSONObject(i);
            int total = 0, comments = 0;
            Map<Integer, Integer> n = new HashMap<>();
            for (int j = 0; j < votes.length(); j++) {
                JSONObject v = votes.getJSONObject(j);
                if (v.getInt("poll") != poll.getInt("Id") || v.getInt("question") != qu.getInt("Id")) continue;
                total++;
                n.merge(v.getInt("option"), 1, Integer::sum);
                if (str(v, "data") != null && !str(v, "data").isEmpty()) comments++;
            }
            b.append("<p><b>").append(esc(qu.optString("Text"))).append("</b> (").append(total).append(" responses)</p><table>");
            JSONArray os = arr(qu, "Options");
            for (int j = 0; j < os.length(); j++) {
                int c = n.getOrDefault(os.getJSONObject(j).getInt("Id"), 0);
                b.append("<tr><td>").append(esc(os.getJSONObject(j).optString("Text"))).append("</td><td>").append(c)
                        .append("</td><td>").append(total == 0 ? 0 : Math.round(100.0 * c / total)).append("%</td></tr>");
            }
            b.append("</table>");
            if (comments > 0) b.append("<p>").append(comments).append(" comments</p>");
        }
        return b.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- generated files

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Each scanline starts with filter byte 0.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                // A two-pixel dark border is drawn around the fill colour.
                int c = (x < 2 || y < 2 || x >= w - 2 || y >= h - 2) ? 0x202020 : rgb;
                raw.write(c >> 16 & 255); raw.write(c >> 8 & 255); raw.write(c & 255);
            }
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        // IHDR: width, height, bit depth 8, colour type 2 (RGB), then default compression, filter
        // and no interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
    }

    static byte[] pdf(String text) {
        // Strips non-printable ASCII, parentheses and backslashes so the text stays a valid PDF
        // literal.
        String s = "BT /F1 14 Tf 24 100 Td (" + text.replaceAll("[^ -~]|[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 400 160]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + s.length() + ">>\nstream\n" + s + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        // The text is all ASCII, so character offsets equal the byte offsets the xref table needs.
        for (int i = 0; i < objs.length; i++) { off[i] = b.length(); b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); }
        int x = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(x).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
