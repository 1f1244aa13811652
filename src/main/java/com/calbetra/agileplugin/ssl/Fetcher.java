package com.calbetra.agileplugin.ssl;

/**
 * Gives a backup host to retry a request on when the first host fails.
 */
public interface Fetcher {
    String backupHost(String host);
}
