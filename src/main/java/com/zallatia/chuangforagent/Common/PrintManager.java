/*
 * Turns sales, return, exchange, transfer, stocktake, payment and summary records from the
 * database into print jobs and streams them to a Bluetooth printer. Each public print method sets
 * the shared line width (32 or 48 bytes), builds an ordered List<byte[]> of printer instructions,
 * GB2312 text laid out by the pad helpers and optional raster packets, then hands it to print().
 * print() writes on a background thread, connects via tryConnect only after a first write fails,
 * retries once and reports through OnPrintListener. The single shared instance owns the socket,
 * streams and width, so public methods synchronize on it.
 */
package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.zallatia.chuangforagent.CustomException.AmyException;
import com.zallatia.chuangforagent.LoginActivity;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.DeliveryForPreSwipeModel;
import com.zallatia.chuangforagent.SwipeList.ExchangeSwipeModel;
import com.zallatia.chuangforagent.SwipeList.OrderSwipeModel;
import com.zallatia.chuangforagent.SwipeList.RedeemModel;
import com.zallatia.chuangforagent.SwipeList.ReturnForPreSwipeModel;
import com.zallatia.chuangforagent.SwipeList.StocktakeSwipeModel;
import com.zallatia.chuangforagent.SwipeList.TradeFairDeliveryModel;
import com.zallatia.chuangforagent.SwipeList.TransferSwipeModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * Callers reach the one instance through getInstance, because the constructor is private. The
 * instance's mutable fields (line width, socket and streams) are shared by every receipt the app
 * prints.
 */
public class PrintManager {
    //regions 变量
    public static final String DEFAULT_CHARSETNAME = "gb2312";
    /**
     * volatile makes a fully constructed instance visible to other threads once the double-checked
     * locking in getInstance has assigned it.
     */
    private volatile static PrintManager _instance = null;
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static Object lock = new Object();
    /**
     * One-byte packet appended after each printed line. Receipts add several in a row to leave
     * blank lines, for example four at the end of most receipts.
     */
    public static final byte[] NEW_LINE = {10};
    /**
     * Fixed 32-byte array, so it only matches narrow paper. The receipt builders call
     * getSeparateLine, which sizes the separator to the current width.
     */
    public static final byte[] SEPARATE_LINE = {45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
            45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45};
    /**
     * Appended as the final packet of bitmap and plain-text jobs. Its bytes are sent to the
     * printer exactly as listed.
     */
    public static final byte[] END_LINE = {27, 91, 1, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
            45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 10, 10, 10};
    /**
     * Bytes per printed line: 32 for narrow paper, 48 for wide paper. It is instance state, so
     * each receipt method resets it through setPrinterLineByteSize before any column helper such
     * as getQuarter or getHalf reads it. A 32-byte line holds 16 Chinese characters in GB2312.
     */
    private int PRINTER_LINE_BYTE_SIZE = 32;
    /**
     * Null until tryConnect succeeds and again after tryDisconnect. print() never connects up
     * front: writing to a null stream throws, and its retry path calls tryConnect.
     */
    private BluetoothSocket bluetoothSocket = null;
    /**
     * print() writes every packet to this stream. A null value means not connected, and the
     * resulting exception on the first write is what triggers the connection.
     */
    private OutputStream os = null;
    /**
     * Opened right after the output stream in tryConnect and closed with it in tryDisconnect.
     */
    private InputStream is = null;
    /**
     * getDefaultAdapter returns null on a device without Bluetooth, so every method that uses the
     * adapter checks it for null first.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    //endregion

    private PrintManager() {

    }

    //region 单例模式 volatile + 局部同步
    public static PrintManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if(_instance == null) {
            synchronized(PrintManager.class) {
                if(_instance == null) {
                    _instance = new PrintManager();
                }
            }
        }
        return _instance;
    }

    //endregion

    private int getQuarter() {
        // Quarter-line column width: 8 bytes on 32-byte paper, 12 on 48-byte paper. Four quarters
        // fill a line exactly.
        return PRINTER_LINE_BYTE_SIZE / 4;
    }

    private int getHalf() {
        // Half-line column width: 16 or 24 bytes. Receipts use it for the quantity column and for
        // pairs of label/value cells on one line.
        return PRINTER_LINE_BYTE_SIZE / 2;
    }

    //不能整除时向上取整
    private int getOneThird() {
        // Rounds up when the width is not divisible by three. For 32: 32 % 3 = 2, so 32 / 3 + 1 =
        // 11. printProductCount then gives the last column 32 − 11 − 11 = 10 bytes. For 48 the
        // result is exactly 16.
        int lineSize = PRINTER_LINE_BYTE_SIZE;
        if (lineSize % 3 == 0) {
            return lineSize / 3;
        }
        return lineSize / 3 + 1;
    }

    private int getOneFifth() {
        // Integer division drops the remainder: 32 gives 6, and 48 gives 9.
        return PRINTER_LINE_BYTE_SIZE / 5;
    }

    private byte[] getSeparateLine() {
        // A new array is built on every call, sized to the current line width, so the separator
        // spans exactly one line on either paper. It uses the same fill byte as SEPARATE_LINE.
        byte[] separateLine = new byte[PRINTER_LINE_BYTE_SIZE];
        for (int i = 0; i < PRINTER_LINE_BYTE_SIZE; i++) {
            separateLine[i] = 45;
        }
        return separateLine;
    }

    //下载并缓存设置的图片，将其打印数据以Base64保存后加入打印列表
    private synchronized void addSettingPicture(List<byte[]> list) {
        // Database errors and anything else not caught by the inner handlers reach the outer
        // catch. They are rethrown as unchecked exceptions, and the calling receipt method's catch
        // then abandons the whole receipt.
        try {
            // AppPrintPicture names the picture to print on receipts. An empty or null value
            // disables the picture and clears both cache settings in the else branch at the end.
            String pictureName = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPicture", "");
            if (pictureName != null && !pictureName.equals("")) {
                // Two settings form the cache. LastPictureName records which picture was last
                // downloaded, and LastPictureValue holds its print packets as Base64 text joined
                // by "_|_". A name that differs from AppPrintPicture means the cache is stale.
                String lastPictureName = DatabaseHelper.getInstance().getSettingValueToAgency("LastPictureName", "");
                Bitmap bitmap = null;
                // The picture changed or was never fetched: delete the old cached file, download
                // the new one and, on success, clear LastPictureValue so the packets are rebuilt
                // below.
                if (!pictureName.equals(lastPictureName)) {
                    if (lastPictureName != null && !lastPictureName.equals("")) {
                        File file = new File(DownloadFileTask.FILE_PATH + lastPictureName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    try {
                        // The remote path combines the agency code and the picture name. The
                        // method waits on get() for the local path. An InterruptedException or
                        // ExecutionException is only logged, and the cache settings are then left
                        // as they were.
                        String path = new DownloadFileTask("https://images.cdn.example/Images/"
                                + MyApplication.getInstance().getAgencyCode() + "/"
                                + pictureName, pictureName).execute().get();
                        // Only a non-empty path to an existing file counts as success. On failure
                        // LastPictureValue still holds the previous picture's packets, if any, so
                        // they keep printing, and the download is retried on the next receipt
                        // because the names still differ.
                        if (path != null && !path.equals("") && new File(path).exists()) {
                            // The local variable and the stored setting are both updated, so the
                            // rebuild step further down in this same call uses the new name.
                            lastPictureName = pictureName;
                            DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureName", pictureName);
                            Bitmap source = null;
                            Bitmap converted = null;
                            try {
                                // The stream is closed in its own finally even if decoding throws.
                                // A null decode result makes source.getWidth() throw, which the
                                // surrounding catch logs.
                                FileInputStream input = new FileInputStream(path);
                                try {
                                    source = BitmapFactory.decodeStream(input);
                                } finally {
                                    input.close();
                                }
                                //转为黑白图后覆盖原文件
                                converted = ConvertUtil.convertToBMW(source, source.getWidth(), source.getHeight(), 100);
                                // The black-and-white image from ConvertUtil overwrites the
                                // downloaded file as JPEG at quality 100, so the rebuild step
                                // below reads the converted picture from the same path.
                                File file = new File(path);
                                FileOutputStream stream = new FileOutputStream(file);
                                try {
                                    converted.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    stream.flush();
                                } finally {
                                    stream.close();
                                }
                                // An empty LastPictureValue forces the block below to rebuild the
                                // packets from the new file during this same call.
                                DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureValue", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Both bitmaps are recycled whether or not conversion succeeded.
                                // The null checks cover a failure before either bitmap was made.
                                if (source != null) {
                                    source.recycle();
                                }
                                if (converted != null) {
                                    converted.recycle();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The rebuild step runs only when no packets are cached but a picture name is
                // recorded.
                String pictureValue = DatabaseHelper.getInstance().getSettingValueToAgency("LastPictureValue", "");
                if ((pictureValue == null || pictureValue.equals("")) && lastPictureName != null
                        && !lastPictureName.equals("")) {
                    String path = DownloadFileTask.FILE_PATH + lastPictureName;
                    File file = new File(path);
                    // The file is gone, for example after an earlier encode failure whose finally
                    // stored an empty value and deleted the file. Both settings are reset and the
                    // method calls itself. The nested call sees differing names and downloads
                    // again; if that download fails, the recorded name is empty and this branch is
                    // skipped, so the recursion stops there.
                    if (!file.exists()) {
                        DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureName", "");
                        DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureValue", "");
                        addSettingPicture(list);
                        return;
                    }
                    try {
                        FileInputStream input = new FileInputStream(path);
                        try {
                            bitmap = BitmapFactory.decodeStream(input);
                        } finally {
                            input.close();
                        }
                        // The picture is turned into the same raster packets used for any bitmap.
                        // Each packet is Base64-encoded with flag 0 and followed by "_|_", so
                        // packets A, B and C give "A_|_B_|_C_|_".
                        List<byte[]> printBitmapList = getPrintBitmapList(bitmap);
                        StringBuilder builder = new StringBuilder();
                        for (byte[] bytes : printBitmapList) {
                            builder.append(Base64.encodeToString(bytes, 0) + "_|_");
                        }
                        pictureValue = builder.toString();
                    } catch (Exception e) {
                        pictureValue = "";
                        e.printStackTrace();
                    } finally {
                        // Whatever value was built is stored here, an empty string after a
                        // failure. The bitmap is recycled and the file deleted in every case, so
                        // the picture file only lasts until its packets are cached.
                        DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureValue", pictureValue);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        file.delete();
                    }
                }
                if (pictureValue != null && !pictureValue.equals("")) {
                    // split takes a regular expression, so the bars are escaped. The trailing
                    // delimiter would leave an empty last piece, but String.split drops trailing
                    // empty strings, so no empty packet is added.
                    String[] values = pictureValue.split("_\\|_");
                    for (String value : values) {
                        list.add(Base64.decode(value, 0));
                    }
                    // A line feed after the picture makes the following text start on a new line.
                    list.add(NEW_LINE);
                }
            } else {
                // No picture is configured, so both cache settings are cleared. A picture set
                // later is then always downloaded fresh.
                DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureName", "");
                DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureValue", "");
            }
        } catch (Throwable undeclared$) {
            // Both checked and unchecked throwables leave this method as a RuntimeException; see
            // rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Returns the exception instead of throwing it, so the caller can write "throw rethrow$(t)"
     * and the compiler sees the method ending. A RuntimeException passes through unchanged.
     * Anything else, including an Error or a checked exception, is wrapped with the original as
     * its cause.
     */
    private static RuntimeException rethrow$(Throwable t) {
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    /**
     * Returns false when the device has no adapter. print() checks this before anything else and
     * shows a toast instead of printing.
     */
    public synchronized boolean isEnabled() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }
    /**
     * Asks the adapter to turn on only when it is off, and does nothing without an adapter. The
     * state changes asynchronously, so isEnabled may still return false right after this call.
     */
    public synchronized void enabled() {
        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
            bluetoothAdapter.enable();
        }
    }
    /**
     * Mirror of enabled(): asks the adapter to turn off only when it is on.
     */
    public synchronized void disable() {
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            bluetoothAdapter.disable();
        }
    }
    /**
     * Returns true when no scan is running, because there is nothing to cancel, and false without
     * an adapter. Otherwise it returns the adapter's own result. print() calls it before each job.
     */
    public synchronized boolean cancelDiscovery() {
        if(bluetoothAdapter != null){
            if(bluetoothAdapter.isDiscovering()){
                return bluetoothAdapter.cancelDiscovery();
            }else{
                return true;
            }
        }else{
            return false;
        }
    }
    /**
     * A running scan is cancelled first, so this always starts a fresh scan. The return value is
     * startDiscovery's result, or false when there is no adapter.
     */
    public synchronized boolean startDiscovery() {
        if(bluetoothAdapter != null){
            cancelDiscovery();
            return bluetoothAdapter.startDiscovery();
        }else{
            return false;
        }
    }

    /**
     * Renders valueCode as a 152×152 two-dimensional code and prints it once. The bitmap can be
     * recycled straight away, because getPrintBitmapList has already turned it into byte packets
     * on this thread; the background writer only receives those packets.
     */
    public synchronized void printTwo(Activity activity, String valueCode, String code) {
        Bitmap bitMap = ZXingManager.createTwoDCode(valueCode, 152, 152);
        printBitmap(activity, bitMap);
        bitMap.recycle();
    }

    /**
     * Converts a bitmap into raster packets. The image is cut into bands of up to 384 rows. Each
     * band is packed at 48 bytes per pixel row and split into packets of 36 rows, each packet
     * carrying an 8-byte header. Every data packet is followed by a paper packet, and each band
     * ends with a print instruction. The packet order is what the printer receives.
     */
    private synchronized List<byte[]> getPrintBitmapList(Bitmap bitMap) {
        // The repaired bitmap replaces the argument. All sizes below come from it, not from the
        // caller's bitmap.
        bitMap = PrintUtils.repairBitmap(bitMap, 0);

        int pixelsWidth = bitMap.getWidth();
        int pixelsHeight = bitMap.getHeight();
        //区分剩余不够384 还有整页的数量
        int majorCount =pixelsHeight % 384 ==0 ? 0 : 1;
        int count = pixelsHeight / 384 + majorCount;

        // Built once per call. Its first 8 bytes are copied to the head of every data packet; only
        // byte 6 is changed, and only in the short packet.
        byte[] instructBitMap = PrintUtils.addSuffix2Instructions(PrintAttributes.INSTRUCTIONS_GS_PRINT_BITMAP,
                (byte)0x30, (byte)0x00, (byte)0x24, (byte)0);
        List<byte[]> bytesList = new ArrayList<>();
        //一行48个字节，即384个像素
        for (int i = 0;i < count;i ++) {
            int mHeight =384;
            // Only the last band can be shorter than 384 rows. For a height of 800 it is 800 − 2 ×
            // 384 = 32 rows.
            if (i == count -1) {
                mHeight =pixelsHeight - i*384;
            }

            // A separate bitmap is made for this band and recycled at the end of the loop body.
            Bitmap map = Bitmap.createBitmap(bitMap, 0, i*384,
                    pixelsWidth, mHeight);
            int size = mHeight * pixelsWidth;
            int byteCount = map.getByteCount();
            //每个像素点占用的字节数
            int byteCountValue = byteCount / size;
            // Output buffer of 48 bytes per pixel row. A full 384-row band needs 18432 bytes.
            byte[] bytes = new byte[mHeight * 48];
            if (byteCountValue == 2) {
                //Bitmap.Config.RGB_565 占用2个字节
                ShortBuffer shortBuffer = ShortBuffer.allocate(size * 2);
                map.copyPixelsToBuffer(shortBuffer);
                shortBuffer.flip();
                short[] array = new short[size];
                shortBuffer.get(array);
                PrintUtils.convertToBytes16(array, bytes);
            } else {
                //ARGB_8888每个像素占4byte空间
                ByteBuffer byteBuffer = ByteBuffer.allocate(byteCount);
                map.copyPixelsToBuffer(byteBuffer);
                byteBuffer.flip();
                byte[] array = new byte[byteCount];
                byteBuffer.get(array);
                PrintUtils.convertToBytes(array, bytes, byteCountValue);
            }
            //每包36行，剩余不足36行单独一包
            int packageCount = mHeight / 36;
            int modCount = mHeight % 36;
            // One paper packet per band. Every full packet is followed by this same array, while
            // the short packet gets a modified clone.
            byte[] paper = PrintUtils.addSuffix2Paper((byte)0x40);
            if (packageCount > 0) {
                for (int n =0;n < packageCount;n ++) {
                    // 1736 bytes = 8 header bytes + 36 rows × 48 bytes. Packet n copies data from
                    // offset n × 1728, so packet 3 starts at byte 5184.
                    byte[] last = new byte[1736];
                    System.arraycopy(instructBitMap, 0  , last, 0, 8);
                    System.arraycopy(bytes, n *1728, last, 8, 1728);
                    bytesList.add(last);
                    bytesList.add(paper);
                }
            }
            if (modCount > 0) {
                // Short packet for the leftover rows. For modCount 24 it is 24 × 48 + 8 = 1160
                // bytes, its header's byte 6 becomes 24, and its data starts at offset 10 × 1728 =
                // 17280.
                byte[] last = new byte[modCount*48 + 8];
                System.arraycopy(instructBitMap, 0  , last, 0, 8);
                last[6] = (byte)modCount;
                System.arraycopy(bytes, packageCount *1728, last, 8, modCount * 48);
                bytesList.add(last);
                // Cloned so the shared paper packet sent after the full packets is not altered.
                // Byte 2 of the clone gets the same row count as header byte 6.
                byte[] modPaper = paper.clone();
                modPaper[2] = last[6];
                bytesList.add(modPaper);
            }
            // Closing instruction appended after each band's packets.
            bytesList.add(PrintAttributes.INSTRUCTIONS_GS_PRINT2LINE_PRINT);
            map.recycle();
            // The band bitmap is freed and a garbage collection requested after every band, so
            // only one band's copy is alive at a time.
            System.gc();
        }
        return bytesList;
    }
    //region 图片打印
    public synchronized void printBitmap(Activity activity, Bitmap bitMap, byte[]... byteArray) {
        // Collects the bitmap's packets and END_LINE, then prints one copy to the saved printer
        // address with no listener. A failure is therefore reported only by the toast in print()'s
        // handler.
        List<byte[]> byteList = new ArrayList<>();
        byteList.addAll(getPrintBitmapList(bitMap));
        byteList.add(END_LINE);
        int len = byteList.size();
        if(len > 0){
            print(1, activity, MyApplication.getInstance().getPrintAddress(), null, byteList.toArray(new byte[len][]));
        }
    }

    /**
     * A null or empty code adds nothing. Otherwise a 380×56 EAN-13 barcode is tried first. If
     * anything in that attempt throws, for instance because ZXing rejects content that is not a
     * valid EAN-13 value, the three-argument overload is used instead. A line feed always follows
     * the barcode.
     */
    private void addOneCode(List<byte[]> byteList, String code){
        if(code != null && !code.equals("")){
            Bitmap bitmap = null;
            try{
                bitmap = ZXingManager.createOneDCode(code, 380, 56, false, ZXingManager.TYPE_QR_CODE_NONE, BarcodeFormat.EAN_13);
                byteList.addAll(getPrintBitmapList(bitmap));
            }catch (Exception ex){
                bitmap = ZXingManager.createOneDCode(code, 380, 56);
                byteList.addAll(getPrintBitmapList(bitmap));
            }finally {
                // Recycles whichever bitmap was assigned last, whether or not an exception
                // occurred.
                if(bitmap != null){
                    bitmap.recycle();
                }
            }
            byteList.add(NEW_LINE);
        }
    }

    /**
     * onSuccess fires after all copies have been written, or at once when a receipt method is
     * asked for zero or fewer copies. onError fires after both write attempts fail. Both run on
     * the thread that called print(). Neither fires if building the receipt throws, because the
     * builders only log the exception.
     */
    public interface OnPrintListener {
        void onSuccess();
        void onError();
    }




    /**
     * 打印订单
     * @param recCount 打印份数
     */
    public synchronized void printOrder(int recCount, Activity context, String title, String code, String clientID, String suppliersID, int payMode, double mustPayTotal, double unPayTotal, double payTotal, double preferentialTotal, double paidAmount, List<OrderSwipeModel> orderSourceList, OnPrintListener onPrintListener) {
        // Zero or fewer copies skip printing entirely and report success straight away.
        if (recCount > 0) {

            try {
                //设置一行字节数
                setPrinterLineByteSize();

                // Each setting counts as on only when it is exactly "1". Row numbers and
                // sell-status marks default to on; unit conversion, production info, client
                // barcodes and specification default to off.
                boolean autoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean isPrintPDAndSL = DatabaseHelper.getInstance().getSettingValueToDefault("PrintPDAndShelfLife", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printClientBarcode = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                boolean printSellStatus = DatabaseHelper.getInstance().getSettingValueToDefault("SellStatus1Print", "1").equals("1");
                boolean visibleSpecification = DatabaseHelper.getInstance().getSettingValueToDefault("VisibleSpecification", "0").equals("1");
                MyApplication globalApplication = MyApplication.getInstance();

                //开始数据
                List<byte[]> orderBytes = new ArrayList<>();
                // Alignment instruction first, then the title centred across the full line by
                // padBoth, then a blank line.
                orderBytes.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                orderBytes.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);


                // Becomes the receive mark for a client or the pay mark for a supplier and is
                // spliced into labels such as "应" + mark. When neither party is found it stays
                // empty, giving labels like "应:".
                String strPayWay = "";  //应付|应收
                int printBarCode = 0;
                int printCode = 0;
                // A client line is printed only when exactly one client row matches. Single quotes
                // in the ID are doubled before it is placed in the SQL. The client's
                // IsPrintBarcode and IsPrintCode flags decide whether barcodes and client product
                // codes appear on this receipt; supplier receipts never show them.
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '"+clientID.replace("'", "''")+"'") == 1) {
                    strPayWay = "收";

                    orderBytes.add(stringConvertBytes("客户:" + DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '"+clientID.replace("'", "''")+"'").get(0).get("Name")));
                    orderBytes.add(NEW_LINE);

                    HashMap<String, String> dataClient = DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = '"+clientID.replace("'", "''")+"'").get(0);
                    printBarCode = dataClient.get("IsPrintBarcode") != null && dataClient.get("IsPrintBarcode").equals("1") ? 1 : 0;
                    printCode = dataClient.get("IsPrintCode") != null && dataClient.get("IsPrintCode").equals("1") ? 1 : 0;


                } else if (suppliersID != null && suppliersID.length() > 0 && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '"+suppliersID.replace("'", "''")+"'") == 1) {
                    strPayWay = "付";

                    orderBytes.add(stringConvertBytes("供应商:" + DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '"+suppliersID.replace("'", "''")+"'").get(0).get("Name")));
                    orderBytes.add(NEW_LINE);
                }

                orderBytes.add(stringConvertBytes("单号:" + code));
                orderBytes.add(NEW_LINE);

                // Separator sized to the current paper width, followed by the column header.
                orderBytes.add(getSeparateLine());
                orderBytes.add(NEW_LINE);
                String barCode = null;

                // Four quarter-width headers. The product-name header is 8 bytes in GB2312, so on
                // 32-byte paper it fills its 8-byte column exactly, and each two-character header
                // is padded with 4 leading fill bytes.
                orderBytes.add(padRight("商品名称", getQuarter()));
                orderBytes.add(padLeft("数量", getQuarter()));
                orderBytes.add(padLeft("单价", getQuarter()));
                orderBytes.add(padLeft("金额", getQuarter()));
                orderBytes.add(NEW_LINE);

                // A single counter numbers product rows and buy-gift rows, so the gift lines
                // continue the main numbering.
                int rowNumber = 0;
                for (OrderSwipeModel model : orderSourceList) {

                    // Reset for each product so a code from the previous product never carries
                    // over to this one.
                    barCode = null;
                    String spec = null;
                    String clientProductCode = null;

                    // get(0) requires that the package row exists. The same lookup is repeated for
                    // the specification when that setting is on.
                    if (printBarCode == 1) {
                        barCode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '"+String.valueOf(model.getPackageID()).replace("'", "''")+"';").get(0).get("Barcode");
                    }
                    if (visibleSpecification) {
                        spec = DatabaseHelper.getInstance().getListToAgency("select Specification from Package where MPacID = '"+String.valueOf(model.getPackageID()).replace("'", "''")+"';").get(0).get("Specification");
                    }
                    if (printCode == 1) {
                        clientProductCode = getClientProductCode(clientID, model.getPackageID());
                    }

                    // With unit conversion on, quantities are formatted through
                    // ProductManager.getQuantityStr and the unit appears next to the price.
                    // Otherwise raw numbers are printed and the unit goes inside the bracket after
                    // the name.
                    if (autoConvert) {
                        // Name line: an optional "n." prefix, the product name and the first
                        // character of the status name in brackets. The status is hidden only when
                        // SellStatus1Print is off, the status is non-zero and a client ID was
                        // passed. With the setting on, every row shows it.
                        orderBytes.add(stringConvertBytes((printRowNumber ? (++rowNumber) + "." : "") + model.getProductName() + (!printSellStatus && model.getProductStatus() != 0 && clientID != null ? "" : "(" + model.getProductStatusName().substring(0, 1) + ")")));

                        // The code line appears only when the client wants codes and at least one
                        // code is non-empty. On 32-byte paper it goes on its own line; on 48-byte
                        // paper it follows the name on the same line.
                        if ((printBarCode == 1 || printCode == 1) && ((barCode != null && !barCode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                            if (PRINTER_LINE_BYTE_SIZE == 32) {
                                orderBytes.add(NEW_LINE);
                            }
                            // Each code is wrapped in brackets, barcode first. For example,
                            // barcode 690123 and client code A1 give "[690123][A1]".
                            orderBytes.add(stringConvertBytes("" + (printBarCode == 1 && barCode != null ? "[" + barCode + "]" : "") + (printCode == 1 && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                        }
                        orderBytes.add(NEW_LINE);

                        if (visibleSpecification) {
                            orderBytes.add(stringConvertBytes("规格:" + spec));
                            orderBytes.add(NEW_LINE);
                        }

                        // Production date and shelf life are printed only when both values are
                        // non-empty.
                        if (isPrintPDAndSL) {
                            String pd = model.getProductionDate();
                            String sl = model.getShelfLife();
                            if (pd != null && pd.length() > 0 && sl != null && sl.length() > 0){
                                orderBytes.add(stringConvertBytes("生产日期:" + pd + " 保质期:" + sl));
                                orderBytes.add(NEW_LINE);
                            }
                        }

                        // With ClientPrintBarcodeOne on, a rendered barcode image follows the row,
                        // but only for clients whose IsPrintBarcode flag is also set.
                        if (printBarCode == 1 && printClientBarcode) {
                            addOneCode(orderBytes, barCode);
                        }

                        double giftCount = model.getGiftCount();

                        // The quantity text comes from ProductManager.getQuantityStr for this
                        // package, so the count and the gift count are shown in its converted
                        // form.
                        ProductManager productManager = new ProductManager(model.getPackageID(), 1);
                        if (giftCount > 0) {
                            // Half-width quantity cell. A gift is appended after the 赠 mark, so a
                            // count of 10 with 2 free prints both parts. The two quarter cells
                            // that follow hold price/unit and amount, so the row fills the whole
                            // line unless a value overflows its cell.
                            orderBytes.add(padLeft(productManager.getQuantityStr(model.getCount()) + "赠" + productManager.getQuantityStr(giftCount), getHalf()));
                        }
                        else {
                            orderBytes.add(padLeft(productManager.getQuantityStr(model.getCount()), getHalf()));
                        }
                        orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getPrice()) + "/" + model.getUnitName(), getQuarter()));

                        orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getAmount()), getQuarter()));
                        orderBytes.add(NEW_LINE);
                    }
                    else {

                        // Without conversion the unit joins the bracket: "n.name(unit/s)", where s
                        // is the first character of the status name. When the status is hidden,
                        // the bracket holds only the unit.
                        orderBytes.add(stringConvertBytes((printRowNumber ? (++rowNumber) + "." : "") + model.getProductName() + "(" + model.getUnitName() + (!printSellStatus && model.getProductStatus() != 0 && clientID != null ? "" : "/" + model.getProductStatusName().substring(0, 1)) + ")"));

                        if ((printBarCode == 1 || printCode == 1) && ((barCode != null && !barCode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                            if (PRINTER_LINE_BYTE_SIZE == 32) {
                                orderBytes.add(NEW_LINE);
                            }
                            orderBytes.add(stringConvertBytes("" + (printBarCode == 1 && barCode != null ? "[" + barCode + "]" : "") + (printCode == 1 && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                        }
                        orderBytes.add(NEW_LINE);

                        if (visibleSpecification) {
                            orderBytes.add(stringConvertBytes("规格:" + spec));
                            orderBytes.add(NEW_LINE);
                        }

                        if (isPrintPDAndSL) {
                            String pd = model.getProductionDate();
                            String sl = model.getShelfLife();
                            if (pd != null && pd.length() > 0 && sl != null && sl.length() > 0){
                                orderBytes.add(stringConvertBytes("生产日期:" + pd + " 保质期:" + sl));
                                orderBytes.add(NEW_LINE);
                            }
                        }

                        if (printBarCode == 1 && printClientBarcode) {
                            addOneCode(orderBytes, barCode);
                        }

                        double giftCount = model.getGiftCount();

                        if (giftCount > 0) {
                            // Raw quantity cell: the count, plus the gift count after the 赠 mark
                            // when it is above zero, right-aligned in half the line.
                            orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftCount), getHalf()));
                        }
                        else {
                            orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getCount()), getHalf()));
                        }

                        orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getPrice()), getQuarter()));
                        orderBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getAmount()), getQuarter()));
                        orderBytes.add(NEW_LINE);
                    }

                    // Buy-gift lines follow their product. Each one takes a row number and shows
                    // its codes in brackets on the name line. Its quantity, prefixed with the
                    // buy-gift mark, is right-aligned across the full line. The barcode and client
                    // code are looked up again only when the client wants them.
                    if (model.getHasBuyGift()) {
                        for (BuyGiftProductModel gModel : model.getBuyGift()) {
                            if (printBarCode == 1) {
                                barCode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '"+String.valueOf(gModel.getPackageID()).replace("'", "''")+"';").get(0).get("Barcode");
                            }
                            if (printCode == 1) {
                                clientProductCode = getClientProductCode(clientID, gModel.getPackageID());
                            }

                            orderBytes.add(stringConvertBytes((printRowNumber ? (++rowNumber) + "." : "") + gModel.getProductName() + "("  + gModel.getProductStatusName().substring(0, 1) + ")" + (printBarCode == 1 && barCode != null ? "[" + barCode + "]" : "") + (printCode == 1 && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            orderBytes.add(NEW_LINE);
                            if (printBarCode == 1 && printClientBarcode) {
                                addOneCode(orderBytes, barCode);
                            }
                            // Full-width right alignment. A 10-byte text on 32-byte paper gets 22
                            // leading fill bytes; see padLeft for how texts at or beyond the line
                            // width are handled.
                            orderBytes.add(padLeft("买赠" + new ProductManager(gModel.getPackageID(), 1).getQuantityStr(gModel.getGiftCount()), PRINTER_LINE_BYTE_SIZE));
                            orderBytes.add(NEW_LINE);
                        }
                    }
                }
                orderBytes.add(getSeparateLine());
                orderBytes.add(NEW_LINE);

                // Pay mode 255 maps to the last entry of PAY_TYPE_ARRARY; any other value is used
                // directly as the index. The pay method takes the left half of the line and the
                // salesman the right half.
                orderBytes.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[payMode == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payMode], getHalf()));

                orderBytes.add(padLeft("业务员:" + globalApplication.getUserName(), getHalf()));
                orderBytes.add(NEW_LINE);

                //应收|应付
                orderBytes.add(padRight("应" + strPayWay + ":" + ConvertHelper.removeZeroValue(mustPayTotal), getHalf()));

                //优惠,或已收付与已优惠
                if (!code.substring(0, 4).equals("DHPS")) {
                    // Codes that do not start with DHPS put the discount beside the amount due.
                    // The prefix test above requires the code to be at least four characters long.
                    orderBytes.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialTotal), getHalf()));
                }
                else {
                    // DHPS codes end the amount-due line and add a second row with the paid-so-far
                    // amount and the discount already given.
                    orderBytes.add(NEW_LINE);
                    orderBytes.add(padRight("已" + strPayWay + ":" + ConvertHelper.removeZeroValue(paidAmount), getHalf()));

                    orderBytes.add(padLeft("已优惠:" + ConvertHelper.removeZeroValue(preferentialTotal), getHalf()));
                }
                orderBytes.add(NEW_LINE);

                // The two totals print at double size with a changed line spacing. The size and
                // spacing are restored immediately after them, so the footer prints at the normal
                // size.
                orderBytes.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_DOUBLE_SIZE);
                orderBytes.add(new byte[]{0x1b, 0x33, 0x02});
                //实收
                orderBytes.add(stringConvertBytes("实" + strPayWay + "合计:" + ConvertHelper.removeZeroValue(payTotal)));
                orderBytes.add(NEW_LINE);

                //未收
                orderBytes.add(stringConvertBytes("未" + strPayWay + "合计:" + ConvertHelper.removeZeroValue(unPayTotal)));
                orderBytes.add(NEW_LINE);

                orderBytes.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_SIZE_DEFUALT);
                orderBytes.add(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);
                // The company name appears only on client receipts, and only when PrintCompanyName
                // is on.
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) {
                    orderBytes.add(stringConvertBytes("公司名称:" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "")));
                    orderBytes.add(NEW_LINE);
                }

                // The setting is checked by substring: the default "[0]" prints only the company
                // phone, and a value such as "[0,1]" prints both the company phone and the
                // salesman's phone.
                String attrPrintPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (attrPrintPhone.contains("0")) {
                    orderBytes.add(stringConvertBytes("服务投诉电话:" + globalApplication.getCompanyPhone()));
                    orderBytes.add(NEW_LINE);
                }
                if (attrPrintPhone.contains("1")) {
                    orderBytes.add(stringConvertBytes("业务订货电话:" + globalApplication.getUserPhone()));
                    orderBytes.add(NEW_LINE);
                }

                //打印订货提示语
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0").equals("1")) {
                    // Fixed footer text, printed when AppPrintFooterText is "1".
                    orderBytes.add(stringConvertBytes("此单为索证索票"));
                    orderBytes.add(NEW_LINE);
                }

                //设置图片
                addSettingPicture(orderBytes);

                // With AppPrintClientSign on, two blank lines leave room above a signature line
                // for the client.
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign", "0").equals("1")) {
                    orderBytes.add(NEW_LINE);
                    orderBytes.add(NEW_LINE);
                    orderBytes.add(stringConvertBytes("客户签字: ______________________"));
                    orderBytes.add(NEW_LINE);
                }

                // The print time comes last, then a fixed centred label and four line feeds.
                orderBytes.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);
                orderBytes.add(padBoth("爱商云智能销售系统", PRINTER_LINE_BYTE_SIZE));

                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);
                orderBytes.add(NEW_LINE);

                // All packets are sent as one array, and print() repeats the whole array once for
                // each copy.
                print(recCount, context, globalApplication.getPrintAddress(), onPrintListener, orderBytes.toArray(new byte[orderBytes.size()][]));

            } catch (Exception e) {
                // A building error is only logged: nothing is printed and the listener receives no
                // callback.
                e.printStackTrace();
            }
        }
        else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    /**
     * Exchange receipt: each product row shows the quantity in the left half and the outgoing and
     * incoming status names in two quarter cells. A client's flags can add barcodes and client
     * codes; a supplier only adds a name line. There are no money totals.
     */
    public synchronized void printOrder(int copies, Activity activity, String title, String DOrID, String clientId, String supplierId, List<ExchangeSwipeModel> list, OnPrintListener listener) {
        if (copies > 0) {
            setPrinterLineByteSize();
            try {
                boolean chooseUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication data = MyApplication.getInstance();
                List<byte[]> printByteList = new ArrayList<>();
                printByteList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printByteList.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                // Both flags stay false unless the matching client row has "1" in them.
                boolean isPrintBarcode = false,isPrintCode = false;
                //客户
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientId.replace("'", "''") + "'") == 1) {
                    // Single quotes are doubled before the ID goes into the SQL, and get(0) is
                    // safe here because the count check above found exactly one row.
                    printByteList.add(stringConvertBytes("客户:" + ((HashMap) DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0)).get("Name")));
                    printByteList.add(NEW_LINE);
                    HashMap clientModel = (HashMap) DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0);
                    //打印客户扫码条码
                    isPrintBarcode = ((String)clientModel.get("IsPrintBarcode") != null && clientModel.get("IsPrintBarcode").equals("1"));
                    //打印客户商品编码
                    isPrintCode = ((String)clientModel.get("IsPrintCode") != null && clientModel.get("IsPrintCode").equals("1"));
                } else {
                    //供应商
                    if (supplierId != null && supplierId.length() > 0 && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + supplierId.replace("'", "''") + "'") == 1) {
                        printByteList.add(stringConvertBytes("供应商:" + ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + supplierId.replace("'", "''") + "'").get(0)).get("Name")));
                        printByteList.add(NEW_LINE);
                    }
                }
                printByteList.add(stringConvertBytes("单号:" + DOrID));
                printByteList.add(NEW_LINE);
                printByteList.add(getSeparateLine());
                printByteList.add(NEW_LINE);
                printByteList.add(padRight("商品名称", getQuarter()));
                printByteList.add(padLeft("数量", getQuarter()));
                printByteList.add(padLeft("换出", getQuarter()));
                printByteList.add(padLeft("换入", getQuarter()));
                printByteList.add(NEW_LINE);
                int index = 0;
                // The row counter runs across all products; exchange lines carry no gifts.
                for (ExchangeSwipeModel model : list) {
                    String Barcode = null, productCode = null;
                    //条码
                    if(isPrintBarcode) { Barcode = (String) ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '" + String.valueOf(model.getPackageID()).replace("'", "''") + "';").get(0)).get("Barcode"); }
                    //商品编码
                    if(isPrintCode) { productCode = getClientProductCode(clientId, model.getPackageID()); }
                    // With conversion on, only the name is shown and the quantity is converted by
                    // ProductManager. Otherwise the unit goes in brackets after the name and the
                    // raw count is printed.
                    if (chooseUnitAutoConvert) {
                        StringBuilder productNameBuilder = new StringBuilder();
                        if (printRowNumber) productNameBuilder.append((++index) + ".");
                        productNameBuilder.append(model.getProductName());
                        printByteList.add(stringConvertBytes(productNameBuilder.toString()));
                        // 打印商品名称后面的扫码条码
                        if((isPrintBarcode || isPrintCode) && ((Barcode != null && !Barcode.equals("")) || (productCode != null && !productCode.equals("")))){
                            if(PRINTER_LINE_BYTE_SIZE == 32){
                                printByteList.add(NEW_LINE);
                            }
                            printByteList.add(stringConvertBytes(""+((isPrintBarcode && Barcode != null)?"["+Barcode+"]":"")+((isPrintCode && productCode != null)?"["+productCode+"]":"")));
                        }
                        printByteList.add(NEW_LINE);
                        //打印条码1
                        if(isPrintBarcode && printBarcodeOne){addOneCode(printByteList,Barcode);}
                        // Quantity in the left half, then the outgoing and incoming status names
                        // in quarter cells, so the row fills one full line.
                        printByteList.add(padLeft(new ProductManager(model.getPackageID(), 1).getQuantityStr(model.getCount()), getHalf()));
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getOutProductStatusName()), getQuarter()));
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getInProductStatusName()), getQuarter()));
                        printByteList.add(NEW_LINE);
                    } else {
                        StringBuilder productNameBuilder = new StringBuilder();
                        if (printRowNumber) productNameBuilder.append((++index) + ".");
                        productNameBuilder.append(model.getProductName()).append("(").append(model.getUnitName()).append(")");
                        printByteList.add(stringConvertBytes(productNameBuilder.toString()));
                        // 打印商品名称后面的扫码条码
                        if((isPrintBarcode || isPrintCode) && ((Barcode != null && !Barcode.equals("")) || (productCode != null && !productCode.equals("")))){
                            if(PRINTER_LINE_BYTE_SIZE == 32){
                                printByteList.add(NEW_LINE);
                            }
                            printByteList.add(stringConvertBytes(""+((isPrintBarcode && Barcode != null)?"["+Barcode+"]":"")+((isPrintCode && productCode != null)?"["+productCode+"]":"")));
                        }
                        printByteList.add(NEW_LINE);
                        //打印条码1
                        if(isPrintBarcode && printBarcodeOne){addOneCode(printByteList,Barcode);}
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getCount()), getHalf()));
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getOutProductStatusName()), getQuarter()));
                        printByteList.add(padLeft(ConvertHelper.removeZeroValue(model.getInProductStatusName()), getQuarter()));
                        printByteList.add(NEW_LINE);
                    }
                }
                printByteList.add(getSeparateLine());
                printByteList.add(NEW_LINE);
                // Salesman line, then the shared footer: company name, phones, footer text,
                // picture, signature and print time, each governed by its own setting.
                printByteList.add(stringConvertBytes("业务员:" + data.getUserName()));
                printByteList.add(NEW_LINE);
                //如果是选择了客户且打印公司名称
                if(clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")){
                    printByteList.add(stringConvertBytes("公司名称:" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName","")));
                    printByteList.add(NEW_LINE);
                }
                String AppPrintPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone","[0]");
                if(AppPrintPhone.contains("0")){
                    printByteList.add(stringConvertBytes("服务投诉电话:" + data.getCompanyPhone()));
                    printByteList.add(NEW_LINE);
                }
                if(AppPrintPhone.contains("1")){
                    printByteList.add(stringConvertBytes("业务订货电话:" + data.getUserPhone()));
                    printByteList.add(NEW_LINE);
                }
                //打印页脚
                if(DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0").equals("1")) {
                    printByteList.add(stringConvertBytes("此单为索证索票"));
                    printByteList.add(NEW_LINE);
                }
                //打印图片
                addSettingPicture(printByteList);
                //打印客户签字
                if(DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign","0").equals("1")){
                    printByteList.add(NEW_LINE);
                    printByteList.add(NEW_LINE);
                    printByteList.add(stringConvertBytes("客户签字: ______________________"));
                    printByteList.add(NEW_LINE);
                }
                printByteList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                printByteList.add(padBoth("样板收银助手", PRINTER_LINE_BYTE_SIZE));
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                printByteList.add(NEW_LINE);
                // The whole list is sent once per copy; the listener is called by print().
                print(copies, activity, data.getPrintAddress(), listener, printByteList.toArray(new byte[printByteList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (listener != null) listener.onSuccess();
        }
    }

    /**
     * Transfer receipt: names the source and target warehouses and lists each product with its
     * amount, quantity and status. A total of the amounts, rounded to two decimals, follows the
     * list.
     */
    public synchronized void printTransferOrder(int copies, Activity activity, String title, String DOrID, String outStorageID, String inStorageID, List<TransferSwipeModel> list, OnPrintListener listener) {
        if (copies > 0) {
            setPrinterLineByteSize();
            // Read outside the try block, before any receipt bytes are built.
            boolean chooseUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
            boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
            try {
                MyApplication data = MyApplication.getInstance();
                List<byte[]> printBytes = new ArrayList<>();
                printBytes.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printBytes.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                printBytes.add(NEW_LINE);
                printBytes.add(NEW_LINE);
                printBytes.add(stringConvertBytes("单号:" + DOrID));
                printBytes.add(NEW_LINE);
                // get(0) requires that both warehouses exist. String.valueOf turns a null ID into
                // the text "null" before the quotes are doubled.
                printBytes.add(stringConvertBytes("转出仓库:" + ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(outStorageID).replace("'", "''") + "'").get(0)).get("Name")));
                printBytes.add(NEW_LINE);
                printBytes.add(stringConvertBytes("转入仓库:" + ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(inStorageID).replace("'", "''") + "'").get(0)).get("Name")));
                printBytes.add(NEW_LINE);
                printBytes.add(getSeparateLine());
                printBytes.add(NEW_LINE);
                // Four quarter headers, but each row puts the amount in a half-width cell spanning
                // the first two header columns, followed by the quantity and status quarters.
                printBytes.add(padRight("商品", getQuarter()));
                printBytes.add(padLeft("售价小计", getQuarter()));
                printBytes.add(padLeft("数量", getQuarter()));
                printBytes.add(padLeft("状态", getQuarter()));
                printBytes.add(NEW_LINE);
                // Sums every row's amount; the total is rounded to two places only when it is
                // printed at the bottom.
                double totalAmount = 0;
                int index = 0;
                if (chooseUnitAutoConvert) {
                    for (TransferSwipeModel model : list) {
                        totalAmount += model.getAmount();
                        StringBuilder productNameBuilder = new StringBuilder();
                        if (printRowNumber) productNameBuilder.append((++index) + ".");
                        productNameBuilder.append(model.getProductName());
                        printBytes.add(stringConvertBytes(productNameBuilder.toString()));
                        printBytes.add(NEW_LINE);
                        // 2 × getQuarter() equals the half width on both paper sizes: 16 or 24
                        // bytes.
                        printBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getAmount()), 2 * getQuarter()));
                        ProductManager pri = new ProductManager(model.getPackageID(), 1);
                        printBytes.add(padLeft(pri.getQuantityStr(model.getCount()), getQuarter()));
                        printBytes.add(padLeft(model.getProductStatusName(), getQuarter()));
                        printBytes.add(NEW_LINE);
                    }
                } else {
                    for (TransferSwipeModel model : list) {
                        totalAmount += model.getAmount();
                        StringBuilder productNameBuilder = new StringBuilder();
                        if (printRowNumber) productNameBuilder.append((++index) + ".");
                        productNameBuilder.append(model.getProductName()).append("(").append(model.getUnitName()).append(")");
                        printBytes.add(stringConvertBytes(productNameBuilder.toString()));
                        printBytes.add(NEW_LINE);
                        printBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getAmount()), 2 * getQuarter()));
                        printBytes.add(padLeft(ConvertHelper.removeZeroValue(model.getCount()), getQuarter()));
                        printBytes.add(padLeft(model.getProductStatusName(), getQuarter()));
                        printBytes.add(NEW_LINE);
                    }
                }
                printBytes.add(getSeparateLine());
                printBytes.add(NEW_LINE);
                printBytes.add(stringConvertBytes("业务员:" + data.getUserName()));
                printBytes.add(NEW_LINE);
                // Rounded to two decimal places before formatting, so the binary sum of many
                // amounts prints cleanly.
                printBytes.add(stringConvertBytes("售价合计:" + ConvertHelper.removeZeroValue(MathHelper.round(totalAmount, 2))));
                printBytes.add(NEW_LINE);
                printBytes.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printBytes.add(NEW_LINE);
                printBytes.add(NEW_LINE);
                printBytes.add(NEW_LINE);
                printBytes.add(NEW_LINE);
                print(copies, activity, data.getPrintAddress(), listener, printBytes.toArray(new byte[printBytes.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (listener != null) listener.onSuccess();
        }
    }

    /**
     * Redeem receipt: an optional client line, orderInfo, one row per redeemed product with its
     * quantity and status, then the total at double size and the shared footer.
     */
    public synchronized void printRedeemOrder(int printCount, Activity activity, String title, String orderInfo, String clientId, String extra, double amount, double totalAmount, List<RedeemModel> list, OnPrintListener onPrintListener) {
        if (printCount > 0) {
            setPrinterLineByteSize();
            try {
                boolean autoConvertUnit = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication instance = MyApplication.getInstance();
                List<byte[]> arrayList = new ArrayList<>();
                arrayList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                arrayList.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                boolean printBarcode;
                boolean printCode;
                // Without a matching client, barcodes and client codes are both switched off for
                // the whole receipt.
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientId.replace("'", "''") + "'") == 1) {
                    arrayList.add(stringConvertBytes("" + (String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0)).get("Name")));
                    arrayList.add(NEW_LINE);
                    HashMap<String, String> hashMap = (HashMap) DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0);
                    printBarcode = hashMap.get("IsPrintBarcode") != null && hashMap.get("IsPrintBarcode").equals("1");
                    printCode = hashMap.get("IsPrintCode") != null && hashMap.get("IsPrintCode").equals("1");
                } else {
                    printCode = false;
                    printBarcode = false;
                }
                // orderInfo is printed as a single line exactly as given.
                arrayList.add(stringConvertBytes("" + orderInfo));
                arrayList.add(NEW_LINE);
                arrayList.add(padSubTitle("", PRINTER_LINE_BYTE_SIZE));
                arrayList.add(padRight("", getQuarter()));
                arrayList.add(padLeft("", getQuarter()));
                arrayList.add(NEW_LINE);
                // Two row counters: matchedRowNumber numbers the rows handled by the first branch
                // below, and rowNumber those handled by the else branch.
                Iterator<RedeemModel> iterator = list.iterator();
                boolean headerAdded = false;
                int rowNumber = 0;
                int matchedRowNumber = 0;
                while (iterator.hasNext()) {
                    RedeemModel redeemModel = iterator.next();
                    if (redeemModel.getProductName().contains("") && !headerAdded) {
                        arrayList.add(padSubTitle("", PRINTER_LINE_BYTE_SIZE));
                        arrayList.add(NEW_LINE);
                        arrayList.add(padRight("", getQuarter()));
                        arrayList.add(padLeft("", getQuarter()));
                        arrayList.add(NEW_LINE);
                        headerAdded = true;
                    }
                    // The barcode is looked up only when the client wants one; get(0) requires
                    // that the package row exists.
                    String barcode;
                    if (printBarcode) {
                        barcode = (String) ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '" + String.valueOf(redeemModel.getPackageID()).replace("'", "''") + "';").get(0)).get("Barcode");
                    } else {
                        barcode = null;
                    }
                    String clientProductCode;
                    if (printCode) {
                        clientProductCode = getClientProductCode(clientId, redeemModel.getPackageID());
                    } else {
                        clientProductCode = null;
                    }
                    if (redeemModel.getProductName().contains("")) {
                        String productName = redeemModel.getProductName().replaceAll("", "").replace("()", "");
                        if (autoConvertUnit) {
                            StringBuilder stringBuilder = new StringBuilder();
                            String rowPrefix;
                            if (printRowNumber) {
                                matchedRowNumber++;
                                rowPrefix = matchedRowNumber + ".";
                            } else {
                                rowPrefix = "";
                            }
                            arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).toString()));
                            if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                                if (PRINTER_LINE_BYTE_SIZE == 32) {
                                    arrayList.add(NEW_LINE);
                                }
                                arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            }
                            arrayList.add(NEW_LINE);
                            if (printBarcode && printBarcodeOne) {
                                addOneCode(arrayList, barcode);
                            }
                            // Converted quantity in the left half and the status name in a quarter
                            // cell.
                            arrayList.add(padLeft(new ProductManager(redeemModel.getPackageID(), 1).getQuantityStr(redeemModel.getCount()), getHalf()));
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getProductStatusName()), getQuarter()));
                            arrayList.add(NEW_LINE);
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            String rowPrefix;
                            if (printRowNumber) {
                                matchedRowNumber++;
                                rowPrefix = matchedRowNumber + ".";
                            } else {
                                rowPrefix = "";
                            }
                            arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).append("(").append(redeemModel.getUnitName()).append(")").toString()));
                            if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                                if (PRINTER_LINE_BYTE_SIZE == 32) {
                                    arrayList.add(NEW_LINE);
                                }
                                arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            }
                            arrayList.add(NEW_LINE);
                            if (printBarcode && printBarcodeOne) {
                                addOneCode(arrayList, barcode);
                            }
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getCount()), getHalf()));
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getProductStatusName()), getQuarter()));
                            arrayList.add(NEW_LINE);
                        }
                    } else {
                        String productName = redeemModel.getProductName().replaceAll("", "").replace("()", "");
                        if (autoConvertUnit) {
                            StringBuilder stringBuilder = new StringBuilder();
                            String rowPrefix;
                            if (printRowNumber) {
                                rowNumber++;
                                rowPrefix = rowNumber + ".";
                            } else {
                                rowPrefix = "";
                            }
                            arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).toString()));
                            if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                                if (PRINTER_LINE_BYTE_SIZE == 32) {
                                    arrayList.add(NEW_LINE);
                                }
                                arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            }
                            arrayList.add(NEW_LINE);
                            if (printBarcode && printBarcodeOne) {
                                addOneCode(arrayList, barcode);
                            }
                            arrayList.add(padLeft(new ProductManager(redeemModel.getPackageID(), 1).getQuantityStr(redeemModel.getCount()), getHalf()));
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getProductStatusName()), getQuarter()));
                            arrayList.add(NEW_LINE);
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            String rowPrefix;
                            if (printRowNumber) {
                                rowNumber++;
                                rowPrefix = rowNumber + ".";
                            } else {
                                rowPrefix = "";
                            }
                            arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).append("(").append(redeemModel.getUnitName()).append(")").toString()));
                            if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                                if (PRINTER_LINE_BYTE_SIZE == 32) {
                                    arrayList.add(NEW_LINE);
                                }
                                arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                            }
                            arrayList.add(NEW_LINE);
                            if (printBarcode && printBarcodeOne) {
                                addOneCode(arrayList, barcode);
                            }
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getCount()), getHalf()));
                            arrayList.add(padLeft(ConvertHelper.removeZeroValue(redeemModel.getProductStatusName()), getQuarter()));
                            arrayList.add(NEW_LINE);
                        }
                    }
                }
                arrayList.add(getSeparateLine());
                arrayList.add(NEW_LINE);
                arrayList.add(stringConvertBytes("" + instance.getUserName()));
                arrayList.add(NEW_LINE);
                // The total is printed between the double-size instruction and the reset pair, so
                // only that line is enlarged.
                arrayList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_DOUBLE_SIZE);
                arrayList.add(new byte[0]);
                arrayList.add(stringConvertBytes("" + ConvertHelper.removeZeroValue(totalAmount)));
                arrayList.add(NEW_LINE);
                arrayList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_SIZE_DEFUALT);
                arrayList.add(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) {
                    arrayList.add(stringConvertBytes("" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "")));
                    arrayList.add(NEW_LINE);
                }
                String printPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhone.contains("0")) {
                    arrayList.add(stringConvertBytes("" + instance.getCompanyPhone()));
                    arrayList.add(NEW_LINE);
                }
                if (printPhone.contains("1")) {
                    arrayList.add(stringConvertBytes("" + instance.getUserPhone()));
                    arrayList.add(NEW_LINE);
                }
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0").equals("1")) {
                    arrayList.add(stringConvertBytes("此单为索证索票"));
                    arrayList.add(NEW_LINE);
                }
                // Shared picture step; see addSettingPicture for the cache and download behaviour.
                addSettingPicture(arrayList);
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign", "0").equals("1")) {
                    arrayList.add(NEW_LINE);
                    arrayList.add(NEW_LINE);
                    arrayList.add(stringConvertBytes(""));
                    arrayList.add(NEW_LINE);
                }
                arrayList.add(stringConvertBytes("" + DateTimeHelper.getDateTimeString()));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(padBoth("", PRINTER_LINE_BYTE_SIZE));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                // Sent once per copy to the saved printer address.
                print(printCount, activity, instance.getPrintAddress(), onPrintListener, arrayList.toArray(new byte[arrayList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (onPrintListener != null) {
            onPrintListener.onSuccess();
        }
    }

    /**
     * Trade-fair delivery receipt: the same layout as the redeem receipt, with a single row
     * counter and without the double-size total.
     */
    public synchronized void printTradeFairDeliveryOrder(int printCount, Activity activity, String title, String orderInfo, String clientId, List<TradeFairDeliveryModel> list, OnPrintListener onPrintListener) {
        if (printCount > 0) {
            setPrinterLineByteSize();
            try {
                boolean autoConvertUnit = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication instance = MyApplication.getInstance();
                List<byte[]> arrayList = new ArrayList<>();
                arrayList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                arrayList.add(padBoth(title, PRINTER_LINE_BYTE_SIZE));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                boolean printBarcode;
                boolean printCode;
                // Quotes in the client ID are doubled, and the client's flags are read only when
                // exactly one client row matches.
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientId.replace("'", "''") + "'") == 1) {
                    arrayList.add(stringConvertBytes("" + (String) ((HashMap) DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0)).get("Name")));
                    arrayList.add(NEW_LINE);
                    HashMap<String, String> hashMap = (HashMap) DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = '" + clientId.replace("'", "''") + "'").get(0);
                    printBarcode = hashMap.get("IsPrintBarcode") != null && hashMap.get("IsPrintBarcode").equals("1");
                    printCode = hashMap.get("IsPrintCode") != null && hashMap.get("IsPrintCode").equals("1");
                } else {
                    printCode = false;
                    printBarcode = false;
                }
                // orderInfo is printed verbatim on one line.
                arrayList.add(stringConvertBytes("" + orderInfo));
                arrayList.add(NEW_LINE);
                arrayList.add(padRight("", getQuarter()));
                arrayList.add(padLeft("", getQuarter()));
                arrayList.add(NEW_LINE);
                Iterator<TradeFairDeliveryModel> iterator = list.iterator();
                // One counter numbers every product row.
                int rowNumber = 0;
                while (iterator.hasNext()) {
                    TradeFairDeliveryModel tradeFairDeliveryModel = iterator.next();
                    String barcode;
                    if (printBarcode) {
                        barcode = (String) ((HashMap) DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = '" + String.valueOf(tradeFairDeliveryModel.getPackageID()).replace("'", "''") + "';").get(0)).get("Barcode");
                    } else {
                        barcode = null;
                    }
                    String clientProductCode;
                    if (printCode) {
                        clientProductCode = getClientProductCode(clientId, tradeFairDeliveryModel.getPackageID());
                    } else {
                        clientProductCode = null;
                    }
                    // The name is used as given; the unit is appended in brackets only when
                    // conversion is off.
                    String productName = tradeFairDeliveryModel.getProductName();
                    if (autoConvertUnit) {
                        StringBuilder stringBuilder = new StringBuilder();
                        String rowPrefix;
                        if (printRowNumber) {
                            rowNumber++;
                            rowPrefix = rowNumber + ".";
                        } else {
                            rowPrefix = "";
                        }
                        arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).toString()));
                        if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                            if (PRINTER_LINE_BYTE_SIZE == 32) {
                                arrayList.add(NEW_LINE);
                            }
                            arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                        }
                        arrayList.add(NEW_LINE);
                        if (printBarcode && printBarcodeOne) {
                            addOneCode(arrayList, barcode);
                        }
                        // With conversion on, the quantity comes from ProductManager for the
                        // package; otherwise the raw count is printed.
                        arrayList.add(padLeft(new ProductManager(tradeFairDeliveryModel.getPackageID(), 1).getQuantityStr(tradeFairDeliveryModel.getCount()), getHalf()));
                        arrayList.add(padLeft(ConvertHelper.removeZeroValue(tradeFairDeliveryModel.getProductStatusName()), getQuarter()));
                        arrayList.add(NEW_LINE);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        String rowPrefix;
                        if (printRowNumber) {
                            rowNumber++;
                            rowPrefix = rowNumber + ".";
                        } else {
                            rowPrefix = "";
                        }
                        arrayList.add(stringConvertBytes(stringBuilder.append(rowPrefix).append(productName).append("(").append(tradeFairDeliveryModel.getUnitName()).append(")").toString()));
                        if ((printBarcode || printCode) && ((barcode != null && !barcode.equals("")) || (clientProductCode != null && !clientProductCode.equals("")))) {
                            if (PRINTER_LINE_BYTE_SIZE == 32) {
                                arrayList.add(NEW_LINE);
                            }
                            arrayList.add(stringConvertBytes("" + (printBarcode && barcode != null ? "[" + barcode + "]" : "") + (printCode && clientProductCode != null ? "[" + clientProductCode + "]" : "")));
                        }
                        arrayList.add(NEW_LINE);
                        if (printBarcode && printBarcodeOne) {
                            addOneCode(arrayList, barcode);
                        }
                        arrayList.add(padLeft(ConvertHelper.removeZeroValue(tradeFairDeliveryModel.getCount()), getHalf()));
                        arrayList.add(padLeft(ConvertHelper.removeZeroValue(tradeFairDeliveryModel.getProductStatusName()), getQuarter()));
                        arrayList.add(NEW_LINE);
                    }
                }
                arrayList.add(getSeparateLine());
                arrayList.add(NEW_LINE);
                arrayList.add(stringConvertBytes("" + instance.getUserName()));
                arrayList.add(NEW_LINE);
                // The size instruction is followed directly by the reset pair, with no text
                // between them, so nothing here prints at double size.
                arrayList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_DOUBLE_SIZE);
                arrayList.add(new byte[0]);
                arrayList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_SIZE_DEFUALT);
                arrayList.add(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);
                if (clientId != null && clientId.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) {
                    arrayList.add(stringConvertBytes("" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "")));
                    arrayList.add(NEW_LINE);
                }
                String printPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhone.contains("0")) {
                    arrayList.add(stringConvertBytes("" + instance.getCompanyPhone()));
                    arrayList.add(NEW_LINE);
                }
                if (printPhone.contains("1")) {
                    arrayList.add(stringConvertBytes("" + instance.getUserPhone()));
                    arrayList.add(NEW_LINE);
                }
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0").equals("1")) {
                    arrayList.add(stringConvertBytes("此单为索证索票"));
                    arrayList.add(NEW_LINE);
                }
                // Shared picture step; see addSettingPicture.
                addSettingPicture(arrayList);
                if (DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign", "0").equals("1")) {
                    arrayList.add(NEW_LINE);
                    arrayList.add(NEW_LINE);
                    arrayList.add(stringConvertBytes(""));
                    arrayList.add(NEW_LINE);
                }
                arrayList.add(stringConvertBytes("" + DateTimeHelper.getDateTimeString()));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(padBoth("", PRINTER_LINE_BYTE_SIZE));
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                arrayList.add(NEW_LINE);
                print(printCount, activity, instance.getPrintAddress(), onPrintListener, arrayList.toArray(new byte[arrayList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (onPrintListener != null) {
            onPrintListener.onSuccess();
        }
    }

    /**
     * Return-for-pre-order receipt: lists the returned products with status, codes, quantities,
     * prices and amounts, then prints amount as the sum due beside the salesman's name, followed
     * by the company and phone footer.
     */
    public synchronized void printOrder(int copies, final Activity activity, String title, String orderID, String clientID, String supplierID, double amount, List<ReturnForPreSwipeModel> modelList, final OnPrintListener callBack){
        if (copies>0){
            this.setPrinterLineByteSize();
            try{
                boolean printUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printProductBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication app = MyApplication.getInstance();
                List<byte[]> printBox = new ArrayList<>();
                printBox.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printBox.add(padBoth(title,PRINTER_LINE_BYTE_SIZE));
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                String receivableText = "";
                boolean requestCode = false;
                boolean requestBarcode = false;
                // quote() wraps the ID in single quotes and doubles any quote inside it, so every
                // query in this method gets its literal that way.
                if (clientID!=null && clientID.length()>0 && DatabaseHelper.getInstance().getCountToUser("Client","DCliID = " + quote(clientID))==1){
                    HashMap<String,String> clientInfo = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = " + quote(clientID)).get(0);
                    printBox.add(stringConvertBytes("客户:"+clientInfo.get("Name")));
                    printBox.add(NEW_LINE);
                    // The receive mark for a client; a supplier gets the pay mark below, and it
                    // stays empty otherwise.
                    receivableText = "收";
                    HashMap<String,String> setting = DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = " + quote(clientID)).get(0);
                    if (setting.get("IsPrintBarcode")!=null && setting.get("IsPrintBarcode").equals("1")){
                        requestBarcode = true;
                    }
                    if (setting.get("IsPrintCode")!=null && setting.get("IsPrintCode").equals("1")){
                        requestCode = true;
                    }
                }else if (supplierID!=null && supplierID.length()>0 && DatabaseHelper.getInstance().getCountToAgency("Supplier","DSupID = " + quote(supplierID))==1){
                    HashMap<String,String> supplierInfo = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = " + quote(supplierID)).get(0);
                    printBox.add(stringConvertBytes("供应商:"+supplierInfo.get("Name")));
                    printBox.add(NEW_LINE);
                    receivableText = "付";
                }
                printBox.add(stringConvertBytes("单号:"+orderID));
                printBox.add(NEW_LINE);
                printBox.add(getSeparateLine());
                printBox.add(NEW_LINE);
                printBox.add(padRight("商品名称", this.getQuarter()));
                printBox.add(padLeft("数量", this.getQuarter()));
                printBox.add(padLeft("单价", this.getQuarter()));
                printBox.add(padLeft("金额", this.getQuarter()));
                printBox.add(NEW_LINE);
                int rowNumber = 0;
                // Every row takes a row number when numbering is on; the counter starts at zero
                // for this receipt.
                for (ReturnForPreSwipeModel orderProduct : modelList) {
                    String productBarcode = null;
                    String productClientCode = null;
                    if (requestBarcode){
                        // get(0) requires that the package row exists.
                        productBarcode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = " + quote(orderProduct.getPackageID()) + ";").get(0).get("Barcode");
                    }
                    if (requestCode){
                        productClientCode = this.getClientProductCode(clientID,orderProduct.getPackageID());
                    }
                    if (printUnitAutoConvert){
                        // The name, the first character of the status and any requested codes
                        // share one line here, regardless of paper width, unlike the sales
                        // receipt, which splits on 32-byte paper.
                        printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+orderProduct.getProductName()+"("+orderProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                        printBox.add(NEW_LINE);
                        if (requestBarcode&&printProductBarcodeOne){
                            this.addOneCode(printBox, productBarcode);
                        }
                        double orderGiftCount = orderProduct.getGiftCount();
                        // ProductManager converts both the count and the gift count for this
                        // package when unit conversion is on.
                        ProductManager productManager = new ProductManager(orderProduct.getPackageID(),1);
                        if (orderGiftCount>0){
                            printBox.add(padLeft(productManager.getQuantityStr(orderProduct.getCount())+"赠"+productManager.getQuantityStr(orderGiftCount),this.getHalf()));
                        }else{
                            printBox.add(padLeft(productManager.getQuantityStr(orderProduct.getCount()),this.getHalf()));
                        }
                        // Price and unit in one quarter cell, amount in the other; with the
                        // half-width quantity cell the row fills one line.
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getPrice())+"/"+orderProduct.getUnitName(),this.getQuarter()));
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getAmount()),this.getQuarter()));
                        printBox.add(NEW_LINE);
                    }else{
                        printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+orderProduct.getProductName()+"("+orderProduct.getUnitName()+"/"+orderProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                        printBox.add(NEW_LINE);
                        if (requestBarcode&&printProductBarcodeOne){
                            this.addOneCode(printBox, productBarcode);
                        }
                        double orderGiftCount = orderProduct.getGiftCount();
                        if (orderGiftCount>0){
                            printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getCount())+"赠"+ConvertHelper.removeZeroValue(orderGiftCount),this.getHalf()));
                        }else{
                            printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getCount()),this.getHalf()));
                        }
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getPrice()),this.getQuarter()));
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getAmount()),this.getQuarter()));
                        printBox.add(NEW_LINE);
                    }
                }
                printBox.add(getSeparateLine());
                printBox.add(NEW_LINE);
                // The amount-due cell is padded to half a line and the salesman text follows with
                // no line break, so both share one line. For example, an 8-byte due label on
                // 32-byte paper gets 8 trailing fill bytes.
                printBox.add(padRight("应"+receivableText+":"+ ConvertHelper.removeZeroValue(amount),this.getHalf()));
                printBox.add(stringConvertBytes("业务员:"+app.getUserName()));
                printBox.add(NEW_LINE);
                //是否打印公司名称
                if (clientID!=null && clientID.length()>0) {
                    if (DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")){
                        printBox.add(stringConvertBytes("公司名称:" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName","")));
                        printBox.add(NEW_LINE);
                    }
                }
                //是否打印电话
                String appPrintPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (appPrintPhone.contains("0")){
                    printBox.add(stringConvertBytes("服务投诉电话:"+app.getCompanyPhone()));
                    printBox.add(NEW_LINE);
                }
                if (appPrintPhone.contains("1")){
                    printBox.add(stringConvertBytes("业务订货电话:"+app.getUserPhone()));
                    printBox.add(NEW_LINE);
                }
                printBox.add(stringConvertBytes("打印时间:"+DateTimeHelper.getDateTimeString()));
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                //开始打印
                this.print(copies, activity, app.getPrintAddress(),callBack,printBox.toArray(new byte[printBox.size()][]));
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }else{
            if (callBack!=null){
                callBack.onSuccess();
            }
        }
    }

    /**
     * Looks up the client's own code for a package first, then falls back to the code defined for
     * the client's type. It returns null when neither table has exactly one matching row.
     */
    private String getClientProductCode(String clientID,String packageID){
        String clientProductCode = null;
        List<HashMap<String,String>> packageClientCodeList = DatabaseHelper.getInstance().getListToAgency("select Code from PackageClientCode where MPacID = " + quote(packageID) + " and DCliID = " + quote(clientID) + ";");
        // Exactly one row is required; no rows or several rows leave the code null and lead to the
        // fallback.
        if (packageClientCodeList.size()==1){
            clientProductCode = packageClientCodeList.get(0).get("Code");
        }
        // The fallback needs the client's type ID. get(0) requires that the client exists in the
        // user database, or this throws.
        if (clientProductCode == null || clientProductCode.length()==0){
            String clientTypeID = DatabaseHelper.getInstance().getListToUser("select DClTID from Client where DCliID = " + quote(clientID) + ";").get(0).get("DClTID");
            List<HashMap<String,String>> packageClientTypeCodeList = DatabaseHelper.getInstance().getListToAgency("select Code from PackageClientTypeCode where MPacID = " + quote(packageID) + " and DClTID = " + quote(clientTypeID) + ";");
            if (packageClientTypeCodeList.size()==1){
                clientProductCode = packageClientTypeCodeList.get(0).get("Code");
            }
        }
        return clientProductCode;
    }

    /**
     * Builds an SQL string literal: O'Neil becomes 'O''Neil'. String.valueOf turns null into the
     * text null, so a null ID becomes 'null'.
     */
    private static String quote(String value){
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Delivery-for-pre-order receipt: like the return-for-pre-order receipt, but it prints the
     * delivered quantities, gift counts and amounts, adds buy-gift lines, and puts the salesman on
     * a separate line.
     */
    public synchronized void printDeliveryForPreOrder(int copies, final Activity activity, String title, String orderID, String clientID, String supplierID, double amount, List<DeliveryForPreSwipeModel> modelList, final OnPrintListener callBack){
        if (copies>0){
            try{
                this.setPrinterLineByteSize();
                boolean printUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                boolean printProductBarcodeOne = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication app = MyApplication.getInstance();
                List<byte[]> printBox = new ArrayList<>();
                printBox.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printBox.add(padBoth(title,PRINTER_LINE_BYTE_SIZE));
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                String receivableText = "";
                boolean requestCode = false;
                boolean requestBarcode = false;
                // The client branch runs only for exactly one matching row. It sets the receive
                // mark and the code flags from the client record.
                if (clientID!=null && clientID.length()>0 && DatabaseHelper.getInstance().getCountToUser("Client","DCliID = " + quote(clientID))==1){
                    HashMap<String,String> clientInfo = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = " + quote(clientID)).get(0);
                    printBox.add(stringConvertBytes("客户:"+clientInfo.get("Name")));
                    printBox.add(NEW_LINE);
                    receivableText = "收";
                    HashMap<String,String> setting = DatabaseHelper.getInstance().getListToUser("select IsPrintBarcode,IsPrintCode from Client where DCliID = " + quote(clientID)).get(0);
                    if (setting.get("IsPrintBarcode")!=null && setting.get("IsPrintBarcode").equals("1")){
                        requestBarcode = true;
                    }
                    if (setting.get("IsPrintCode")!=null && setting.get("IsPrintCode").equals("1")){
                        requestCode = true;
                    }
                }else if (supplierID!=null && supplierID.length()>0 && DatabaseHelper.getInstance().getCountToAgency("Supplier","DSupID = " + quote(supplierID))==1){
                    HashMap<String,String> supplierInfo = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = " + quote(supplierID)).get(0);
                    printBox.add(stringConvertBytes("供应商:"+supplierInfo.get("Name")));
                    printBox.add(NEW_LINE);
                    receivableText = "付";
                }
                printBox.add(stringConvertBytes("单号:"+orderID));
                printBox.add(NEW_LINE);
                printBox.add(getSeparateLine());
                printBox.add(NEW_LINE);
                printBox.add(padRight("商品名称", this.getQuarter()));
                printBox.add(padLeft("数量", this.getQuarter()));
                printBox.add(padLeft("单价", this.getQuarter()));
                printBox.add(padLeft("金额", this.getQuarter()));
                printBox.add(NEW_LINE);
                int rowNumber = 0;
                // Row numbers continue through the buy-gift lines, because the same counter is
                // used for them.
                for (DeliveryForPreSwipeModel orderProduct : modelList) {
                    String productBarcode = null;
                    String productClientCode = null;
                    if (requestBarcode){
                        productBarcode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = " + quote(orderProduct.getPackageID()) + ";").get(0).get("Barcode");
                    }
                    if (requestCode){
                        productClientCode = this.getClientProductCode(clientID,orderProduct.getPackageID());
                    }
                    if (printUnitAutoConvert){
                        printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+orderProduct.getProductName()+"("+orderProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                        printBox.add(NEW_LINE);
                        if (requestBarcode&&printProductBarcodeOne){
                            this.addOneCode(printBox, productBarcode);
                        }
                        // The delivery figures are used throughout the row: delivery gift count,
                        // delivery count and delivery amount, not the ordered values.
                        double orderGiftCount = orderProduct.getDeliveryGiftCount();
                        ProductManager productManager = new ProductManager(orderProduct.getPackageID(),1);
                        if (orderGiftCount>0){
                            printBox.add(padLeft(productManager.getQuantityStr(orderProduct.getDeliveryCount())+"赠"+productManager.getQuantityStr(orderGiftCount),this.getHalf()));
                        }else{
                            printBox.add(padLeft(productManager.getQuantityStr(orderProduct.getDeliveryCount()),this.getHalf()));
                        }
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getPrice())+"/"+orderProduct.getUnitName(),this.getQuarter()));
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getDeliveryAmount()),this.getQuarter()));
                        printBox.add(NEW_LINE);
                    }else{
                        printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+orderProduct.getProductName()+"("+orderProduct.getUnitName()+"/"+orderProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                        printBox.add(NEW_LINE);
                        if (requestBarcode&&printProductBarcodeOne){
                            this.addOneCode(printBox, productBarcode);
                        }
                        double orderGiftCount = orderProduct.getDeliveryGiftCount();
                        if (orderGiftCount>0){
                            printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getDeliveryCount())+"赠"+ConvertHelper.removeZeroValue(orderGiftCount),this.getHalf()));
                        }else{
                            printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getDeliveryCount()),this.getHalf()));
                        }
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getPrice()),this.getQuarter()));
                        printBox.add(padLeft(ConvertHelper.removeZeroValue(orderProduct.getDeliveryAmount()),this.getQuarter()));
                        printBox.add(NEW_LINE);
                    }
                    // Each buy-gift line gets its own codes (looked up only when requested), an
                    // optional barcode image, and a full-width quantity with the buy-gift mark.
                    if (orderProduct.getHasBuyGift()){
                        for (BuyGiftProductModel buyGiftProduct : orderProduct.getBuyGift()){
                            if (requestBarcode){
                                productBarcode = DatabaseHelper.getInstance().getListToAgency("select Barcode from Package where MPacID = " + quote(buyGiftProduct.getPackageID()) + ";").get(0).get("Barcode");
                            }
                            if (requestCode){
                                productClientCode = this.getClientProductCode(clientID,buyGiftProduct.getPackageID());
                            }
                            printBox.add(stringConvertBytes((printRowNumber?(++rowNumber)+".":"")+buyGiftProduct.getProductName()+"("+buyGiftProduct.getProductStatusName().substring(0,1)+")"+(requestBarcode&&productBarcode!=null?"["+ productBarcode +"]":"")+(requestCode&&productClientCode!=null?"["+ productClientCode +"]":"")));
                            printBox.add(NEW_LINE);
                            if (requestBarcode&&printProductBarcodeOne){
                                this.addOneCode(printBox, productBarcode);
                            }
                            printBox.add(padLeft("买赠"+new ProductManager(buyGiftProduct.getPackageID(),1).getQuantityStr(buyGiftProduct.getGiftCount()),PRINTER_LINE_BYTE_SIZE));
                            printBox.add(NEW_LINE);
                        }
                    }
                }
                printBox.add(getSeparateLine());
                printBox.add(NEW_LINE);
                // Unlike the return receipt, the amount due ends its line and the salesman is
                // right-aligned on the next line.
                printBox.add(padRight("应"+receivableText+":"+ ConvertHelper.removeZeroValue(amount),this.getHalf()));
                printBox.add(NEW_LINE);
                printBox.add(padLeft("业务员:"+app.getUserName(),this.getHalf()));
                printBox.add(NEW_LINE);
                //是否打印公司名称
                if (clientID!=null && clientID.length()>0) {
                    if (DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")){
                        printBox.add(stringConvertBytes("公司名称:" + DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName","")));
                        printBox.add(NEW_LINE);
                    }
                }
                //是否打印电话
                String appPrintPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (appPrintPhone.contains("0")){
                    printBox.add(stringConvertBytes("服务投诉电话:"+app.getCompanyPhone()));
                    printBox.add(NEW_LINE);
                }
                if (appPrintPhone.contains("1")){
                    printBox.add(stringConvertBytes("业务订货电话:"+app.getUserPhone()));
                    printBox.add(NEW_LINE);
                }
                printBox.add(stringConvertBytes("打印时间:"+DateTimeHelper.getDateTimeString()));
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                printBox.add(NEW_LINE);
                //开始打印
                this.print(copies, activity, app.getPrintAddress(),callBack,printBox.toArray(new byte[printBox.size()][]));
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }else{
            if (callBack!=null){
                callBack.onSuccess();
            }
        }
    }

    /**
     * Builds each receipt as an ordered list of byte arrays and hands it to print(). The methods are
     * synchronized on the instance, so two receipts from the same manager never build at once or share
     * the line width.
     */
    // 盘点打印
    public synchronized void printStocktakeOrder(final int printCount, final Activity activity, final String title, final String orderCode, final String warehouseOrderId, final List<StocktakeSwipeModel> itemModels, final OnPrintListener listener) {
        // Zero or fewer copies report success without printing.
        if(printCount > 0) {
            this.setPrinterLineByteSize();
            // Read outside the try block; the other stocktake settings are not consulted.
            boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");

            try {
                MyApplication application = MyApplication.getInstance();
                List<byte[]> bufferList = new ArrayList<>();
                bufferList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                bufferList.add(this.padBoth(title, PRINTER_LINE_BYTE_SIZE));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("单号:" + orderCode));
                bufferList.add(NEW_LINE);
                // 单引号转义,避免拼接进SQL时破坏语句
                List<HashMap<String, String>> warehouseList = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(warehouseOrderId).replace("'", "''") + "'");
                bufferList.add(this.stringConvertBytes("盘点仓库:" + warehouseList.get(0).get("Name")));
                bufferList.add(NEW_LINE);
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                // Two half-width headers: product name on the left, status quantities on the
                // right.
                bufferList.add(this.padRight("商品名称", this.getHalf()));
                bufferList.add(this.padLeft("状态数量", this.getHalf()));
                bufferList.add(NEW_LINE);
                int ii = 0;
                for (StocktakeSwipeModel model : itemModels) {
                    // Row numbering depends on PrintRowNumber; the counter covers all items.
                    bufferList.add(this.stringConvertBytes((printRowNumber ? (++ii) + "." : "") + model.getProductName()));
                    bufferList.add(NEW_LINE);
                    // Four status quantities on two lines, each as a half-width pair. On 32-byte
                    // paper the left text is padded on the right to 16 bytes and the right text is
                    // padded on the left to 16 bytes.
                    bufferList.add(this.padRight("正:" + model.getQuantityStr0(), this.getHalf()));
                    bufferList.add(this.padLeft("临:" + model.getQuantityStr1(), this.getHalf()));
                    bufferList.add(NEW_LINE);
                    bufferList.add(this.padRight("过:" + model.getQuantityStr2(), this.getHalf()));
                    bufferList.add(this.padLeft("破:" + model.getQuantityStr3(), this.getHalf()));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("业务员:" + application.getUserName()));
                bufferList.add(NEW_LINE);
                // Only the phone footer is printed here; there is no picture, company name or
                // signature on this receipt.
                String printPhoneSetting = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if(printPhoneSetting.contains("0")) {
                    bufferList.add(this.stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    bufferList.add(NEW_LINE);
                }
                if(printPhoneSetting.contains("1")) {
                    bufferList.add(this.stringConvertBytes("业务订货电话:" + application.getUserPhone()));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);

                // Sends the stocktake sheet once per copy.
                this.print(printCount, activity, application.getPrintAddress(), listener, bufferList.toArray(new byte[bufferList.size()][]));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(listener != null) {
            listener.onSuccess();
        }
    }

    // 商品清点打印
    public synchronized void printProductCount(final int printCount, final Activity activity, final String title, final String warehouseOrderId, final List<HashMap<String, String>> productList, final OnPrintListener listener) {
        // Zero or fewer copies only trigger onSuccess.
        if(printCount > 0) {
            this.setPrinterLineByteSize();
            boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");

            try {
                MyApplication application = MyApplication.getInstance();
                List<byte[]> bufferList = new ArrayList<>();
                bufferList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                bufferList.add(this.padBoth(title, PRINTER_LINE_BYTE_SIZE));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                // Three columns on 32-byte paper: 11, 11 and 32 − 22 = 10 bytes; on 48-byte paper
                // 16 each.
                bufferList.add(this.padRight("商品名称", this.getOneThird()));
                bufferList.add(this.padLeft("数量", this.getOneThird()));
                bufferList.add(this.padLeft("状态", PRINTER_LINE_BYTE_SIZE - this.getOneThird() - this.getOneThird()));
                bufferList.add(NEW_LINE);
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                int ii = 0;
                for(HashMap<String, String> product : productList) {
                    // Row text comes from the map's NameForOrder key, with an optional "n."
                    // prefix.
                    bufferList.add(this.stringConvertBytes((printRowNumber ? (++ii) + "." : "") + product.get("NameForOrder")));
                    bufferList.add(NEW_LINE);
                    // The quantity is right-aligned across two thirds of the line, 22 bytes on
                    // 32-byte paper. A missing QuantityStr prints "0".
                    bufferList.add(this.padLeft((product.get("QuantityStr") == null ? "0" : product.get("QuantityStr")), this.getOneThird() * 2));
                    // ProductStatus is parsed as an index into PRODUCT_STATUS_ARRARY, so it must
                    // be present, numeric and within the array. The status fills the rest of the
                    // line, 10 bytes on 32-byte paper.
                    bufferList.add(this.padLeft(DefaultConstant.PRODUCT_STATUS_ARRARY[Integer.parseInt(product.get("ProductStatus"))], PRINTER_LINE_BYTE_SIZE - this.getOneThird() * 2));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                // The warehouse name is printed after the list; get(0) requires that the warehouse
                // exists.
                List<HashMap<String, String>> warehouseList = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(warehouseOrderId).replace("'", "''") + "'");
                bufferList.add(this.stringConvertBytes("仓库:" + warehouseList.get(0).get("Name")));
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("业务员:" + application.getUserName()));
                bufferList.add(NEW_LINE);
                String printPhoneSetting = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if(printPhoneSetting.contains("0")) {
                    bufferList.add(this.stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    bufferList.add(NEW_LINE);
                }
                if(printPhoneSetting.contains("1")) {
                    bufferList.add(this.stringConvertBytes("业务订货电话:" + application.getUserPhone()));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);

                // Sends the count sheet once per copy.
                this.print(printCount, activity, application.getPrintAddress(), listener, bufferList.toArray(new byte[bufferList.size()][]));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(listener != null) {
            listener.onSuccess();
        }
    }

    // 全部商品清点打印
    public synchronized void printAllProductCount(final int printCount, final Activity activity, final String title, final String warehouseOrderId, final List<HashMap<String, String>> productList, final OnPrintListener listener) {
        // Zero or fewer copies only trigger onSuccess.
        if(printCount > 0) {
            this.setPrinterLineByteSize();
            boolean printRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");

            try {
                MyApplication application = MyApplication.getInstance();
                List<byte[]> bufferList = new ArrayList<>();
                bufferList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                bufferList.add(this.padBoth(title, PRINTER_LINE_BYTE_SIZE));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                // Four right-aligned quarter headers for the four status quantities.
                bufferList.add(this.padLeft("正品", this.getQuarter()));
                bufferList.add(this.padLeft("临期", this.getQuarter()));
                bufferList.add(this.padLeft("过期", this.getQuarter()));
                bufferList.add(this.padLeft("破损", this.getQuarter()));
                bufferList.add(NEW_LINE);
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                int ii = 0;
                for(HashMap<String, String> product : productList) {
                    // The name line uses NameForOrder from the map, with an optional row number.
                    bufferList.add(this.stringConvertBytes((printRowNumber ? (++ii) + "." : "") + product.get("NameForOrder")));
                    bufferList.add(NEW_LINE);
                    // Cell widths are quarter + 2, quarter + 2, quarter − 2 and quarter − 2: 10,
                    // 10, 6 and 6 bytes on 32-byte paper, and 14, 14, 10 and 10 on 48-byte paper,
                    // filling the line exactly. A missing value prints "0".
                    bufferList.add(this.padLeft((product.get("QuantityStr0") == null ? "0" : product.get("QuantityStr0")), this.getQuarter() + 2));
                    bufferList.add(this.padLeft((product.get("QuantityStr1") == null ? "0" : product.get("QuantityStr1")), this.getQuarter() + 2));
                    bufferList.add(this.padLeft((product.get("QuantityStr2") == null ? "0" : product.get("QuantityStr2")), this.getQuarter() - 2));
                    bufferList.add(this.padLeft((product.get("QuantityStr3") == null ? "0" : product.get("QuantityStr3")), this.getQuarter() - 2));
                    bufferList.add(NEW_LINE);
                }
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                // get(0) requires that the warehouse exists.
                List<HashMap<String, String>> warehouseList = DatabaseHelper.getInstance().getListToAgency("select Name from Warehouse where OWarID = '" + String.valueOf(warehouseOrderId).replace("'", "''") + "'");
                bufferList.add(this.stringConvertBytes("仓库:" + warehouseList.get(0).get("Name")));
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("业务员:" + application.getUserName()));
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);

                // Sends the sheet once per copy.
                this.print(printCount, activity, application.getPrintAddress(), listener, bufferList.toArray(new byte[bufferList.size()][]));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(listener != null) {
            listener.onSuccess();
        }
    }

    //今日报表打印
    public synchronized void printTotle(final int printCount, final Activity activity, final String title, final List<String> buffer, final OnPrintListener listener) {
        // Zero or fewer copies only trigger onSuccess.
        if(printCount > 0) {
            try {
                this.setPrinterLineByteSize();

                MyApplication application = MyApplication.getInstance();
                List<byte[]> bufferList = new ArrayList<>();
                bufferList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                bufferList.add(this.padBoth(title, PRINTER_LINE_BYTE_SIZE));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                // Each caller-supplied string is printed as its own line, in list order.
                for(String field : buffer) {
                    bufferList.add(this.stringConvertBytes(field));
                    bufferList.add(NEW_LINE);
                }

                // Restricts every source table to today: ED at or after today's date and before
                // tomorrow's.
                String dateWhere = "ED >= '" + DateTimeHelper.getDateString() + "' and ED < '" + DateTimeHelper.getDateString(DateTimeHelper.getDateAfter(DateTimeHelper.getDateTime(), 1)) + "'";
                // Per-client daily totals from a UNION ALL of sources with adjusted signs. Returns
                // are negated. Prepay, Sales and Redeem count what was paid as due with nothing
                // unpaid; Sales rows must end in "-" plus this device's order suffix. DHPS sells
                // take the front amount out of the amount due. Client expenses count as negative
                // payments. Checkouts add payments with nothing due. For example, a sale due 100,
                // paid 60, discount 10 plus a return of 20 paid 20 gives due 80, paid 40, unpaid
                // 30. The inner join drops rows with no matching client.
                String sql = "select sum(ShouldAmount) as ShouldAmount,sum(PayAmount) as PayAmount,sum(PreferentialAmount) as PreferentialAmount,sum(UnPayAmount) as UnPayAmount,Client.Name from (\n" +
                        "select DCliID,ShouldAmount,PayAmount,PreferentialAmount,(ShouldAmount-PayAmount-PreferentialAmount) as UnPayAmount from Sell where " + dateWhere + " and Code like 'XSCH%' and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,ShouldAmount*-1 as ShouldAmount,PayAmount*-1 as PayAmount,PreferentialAmount*-1 as PreferentialAmount,(ShouldAmount-PayAmount-PreferentialAmount)*-1 as UnPayAmount from Return where " + dateWhere + " and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,(PayAmount+PreferentialAmount) as ShouldAmount,PayAmount,PreferentialAmount,0 as UnPayAmount from Prepay where " + dateWhere + " and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,(PayAmount+PreferentialAmount) as ShouldAmount,PayAmount,PreferentialAmount,0 as UnPayAmount from Sales where " + dateWhere + " and IsDel = '0' and Code LIKE '%-" + MyApplication.getInstance().getOrderLastCode() + "'\n" +
                        "UNION ALL\n" +
                        "select DCliID,(ShouldAmount-PreferentialAmount-FrontAmount) as ShouldAmount,PayAmount,0 as PreferentialAmount,(ShouldAmount-PreferentialAmount-FrontAmount-PayAmount) as UnPayAmount from Sell where " + dateWhere + " and Code like 'DHPS%' and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,ifnull(SellAmount,0)*-1 as ShouldAmount,ifnull(SellAmount,0)*-1 as PayAmount,0 as PreferentialAmount,0 as UnPayAmount from Payment where " + dateWhere + " and OWarID is null and DCliID is not null and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,(PayAmount) as ShouldAmount,PayAmount,0 as PreferentialAmount,0 as UnPayAmount from Redeem where " + dateWhere + " and IsDel = '0'\n" +
                        "UNION ALL\n" +
                        "select DCliID,0 as ShouldAmount,PayAmount,PreferentialAmount,0 as UnPayAmount from Checkout where " + dateWhere + " and IsDel = '0'\n" +
                        ") as T inner join Client on Client.DCliID = T.DCliID Group by T.DCliID,Client.Name;";
                List<HashMap<String, String>> clientList = DatabaseHelper.getInstance().getListToUser(sql);
                // The client breakdown is printed only when TodayClientDetailPrint is "1" and at
                // least one client has figures.
                if(DatabaseHelper.getInstance().getSettingValueToDefault("TodayClientDetailPrint", "0").equals("1") && clientList.size() > 0) {
                    bufferList.add(this.padSubTitle("客户明细", PRINTER_LINE_BYTE_SIZE));

                    int ii = 0;
                    for (HashMap<String, String> client : clientList) {
                        // Each sum is formatted by removeZeroValue, parsed back to a double and
                        // rounded to two places before printing.
                        double shouldAmount = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(client.get("ShouldAmount"))), 2);
                        double payAmount = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(client.get("PayAmount"))), 2);
                        double preferentialAmount = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(client.get("PreferentialAmount"))), 2);
                        double unpayAmount = MathHelper.round(Double.parseDouble(ConvertHelper.removeZeroValue(client.get("UnPayAmount"))), 2);

                        // Client rows are always numbered here; the PrintRowNumber setting is not
                        // read in this method.
                        bufferList.add(this.stringConvertBytes((++ii) + "." + client.get("Name")));
                        bufferList.add(NEW_LINE);
                        // Four quarter cells with one-character labels. Each label plus colon
                        // takes 3 bytes, leaving 5 bytes for the value on 32-byte paper; a longer
                        // value overflows its cell and pushes the rest of the row to the right.
                        bufferList.add(this.padRight("应:" + ConvertHelper.removeZeroValue(shouldAmount), this.getQuarter()));
                        bufferList.add(this.padLeft("实:" + ConvertHelper.removeZeroValue(payAmount), this.getQuarter()));
                        bufferList.add(this.padLeft("惠:" + ConvertHelper.removeZeroValue(preferentialAmount), this.getQuarter()));
                        bufferList.add(this.padLeft("欠:" + ConvertHelper.removeZeroValue(unpayAmount), this.getQuarter()));
                        bufferList.add(NEW_LINE);
                    }
                }
                bufferList.add(this.getSeparateLine());
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("业务员:" + application.getUserName()));
                bufferList.add(NEW_LINE);
                bufferList.add(this.stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);
                bufferList.add(NEW_LINE);

                // Sends the report once per copy.
                this.print(printCount, activity, application.getPrintAddress(), listener, bufferList.toArray(new byte[bufferList.size()][]));
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Visit report: for one visit ID it lists in turn the sales, returns, exchanges, checkouts,
     * prepayments, sales orders, DHPS deliveries and client expenses, each with its lines and
     * money figures, then prints the running paid total, the customer name and the footer.
     */
    public synchronized void printTotleDetailed(int printCount, Activity printActivity, String agencyName,
                                                String cusstomerName, String WVisID, OnPrintListener onPrintListener) {
        if (printCount > 0) {
            //设置打印字符个数
            setPrinterLineByteSize();
            //设置是否自动转换单位
            boolean isPrintUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
            //设置打印时是否打印行号
            boolean isPrintRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
            // Numbers only the sales-shipment lines; each later section has its own counter
            // starting at zero.
            int serialNumber = 0;

            try {
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printDataList = new ArrayList<>();

                printDataList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printDataList.add(padBoth(agencyName, PRINTER_LINE_BYTE_SIZE));
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(PrintManager.NEW_LINE);
                List<HashMap<String, String>> sellList = DatabaseHelper.getInstance().getListToUser("select * from Sell where WVisID = '" + WVisID + "' and Code like 'XSCH%' and IsDel = '0' order by ED desc;");
                // Running paid total. Paid amounts from sales, returns (which are negative),
                // checkouts, prepayments, sales orders and DHPS deliveries are added, client
                // expenses are subtracted, and exchanges add nothing.
                double payAmount = 0;
                for (HashMap<String, String> sellMap : sellList) {
                    printDataList.add(stringConvertBytes("单号:" + sellMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("单价", getQuarter()));
                    printDataList.add(padLeft("金额", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> sellSubList = DatabaseHelper.getInstance().getListToUser("select * from SellSub where WSeOID = '" + sellMap.get("WSeOID") + "' order by SortID;");
                    for (HashMap<String, String> sellSubMap : sellSubList) {
                        String packageID = sellSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        // Looks up the unit and product name for the line's package; get(0)
                        // requires that the package exists.
                        HashMap<String, String> productHashMap = DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        double giftQuantity = Double.parseDouble(sellSubMap.get("GiftQuantity"));
                        // The line is wrapped in an OrderSwipeModel so the amount cell and the
                        // status name come from the same model the other receipts use.
                        OrderSwipeModel orderSwipeModel = new OrderSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID, productHashMap.get("UnitName"),
                                Integer.parseInt(sellSubMap.get("ProductStatus")),
                                Double.parseDouble(sellSubMap.get("UnitPrice")),
                                Double.parseDouble(sellSubMap.get("Quantity")),
                                giftQuantity
                        );
                        if (isPrintUnitAutoConvert) {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++serialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            ProductManager productManager = new ProductManager(orderSwipeModel.getPackageID(), 1);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()) + "赠" + productManager.getQuantityStr(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()) + "/" + orderSwipeModel.getUnitName(), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++serialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getUnitName() + "/" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    // PayType must be numeric; 255 maps to the last pay type when printed below.
                    int payType = Integer.parseInt(sellMap.get("PayType"));
                    double shouldAmount = Double.parseDouble(sellMap.get("ShouldAmount"));
                    double amount = Double.parseDouble(sellMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(sellMap.get("PreferentialAmount"));

                    printDataList.add(padRight("应收:" + ConvertHelper.removeZeroValue(shouldAmount), getHalf()));
                    // Unpaid = due − paid − discount; for example 100 − 60 − 10 = 30.
                    printDataList.add(padLeft("未收:" + ConvertHelper.removeZeroValue(shouldAmount - amount - preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售出货", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                List<HashMap<String, String>> returnList = DatabaseHelper.getInstance().getListToUser("select * from Return where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                int returnSerialNumber = 0;
                for (HashMap<String, String> returnMap : returnList) {
                    printDataList.add(stringConvertBytes("单号:" + returnMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("单价", getQuarter()));
                    printDataList.add(padLeft("金额", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> returnSubList = DatabaseHelper.getInstance().getListToUser("select * from ReturnSub where WReOID = '" + returnMap.get("WReOID") + "' order by SortID;");
                    for (HashMap<String, String> returnSubMap : returnSubList) {
                        String packageID = returnSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        HashMap<String, String> productHashMap = DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        double giftQuantity = Double.parseDouble(returnSubMap.get("GiftQuantity"));
                        OrderSwipeModel orderSwipeModel = new OrderSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID, productHashMap.get("UnitName"),
                                Integer.parseInt(returnSubMap.get("ProductStatus")),
                                Double.parseDouble(returnSubMap.get("UnitPrice")),
                                Double.parseDouble(returnSubMap.get("Quantity")),
                                giftQuantity
                        );
                        if (isPrintUnitAutoConvert) {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++returnSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            ProductManager productManager = new ProductManager(orderSwipeModel.getPackageID(), 1);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()) + "赠" + productManager.getQuantityStr(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()) + "/" + orderSwipeModel.getUnitName(), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++returnSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getUnitName() + "/" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    int payType = Integer.parseInt(returnMap.get("PayType"));
                    // Return amounts are negated, so they print as negative and a paid amount of
                    // 20 reduces the running total by 20.
                    double shouldAmount = Double.parseDouble(returnMap.get("ShouldAmount")) * -1;
                    double amount = Double.parseDouble(returnMap.get("PayAmount")) * -1;
                    double preferentialAmount = Double.parseDouble(returnMap.get("PreferentialAmount")) * -1;

                    printDataList.add(padRight("应收:" + ConvertHelper.removeZeroValue(shouldAmount), getHalf()));
                    printDataList.add(padLeft("未收:" + ConvertHelper.removeZeroValue(shouldAmount - amount - preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售退货", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                List<HashMap<String, String>> exchangeList = DatabaseHelper.getInstance().getListToUser("select * from Exchange where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                int exchangeSerialNumber = 0;
                for (HashMap<String, String> exchangeMap : exchangeList) {
                    printDataList.add(stringConvertBytes("单号:" + exchangeMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("换出", getQuarter()));
                    printDataList.add(padLeft("换入", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> exchangeSubList = DatabaseHelper.getInstance().getListToUser("select * from ExchangeSub where WExOID = '" + exchangeMap.get("WExOID") + "' order by SortID;");
                    for (HashMap<String, String> exchangeSubMap : exchangeSubList) {
                        String packageID = exchangeSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        HashMap<String, String> productHashMap = DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        ExchangeSwipeModel exchangeSwipeModel = new ExchangeSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID,
                                productHashMap.get("UnitName"),
                                Integer.parseInt(exchangeSubMap.get("OutProductStatus")),
                                Integer.parseInt(exchangeSubMap.get("InProductStatus")),
                                Double.parseDouble(exchangeSubMap.get("Quantity"))
                        );
                        if (isPrintUnitAutoConvert) {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++exchangeSerialNumber + "." : "") + exchangeSwipeModel.getProductName()));
                            printDataList.add(PrintManager.NEW_LINE);
                            ProductManager productManager = new ProductManager(exchangeSwipeModel.getPackageID(), 1);
                            printDataList.add(padLeft(productManager.getQuantityStr(exchangeSwipeModel.getCount()), getHalf()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getOutProductStatusName()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getInProductStatusName()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++exchangeSerialNumber + "." : "") + exchangeSwipeModel.getProductName() + "(" + exchangeSwipeModel.getUnitName() + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getCount()), getHalf()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getOutProductStatusName()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(exchangeSwipeModel.getInProductStatusName()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    // The exchange-type label is right-aligned across the full line; exchanges
                    // carry no money figures.
                    printDataList.add(padLeft("类型:销售换货", PRINTER_LINE_BYTE_SIZE));
                    printDataList.add(PrintManager.NEW_LINE);

                    printDataList.add(getSeparateLine());
                }

                List<HashMap<String, String>> checkoutList = DatabaseHelper.getInstance().getListToUser("select * from Checkout where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                for (HashMap<String, String> checkoutMap : checkoutList) {
                    int payType = Integer.parseInt(checkoutMap.get("PayType"));
                    double shouldAmount = Double.parseDouble(checkoutMap.get("ShouldAmount"));
                    double amount = Double.parseDouble(checkoutMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(checkoutMap.get("PreferentialAmount"));

                    printDataList.add(stringConvertBytes("单号:" + checkoutMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    // A checkout shows its due amount as a debt figure with a for-reference note,
                    // then the paid amount and the discount.
                    printDataList.add(stringConvertBytes("欠款:" + ConvertHelper.removeZeroValue(shouldAmount) + "(仅参考)"));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售收款", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                List<HashMap<String, String>> prepayList = DatabaseHelper.getInstance().getListToUser("select * from Prepay where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                for (HashMap<String, String> prepayMap : prepayList) {
                    int payType = Integer.parseInt(prepayMap.get("PayType"));
                    // A prepayment shows PrepayAmount as the balance and PreferentialAmount as the
                    // free bonus amount.
                    double prepayAmount = Double.parseDouble(prepayMap.get("PrepayAmount"));
                    double amount = Double.parseDouble(prepayMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(prepayMap.get("PreferentialAmount"));

                    printDataList.add(stringConvertBytes("单号:" + prepayMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(stringConvertBytes("余额:" + ConvertHelper.removeZeroValue(prepayAmount) + "(仅参考)"));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("赠送:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售预收", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                List<HashMap<String, String>> salesList = DatabaseHelper.getInstance().getListToUser("select * from Sales where WVisID = '" + WVisID + "' and IsDel = '0' order by ED desc;");
                int salesSerialNumber = 0;
                for (HashMap<String, String> salesMap : salesList) {
                    printDataList.add(stringConvertBytes("单号:" + salesMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("单价", getQuarter()));
                    printDataList.add(padLeft("金额", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> salesSubList = DatabaseHelper.getInstance().getListToUser("select * from SalesSub where WSaOID = '" + salesMap.get("WSaOID") + "' order by SortID;");
                    for (HashMap<String, String> salesSubMap : salesSubList) {
                        String packageID = salesSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        HashMap<String, String> productHashMap = DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        double giftQuantity = Double.parseDouble(salesSubMap.get("GiftQuantity"));
                        OrderSwipeModel orderSwipeModel = new OrderSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID, productHashMap.get("UnitName"),
                                Integer.parseInt(salesSubMap.get("ProductStatus")),
                                Double.parseDouble(salesSubMap.get("UnitPrice")),
                                Double.parseDouble(salesSubMap.get("Quantity")),
                                giftQuantity
                        );
                        if (isPrintUnitAutoConvert) {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++salesSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            ProductManager productManager = new ProductManager(orderSwipeModel.getPackageID(), 1);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()) + "赠" + productManager.getQuantityStr(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()) + "/" + orderSwipeModel.getUnitName(), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++salesSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getUnitName() + "/" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    int payType = Integer.parseInt(salesMap.get("PayType"));
                    double shouldAmount = Double.parseDouble(salesMap.get("ShouldAmount"));
                    double amount = Double.parseDouble(salesMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(salesMap.get("PreferentialAmount"));

                    printDataList.add(padRight("应收:" + ConvertHelper.removeZeroValue(shouldAmount), getHalf()));
                    printDataList.add(padLeft("未收:" + ConvertHelper.removeZeroValue(shouldAmount - amount - preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("实收:" + ConvertHelper.removeZeroValue(amount), getHalf()));
                    printDataList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:销售订货", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                // Sales rows whose code starts with DHPS, listed with their SellSub lines like the
                // shipment section.
                List<HashMap<String, String>> dhpsList = DatabaseHelper.getInstance().getListToUser("select * from Sell where WVisID = '" + WVisID + "' and Code like 'DHPS%' and IsDel = '0' order by ED desc;");
                int dhpsSerialNumber = 0;
                for (HashMap<String, String> dhpsMap : dhpsList) {
                    printDataList.add(stringConvertBytes("单号:" + dhpsMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("商品名称", getQuarter()));
                    printDataList.add(padLeft("数量", getQuarter()));
                    printDataList.add(padLeft("单价", getQuarter()));
                    printDataList.add(padLeft("金额", getQuarter()));
                    printDataList.add(PrintManager.NEW_LINE);
                    List<HashMap<String, String>> dhpsSubList = DatabaseHelper.getInstance().getListToUser("select * from SellSub where WSeOID = '" + dhpsMap.get("WSeOID") + "' order by SortID;");
                    for (HashMap<String, String> dhpsSubMap : dhpsSubList) {
                        String packageID = dhpsSubMap.get("MPacID");
                        String packageSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID\n" +
                                "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                "WHERE (Package.MPacID = '" + packageID + "')";
                        HashMap<String, String> productHashMap = DatabaseHelper.getInstance().getListToAgency(packageSql).get(0);
                        double giftQuantity = Double.parseDouble(dhpsSubMap.get("GiftQuantity"));
                        OrderSwipeModel orderSwipeModel = new OrderSwipeModel(
                                productHashMap.get("MProID"),
                                DatabaseHelper.getProductName(productHashMap, "Product"),
                                packageID, productHashMap.get("UnitName"),
                                Integer.parseInt(dhpsSubMap.get("ProductStatus")),
                                Double.parseDouble(dhpsSubMap.get("UnitPrice")),
                                Double.parseDouble(dhpsSubMap.get("Quantity")),
                                giftQuantity
                        );
                        if (isPrintUnitAutoConvert) {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++dhpsSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            ProductManager productManager = new ProductManager(orderSwipeModel.getPackageID(), 1);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()) + "赠" + productManager.getQuantityStr(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(productManager.getQuantityStr(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()) + "/" + orderSwipeModel.getUnitName(), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        } else {
                            printDataList.add(stringConvertBytes((isPrintRowNumber ? ++dhpsSerialNumber + "." : "") + orderSwipeModel.getProductName() + "(" + orderSwipeModel.getUnitName() + "/" + orderSwipeModel.getProductStatusName().substring(0, 1) + ")"));
                            printDataList.add(PrintManager.NEW_LINE);
                            if (giftQuantity > 0) {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftQuantity), getHalf()));
                            } else {
                                printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getCount()), getHalf()));
                            }
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getPrice()), getQuarter()));
                            printDataList.add(padLeft(ConvertHelper.removeZeroValue(orderSwipeModel.getAmount()), getQuarter()));
                            printDataList.add(PrintManager.NEW_LINE);
                        }
                    }

                    int payType = Integer.parseInt(dhpsMap.get("PayType"));
                    double shouldAmount = Double.parseDouble(dhpsMap.get("ShouldAmount"));
                    double amount = Double.parseDouble(dhpsMap.get("PayAmount"));
                    double preferentialAmount = Double.parseDouble(dhpsMap.get("PreferentialAmount"));
                    // FrontAmount is shown as 已收, an amount received earlier. It is subtracted
                    // in the unpaid figure but is not added to the footer total.
                    double hasReceivedAmount = Double.parseDouble(dhpsMap.get("FrontAmount"));

                    printDataList.add(padRight("应收:" + ConvertHelper.removeZeroValue(shouldAmount), getHalf()));
                    // Unpaid also takes out the earlier received amount: ShouldAmount − PayAmount −
                    // PreferentialAmount − FrontAmount.
                    printDataList.add(padLeft("未收:" + ConvertHelper.removeZeroValue(shouldAmount - amount - preferentialAmount - hasReceivedAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("已收:" + ConvertHelper.removeZeroValue(hasReceivedAmount), getHalf()));
                    printDataList.add(padLeft("已优惠:" + ConvertHelper.removeZeroValue(preferentialAmount), getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);
                    // The paid amount gets a line of its own, below the received-earlier and
                    // discount pair.
                    printDataList.add(stringConvertBytes("实收:" + ConvertHelper.removeZeroValue(amount)));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[(payType == 255) ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType], getHalf()));
                    printDataList.add(padLeft("类型:订货配送", getHalf()));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount += amount;
                    printDataList.add(getSeparateLine());
                }

                // Client expenses: only rows with a client are listed, and each amount is
                // subtracted from the running total.
                List<HashMap<String, String>> paymentList = DatabaseHelper.getInstance().getListToUser("select * from Payment where WVisID = '" + WVisID + "' and DCliID is not null and IsDel = '0' order by ED desc;");
                for (HashMap<String, String> paymentMap : paymentList) {
                    String DPaTID = paymentMap.get("DPaTID");
                    double amount = Double.parseDouble(paymentMap.get("Amount"));
                    String paymentTypeSql = "select Name from PaymentType where DPaTID = '" + DPaTID + "';";
                    // Looks up the expense type's name, used as the label; get(0) requires that
                    // the type exists.
                    String paymentTypeName = DatabaseHelper.getInstance().getListToAgency(paymentTypeSql).get(0).get("Name");
                    printDataList.add(stringConvertBytes("单号:" + paymentMap.get("Code")));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(stringConvertBytes(paymentTypeName + ":" + ConvertHelper.removeZeroValue(amount)));
                    printDataList.add(PrintManager.NEW_LINE);
                    printDataList.add(padLeft("类型:客户费用", PRINTER_LINE_BYTE_SIZE));
                    printDataList.add(PrintManager.NEW_LINE);

                    payAmount -= amount;
                    printDataList.add(getSeparateLine());
                }

                printDataList.add(PrintManager.NEW_LINE);

                // The customer name is printed as passed in by the caller; no lookup is done here.
                printDataList.add(stringConvertBytes("客户:" + cusstomerName));
                printDataList.add(PrintManager.NEW_LINE);
                // Net paid total over every section of the visit.
                printDataList.add(stringConvertBytes("实收合计:" + ConvertHelper.removeZeroValue(payAmount)));
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(stringConvertBytes("业务员:" + application.getUserName()));
                printDataList.add(PrintManager.NEW_LINE);
                String printPhone = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhone.contains("0")) {
                    printDataList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printDataList.add(PrintManager.NEW_LINE);
                }
                if (printPhone.contains("1")) {
                    printDataList.add(stringConvertBytes("业务订货电话:" + application.getUserPhone()));
                    printDataList.add(PrintManager.NEW_LINE);
                }
                printDataList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(PrintManager.NEW_LINE);
                printDataList.add(PrintManager.NEW_LINE);

                // Sends the report once per copy.
                print(printCount, printActivity, application.getPrintAddress(), onPrintListener, printDataList.toArray(new byte[printDataList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    //设置打印时纸张宽度
    private void setPrinterLineByteSize() {
        // "0" selects 32 bytes per line and "1" selects 48. Any other value leaves the width
        // unchanged, so it keeps whatever the previous receipt set.
        String printerPaperWidth = DatabaseHelper.getInstance().getSettingValueToDefault("PrinterPaperWidth", "0");
        if (printerPaperWidth.equals("0")) {
            PRINTER_LINE_BYTE_SIZE = 32;
        }
        if (printerPaperWidth.equals("1")) {
            PRINTER_LINE_BYTE_SIZE = 48;
        }
    }

    /**
     * 打印机封装类
     */
    /**
* 打印交易信息
* @param printCount 打印联数
* @param activity 当前Activity
* @param printTitle 交易标题
* @param clientId 客户ID
* @param sellOrderId 出货单ID
* @param exchangeOrderId 换货单ID
* @param returnOrderId 退货单ID
* @param onPrintListener 打印监听器
*/
    public synchronized void printTransaction(int printCount, Activity activity, final String printTitle, final String clientId, String sellOrderId, String exchangeOrderId, String returnOrderId, OnPrintListener onPrintListener) {

        // Zero or fewer copies skip printing and report success. Each order ID must be non-null,
        // because an empty string is what switches its section off.
        if (printCount > 0) {
            setPrinterLineByteSize();

            //自动换算出货单位
            final boolean AUTO_CONVERT_UNIT = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
            //打印生产日期和保质期
            final boolean PRINT_PRODUCTION_INFO = DatabaseHelper.getInstance().getSettingValueToDefault("PrintPDAndShelfLife", "0").equals("1");
            //打印序号
            final boolean PRINT_ROW_NUMBER = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
            //打印一维码
            final boolean PRINT_BARCODE = DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
            //打印商品状态
            final boolean PRINT_SELL_STATUS_ALWAYS = DatabaseHelper.getInstance().getSettingValueToDefault("SellStatus1Print", "1").equals("1");
            //是否打印规格
            final boolean VISIBLE_SPECIFICATION = DatabaseHelper.getInstance().getSettingValueToDefault("VisibleSpecification", "0").equals("1");

            try {

                boolean isPrintBarcode;
                boolean isPrintCode;

                // Name and both code flags come from one query. get(0) requires that the client
                // exists; unlike the other receipts there is no count check first.
                List<HashMap<String, String>> clientListResult = DatabaseHelper.getInstance().getListToUser("select Name,IsPrintBarcode,IsPrintCode from Client where DCliID = '" + clientId + "'");
                HashMap<String, String> clientItem = clientListResult.get(0);
                String clientName = clientItem.get("Name");
                isPrintBarcode = clientItem.get("IsPrintBarcode") != null && clientItem.get("IsPrintBarcode").equals("1");
                isPrintCode = clientItem.get("IsPrintCode") != null && clientItem.get("IsPrintCode").equals("1");

                MyApplication myApplication = MyApplication.getInstance();

                //打印内容
                List<byte[]> byteList = new ArrayList<>();

                //左对齐
                byteList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);

                //标题
                byteList.add(padBoth(printTitle, PRINTER_LINE_BYTE_SIZE));
                byteList.add(NEW_LINE);
                byteList.add(NEW_LINE);

                //客户
                byteList.add(stringConvertBytes("客户:" + clientName));
                byteList.add(NEW_LINE);

                // The company-name line follows the client line, and only when PrintCompanyName is
                // on.
                if (clientId != null && clientId.length() > 0) {
                    //送货单位
                    boolean PRINT_COMPANY_NAME = DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1");
                    if (PRINT_COMPANY_NAME) {
                        String AGENCY_COMPANY_NAME = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                        byteList.add(stringConvertBytes("送货单位:" + AGENCY_COMPANY_NAME));
                        byteList.add(NEW_LINE);
                    }
                }

                // Sales and returns add into the same totals; return figures are negated before
                // being added.
                double totalSellShouldAmount = 0;
                double totalSellPreferentialAmount = 0;
                double totalSellPaidAmount = 0;
                double totalSellUnPaidAmount = 0;
                //出货单应收（取最后一张出货单）
                double sellShouldAmount = 0;
                // -1 means no order was read. Each sale and then each return overwrites it, so the
                // last one read decides the printed pay method.
                int payType = -1;
                /*****************************************"==============出货单信息================="***************************************/
                if (!sellOrderId.equals("")) {
                    //==============出货===============
                    byteList.add(padSubTitle("出货", PRINTER_LINE_BYTE_SIZE));
                    byteList.add(NEW_LINE);

                    // One section per non-empty sale ID; the query returns the sale with that ID.
                    List<HashMap<String, String>> sellListResult = DatabaseHelper.getInstance().getListToUser("select * from Sell where WSeOID = '" + sellOrderId + "';");
                    int rowNumber = 0;
                    for (HashMap<String, String> sellItem : sellListResult) {


                        byteList.add(stringConvertBytes("单号:" + sellItem.get("Code")));
                        byteList.add(NEW_LINE);
                        byteList.add(padRight("商品名称", getQuarter()));
                        byteList.add(padLeft("数量", getQuarter()));
                        byteList.add(padLeft("单价", getQuarter()));
                        byteList.add(padLeft("金额", getQuarter()));
                        byteList.add(NEW_LINE);

                        //获得每个出货单的商品列表
                        List<HashMap<String, String>> sellSubListResult = DatabaseHelper.getInstance().getListToUser("select * from SellSub where WSeOID = '" + sellItem.get("WSeOID") + "' AND (PWSOSID is NULL or PWSOSID = '') order by SortID;");
                        // Only parent lines are listed here, those with no PWSOSID. Gift lines
                        // point at their parent through PWSOSID and are loaded below.
                        for (HashMap<String, String> sellSubItem : sellSubListResult) {

                            //商品信息
                            String productId;
                            String productName;
                            String packageId;
                            String unitName;
                            int productStatus;
                            double price;
                            double count;
                            double giftCount;

                            packageId = sellSubItem.get("MPacID");
                            String getProductInfoSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.ShelfLife AS ShelfLife, Product.CustomName AS ProductCustomName, Package.MProID,Package.Specification, Package.Barcode\n" +
                                    "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                    "WHERE (Package.MPacID = '" + packageId + "')";
                            HashMap<String, String> productInfoItem = DatabaseHelper.getInstance().getListToAgency(getProductInfoSql).get(0);

                            // The barcode comes from the package row, but it is printed only when
                            // the client's barcode flag is set.
                            String barcode = productInfoItem.get("Barcode");
                            String customerBarcode = null;
                            if (isPrintCode) {
                                customerBarcode = getClientProductCode(clientId, packageId);
                            }

                            //初始化商品类
                            productId = productInfoItem.get("MProID");
                            productName = DatabaseHelper.getProductName(productInfoItem, "Product");
                            unitName = productInfoItem.get("UnitName");
                            productStatus = Integer.parseInt(sellSubItem.get("ProductStatus"));
                            price = Double.parseDouble(sellSubItem.get("UnitPrice"));
                            count = Double.parseDouble(sellSubItem.get("Quantity"));
                            giftCount = Double.parseDouble(sellSubItem.get("GiftQuantity"));
                            OrderSwipeModel productModel = new OrderSwipeModel(productId, productName, packageId, unitName, productStatus, price, count, giftCount);
                            // Extend1 of the sale line is printed as the production date; the
                            // shelf life comes from the product row.
                            productModel.setProductionDate(sellSubItem.get("Extend1"));

                            String wsosId = sellSubItem.get("WSOSID");
                            // Gift lines whose PWSOSID equals this line's WSOSID are attached to
                            // the model, ordered by SortID from highest to lowest.
                            if (wsosId != null && wsosId.length() > 0) {
                                //添加买赠信息
                                String getOrderSubId = "select * from SellSub where WSeOID = '" + sellItem.get("WSeOID") + "' and PWSOSID = '" + wsosId + "' order by SortID desc;";
                                List<HashMap<String, String>> buyGiftProductList = DatabaseHelper.getInstance().getListToUser(getOrderSubId);
                                List<BuyGiftProductModel> productModelList = new ArrayList<>();
                                for (HashMap<String, String> buyGiftProductItem : buyGiftProductList) {
                                    // Each gift model is built from its package, status and gift
                                    // quantity.
                                    BuyGiftProductModel giftProductModel = new BuyGiftProductModel(buyGiftProductItem.get("MPacID"), Integer.parseInt(buyGiftProductItem.get("ProductStatus")), Double.parseDouble(buyGiftProductItem.get("GiftQuantity")), null);
                                    productModelList.add(giftProductModel);
                                }
                                productModel.setBuyGift(productModelList);
                            }


                            if (AUTO_CONVERT_UNIT) {
                                // The status is hidden only when SellStatus1Print is off and the
                                // status is non-zero; no client check is needed, since this
                                // receipt always has a client.
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + ((!PRINT_SELL_STATUS_ALWAYS && productModel.getProductStatus() != 0) ? "" : "(" + productModel.getProductStatusName().substring(0, 1) + ")")));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }
                                byteList.add(NEW_LINE);
                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (PRINT_PRODUCTION_INFO) {
                                    // Printed whenever the setting is on, even when the date or
                                    // the shelf life is empty.
                                    byteList.add(stringConvertBytes("生产日期:" + productModel.getProductionDate() + " 保质期:" + productInfoItem.get("ShelfLife")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                ProductManager productManager = new ProductManager(productModel.getPackageID(), 1);
                                if (giftCount > 0) {
                                    byteList.add(padLeft(productManager.getQuantityStr(productModel.getCount()) + "赠" + productManager.getQuantityStr(giftCount), getHalf()));
                                } else {
                                    byteList.add(padLeft(productManager.getQuantityStr(productModel.getCount()), getHalf()));
                                }

                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getPrice()) + "/" + productModel.getUnitName(), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getAmount()), getQuarter()));
                                byteList.add(NEW_LINE);

                            } else {
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + "(" + productModel.getUnitName() + ((!PRINT_SELL_STATUS_ALWAYS && productModel.getProductStatus() != 0) ? "" : "/" + productModel.getProductStatusName().substring(0, 1)) + ")"));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }
                                byteList.add(NEW_LINE);
                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (PRINT_PRODUCTION_INFO) {
                                    byteList.add(stringConvertBytes("生产日期:" + productModel.getProductionDate() + " 保质期:" + productInfoItem.get("ShelfLife")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                if (giftCount > 0) {
                                    byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftCount), getHalf()));
                                } else {
                                    byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()), getHalf()));
                                }
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getPrice()), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getAmount()), getQuarter()));
                                byteList.add(NEW_LINE);

                            }

                            //买赠
                            if (productModel.getHasBuyGift()) {
                                // Gift lines reuse the row counter and print a full-width quantity
                                // with the buy-gift mark.
                                List<BuyGiftProductModel> buyGiftProductList = productModel.getBuyGift();
                                for (BuyGiftProductModel giftProductModel : buyGiftProductList) {

                                    if (isPrintBarcode) {
                                        String getBarcodeSql = "select Barcode from Package where MPacID = '" + giftProductModel.getPackageID() + "';";
                                        HashMap<String, String> getBarcodeItem = DatabaseHelper.getInstance().getListToAgency(getBarcodeSql).get(0);
                                        barcode = getBarcodeItem.get("Barcode");
                                    }
                                    if (isPrintCode) {
                                        customerBarcode = getClientProductCode(clientId, giftProductModel.getPackageID());
                                    }

                                    byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + giftProductModel.getProductName() + "(" + giftProductModel.getProductStatusName().substring(0, 1) + ")" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                    byteList.add(NEW_LINE);
                                    if (isPrintBarcode && PRINT_BARCODE) {
                                        addOneCode(byteList, barcode);
                                    }
                                    ProductManager giftProductManager = new ProductManager(giftProductModel.getPackageID(), 1);
                                    byteList.add(padLeft("买赠" + giftProductManager.getQuantityStr(giftProductModel.getGiftCount()), PRINTER_LINE_BYTE_SIZE));
                                    byteList.add(NEW_LINE);
                                }
                            }

                        }

                        // Money figures of this sale. sellShouldAmount keeps only the last sale's
                        // amount due, while the totals add every sale.
                        payType = Integer.parseInt(sellItem.get("PayType"));
                        double shouldAmount = Double.parseDouble(sellItem.get("ShouldAmount"));
                        double paidAmount = Double.parseDouble(sellItem.get("PayAmount"));
                        double preferentialAmount = Double.parseDouble(sellItem.get("PreferentialAmount"));

                        sellShouldAmount = shouldAmount;
                        totalSellShouldAmount += shouldAmount;
                        totalSellPaidAmount += paidAmount;
                        totalSellPreferentialAmount += preferentialAmount;
                        // Unpaid = due − paid − discount; for example 100 − 50 − 10 = 40.
                        totalSellUnPaidAmount += shouldAmount - paidAmount - preferentialAmount;
                    }
                }

                /*****************************************"==============换货单信息================="***************************************/
                if (!exchangeOrderId.equals("")) {

                    byteList.add(padSubTitle("换货", PRINTER_LINE_BYTE_SIZE));
                    byteList.add(NEW_LINE);

                    // Exchange section: quantities and status names only, nothing is added to the
                    // money totals.
                    List<HashMap<String, String>> exchangeListResult = DatabaseHelper.getInstance().getListToUser("select * from Exchange where WExOID = '" + exchangeOrderId + "';");
                    int rowNumber = 0;
                    for (HashMap<String, String> exchangeItem : exchangeListResult) {

                        byteList.add(stringConvertBytes("单号:" + exchangeItem.get("Code")));
                        byteList.add(NEW_LINE);

                        byteList.add(padRight("商品名称", getQuarter()));
                        byteList.add(padLeft("数量", getQuarter()));
                        byteList.add(padLeft("换出", getQuarter()));
                        byteList.add(padLeft("换入", getQuarter()));
                        byteList.add(NEW_LINE);

                        //获得每个换货单的商品列表
                        List<HashMap<String, String>> exchangeSubListResult = DatabaseHelper.getInstance().getListToUser("select * from ExchangeSub where WExOID = '" + exchangeItem.get("WExOID") + "' order by SortID;");
                        for (HashMap<String, String> exchangeSubItem : exchangeSubListResult) {

                            //商品信息
                            String productId;
                            String productName;
                            String packageId;
                            String unitName;
                            int inProductStatus;
                            int outProductStatus;
                            double count;

                            packageId = exchangeSubItem.get("MPacID");
                            String getProductInfoSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.CustomName AS ProductCustomName, Package.MProID,Package.Specification, Package.Barcode\n" +
                                    "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                    "WHERE (Package.MPacID = '" + packageId + "')";
                            HashMap<String, String> productInfoItem = DatabaseHelper.getInstance().getListToAgency(getProductInfoSql).get(0);

                            String barcode = productInfoItem.get("Barcode");
                            String customerBarcode = null;
                            if (isPrintCode) {
                                customerBarcode = getClientProductCode(clientId, packageId);
                            }

                            //初始化商品类
                            productId = productInfoItem.get("MProID");
                            productName = DatabaseHelper.getProductName(productInfoItem, "Product");
                            unitName = productInfoItem.get("UnitName");
                            inProductStatus = Integer.parseInt(exchangeSubItem.get("InProductStatus"));
                            outProductStatus = Integer.parseInt(exchangeSubItem.get("OutProductStatus"));
                            count = Double.parseDouble(exchangeSubItem.get("Quantity"));
                            ExchangeSwipeModel productModel = new ExchangeSwipeModel(productId, productName, packageId, unitName, outProductStatus, inProductStatus, count);
                            // With conversion on, the quantity is converted by ProductManager and
                            // the unit is left out of the name line.
                            if (AUTO_CONVERT_UNIT) {
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName()));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }

                                byteList.add(NEW_LINE);

                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                byteList.add(padLeft(new ProductManager(productModel.getPackageID(), 1).getQuantityStr(productModel.getCount()), getHalf()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getOutProductStatusName()), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getInProductStatusName()), getQuarter()));
                                byteList.add(NEW_LINE);

                            } else {
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + "(" + productModel.getUnitName() + ")"));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }

                                byteList.add(NEW_LINE);
                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()), getHalf()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getOutProductStatusName()), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getInProductStatusName()), getQuarter()));
                                byteList.add(NEW_LINE);
                            }

                        }
                    }
                }


                /*****************************************"==============退货单信息================="***************************************/
                double totalReturnShouldAmount = 0;
                if (!returnOrderId.equals("")) {

                    byteList.add(padSubTitle("退货", PRINTER_LINE_BYTE_SIZE));
                    byteList.add(NEW_LINE);

                    // Return section, built like the sales section but without gift lines.
                    List<HashMap<String, String>> returnListResult = DatabaseHelper.getInstance().getListToUser("select * from Return where WReOID = '" + returnOrderId + "';");
                    int rowNumber = 0;
                    for (HashMap<String, String> returnItem : returnListResult) {

                        byteList.add(stringConvertBytes("单号:" + returnItem.get("Code")));
                        byteList.add(NEW_LINE);
                        byteList.add(padRight("商品名称", getQuarter()));
                        byteList.add(padLeft("数量", getQuarter()));
                        byteList.add(padLeft("单价", getQuarter()));
                        byteList.add(padLeft("金额", getQuarter()));
                        byteList.add(NEW_LINE);

                        //获得每个退货单的商品列表
                        List<HashMap<String, String>> returnSubListResult = DatabaseHelper.getInstance().getListToUser("select * from ReturnSub where WReOID = '" + returnItem.get("WReOID") + "' order by SortID;");
                        for (HashMap<String, String> returnSubItem : returnSubListResult) {

                            //商品信息
                            String productId;
                            String productName;
                            String packageId;
                            String unitName;
                            int productStatus;
                            double price;
                            double count;
                            double giftCount;

                            packageId = returnSubItem.get("MPacID");
                            String getProductInfoSql = "SELECT Unit.Name AS UnitName, Product.Name AS ProductName, Product.ShelfLife, Product.CustomName AS ProductCustomName, Package.MProID,Package.Specification, Package.Barcode\n" +
                                    "FROM Package INNER JOIN Product ON Package.MProID = Product.MProID INNER JOIN Unit ON Package.MUniID = Unit.MUniID\n" +
                                    "WHERE (Package.MPacID = '" + packageId + "')";
                            HashMap<String, String> productInfoItem = DatabaseHelper.getInstance().getListToAgency(getProductInfoSql).get(0);

                            String barcode = productInfoItem.get("Barcode");
                            String customerBarcode = null;
                            if (isPrintCode) {
                                customerBarcode = getClientProductCode(clientId, packageId);
                            }

                            //初始化商品类
                            productId = productInfoItem.get("MProID");
                            productName = DatabaseHelper.getProductName(productInfoItem, "Product");
                            unitName = productInfoItem.get("UnitName");
                            productStatus = Integer.parseInt(returnSubItem.get("ProductStatus"));
                            price = Double.parseDouble(returnSubItem.get("UnitPrice"));
                            count = Double.parseDouble(returnSubItem.get("Quantity"));
                            giftCount = Double.parseDouble(returnSubItem.get("GiftQuantity"));
                            OrderSwipeModel productModel = new OrderSwipeModel(productId, productName, packageId, unitName, productStatus, price, count, giftCount);
                            productModel.setProductionDate(returnSubItem.get("Extend1"));
                            // The shelf life is stored on the model as well, though the printed
                            // line reads it from the product row.
                            productModel.setShelfLife(productInfoItem.get("ShelfLife"));

                            if (AUTO_CONVERT_UNIT) {
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + "(" + productModel.getProductStatusName().substring(0, 1) + ")"));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }
                                byteList.add(NEW_LINE);

                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (PRINT_PRODUCTION_INFO) {
                                    byteList.add(stringConvertBytes("生产日期:" + productModel.getProductionDate() + " 保质期:" + productInfoItem.get("ShelfLife")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                ProductManager productManager = new ProductManager(productModel.getPackageID(), 1);
                                if (giftCount > 0) {
                                    byteList.add(padLeft(productManager.getQuantityStr(productModel.getCount()) + "赠" + productManager.getQuantityStr(giftCount), getHalf()));
                                } else {
                                    byteList.add(padLeft(productManager.getQuantityStr(productModel.getCount()), getHalf()));
                                }
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getPrice()) + "/" + productModel.getUnitName(), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getAmount()), getQuarter()));
                                byteList.add(NEW_LINE);

                            } else {
                                byteList.add(stringConvertBytes((PRINT_ROW_NUMBER ? (++rowNumber) + "." : "") + productModel.getProductName() + "(" + productModel.getUnitName() + "/" + productModel.getProductStatusName().substring(0, 1) + ")"));
                                if ((isPrintBarcode || isPrintCode) && ((barcode != null && !barcode.equals("")) || (customerBarcode != null && !customerBarcode.equals("")))) {
                                    if (PRINTER_LINE_BYTE_SIZE == 32) {
                                        byteList.add(NEW_LINE);
                                    }
                                    byteList.add(stringConvertBytes("" + (isPrintBarcode && barcode != null ? ("[" + barcode + "]") : "") + (isPrintCode && customerBarcode != null ? ("[" + customerBarcode + "]") : "")));
                                }
                                byteList.add(NEW_LINE);

                                if (VISIBLE_SPECIFICATION) {
                                    byteList.add(stringConvertBytes("规格:" + productInfoItem.get("Specification")));
                                    byteList.add(NEW_LINE);
                                }
                                if (PRINT_PRODUCTION_INFO) {
                                    byteList.add(stringConvertBytes("生产日期:" + productModel.getProductionDate() + " 保质期:" + productInfoItem.get("ShelfLife")));
                                    byteList.add(NEW_LINE);
                                }
                                if (isPrintBarcode && PRINT_BARCODE) {
                                    addOneCode(byteList, barcode);
                                }
                                if (giftCount > 0) {
                                    byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()) + "赠" + ConvertHelper.removeZeroValue(giftCount), getHalf()));
                                } else {
                                    byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getCount()), getHalf()));
                                }
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getPrice()), getQuarter()));
                                byteList.add(padLeft(ConvertHelper.removeZeroValue(productModel.getAmount()), getQuarter()));
                                byteList.add(NEW_LINE);
                            }
                        }

                        payType = Integer.parseInt(returnItem.get("PayType"));
                        // Negated so that adding them reduces the sales totals.
                        double shouldAmount = Double.parseDouble(returnItem.get("ShouldAmount")) * -1;
                        double paidAmount = Double.parseDouble(returnItem.get("PayAmount")) * -1;
                        double preferentialAmount = Double.parseDouble(returnItem.get("PreferentialAmount")) * -1;

                        // Turned back to a positive amount for the breakdown line; only the last
                        // return read is kept.
                        totalReturnShouldAmount = shouldAmount * -1;
                        // Worked example: a sale due 100, paid 50, discount 10 and a return due
                        // 30, paid 30 give totals due 70, paid 20, discount 10 and unpaid 40.
                        totalSellShouldAmount += shouldAmount;
                        totalSellPaidAmount += paidAmount;
                        totalSellPreferentialAmount += preferentialAmount;
                        totalSellUnPaidAmount += shouldAmount - paidAmount - preferentialAmount;
                    }
                }


                /*****************************************"==============结算信息================="***************************************/

                //结算
                byteList.add(padSubTitle("结算信息", PRINTER_LINE_BYTE_SIZE));
                byteList.add(NEW_LINE);
                // Pay type 255 maps to the last entry of PAY_TYPE_ARRARY, and -1 (no sell or return
                // order) leaves it blank. Any other value is used directly as the index, so it
                // must lie within the array.
                byteList.add(padRight("方式:" + (payType == -1 ? "" : DefaultConstant.PAY_TYPE_ARRARY[(payType == 255 ? DefaultConstant.PAY_TYPE_ARRARY.length - 1 : payType)]), getHalf()));
                byteList.add(padLeft("业务员:" + myApplication.getUserName(), getHalf()));
                byteList.add(NEW_LINE);
                // Breakdown line of the last sale's amount due and the return amount; a zero side
                // prints as an empty half cell.
                if (sellShouldAmount > 0 || totalReturnShouldAmount > 0) {
                    byteList.add(padRight(sellShouldAmount > 0 ? "出货应收:" + ConvertHelper.removeZeroValue(sellShouldAmount) : "", getHalf()));
                    byteList.add(padLeft(totalReturnShouldAmount > 0 ? "退货应付:" + ConvertHelper.removeZeroValue(totalReturnShouldAmount) : "", getHalf()));
                    byteList.add(NEW_LINE);
                }
                // Combined due and discount totals for the sale and return, on one line.
                byteList.add(padRight("应收合计:" + ConvertHelper.removeZeroValue(totalSellShouldAmount), getHalf()));
                byteList.add(padLeft("优惠合计:" + ConvertHelper.removeZeroValue(totalSellPreferentialAmount), getHalf()));
                byteList.add(NEW_LINE);
                // The paid and unpaid totals below print at double size.
                byteList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_DOUBLE_SIZE);//选字符大小2倍
                byteList.add(new byte[]{0x1B, 0x33, 2});//设置行间距
                byteList.add(stringConvertBytes("实收合计:" + ConvertHelper.removeZeroValue(totalSellPaidAmount)));
                byteList.add(NEW_LINE);
                byteList.add(stringConvertBytes("未收合计:" + ConvertHelper.removeZeroValue(totalSellUnPaidAmount)));
                byteList.add(NEW_LINE);
                byteList.add(PrintAttributes.INSTRUCTIONS_GS_CHARACTER_SIZE_DEFUALT);//取消双倍字符
                byteList.add(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);//设置标准间距
                /*****************************************"==============其他信息================="***************************************/
                String APP_PRINT_PHONE = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                // Phone lines follow the same "0"/"1" substring rule as the other receipts.
                if (APP_PRINT_PHONE.contains("0")) {
                    byteList.add(stringConvertBytes("服务投诉电话:" + myApplication.getCompanyPhone()));
                    byteList.add(NEW_LINE);
                }
                if (APP_PRINT_PHONE.contains("1")) {
                    byteList.add(stringConvertBytes("业务订货电话:" + myApplication.getUserPhone()));
                    byteList.add(NEW_LINE);
                }
                String APP_PRINT_FOOTER_TEXT = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintFooterText", "0");
                if (APP_PRINT_FOOTER_TEXT.equals("1")) {
                    byteList.add(stringConvertBytes("此单为索证索票"));
                    byteList.add(NEW_LINE);
                }
                // Shared picture step; see addSettingPicture.
                addSettingPicture(byteList);
                boolean APP_PRINT_CLIENT_SIGN = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintClientSign", "0").equals("1");
                if (APP_PRINT_CLIENT_SIGN) {
                    byteList.add(NEW_LINE);
                    byteList.add(NEW_LINE);
                    byteList.add(stringConvertBytes("客户签字: ______________________"));
                    byteList.add(NEW_LINE);
                }
                byteList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                byteList.add(NEW_LINE);
                byteList.add(NEW_LINE);
                byteList.add(padBoth("爱商云智能销售系统", PRINTER_LINE_BYTE_SIZE));


                byteList.add(NEW_LINE);
                byteList.add(NEW_LINE);
                //撕纸空出的行
                byteList.add(NEW_LINE);
                byteList.add(NEW_LINE);

                // Sends the combined receipt once per copy.
                print(printCount, activity, myApplication.getPrintAddress(), onPrintListener, byteList.toArray(new byte[byteList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    // Builds receipt byte sequences (gb2312 text plus printer instructions) and hands them to the printer.
    //printer instructions encode type gb2312





    //region printCheckoutOrder

    public synchronized void printCheckoutOrder(final int printCheckoutCount, final Activity activity, final String orderName, final String orderNo,
                                                final String clientID, final String supplierID,
                                                int payType, final double debtValue, final double payValue, final double promoValue,
                                                final OnPrintListener onPrintListener) {
        // Zero or fewer copies only trigger onSuccess.
        if (printCheckoutCount > 0) {
            try {
                setPrinterLineByteSize();
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printList = new ArrayList<>();
                /**** head ****/
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printList.add(padBoth(orderName, PRINTER_LINE_BYTE_SIZE));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                /**** content ****/
                String serialStr = "";
                /**format client name or supplier name*/
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID.replace("'", "''") + "'") == 1) {
                    List<?> clientRecordList = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientID.replace("'", "''") + "'");
                    String clientName = (String) ((HashMap<?, ?>) clientRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("客户:" + clientName));
                    printList.add(NEW_LINE);
                    // The receive mark for a client, the pay mark for a supplier, empty when
                    // neither matches.
                    serialStr = "收";
                } else if (supplierID != null && supplierID.length() > 0 && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + supplierID.replace("'", "''") + "'") == 1){
                    List<?> supplierRecordList = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + supplierID.replace("'", "''") + "'");
                    String supplierName = (String) ((HashMap<?, ?>) supplierRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("供应商:" + supplierName));
                    printList.add(NEW_LINE);
                    serialStr = "付";
                }
                printList.add(stringConvertBytes("单号:" + orderNo));
                printList.add(NEW_LINE);
                // debtValue is printed with a for-reference note.
                printList.add(stringConvertBytes("欠款:" + ConvertHelper.removeZeroValue(debtValue) + "(仅参考)"));
                printList.add(NEW_LINE);
                printList.add(padRight("实" + serialStr + ":" + ConvertHelper.removeZeroValue(payValue), getHalf()));
                printList.add(padLeft("优惠:" + ConvertHelper.removeZeroValue(promoValue), getHalf()));
                printList.add(NEW_LINE);
                if (payType == 255) {   //255 maps to the last pay type entry
                    payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
                }
                // After the 255 mapping, payType is used directly as the index, so any other value
                // must lie within PAY_TYPE_ARRARY.
                printList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[payType], getHalf()));
                printList.add(padLeft("业务员:" + application.getUserName(), getHalf()));
                printList.add(NEW_LINE);
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) { // 打印公司名称
                    String companyValue = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                    printList.add(stringConvertBytes("公司名称:" + companyValue));
                    printList.add(NEW_LINE);
                }
                String printPhoneValue = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhoneValue.contains("0")) { // 公司电话
                    printList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printList.add(NEW_LINE);
                }
                if (printPhoneValue.contains("1")) { // 业务电话
                    String userPhone = application.getUserPhone();
                    printList.add(stringConvertBytes("业务订货电话:" + userPhone));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);  //末尾换行
                /** print */
                print(printCheckoutCount, activity, application.getPrintAddress(), onPrintListener, printList.toArray(new byte[printList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    //endregion printCheckoutOrder

    //region printPaymentOrder

    public synchronized void printPaymentOrder(final int printPaymentCount, final Activity activity, final String orderName, final String orderNo,
                                               final String clientID, final String title, final double totalValue, final String remarkStr,
                                               final OnPrintListener onPrintListener) {
        // Zero or fewer copies only trigger onSuccess.
        if (printPaymentCount > 0) {
            try {
                setPrinterLineByteSize();
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printList = new ArrayList<>();
                /**** head ****/
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printList.add(padBoth(orderName, PRINTER_LINE_BYTE_SIZE));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                /**** content ****/
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID.replace("'", "''") + "'") == 1) {
                    List<?> clientRecordList = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientID.replace("'", "''") + "'");
                    String clientName = (String) ((HashMap<?, ?>) clientRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("客户:" + clientName));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("单号:" + orderNo));
                printList.add(NEW_LINE);
                // title is the caller's label for the amount, printed as title:value.
                printList.add(stringConvertBytes(title + ":" + ConvertHelper.removeZeroValue(totalValue)));
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes("业务员:" + application.getUserName()));
                printList.add(NEW_LINE);
                // The remark is printed as given; a null remark prints as the text null.
                printList.add(stringConvertBytes("备注:" + remarkStr));
                printList.add(NEW_LINE);
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) { // 打印公司名称
                    String companyValue = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                    printList.add(stringConvertBytes("公司名称:" + companyValue));
                    printList.add(NEW_LINE);
                }
                String printPhoneValue = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhoneValue.contains("0")) { // 公司电话
                    printList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printList.add(NEW_LINE);
                }
                if (printPhoneValue.contains("1")) { // 业务电话
                    String userPhone = application.getUserPhone();
                    printList.add(stringConvertBytes("业务订货电话:" + userPhone));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);  //末尾换行
                /** print */
                print(printPaymentCount, activity, application.getPrintAddress(), onPrintListener, printList.toArray(new byte[printList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    /**
     * Variant with a product list between the header and the footer.
     */
    public synchronized void printPaymentOrder(final int printPaymentCount, final Activity activity, final String orderName, final String orderNo,
                                               final String clientID, final String title, final double totalValue, final String remarkStr,
                                               final List<OrderSwipeModel> productList,
                                               final OnPrintListener onPrintListener) {
        if (printPaymentCount > 0) {
            try {
                setPrinterLineByteSize();
                boolean isUnitAutoConvert = DatabaseHelper.getInstance().getSettingValueToDefault("ChoosePrintUnitAutoConvert", "0").equals("1");
                boolean showRowNumber = DatabaseHelper.getInstance().getSettingValueToDefault("PrintRowNumber", "1").equals("1");
                DatabaseHelper.getInstance().getSettingValueToDefault("ClientPrintBarcodeOne", "0").equals("1");
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printList = new ArrayList<>();
                /**** head ****/
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printList.add(padBoth(orderName, PRINTER_LINE_BYTE_SIZE));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                /**** content ****/
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID.replace("'", "''") + "'") == 1) {
                    List<?> clientRecordList = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientID.replace("'", "''") + "'");
                    String clientName = (String) ((HashMap<?, ?>) clientRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("客户:" + clientName));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("单号:" + orderNo));
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes(title + ":" + ConvertHelper.removeZeroValue(totalValue)));
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes("备注:" + remarkStr));
                printList.add(NEW_LINE);
                printList.add(getSeparateLine());
                printList.add(NEW_LINE);
                printList.add(padRight("商品名称", getQuarter()));
                printList.add(padLeft("数量", getQuarter()));
                printList.add(padLeft("单价", getQuarter()));
                printList.add(padLeft("金额", getQuarter()));
                printList.add(NEW_LINE);
                int productIndex = 0;
                for (OrderSwipeModel order : productList) {
                    // With conversion on, the status goes in brackets and the quantity is
                    // converted; otherwise the unit and the status share the bracket and the raw
                    // count is printed.
                    if (isUnitAutoConvert) {
                        printList.add(stringConvertBytes((showRowNumber ? ++productIndex + "." : "") + order.getProductName() +
                                "(" + order.getProductStatusName().substring(0, 1) + ")"
                        ));
                        printList.add(NEW_LINE);
                        printList.add(padLeft(new ProductManager(order.getPackageID(), 1).getQuantityStr(order.getCount()), getHalf()));
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getPrice()) + "/" + order.getUnitName(), getQuarter()));
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getAmount()), getQuarter()));
                        printList.add(NEW_LINE);
                    } else {
                        printList.add(stringConvertBytes((showRowNumber ? ++productIndex + "." : "") + order.getProductName() +
                                "(" + order.getUnitName() + "/" + order.getProductStatusName().substring(0, 1) + ")"
                        ));
                        printList.add(NEW_LINE);
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getCount()), getHalf()));
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getPrice()), getQuarter()));
                        printList.add(padLeft(ConvertHelper.removeZeroValue(order.getAmount()), getQuarter()));
                        printList.add(NEW_LINE);
                    }
                }
                // Separator after the product rows, then the salesman and the shared footer.
                printList.add(getSeparateLine());
                printList.add(NEW_LINE);
                printList.add(stringConvertBytes("业务员:" + application.getUserName()));
                printList.add(NEW_LINE);
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) { // 打印公司名称
                    String companyValue = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                    printList.add(stringConvertBytes("公司名称:" + companyValue));
                    printList.add(NEW_LINE);
                }
                String printPhoneValue = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhoneValue.contains("0")) { // 公司电话
                    printList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printList.add(NEW_LINE);
                }
                if (printPhoneValue.contains("1")) { // 业务电话
                    String userPhone = application.getUserPhone();
                    printList.add(stringConvertBytes("业务订货电话:" + userPhone));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);  //末尾换行
                /** print */
                print(printPaymentCount, activity, application.getPrintAddress(), onPrintListener, printList.toArray(new byte[printList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    //endregion printPaymentOrder

    //region printPrepayOrder

    public synchronized void printPrepayOrder(final int printPrepayCount, final Activity activity, final String orderName, final String orderNo,
                                              final String clientID, final String supplierID,
                                              int payType, final double balanceValue, final double payValue, final double freeValue,
                                              final OnPrintListener onPrintListener) {
        // Zero or fewer copies only trigger onSuccess.
        if (printPrepayCount > 0) {
            try {
                setPrinterLineByteSize();
                MyApplication application = MyApplication.getInstance();
                List<byte[]> printList = new ArrayList<>();
                /**** head ****/
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);
                printList.add(padBoth(orderName, PRINTER_LINE_BYTE_SIZE));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                /**** content ****/
                String serialStr = "";
                /**format client name or supplier name*/
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getCountToUser("Client", "DCliID = '" + clientID.replace("'", "''") + "'") == 1) {
                    List<?> clientRecordList = DatabaseHelper.getInstance().getListToUser("select Name from Client where DCliID = '" + clientID.replace("'", "''") + "'");
                    String clientName = (String) ((HashMap<?, ?>) clientRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("客户:" + clientName));
                    printList.add(NEW_LINE);
                    serialStr = "收";
                } else if (supplierID != null && supplierID.length() > 0 && DatabaseHelper.getInstance().getCountToAgency("Supplier", "DSupID = '" + supplierID.replace("'", "''") + "'") == 1){
                    List<?> supplierRecordList = DatabaseHelper.getInstance().getListToAgency("select Name from Supplier where DSupID = '" + supplierID.replace("'", "''") + "'");
                    String supplierName = (String) ((HashMap<?, ?>) supplierRecordList.get(0)).get("Name");
                    printList.add(stringConvertBytes("供应商:" + supplierName));
                    printList.add(NEW_LINE);
                    serialStr = "付";
                }
                printList.add(stringConvertBytes("单号:" + orderNo));
                printList.add(NEW_LINE);
                // balanceValue is printed with a for-reference note.
                printList.add(stringConvertBytes("余额:" + ConvertHelper.removeZeroValue(balanceValue) + "(仅参考)"));
                printList.add(NEW_LINE);
                printList.add(padRight("实" + serialStr + ":" + ConvertHelper.removeZeroValue(payValue), getHalf()));
                // freeValue is printed in the right half as the free bonus amount.
                printList.add(padLeft("赠送:" + ConvertHelper.removeZeroValue(freeValue), getHalf()));
                printList.add(NEW_LINE);
                if (payType == 255) {   //255 maps to the last pay type entry
                    payType = DefaultConstant.PAY_TYPE_ARRARY.length - 1;
                }
                // Same index rule as the checkout receipt: payType must be 255 or a valid index.
                printList.add(padRight("方式:" + DefaultConstant.PAY_TYPE_ARRARY[payType], getHalf()));
                printList.add(padLeft("业务员:" + application.getUserName(), getHalf()));
                printList.add(NEW_LINE);
                if (clientID != null && clientID.length() > 0 && DatabaseHelper.getInstance().getSettingValueToDefault("PrintCompanyName", "0").equals("1")) { // 打印公司名称
                    String companyValue = DatabaseHelper.getInstance().getSettingValueToAgency("CompanyName", "");
                    printList.add(stringConvertBytes("公司名称:" + companyValue));
                    printList.add(NEW_LINE);
                }
                String printPhoneValue = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPhone", "[0]");
                if (printPhoneValue.contains("0")) { // 公司电话
                    printList.add(stringConvertBytes("服务投诉电话:" + application.getCompanyPhone()));
                    printList.add(NEW_LINE);
                }
                if (printPhoneValue.contains("1")) { // 业务电话
                    String userPhone = application.getUserPhone();
                    printList.add(stringConvertBytes("业务订货电话:" + userPhone));
                    printList.add(NEW_LINE);
                }
                printList.add(stringConvertBytes("打印时间:" + DateTimeHelper.getDateTimeString()));
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);
                printList.add(NEW_LINE);  //末尾换行
                /** print */
                print(printPrepayCount, activity, application.getPrintAddress(), onPrintListener, printList.toArray(new byte[printList.size()][]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (onPrintListener != null) {
                onPrintListener.onSuccess();
            }
        }
    }

    //endregion printPrepayOrder

    private byte[] padSubTitle(String string, int byteSize) throws Exception {
        // The text is trimmed, given one space on each side and centred with fill byte 61. For
        // example, a two-character title becomes 6 bytes and on 32-byte paper gets 13 fill bytes
        // on each side.
        string = " " + string.trim() + " ";
        return padBoth(string, byteSize, (byte) 61);
    }

    private byte[] padBoth(String string, int byteSize) throws Exception {
        // Default fill byte 32, the same value padLeft and padRight write as 0x20.
        return padBoth(string, byteSize, (byte) 32);
    }

    private byte[] padBoth(String string, int byteSize, byte symbol) throws Exception {
        // getBytes with a charset name throws a checked exception, which is why every pad helper
        // declares throws Exception.
        byte[] stringBytes = string.getBytes("gb2312");
        int srcLength = stringBytes.length;
        // The full-line width is recomputed from the text's length. For a 10-byte text: multiple
        // 0, remainder 10, so the width stays 32. A 40-byte text gets width 33 and a 32-byte text
        // width 1; both are returned unpadded by the check below.
        if (byteSize == PRINTER_LINE_BYTE_SIZE) {
            int multiple = srcLength / byteSize;
            if (srcLength % byteSize != 0) {
                byteSize += multiple;
            } else {
                byteSize = multiple;
            }
        }
        // Centres the text. With width 32 and a 10-byte text, 22 fill bytes split as 11 before and
        // 11 after.
        if (srcLength < byteSize) {
            int diffCount = byteSize - srcLength;
            int symbolCount = diffCount / 2;
            byte[] printBytes = new byte[byteSize];
            for (int i = 0; i < symbolCount; i++) {
                printBytes[i] = symbol;
            }
            System.arraycopy(stringBytes, 0, printBytes, symbolCount, srcLength);
            // For an odd remainder the extra byte goes on the right: a remainder of 5 gives 2
            // bytes before and 3 after.
            if (diffCount % 2 != 0) {
                for (int i = 0; i <= symbolCount; i++) {
                    printBytes[i + symbolCount + srcLength] = symbol;
                }
            } else {
                for (int i = 0; i < symbolCount; i++) {
                    printBytes[i + symbolCount + srcLength] = symbol;
                }
            }
            return printBytes;
        }
        // Text that is not shorter than the width is returned unchanged, so it can run past its
        // column.
        return stringBytes;  //no padding needed
    }

    private byte[] padLeft(String string, int byteSize) throws Exception {
        // Right-aligns the text inside a cell of byteSize bytes.
        byte[] stringBytes = string.getBytes("gb2312");
        int srcLength = stringBytes.length;
        // The same full-line width rule as padBoth. A text up to 31 bytes is padded to 32; longer
        // texts come back unpadded.
        if (byteSize == PRINTER_LINE_BYTE_SIZE) {
            int multiple = srcLength / byteSize;
            if (srcLength % byteSize != 0) {
                byteSize += multiple;
            } else {
                byteSize = multiple;
            }
        }
        // Fill bytes go first. A 4-byte header in an 8-byte quarter gets 4 fill bytes and then the
        // text.
        if (srcLength < byteSize) {
            int diffCount = byteSize - srcLength;
            byte[] printBytes = new byte[byteSize];
            for (int i = 0; i < diffCount; i++) {
                printBytes[i] = 0x20;
            }
            System.arraycopy(stringBytes, 0, printBytes, diffCount, srcLength);
            return printBytes;
        }
        return stringBytes;  //no padding needed
    }

    private byte[] padRight(String string, int byteSize) throws Exception {
        byte[] stringBytes = string.getBytes("gb2312");
        int srcLength = stringBytes.length;
        // A text no longer than the line is returned unpadded when the full width is requested,
        // because the caller's next line feed ends the line anyway.
        if (byteSize == PRINTER_LINE_BYTE_SIZE && srcLength <= PRINTER_LINE_BYTE_SIZE) {
            return stringBytes;
        }
        if (byteSize == PRINTER_LINE_BYTE_SIZE) {
            int multiple = srcLength / byteSize;
            if (srcLength % byteSize != 0) {
                byteSize += multiple;
            } else {
                byteSize = multiple;
            }
        }
        // Fill bytes go after the text. An 8-byte product-name header in an 8-byte quarter needs
        // none; a 5-byte label in a 16-byte half gets 11.
        if (srcLength < byteSize) {
            int diffCount = byteSize - srcLength;
            byte[] printBytes = new byte[byteSize];
            System.arraycopy(stringBytes, 0, printBytes, 0, srcLength);
            for (int i = 0; i < diffCount; i++) {
                printBytes[i + srcLength] = 0x20;
            }
            return printBytes;
        }
        return stringBytes;  //no padding needed
    }

    /**
     * Only encodes the text; it is neither padded nor shortened to the line width.
     */
    private byte[] stringConvertBytes(String string) throws Exception {
        byte[] stringBytes = string.getBytes("gb2312");
        return stringBytes;
    }

    //region print

    public synchronized void printText(final Activity activity, final String printText, final OnPrintListener onPrintListener, final byte[]... byteInstructions) {
        // Prints to the saved printer address.
        printText(activity, MyApplication.getInstance().getPrintAddress(), onPrintListener, printText, byteInstructions);
    }

    /**
     * Caller instructions replace the default pair of setup instructions. Empty text adds no
     * packet, but the line feed and END_LINE are always sent, and the job runs once.
     */
    public synchronized void printText(final Activity activity, final String address, final OnPrintListener onPrintListener, final String printText, final byte[]... byteInstructions) {
        try {
            List<byte[]> printList = new ArrayList<>();
            if (byteInstructions != null && byteInstructions.length > 0) {
                for (byte[] instruction : byteInstructions) {
                    printList.add(instruction);  //add byte instruction
                }
            } else {
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_MODEL_H_OFF);    //setting byte instruction
                printList.add(PrintAttributes.INSTRUCTIONS_ESC_ALIGN_LEFT);     //setting byte instruction
            }
            // A null or empty text adds no text packet.
            if (printText != null && printText.length() > 0) {
                byte[] bytePrintText = printText.getBytes("gb2312");
                printList.add(bytePrintText);   //setting print text
            }
            printList.add(NEW_LINE);
            printList.add(END_LINE);   //实体走纸
            int printListSize = printList.size();
            if (printListSize > 0) {
                // A single copy. A different address is saved as the printer address only after a
                // successful print.
                print(1, activity, address, onPrintListener, printList.toArray(new byte[printListSize][]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion print

    private synchronized void tryConnect(String address) throws Exception {
        // Disconnects first, so the null check always passes and each call opens a fresh socket.
        tryDisconnect();
        if (bluetoothSocket == null) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
            try {
                // The RFCOMM socket for channel 1 is created through reflection. Any failure,
                // including a missing method, lands in the catch below.
                bluetoothSocket = (BluetoothSocket) device.getClass()
                        .getMethod("createRfcommSocket", new Class[]{int.class}).invoke(device, 1);
                bluetoothSocket.connect();
                // 200 ms pauses separate connecting and opening each stream.
                SystemClock.sleep(200);
                os = bluetoothSocket.getOutputStream();
                SystemClock.sleep(200);
                is = bluetoothSocket.getInputStream();
                SystemClock.sleep(200);
            } catch (Exception ex) {
                // Half-opened resources are closed before the exception is rethrown, so the retry
                // logic in print() sees the failure.
                tryDisconnect();
                throw ex;
            }
        }
    }

    /**
     * Each resource is closed on its own and close errors are only logged. Nulling the fields
     * makes the next write throw, which leads print() to reconnect.
     */
    private synchronized void tryDisconnect() {
        if (os != null) {
            try {
                os.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            os = null;
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            is = null;
        }
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bluetoothSocket = null;
        }
    }

    private synchronized void print(final int count, final Activity activity,
                                    final String address, final OnPrintListener printListener, final byte[]... printArray) {
        // With Bluetooth off, only a toast is shown: no dialog, no write, no listener callback.
        if (isEnabled()) {
            if (bluetoothAdapter != null) {
                cancelDiscovery();
                // Seconds to wait between copies. A non-numeric setting throws here, before the
                // dialog is shown.
                int printTimeInterval = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintTimeInterval", "0"));
                // A non-cancelable progress dialog stays up until the result message arrives.
                final ProgressDialog progressDialog = new ProgressDialog(
                        activity, 3);
                progressDialog.setTitle("提示");
                progressDialog.setMessage("正在打印中,请稍候");
                progressDialog.setCancelable(false);
                progressDialog.setOnCancelListener(null);
                progressDialog.setIndeterminate(false);
                ScanDeviceHelper.alertDialogSetDeviceStatus(activity, progressDialog);
                progressDialog.show();
                // A Handler made with no Looper argument binds to the calling thread's Looper, so
                // print() must be called on such a thread; the result and the listener run on that
                // thread.
                final Handler resultHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // -1 means failure; a message never set keeps its default what of 0 and
                        // counts as success.
                        boolean status = msg.what != -1;
                        SystemClock.sleep(200);
                        progressDialog.dismiss();
                        progressDialog.cancel();
                        super.handleMessage(msg);
                        // With a listener the outcome goes to it; without one, only a failure is
                        // shown as a toast.
                        if (printListener != null) {
                            if (status)
                                printListener.onSuccess();
                            else
                                printListener.onError();
                        } else {
                            if (!status)
                                Toast.makeText(
                                        LoginActivity.loginActivity,
                                        "打印失败,请重新打印或连接打印机", Toast.LENGTH_SHORT)
                                        .show();
                        }
                    }
                };
                // Writing happens off the calling thread; the finally block always posts the
                // result message.
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            Message msg = new Message();
                            try {
                                MyApplication myApplication = MyApplication
                                        .getInstance();
                                // A job aimed at another printer drops the current connection, so
                                // the write below fails and the retry connects to the new address.
                                if (!address
                                        .equals(myApplication.getPrintAddress()))
                                    tryDisconnect();
                                // Two attempts: on failure of the first one, reconnect and print again
                                for (int i = 0; i < 2; i++) {
                                    try {
                                        // The first copy waits 1 s. Later copies wait
                                        // PrintTimeInterval seconds when it is above zero,
                                        // otherwise 1 s. For example, interval 3 with two copies
                                        // waits 1 s, then 3 s.
                                        for (int j = 0; j < count; j++) {
                                            if (printTimeInterval > 0 && j != 0)
                                                SystemClock.sleep(printTimeInterval * 1000);
                                            else
                                                SystemClock.sleep(1000);
                                            // Every copy begins with the first preset command and
                                            // standard spacing. With no connection yet os is null,
                                            // the write throws, and the catch below connects and
                                            // starts the second attempt.
                                            os
                                                    .write(PrintAttributes.byteCommands[0]);
                                            os
                                                    .write(PrintAttributes.INSTRUCTIONS_ESC_STANDARD_SPACING);
                                            os.flush();
                                            SystemClock.sleep(30);
                                            int count = 0;
                                            for (byte[] commands : printArray) {
                                                try {
                                                    // A failed write is wrapped with a dump of the
                                                    // packet's bytes as index/value pairs: bytes 27 and
                                                    // 64 give "(0)27(1)64".
                                                    os.write(commands);
                                                } catch (Exception ex) {
                                                    String message = "";
                                                    if (commands != null) {
                                                        for (int n = 0; n < commands.length; n++)
                                                            message = message + ("(" + n + ")" + (int) commands[n]);
                                                    } else
                                                        message = message + "[NULL]";
                                                    throw new AmyException(
                                                            "PrintManager!!!",
                                                            ex, message);
                                                }
                                                // The counter is compared before it is incremented,
                                                // so the 101st packet of each run gets a 200 ms
                                                // pause and a flush; every other packet waits 30 ms.
                                                if (count++ == 100) {
                                                    SystemClock.sleep(200);
                                                    os.flush();
                                                    count = 0;
                                                } else
                                                    SystemClock.sleep(30);
                                            }
                                            // A final pause and flush end each copy.
                                            SystemClock.sleep(100);
                                            os.flush();
                                        }
                                        // All copies were written, so no second attempt is made.
                                        break;
                                    } catch (Exception ex) {
                                        // After the first failure the printer is reconnected and
                                        // the job starts again from copy one, so copies written
                                        // before the failure are sent again. If reconnecting
                                        // fails, the original exception is rethrown; a failure in
                                        // the second attempt is rethrown too.
                                        if (i != 2 - 1) {
                                            try {
                                                tryConnect(address);
                                            } catch (Exception connectException) {
                                                throw ex;
                                            }
                                        } else
                                            throw ex;
                                    }
                                }
                                // A successful job to a different address saves that address as
                                // the printer address.
                                if (!address.equals(myApplication
                                        .getPrintAddress()))
                                    myApplication
                                            .setPrintAddress(address);
                            } catch (Exception ex) {
                                // Marks the result as failed for the handler.
                                msg.what = -1;
                                if (os != null)
                                    throw new AmyException("PrintManager!!!", ex);
                            } finally {
                                // Runs in every case, so the dialog is always dismissed and the
                                // outcome always reported.
                                resultHandler.sendMessage(msg);
                            }
                        }
                    }
                }.start();
            }
        } else
            Toast.makeText(LoginActivity.loginActivity, "打印失败,蓝牙未开启",
                    Toast.LENGTH_SHORT).show();
    }
}
