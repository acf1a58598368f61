// Stand-in for the vendor's servers: the data the stand-in holds, in memory. Seed data comes from
// the class path (vendorstub/seed.json, fields per set from vendorstub/schema.txt); the writes of
// the mobile service change it, and the query service reads it.
package vendorstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final ZoneOffset TZ = ZoneOffset.ofHours(8);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter SPACED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String ZERO_GUID = "00000000-0000-0000-0000-000000000000";
    static final String SET = "@set";

    /** set -> field -> type ('s' text, 'n' number, 'b' boolean); the first field is the key. */
    static final Map<String, LinkedHashMap<String, Character>> SCHEMA = new LinkedHashMap<>();
    /** Single-valued navigation property -> the set it points at (joined on that set's key). */
    static final Map<String, String> ENTITY = new HashMap<>();
    /** Collection navigation properties that are not "<parent key>"-joined *Sub sets: from.nav -> set.fromField=toField. */
    static final Map<String, String[]> MANY = new HashMap<>();

    static {
        for (String line : resourceText("schema.txt").split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            LinkedHashMap<String, Character> fields = new LinkedHashMap<>();
            for (int i = 1; i < f.length; i++) {
                String[] nt = f[i].split(":");
                fields.put(nt[0], nt.length > 1 ? nt[1].charAt(0) : 's');
            }
            SCHEMA.put(f[0], fields);
        }
        String[] entities = {"A_Dic_Client=AClient", "A_Org_Warehouse=AWarehouse", "A_Mer_Product=AProduct",
                "A_Org_User=AUser", "A_Dic_PaymentType=APaymentType", "A_Mer_Unit=AUnit", "A_Mer_Brand=ABrand",
                "A_Mer_CustomProductType=ACustomProductType", "A_Mer_ProductType=AProductType", "A_Dic_Line=ALine",
                "A_Act_PrizeProof=AActPrizeProof", "A_Act_TradeFairOrder=AActTradeFairOrder",
                "A_Inv_FreezeTransferOrder=AInvFreezeTransferOrder", "A_Pur_DeliveryOrder=APurDeliveryOrder",
                "A_Dic_ClientType=AClientType", "A_Dic_Supplier=ASupplier"};
        for (String e : entities) ENTITY.put(e.split("=")[0], e.split("=")[1]);
        String[] many = {"AWarehouse.A_Org_UserLine_Sales=AUserLine.OWarID.SalesOWarID",
                "AWarehouse.A_Org_UserLine_Sell=AUserLine.OWarID.SellOWarID", "ALine.A_Org_UserLine=AUserLine.DLinID.DLinID",
                "AClient.A_Dic_LineClient=ALineClient.DCliID.DCliID", "AProduct.A_Mer_Package=APackage.MProID.MProID",
                "ALine.A_Dic_LineClient=ALineClient.DLinID.DLinID"};
        for (String m : many) MANY.put(m.split("=")[0], m.split("=")[1].split("\\."));
    }

    final Map<String, List<Map<String, Object>>> sets = new LinkedHashMap<>();
    final List<Map<String, Object>> accounts = new ArrayList<>();
    final List<Map<String, Object>> places = new ArrayList<>();
    Map<String, Object> agency = new LinkedHashMap<>();
    /** Uploaded files and photos: "UploadImages/<agency>/<name>" or "ZipFile/<name>" -> bytes. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Stock rows changed during one request, per warehouse; flushed into change notices. */
    private final Map<String, Set<String>> stockChanges = new LinkedHashMap<>();

    Store() {
        for (String set : SCHEMA.keySet()) sets.put(set, new ArrayList<>());
        JsonObject seed = JsonParser.parseString(resourceText("seed.json")).getAsJsonObject();
        agency = toRow(seed.getAsJsonObject("agency"));
        for (JsonElement e : seed.getAsJsonArray("accounts")) accounts.add(toRow(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("places")) places.add(toRow(e.getAsJsonObject()));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("sets").entrySet()) {
            if (!SCHEMA.containsKey(e.getKey())) throw new IllegalStateException("seed: unknown set " + e.getKey());
            for (JsonElement row : e.getValue().getAsJsonArray()) insert(e.getKey(), toRow(row.getAsJsonObject()));
        }
        for (Map<String, Object> q : sets.get("AProductQuantity")) {
            if (num(q.get("AvailableQuantity")) == 0) q.put("AvailableQuantity", num(q.get("Quantity")) - num(q.get("FreezeQuantity")));
            fillStockText(q);
        }
        for (Map<String, Object> q : sets.get("AClientProductQuantity")) q.put("QuantityStr", quantityText((String) q.get("MProID"), num(q.get("Quantity"))));
    }

    static String resourceText(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/vendorstub/" + name)) {
            if (in == null) throw new IllegalStateException("missing resource vendorstub/" + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- values ------------------------------------------------------------------------------

    private static final Pattern REL_DATE = Pattern.compile("@([+-]?\\d+)(?: (\\d\\d):(\\d\\d))?");
    private static final Pattern SEED_ID = Pattern.compile("#[A-Za-z0-9_]+");

    /** Seed JSON -> row. "#name" becomes a fixed GUID, "@-3 09:30" a date 3 days before today, "@now" now. */
    static Map<String, Object> toRow(JsonObject o) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) row.put(e.getKey(), toValue(e.getValue()));
        return row;
    }

    static Object toValue(JsonElement v) {
        if (v == null || v.isJsonNull()) return null;
        if (v.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement x : v.getAsJsonArray()) list.add(toValue(x));
            return list;
        }
        if (v.isJsonObject()) return toRow(v.getAsJsonObject());
        if (v.getAsJsonPrimitive().isBoolean()) return v.getAsBoolean();
        if (v.getAsJsonPrimitive().isNumber()) return v.getAsDouble();
        String s = v.getAsString();
        if (SEED_ID.matcher(s).matches()) return seedId(s.substring(1));
        if (s.equals("@now")) return now();
        Matcher m = REL_DATE.matcher(s);
        if (m.matches()) {
            LocalDateTime d = LocalDate.now(TZ).plusDays(Long.parseLong(m.group(1))).atStartOfDay();
            if (m.group(2) != null) d = d.withHour(Integer.parseInt(m.group(2))).withMinute(Integer.parseInt(m.group(3)));
            return d.format(ISO);
        }
        return s;
    }

    static String seedId(String name) {
        return UUID.nameUUIDFromBytes(("vendorstub:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Server time, UTC+8 local, "yyyy-MM-ddTHH:mm:ss" (the form the app stores). */
    static String now() {
        return LocalDateTime.now(TZ).withNano(0).format(ISO);
    }

    /** An app time "yyyy-MM-dd HH:mm:ss" as stored here; null stays null. */
    static String appDate(String s) {
        if (s == null || s.isEmpty()) return null;
        return s.length() >= 19 ? s.substring(0, 10) + "T" + s.substring(11, 19) : s.substring(0, 10) + "T00:00:00";
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    static double num(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof String && !((String) v).isEmpty()) {
            try {
                return Double.parseDouble((String) v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    // ---- rows --------------------------------------------------------------------------------

    static String key(String set) {
        return SCHEMA.get(set).keySet().iterator().next();
    }

    /** Adds the row to its set with every schema field present (defaults for the missing ones). */
    Map<String, Object> insert(String set, Map<String, Object> row) {
        LinkedHashMap<String, Character> fields = SCHEMA.get(set);
        if (fields == null) throw new IllegalArgumentException("unknown set " + set);
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, Character> f : fields.entrySet()) {
            Object v = row.get(f.getKey());
            if (v == null && f.getValue() == 'n') v = 0.0;
            if (v == null && f.getValue() == 'b') v = false;
            if (f.getValue() == 'n' && !(v instanceof Double)) v = num(v);
            r.put(f.getKey(), v);
        }
        for (Map.Entry<String, Object> e : row.entrySet()) if (e.getValue() != null) r.putIfAbsent(e.getKey(), e.getValue());
        Object ed = r.get("ED") != null ? r.get("ED") : r.get("ExecutionDate") != null ? r.get("ExecutionDate") : r.get("InTime");
        r.put("ED", ed != null ? ed : now());
        if (r.get("EditDate") == null) r.put("EditDate", r.get("ED"));
        if (r.get("SL") == null) r.put("SL", 0.0);
        if (r.containsKey("ExecutionDateValue") && num(r.get("ExecutionDateValue")) == 0 && r.get("ExecutionDate") != null)
            r.put("ExecutionDateValue", dateValue((String) r.get("ExecutionDate")));
        if (r.get(key(set)) == null) r.put(key(set), newId());
        r.put(SET, set);
        sets.get(set).add(r);
        return r;
    }

    static double dateValue(String iso) {
        return Double.parseDouble(iso.substring(2, 4) + iso.substring(5, 7) + iso.substring(8, 10));
    }

    /** The rows of a set; the report views are computed from the documents held. */
    List<Map<String, Object>> rows(String set) {
        switch (set) {
            case "VAProductLeftQuantity": return productLeftQuantity();
            case "AWhoVTransaction": return transactions();
            case "AWhoVUserTotle": return userTotals();
            default:
                List<Map<String, Object>> rows = sets.get(set);
                if (rows == null) throw new IllegalArgumentException("实体集不存在: " + set);
                return rows;
        }
    }

    Map<String, Object> find(String set, String field, Object value) {
        for (Map<String, Object> r : rows(set)) if (value != null && value.toString().equalsIgnoreCase(String.valueOf(r.get(field)))) return r;
        return null;
    }

    List<Map<String, Object>> where(String set, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(set)) if (value != null && value.toString().equalsIgnoreCase(String.valueOf(r.get(field)))) out.add(r);
        return out;
    }

    void touch(Map<String, Object> row) {
        row.put("EditDate", now());
    }

    /** Follows a navigation property from a row: a row (or null) or a list of rows; null if not a navigation. */
    Object navigate(Map<String, Object> row, String nav) {
        String from = (String) row.get(SET);
        if (from == null) return null;
        String[] many = MANY.get(from + "." + nav);
        if (many != null) return where(many[0], many[2], row.get(many[1]));
        if (nav.endsWith("Sub") && nav.startsWith("A_")) {
            String target = "A" + nav.substring(2).replace("_", "");
            if (SCHEMA.containsKey(target)) return where(target, key(from), row.get(key(from)));
        }
        String target = ENTITY.get(nav);
        if (target == null) return null;
        return find(target, key(target), row.get(key(target)));
    }

    // ---- stock -------------------------------------------------------------------------------

    /** Adds delta (base units) to the stock of a product in a warehouse, creating the row if needed. */
    void changeStock(String warehouse, String productId, int status, double delta) {
        if (warehouse == null || productId == null || delta == 0) return;
        Map<String, Object> row = null;
        for (Map<String, Object> r : sets.get("AProductQuantity"))
            if (warehouse.equalsIgnoreCase((String) r.get("OWarID")) && productId.equalsIgnoreCase((String) r.get("MProID")) && num(r.get("ProductStatus")) == status) row = r;
        if (row == null) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("OWarID", warehouse);
            r.put("MProID", productId);
            r.put("ProductStatus", (double) status);
            row = insert("AProductQuantity", r);
        }
        setStock(row, num(row.get("Quantity")) + delta);
    }

    void setStock(Map<String, Object> row, double quantity) {
        double delta = quantity - num(row.get("Quantity"));
        row.put("Quantity", quantity);
        row.put("AvailableQuantity", num(row.get("AvailableQuantity")) + delta);
        fillStockText(row);
        touch(row);
        stockChanges.computeIfAbsent((String) row.get("OWarID"), k -> new LinkedHashSet<>()).add((String) row.get("MProID"));
    }

    void fillStockText(Map<String, Object> row) {
        String p = (String) row.get("MProID");
        row.put("QuantityStr", quantityText(p, num(row.get("Quantity"))));
        row.put("FreezeQuantityStr", quantityText(p, num(row.get("FreezeQuantity"))));
        row.put("AvailableQuantityStr", quantityText(p, num(row.get("AvailableQuantity"))));
    }

    /** Base units as text in the product's packages, largest first: 27 bottles with a 24 case = "1箱3瓶". */
    String quantityText(String productId, double quantity) {
        List<Map<String, Object>> packages = where("APackage", "MProID", productId);
        packages.sort(Comparator.comparingDouble((Map<String, Object> p) -> num(p.get("Coefficient"))).reversed());
        long left = Math.round(Math.abs(quantity));
        StringBuilder sb = new StringBuilder(quantity < 0 ? "-" : "");
        for (Map<String, Object> p : packages) {
            long c = Math.max(1, Math.round(num(p.get("Coefficient"))));
            if (left / c == 0) continue;
            Map<String, Object> unit = find("AUnit", "MUniID", p.get("MUniID"));
            sb.append(left / c).append(unit == null ? "" : unit.get("Name"));
            left %= c;
        }
        if (sb.length() == (quantity < 0 ? 1 : 0)) sb.append(left);
        return sb.toString();
    }

    /** Package -> {product id, coefficient}; an unknown package gives null. */
    Object[] packageInfo(String packageId) {
        Map<String, Object> p = find("APackage", "MPacID", packageId);
        return p == null ? null : new Object[]{p.get("MProID"), Math.max(1, num(p.get("Coefficient"))), num(p.get("Price"))};
    }

    // ---- change notices (VAGeTui) ------------------------------------------------------------

    void notice(String userId, String code, JsonObject data) {
        JsonObject v = new JsonObject();
        v.addProperty("Code", code);
        if (data != null) v.add("Data", data);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("OUseID", userId);
        r.put("Code", code);
        r.put("Value", v.toString());
        // to the millisecond, as a database keeps it: the app asks for the notices after its last
        // fetch's second ("ED gt"), and one made later in that second is still after it
        r.put("ED", LocalDateTime.now(TZ).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")));
        insert("VAGeTui", r);
    }

    static JsonObject data(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    /** One "165" notice per warehouse whose stock changed since the last flush. */
    void flushStockNotices() {
        for (Map.Entry<String, Set<String>> e : stockChanges.entrySet()) {
            JsonObject d = data("warehouseID", e.getKey());
            JsonArray ids = new JsonArray();
            e.getValue().forEach(ids::add);
            d.add("ids", ids);
            notice(null, "165", d);
        }
        stockChanges.clear();
    }

    // ---- report views ------------------------------------------------------------------------

    private List<Map<String, Object>> productLeftQuantity() {
        List<Map<String, Object>> out = new ArrayList<>();
        Set<String> stocked = new LinkedHashSet<>();
        for (Map<String, Object> q : sets.get("AProductQuantity")) {
            Map<String, Object> p = find("AProduct", "MProID", q.get("MProID"));
            if (p == null || num(q.get("Quantity")) == 0) continue;
            stocked.add((String) p.get("MProID"));
            out.add(leftRow(p, (String) q.get("OWarID"), q.get("ProductStatus"), num(q.get("AvailableQuantity")), (String) q.get("AvailableQuantityStr")));
        }
        for (Map<String, Object> p : sets.get("AProduct"))
            if (!stocked.contains(p.get("MProID")) && num(p.get("Status")) == 1) out.add(leftRow(p, ZERO_GUID, 0.0, 0, "0"));
        return out;
    }

    private Map<String, Object> leftRow(Map<String, Object> p, String warehouse, Object status, double available, String text) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String f : new String[]{"MProID", "Name", "CustomName", "Mnemonic", "Code", "CustomCode", "MBraID", "Sort"}) r.put(f, p.get(f));
        r.put("OWarID", warehouse);
        r.put("ProductStatus", status);
        r.put("AvailableQuantity", available);
        r.put("AvailableQuantityStr", text);
        r.put(SET, "VAProductLeftQuantity");
        return r;
    }

    private Map<String, Object> viewRow(String set, String user, String date) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, Character> f : SCHEMA.get(set).entrySet()) r.put(f.getKey(), f.getValue() == 'n' ? 0.0 : null);
        r.put("OUseID", user);
        r.put("ExecutionDate", date.substring(0, 10) + "T00:00:00");
        r.put("ExecutionDateValue", dateValue(date));
        r.put(SET, set);
        return r;
    }

    private double cost(List<Map<String, Object>> subs, String qtyField) {
        double sum = 0;
        for (Map<String, Object> s : subs) {
            Object[] info = packageInfo((String) s.get("MPacID"));
            if (info == null) continue;
            Map<String, Object> p = find("AProduct", "MProID", info[0]);
            sum += num(s.get(qtyField)) * (double) info[1] * (p == null ? 0 : num(p.get("CostPrice")));
        }
        return sum;
    }

    /** Profit lines: one per valid sell (not trade-fair) and return document. */
    private List<Map<String, Object>> transactions() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String set : new String[]{"AWhoSellOrder", "AWhoReturnOrder"}) {
            boolean sell = set.equals("AWhoSellOrder");
            for (Map<String, Object> d : sets.get(set)) {
                if (num(d.get("Status")) != 6 || d.get("ExecutionDate") == null || (sell && num(d.get("TradeFairAmount")) != 0)) continue;
                Map<String, Object> r = viewRow("AWhoVTransaction", (String) d.get("SalesmanOUseID"), (String) d.get("ExecutionDate"));
                r.put("ID", d.get(key(set)));
                List<Map<String, Object>> subs = where(set + "Sub", key(set), d.get(key(set)));
                String p = sell ? "Sell" : "Return";
                r.put(p + "ShouldAmount", num(d.get("ShouldAmount")));
                r.put(p + "PreferentialAmount", num(d.get("PreferentialAmount")));
                r.put(p + "CostAmount", cost(subs, "Quantity"));
                r.put(p + "GiftCostAmount", cost(subs, "GiftQuantity"));
                if (!sell) r.put("ReturnCostAmount1", cost(subs, "Quantity") + cost(subs, "GiftQuantity"));
                out.add(r);
            }
        }
        return out;
    }

    /** Daily totals per user, summed from the documents held. */
    private List<Map<String, Object>> userTotals() {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        String[][] docs = {{"AWhoSellOrder", "Sell"}, {"AWhoReturnOrder", "Return"}, {"AWhoSalesOrder", "Sales"},
                {"AWhoExchangeOrder", "Exchange"}, {"AClientCheckoutOrder", "Checkout"}, {"AClientPrepayOrder", "Prepay"},
                {"APaymentOrder", "ClientPayment"}, {"AInvTransferOrder", "Transfer"}, {"AInvStocktakeOrder", "Stocktake"},
                {"APurDeliveryOrder", "PurDelivery"}, {"APurReturnOrder", "PurReturn"}, {"ASupplierCheckoutOrder", "PurCheckout"},
                {"ASupplierPrepayOrder", "PurPrepay"}};
        for (String[] doc : docs) {
            for (Map<String, Object> d : sets.get(doc[0])) {
                if (num(d.get("Status")) != 6 || d.get("ExecutionDate") == null) continue;
                String p = doc[1];
                if (p.equals("Sell") && num(d.get("TradeFairAmount")) != 0) continue;
                if (p.equals("Sell") && d.get("WSaOID") != null) p = "Delivery";
                double pay = num(d.get(p.equals("ClientPayment") ? "Amount" : "PayAmount")), pref = num(d.get("PreferentialAmount"));
                double should = d.containsKey("ShouldAmount") ? num(d.get("ShouldAmount")) : d.containsKey("Arrears") ? num(d.get("Arrears")) : pay + pref;
                Map<String, Object> r = rows.computeIfAbsent(d.get("SalesmanOUseID") + "|" + ((String) d.get("ExecutionDate")).substring(0, 10),
                        k -> viewRow("AWhoVUserTotle", (String) d.get("SalesmanOUseID"), (String) d.get("ExecutionDate")));
                add(r, p + "Count", 1);
                add(r, p + "Should", should);
                add(r, p + "Pay", pay);
                add(r, p + "Preferential", pref);
                add(r, p + "Unpay", should - pay - pref);
                if (num(d.get("PayType")) == 1) add(r, p + "Prepay", pay);
                if (!p.startsWith("Pur") && !p.equals("Transfer") && !p.equals("Stocktake") && !p.equals("Exchange")) {
                    add(r, "ShouldTotle", should);
                    add(r, "PayTotle", pay);
                    add(r, "PreferentialTotle", pref);
                    add(r, "UnpayTotle", should - pay - pref);
                }
                if (p.equals("Checkout")) {
                    add(r, "CheckoutPayTotle", pay);
                    add(r, "CheckoutPreferentialTotle", pref);
                }
            }
        }
        for (String[] c : new String[][]{{"AWhoVisit", "VisitCount", "OUseID"}, {"AWhoTackPicture", "PictureCount", "OUseID"}, {"AClient", "ClientAddCount", "EntryOUseID"}}) {
            for (Map<String, Object> d : sets.get(c[0])) {
                String user = (String) d.get(c[2]), day = (String) d.get("ED");
                if (user == null || day == null) continue;
                add(rows.computeIfAbsent(user + "|" + day.substring(0, 10), k -> viewRow("AWhoVUserTotle", user, day)), c[1], 1);
            }
        }
        return new ArrayList<>(rows.values());
    }

    private static void add(Map<String, Object> r, String field, double v) {
        if (r.containsKey(field)) r.put(field, num(r.get(field)) + v);
    }
}
