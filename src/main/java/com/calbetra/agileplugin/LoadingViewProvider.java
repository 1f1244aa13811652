package com.calbetra.agileplugin;

/**
 * Supplies the view shown while a plugin installs; set with AgilePluginManager.setLoadingViewProvider.
 */
public interface LoadingViewProvider {
}
