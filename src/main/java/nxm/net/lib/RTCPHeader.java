/*
 * Classifies a received datagram as RTCP or not by the unsigned value of its second byte, which
 * tells the caller whether to parse it. It also reads the packet's length field from a fixed
 * offset. The byte-offset constants are chained, so each field starts where the previous one ends.
 */
package nxm.net.lib;

import nxm.sys.inc.InternalUseOnly;
import nxm.sys.inc.ProvisionalUseOnly;
import nxm.sys.lib.Convert;

@InternalUseOnly @SuppressWarnings("SuspiciousNameCombination")
public class RTCPHeader {

    static final byte VPRC_BYTE    = 0;
    static final byte PT_BYTE      = VPRC_BYTE + 1;
    static final byte LGTHH_BYTE   = PT_BYTE + 1;
    static final byte LGTHL_BYTE   = LGTHH_BYTE + 1;
    private static final byte SSRC_BYTE          = LGTHL_BYTE + 1;
    /**
     * SSRC_BYTE is 4, so this is 8 and the next two are 12 and 16; each of these fields is four
     * bytes wide.
     */
    static final byte NTPTSH_BYTE  = SSRC_BYTE + 4;
    static final byte NTPTSL_BYTE  = NTPTSH_BYTE + 4;
    static final byte TS_BYTE      = NTPTSL_BYTE + 4;

    private String invalidMessage = null;  // null means valid

    @ProvisionalUseOnly("API could change")  public static final int PAYLOADTYPE_AUDIO_MULAW        = 0;
    @ProvisionalUseOnly("API could change")  public static final int PAYLOADTYPE_AUDIO_LINEAR       = 96;
    @ProvisionalUseOnly("API could change")  public static final int PAYLOADTYPE_AUDIO_SPEEX        = 101;
    @ProvisionalUseOnly("API could change")  public static final int PAYLOADTYPE_RAW                = 97;
    @ProvisionalUseOnly("API could change")  public static final int PAYLOADTYPE_SPECTRA          = 98;

    // Masks
    private static final int RC_MASK               = 0x1f;
    private static final int P_MASK                = 0x20;
    private static final int VERSION_MASK          = 0xC0;
    //  payload type mask
    private static final int PT_MASK               = 0x7f;
    private static final int LOWER_BYTE_MASK       = 0xff;
    static int               MAX_SEQUENCE_VAL      = 65535;  // 16 bits
    /**
     * 65535 * 0.7 is 45874.5, which the cast truncates to 45874.
     */
    static int               MAX_AHEAD_SEQUENCE_NUM     = (int) (MAX_SEQUENCE_VAL * 0.7);

    private static final int NOT_AVAILABLE = -1;

    @InternalUseOnly public static final int BYTES_PER_WORD = 4;

    private int rc          = 0;
    private int padding     = 0;
    private int version     = 0;
    private int payload     = 0;
    private int length      = NOT_AVAILABLE;    // length || xlen_bytes
    private int xtype       = 0;
    private int xlenBytes   = 0;
    private int headerLen   = 0;
    private int timeStamp   = 0;
    private int ssrc        = 0;

    static final int  RTCP_STOP_PARSE_RETURN_CODE     = 0;
    static final int  RTCP_DO_PARSERETURN_CODE        = 1;
    static final int  RTCP_NOT_VALID_RETURN_CODE         = 2;

    private RTCPHeader() {
    }

    /**
     * Returns stop when the type byte is in 194..210 and RTCP is ignored, or when a callback is
     * given but the byte is not 200 or 201. Returns parse when a callback is given and the byte is
     * 200 or 201. Every other case returns not-valid, including an in-range byte with no callback.
     */
    public static int isRtcpPacket(byte[] buf, boolean ignore_rtcp, DatagramData.RTCPCallBack rtcpCB) {
        // if the buffer holds an rtcp packet
        if (((buf[PT_BYTE] & 0xFF) >= 194) && ((buf[PT_BYTE] & 0xFF) <= 210)) {
            if (ignore_rtcp) {
                return RTCP_STOP_PARSE_RETURN_CODE;
            }
            if ( rtcpCB != null) {
                if (((buf[PT_BYTE] & 0xFF) == 200) || ((buf[PT_BYTE] & 0xFF) == 201)) {
                    return RTCP_DO_PARSERETURN_CODE;
                }
                return RTCP_STOP_PARSE_RETURN_CODE;

            }
        }
        return RTCP_NOT_VALID_RETURN_CODE;
    }

    @SuppressWarnings("WeakerAccess")
    public static int parseLength(byte[] rtpBuf, int offset) {
        // LGTHH_BYTE is 2, so the unpack starts two bytes past offset; offset 12 reads from index
        // 14.
        return Convert.unpackI(rtpBuf, offset + LGTHH_BYTE, (byte)'I');
    }
}
