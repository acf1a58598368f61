package com.zallatia.chuangforagent.SettingModule;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 连接打印. Turns Bluetooth on, lists the paired and the discovered devices, and sends a test print
 * to the one tapped. A successful print makes PrintManager store that device as the print address
 * every print job uses.
 */
public class PrintActivity extends SwipeBackActivity {
    private TextView tvPrintAddress;
    private Button btSearch;
    private SimpleAdapter listAdapter;
    private List<HashMap<String, String>> deviceList = new ArrayList<>();

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.btSearch:
                    searchDevice();
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            printTest(deviceList.get(position));
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                btSearch.setText("搜索打印机");
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Bluetooth was off when the screen opened; the search starts once it is on.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    searchDevice();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_print);
        if (thisActivityTitle == null) thisActivityTitle = "连接打印";
        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle);
        tvPrintAddress = findViewById(R.id.tvPrintAddress);
        btSearch = findViewById(R.id.btSearch);
        btSearch.setOnClickListener(myOnClickListener);
        ListView lvDevice = findViewById(R.id.lvDevice);
        listAdapter = new SimpleAdapter(this, deviceList, android.R.layout.simple_list_item_2,
                new String[]{"Name", "Address"}, new int[]{android.R.id.text1, android.R.id.text2});
        lvDevice.setAdapter(listAdapter);
        lvDevice.setOnItemClickListener(onItemClickListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(broadcastReceiver, filter);

        showPrintAddress();
        searchDevice();
    }

    @Override
    protected void onDestroy() {
        PrintManager.getInstance().cancelDiscovery();
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void showPrintAddress() {
        tvPrintAddress.setText(getApp().getPrintAddress());
    }

    /*
     * 搜索蓝牙设备. Lists the paired devices at once; the discovered ones arrive through
     * ACTION_FOUND.
     */
    private void searchDevice() {
        if (!PrintManager.getInstance().isEnabled()) {
            showMakeText("正在开启蓝牙,请稍候");
            PrintManager.getInstance().enabled();
            return;
        }
        deviceList.clear();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                addDevice(device);
            }
        }
        listAdapter.notifyDataSetChanged();
        if (PrintManager.getInstance().startDiscovery()) {
            btSearch.setText("正在搜索打印机...");
        }
    }

    private void addDevice(BluetoothDevice device) {
        if (device == null) return;
        String address = device.getAddress();
        for (HashMap<String, String> item : deviceList) {
            if (item.get("Address").equals(address)) return;
        }
        HashMap<String, String> item = new HashMap<>();
        item.put("Name", device.getName() != null ? device.getName() : address);
        item.put("Address", address);
        deviceList.add(item);
        listAdapter.notifyDataSetChanged();
    }

    /*
     * 打印测试
     */
    private void printTest(HashMap<String, String> device) {
        if (!PrintManager.getInstance().isEnabled()) {
            searchDevice();
            return;
        }
        PrintManager.getInstance().cancelDiscovery();
        btSearch.setText("搜索打印机");
        String text = "打印测试\n" + device.get("Name") + "\n" + DateTimeHelper.getDateTimeString() + "\n";
        PrintManager.getInstance().printText(thisActivity, device.get("Address"), new PrintManager.OnPrintListener() {
            @Override
            public void onSuccess() {
                showPrintAddress();
                showMakeText("打印机连接成功");
            }

            @Override
            public void onError() {
                showMakeText("打印机连接失败,请确认打印机已开启");
            }
        }, text);
    }
}
