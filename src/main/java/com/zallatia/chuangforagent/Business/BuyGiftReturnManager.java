/*
 * Works out the gifts due when goods are returned, from the return rules for one package and
 * product status. setBuyGiftReturnRule must run first: it fixes the package and status and loads
 * the rules active today, trying client rules, then client-type rules, then default rules.
 * calculationBuyGiftReturn then splits a return quantity across the rule tiers and fills the gift
 * list that getValue and getText read. getRuleText renders the loaded rules as HTML. The rule list
 * and the gift list are instance state shared by these calls.
 */
package com.zallatia.chuangforagent.Business;

import android.text.Html;
import android.text.Spanned;

import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 买赠退管理（退货时按退货数量计算赠品）
@SuppressWarnings("deprecation")
public class BuyGiftReturnManager {
    /**
     * Package and product status the rules are for; the rule query reads them, and getRuleText
     * uses them for the "退" header.
     */
    private String _packageID;
    private int _productStatus;
    /**
     * Null until setBuyGiftReturnRule runs; every reader checks for null or empty, so before then
     * there are no gifts and no rule text.
     */
    private List<HashMap<String, String>> _buyGiftReturnRuleList = null;
    /**
     * The same list instance for the object's whole life: calculationBuyGiftReturn clears and
     * refills it, and getValue hands it out, so a caller holding it sees later recalculations.
     */
    private List<BuyGiftProductModel> _buyGiftReturnList = new ArrayList<>(); // 赠品列表

    // 构造方法
    public BuyGiftReturnManager() {
    }

    /*
     * 是否有买赠退规则
     */
    public boolean hasBuyGiftReturnRule() {
        return _buyGiftReturnRuleList != null && _buyGiftReturnRuleList.size() > 0;
    }

    /*
     * 买赠退规则
     */
    public void setBuyGiftReturnRule(String packageID, int productStatus, String cliID) {
        // These must be set before any rule query below, because getBuyGiftReturnRuleList reads
        // them.
        _packageID = packageID;
        _productStatus = productStatus;

        // Same fallback as BuyGiftManager: client rules, then client-type rules, then the default
        // rules where both are null.
        _buyGiftReturnRuleList = getBuyGiftReturnRuleList(cliID, null);
        if (_buyGiftReturnRuleList.size() == 0) { // 如果查不到代理商规则，则查询代理商类型规则
            String sql = "select DClTID from Client where DCliID = '" + escapeSql(cliID) + "';";
            List<HashMap<String, String>> listClient = DatabaseHelper.getInstance()
                    .getListToUser(sql);
            // Zero or several client rows give no single type, so the default rules are used
            // straight away.
            if (listClient.size() == 1) {
                _buyGiftReturnRuleList = getBuyGiftReturnRuleList(null, listClient.get(0).get("DClTID"));
                if (_buyGiftReturnRuleList.size() == 0) { // 如果查不到代理商类型规则，则查询默认规则
                    _buyGiftReturnRuleList = getBuyGiftReturnRuleList(null, null);
                }
            } else {
                _buyGiftReturnRuleList = getBuyGiftReturnRuleList(null, null);
            }
        }
    }

    /*
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /*
     * 获取买赠退规则
     */
    private List<HashMap<String, String>> getBuyGiftReturnRuleList(String cliID, String cliTypeID) {
        // A null argument matches rows whose column is null; (null, typeID) selects type-only
        // rules and (null, null) the default rules.
        String cliIDStr = "BuyGiftReturn.DCliID " + (cliID != null ? "= '" + escapeSql(cliID) + "'" : "is null"); // 代理商ID
        String cliTypeIDStr = "BuyGiftReturn.DClTID " + (cliTypeID != null ? "= '" + escapeSql(cliTypeID) + "'" : "is null"); // 代理商类型ID
        // Today's date at midnight; a rule is loaded only if its BeginDate to EndDate range covers
        // it.
        String date = DateTimeHelper.getDateString() + " 00:00:00";
        // Sorted by the return threshold, largest first, which the tiered split below relies on.
        String strSql = "SELECT BuyGiftReturnSub.ABGRSID,BuyGiftReturnSub.MPacID,BuyGiftReturnSub.ProductStatus,BuyGiftReturnSub.Quantity,BuyGiftReturn.Quantity AS NeedQuantity\n"
                + "FROM BuyGiftReturnSub INNER JOIN BuyGiftReturn ON BuyGiftReturnSub.ABGRID = BuyGiftReturn.ABGRID INNER JOIN Package ON Package.MPacID = BuyGiftReturnSub.MPacID\n"
                + "WHERE " + cliIDStr + " and " + cliTypeIDStr + " and BuyGiftReturn.Status = 1 AND BuyGiftReturn.MPacID = '" + escapeSql(_packageID)
                + "' AND BuyGiftReturn.ProductStatus = " + _productStatus + " AND BeginDate <= '" + date + "' AND EndDate >= '"
                + date + "'\n" + "ORDER BY BuyGiftReturn.Quantity desc;";
        return DatabaseHelper.getInstance().getListToAgency(strSql);
    }

    /*
     * 计算买赠退赠品
     */
    public void calculationBuyGiftReturn(double returnQuantity) {
        // Cleared first, so a missing or empty rule set leaves no gifts from an earlier call.
        _buyGiftReturnList.clear();
        if (_buyGiftReturnRuleList != null && _buyGiftReturnRuleList.size() > 0) {
            int quotient = 0;
            double reminder = 0, currQuantity = 0, lastQuantity = 0;
            reminder = MathHelper.round(returnQuantity, 2);
            for (HashMap<String, String> mapRule : _buyGiftReturnRuleList) {
                currQuantity = MathHelper.round(
                        Double.parseDouble(mapRule.get("NeedQuantity")),
                        2);
                // Rows sharing a threshold form one tier; the remainder carries down to the
                // smaller tiers, as in BuyGiftManager.
                if (lastQuantity == 0 || lastQuantity != currQuantity) {
                    // Example: returning 25 against tiers 10 (gift 2) and 3 (gift 1) gives
                    // quotient 2 and remainder 5 at tier 10, so 4 gifts; then quotient 1 and
                    // remainder 2 at tier 3, so 1 gift; the last 2 earn nothing.
                    quotient = (int) (reminder / currQuantity);
                    reminder = MathHelper.round(reminder % currQuantity, 2);
                    lastQuantity = currQuantity;
                }
                // A tier the remainder no longer reaches adds no row; rows of one tier reuse its
                // quotient, each multiplying its own gift quantity.
                if (quotient > 0) {
                    _buyGiftReturnList.add(new BuyGiftProductModel(mapRule.get("MPacID"), Integer.parseInt(mapRule
                            .get("ProductStatus")), MathHelper.round((quotient * Double.parseDouble(mapRule
                            .get("Quantity"))),
                            2), mapRule.get("ABGRSID")));
                }
            }
        }
    }

    /*
     * 获取赠品列表
     */
    public List<BuyGiftProductModel> getValue() {
        return _buyGiftReturnList;
    }

    /*
     * 获取赠品文字
     */
    public String getText() {
        // An empty list gives "无"; otherwise the titles are joined by newlines and substring(1)
        // drops the leading one.
        if (_buyGiftReturnList.size() > 0) {
            String result = "";
            for (BuyGiftProductModel giftProduct : _buyGiftReturnList) {
                result += "\n" + giftProduct.getTitle();
            }
            result = result.substring(1);
            return result;
        } else {
            return "无";
        }
    }

    /*
     * 获取买赠退规则文本（包含颜色）
     */
    public Spanned getRuleText() {
        String result = "";
        if (_buyGiftReturnRuleList != null && _buyGiftReturnRuleList.size() > 0) {
            // Here quotient holds the last threshold, not a count; starting at 0 makes the first
            // rule always write a header.
            double quotient = 0, currQuantity = 0;
            for (HashMap<String, String> mapRule : _buyGiftReturnRuleList) {
                currQuantity = MathHelper.round(
                        Double.parseDouble(mapRule.get("NeedQuantity")),
                        2);
                // A "退" header is written each time the threshold changes.
                if (quotient == 0 || quotient != currQuantity) {
                    quotient = currQuantity;
                    result += "\n\n"
                            + ConvertHelper.getColorString(
                            "退:"
                                    + new BuyGiftProductModel(_packageID, _productStatus,
                                    MathHelper.round(quotient, 2), null).getTitle(),
                            "#1199ED");
                }
                result += "\n赠:" + new BuyGiftProductModel(mapRule.get("MPacID"),
                        Integer.parseInt(mapRule.get("ProductStatus")),
                        MathHelper.round(Double.parseDouble(mapRule.get("Quantity")), 2),
                        null).getTitle();
            }
            // The first rule always opens with "\n\n" before its header, which substring(2)
            // removes; the other newlines become <br/> because HTML treats plain line breaks as
            // spaces.
            result = result.substring(2).replace("\n", "<br/>");
            return Html.fromHtml(result);
        } else {
            // With no rules an empty Spanned is returned, never null.
            return Html.fromHtml("");
        }
    }
}
