// Stand-in for the Tencent captcha SDK (a vendor captcha service, not served by any registry): the answer of
// a captcha, as JSON (ret 0 with ticket and randstr when solved).
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject result);
}
