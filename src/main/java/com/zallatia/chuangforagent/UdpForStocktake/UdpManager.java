/*
 * Runs a UDP endpoint on a background thread. The constructor binds a broadcast-enabled socket to
 * a free local port above 60000. run() turns each incoming datagram into a PackageModel and posts
 * it to the Handler, while sendMsg and sendPackage send datagrams to one fixed stocktake address.
 * close() stops the receive loop and clears canWrite, which the sending thread watches.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

import android.os.Handler;
import android.os.Message;

import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.NetUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class UdpManager extends Thread {
    private DatagramSocket socket;
    private Handler handler;
    private volatile boolean _canReceive = true;
    public boolean canWrite = true;

    private InetSocketAddress _defaultUdpAddress = null;
    /**
     * Resolves the host from MyApplication's stocktake path with port 6199 and caches the result,
     * so a later change of that path is not seen by this instance. A failed lookup caches nothing,
     * and the next send tries again.
     */
    private InetSocketAddress getDefaultUdpAddress() throws UnknownHostException {
        if (_defaultUdpAddress == null) {
            _defaultUdpAddress = new InetSocketAddress(InetAddress.getByName(MyApplication.getInstance().getStocktakePath()), 6199);
        }
        return _defaultUdpAddress;
    }

    public UdpManager(Handler handler) {
        this.handler = handler;
        init();
    }

    public void init() {
        // The port is incremented before the first check, so probing starts at 60001 and the first
        // port NetUtil reports free is taken. The probe and the bind are separate steps, so the
        // bind can still fail; that failure is only logged.
        int port = 60000;
        do {
            port++;
        } while (NetUtil.isPortUsing(port));
        try {
            socket = new DatagramSocket(null);
            socket.setBroadcast(true);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
        } catch (Exception e) {
            e.printStackTrace();
            sendErrorMsg("Search Thread init fail!");
        }
    }

    private void sendErrorMsg(String string) {
    }

    @Override
    public void run() {
        if (socket != null) {
            // One 10 KB buffer is reused for every datagram. The copy takes only the received
            // length, so a PackageModel never sees bytes left over from an earlier, longer packet.
            byte[] receiveByte = new byte[1024 * 10];
            DatagramPacket receivePacket = new DatagramPacket(receiveByte,receiveByte.length);
            while (_canReceive) {
                try {
                    socket.receive(receivePacket);
                    byte[] bytes = new byte[receivePacket.getLength() ];
                    System.arraycopy(receiveByte, 0, bytes, 0, bytes.length);

                    PackageModel pModel = new PackageModel();
                    pModel.read(bytes);

                    if(handler != null){
                        Message msg = handler.obtainMessage(pModel.getPackageType(), pModel);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    if (e instanceof SocketException && e.getMessage().indexOf("close") != -1) {
                        e.printStackTrace();
                    } else {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void close() {
        if (socket != null) {
            _canReceive = false;
            canWrite = false;
            socket.close();
            socket.disconnect();
        }
    }

    /**
     * 发包(面向接口)
     *
     * @param pModel
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public void sendPackage(PackageModel pModel) throws UnsupportedEncodingException, JSONException {
        sendMsg(pModel.toBytes());
    }

    /**
     * 发包(Socket)
     *
     * @param msg
     */
    public synchronized void sendMsg(final byte[] msg) {
        if (socket != null) {
            try {
                final InetSocketAddress socketAddress = getDefaultUdpAddress();
                final DatagramPacket sendPacket = new DatagramPacket(msg, msg.length,
                        socketAddress);
                socket.send(sendPacket);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                System.out.println("发送失败");
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("发送失败");
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("发送失败");
            }
        }
    }
}
