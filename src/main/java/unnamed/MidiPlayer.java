/*
 * Loads one MIDI resource into an MMAPI Player, realizing and prefetching it up front, and offers
 * start and stop that report success as a boolean. Any failure while building leaves the player
 * null, after which start and stop just return false.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {
   private Player midiPlayer;
   public boolean loop;

   public MidiPlayer(String path, boolean loop) {
      try {
         this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
         this.midiPlayer.realize();
         this.midiPlayer.prefetch();
         this.loop = loop;
         if (loop) {
            // A loop count of -1 repeats playback indefinitely.
            this.midiPlayer.setLoopCount(-1);
         } else {
            this.midiPlayer.setLoopCount(1);
         }

      } catch (Exception e) {
      }
   }

   public boolean start() {
      if (this.midiPlayer == null) {
         return false;
      } else {
         try {
            this.midiPlayer.start();
            return true;
         } catch (Exception e) {
            return false;
         }
      }
   }

   public boolean stop() {
      if (this.midiPlayer == null) {
         return false;
      } else {
         try {
            this.midiPlayer.stop();
         } catch (Exception e) {
            return false;
         }

         // Rewinding after the stop makes the next start play from the beginning.
         this.seekTo(0L);
         return true;
      }
   }

   public void seekTo(long time) {
      try {
         // 100 and 0 are Player.UNREALIZED and Player.CLOSED, states where the media time is not
         // set; errors are ignored.
         if (this.midiPlayer.getState() != 100 && this.midiPlayer.getState() != 0) {
            this.midiPlayer.setMediaTime(time);
         }
      } catch (Exception e) {
      }
   }
}
