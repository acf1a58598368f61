/*
 * Looks up purchase gift rules for one package, product status and client, falling back from
 * client rules to client-type rules to default rules. It then shares a purchase quantity across
 * those rules to build a list of gift products. setBuyGiftRule must run first: it stores the
 * package ID and product status that the rule query and getRuleText read, and it fills the rule
 * list that every calculation walks. Each calculationBuyGift call clears and refills the gift list
 * that getValue returns and getText renders, while getRuleText formats the rules themselves as
 * colored HTML.
 */
package com.zallatia.chuangforagent.Business;

import android.text.Html;
import android.text.Spanned;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.ProductManager;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 进货赠品管理
@SuppressWarnings("deprecation")
public class BuyGiftManager {
    private String _packageID;
    private int _productStatus;
    /**
     * Rule rows sorted by NeedQuantity from largest to smallest; null until setBuyGiftRule runs.
     */
    private List<HashMap<String, String>> _buyGiftRuleList = null;
    private List<BuyGiftProductModel> _buyGiftList = new ArrayList<>(); // 赠品列表
    private List<HashMap<String, String>> _buyGiftProductList = null; // 赠品商品列表

    // 构造方法
    public BuyGiftManager() {
    }

    /*
     * 是否有进货赠品规则
     */
    public boolean hasBuyGiftRule() {
        return _buyGiftRuleList != null && _buyGiftRuleList.size() > 0;
    }

    /*
     * 进货赠品规则
     */
    public void setBuyGiftRule(String packageID, int productStatus, String cliID) {
        _packageID = packageID;
        _productStatus = productStatus;

        // 赠品规则
        _buyGiftRuleList = getBuyGiftRuleList(cliID, null);
        // Fallback order: rules for this client, then rules for the client's type, then rules
        // where both columns are null.
        if (_buyGiftRuleList.size() == 0) { // 如果查不到代理商赠品规则，则查询代理商类型赠品规则
            String sql = "select DClTID from Client where DCliID = '" + escapeSql(cliID) + "';";
            List<HashMap<String, String>> listClient = DatabaseHelper.getInstance()
                    .getListToUser(sql);
            // The type lookup runs only when exactly one client row matches; zero or several rows
            // go straight to the default rules.
            if (listClient.size() == 1) {
                _buyGiftRuleList = getBuyGiftRuleList(null, listClient.get(0).get("DClTID"));
                if (_buyGiftRuleList.size() == 0) { // 如果查不到代理商类型赠品规则，则查询默认（代理商、代理商类型都为空）赠品规则
                    _buyGiftRuleList = getBuyGiftRuleList(null, null);
                }
            } else {
                _buyGiftRuleList = getBuyGiftRuleList(null, null);
            }
        }
    }

    /*
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside its quoted SQL literal, e.g. a'b
        // becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }

    /*
     * 获取进货赠品规则
     */
    private List<HashMap<String, String>> getBuyGiftRuleList(String cliID, String cliTypeID) {
        // A null ID becomes an "is null" test, so passing null for both IDs selects the default
        // rules that name neither a client nor a client type.
        String cliIDStr = "BuyGift.DCliID " + (cliID != null ? "= '" + escapeSql(cliID) + "'" : "is null"); // 代理商ID
        String cliTypeIDStr = "BuyGift.DClTID " + (cliTypeID != null ? "= '" + escapeSql(cliTypeID) + "'" : "is null"); // 代理商类型ID
        // Today at midnight; a rule is active when BeginDate is at or before it and EndDate is at
        // or after it.
        String date = DateTimeHelper.getDateString() + " 00:00:00";
        // MinQuantity is the gift quantity times the gift package's Coefficient. The descending
        // sort lets the calculation use the largest thresholds first.
        String strSql = "SELECT BuyGiftSub.ABGSID,BuyGiftSub.MPacID,BuyGiftSub.ProductStatus,BuyGiftSub.Quantity,BuyGift.Quantity AS NeedQuantity,"
                + "BuyGift.DCliID,BuyGift.DClTID,Package.MProID,BuyGiftSub.Quantity*Package.Coefficient AS MinQuantity\n"
                + "FROM BuyGiftSub INNER JOIN BuyGift ON BuyGiftSub.ABuGID = BuyGift.ABuGID INNER JOIN Package ON Package.MPacID = BuyGiftSub.MPacID\n"
                + "WHERE " +cliIDStr + " and " +cliTypeIDStr + " and BuyGift.Status = 1 AND BuyGift.MPacID = '" + escapeSql(_packageID)
                + "' AND BuyGift.ProductStatus = " + _productStatus + " AND BeginDate <= '" + date + "' AND EndDate >= '"
                + date + "'\n" + "ORDER BY BuyGift.Quantity desc;";
        return DatabaseHelper.getInstance().getListToAgency(strSql);
    }

    /*
     * 计算进货赠品
     */
    public void calculationBuyGift(double buyQuantity) {
        _buyGiftList.clear();
        if (_buyGiftRuleList != null && _buyGiftRuleList.size() > 0) {
            int quotient = 0;
            double reminder = 0, currQuantity = 0, lastQuantity = 0;
            reminder = MathHelper.round(buyQuantity, 2);
            for (HashMap<String, String> mapRule : _buyGiftRuleList) {
                currQuantity = MathHelper.round(
                        Double.parseDouble(mapRule.get("NeedQuantity")),
                        2);
                // Rules with equal NeedQuantity are adjacent because of the sort, so only the
                // first rule of a tier divides and the rest reuse its quotient. Example: buying 25
                // with tier 10 (gift A qty 1, gift B qty 2) and tier 3 (gift C qty 1): tier 10
                // gives quotient 2 and remainder 5, so A gets 2 and B gets 4; tier 3 gives
                // quotient 1 and remainder 2, so C gets 1.
                if (lastQuantity == 0 || lastQuantity != currQuantity) {
                    quotient = (int) (reminder / currQuantity);
                    // Rounding the remainder to two decimals keeps floating-point drift out of the
                    // next tier's division.
                    reminder = MathHelper.round(reminder % currQuantity, 2);
                    lastQuantity = currQuantity;
                }
                // A tier whose threshold is larger than what remains gives quotient 0 and adds no
                // gift.
                if (quotient > 0) {
                    _buyGiftList.add(new BuyGiftProductModel(mapRule.get("MPacID"), Integer.parseInt(mapRule
                            .get("ProductStatus")), MathHelper.round((quotient * Double.parseDouble(mapRule
                            .get("Quantity"))),
                            2), mapRule.get("ABGSID")));
                }
            }
        }
    }

    /*
     * 计算进货赠品（含可用库存）
     */
    public void calculationBuyGift(double buyQuantity, String salerID) {
        _buyGiftList.clear();
        if (_buyGiftRuleList != null && _buyGiftRuleList.size() > 0) {
            int quotient = 0;
            double reminder = 0, currQuantity = 0, lastQuantity = 0;
            reminder = MathHelper.round(buyQuantity, 2);
            for (HashMap<String, String> mapRule : _buyGiftRuleList) {
                currQuantity = MathHelper.round(
                        Double.parseDouble(mapRule.get("NeedQuantity")),
                        2);
                // Same tier division as the single-argument overload.
                if (lastQuantity == 0 || lastQuantity != currQuantity) {
                    quotient = (int) (reminder / currQuantity);
                    reminder = MathHelper.round(reminder % currQuantity, 2);
                    lastQuantity = currQuantity;
                }
                if (quotient > 0) {
                    // Looks up the gift product's available stock for this seller;
                    // Integer.parseInt throws NumberFormatException if the value is not integer
                    // text.
                    int salerQuantity = Integer.parseInt(ProductManager.getQuantity(mapRule.get("MProID"),
                            Integer.parseInt(mapRule.get("ProductStatus")), salerID)
                            .get("AvailableQuantity"));
                    // Besides the fields set by the other overload, this passes MinQuantity times
                    // the quotient and the seller's available stock.
                    _buyGiftList.add(new BuyGiftProductModel(mapRule.get("MPacID"),
                            Integer.parseInt(mapRule.get("ProductStatus")),
                            MathHelper.round((quotient * Double.parseDouble(mapRule.get("Quantity"))), 2),
                            mapRule.get("ABGSID"), Double.parseDouble(mapRule.get("MinQuantity")) * quotient,
                            salerQuantity));
                }
            }
        }
    }

    /*
     * 获取赠品列表
     */
    public List<BuyGiftProductModel> getValue() {
        return _buyGiftList;
    }

    /*
     * 获取赠品文字
     */
    public String getText() {
        if (_buyGiftList.size() > 0) {
            String result = "";
            for (BuyGiftProductModel giftProduct : _buyGiftList) {
                result += "\n" + giftProduct.getTitle();
            }
            // Drops the leading newline added before the first title.
            result = result.substring(1);
            return result;
        } else {
            // Returned when the last calculation produced no gifts.
            return "无";
        }
    }

    /*
     * 获取赠品规则文本（包含颜色）
     */
    public Spanned getRuleText() {
        String result = "";
        if (_buyGiftRuleList != null && _buyGiftRuleList.size() > 0) {
            double quotient = 0, currQuantity = 0;
            for (HashMap<String, String> mapRule : _buyGiftRuleList) {
                currQuantity = MathHelper.round(
                        Double.parseDouble(mapRule.get("NeedQuantity")),
                        2);
                // Here quotient holds the previous tier's threshold, so a new "买" header is
                // written only when the threshold changes.
                if (quotient == 0 || quotient != currQuantity) {
                    quotient = currQuantity;
                    result += "\n\n"
                            + ConvertHelper.getColorString(
                            "买:"
                                    + new BuyGiftProductModel(_packageID, _productStatus,
                                    MathHelper.round(quotient, 2), null).getTitle(),
                            "#1199ED");
                }
                result += "\n赠:" + new BuyGiftProductModel(mapRule.get("MPacID"),
                        Integer.parseInt(mapRule.get("ProductStatus")),
                        MathHelper.round(Double.parseDouble(mapRule.get("Quantity")), 2),
                        null).getTitle();
            }
            // substring(2) removes the "\n\n" in front of the first header, and newlines become
            // <br/> because HTML rendering would collapse them.
            result = result.substring(2).replace("\n", "<br/>");
            return Html.fromHtml(result);
        } else {
            return Html.fromHtml("");
        }
    }
}
