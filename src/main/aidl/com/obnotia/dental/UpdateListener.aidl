package com.obnotia.dental;

interface UpdateListener {
    void handleUpdated();
}
