// Stand-in for the vendor's servers: the mobile write service ("MP", POST /Agent/<Controller>/<Action>).
// Each endpoint stores what the app sends into the entity sets the query service reads, applies its
// effect (stock per warehouse, client and supplier balances, order states) and records change
// notices (VAGeTui). Answers {"s":"1","v":{...}}; refusals are HTTP 500 with a message.
package vendorstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

final class Mobile {
    /** Controller -> the document set its Edit and Delete write. */
    private static final Map<String, String> DOCS = new HashMap<>();
    /** Document set -> change notice code that makes the app reload that set. */
    private static final Map<String, String> RELOAD = new HashMap<>();

    static {
        String[] docs = {"WhoSell=AWhoSellOrder", "WhoSales=AWhoSalesOrder", "WhoReturn=AWhoReturnOrder",
                "WhoExchange=AWhoExchangeOrder", "WhoDeliveryOut=AWhoDeliveryOrder", "WhoDeliveryIn=AWhoPickupOrder",
                "WhoRedeem=AWhoRedeemOrder", "WhoTradeFairDelivery=AWhoSellOrder", "WhoInformationCollect=AWhoInformationCollectOrder",
                "PurDelivery=APurDeliveryOrder", "PurReturn=APurReturnOrder", "RecClient=AClientCheckoutOrder",
                "RecClientPrepay=AClientPrepayOrder", "RecPayment=APaymentOrder", "RecPaymentProduct=APaymentOrder",
                "RecSupplier=ASupplierCheckoutOrder", "RecSupplierPrepay=ASupplierPrepayOrder", "InvTransfer=AInvTransferOrder"};
        for (String d : docs) DOCS.put(d.split("=")[0], d.split("=")[1]);
        String[] reload = {"AWhoSalesOrder=142", "AWhoExchangeOrder=143", "AWhoReturnOrder=144", "AClientPrepayOrder=146",
                "APaymentOrder=147", "AInvTransferOrder=148", "APurDeliveryOrder=150", "APurReturnOrder=151",
                "ASupplierCheckoutOrder=152", "ASupplierPrepayOrder=153"};
        for (String r : reload) RELOAD.put(r.split("=")[0], r.split("=")[1]);
    }

    private final Store st;
    private final Map<String, Object> account;
    private final String user;

    Mobile(Store store, Map<String, Object> account) {
        st = store;
        this.account = account;
        user = (String) account.get("OUseID");
    }

    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    JsonObject handle(String action, JsonObject b) {
        switch (action) {
            case "GeTui/BindClientID": account.put("GeTuiID", s(b, "clientID")); return ok();
            case "GeTui/UnBindClientID": account.remove("GeTuiID"); return ok();
            case "Verification/SyncProductCount": return syncProductCount(b);
            case "WhoVisit/ClientAdd": return clientAdd(b);
            case "WhoVisit/VisitIn": return visitIn(b.getAsJsonObject("model"));
            case "WhoVisit/VisitOut": return visitOut(b);
            case "WhoVisit/VisitGps":
                for (JsonElement e : arr(b, "list")) {
                    JsonObject g = e.getAsJsonObject();
                    st.insert("AWhoVisitGps", row("OUseID", user, "IsLogin", s(g, "IL"), "LT", Store.appDate(s(g, "LT")),
                            "Longitude", s(g, "Lo"), "Latitude", s(g, "La"), "Accuracy", s(g, "Ac"), "Speed", s(g, "Sp")));
                }
                return ok();
            case "WhoVisit/VisitGpsLog":
                st.insert("AWhoVisitGpsLog", row("OUseID", user, "Date", Store.appDate(s(b, "date")), "Status", s(b, "status")));
                return ok();
            case "WhoVisit/TackPicture": return tackPicture(b);
            case "WhoVisit/ChangeLine": return changeLine(b);
            case "InvStocktake/BeginStocktake": return beginStocktake(b.getAsJsonObject("model"));
            case "InvStocktake/UpdateProduct": return updateStocktake(b);
            case "InvStocktake/EndStocktake": return endStocktake(b);
            default:
        }
        String[] ca = action.split("/");
        if (ca.length == 2 && DOCS.containsKey(ca[0]) && ca[1].equals("Edit")) return edit(ca[0], b);
        if (ca.length == 2 && DOCS.containsKey(ca[0]) && ca[1].equals("Delete")) return delete(DOCS.get(ca[0]), s(b, "id"));
        throw new Refused("接口不存在: " + action);
    }

    // ---- body helpers ------------------------------------------------------------------------

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double n(JsonObject o, String k) {
        return Store.num(s(o, k));
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static JsonObject ok(Object... kv) {
        JsonObject r = new JsonObject();
        r.addProperty("s", "1");
        r.add("v", Store.data(kv));
        return r;
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private String suffix() {
        return user.substring(0, 4).toUpperCase(Locale.ROOT);
    }

    private String newCode(String prefix) {
        return prefix + "-" + Store.now().replaceAll("[-T:]", "").substring(2) + "-" + suffix();
    }

    // ---- documents ---------------------------------------------------------------------------

    private String subSet(String set) {
        return set.equals("APaymentOrder") ? "ARecPaymentOrderSub" : set + "Sub";
    }

    private List<Map<String, Object>> subs(String set, Object id) {
        return Store.SCHEMA.containsKey(subSet(set)) ? st.where(subSet(set), Store.key(set), id) : new java.util.ArrayList<>();
    }

    /** Upsert of a document and its lines: an earlier version is undone first, so a resent Edit changes nothing. */
    private JsonObject edit(String ctrl, JsonObject body) {
        String set = DOCS.get(ctrl), key = Store.key(set);
        JsonObject m = body.getAsJsonObject("model");
        String id = s(m, "ID");
        if (id == null) throw new Refused("单据ID为空");
        Map<String, Object> old = st.find(set, key, id);
        if (old != null) {
            if (Store.num(old.get("Status")) == 6) effects(set, old, -1);
            if (Store.SCHEMA.containsKey(subSet(set))) st.rows(subSet(set)).removeAll(subs(set, id));
            st.rows(set).remove(old);
        }
        Map<String, Object> doc = row(key, id, "Code", s(m, "CO"), "DCliID", s(m, "DC"), "OWarID", s(m, "OW"),
                "ExecutionDate", Store.appDate(s(m, "DT")), "PayType", s(m, "PT"), "ShouldAmount", s(m, "SA"),
                "PayAmount", s(m, "PA"), "PreferentialAmount", s(m, "PrA"), "Remarks", s(m, "Re"), "Status", 6.0,
                "EntryOUseID", user, "SalesmanOUseID", user, "WVisID", s(body, "vID"), "ED", old != null ? old.get("ED") : Store.now(),
                "EditDate", Store.now());
        if (doc.get("ExecutionDate") == null) doc.put("ExecutionDate", Store.now());
        doc.put("OrderTime", doc.get("ExecutionDate"));
        String subId = null, parentId = null;
        switch (ctrl) {
            case "WhoSell":
                subId = "WSOSID";
                parentId = "PWSOSID";
                String salesId = s(m, "WSaOID");
                doc.put("WSaOID", salesId);
                Map<String, Object> sales = salesId == null ? null : st.find("AWhoSalesOrder", "WSaOID", salesId);
                if (sales != null) {
                    doc.put("FrontAmount", sales.get("PayAmount"));
                    doc.put("FrontPreferentialAmount", sales.get("PreferentialAmount"));
                    double status = Store.num(sales.get("Status"));
                    if (status == 7 || status == 10) doc.put("Status", 10.0);
                    else setSalesDelivered(sales, true);
                }
                break;
            case "WhoSales": subId = "WSOSID"; parentId = "PWSOSID"; break;
            case "WhoReturn": subId = "WROSID"; parentId = "PWROSID"; break;
            case "WhoTradeFairDelivery": subId = "WSOSID"; break;
            case "WhoDeliveryOut": {
                Map<String, Object> order = st.find("AWhoSalesOrder", "WSaOID", id);
                if (order == null) throw new Refused("订单不存在或已取消");
                doc.put("DCliID", order.get("DCliID"));
                doc.put("Code", old != null ? old.get("Code") : newCode("DHPS"));
                setSalesDelivered(order, true);
                subId = "WSOSID";
                parentId = "PWSOSID";
                break;
            }
            case "WhoDeliveryIn": {
                Map<String, Object> order = st.find("AWhoPreReturnOrder", "WPROID", id);
                if (order == null) throw new Refused("退货单不存在或已取消");
                doc.put("DCliID", order.get("DCliID"));
                doc.put("Code", old != null ? old.get("Code") : newCode("THZC"));
                order.put("Status", 9.0);
                st.touch(order);
                subId = "WPROSID";
                break;
            }
            case "WhoRedeem": doc.put("APrPID", s(m, "APrP")); doc.put("Quantity", s(m, "Q")); break;
            case "RecClient": doc.put("Arrears", s(m, "SA")); doc.put("IsAutoGen", false); break;
            case "RecPayment":
            case "RecPaymentProduct":
                doc.put("DPaTID", s(m, "PMT"));
                doc.put("Amount", s(m, "AM"));
                doc.put("SellAmount", s(m, "AM"));
                doc.put("OUseID", s(m, "OU"));
                break;
            case "RecSupplier": doc.put("Arrears", s(m, "SA")); break;
            case "InvTransfer": doc.put("FromWarID", s(m, "FOW")); doc.put("ToWarID", s(m, "TOW")); break;
            default:
        }
        if (s(m, "DS") != null) doc.put("DSupID", s(m, "DS"));
        if (set.equals("AClientPrepayOrder") || set.equals("ASupplierPrepayOrder")) prepayLog(set, id, m);
        double tradeFair = 0;
        JsonArray lines = arr(m, "SList");
        if (ctrl.equals("WhoRedeem")) {
            lines = arr(m, "SPrList");
            lines.addAll(arr(m, "SPaList"));
        }
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            Map<String, Object> sub = row(Store.key(set), id, "MPacID", s(l, l.has("MPa") ? "MPa" : "MP"), "MProID", s(l, "MPr"),
                    "ProductStatus", s(l, "PS"), "Quantity", s(l, "Q"), "GiftQuantity", s(l, "GQ"), "UnitPrice", s(l, "P"),
                    "Extend1", s(l, "E1"), "InProductStatus", s(l, "IPS"), "OutProductStatus", s(l, "OPS"),
                    "DInTID", s(l, "DInTID"), "ImagePath", s(l, "IN"), "ED", Store.now());
            if (subId != null) sub.put(subId, s(l, "ID"));
            if (parentId != null) sub.put(parentId, s(l, "SID"));
            Object[] info = st.packageInfo(s(l, "MP"));
            if (sub.get("UnitPrice") == null && info != null) sub.put("UnitPrice", info[2]);
            tradeFair += Store.num(sub.get("Quantity")) * Store.num(sub.get("UnitPrice"));
            if (ctrl.equals("WhoDeliveryOut") || ctrl.equals("WhoDeliveryIn")) deliverLine(ctrl, id, l);
            st.insert(subSet(set), sub);
        }
        // The trade-fair sync finds these sell orders by a non-zero TradeFairAmount (the goods' value).
        if (ctrl.equals("WhoTradeFairDelivery")) doc.put("TradeFairAmount", Math.max(round2(tradeFair), 0.01));
        st.insert(set, doc);
        if (Store.num(doc.get("Status")) == 6) effects(set, doc, 1);
        if (RELOAD.containsKey(set)) st.notice(user, RELOAD.get(set), null);
        if (set.equals("AWhoSellOrder") && !ctrl.equals("WhoTradeFairDelivery")) st.notice(user, "141", Store.data("id", id));
        if (set.equals("AClientCheckoutOrder")) st.notice(user, "145", Store.data("id", id));
        if (ctrl.equals("InvTransfer")) return ok("st", 6, "code", doc.get("Code"));
        if (ctrl.equals("WhoSell")) return ok("code", doc.get("Code"), "St", (int) Store.num(doc.get("Status")));
        return ok("code", doc.get("Code"));
    }

    private JsonObject delete(String set, String id) {
        Map<String, Object> doc = id == null ? null : st.find(set, Store.key(set), id);
        if (doc != null && Store.num(doc.get("Status")) != 10) {
            if (Store.num(doc.get("Status")) == 6) effects(set, doc, -1);
            doc.put("Status", 10.0);
            st.touch(doc);
            Map<String, Object> sales = doc.get("WSaOID") == null ? null : st.find("AWhoSalesOrder", "WSaOID", doc.get("WSaOID"));
            if (set.equals("AWhoSellOrder") && sales != null) setSalesDelivered(sales, false);
        }
        return ok();
    }

    /** Delivered sales orders leave the "orders to deliver" query (Status 9); a voided delivery puts them back. */
    private void setSalesDelivered(Map<String, Object> sales, boolean delivered) {
        boolean frozen = !st.where("AInvFreezeTransferOrderSub", "WSaOID", sales.get("WSaOID")).isEmpty();
        sales.put("Status", delivered ? 9.0 : frozen ? 8.0 : 6.0);
        st.touch(sales);
        st.notice(null, "134", null);
        st.notice(null, "234", Store.data("id", sales.get("WSaOID"), "IsDelivery", delivered ? 1 : 0));
    }

    private void deliverLine(String ctrl, String orderId, JsonObject l) {
        boolean out = ctrl.equals("WhoDeliveryOut");
        for (Map<String, Object> sub : st.where(out ? "AWhoSalesOrderSub" : "AWhoPreReturnOrderSub", out ? "WSOSID" : "WPROSID", s(l, "ID"))) {
            sub.put("DeliveryQuantity", n(l, "Q"));
            sub.put("DeliveryGiftQuantity", n(l, "GQ"));
        }
    }

    private void prepayLog(String set, String id, JsonObject m) {
        boolean client = set.equals("AClientPrepayOrder");
        String logSet = client ? "AClientPrepayLog" : "ASupplierPrepayLog", party = client ? s(m, "DC") : s(m, "DS");
        st.rows(logSet).removeAll(st.where(logSet, "FromID", id));
        Map<String, Object> p = st.find(client ? "AClient" : "ASupplier", client ? "DCliID" : "DSupID", party);
        st.insert(logSet, row("FromID", id, client ? "DCliID" : "DSupID", party, "BeforeAmount", p == null ? 0.0 : p.get("Prepay"),
                "Amount", n(m, "PA") + n(m, "PrA"), "ED", Store.now()));
    }

    /** Stock and balance effects of a document (sign 1 = apply, -1 = undo). */
    private void effects(String set, Map<String, Object> d, int sign) {
        String ow = (String) d.get("OWarID"), client = (String) d.get("DCliID"), supplier = (String) d.get("DSupID");
        String date = (String) d.get("ExecutionDate");
        double should = Store.num(d.get("ShouldAmount")), pay = Store.num(d.get("PayAmount")), pref = Store.num(d.get("PreferentialAmount"));
        boolean prepaid = Store.num(d.get("PayType")) == 1;
        for (Map<String, Object> l : subs(set, d.get(Store.key(set)))) {
            double q = Store.num(l.get("Quantity")), all = q + Store.num(l.get("GiftQuantity"));
            int ps = (int) Store.num(l.get("ProductStatus"));
            switch (set) {
                case "AWhoSellOrder": case "AWhoDeliveryOrder": case "APurReturnOrder": stock(ow, l, ps, -sign * all); break;
                case "AWhoReturnOrder": case "AWhoPickupOrder": case "APurDeliveryOrder": stock(ow, l, ps, sign * all); break;
                case "AWhoRedeemOrder": case "APaymentOrder": stock(ow, l, ps, -sign * q); break;
                case "AWhoExchangeOrder":
                    stock(ow, l, (int) Store.num(l.get("InProductStatus")), sign * q);
                    stock(ow, l, (int) Store.num(l.get("OutProductStatus")), -sign * q);
                    break;
                case "AInvTransferOrder":
                    stock((String) d.get("FromWarID"), l, ps, -sign * q);
                    stock((String) d.get("ToWarID"), l, ps, sign * q);
                    break;
                default:
            }
            if (set.equals("AWhoSellOrder") && Store.num(d.get("TradeFairAmount")) != 0) tradeFairRemain(client, l, sign * q);
        }
        switch (set) {
            case "AWhoSellOrder":
                if (Store.num(d.get("TradeFairAmount")) != 0) break;
                double front = Store.num(d.get("FrontAmount")) + Store.num(d.get("FrontPreferentialAmount"));
                balance("AClient", client, sign * (should - front - pay - pref), prepaid ? -sign * pay : 0, date);
                break;
            case "AWhoReturnOrder": balance("AClient", client, -sign * (should - pay - pref), prepaid ? sign * pay : 0, date); break;
            case "AClientCheckoutOrder": balance("AClient", client, -sign * (pay + pref), prepaid ? -sign * pay : 0, date); break;
            case "AClientPrepayOrder": balance("AClient", client, 0, sign * (pay + pref), date); break;
            case "APurDeliveryOrder": balance("ASupplier", supplier, sign * (should - pay - pref), prepaid ? -sign * pay : 0, date); break;
            case "APurReturnOrder": balance("ASupplier", supplier, -sign * (should - pay - pref), prepaid ? sign * pay : 0, date); break;
            case "ASupplierCheckoutOrder": balance("ASupplier", supplier, -sign * (pay + pref), prepaid ? -sign * pay : 0, date); break;
            case "ASupplierPrepayOrder": balance("ASupplier", supplier, 0, sign * (pay + pref), date); break;
            default:
        }
    }

    private void stock(String warehouse, Map<String, Object> line, int status, double quantity) {
        Object[] info = st.packageInfo((String) line.get("MPacID"));
        if (info != null) st.changeStock(warehouse, (String) info[0], status, quantity * (double) info[1]);
    }

    /** Delivered trade-fair goods (package units) come off the client's remaining quantities (base units). */
    private void tradeFairRemain(String client, Map<String, Object> line, double quantity) {
        Object[] info = st.packageInfo((String) line.get("MPacID"));
        if (info == null) return;
        double left = quantity * (double) info[1];
        for (Map<String, Object> order : st.where("AActTradeFairOrder", "DCliID", client)) {
            for (Map<String, Object> sub : st.where("AActTradeFairOrderSub", "ATFOID", order.get("ATFOID"))) {
                if (left == 0 || !info[0].toString().equalsIgnoreCase((String) sub.get("MProID"))
                        || Store.num(sub.get("ProductStatus")) != Store.num(line.get("ProductStatus"))) continue;
                double remain = Store.num(sub.get("RemainQuantity"));
                double change = left > 0 ? Math.min(remain, left) : -Math.min(Store.num(sub.get("Quantity")) - remain, -left);
                sub.put("RemainQuantity", remain - change);
                st.touch(sub);
                left -= change;
            }
        }
    }

    /** Changes a client's or supplier's arrears and prepaid balance and tells the apps (161/162, 163/164). */
    private void balance(String set, String id, double arrears, double prepay, String date) {
        Map<String, Object> p = id == null ? null : st.find(set, Store.key(set), id);
        if (p == null || (arrears == 0 && prepay == 0)) return;
        boolean client = set.equals("AClient");
        if (arrears != 0) {
            double before = Store.num(p.get("Arrears")), after = round2(before + arrears);
            p.put("Arrears", after);
            if (client && after <= 0) p.put("ArrearsDate", null);
            else if (client && before <= 0) p.put("ArrearsDate", date);
            st.notice(null, client ? "161" : "163", Store.data("id", id, "Arrears", after, "ArrearsDate", client ? p.get("ArrearsDate") : null));
        }
        if (prepay != 0) {
            p.put("Prepay", round2(Store.num(p.get("Prepay")) + prepay));
            st.notice(null, client ? "162" : "164", Store.data("id", id, "Prepay", p.get("Prepay")));
        }
        st.touch(p);
    }

    // ---- visits, clients, photos -------------------------------------------------------------

    private JsonObject clientAdd(JsonObject b) {
        JsonObject m = b.getAsJsonObject("model");
        String id = s(m, "ID"), line = s(b, "lID");
        if (id == null) throw new Refused("客户ID为空");
        Map<String, Object> c = st.find("AClient", "DCliID", id);
        if (c == null) {
            String name = s(m, "Na") == null ? "" : s(m, "Na");
            String code = String.format("KH%05d", st.rows("AClient").size() + 1);
            String mnemonic = name.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
            c = row("DCliID", id, "DClTID", s(m, "DClTID"), "Name", name, "Code", code, "Mnemonic", mnemonic.isEmpty() ? code : mnemonic,
                    "Status", 1.0, "Barcode", s(m, "Ba"), "Contact", s(m, "Co"), "Phone", s(m, "Ph"), "Tel", s(m, "Te"),
                    "Address", s(m, "Ad"), "Longitude", s(m, "Lo"), "Latitude", s(m, "La"), "lo", s(m, "Lo"), "la", s(m, "La"),
                    "Remarks", s(m, "Re"), "EntryOUseID", user, "SettleType", 0.0, "ED", Store.now());
            Map<String, Object> place = s(m, "La") == null ? null : VendorServer.nearestPlace(st, n(m, "La"), n(m, "Lo"));
            if (place != null) {
                c.put("Province", place.get("province"));
                c.put("City", place.get("city"));
                c.put("District", place.get("district"));
                c.put("Street", place.get("street"));
                c.put("StreetNumber", place.get("street_number"));
                if (c.get("Address") == null) c.put("Address", place.get("address"));
            }
            c = st.insert("AClient", c);
        }
        if (line != null && st.where("ALineClient", "DCliID", id).stream().noneMatch(r -> line.equalsIgnoreCase((String) r.get("DLinID"))))
            st.insert("ALineClient", row("DLinID", line, "DCliID", id, "Sort", (double) st.where("ALineClient", "DLinID", line).size() + 1));
        st.notice(null, "133", Store.data("id", id));
        return ok("co", c.get("Code"), "mn", c.get("Mnemonic"), "lo", c.get("lo"), "la", c.get("la"), "pr", c.get("Province"),
                "ci", c.get("City"), "di", c.get("District"), "st", c.get("Street"), "sn", c.get("StreetNumber"), "ad", c.get("Address"));
    }

    private JsonObject visitIn(JsonObject m) {
        String id = s(m, "WVisID");
        Map<String, Object> v = st.find("AWhoVisit", "WVisID", id);
        if (v == null) v = st.insert("AWhoVisit", row("WVisID", id, "OUseID", user, "ED", Store.now()));
        v.put("DCliID", s(m, "DCliID"));
        v.put("VisitType", n(m, "VT"));
        v.put("InTime", Store.appDate(s(m, "IT")));
        v.put("TransitTime", s(m, "Transit"));
        v.put("Longitude", s(m, "Lo"));
        v.put("Latitude", s(m, "La"));
        v.put("ImageName", s(m, "IN"));
        st.touch(v);
        Map<String, Object> c = st.find("AClient", "DCliID", s(m, "DCliID"));
        if (c != null) {
            c.put("LastDate", v.get("InTime"));
            st.touch(c);
        }
        if (s(m, "IV") != null) storeImage(s(m, "IN"), s(m, "IV"));
        return ok();
    }

    private JsonObject visitOut(JsonObject b) {
        Map<String, Object> v = st.find("AWhoVisit", "WVisID", s(b, "id"));
        if (v == null) throw new Refused("拜访记录不存在");
        v.put("OutTime", Store.appDate(s(b, "outTime")));
        v.put("TransactionTime", s(b, "transactionTime"));
        st.touch(v);
        return ok();
    }

    private JsonObject tackPicture(JsonObject b) {
        JsonObject m = b.getAsJsonObject("model");
        Map<String, Object> old = st.find("AWhoTackPicture", "WTaPID", s(m, "ID"));
        if (old != null) st.rows("AWhoTackPicture").remove(old);
        Map<String, Object> visit = st.find("AWhoVisit", "WVisID", s(m, "WVisID"));
        st.insert("AWhoTackPicture", row("WTaPID", s(m, "ID"), "WVisID", s(m, "WVisID"), "OUseID", user,
                "DCliID", visit == null ? null : visit.get("DCliID"), "ImageName", s(m, "IN"), "ImageType", s(b, "imageType"),
                "DInTID", s(m, "DInTID"), "Remarks", s(m, "Re"), "ExecutionDate", Store.appDate(s(m, "DT")), "ED", Store.now()));
        if (s(m, "IV") != null) storeImage(s(m, "IN"), s(m, "IV"));
        return ok();
    }

    /** Photos arrive as Base64 (with line breaks) of the gzip-compressed JPEG; kept under UploadImages/<agency>/<name>. */
    private void storeImage(String name, String value) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(value);
            if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b)
                data = new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes();
            st.files.put("UploadImages/" + account.get("agency") + "/" + name, data);
        } catch (IOException | IllegalArgumentException e) {
            throw new Refused("图片数据错误: " + e.getMessage());
        }
    }

    private JsonObject changeLine(JsonObject b) {
        String client = s(b, "clientID");
        JsonArray lines = arr(b, "SList");
        if (client == null || lines.size() == 0) throw new Refused("至少保留一条线路");
        Map<String, String> wanted = new LinkedHashMap<>();
        for (JsonElement e : lines) wanted.put(s(e.getAsJsonObject(), "ID").toLowerCase(Locale.ROOT), s(e.getAsJsonObject(), "ID"));
        for (Map<String, Object> link : st.where("ALineClient", "DCliID", client)) {
            if (wanted.remove(((String) link.get("DLinID")).toLowerCase(Locale.ROOT)) != null) continue;
            st.rows("ALineClient").remove(link);
            st.insert("ADelInfo", row("TableName", "A_Dic_LineClient", "ID0", link.get("DLinID"), "ID1", client, "ED", Store.now()));
        }
        for (String line : wanted.values()) st.insert("ALineClient", row("DLinID", line, "DCliID", client, "Sort", (double) st.where("ALineClient", "DLinID", line).size() + 1));
        Map<String, Object> c = st.find("AClient", "DCliID", client);
        if (c != null) st.touch(c);
        st.notice(null, "133", Store.data("id", client));
        return ok();
    }

    // ---- stock checks and stocktakes ---------------------------------------------------------

    private JsonObject syncProductCount(JsonObject b) {
        JsonArray differ = new JsonArray();
        for (JsonElement e : arr(b, "list")) {
            String w = s(e.getAsJsonObject(), "Key");
            double sum = 0;
            int count = 0;
            for (Map<String, Object> r : st.where("AProductQuantity", "OWarID", w)) {
                if (Store.num(r.get("Quantity")) == 0 && Store.num(r.get("FreezeQuantity")) == 0 && Store.num(r.get("AvailableQuantity")) == 0) continue;
                sum += Store.num(r.get("Quantity"));
                count++;
            }
            double avg = count == 0 ? 0 : Math.round(sum / count * 1e5) / 1e5;
            if (Math.abs(avg - n(e.getAsJsonObject(), "Value")) > 1e-6) differ.add(w);
        }
        JsonObject r = new JsonObject();
        r.addProperty("s", "1");
        r.add("v", differ);
        return r;
    }

    private JsonObject beginStocktake(JsonObject m) {
        String id = s(m, "ID");
        Map<String, Object> old = st.find("AInvStocktakeOrder", "IStOID", id);
        if (old != null && Store.num(old.get("Status")) == 6) throw new Refused("盘点单已提交");
        if (old != null) st.rows("AInvStocktakeOrder").remove(old);
        st.rows("AInvStocktakeOrderSub").removeAll(st.where("AInvStocktakeOrderSub", "IStOID", id));
        st.insert("AInvStocktakeOrder", row("IStOID", id, "Code", s(m, "CO"), "OWarID", s(m, "OW"), "Status", 1.0,
                "ExecutionDate", Store.appDate(s(m, "DT")), "EntryOUseID", user, "SalesmanOUseID", user, "ED", Store.now()));
        return ok("code", s(m, "CO"));
    }

    private JsonObject updateStocktake(JsonObject b) {
        String id = s(b, "ID");
        if (st.find("AInvStocktakeOrder", "IStOID", id) == null) throw new Refused("盘点单不存在");
        for (JsonElement e : arr(b, "subList")) {
            JsonObject l = e.getAsJsonObject();
            st.rows("AInvStocktakeOrderSub").removeIf(r -> id.equalsIgnoreCase((String) r.get("IStOID")) && s(l, "MP").equalsIgnoreCase((String) r.get("MProID")));
            st.insert("AInvStocktakeOrderSub", row("IStOID", id, "MProID", s(l, "MP"), "SO", s(l, "SO"), "Q0", s(l, "Q0"),
                    "Q1", s(l, "Q1"), "Q2", s(l, "Q2"), "Q3", s(l, "Q3"), "Re", Store.appDate(s(l, "Re"))));
        }
        return ok();
    }

    /** St 2: the counted quantities become the warehouse's stock; St 3: the stocktake is dropped. */
    private JsonObject endStocktake(JsonObject b) {
        JsonObject m = b.getAsJsonObject("model");
        String id = s(m, "ID");
        Map<String, Object> order = st.find("AInvStocktakeOrder", "IStOID", id);
        if (order == null) throw new Refused("盘点单不存在");
        List<Map<String, Object>> lines = st.where("AInvStocktakeOrderSub", "IStOID", id);
        if (n(m, "St") != 2) {
            order.put("Status", 10.0);
            st.rows("AInvStocktakeOrderSub").removeAll(lines);
            return ok();
        }
        if (lines.size() != (int) n(b, "subCount")) throw new Refused("盘点明细不完整: " + lines.size() + "/" + s(b, "subCount"));
        if (Store.num(order.get("Status")) != 6) {
            String w = (String) order.get("OWarID");
            for (Map<String, Object> l : lines) {
                for (int k = 0; k < 4; k++) {
                    double q = Store.num(l.get("Q" + k)), have = 0;
                    Map<String, Object> stock = null;
                    for (Map<String, Object> r : st.where("AProductQuantity", "OWarID", w))
                        if (((String) l.get("MProID")).equalsIgnoreCase((String) r.get("MProID")) && Store.num(r.get("ProductStatus")) == k) stock = r;
                    if (stock != null) have = Store.num(stock.get("Quantity"));
                    if (q != have) st.changeStock(w, (String) l.get("MProID"), k, q - have);
                }
            }
            order.put("Status", 6.0);
            st.touch(order);
        }
        return ok("code", order.get("Code"));
    }
}
