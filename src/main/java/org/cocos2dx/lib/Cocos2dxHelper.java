package org.cocos2dx.lib;

public class Cocos2dxHelper {

    /**
     * Hands a JSON command to the native game.
     */
    public static void SendCmdToNativa(String json) {
        NativeGame.receiveCmd(json);
    }
}
