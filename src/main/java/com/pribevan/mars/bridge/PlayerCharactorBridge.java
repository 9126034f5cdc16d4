/*
 * Reads and writes the current player character through PlayerCharactor. Callers pass (id, name,
 * server), and this class reorders them into the (server, id, name) order PlayerCharactor takes.
 * The static Callback receives the result of setting data; its default method only logs an error,
 * so a receiver has to override it.
 */
package com.pribevan.mars.bridge;

import com.pribevan.mars.core.common.utils.UjLog;

import pribevan.marssdk.player.PlayerCharactor;

/**
 * Eager singleton that forwards character queries and updates to PlayerCharactor.
 */
public class PlayerCharactorBridge {
    private static final PlayerCharactorBridge instance = new PlayerCharactorBridge();
    private PlayerCharactorBridge() {
    }

    public static PlayerCharactorBridge getInstance() {
        return instance;
    }

    public static ICallbackEvent Callback = null;

    public boolean IsSet() {
        return PlayerCharactor.getInstance().isInit();
    }
    public String GetCharacterId() {
        return PlayerCharactor.getInstance().getCharacterId();
    }
    public String GetCharacterName() {
        return PlayerCharactor.getInstance().getCharacterName();
    }

    public String GetServerId() {
        return PlayerCharactor.getInstance().getCharacterServerId();
    }

    /**
     * Returns PlayerCharactor.setData's code unchanged; the fourth argument is always null here.
     */
    public int setCharacterData(String characterId, String name, String serverId) {
        return PlayerCharactor.getInstance().setData(serverId, characterId, name, null);
    }

    /**
     * Maps to PlayerCharactor.isChanged with the same three values, in its (server, id, name) order.
     */
    public boolean isNewCharacter(String characterId, String name, String serverId) {
        return PlayerCharactor.getInstance().isChanged(serverId, characterId, name);
    }
    /**
     * The default body logs an error rather than failing, so an unimplemented receiver shows up
     * only in the log.
     */
    public interface ICallbackEvent{
        default void doEventPlayerCharacterDataSetResult(int resultCode, String[] args){
            UjLog.LogErr("[Interface not implement exception] PlayerCharactorBridge.ICallbackEvent.doEventPlayerCharacterDataSetResult");
        }
    }
}
