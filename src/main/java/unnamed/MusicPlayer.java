/*
 * Plays looping background music and one-shot sound cues through a single shared instance. Each
 * public entry first calls load(), which reads the saved settings only once, and each setter
 * writes all three settings back. The music is one looping Player held in music; every sound cue
 * gets its own Player, which playerUpdate closes when it ends or fails. musicIndex keeps the last
 * requested track even while music is off, so switching music back on starts that track.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music and sound cues (EnvironmentController.MUSIC_NAMES / MOOD_NAMES by index), played
 * from jar resources /snd/name.mid and /snd/name.wav; a missing resource plays nothing. The music
 * and sound switches and the volume are kept in the record "htbbAmNhac".
 */
public final class MusicPlayer implements PlayerListener {
   public static final MusicPlayer instance = new MusicPlayer();

   public boolean musicOn = true;
   public boolean sfxOn = true;
   /** 0..100. */
   public int volume = 50;

   /**
    * With this guard, later calls do not read the record again and overwrite settings changed
    * during the session.
    */
   private boolean loaded;
   private Player music;
   private int musicIndex = -1;

   /** Reads the saved settings once. */
   public void load() {
      if (loaded) return;
      loaded = true;
      byte[] data = SaveStorage.readRecord("htbbAmNhac");
      // A record shorter than three bytes is ignored and the defaults stay.
      if (data != null && data.length >= 3) {
         musicOn = data[0] != 0;
         sfxOn = data[1] != 0;
         volume = data[2];
      }
   }

   private void save() {
      try {
         // Record layout: music flag, sound flag, volume. A failed write is ignored, so the change
         // still holds for this session.
         SaveStorage.writeRecord("htbbAmNhac", new byte[] {(byte) (musicOn ? 1 : 0), (byte) (sfxOn ? 1 : 0), (byte) volume});
      } catch (Exception e) {
      }
   }

   public void setMusicOn(boolean on) {
      load();
      musicOn = on;
      save();
      if (!on) stopMusic();
      else if (musicIndex >= 0) {
         // musicIndex is cleared first so that playMusic opens the remembered track again instead
         // of treating it as already playing.
         int index = musicIndex;
         musicIndex = -1;
         playMusic(index);
      }
   }

   public void setSfxOn(boolean on) {
      load();
      sfxOn = on;
      save();
   }

   public void setVolume(int v) {
      load();
      volume = v < 0 ? 0 : (v > 100 ? 100 : v);
      save();
      applyVolume(music);
   }

   /** Plays music index in a loop; the same index keeps playing. */
   public void playMusic(int index) {
      load();
      // Asking again for the track that is already playing does nothing, so repeated calls never
      // restart it.
      if (index == musicIndex && music != null) return;
      stopMusic();
      // The index is stored before the checks, so a track asked for while music is off can start
      // later in setMusicOn.
      musicIndex = index;
      if (!musicOn || index < 0 || index >= EnvironmentController.MUSIC_NAMES.length) return;
      music = open("/snd/" + EnvironmentController.MUSIC_NAMES[index] + ".mid", "audio/midi");
      if (music == null) return;
      try {
         music.setLoopCount(-1);
         music.start();
      } catch (Throwable t) {
         stopMusic();
      }
   }

   public void playSound(int index) {
      load();
      if (!sfxOn || index < 0 || index >= EnvironmentController.MOOD_NAMES.length) return;
      Player p = open("/snd/" + EnvironmentController.MOOD_NAMES[index] + ".wav", "audio/x-wav");
      if (p == null) return;
      try {
         p.addPlayerListener(this);
         p.start();
      } catch (Throwable t) {
         p.close();
      }
   }

   /** Frees a sound once it has played. */
   public void playerUpdate(Player p, String event, Object data) {
      // The music player is left open, since only sound cues are closed when they end.
      if (p != music && (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event))) p.close();
   }

   private void stopMusic() {
      if (music != null) {
         try {
            music.close();
         } catch (Throwable t) {
         }
         music = null;
      }
   }

   private Player open(String path, String type) {
      InputStream in = getClass().getResourceAsStream(path);
      // A missing resource gives null, and the caller then plays nothing.
      if (in == null) return null;
      Player p = null;
      try {
         p = Manager.createPlayer(in, type);
         p.realize();
         applyVolume(p);
         return p;
      } catch (Throwable t) {
         // On any failure the half-built player and the stream are closed and null is returned.
         if (p != null) p.close();
         try {
            in.close();
         } catch (Throwable e) {
         }
         return null;
      }
   }

   private void applyVolume(Player p) {
      if (p == null) return;
      try {
         VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
         // The 0..100 volume matches the level range of VolumeControl; a player without that
         // control keeps its own level.
         if (vc != null) vc.setLevel(volume);
      } catch (Throwable t) {
      }
   }
}
