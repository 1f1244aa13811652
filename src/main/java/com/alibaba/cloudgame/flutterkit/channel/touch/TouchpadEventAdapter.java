/*
 * Turns touchpad records (action 0 down, 1 up, 2 move, each tagged with a caller id) into
 * multi-pointer Android MotionEvents and passes each to the controller manager's
 * defaultTouchEvent. onTouchpadEvent hands every record to handleTouch. handleTouch keeps
 * activeTouches as the list of fingers currently pressed, gives each new finger the smallest free
 * slot number as its sid, and then calls sendTouchEvent, which builds the event from the whole
 * list through buildMotionEvent. A down is added to the list before its event is sent, and an up
 * is sent before it is removed, so the acting finger is among the event's pointers.
 */
package com.alibaba.cloudgame.flutterkit.channel.touch;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.quatero.cloudgame.widget.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TouchpadEventAdapter {

    private final String tag = "CGTouchEventHandlerAdapter";
    /**
     * Pressed fingers ordered by sid, with sids ascending and distinct and no sid below its list
     * index. The entries are the caller's own down objects, held by reference, so their sid, x and
     * y are changed in place.
     */
    private final List<TouchpadModel> activeTouches = new ArrayList<>();

    private void handleTouch(TouchpadModel touchpadModel, boolean useMoveEvent) {
        LogUtil.logd(tag, "covertToMotionEvent, TouchpadModel:" + touchpadModel.toString());
        // Only a down whose sid is still -1 starts a new pointer; a down that already carries a
        // sid matches none of the branches below and is ignored.
        if (touchpadModel.sid == -1 && touchpadModel.action == 0) {

            // 找到可插入位置，如果找不到则插入到后面
            boolean isInsertInMiddle = false;
            int minUnusedIndex = 0;

            // The first index i whose stored sid is greater than i marks a gap. Example: sids [0,
            // 2] stop at i = 1, so the new finger goes to index 1 with sid 1, giving [0, 1, 2];
            // after finger 0 lifts from [0, 1], the list [1] takes the next finger at index 0 with
            // sid 0.
            for (int i = 0; i < activeTouches.size(); i++) {
                if (i < activeTouches.get(i).sid) {
                    // 找到最小的可插入位置
                    minUnusedIndex = i;
                    isInsertInMiddle = true;
                    break;
                }
            }

            if (isInsertInMiddle) {
                // 插入到可用位置
                activeTouches.add(minUnusedIndex, touchpadModel);
            } else {
                // 超过最多可输入手指数
                if (activeTouches.size() >= 5) {
                    return;
                }

                // 插入到末尾
                activeTouches.add(touchpadModel);
                minUnusedIndex = activeTouches.size() - 1;
            }

            // The sid becomes the MotionEvent pointer id, so a finger keeps the same pointer id
            // while other fingers come and go.
            touchpadModel.sid = minUnusedIndex;
            sendTouchEvent(touchpadModel);

        } else if (touchpadModel.action == 2) {
            boolean isFind = false;

            if (!useMoveEvent) {
                return;
            }

            if (activeTouches.size() > 5) {
                return;
            }

            // A move is matched by id, and its action and coordinates are copied into the stored
            // entry because buildMotionEvent reads positions only from activeTouches; a move for
            // an unknown id sends nothing.
            for (int i = 0; i < activeTouches.size(); i++) {
                TouchpadModel tm = activeTouches.get(i);
                if (touchpadModel.id == tm.id) {
                    tm.action = touchpadModel.action;
                    tm.x = touchpadModel.x;
                    tm.y = touchpadModel.y;
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                return;
            }

            // Passing the incoming record is enough, because buildMotionEvent takes only its
            // action and id.
            sendTouchEvent(touchpadModel);

        } else if (touchpadModel.action == 1) {
            int upSid = -1;
            // There is no break, so if several entries share the id, the last one is lifted.
            for (int i = 0; i < activeTouches.size(); i++) {
                TouchpadModel tm = activeTouches.get(i);
                if (touchpadModel.id == tm.id) {
                    upSid = i;
                }
            }

            // Sending before removal keeps the lifting finger in the pointer arrays and lets a
            // final lift see a size of 1, so it maps to ACTION_UP.
            if (upSid != -1) {
                sendTouchEvent(touchpadModel);
                activeTouches.remove(upSid);
            }

            // 清理标记
            touchpadModel.sid = -1;
        }
    }

    /**
     * Builds one event that holds every active finger and locates the acting finger by id; returns
     * null when the list is empty.
     */
    private MotionEvent buildMotionEvent(TouchpadModel touchpadModel) {

        if (activeTouches.size() == 0) {
            LogUtil.loge(tag, "getMultiPointEvent, mActionDownList ");
            return null;
        }

        // Both times are read now, so each event reports a down time equal to its own event time.
        final long firstTimeStamp = SystemClock.uptimeMillis();
        final long timestamp = SystemClock.uptimeMillis();

        int action;
        // The list size already counts the acting finger, so a size of 1 means it is alone: 0
        // gives DOWN or POINTER_DOWN, 1 gives UP or POINTER_UP, 2 gives MOVE, and any other code
        // passes through raw.
        switch (touchpadModel.action) {
            case 0:
                if (activeTouches.size() > 1) {
                    action = MotionEvent.ACTION_POINTER_DOWN;
                } else {
                    action = MotionEvent.ACTION_DOWN;
                }
                break;
            case 1:
                if (activeTouches.size() > 1) {
                    action = MotionEvent.ACTION_POINTER_UP;
                } else {
                    action = MotionEvent.ACTION_UP;
                }
                break;
            case 2:
                // TODO 多次操作的是move事件
                if (activeTouches.size() > 1) {
                    action = MotionEvent.ACTION_MOVE;
                } else {
                    action = MotionEvent.ACTION_MOVE;
                }
                break;
            default:
                action = touchpadModel.action;
                break;
        }

        // 构造Pointer
        MotionEvent.PointerProperties[] pArray = new MotionEvent.PointerProperties[activeTouches.size()];
        MotionEvent.PointerCoords[] pCoordArray = new MotionEvent.PointerCoords[activeTouches.size()];
        final int pArraySize = pArray.length;
        int pointerIndex = 0;
        for (int index = 0; index < pArraySize; index++) {
            final TouchpadModel item = activeTouches.get(index);
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            coords.pressure = 1.0F;
            coords.x = item.x;
            coords.y = item.y;
            pCoordArray[index] = coords;
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            properties.id = item.sid;
            properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
            pArray[index] = properties;

            // pointerIndex is the acting finger's array position, which can differ from its sid;
            // it stays 0 if no id matches.
            if (item.id == touchpadModel.id) {
                pointerIndex = index;
            }

        }

        if (action == MotionEvent.ACTION_UP) {
            return MotionEvent.obtain(firstTimeStamp, timestamp, action, activeTouches.size(),
                    pArray, pCoordArray, 0, 0, 1.0f, 1.0f, 0,
                    0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        } else if (action != MotionEvent.ACTION_MOVE) {
            // Puts the acting pointer's array index into the action's index bits. Example: a
            // second finger at index 1 going down gives ACTION_POINTER_DOWN (5) + (1 << 8) = 261.
            action += (pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        }

        return MotionEvent.obtain(firstTimeStamp, timestamp, action, activeTouches.size(),
                pArray, pCoordArray, 0, 0, 1.0f, 1.0f, 0,
                0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private void sendTouchEvent(TouchpadModel touchpadModel) {
        // 发送
        LogUtil.logd(tag, "sendTouchEvent:" + touchpadModel.toString());
        MotionEvent motionEvent = buildMotionEvent(touchpadModel);
        if (motionEvent != null) {
            LogUtil.logd(tag, "sendTouchEvent, motionEvent:" + motionEvent.toString());
            ACGGamePaaSService.getControllerManager().defaultTouchEvent(motionEvent);
        } else {
            LogUtil.loge(tag, "get MotionEvent failed, MotionEvent is null");
        }
    }

    /**
     * Null records are logged and dropped, and move handling is switched on for every call.
     */
    public void onTouchpadEvent(TouchpadModel touchpadModel) {
        if (touchpadModel == null) {
            LogUtil.loge(tag, "error, model is null");
            return;
        }

        boolean useMoveEvent = true;

        handleTouch(touchpadModel, useMoveEvent);

    }
}
