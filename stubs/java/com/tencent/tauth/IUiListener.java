// Stand-in for the QQ SDK's result listener for share and sign-in calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
