/*
 * Stand-in for the SDK's "joystick-plugin" (outside code): the on-screen gamepad and the physical
 * gamepad input; it records what it is given and keeps the player index and key data.
 */
package paasplugins.joystick;

import android.app.Application;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadServerProtocol;

import paasplugins.StandInPlugin;

public class JoystickPluginApplication extends StandInPlugin implements CGGamePadProtocol, CGGamePadServerProtocol {

    private Application host;
    private View gamePadView;
    private int playerIdx = -1;
    private String keyBoardData = "";

    @Override
    protected void registerServices(Application host) {
        this.host = host;
        CloudGameService.registerService(CGGamePadProtocol.class, this);
        CloudGameService.registerService(CGGamePadServerProtocol.class, this);
    }

    @Override
    public void setPlayerIdx(int playerIdx) {
        record("gamepad.setPlayerIdx", playerIdx);
        this.playerIdx = playerIdx;
    }

    @Override
    public void setKeyBoardData(String data) {
        record("gamepad.setKeyBoardData", data);
        keyBoardData = data == null ? "" : data;
    }

    @Override
    public String getKeyLayoutInfo() {
        return "{\"playerIdx\":" + playerIdx + ",\"keys\":\"" + keyBoardData + "\"}";
    }

    @Override
    public void reset() {
        record("gamepad.reset");
        playerIdx = -1;
    }

    @Override
    public View getGamePadView() {
        if (gamePadView == null) {
            gamePadView = new View(host);
        }
        return gamePadView;
    }

    @Override
    public void dispatchGenericMotionEventGP(MotionEvent event, int playerIndex, String hid) {
        record("gamepad.motion", event.getAction(), playerIndex, hid);
    }

    @Override
    public void dispatchKeyEventGP(KeyEvent event, int playerIndex, String hid) {
        record("gamepad.key", event.getKeyCode(), playerIndex, hid);
    }
}
