/*
 * Process-wide singleton that returns the utsid from a provider plugged in at runtime, or an empty
 * string when none is set.
 */
package com.taobao.monitor.impl.data.utsid;

public class UtsidManager implements UtsidProvider {

    private static final UtsidManager instance = new UtsidManager();

    private UtsidProvider provider = null;

    private UtsidManager(){
    }

    public static UtsidManager getInstance(){
        return instance;
    }

    public void setProvider(UtsidProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getUtsid() {
        return provider!= null ? provider.getUtsid() : "";
    }
}
