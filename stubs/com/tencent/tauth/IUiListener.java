// Stand-in for the QQ connect SDK (QQ sign-in and sharing, a vendor service not served by any registry): the answer
// of a sign-in or share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
