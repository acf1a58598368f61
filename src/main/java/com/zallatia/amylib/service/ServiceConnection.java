package com.zallatia.amylib.service;

import android.app.Service;
import android.content.ComponentName;
import android.os.IBinder;

/*
    Service绑定接口,使用方法为:
     实现本接口
     使用本接口定义ServiceConnection对象
     在OnStart中调用ServiceUtils.bindService进行服务绑定
     在OnStop中调用ServiceUtils.unbindService进行绑定解除
 */
public interface ServiceConnection<T extends Service> extends android.content.ServiceConnection {

    @Override
    default void onServiceConnected(ComponentName name, IBinder service) {
        // Binders that are not a ServiceBinder, such as one from another process, never reach the
        // typed callback below. The cast to T is unchecked.
        if (service instanceof ServiceBinder){
            onServiceConnected(name, (T)((ServiceBinder)service).getService());
        }
    }

    void onServiceConnected(ComponentName name,  T service);

    @Override
    default void onServiceDisconnected(ComponentName name) {

    }
}
