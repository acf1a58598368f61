/*
 * Shows a modal dialog where stock for one product is entered in up to three unit tiers (big,
 * middle, small), each with four separate count slots. The constructor loads the product's active
 * package rows, largest coefficient first. It shows only the tiers that the row count supports and
 * splits each incoming base-unit count from the Bundle into those tiers by division and remainder.
 * On OK, the entries are folded back into base-unit totals with the same coefficients and handed
 * to the listener's onOk; Cancel calls onCancel. The setup code and the OK handler each choose
 * tiers and coefficients by package count in the same way, so a change to one must be mirrored in
 * the other.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.HashMap;
import java.util.List;

public class StocktakeProductDialog extends DialogBase {

    private Context _context;
    private String _productID;
    private String _productName;
    /**
     * One map per active package, with keys Name, MPacID, Coefficient and Specification, ordered
     * by Coefficient descending; the last row always supplies the small tier, row 0 is the big
     * tier only when there are three rows.
     */
    private List<HashMap<String, String>> _packageList;

    /**
     * B, M and S fields are the big, middle and small tier widgets; suffixes 0 to 3 are four
     * independent counts, and each is split and totalled on its own.
     */
    private EditText etCount_B0;
    private EditText etCount_B1;
    private EditText etCount_B2;
    private EditText etCount_B3;
    private TextView tvUnit_B0;
    private TextView tvUnit_B1;
    private TextView tvUnit_B2;
    private TextView tvUnit_B3;

    private EditText etCount_M0;
    private EditText etCount_M1;
    private EditText etCount_M2;
    private EditText etCount_M3;
    private TextView tvUnit_M0;
    private TextView tvUnit_M1;
    private TextView tvUnit_M2;
    private TextView tvUnit_M3;

    private EditText etCount_S0;
    private EditText etCount_S1;
    private EditText etCount_S2;
    private EditText etCount_S3;
    private TextView tvUnit_S0;
    private TextView tvUnit_S1;
    private TextView tvUnit_S2;
    private TextView tvUnit_S3;

    protected AlertDialog alertDialog;

    public StocktakeProductDialog(Context context, Bundle bundle, final OnDialogClickListener onDialogClickListener) {
        _context = context;
        _productID = bundle.getString("ProductID");
        _productName = bundle.getString("ProductName");
        // A missing count defaults to -1, which fails every ">= coefficient" and ">= 1" test
        // below, so that slot's fields all start empty.
        int count0 = bundle.getInt("Count0", -1);
        int count1 = bundle.getInt("Count1", -1);
        int count2 = bundle.getInt("Count2", -1);
        int count3 = bundle.getInt("Count3", -1);

        // Doubling single quotes keeps the ID inside the quoted SQL literal; a null ID becomes the
        // text null inside the quotes and matches by that text.
        String productIdLiteral = _productID == null ? "null" : _productID.replace("'", "''");
        String sql = "SELECT Unit.Name,Package.MPacID,Package.Coefficient,Package.Specification FROM Package INNER JOIN Unit ON Package.MUniID = Unit.MUniID WHERE (Package.Status = 1 AND Package.MProID = '" + productIdLiteral + "') ORDER BY Package.Coefficient DESC;";
        // The dialog needs at least one row here, because the small-tier setup reads index
        // packageCount - 1.
        _packageList = DatabaseHelper.getInstance().getListToAgency(sql);

        AlertDialog.Builder builder = new AlertDialog.Builder(_context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setOnCancelListener(null);
        builder.setTitle(_productName);
        builder.setView(LayoutInflater.from(_context).inflate(R.layout.dialog_stocktake_product, null));
        builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                AlertDialogHelper.preventDismissDialog(dialog);
                // Convert the entered big/middle/small unit counts into totals of the smallest unit
                int totalCount0 = 0;
                int totalCount1 = 0;
                int totalCount2 = 0;
                int totalCount3 = 0;
                // The tier coefficients are chosen here from package count exactly as in the setup
                // below, so the entered values convert back with the same factors used to split
                // them.
                int packageCount = _packageList.size();
                int coefficient = 0;

                // The big tier exists only with three packages; with coefficients 24, 6, 1,
                // entering 2 big adds 48 base units to that slot.
                if (packageCount == 3) {
                    coefficient = Integer.parseInt(_packageList.get(0).get("Coefficient"));
                    totalCount0 += (getValue(etCount_B0) * coefficient);
                    totalCount1 += (getValue(etCount_B1) * coefficient);
                    totalCount2 += (getValue(etCount_B2) * coefficient);
                    totalCount3 += (getValue(etCount_B3) * coefficient);
                }

                // The middle tier uses row 1 with three packages and row 0 with two; with one
                // package coefficient stays 0 and the hidden middle inputs are skipped.
                if (packageCount == 3) {
                    coefficient = Integer.parseInt(_packageList.get(1).get("Coefficient"));
                } else if (packageCount == 2) {
                    coefficient = Integer.parseInt(_packageList.get(0).get("Coefficient"));
                }

                if (coefficient > 0) {
                    totalCount0 += (getValue(etCount_M0) * coefficient);
                    totalCount1 += (getValue(etCount_M1) * coefficient);
                    totalCount2 += (getValue(etCount_M2) * coefficient);
                    totalCount3 += (getValue(etCount_M3) * coefficient);
                }

                // Small entries are added unscaled as base units, so with 24/6/1, entering 2 big,
                // 0 middle and 5 small gives 2*24 + 0*6 + 5 = 53.
                totalCount0 += getValue(etCount_S0);
                totalCount1 += getValue(etCount_S1);
                totalCount2 += getValue(etCount_S2);
                totalCount3 += getValue(etCount_S3);

                // getValue throws on non-numeric text, in which case neither onOk nor the dismiss
                // below runs.
                onDialogClickListener.onOk(_productID, _productName, totalCount0, totalCount1, totalCount2, totalCount3);
                AlertDialogHelper.dismissDialog(dialog);
            }
        });
        builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
            @Override
            public void onNoDoubleClick(DialogInterface dialog, int which) {
                onDialogClickListener.onCancel();
                AlertDialogHelper.dismissDialog(dialog);
            }
        });
        alertDialog = builder.create();
        ScanDeviceHelper.alertDialogSetDeviceStatus(_context, alertDialog);
        // The dialog is shown before the lookups below, since the inflated layout's children are
        // reached through alertDialog.findViewById on the live dialog.
        alertDialog.show();

        // These locals repeat the tier selection of the OK handler for the initial split; the
        // count0 to count3 variables are reduced in place as each tier takes its share.
        int packageCount = _packageList.size();
        int coefficient = 0;

        etCount_B0 = (EditText) alertDialog.findViewById(R.id.etCount_B0);
        etCount_B1 = (EditText) alertDialog.findViewById(R.id.etCount_B1);
        etCount_B2 = (EditText) alertDialog.findViewById(R.id.etCount_B2);
        etCount_B3 = (EditText) alertDialog.findViewById(R.id.etCount_B3);
        tvUnit_B0 = (TextView) alertDialog.findViewById(R.id.tvUnit_B0);
        tvUnit_B1 = (TextView) alertDialog.findViewById(R.id.tvUnit_B1);
        tvUnit_B2 = (TextView) alertDialog.findViewById(R.id.tvUnit_B2);
        tvUnit_B3 = (TextView) alertDialog.findViewById(R.id.tvUnit_B3);
        // With three packages, for example with coefficient 24 and count0 = 53, B0 shows 2 and
        // count0 becomes 5 for the lower tiers.
        if (packageCount == 3) {
            etCount_B0.setVisibility(View.VISIBLE);
            etCount_B1.setVisibility(View.VISIBLE);
            etCount_B2.setVisibility(View.VISIBLE);
            etCount_B3.setVisibility(View.VISIBLE);
            tvUnit_B0.setVisibility(View.VISIBLE);
            tvUnit_B1.setVisibility(View.VISIBLE);
            tvUnit_B2.setVisibility(View.VISIBLE);
            tvUnit_B3.setVisibility(View.VISIBLE);

            String unitName = _packageList.get(0).get("Name");
            tvUnit_B0.setText(unitName);
            tvUnit_B1.setText(unitName);
            tvUnit_B2.setText(unitName);
            tvUnit_B3.setText(unitName);

            coefficient = Integer.parseInt(_packageList.get(0).get("Coefficient"));
            // A count below the coefficient, including the -1 default, leaves the field empty and
            // passes the whole count down.
            if (count0 >= coefficient) {
                etCount_B0.setText(String.valueOf(count0 / coefficient));
                count0 %= coefficient;
            }
            if (count1 >= coefficient) {
                etCount_B1.setText(String.valueOf(count1 / coefficient));
                count1 %= coefficient;
            }
            if (count2 >= coefficient) {
                etCount_B2.setText(String.valueOf(count2 / coefficient));
                count2 %= coefficient;
            }
            if (count3 >= coefficient) {
                etCount_B3.setText(String.valueOf(count3 / coefficient));
                count3 %= coefficient;
            }
        } else {
            etCount_B0.setVisibility(View.GONE);
            etCount_B1.setVisibility(View.GONE);
            etCount_B2.setVisibility(View.GONE);
            etCount_B3.setVisibility(View.GONE);
            tvUnit_B0.setVisibility(View.GONE);
            tvUnit_B1.setVisibility(View.GONE);
            tvUnit_B2.setVisibility(View.GONE);
            tvUnit_B3.setVisibility(View.GONE);
        }

        etCount_M0 = (EditText) alertDialog.findViewById(R.id.etCount_M0);
        etCount_M1 = (EditText) alertDialog.findViewById(R.id.etCount_M1);
        etCount_M2 = (EditText) alertDialog.findViewById(R.id.etCount_M2);
        etCount_M3 = (EditText) alertDialog.findViewById(R.id.etCount_M3);
        tvUnit_M0 = (TextView) alertDialog.findViewById(R.id.tvUnit_M0);
        tvUnit_M1 = (TextView) alertDialog.findViewById(R.id.tvUnit_M1);
        tvUnit_M2 = (TextView) alertDialog.findViewById(R.id.tvUnit_M2);
        tvUnit_M3 = (TextView) alertDialog.findViewById(R.id.tvUnit_M3);
        // The middle row appears with two or three packages; with two, the largest package acts as
        // the middle tier and no big row is shown.
        if (packageCount >= 2) {
            etCount_M0.setVisibility(View.VISIBLE);
            etCount_M1.setVisibility(View.VISIBLE);
            etCount_M2.setVisibility(View.VISIBLE);
            etCount_M3.setVisibility(View.VISIBLE);
            tvUnit_M0.setVisibility(View.VISIBLE);
            tvUnit_M1.setVisibility(View.VISIBLE);
            tvUnit_M2.setVisibility(View.VISIBLE);
            tvUnit_M3.setVisibility(View.VISIBLE);

            String unitName = "";
            if (packageCount == 3) {
                coefficient = Integer.parseInt(_packageList.get(1).get("Coefficient"));
                unitName = _packageList.get(1).get("Name");
            } else if (packageCount == 2) {
                coefficient = Integer.parseInt(_packageList.get(0).get("Coefficient"));
                unitName = _packageList.get(0).get("Name");
            }
            tvUnit_M0.setText(unitName);
            tvUnit_M1.setText(unitName);
            tvUnit_M2.setText(unitName);
            tvUnit_M3.setText(unitName);

            // With coefficient 6 and remaining count0 = 5, nothing is written and 5 passes to the
            // small tier; with 13, M0 shows 2 and 1 remains.
            if (coefficient > 0) {
                if (count0 >= coefficient) {
                    etCount_M0.setText(String.valueOf(count0 / coefficient));
                    count0 %= coefficient;
                }
                if (count1 >= coefficient) {
                    etCount_M1.setText(String.valueOf(count1 / coefficient));
                    count1 %= coefficient;
                }
                if (count2 >= coefficient) {
                    etCount_M2.setText(String.valueOf(count2 / coefficient));
                    count2 %= coefficient;
                }
                if (count3 >= coefficient) {
                    etCount_M3.setText(String.valueOf(count3 / coefficient));
                    count3 %= coefficient;
                }
            }
        } else {
            etCount_M0.setVisibility(View.GONE);
            etCount_M1.setVisibility(View.GONE);
            etCount_M2.setVisibility(View.GONE);
            etCount_M3.setVisibility(View.GONE);
            tvUnit_M0.setVisibility(View.GONE);
            tvUnit_M1.setVisibility(View.GONE);
            tvUnit_M2.setVisibility(View.GONE);
            tvUnit_M3.setVisibility(View.GONE);
        }

        etCount_S0 = (EditText) alertDialog.findViewById(R.id.etCount_S0);
        etCount_S1 = (EditText) alertDialog.findViewById(R.id.etCount_S1);
        etCount_S2 = (EditText) alertDialog.findViewById(R.id.etCount_S2);
        etCount_S3 = (EditText) alertDialog.findViewById(R.id.etCount_S3);
        tvUnit_S0 = (TextView) alertDialog.findViewById(R.id.tvUnit_S0);
        tvUnit_S1 = (TextView) alertDialog.findViewById(R.id.tvUnit_S1);
        tvUnit_S2 = (TextView) alertDialog.findViewById(R.id.tvUnit_S2);
        tvUnit_S3 = (TextView) alertDialog.findViewById(R.id.tvUnit_S3);
        // The small tier is shown for every package count, and is labelled with the last
        // (smallest-coefficient) row's unit name.
        String unitName = _packageList.get(packageCount - 1).get("Name");
        tvUnit_S0.setText(unitName);
        tvUnit_S1.setText(unitName);
        tvUnit_S2.setText(unitName);
        tvUnit_S3.setText(unitName);
        // Only positive remainders are filled in, so a zero or -1 count leaves the small field
        // empty rather than showing 0.
        if (count0 >= 1) {
            etCount_S0.setText(String.valueOf(count0));
        }
        if (count1 >= 1) {
            etCount_S1.setText(String.valueOf(count1));
        }
        if (count2 >= 1) {
            etCount_S2.setText(String.valueOf(count2));
        }
        if (count3 >= 1) {
            etCount_S3.setText(String.valueOf(count3));
        }

        // Focus goes to the first small-unit input, the only tier that is visible for every
        // package count.
        SoftInputHelper.show(etCount_S0, requestFocusHandler);
    }

    /**
     * Blank or whitespace-only text reads as 0 and a null view as 0; any other non-integer text
     * makes Integer.parseInt throw NumberFormatException.
     */
    private int getValue(TextView tv) {
        if (tv != null) {
            String s = tv.getText().toString().trim();
            if (s == null || s.length() == 0) {
                s = "0";
            }
            return Integer.parseInt(s);
        } else {
            return 0;
        }
    }

    /**
     * The four counts passed to onOk are base-unit totals, one per slot, already combined from all
     * visible tiers.
     */
    public interface OnDialogClickListener {
        void onOk(String productID, String productName, int count0, int count1, int count2, int count3);

        void onCancel();
    }
}
