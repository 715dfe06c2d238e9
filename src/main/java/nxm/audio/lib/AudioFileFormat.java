package nxm.audio.lib;

/**
 * Holds the Type constants passed to AudioSystem.write.
 */
public class AudioFileFormat {

  /**
   * Nested inner class of AudioFileFormat that has the constants of the file
   * type enum.
   */
  public static final class Type {

    private static final int I_AIFC = 0;

    private static final int I_AIFF = 0;

    private static final int I_AU = 0;

    private static final int I_SND = 0;

    private static final int I_WAVE = 0;

    public static final Type AIFC = new Type(I_AIFC);

    public static final Type AIFF = new Type(I_AIFF);

    public static final Type AU = new Type(I_AU);

    public static final Type SND = new Type(I_SND);

    public static final Type WAVE = new Type(I_WAVE);

    private int type_;

    /**
     * Private, so the five constants declared above are the only Type instances.
     */
    private Type(int type) {
      type_ = type;
    }
  }

}
