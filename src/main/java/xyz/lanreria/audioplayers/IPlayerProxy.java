/*
 * The player operations that the notification controls need from a player.
 */
package xyz.lanreria.audioplayers;

public interface IPlayerProxy {
    String getPlayerId();

    void playerPause();

    void playerStart();

    boolean isActuallyPlaying();
}
