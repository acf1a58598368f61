/*
 * Loads a product's active packages (its sale units, each with a coefficient in base units) from
 * the agency database, and answers stock and sales questions about products. The constructor fills
 * the package list in ascending coefficient order, starting either from a product ID or from one
 * package ID whose sibling packages are then looked up. When it starts from a package ID, it also
 * keeps that package's coefficient. getQuantityStr uses both to turn a count in that package into
 * a mixed-unit text. The static helpers read per-warehouse, per-status stock from the user
 * database, expand combined products through their sub-products, and check the gift and no-sell
 * flags.
 */
package com.zallatia.chuangforagent.Common;

import com.zallatia.chuangforagent.SwipeList.NotEnoughStockModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;

import android.database.DatabaseUtils;

import java.util.HashMap;
import java.util.List;

public class ProductManager {
    /**
     * Constructor ID types: 0 reads the ID as a product ID and 1 as a package ID.
     */
    public final static int ID_TYPE_FOR_PRODUCT = 0;
    public final static int ID_TYPE_FOR_PACKAGE = 1;

    /**
     * Active package rows with keys MPacID, Coefficient, UnitName and Price, sorted by Coefficient
     * ascending; null after an unknown ID type.
     */
    private List<HashMap<String, String>> _packages;
    /**
     * Coefficient of the package the manager was built for; it stays 1 for product IDs, so
     * quantities are then read in base units.
     */
    private int _packageCoefficient = 1;

    public ProductManager(String productID, int idType) {
        switch (idType) {
            case ID_TYPE_FOR_PRODUCT: {
                String sqlPackages = "SELECT Package.MPacID, Package.Coefficient, Unit.Name AS UnitName, " +
                        "Package.Price AS Price FROM Product INNER JOIN Package ON Product.MProID = Package." +
                        "MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID " +
                        "WHERE Package.Status = 1 and Product.MProID = " + quote(productID) + " ORDER BY Package.Coefficient;";
                // Query results come from the agency database, and every row has Package.Status =
                // 1.
                _packages = DatabaseHelper.getInstance().getListToAgency(sqlPackages);
                break;
            }
            case ID_TYPE_FOR_PACKAGE: {
                // The subquery finds the product that owns the given package, so the list holds
                // that package together with all of its active siblings.
                String sqlPackages = "SELECT Package.MPacID, Package.Coefficient, Unit.Name AS UnitName, " +
                        "Package.Price AS Price FROM Product INNER JOIN Package ON Product.MProID = Package." +
                        "MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID " +
                        "WHERE Package.Status = 1 and Product.MProID = (SELECT MProID FROM Package WHERE MPacID = " + quote(productID) + " " +
                        "limit 0,1) ORDER BY Package.Coefficient;";
                _packages = DatabaseHelper.getInstance().getListToAgency(sqlPackages);
                // This finds the given package's own row to take its coefficient; an inactive
                // package is not in the list, so the coefficient stays 1.
                for (HashMap<String, String> map : _packages) {
                    if (map.get("MPacID").equals(productID)) {
                        _packageCoefficient = Integer.parseInt(map.get("Coefficient"));
                        break;
                    }
                }
                break;
            }
            default:
                // With any other idType the list is null, so only getPackages can be used on that
                // instance.
                _packages = null;
        }
    }

    public List<HashMap<String, String>> getPackages() {
        return _packages;
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any embedded quote;
     * String.valueOf first turns null into the text "null".
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 获取最小包装，已经按照系数从小到大排好序
     *
     * @return HashMap
     */
    public HashMap<String, String> getMinPackage() {
        // Index 0 holds the smallest coefficient because of the ORDER BY; this throws when the
        // product has no active package.
        return _packages.get(0);
    }

    public int getCoefficient() {
        return _packageCoefficient;
    }

    /**
     * Example with units bottle (1) and case (12), for a manager built on the case package: 2.5
     * gives temp 30, then 30/12 = 2 cases with remainder 6, then 6 bottles, giving "2case6bottle".
     * A negative quantity is formatted as its absolute value with a leading "-".
     */
    public String getQuantityStr(double quantity) {
        boolean isFQ = false;
        if (quantity < 0) {
            quantity = Math.abs(quantity);
            isFQ = true;
        }

        String rtl = "";
        // The int cast truncates any fraction of a base unit, so 0.05 cases (0.6 bottles) becomes
        // 0.
        int temp = (int) MathHelper.mul(quantity, _packageCoefficient);

        // Walks from the largest coefficient down, so larger units are used first and units bigger
        // than the remainder are skipped.
        for (int i = _packages.size() - 1; i >= 0; i--) {
            int pc = Integer.parseInt(_packages.get(i).get("Coefficient"));
            if (temp >= pc) {
                rtl += temp / pc + _packages.get(i).get("UnitName");
                temp = temp % pc;
                if (temp == 0)
                    break;
            }
        }
        // Empty means less than one base unit; it then shows 0 in the smallest unit.
        if (rtl.equals(""))
            rtl = "0" + _packages.get(0).get("UnitName");

        return isFQ ? "-" + rtl : rtl;
    }

    /**
     * 判断库存是否足够
     *
     * @param packageId       包装ID
     * @param productStatus   商品状态
     * @param warehouseId     仓库ID
     * @param packageQuantity 包装数量
     * @return Boolean
     */
    public static boolean hasEnoughQuantity(String packageId, int productStatus, String warehouseId, double packageQuantity) {

        // Stock is checked in base units. A combined product needs, for each sub-product,
        // coefficient × packageQuantity × sub Quantity; for example 12 × 2 × 3 = 72. Any single
        // shortfall returns false.
        int availableQuantity = 0;
        int packageQuantity1 = 0;

        try {
            String sqlSearch = "SELECT Package.MProID,Package.Coefficient,Product.IsCombine FROM Package inner join Product on Package.MProID = Product.MProID" +
                    " WHERE Package.MPacID = " + quote(packageId) + ";";
            // get(0) throws when the package is unknown; the catch below then makes the result
            // true.
            HashMap<String, String> results = DatabaseHelper.getInstance().getListToAgency(sqlSearch).get(0);

            if (Integer.parseInt(results.get("IsCombine")) == 1) {
                List<HashMap<String, String>> productSubs = DatabaseHelper.getInstance().getListToAgency("select SMProID,Quantity from ProductSub where MProID=" + quote(results.get("MProID")));
                if (productSubs != null && productSubs.size() > 0) {
                    for (HashMap<String, String> sub : productSubs) {
                        List<HashMap<String, String>> lst1 = DatabaseHelper.getInstance().getListToUser("select AvailableQuantity from ProductQuantity where OWarID = "
                                + quote(warehouseId) + " and MProID = " + quote(sub.get("SMProID")) + " and ProductStatus = " + productStatus + ";");
                        // A sub-product without exactly one stock row is skipped rather than
                        // counted as out of stock.
                        if (lst1.size() != 1) {
                            continue;
                        }
                        availableQuantity = Integer.parseInt(lst1.get(0).get("AvailableQuantity"));  // 可用库存数量
                        packageQuantity1 = Integer.parseInt(results.get("Coefficient"));

                        double coe = packageQuantity1;

                        // 任一子商品库存不足即为不足
                        if (availableQuantity < coe * packageQuantity * Integer.parseInt(sub.get("Quantity"))) {
                            return false;
                        }
                    }

                } else {
                    // A combined product with no sub-product rows counts as having enough.
                    return true;
                }
                return true;
            } else {
                List<HashMap<String, String>> lst = DatabaseHelper.getInstance().getListToUser("select AvailableQuantity from ProductQuantity where OWarID = "
                        + quote(warehouseId) + " and MProID = " + quote(results.get("MProID")) + " and ProductStatus = " + productStatus + ";");
                if (lst.size() != 1) {
                    // No stock row (or more than one) counts as enough stock.
                    return true;
                }

                availableQuantity = Integer.parseInt(lst.get(0).get("AvailableQuantity"));  // 可用库存数量
                packageQuantity1 = Integer.parseInt(results.get("Coefficient"));

                if (availableQuantity >= packageQuantity * packageQuantity1) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
        // Reached only after an exception, so any failure is reported as enough stock.
        return true;
    }

    /**
     * Returns AvailableQuantity and AvailableQuantityStr, both "0" by default. A plain product
     * copies its single stock row. A combined product gets how many whole units its sub-products
     * can make, formatted into its packages.
     */
    public static HashMap<String, String> getQuantity(String productId, int productStatus, String warehouseId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("AvailableQuantity", "0");
        hashMap.put("AvailableQuantityStr", "0");
        //判断是否是组合商品
        if (DatabaseHelper.getInstance().getCountToAgency("Product", "MProID = " + quote(productId) + " and IsCombine = 1") == 0) {  //不是组合商品
            List<HashMap<String, String>> results = DatabaseHelper.getInstance().getListToUser("select AvailableQuantity,AvailableQuantityStr from ProductQuantity where OWarID = "
                    + quote(warehouseId) + " and MProID = " + quote(productId) + " and ProductStatus = " + productStatus + ";");
            if (results.size() == 1) {
                hashMap.put("AvailableQuantity", results.get(0).get("AvailableQuantity"));
                hashMap.put("AvailableQuantityStr", results.get(0).get("AvailableQuantityStr"));
            }
        } else {    // 是组合商品
            // The LEFT JOIN into the _UserDB-prefixed table with ifnull turns a sub-product with
            // no stock row into 0 available, which makes the combined total 0.
            List<HashMap<String, String>> productSubs = DatabaseHelper.getInstance().getListToAgency(
                    "select ProductSub.SMProID,ProductSub.Quantity,ifnull(_UserDB.ProductQuantity.AvailableQuantity,0) as " +
                            "AvailableQuantity from ProductSub LEFT JOIN Product on Product" +
                            ".MProID = ProductSub.MProID LEFT JOIN _UserDB.ProductQuantity on _UserDB.ProductQuantity.MProID = ProductSub" +
                            ".SMProID and _UserDB.ProductQuantity.ProductStatus=" + productStatus +
                            " and _UserDB.ProductQuantity.OWarID=" + quote(warehouseId) + " where Product.MProID =" + quote(productId) + ";");
            List<HashMap<String, String>> packages = DatabaseHelper.getInstance().getListToAgency(
                    "select Package.MPacID,Package.Coefficient,Unit.Name from Package inner join Unit on Package.MUniID = Unit.MUniID" +
                            " where Package.MProID =" + quote(productId) + " and Package.Status = 1 order by Package.Coefficient desc;"
            );
            if (productSubs != null && productSubs.size() > 0) {
                HashMap<String, String> sub = productSubs.get(0);
                // Integer division floors. Example: sub A has 25 available and needs 2 (12 sets);
                // sub B has 40 and needs 3 (13 sets); the minimum, 12, is the combined stock.
                int countProd = (Integer.parseInt(sub.get("AvailableQuantity")) / Integer.parseInt(sub.get("Quantity")));     // 对于包含的单件产品可用的库存量
                for (int index = 1; index < productSubs.size(); index++) {
                    sub = productSubs.get(index);
                    countProd = Math.min(countProd, (Integer.parseInt(sub.get("AvailableQuantity")) / Integer.parseInt(sub.get("Quantity"))));
                }
                hashMap.put("AvailableQuantity", String.valueOf(countProd));
                if (countProd != 0) {
                    String strAvailable = "";
                    // Packages are sorted by coefficient descending here, so with coefficients 6
                    // and 1 a count of 12 becomes "2" plus the 6-unit name and the loop stops at
                    // remainder 0.
                    for (int index = 0; index < packages.size(); index++) {
                        int pc = Integer.parseInt(packages.get(index).get("Coefficient"));
                        if (countProd >= pc) {
                            strAvailable += countProd / pc + packages.get(index).get("Name");
                            countProd = countProd % pc;
                            if (countProd == 0)
                                break;
                        }
                    }
                    hashMap.put("AvailableQuantityStr", strAvailable);
                } else {
                    hashMap.put("AvailableQuantityStr", "0");
                }
            }
        }
        return hashMap;
    }

    /**
     * True when the product row has IsGift = 1; a query error yields false.
     */
    public static boolean isGiftProduct(String productId) {
        boolean blnRtl = false;

        try {
            int count = DatabaseHelper.getInstance().getCountToAgency("Product", "MProID = " + quote(productId) + " and IsGift = 1");
            if (count != 0)
                blnRtl = true;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return blnRtl;
    }

    /**
     * 停售商品判断
     *
     * @param productId 商品ID
     * @param clientId  客户ID
     * @return Boolean
     */
    public static boolean isProductNoSell(String productId, String clientId) {
        // The product is blocked when it is listed for this client, or, failing that, for the
        // client's type.
        boolean blnRtl = false;

        try {
            //判断产品停售在指定的客户
            blnRtl = DatabaseHelper.getInstance().getCountToAgency("ProductClientNoSell", "MProID = " + quote(productId) + " and DCliID = " + quote(clientId)) == 0 ? false : true;
            if (!blnRtl) {
                //判断指定的客户类型
                String clientType = DatabaseHelper.getInstance().getListToUser("SELECT DClTID from Client where DCliID=" + quote(clientId)).get(0).get("DClTID");
                blnRtl = DatabaseHelper.getInstance().getCountToAgency("ProductClientTypeNoSell", "MProID = " + quote(productId) + " and DClTID = " + quote(clientType)) == 0 ? false : true;
            }

        } catch (Exception err) {
            err.printStackTrace();
        }
        return blnRtl;
    }

    public static List<NotEnoughStockModel> hasEnoughQuantity(List<OrderSwipeModel> ordersWillSave, String warehouseId) {
        return null;
    }

}
