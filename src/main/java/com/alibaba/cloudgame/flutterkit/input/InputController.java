/*
 * Operations an input dialog exposes: routing command strings to a plugin, replacing the edited
 * text, reading the shared input state and closing.
 */
package com.alibaba.cloudgame.flutterkit.input;

import com.alibaba.cloudgame.flutterkit.input.model.InputState;
import com.alibaba.cloudgame.flutterkit.input.plugin.InputPluginEnum;

import java.util.List;

public interface InputController {

    void onPluginCommands(InputPluginEnum targetPlugin, List<String> commands);

    void setInputText(String text);

    InputState getInputState();

    void dismissInput();

}
