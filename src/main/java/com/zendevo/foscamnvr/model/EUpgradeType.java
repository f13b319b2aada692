/*
 * NVR or IPC upgrade target, mapped to int code 1 or 2 by getValue.
 */
package com.zendevo.foscamnvr.model;

public enum EUpgradeType {
    NVR_UPGRADE(1), IPC_UPGRADE(2);
    private int _type;

    EUpgradeType(int type) {
        this._type = type;
    }

    public int getValue() {
        return this._type;
    }
}
