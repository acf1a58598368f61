/*
 * Shows one page of a menu grid, picked by the position argument, and fills it with the list
 * MenusManager returns for that page. Tapping a cell either starts the activity stored under
 * "ItemClass" for a result, or calls the OnMenuClickListener stored under "ItemClickListener". An
 * activity can return RESULT_OK with a "result" extra of "showVisitOut". The fragment then asks
 * for confirmation, and the confirm button runs the entry labelled 交易签退 through the same click
 * path. meumList and context are set in onCreateView, so the grid handlers and the dialog need the
 * view to exist first.
 */
package com.zallatia.chuangforagent.TabPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.MainActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MenusFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    /**
     * Used as the request code for every activity started here; onActivityResult acts only on
     * results carrying this code.
     */
    public static final int CLOSE_RESULT_CODE = 1;
    private Context context;
    private int position;
    /**
     * Each entry holds ItemImage and ItemText for display plus either ItemClass or
     * ItemClickListener; the list is rebuilt in each onCreateView.
     */
    private ArrayList<HashMap<String, Object>> meumList;

    public MenusFragment() {

    }

    /**
     * @param position 位置
     */
    public static MenusFragment newInstance(int position) {
        // Keeping the page index in the arguments Bundle lets the framework restore it when it
        // re-creates the fragment.
        MenusFragment f = new MenusFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; with the bare constructor getArguments() returns
        // null here.
        position = getArguments().getInt(ARG_POSITION);
    }

    //只负责接收关闭结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CLOSE_RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("result")) {
                    String value = data.getStringExtra("result");
                    // Only "showVisitOut" triggers anything; any other value is ignored.
                    switch (value) {
                        case "showVisitOut":
                            showVisitOut();
                            break;
                    }
                }
            }
        }
    }

    private void showVisitOut(){
        // The dialog and its text view use MainActivity.MAIN_ACTIVITY rather than this fragment's
        // own context.
        TextView textView = new TextView(MainActivity.MAIN_ACTIVITY);
        textView.setTextColor(getResources().getColor(R.color.colorGray));
        textView.setText("\n销售交易单已完成，是否签退？\n");
        textView.setPadding(10, 10, 10, 10);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.MAIN_ACTIVITY,
                AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setOnCancelListener(null);
        alertDialog.setTitle("系统信息");
        alertDialog.setView(textView);
        // 确定
        alertDialog.setPositiveButton("签退",
                new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialog,
                                                int whichButton) {
                        // Matches by label, not position, so the page's list must contain an entry
                        // whose ItemText is exactly 交易签退; if none matches, nothing is launched and
                        // the dialog simply closes.
                        for (HashMap<String, Object> map : meumList) {
                            if(map.get("ItemText").equals("交易签退")){
                                clickMenu(map);
                                break;
                            }
                        }
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        // 取消
        alertDialog.setNegativeButton("取消",
                new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialog,
                                                int whichButton) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = alertDialog.create();
        // Runs after create() and before show(), so the helper gets the built but not yet visible
        // dialog.
        ScanDeviceHelper.alertDialogSetDeviceStatus(MainActivity.MAIN_ACTIVITY,dialog);
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.category_page, null);
        GridView menuGirdeView = (GridView) root.findViewById(R.id.GridView);
        // The adapter is backed by this same list, so a grid cell index is also an index into
        // meumList.
        meumList = MenusManager.getMenuList(position);
        SimpleAdapter imageItems = new SimpleAdapter(getActivity(), meumList,
                R.layout.content_page, new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.ItemImage, R.id.ItemText});
        menuGirdeView.setAdapter(imageItems);
        context = getActivity();
        menuGirdeView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(
                    AdapterView<?> parent, View v, int position, long id) {
                // This position is the tapped cell's index and hides the page-index field of the
                // same name.
                HashMap<String, Object> item = meumList.get(position);
                clickMenu(item);
            }
        });
        return root;
    }

    /**
     * ItemClass takes precedence; for example, an entry holding both a class and a listener only
     * starts the activity, and one holding neither does nothing.
     */
    private void clickMenu(HashMap<String, Object> item) {
        Object activityObj = item.get("ItemClass");
        if (activityObj != null) {
            Intent targetIntent = new Intent(context, (Class<?>) activityObj);
            targetIntent.putExtra("ActivityTitle",item.get("ItemText").toString());
            // Started from the fragment so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(targetIntent,CLOSE_RESULT_CODE);
        } else {
            activityObj = item.get("ItemClickListener");
            if (activityObj != null) {
                OnMenuClickListener clickListener = (OnMenuClickListener) activityObj;
                clickListener.onClick(MainActivity.MAIN_ACTIVITY);
            }
        }
    }
}
