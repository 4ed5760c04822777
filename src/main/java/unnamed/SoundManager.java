/*
 * prepare builds a MIDI player from the bundled music resource, takes it through realize and
 * prefetch, sets it to loop without end and applies the volume; play then starts it. The volume
 * must be set before prepare to take effect. play does nothing when prepare never ran or when
 * createPlayer failed, because player stays null in both cases.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Plays the game's music in a loop. */
public final class SoundManager {

    private static SoundManager instance = new SoundManager();
    /**
     * The level handed to VolumeControl, from 0 to 100; only prepare reads it.
     */
    int volume = 100;
    Player player;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        return instance;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void prepare() {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sounds/music.mid"), "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of -1 repeats the music until the player is stopped.
            player.setLoopCount(-1);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            // When the player offers no VolumeControl, its default level is kept.
            if (control != null)
                control.setLevel(volume);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (player == null)
            return;
        try {
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
