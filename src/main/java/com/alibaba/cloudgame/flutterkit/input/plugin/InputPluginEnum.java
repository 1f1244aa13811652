package com.alibaba.cloudgame.flutterkit.input.plugin;

/**
 * Keys of the input panels. Plugin_Edit is the text panel; Plugin_None targets no panel, only the
 * host.
 */
public enum InputPluginEnum {
    Plugin_None,
    Plugin_Edit
}
