/*
 * Stand-in for the SDK's "acgse-plugin" (outside code): keyboard and mouse input and the ISV
 * settings; it records what it is given.
 */
package paasplugins.acgse;

import android.app.Application;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGISVProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeyboardMouseServerProtocol;

import paasplugins.StandInPlugin;

public class AcgsePluginApplication extends StandInPlugin implements CGISVProtocol, CGKeyboardMouseServerProtocol {

    @Override
    protected void registerServices(Application host) {
        CloudGameService.registerService(CGISVProtocol.class, this);
        CloudGameService.registerService(CGKeyboardMouseServerProtocol.class, this);
    }

    @Override
    public void setMouseSensitivity(float sensitivity) {
        record("isv.setMouseSensitivity", sensitivity);
    }

    @Override
    public boolean isMousePid(MotionEvent event) {
        return event.isFromSource(InputDevice.SOURCE_MOUSE);
    }

    @Override
    public void dispatchGenericMotionEventMouse(MotionEvent event) {
        record("mouse.motion", event.getAction());
    }

    @Override
    public void dispatchKeyEventKeyboard(KeyEvent event) {
        record("keyboard.key", event.getKeyCode());
    }

    @Override
    public void defaultTouchEventMouse(MotionEvent event) {
        record("mouse.touch", event.getAction());
    }
}
