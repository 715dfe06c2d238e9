package nxm.audio.test.junit.lib;

import javax.sound.sampled.SourceDataLine;

import nxm.audio.lib.hwplayer;
import nxm.sys.test.junit.NMTestCase;

/** hwplayer on the first mixer: lines take the bytes played, and closeAll closes every line added. */
public class hwplayerTest extends NMTestCase {

  public hwplayerTest(String name) { super(name); }

  public void testPlayAndCloseAll() {
    hwplayer hw = new hwplayer();
    hw.open();
    SourceDataLine l0 = hw.addChannel(0);
    SourceDataLine l1 = hw.addChannel(1, 4000);
    assertTrue(l0.isOpen() && l1.isOpen());
    // 1000 bytes to channel 1 at 2 bytes per 16-bit frame are 500 frames.
    hw.play(new byte[1000], 1000, 1);
    assertEquals("16-bit frames written", 500, l1.getLongFramePosition());
    hw.closeAll();
    // After closeAll, both added channels report off.
    assertTrue(hw.getOff(0));
    assertTrue(hw.getOff(1));
  }
}
