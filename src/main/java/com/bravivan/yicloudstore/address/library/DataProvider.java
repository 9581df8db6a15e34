package com.bravivan.yicloudstore.address.library;

import com.bravivan.yicloudstore.address.model.ModelArea;

import java.util.List;

/**
 * Results for the given id and tier arrive through receiver.send.
 */
public interface DataProvider {
    void provideData(int id, int tier, DataReceiver receiver);

    interface DataReceiver {
        void send(List<ModelArea> modelAreaList);
    }
}
