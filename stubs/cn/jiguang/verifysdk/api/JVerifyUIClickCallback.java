// Stand-in for JVerification (JiGuang's one-key carrier sign-in, a vendor service not served by any registry): a click on
// a view the app adds to the sign-in page.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
