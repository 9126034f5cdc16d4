package com.pribevan.mars.platform;

/**
 * Xiaomi counterpart, registered under id 12. It has no sign-in of its own, so DoInitialize and
 * DoLogin always return false.
 */
public class XiaomiPlatform extends BasePlatform {

    public XiaomiPlatform() {
        super(12);
    }

    @Override
    protected boolean DoInitialize(Object[] obj) {
        return false;
    }

    @Override
    protected boolean DoLogin(Object[] obj) {
        return false;
    }
}
