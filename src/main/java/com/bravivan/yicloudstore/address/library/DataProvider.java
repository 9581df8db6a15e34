package com.bravivan.yicloudstore.address.library;

import com.bravivan.yicloudstore.address.model.ModelArea;

import java.util.List;

/**
 * Results for the given level and parent id arrive through receiver.send.
 */
public interface DataProvider {
    void provideData(int level, int parentId, DataReceiver receiver);

    interface DataReceiver {
        void send(List<ModelArea> modelAreaList);
    }
}
