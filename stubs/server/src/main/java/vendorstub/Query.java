// Stand-in for the vendor's servers: the OData-style query service ("QP", GET /api/<Set>...).
// Evaluates $filter, $select, $orderby, $top, $skip, $count, /$count, nested $expand and $apply
// (filter, groupby, aggregate) over the rows the Store holds, with the app's quirks: unquoted
// GUIDs, offset and date-only literals, "and" without spaces, unknown $select names ignored.
package vendorstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Query {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Expr {
        Object eval(Object it, Map<String, Object> vars);
    }

    private final Store store;

    Query(Store store) {
        this.store = store;
    }

    /** Answers GET /api/<path>?<rawQuery>: a JSON object with "value", or a bare count for /$count. */
    String run(String path, String rawQuery) {
        Map<String, String> o = new HashMap<>();
        for (String p : rawQuery.split("&")) {
            int eq = p.indexOf('=');
            if (eq <= 0) continue;
            String name = Http.decode(p.substring(0, eq)).trim();
            if (name.startsWith("$")) o.put(name, Http.decode(p.substring(eq + 1)));
        }
        boolean count = path.endsWith("/$count");
        String set = count ? path.substring(0, path.length() - 7) : path;
        List<Object> rows = new ArrayList<Object>(store.rows(set));
        if (o.containsKey("$apply")) rows = apply(rows, o.get("$apply"));
        rows = filter(rows, o.get("$filter"));
        if (count) return String.valueOf(rows.size());
        int total = rows.size();
        rows = page(rows, o.get("$orderby"), o.get("$skip"), o.get("$top"));
        List<Expand> expands = expands(o.get("$expand"));
        JsonArray value = new JsonArray();
        for (Object r : rows) value.add(json(shape(r, o.get("$select"), expands)));
        JsonObject res = new JsonObject();
        if ("true".equalsIgnoreCase(String.valueOf(o.get("$count")).trim())) res.addProperty("@odata.count", total);
        res.add("value", value);
        return GSON.toJson(res);
    }

    // ---- options -----------------------------------------------------------------------------

    private List<Object> filter(List<Object> rows, String filter) {
        if (filter == null || filter.isBlank()) return rows;
        Expr e = parse(filter);
        List<Object> out = new ArrayList<>();
        for (Object r : rows) if (Boolean.TRUE.equals(e.eval(r, new HashMap<>()))) out.add(r);
        return out;
    }

    private List<Object> page(List<Object> rows, String orderby, String skip, String top) {
        if (orderby != null && !orderby.isBlank()) {
            Comparator<Object> cmp = null;
            for (String item : split(orderby, ',')) {
                String[] w = item.trim().split("\\s+");
                Expr e = parse(w[0]);
                Comparator<Object> c = (a, b) -> compare(e.eval(a, new HashMap<>()), e.eval(b, new HashMap<>()));
                if (w.length > 1 && w[1].equalsIgnoreCase("desc")) c = c.reversed();
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            rows = new ArrayList<>(rows);
            rows.sort(cmp);
        }
        int from = skip == null || skip.isBlank() ? 0 : Math.min(rows.size(), Integer.parseInt(skip.trim()));
        int to = top == null || top.isBlank() ? rows.size() : Math.min(rows.size(), from + Integer.parseInt(top.trim()));
        return new ArrayList<>(rows.subList(from, to));
    }

    static final class Expand {
        String name;
        Map<String, String> options = new HashMap<>();
        List<Expand> nested = new ArrayList<>();
    }

    private List<Expand> expands(String spec) {
        List<Expand> out = new ArrayList<>();
        if (spec == null || spec.isBlank()) return out;
        for (String item : split(spec, ',')) {
            Expand e = new Expand();
            int p = item.indexOf('(');
            e.name = (p < 0 ? item : item.substring(0, p)).trim();
            if (p >= 0) {
                for (String opt : split(item.substring(p + 1, item.lastIndexOf(')')), ';')) {
                    int eq = opt.indexOf('=');
                    if (eq > 0) e.options.put(opt.substring(0, eq).trim(), opt.substring(eq + 1));
                }
                e.nested = expands(e.options.get("$expand"));
            }
            out.add(e);
        }
        return out;
    }

    /** The output form of a row: the selected (known) properties plus the expanded navigations. */
    private Object shape(Object row, String select, List<Expand> expands) {
        if (!(row instanceof Map)) return row;
        @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) row;
        Map<String, Object> out = new LinkedHashMap<>();
        if (select == null || select.isBlank()) {
            for (Map.Entry<String, Object> e : r.entrySet()) if (!e.getKey().startsWith("@")) out.put(e.getKey(), e.getValue());
        } else {
            for (String name : select.split(",")) if (r.containsKey(name.trim())) out.put(name.trim(), r.get(name.trim()));
        }
        for (Expand e : expands) {
            Object nav = store.navigate(r, e.name);
            if (nav instanceof List) {
                @SuppressWarnings("unchecked") List<Object> list = filter(new ArrayList<>((List<Object>) nav), e.options.get("$filter"));
                list = page(list, e.options.get("$orderby"), e.options.get("$skip"), e.options.get("$top"));
                List<Object> shaped = new ArrayList<>();
                for (Object x : list) shaped.add(shape(x, e.options.get("$select"), e.nested));
                out.put(e.name, shaped);
            } else if (nav != null && !filter(List.of(nav), e.options.get("$filter")).isEmpty()) {
                out.put(e.name, shape(nav, e.options.get("$select"), e.nested));
            } else {
                out.put(e.name, null);
            }
        }
        return out;
    }

    // ---- $apply ------------------------------------------------------------------------------

    private List<Object> apply(List<Object> rows, String spec) {
        for (String step : split(spec, '/')) {
            step = step.trim();
            int p = step.indexOf('(');
            String name = step.substring(0, p).trim(), args = step.substring(p + 1, step.lastIndexOf(')'));
            switch (name) {
                case "filter": rows = filter(rows, args); break;
                case "aggregate":
                    List<Object> one = new ArrayList<>();
                    if (!rows.isEmpty()) one.add(aggregate(rows, args, new LinkedHashMap<>()));
                    rows = one;
                    break;
                case "groupby": rows = groupBy(rows, args); break;
                default: throw new IllegalArgumentException("$apply: " + name + " 不支持");
            }
        }
        return rows;
    }

    private List<Object> groupBy(List<Object> rows, String args) {
        List<String> parts = split(args, ',');
        String keys = parts.get(0).trim();
        List<String> paths = split(keys.substring(1, keys.lastIndexOf(')')), ',');
        String agg = parts.size() > 1 ? parts.get(1).trim() : null;
        Map<List<Object>, List<Object>> groups = new LinkedHashMap<>();
        for (Object r : rows) {
            List<Object> key = new ArrayList<>();
            for (String path : paths) key.add(parse(path.trim()).eval(r, new HashMap<>()));
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<List<Object>, List<Object>> g : groups.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < paths.size(); i++) {
                String[] seg = paths.get(i).trim().split("/");
                Map<String, Object> at = row;
                for (int s = 0; s < seg.length - 1; s++) {
                    @SuppressWarnings("unchecked") Map<String, Object> next = (Map<String, Object>) at.computeIfAbsent(seg[s], k -> new LinkedHashMap<>());
                    at = next;
                }
                at.put(seg[seg.length - 1], g.getKey().get(i));
            }
            if (agg != null) aggregate(g.getValue(), agg.substring(agg.indexOf('(') + 1, agg.lastIndexOf(')')), row);
            out.add(row);
        }
        return out;
    }

    /** "expr with sum as Alias, ..." over the rows, added to row. */
    private Map<String, Object> aggregate(List<Object> rows, String spec, Map<String, Object> row) {
        for (String item : split(spec, ',')) {
            Matcher m = Pattern.compile("(.*)\\s+with\\s+(\\w+)\\s+as\\s+(\\w+)\\s*", Pattern.DOTALL).matcher(item);
            if (!m.matches()) throw new IllegalArgumentException("aggregate: " + item);
            Expr e = parse(m.group(1));
            double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (Object r : rows) {
                double v = Store.num(e.eval(r, new HashMap<>()));
                sum += v;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            switch (m.group(2)) {
                case "sum": row.put(m.group(3), sum); break;
                case "average": row.put(m.group(3), rows.isEmpty() ? 0 : sum / rows.size()); break;
                case "min": row.put(m.group(3), rows.isEmpty() ? 0 : min); break;
                case "max": row.put(m.group(3), rows.isEmpty() ? 0 : max); break;
                default: throw new IllegalArgumentException("aggregate: " + m.group(2) + " 不支持");
            }
        }
        return row;
    }

    // ---- expressions -------------------------------------------------------------------------

    private static final Pattern TOKEN = Pattern.compile("\\s*(?:"
            + "(?<guid>[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12})(?![0-9A-Za-z_])"
            + "|(?<date>\\d{4}-\\d{2}-\\d{2}(?:T\\d{2}:\\d{2}(?::\\d{2}(?:\\.\\d+)?)?)?(?:Z|[+-]\\d{2}:\\d{2})?)(?![0-9A-Za-z_])"
            + "|(?<num>-?\\d+(?:\\.\\d+)?)"
            + "|(?<str>'(?:[^']|'')*')"
            + "|(?<id>[A-Za-z_$][A-Za-z0-9_$]*)"
            + "|(?<sym>[(),/:]))");

    Expr parse(String text) {
        List<String[]> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        int pos = 0;
        while (pos < text.length()) {
            if (text.substring(pos).isBlank()) break;
            m.region(pos, text.length());
            if (!m.lookingAt()) throw new IllegalArgumentException("无法解析的查询: " + text.substring(pos));
            for (String kind : new String[]{"guid", "date", "num", "str", "id", "sym"})
                if (m.group(kind) != null) tokens.add(new String[]{kind, m.group(kind)});
            pos = m.end();
        }
        Parser p = new Parser(tokens);
        Expr e = p.or();
        if (p.i < tokens.size()) throw new IllegalArgumentException("无法解析的查询: " + text);
        return e;
    }

    private final class Parser {
        final List<String[]> t;
        int i;
        final List<String> vars = new ArrayList<>();

        Parser(List<String[]> tokens) {
            t = tokens;
        }

        boolean is(String kind, String text) {
            return i < t.size() && t.get(i)[0].equals(kind) && (text == null || t.get(i)[1].equals(text));
        }

        boolean take(String kind, String text) {
            if (!is(kind, text)) return false;
            i++;
            return true;
        }

        String expect(String kind, String text) {
            if (!is(kind, text)) throw new IllegalArgumentException("查询语法错误: 缺少 " + (text != null ? text : kind));
            return t.get(i++)[1];
        }

        Expr or() {
            Expr l = and();
            while (take("id", "or")) {
                Expr a = l, b = and();
                l = (it, v) -> Boolean.TRUE.equals(a.eval(it, v)) || Boolean.TRUE.equals(b.eval(it, v));
            }
            return l;
        }

        Expr and() {
            Expr l = not();
            while (take("id", "and")) {
                Expr a = l, b = not();
                l = (it, v) -> Boolean.TRUE.equals(a.eval(it, v)) && Boolean.TRUE.equals(b.eval(it, v));
            }
            return l;
        }

        Expr not() {
            if (take("id", "not")) {
                Expr e = not();
                return (it, v) -> !Boolean.TRUE.equals(e.eval(it, v));
            }
            return cmp();
        }

        Expr cmp() {
            Expr l = add();
            if (i < t.size() && t.get(i)[0].equals("id")) {
                String op = t.get(i)[1];
                if (op.matches("eq|ne|gt|ge|lt|le")) {
                    i++;
                    Expr r = add();
                    return (it, v) -> compareOp(op, l.eval(it, v), r.eval(it, v));
                }
                if (op.equals("in")) {
                    i++;
                    expect("sym", "(");
                    List<Expr> list = new ArrayList<>();
                    do list.add(add()); while (take("sym", ","));
                    expect("sym", ")");
                    return (it, v) -> {
                        Object x = l.eval(it, v);
                        for (Expr e : list) if (compareOp("eq", x, e.eval(it, v))) return true;
                        return false;
                    };
                }
            }
            return l;
        }

        Expr add() {
            Expr l = mul();
            while (is("id", "add") || is("id", "sub")) {
                boolean plus = t.get(i++)[1].equals("add");
                Expr a = l, b = mul();
                l = (it, v) -> Store.num(a.eval(it, v)) + (plus ? 1 : -1) * Store.num(b.eval(it, v));
            }
            return l;
        }

        Expr mul() {
            Expr l = primary();
            while (is("id", "mul") || is("id", "div")) {
                boolean times = t.get(i++)[1].equals("mul");
                Expr a = l, b = primary();
                l = (it, v) -> times ? Store.num(a.eval(it, v)) * Store.num(b.eval(it, v)) : Store.num(a.eval(it, v)) / Store.num(b.eval(it, v));
            }
            return l;
        }

        Expr primary() {
            if (take("sym", "(")) {
                Expr e = or();
                expect("sym", ")");
                return e;
            }
            if (i >= t.size()) throw new IllegalArgumentException("查询语法错误: 表达式不完整");
            String[] tok = t.get(i++);
            switch (tok[0]) {
                case "guid": return constant(tok[1]);
                case "date": return constant(date(tok[1]));
                case "num": return constant(Double.parseDouble(tok[1]));
                case "str": return constant(tok[1].substring(1, tok[1].length() - 1).replace("''", "'"));
                case "id": break;
                default: throw new IllegalArgumentException("查询语法错误: " + tok[1]);
            }
            switch (tok[1]) {
                case "null": return constant(null);
                case "true": return constant(true);
                case "false": return constant(false);
                default:
            }
            if (is("sym", "(")) return function(tok[1]);
            return path(tok[1]);
        }

        Expr constant(Object value) {
            return (it, v) -> value;
        }

        Expr function(String name) {
            expect("sym", "(");
            List<Expr> args = new ArrayList<>();
            if (!is("sym", ")")) do args.add(or()); while (take("sym", ","));
            expect("sym", ")");
            return (it, v) -> {
                List<String> a = new ArrayList<>();
                for (Expr e : args) {
                    Object x = e.eval(it, v);
                    a.add(x == null ? null : x.toString().toLowerCase(Locale.ROOT));
                }
                if (a.contains(null) && !name.equals("tolower") && !name.equals("toupper")) return name.equals("length") ? null : false;
                switch (name) {
                    case "contains": return a.get(0).contains(a.get(1));
                    case "endswith": return a.get(0).endsWith(a.get(1));
                    case "startswith": return a.get(0).startsWith(a.get(1));
                    case "tolower": return a.get(0);
                    case "toupper": return a.get(0) == null ? null : a.get(0).toUpperCase(Locale.ROOT);
                    case "length": return (double) a.get(0).length();
                    default: throw new IllegalArgumentException("函数不支持: " + name);
                }
            };
        }

        /** a/b/c, x/a (lambda variable), a/any(x: ...), a/all(x: ...). */
        Expr path(String head) {
            boolean fromVar = vars.contains(head);
            List<Object> segs = new ArrayList<>();
            if (!fromVar) segs.add(head);
            while (take("sym", "/")) {
                String name = expect("id", null);
                if ((name.equals("any") || name.equals("all")) && take("sym", "(")) {
                    String var = null;
                    Expr body = null;
                    if (!is("sym", ")")) {
                        var = expect("id", null);
                        expect("sym", ":");
                        vars.add(var);
                        body = or();
                        vars.remove(vars.size() - 1);
                    }
                    expect("sym", ")");
                    segs.add(new Object[]{name.equals("any"), var, body});
                    break;
                }
                segs.add(name);
            }
            return (it, v) -> {
                Object cur = fromVar ? v.get(head) : it;
                for (Object seg : segs) {
                    if (cur == null) return null;
                    if (seg instanceof String) {
                        cur = property(cur, (String) seg);
                        continue;
                    }
                    Object[] lambda = (Object[]) seg;
                    boolean any = (Boolean) lambda[0];
                    List<?> items = cur instanceof List ? (List<?>) cur : List.of(cur);
                    if (lambda[2] == null) return !any || !items.isEmpty();
                    for (Object x : items) {
                        Map<String, Object> scope = new HashMap<>(v);
                        scope.put((String) lambda[1], x);
                        boolean hit = Boolean.TRUE.equals(((Expr) lambda[2]).eval(it, scope));
                        if (any && hit) return true;
                        if (!any && !hit) return false;
                    }
                    return !any;
                }
                return cur;
            };
        }
    }

    private Object property(Object cur, String name) {
        if (!(cur instanceof Map)) return null;
        @SuppressWarnings("unchecked") Map<String, Object> row = (Map<String, Object>) cur;
        return row.containsKey(name) ? row.get(name) : store.navigate(row, name);
    }

    /** An OData date or date-time literal as the stored form: UTC+8 local "yyyy-MM-ddTHH:mm:ss". */
    static String date(String literal) {
        Matcher m = Pattern.compile("(Z|[+-]\\d{2}:\\d{2})$").matcher(literal);
        String offset = m.find() ? m.group(1) : null;
        String body = offset == null ? literal : literal.substring(0, m.start());
        LocalDateTime t = body.length() == 10 ? LocalDate.parse(body).atStartOfDay() : LocalDateTime.parse(body);
        if (offset != null) t = t.atOffset(ZoneOffset.of(offset)).withOffsetSameInstant(Store.TZ).toLocalDateTime();
        return t.withNano(0).format(Store.ISO);
    }

    static boolean compareOp(String op, Object a, Object b) {
        if (a == null || b == null) {
            boolean same = a == null && b == null;
            return op.equals("eq") ? same : op.equals("ne") && !same;
        }
        int c = compare(a, b);
        switch (op) {
            case "eq": return c == 0;
            case "ne": return c != 0;
            case "gt": return c > 0;
            case "ge": return c >= 0;
            case "lt": return c < 0;
            default: return c <= 0;
        }
    }

    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number || b instanceof Number) {
            Double x = number(a), y = number(b);
            if (x != null && y != null) return Double.compare(x, y);
        }
        return String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
    }

    private static Double number(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Splits at sep outside parentheses and quotes. */
    static List<String> split(String s, char sep) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') quoted = !quoted;
            else if (!quoted && c == '(') depth++;
            else if (!quoted && c == ')') depth--;
            else if (!quoted && depth == 0 && c == sep) {
                out.add(s.substring(start, i));
                start = i + 1;
            }
        }
        out.add(s.substring(start));
        out.removeIf(String::isBlank);
        return out;
    }

    /** Rows to JSON: integral numbers without ".0" (the app reads some with Integer.parseInt), nulls kept. */
    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                if (!e.getKey().toString().startsWith("@")) o.add(e.getKey().toString(), json(e.getValue()));
            return o;
        }
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(json(x));
            return a;
        }
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return new JsonPrimitive((long) d);
            return new JsonPrimitive(BigDecimal.valueOf(d).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros());
        }
        return new JsonPrimitive(v.toString());
    }
}
