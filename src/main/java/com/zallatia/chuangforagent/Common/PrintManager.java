package com.zallatia.chuangforagent.Common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import com.google.zxing.BarcodeFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class PrintManager {
    //regions 变量
    public static final String DEFAULT_CHARSETNAME = "gb2312";
    private volatile static PrintManager _instance = null;
    /**
     * The standard Serial Port Profile UUID used for RFCOMM printer sockets.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static Object lock = new Object();
    public static final byte[] NEW_LINE = {10};
    /**
     * 32 '-' characters (45), one full line at PRINTER_LINE_BYTE_SIZE.
     */
    public static final byte[] SEPARATE_LINE = {45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
            45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45};
    /**
     * Three leading control bytes, a 32-dash line and three line feeds.
     */
    public static final byte[] END_LINE = {27, 91, 1, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45,
            45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 45, 10, 10, 10};
    private int PRINTER_LINE_BYTE_SIZE = 32;
    private BluetoothSocket bluetoothSocket = null;
    private OutputStream os = null;
    private InputStream is = null;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    //endregion

    private PrintManager() {

    }

    //region 单例模式 volatile + 局部同步
    public static PrintManager getInstance() {
        // Double-checked locking. It relies on _instance being volatile so other threads never see
        // a partly built instance.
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
        // With the 32-byte line these give 8, 16 and 6; getOneThird rounds up to 11.
        return PRINTER_LINE_BYTE_SIZE / 4;
    }

    private int getHalf() {
        return PRINTER_LINE_BYTE_SIZE / 2;
    }

    //不能整除时向上取整
    private int getOneThird() {
        int lineSize = PRINTER_LINE_BYTE_SIZE;
        if (lineSize % 3 == 0) {
            return lineSize / 3;
        }
        return lineSize / 3 + 1;
    }

    private int getOneFifth() {
        return PRINTER_LINE_BYTE_SIZE / 5;
    }

    private byte[] getSeparateLine() {
        byte[] separateLine = new byte[PRINTER_LINE_BYTE_SIZE];
        for (int i = 0; i < PRINTER_LINE_BYTE_SIZE; i++) {
            separateLine[i] = 45;
        }
        return separateLine;
    }

    //下载并缓存设置的图片，将其打印数据以Base64保存后加入打印列表
    private synchronized void addSettingPicture(List<byte[]> list) {
        try {
            String pictureName = DatabaseHelper.getInstance().getSettingValueToAgency("AppPrintPicture", "");
            if (pictureName != null && !pictureName.equals("")) {
                String lastPictureName = DatabaseHelper.getInstance().getSettingValueToAgency("LastPictureName", "");
                Bitmap bitmap = null;
                // The picture setting has changed, so the old cached file is deleted and the new
                // picture is downloaded. LastPictureValue is cleared after conversion so the print
                // data is rebuilt below.
                if (!pictureName.equals(lastPictureName)) {
                    if (lastPictureName != null && !lastPictureName.equals("")) {
                        File file = new File(DownloadFileTask.FILE_PATH + lastPictureName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    try {
                        // get() blocks this thread until the download task finishes.
                        String path = (String) new DownloadFileTask("https://images.cdn.example/Images/"
                                + MyApplication.getInstance().getAgencyCode() + "/"
                                + pictureName, pictureName).execute().get();
                        if (path != null && !path.equals("") && new File(path).exists()) {
                            lastPictureName = pictureName;
                            DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureName", pictureName);
                            Bitmap source = null;
                            Bitmap converted = null;
                            try {
                                source = BitmapFactory.decodeStream(new FileInputStream(path));
                                //转为黑白图后覆盖原文件
                                converted = ConvertUtil.convertToBMW(source, source.getWidth(), source.getHeight(), 100);
                                File file = new File(path);
                                FileOutputStream stream = new FileOutputStream(file);
                                converted.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                stream.flush();
                                stream.close();
                                DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureValue", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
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
                String pictureValue = DatabaseHelper.getInstance().getSettingValueToAgency("LastPictureValue", "");
                if ((pictureValue == null || pictureValue.equals("")) && lastPictureName != null
                        && !lastPictureName.equals("")) {
                    String path = DownloadFileTask.FILE_PATH + lastPictureName;
                    File file = new File(path);
                    // The file the cached name points to is gone. Clearing both keys makes the
                    // recursive call treat the picture as new and download it again.
                    if (!file.exists()) {
                        DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureName", "");
                        DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureValue", "");
                        addSettingPicture(list);
                        return;
                    }
                    try {
                        bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
                        List<byte[]> printBitmapList = getPrintBitmapList(bitmap);
                        StringBuilder builder = new StringBuilder();
                        for (byte[] bytes : printBitmapList) {
                            // Each print chunk is Base64-encoded with the DEFAULT flag and
                            // followed by the "_|_" separator. The format is read back below.
                            builder.append(Base64.encodeToString(bytes, 0) + "_|_");
                        }
                        pictureValue = builder.toString();
                    } catch (Exception e) {
                        pictureValue = "";
                        e.printStackTrace();
                    } finally {
                        // Stored even when encoding fails (as ""). The file is deleted either way,
                        // so afterwards only the cached Base64 string is used.
                        DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureValue", pictureValue);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        file.delete();
                    }
                }
                if (pictureValue != null && !pictureValue.equals("")) {
                    // The pipe is escaped because split takes a regex. The trailing separator
                    // leaves no empty last element, since split drops trailing empty strings.
                    String[] values = pictureValue.split("_\\|_");
                    for (String value : values) {
                        list.add(Base64.decode(value, 0));
                    }
                    list.add(NEW_LINE);
                }
            } else {
                // With no picture configured, the cache keys are reset so an old image is never
                // printed.
                DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureName", "");
                DatabaseHelper.getInstance().setSettingValueToAgency("LastPictureValue", "");
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    public synchronized boolean isEnabled() {
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }
    public synchronized void enabled() {
        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
            bluetoothAdapter.enable();
        }
    }
    public synchronized void disable() {
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
            bluetoothAdapter.disable();
        }
    }
    public synchronized boolean cancelDiscovery() {
        if(bluetoothAdapter != null){
            if(bluetoothAdapter.isDiscovering()){
                return bluetoothAdapter.cancelDiscovery();
            }else{
                // Reports success when no discovery is running, so callers can treat true as "not
                // discovering".
                return true;
            }
        }else{
            return false;
        }
    }
    public synchronized boolean startDiscovery() {
        if(bluetoothAdapter != null){
            // An ongoing discovery is stopped before a new one is started.
            cancelDiscovery();
            return bluetoothAdapter.startDiscovery();
        }else{
            return false;
        }
    }

    public synchronized void printTwo(Activity activity, String valueCode, String code) {
        // The bitmap is recycled after printing, so printBitmap must finish using it before it
        // returns.
        Bitmap bitMap = ZXingManager.createTwoDCode(valueCode, 152, 152);
        printBitmap(activity, bitMap);
        bitMap.recycle();
    }

    private synchronized List<byte[]> getPrintBitmapList(Bitmap bitMap) {
        bitMap = PrintUtils.repairBitmap(bitMap, 0);

        int pixelsWidth = bitMap.getWidth();
        int pixelsHeight = bitMap.getHeight();
        //区分剩余不够384 还有整页的数量
        int majorCount =pixelsHeight % 384 ==0 ? 0 : 1;
        int count = pixelsHeight / 384 + majorCount;

        byte[] instructBitMap = PrintUtils.addSuffix2Instructions(PrintAttributes.INSTRUCTIONS_GS_PRINT_BITMAP,
                (byte)0x30, (byte)0x00, (byte)0x24, (byte)0);
        List<byte[]> bytesList = new ArrayList<>();
        //一行48个字节，即384个像素
        for (int i = 0;i < count;i ++) {
            int mHeight =384;
            if (i == count -1) {
                mHeight =pixelsHeight - i*384;
            }

            Bitmap map = Bitmap.createBitmap(bitMap, 0, i*384,
                    pixelsWidth, mHeight);
            int size = mHeight * pixelsWidth;
            int byteCount = map.getByteCount();
            //每个像素点占用的字节数
            int byteCountValue = byteCount / size;
            // Each printed row takes 48 bytes, one bit per dot across 384 dots.
            byte[] bytes = new byte[mHeight * 48];
            if (byteCountValue == 2) {
                //Bitmap.Config.RGB_565 占用2个字节
                ShortBuffer shortBuffer = ShortBuffer.allocate(size * 2);
                map.copyPixelsToBuffer(shortBuffer);
                // flip() sets the limit to what copyPixelsToBuffer wrote, so get() reads only the
                // copied pixels even though the capacity is larger.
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
            byte[] paper = PrintUtils.addSuffix2Paper((byte)0x40);
            if (packageCount > 0) {
                for (int n =0;n < packageCount;n ++) {
                    byte[] last = new byte[1736];
                    System.arraycopy(instructBitMap, 0  , last, 0, 8);
                    // Each full package is an 8-byte header plus 36 rows of 48 bytes (1728), 1736
                    // bytes in all.
                    System.arraycopy(bytes, n *1728, last, 8, 1728);
                    bytesList.add(last);
                    bytesList.add(paper);
                }
            }
            if (modCount > 0) {
                byte[] last = new byte[modCount*48 + 8];
                System.arraycopy(instructBitMap, 0  , last, 0, 8);
                // Byte 6 of the copied header is replaced with the leftover row count, so a short
                // final package declares only the rows it carries.
                last[6] = (byte)modCount;
                System.arraycopy(bytes, packageCount *1728, last, 8, modCount * 48);
                bytesList.add(last);
                paper[2] = last[6];
                bytesList.add(paper);
            }
            bytesList.add(PrintAttributes.INSTRUCTIONS_GS_PRINT2LINE_PRINT);
            map.recycle();
            System.gc();
        }
        return bytesList;
    }
    //region 图片打印
    public synchronized void printBitmap(Activity activity, Bitmap bitMap, byte[]... byteArray) {
        List<byte[]> byteList = new ArrayList<>();
        byteList.addAll(getPrintBitmapList(bitMap));
        byteList.add(END_LINE);
        // Never zero, because END_LINE is always appended.
        int len = byteList.size();
        if(len > 0){
            print(1, activity, MyApplication.getInstance().getPrintAddress(), null, byteList.toArray(new byte[len][]));
        }
    }

    private void addOneCode(List<byte[]> byteList, String code){
        if(code != null && !code.equals("")){
            Bitmap bitmap = null;
            try{
                // The first attempt requests EAN-13. If that call throws, the code is encoded with
                // the default format instead.
                bitmap = ZXingManager.createOneDCode(code, 380, 56, false, 0, BarcodeFormat.EAN_13);
                byteList.addAll(getPrintBitmapList(bitmap));
            }catch (Exception ex){
                bitmap = ZXingManager.createOneDCode(code, 380, 56);
                byteList.addAll(getPrintBitmapList(bitmap));
            }finally {
                if(bitmap != null){
                    bitmap.recycle();
                }
            }
            byteList.add(NEW_LINE);
        }
    }

}
