/*
 * Holds the game's sound effects and music tracks and plays them on request from menus, screens
 * and gameplay. A lazily created shared instance loads up to 70 effect slots and one music track,
 * each depending on a preference flag. Each asset is read from a bundled resource, written to
 * storage as an mp3 and reopened from there through libGDX. The play methods pick a slot and a
 * volume, and all volumes are scaled down whenever AudioPlayer is initialized. setTrack decides
 * whether the track is only resumed or its music is reloaded, and the alt and ambient players
 * share the flags altPlaying and musicPaused.
 */
package app.game;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.Gdx;

public class UiManager {
    /**
     * Created on the first getInstance call; each later call returns this same object.
     */
    private static UiManager instance;

    private Music music;
    private Music altMusic;
    public Music ambientMusic;
    /**
     * Shared by playAltMusic and playAmbientMusic, so while either has started, the other will not
     * start until pauseAltMusic or setTrack clears it.
     */
    boolean altPlaying;
    /**
     * Set only by pauseAltMusic and cleared by play and reset calls; it keeps pauseAltMusic from
     * pausing twice.
     */
    private boolean musicPaused;
    public boolean muted;
    public boolean disposed = false;

    /**
     * Slot i holds the sound loaded from resource "sound/" + i; a slot stays null when sounds are
     * off or its file failed to load.
     */
    public Sound[] sounds = new Sound[70];

    /**
     * Starts at -2 rather than -1, so the first setTrack(-1) counts as a change and loads music
     * file 0.
     */
    private int currentTrack = -2;

    /**
     * loadMusic sets this back to -1 on each reload.
     */
    public int trackIndex = -1;

    private static float defaultVolume() {
        // Gives 1.0 when there is no initialized AudioPlayer and 0.4 when there is one, the same
        // factor scaleVolume applies.
        return AudioPlayer.getInstance() == null || !AudioPlayer.getInstance().isInitialized() ? 1.f : 0.4f;
    }

    /**
     * Created lazily on the first call, which also runs the constructor's sound and music loading.
     */
    public static UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }

        return instance;
    }

    private static float scaleVolume(float volume) {
        // Example: a requested 0.7 becomes 0.28 while AudioPlayer is initialized and stays 0.7
        // otherwise.
        if (AudioPlayer.getInstance() != null && AudioPlayer.getInstance().isInitialized()) {
            volume *= 0.4f;
        }
        return volume;
    }

    public final void playAltMusic() {
        if (disposed) {
            return;
        }

        try {
            // The altPlaying check keeps a second call from restarting a track that is already
            // playing.
            if (altMusic != null && !altPlaying) {
                // Track 69 plays at the default volume and every other track plays at a scaled
                // 0.6.
                altMusic.setVolume(currentTrack == 69 ? defaultVolume() : scaleVolume(0.6f));
                altMusic.setLooping(true);
                altMusic.play();
                altPlaying = true;
                musicPaused = false;
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public UiManager() {
        // Flag 0 decides sound effects and flag 1 decides music. At this point currentTrack is -2,
        // which loadMusic maps to no file, so no music plays until setTrack is called.
        loadSounds(Preferences.getInstance().isFlagSet(0));
        loadMusic(Preferences.getInstance().isFlagSet(1));
    }

    public final void playSound16() {
        if (!disposed)
            playSound(sounds[16]);
    }

    public final void playSound0() {
        if (!disposed)
            playSound(sounds[0]);
    }

    public final void playSound12() {
        if (!disposed)
            playSound(sounds[12]);
    }

    public final void playSound2() {
        if (!disposed)
            playSound(sounds[2]);
    }

    public final void playQuietSound67() {
        if (!disposed)
            playSoundWithVolume(sounds[67], 0.2f);
    }

    public final void playSound37() {
        // Skipped while Game.isStopped() returns true.
        if (!disposed && !Game.isStopped())
            playSound(sounds[37]);
    }

    public final void stopSound36() {
        if (disposed) {
            return;
        }

        try {
            Sound sound = sounds[36];
            if (sound != null) {
                sound.stop();
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void stopSound13() {
        if (disposed) {
            return;
        }

        try {
            Sound sound = sounds[13];
            if (sound != null) {
                sound.stop();
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void restartSound1() {
        if (disposed) {
            return;
        }

        try {
            // Slots 1 and 5 are both stopped before slot 1 plays, so the two sounds of the pair
            // never overlap; restartSound5 mirrors this.
            if (sounds[1] != null) {
                sounds[1].stop();
            }
            if (sounds[5] != null) {
                sounds[5].stop();
            }
            playSound(sounds[1]);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void restartSound5() {
        if (disposed) {
            return;
        }

        try {
            if (sounds[1] != null) {
                sounds[1].stop();
            }
            if (sounds[5] != null) {
                sounds[5].stop();
            }
            playSound(sounds[5]);
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void playSound18() {
        if (!disposed)
            playSound(sounds[18]);
    }

    public final void playSound19() {
        if (!disposed)
            playSound(sounds[19]);
    }

    public final void playSound7() {
        if (!disposed)
            playSound(sounds[7]);
    }

    @SuppressWarnings("UnusedParameters")
    public final void playIntro(float duration) {
        if (disposed)
            return;
        getInstance().stopSound13();
        // Slot 64 replaces slot 3 while the current unit has an active target. The duration
        // argument is not read.
        playSoundWithVolume(Unit.current().activeTarget != null ? sounds[64] : sounds[3], 0.7f);
    }

    public final void setTrack(int trackId) {
        try {
            if (disposed) {
                return;
            }

            // The same id resumes the loaded music and clears both music flags. A different id
            // goes through loadMusic, which disposes the old music and plays the new one.
            final boolean changedTrack = currentTrack != trackId;
            currentTrack = trackId;
            if (!changedTrack) {
                playMusic();
                musicPaused = false;
                altPlaying = false;
            } else {
                // The music flag is passed back in, so a reload keeps the user's music setting.
                loadMusic(Preferences.getInstance().isFlagSet(1));
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * type2 is not read.
     */
    public final void playSoundForType(int type2, int targetType, boolean loop) {
        Sound sound;

        if (disposed)
            return;

        // the sound slot depends only on the target type
        switch (targetType) {
            // Example: target types 10, 15 and 21 all give slot 50, while a type with no case,
            // such as 1, falls to slot 8.
            case 0:
                sound = sounds[26];
                break;
            case 2:
                sound = sounds[34];
                break;
            case 3:
                sound = sounds[35];
                break;
            case 4:
                sound = sounds[43];
                break;
            case 5:
                sound = sounds[29];
                break;
            case 6:
                sound = sounds[23];
                break;
            case 8:
            case 39:
                sound = sounds[41];
                break;
            case 9:
                sound = sounds[4];
                break;
            case 10:
            case 15:
            case 21:
            case 40:
            case 41:
            case 46:
            case 47:
            case 48:
                sound = sounds[50];
                break;
            case 11:
                sound = sounds[42];
                break;
            case 12:
                sound = sounds[44];
                break;
            case 14:
                sound = sounds[46];
                break;
            case 17:
                sound = sounds[45];
                break;
            case 18:
                sound = sounds[47];
                break;
            case 20:
                sound = sounds[48];
                break;
            case 22:
                sound = sounds[49];
                break;
            case 23:
                sound = sounds[52];
                break;
            case 31:
            case 34:
                sound = sounds[32];
                break;
            case 32:
            case 35:
            case 36:
                sound = sounds[31];
                break;
            case 33:
                sound = sounds[33];
                break;
            case 37:
                sound = sounds[57];
                break;
            case 38:
                sound = sounds[58];
                break;
            case 42:
                sound = sounds[24];
                break;
            case 43:
                sound = sounds[60];
                break;
            case 44:
                sound = sounds[59];
                break;
            case 45:
                sound = sounds[28];
                break;
            case 49:
                sound = sounds[51];
                break;
            case 55:
                sound = sounds[54];
                break;
            case 57:
                sound = sounds[55];
                break;
            case 58:
            case 87:
                sound = sounds[61];
                break;
            case 59:
                sound = sounds[56];
                break;
            case 71:
                sound = sounds[27];
                break;
            default:
                sound = sounds[8];
                break;
        }

        // A null slot returns here, before the play call.
        if (sound == null) {
            return;
        }
        try {
            // With loop set, the sound plays once at the default volume; without it, it plays at a
            // scaled 0.3.
            if (loop) {
                playSound(sound);
            } else {
                playSoundWithVolume(sound, 0.3f);
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /**
     * Plays this sound at the default volume. A null slot is ignored, and failures are
     * logged rather than thrown.
     */
    public void playSound(Sound sound) {
        if (sound == null)
            return;
        try {
            // The volume is 1.0 or 0.4, depending on AudioPlayer as set out in defaultVolume.
            sound.play(defaultVolume());
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public void playSoundWithVolume(Sound sound, float volume) {
        if (sound == null)
            return;
        try {
            // Example: a request of 0.2 plays at 0.08 when AudioPlayer is initialized.
            sound.play(scaleVolume(volume));
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void setMuted(boolean is) {
        // Only the field is stored; no playback state changes here.
        this.muted = is;
    }

    public final void reset() {
        try {
            // Cleared first so that pauseAltMusic, whose guard checks this flag, actually pauses
            // the alt track.
            musicPaused = false;
            // Stops each sound but leaves it in its slot, unlike disposeSounds, which nulls the
            // slots.
            for (int sndIndex = 0; sndIndex < sounds.length; sndIndex++) {
                Sound audioStream = sounds[sndIndex];
                if (audioStream != null) {
                    audioStream.stop();
                }
            }
            // Each of the three music players is paused, not disposed, so a later play call can
            // resume it.
            pauseMusic();
            pauseAltMusic();
            pauseAmbientMusic();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void playQuietSound13(float maxDuration) {
        if (!disposed) {
            // The maxDuration argument is not read.
            playSoundWithVolume(sounds[13], 0.2f);
        }
    }

    public final void loadSounds(boolean enable) {
        try {
            // The flag is saved before any loading, so the setting persists even if loading fails.
            Preferences.getInstance().setFlag(0, enable);
            // Old sounds are disposed first, so a reload replaces every slot. When sounds are
            // turned off, all slots stay null and each play method finds nothing to play.
            disposeSounds();
            if (!enable) {
                return;
            }

            for (int i = 0; i < sounds.length; i++) {
                try {
                    // Each slot takes a round trip: the bytes from resource "sound/i" are saved as
                    // sound<i>.mp3 in storage, and libGDX then opens that file.
                    byte[] data = Util.readBytes(Util.getResource("sound/" + i).read());
                    Storage.save("sound" + i, data, "mp3");
                    sounds[i] = Gdx.audio.newSound(Util.openFile(Storage.directory + "sound" + i + ".mp3"));
                } catch (Exception e) {
                    // a sound that fails to load is left empty
                }
            }
            // The stored files are cleared only after the loop has opened every slot.
            Storage.clear("sound");
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void pauseMusic() {
        // Unlike the play methods, this does not check disposed.
        if (music != null) {
            music.pause();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public final void playQuietSound20(float passedLap) {
        // The passedLap argument is not read, and the volume is fixed at 0.5 before scaling.
        if (!disposed)
            playSoundWithVolume(sounds[20], 0.5f);
    }

    public final void loadMusic(boolean enable) {
        try {
            Preferences.getInstance().setFlag(1, enable);
            // Music is disposed before the track is mapped, so a track without music leaves
            // nothing playing.
            trackIndex = -1;
            disposeMusic();
            if (enable) {
                int filename = -1;
                // Maps the current track id to a music file number. Example: tracks 16 to 19 share
                // file 29, and track -1 uses file 0.
                switch (currentTrack) {
                    case -1:
                        filename = 0;
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        filename = 29;
                        break;
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                        filename = 31;
                        break;
                    case 53:
                    case 67:
                        filename = 32;
                        break;
                    case 54:
                        filename = 33;
                        break;
                    case 55:
                        filename = 14;
                        break;
                    case 56:
                        filename = 30;
                        break;
                    case 57:
                    case 75:
                    case 82:
                    case 83:
                        filename = 9;
                        break;
                    case 59:
                        filename = 12;
                        break;
                    case 60:
                    case 66:
                        filename = 10;
                        break;
                    case 61:
                    case 79:
                    case 87:
                        filename = 17;
                        break;
                    case 62:
                    case 63:
                        filename = 5;
                        break;
                    case 64:
                    case 74:
                    case 77:
                        filename = 4;
                        break;
                    case 65:
                    case 76:
                        filename = 7;
                        break;
                    case 68:
                        filename = 8;
                        break;
                    case 69:
                        filename = 6;
                        break;
                    case 70:
                    case 72:
                        filename = 19;
                        break;
                    case 71:
                    case 84:
                        filename = 18;
                        break;
                    case 73:
                    case 88:
                        filename = 15;
                        break;
                    case 78:
                        filename = 16;
                        break;
                    case 80:
                    case 81:
                        filename = 13;
                        break;
                    case 85:
                        filename = 1;
                        break;
                    case 86:
                        filename = 34;
                        break;
                    default:
                        // tracks without music
                        return;
                }

                // Music that does not ship stays silent.
                if (filename >= 0 && Util.getResource("music/" + filename).exists()) {
                    byte[] data = Util.readBytes(Util.getResource("music/" + filename).read());
                    Storage.save("music" + filename, data, "mp3");
                    music = Gdx.audio.newMusic(Util.openFile(Storage.directory + "music" + filename + ".mp3"));
                }
                Storage.clear("music");

                // A new track starts at once; if no music was loaded, playMusic does nothing.
                playMusic();
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void pauseAltMusic() {
        // Skips the pause when musicPaused is already set, and otherwise marks alt music as paused
        // and no longer playing.
        if (altMusic != null && !musicPaused) {
            altMusic.pause();
            altPlaying = false;
            musicPaused = true;
        }
    }

    public final void playOutro(float passedLap) {
        if (disposed) {
            return;
        }

        getInstance().stopSound13();
        // This mirrors playIntro but falls back to slot 17 instead of slot 3.
        playSoundWithVolume(Unit.current().activeTarget != null ? sounds[64] : sounds[17], 0.7f);
    }

    public final void playSoundSafe(boolean semaphored) {
        if (disposed || Game.isStopped()) {
            return;
        }

        // Slot 36 is always stopped first, so semaphored set to true only silences it, while false
        // restarts it from the beginning.
        this.stopSound36();

        if (!semaphored)
            playSound(sounds[36]);
    }

    public final void pauseAmbientMusic() {
        if (ambientMusic != null) {
            ambientMusic.pause();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public final void playSound40(float passedLap) {
        if (disposed) {
            return;
        }

        // Slot 38 is stopped so that it does not overlap slot 40.
        Sound shsnd = sounds[38];
        if (shsnd != null) {
            shsnd.stop();
        }

        // passedLap is used as the requested volume and then scaled.
        playSoundWithVolume(sounds[40], passedLap);
    }

    void disposeSounds() {
        try {
            for (int i = 0; i < sounds.length; i++) {
                if (sounds[i] != null) {
                    // Each slot is nulled after dispose, so a second call or a play call skips it.
                    sounds[i].dispose();
                    sounds[i] = null;
                }
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void playSound38(float b) {
        if (!disposed)
            playSoundWithVolume(sounds[38], b);
    }

    void disposeMusic() {
        try {
            if (music != null) {
                music.dispose();
                music = null;
            }
            if (altMusic != null) {
                altMusic.dispose();
                altMusic = null;
            }
            // The ambient track is disposed here too, so a music reload also drops any ambient
            // music.
            disposeAmbientMusic();
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void playSound39(float b) {
        // b is the requested volume before scaling.
        if (!disposed)
            playSoundWithVolume(sounds[39], b);
    }

    public void disposeAmbientMusic() {
        try {
            if (ambientMusic != null) {
                ambientMusic.dispose();
                ambientMusic = null;
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void playMusic() {
        if (disposed) {
            return;
        }

        try {
            if (music != null) {
                // Plays at a scaled 0.7. The alt and ambient flags are not touched, so this can
                // run alongside those players.
                music.setVolume(scaleVolume(0.7f));
                music.setLooping(true);
                music.play();
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    public final void playAmbientMusic() {
        if (disposed) {
            return;
        }

        try {
            // The same altPlaying guard as playAltMusic, so only one of the two starts.
            if (ambientMusic != null && !altPlaying) {
                ambientMusic.setVolume(defaultVolume());
                ambientMusic.setLooping(true);
                ambientMusic.play();
                altPlaying = true;
                musicPaused = false;
            }
        } catch (Exception e) {
            Util.logError(e);
        }
    }

    /** Asks libGDX for a new frame (needed when continuous rendering is off). */
    public final void requestRepaint() {
        com.badlogic.gdx.Gdx.graphics.requestRendering();
    }

    public final void refresh() {
        // Has no logic of its own and only requests a repaint.
        requestRepaint();
    }

    /** Menu input gives the same click sound as the other menus. */
    public final void onMenuInput() {
        playSound16();
    }

    /** A menu or map opening plays the opening sound of the pair 1 and 5. */
    public final void onMapOpened() {
        // Plays slot 1 and cuts off slot 5 if it is still playing.
        restartSound1();
    }

    public final void onMenuSwitched() {
        // Gives the same sound as onMapOpened.
        restartSound1();
    }

    /** A menu, map or screen closing plays the closing sound of the pair 1 and 5. */
    public final void onMapClosed() {
        restartSound5();
    }

    public final void onMenuClosed() {
        // Each closing hook in this group plays slot 5 through restartSound5.
        restartSound5();
    }

    public final void onMenuClosing() {
        restartSound5();
    }

    public final void onScreenClosed() {
        restartSound5();
    }

    /** Stops every sound still playing before a dialog opens; music goes on. */
    public final void dismissAll() {
        // Unlike reset, this leaves music and musicPaused alone and returns early once the manager
        // is disposed.
        if (disposed) {
            return;
        }
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] != null) {
                sounds[i].stop();
            }
        }
    }

    /** The same as setTrack: screens call it after each paint with the track they play. */
    public final void flush(int trackId) {
        // Calling this with an unchanged id only resumes the music, so repeating it after each
        // paint does not reload files.
        setTrack(trackId);
    }
}
