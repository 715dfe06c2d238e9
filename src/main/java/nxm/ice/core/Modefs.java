package nxm.ice.core;

/** Mode numbers of the modems: item indexes of the cores' S:MOD and S:FEC lists. */
public interface Modefs {
  /**
   * The values are list item indexes; numbers not named here are list items with no constant.
   */
  int MOD_NONE=0, MOD_CW=1, MOD_AM=2, MOD_FM=3, MOD_FSK=4, MOD_4FSK=5, MOD_16PSK=13,
      MOD_16APSK=14, MOD_256APSK=18, MOD_256CQAM=22, MOD_8QAM=23;
  int FEC_NONE=0, FEC_REP1=1, FEC_REP3=3, FEC_HAM74=4, FEC_HAM84=5, FEC_V27=11, FEC_V29=19, FEC_V39=27,
      FEC_TCM=29, FEC_DTCM23=31;
}
