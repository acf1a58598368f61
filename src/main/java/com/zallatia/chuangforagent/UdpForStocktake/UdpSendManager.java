/*
 * Queues PackageModels and sends them in order on one background thread through a shared
 * UdpManager, so callers never block on the socket itself.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;

public class UdpSendManager extends Thread {
    private UdpManager udpManager;
    private Queue<PackageModel> sendModelQuene = new LinkedList<>();

    public UdpSendManager(UdpManager udpManager) {
        this.udpManager = udpManager;
    }

    /**
     * Notifies only when the queue was empty, because run() waits only after it has drained the
     * queue. While run() is sending it holds this monitor, so this call blocks until that batch is
     * done.
     */
    public synchronized void sendPackage(PackageModel pModel){
        if (sendModelQuene.size() == 0) {
            notify();
        }
        sendModelQuene.offer(pModel);
    }

    public void waitSend(){
        //等待发送
        // A sender that close() has stopped leaves what it had not sent: nothing is waited for then.
        while (sendModelQuene.size() != 0 && isAlive()) {
            SystemClock.sleep(50);
        }
    }

    @Override
    public void run() {
        // The monitor is held for the whole loop, and wait() releases it so sendPackage can
        // enqueue. The loop ends only when canWrite is found false after a wake-up.
        synchronized (this) {
            while (udpManager != null && udpManager.canWrite) {
                while (sendModelQuene.size() > 0) {
                    // Taken off the queue only once sent, so waitSend returns after the socket has it.
                    PackageModel packageModel = sendModelQuene.peek();
                    if (udpManager != null) {
                        try {
                            udpManager.sendPackage(packageModel);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    sendModelQuene.poll();
                }
                try {
                    wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
