/*
 * Tracks one remote client: its user id, the UDP address it is reached at, a connected flag, and
 * the time its last heartbeat was recorded. This class never changes these values by itself, so
 * callers must refresh the heartbeat time and the flag.
 */
package com.zallatia.chuangforagent.UdpForStocktake;

import com.zallatia.chuangforagent.Common.DateTimeHelper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;

/**
 * Client node
 */
public class ClientModel {

    /**
     * User id
     */
    private String _userID;
    public String getUserID(){
        return _userID;
    }
    public void setUserID(String value){
        _userID=value;
    }

    /**
     * Last heartbeat time
     */
    private Date _lastHeartbeatTime= DateTimeHelper.getDateTime();
    /**
     * A new instance starts with the value of DateTimeHelper.getDateTime() taken at construction,
     * so this getter never returns null unless a caller sets null.
     */
    public Date getLastHeartbeatTime(){
        return _lastHeartbeatTime;
    }
    public void setLastHeartbeatTime(Date value){
        _lastHeartbeatTime=value;
    }
    public void setLastHeartbeatTimeNow(){
        _lastHeartbeatTime=DateTimeHelper.getDateTime();
    }

    /**
     * Client UDP address
     */
    private InetSocketAddress _udpAddress;
    public InetSocketAddress getUdpAddress(){
        return _udpAddress;
    }
    /**
     * Builds a new InetSocketAddress on each call, so the address and the port are always replaced
     * together.
     */
    public void setUdpAddress(InetAddress address,int port){
        _udpAddress=new InetSocketAddress(address,port);
    }

    /**
     * Is connect
     */
    public boolean _isConnect=false;
    public boolean getIsConnect(){
        return _isConnect;
    }
    public void setIsConnect(boolean value){
        _isConnect=value;
    }

}
