/*
 * Upgrade-check states, each carrying a fixed int code 1–3 returned by getValues.
 */
package com.zendevo.foscamnvr.model;

public enum EUpgradeStatue {
    NO_GET_UPGRADE(1), IS_UPGRADE(2), NO_UPGRADE(3);
    private int _type = 0;

    EUpgradeStatue(int type) {
        _type = type;
    }

    public int getValues() {
        return this._type;
    }
}
