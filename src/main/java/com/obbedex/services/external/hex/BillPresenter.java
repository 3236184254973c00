package com.obbedex.services.external.hex;

interface BillPresenter {
    void onCompleted();

    void onError(int i);

    void onProgress(int i);
}
