/*
 * Holds one MIDI player for the menu tune. init records the music setting, probes for the MMAPI
 * Manager class, scans the supported content types for audio/midi, and only then builds, realizes
 * and prefetches a player from /menu_music.mid. close releases any players that are set, and media
 * errors are swallowed throughout.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * MIDI menu music. play and stop do nothing unless music was enabled, MIDI support was found and
 * the player was created.
 */
final class MusicPlayer 
{

    private static boolean musicEnabled;
    private static boolean midiSupported;

    private static Player midiPlayer;
    private static Player otherPlayer;

    static final void init(boolean enabled)
    {
        MusicPlayer.musicEnabled = enabled;
        try
        {
            // Class.forName throws where MMAPI is absent, so those devices never reach Manager and
            // keep midiSupported false.
            Class.forName("javax.microedition.media.Manager");
        }
        catch (ClassNotFoundException e)
        {
            return;
        }

        String[] supportedContentTypes;
        // A null protocol lists types for every protocol; the scan stops at an exact match.
        int length = (supportedContentTypes = Manager.getSupportedContentTypes(null)).length;
        while (--length >= 0)
        {
            if (supportedContentTypes[length].compareTo("audio/midi") == 0)
            {
                MusicPlayer.midiSupported = true;
                break;
            }
        }
        if (midiSupported)
        {
            try
            {
                MusicPlayer.midiPlayer = Manager.createPlayer(Assets.openStream("/menu_music.mid"), "audio/midi");
                MusicPlayer.midiPlayer.realize();
                // If createPlayer fails, midiPlayer stays null; a failure in realize or prefetch
                // leaves it assigned.
                MusicPlayer.midiPlayer.prefetch();
            }
            catch (Exception e)
            {
            }
        }
    }

    static final void close()
    {
        if (otherPlayer != null)
            otherPlayer.close();
        if (midiPlayer != null)
            midiPlayer.close();
    }

    static final void play()
    {
        if (musicEnabled && midiSupported && midiPlayer != null)
        {
            try
            {
                midiPlayer.start();
            }
            catch (MediaException e)
            {
            }
        }
    }

    static final void stop()
    {
        if (musicEnabled && midiSupported && midiPlayer != null)
        {
            try
            {
                midiPlayer.stop();
            }
            catch (MediaException e)
            {
            }
        }
    }
}
