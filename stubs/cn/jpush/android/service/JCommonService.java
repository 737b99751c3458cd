// Stand-in for JPush (JiGuang's push service, not served by any registry): the service
// the app declares for the SDK's long connection. No push server is reached, so it holds no connection.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
