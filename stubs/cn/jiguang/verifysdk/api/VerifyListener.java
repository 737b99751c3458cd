// Stand-in for JVerification (JiGuang's one-key carrier sign-in, a vendor service not served by any registry): the answer
// of a sign-in (code 6000 with the login token when it succeeded).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
