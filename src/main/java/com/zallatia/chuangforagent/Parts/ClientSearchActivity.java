/*
 * Lets the user pick a client by searching the local Client table, and returns the chosen client's
 * ID, name and line ID to the calling activity as a result. onCreate reads a starting search value
 * and an optional line ID from the intent extras. If that search finds exactly one client, it
 * returns that client at once without building the screen. Otherwise it shows the matches, and
 * each change to the search box reruns the query through getClient and refreshes the list through
 * setClientList. _dLinID is set once in onCreate, limits every query to clients on that line and
 * is passed back with each result.
 */
package com.zallatia.chuangforagent.Parts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DefaultSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.util.HashMap;
import java.util.List;

public class ClientSearchActivity extends SwipeBackActivity {

    private SwipeListView listView;
    private DefaultSwipeAdapter listAdapter;
    private EditText etSearch;

    /**
     * Null means no line filter; when set, it comes from the "LineID" extra and is returned
     * unchanged with the chosen client.
     */
    private String _dLinID = null;


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank input makes getClient return null, which setClientList treats as clearing the
            // list without showing a message.
            List<HashMap<String, String>> lst = getClient(s.toString());
            setClientList(lst);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        List<HashMap<String, String>> lst = null;
        String value = null;
        if (bundle != null) {
            value = bundle.getString("value");
            _dLinID = bundle.getString("LineID");
            // The result is kept so it can fill the list below and decide whether the soft
            // keyboard is shown.
            lst = getClient(value);
            // A single match is returned right away without showing the list
            if (lst != null && lst.size() == 1) {
                HashMap<String, String> hmClient = lst.get(0);
                Intent intent = new Intent();
                intent.putExtra("ClientID", hmClient.get("DCliID"));
                intent.putExtra("ClientName", hmClient.get("Name"));
                intent.putExtra("LineID", _dLinID);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_part_client_search);

        listView = (SwipeListView) findViewById(R.id.listview);
        listAdapter = new DefaultSwipeAdapter(this, listView);

        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView() {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes listData directly, which setClientList filled in reverse query
                // order.
                DefaultSwipeModel d = listAdapter.listData.get(position);
                String ClientID = d.getID();
                // Rows with an empty ID are ignored, and the screen stays open.
                if (ClientID != null && ClientID.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("ClientID", ClientID);
                    intent.putExtra("ClientName", d.getTitle());
                    intent.putExtra("LineID", _dLinID);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        listView.setAdapter(listAdapter);
        etSearch = (EditText) findViewById(R.id.etSearch);
        // The text is set before the watcher is attached, so it does not start a second query; the
        // list is filled from the earlier result instead.
        if (value != null && value.length() > 0) {
            etSearch.setText(value);

            setClientList(lst);
        }
        etSearch.setSelection(etSearch.getText().length());
        etSearch.addTextChangedListener(textWatcher);


        // The keyboard only appears when the starting search gave no matches, or when there was no
        // starting value.
        if (lst == null || lst.size() == 0) {
            SoftInputHelper.show(etSearch, requestFocusHandler);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds and runs a LIKE search over active clients (Status = 1), returning null for blank
     * input. Name, CustomCode and Mnemonic are always searched. For example, "abcd" (4 characters)
     * also searches Code, and "abcdef" (6 or more) searches Barcode instead of Code.
     */
    private List<HashMap<String, String>> getClient(String value) {
        if (value != null && value.trim().length() > 0) {
            value = value.trim();

            String sql = "SELECT DCliID,Name FROM Client \n" +
                    "WHERE (Status = 1) AND ((Name LIKE '%@VALUE%')\n" +
                    "OR (CustomCode LIKE '%@VALUE%')\n" +
                    "OR (Mnemonic LIKE '%@VALUE%')\n";
            // Longer input may also match barcodes or codes
            if (value.length() >= 6) {
                sql += "OR (Barcode LIKE '%@VALUE%')\n";
            } else if (value.length() >= 4) {
                sql += "OR (Code LIKE '%@VALUE%')";
            }
            // This closes the OR group, so the line filter below applies to every match and not
            // just the last one.
            sql += ")\n";

            if (_dLinID != null) {
                sql+="AND DCliID in (" +
                        "select DCliID from LineClient where DLinID = '"+ _dLinID.replace("'", "''") + "'"+
                        ")\n";
            }
            sql += "ORDER BY Code;";

            // Every @VALUE placeholder gets the trimmed input, with single quotes doubled.
            List<HashMap<String, String>> lst = DatabaseHelper.getInstance().getListToUser(sql.replace("@VALUE", value.replace("'", "''")));
            return lst;
        }
        return null;
    }

    /**
     * Replaces the adapter's rows with lst. Each row is inserted at index 0, so the list shows the
     * Code order reversed. An empty result shows a not-found message, naming the line when a line
     * filter is set.
     */
    private void setClientList(List<HashMap<String, String>> lst) {
        listAdapter.listData.clear();
        if (lst != null) {
            if (lst.size() > 0) {
                hideMakeText();
                String id = "";
                DefaultSwipeModel model;
                for (HashMap<String, String> hmClient : lst) {
                    id = hmClient.get("DCliID");
                    model = new DefaultSwipeModel(id, hmClient.get("Name"), null, _dLinID);
                    listAdapter.listData.add(0, model);
                }
            } else if (_dLinID != null) {
                // The line's name is looked up only to build the not-found message.
                List<HashMap<String, String>> ls = DatabaseHelper.getInstance().getListToUser("select Name from Line where DLinID = '" + _dLinID.replace("'", "''") + "';");
                String LineName;
                LineName = ls.get(0).get("Name");
                showMakeText("没有查询到" + LineName + "线路的客户");
            } else {
                showMakeText("没有查询到客户");
            }

        }
        listAdapter.notifyDataSetChanged();
    }

}
