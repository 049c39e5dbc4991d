package com.obnotia.dental;

import com.obnotia.dental.UpdateListener;

interface UpdaterApi {
    void addListener(UpdateListener listener);
    void removeListener(UpdateListener listener);
}
