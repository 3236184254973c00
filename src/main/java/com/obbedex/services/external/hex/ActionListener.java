package com.obbedex.services.external.hex;

interface ActionListener {
    void onCompleted();

    void onError(int i);

    void onProgress(int i);
}
