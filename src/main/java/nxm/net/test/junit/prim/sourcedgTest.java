package nxm.net.test.junit.prim;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import nxm.net.lib.RTPHeader;
import nxm.net.lib.dgnetsend;
import nxm.net.prim.sourcedg;
import nxm.sys.lib.Args;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.ICEPacket;
import nxm.sys.lib.Message;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Time;
import nxm.sys.prim.plot;
import nxm.sys.test.junit.NMTestCase;

public class sourcedgTest extends NMTestCase {

	private static String OS = System.getProperty("os.name").toLowerCase(); 
	private static boolean isWindows() { return (OS.indexOf("win") >= 0); }
	
	private static final String XDELTA_RESTART     = "xdeltarestart";
	private static final String XSTART_RESTART     = "xstartrestart";
	private static final int RTP_HEADER_SSRCID     = 1234;
	private static final int RTP_HEADER_CSRC0ID    = 9876;
	private static final String INET_ADDR          = "127.0.0.1";
	private static final int PORT                  = 9001;
	private static boolean openPlotAfterTest       = false;
	
	/**
	 * These files are shared by every case and reopened each time; the builders read them in
	 * order, one frame per read.
	 */
	private DataFile df = new DataFile(this.getMidasContext(), "nxm.net.test.test_outoforder.tmp");
	private DataFile dfFrameSizeChange = new DataFile(this.getMidasContext(), "nxm.net.test.test_framesizerestart.tmp");
	private byte[][] buffers;
	private sourcedg sdg;
	
	public sourcedgTest(String name) {
		this(name, null);
	}
	
	public sourcedgTest(String name, Midas midas) {
		super(name, midas);
		Shell.runCommand(this.getMidas(), "path add net");
	}
	

	/**
	 * Tests the window drop/allow old packets functionality of sourcedg
	 * for streams that use the packetsize pattern and those that do not.
	 */
	public void testDroppingOldPackets() {
		// These tests need a local UDP port and real time, so they are skipped under a Gradle
		// build.
		if (Shell.isGradleBuild()) {return;}
		
		//{{"USEBLUETCTIMELINE=true"}} forces the port timeline to be BLUE rather than BLACK.
		
		String filename = "testFileDrop.tmp{USEBLUETCTIMELINE=true, aux=ram}";
		
		readIcePacketDropOld(false, filename);
		executePlot(filename);
		
		readIcePacketDropOld(true, filename);
		executePlot(filename);
	}
	
	public void testReadIcePacketOutOfOrder() {
		if (Shell.isGradleBuild()) {return;}
		//{{"USEBLUETCTIMELINE=true"}} forces the port timeline to be BLUE rather than BLACK.
		
		//Run through a series of swaps and drops with packetsizepatternswitched on and off
		String filename = "testfilethree.tmp{USEBLUETCTIMELINE=true, aux=ram}";
		for(int i = 0; i <= 1; ++i) {
			readIcePacketOutOfOrderThreePackets(21, (i == 0?false:true), filename, false);
			readIcePacketOutOfOrderThreePackets(23, (i == 0?false:true), filename, false);
			readIcePacketOutOfOrderThreePackets(6, (i == 0?false:true), filename, true);
			readIcePacketOutOfOrderThreePackets(7, (i == 0?false:true), filename, true);
			readIcePacketOutOfOrderThreePackets(8, (i == 0?false:true), filename, true);
		}
		executePlot(filename);
		
		filename = "testfilefour.tmp{USEBLUETCTIMELINE=true, aux=ram}";
		int[] framesizes = new int[]{512, 640, 256, 640};
		readIcePacketsSwapAndDrop(1, 0, true, 5, 20, framesizes, filename, 1);
		executePlot(filename);
		
		readIcePacketsSwapAndDrop(1, 0, true, 10000000, 1000000, framesizes, filename, 0);
		executePlot(filename);
		
		//Run through a series of swaps and drops with packetsizepatternswitched on and off
		filename = "testfilesingle.tmp{USEBLUETCTIMELINE=true, aux=ram}";
		readIcePacketOutOfOrderSinglePacketPerFrame(-1, true, filename, false);
		readIcePacketOutOfOrderSinglePacketPerFrame(-1, false, filename, false);
		for(int i = 0; i <= 1; ++i) {
			readIcePacketOutOfOrderSinglePacketPerFrame(5, (i == 0?false:true), filename, false);
			readIcePacketOutOfOrderSinglePacketPerFrame(9, (i == 0?false:true), filename, false);
			readIcePacketOutOfOrderSinglePacketPerFrame(6, (i == 0?false:true), filename, true);
		}
		executePlot(filename);
	}
	
	public void testReadIcePacketWithRestart() {
		//{{"USEBLUETCTIMELINE=true"}} forces the port timeline to be BLUE rather than BLACK.
		if (Shell.isGradleBuild()) {return;}
		
		String filename = "testFileRestart.tmp{USEBLUETCTIMELINE=true, aux=ram}";
		readIcePacketRestart(false, filename, XDELTA_RESTART);
		executePlot(filename);
		
		readIcePacketRestart(true, filename, XDELTA_RESTART);
		executePlot(filename);
		
		readIcePacketRestart(true, filename, XSTART_RESTART);
		executePlot(filename);
		
		readIcePacketRestart(false, filename, XSTART_RESTART);
		executePlot(filename);
		
		readIcePacketFrameSize(true, filename);
		executePlot(filename);
		
		readIcePacketFrameSize(false, filename);
		executePlot(filename);
		
		readIcePacketYDeltaRestart(true, filename, false);
		executePlot(filename);
		
		readIcePacketYDeltaRestart(false, filename, false);
		executePlot(filename);
		
		readIcePacketYDeltaRestart(true, filename, true);
		executePlot(filename);
		
		readIcePacketYDeltaRestart(false, filename, true);
		executePlot(filename);
	}
	
	public void testStreamRestart() {
		//{{"USEBLUETCTIMELINE=true"}} forces the port timeline to be BLUE rather than BLACK.
		if (Shell.isGradleBuild()) {return;}
		
		String filename = "testStreamRestart.tmp{USEBLUETCTIMELINE=true, aux=ram}";
		readStreamRestart(true, filename);
		readStreamRestart(false, filename);
		executePlot(filename);
		
		readStreamRestartTimecode(true, filename);
		readStreamRestartTimecode(false, filename);
		executePlot(filename);
		
		readStreamRestartResetSequenceNumber(true, filename);
		readStreamRestartResetSequenceNumber(false, filename);
		executePlot(filename);
		
		readStreamRestartOutOfOrderPackets(true, filename);
	}
	
	public void testWrapConditions() {
		if (Shell.isGradleBuild()) {return;}
		//{{"USEBLUETCTIMELINE=true"}} forces the port timeline to be BLUE rather than BLACK.
		
		String filename = "testfilefour.tmp{USEBLUETCTIMELINE=true, aux=ram}";
		int[] framesizes = new int[]{512, 640, 256, 640};
		readIcePacketsSwapAndDrop(65534, 0, true, 10000000, 1000000, framesizes, filename, 0);
		executePlot(filename);
	}
	
	/**
	 * Constructs test data for unit testing.
	 */
	private byte[][] createFrameChange(int seq_start, int[] tcCycle, int seq_start_final, int[] tcCycle_final, int num_packets_to_frame_change) { 
		int seq = seq_start;
		int timestamp = 0;
		int idx = 0;
		DataFile df = this.df;
		df.xferLength = 1;
		Data data = df.getDataBuffer(df.xferLength);
		int inc = 10;
		// The initial capacity is ten frames' worth of packets; the loop grows the array one slot
		// at a time when more frames are read.
		byte[][] b = new byte[tcCycle.length*inc][];
		int wIdx     = 0;
		int iceIdx   = 0;
		long count   = 0;
		int packets_counted = 0;
		
		while(df.read(data) > 0) {
			int dataIndex = 0;
			for(int i = 0; i < tcCycle.length; i++) {
				ICEPacket pkt = null;
				if(i == 0) {
					++packets_counted;
					// The ICE count is masked to an unsigned 32-bit range so a long run wraps to 0
					// the way the header field does.
					count = (count + 1) & 0xffffffffL;
					pkt = formICEPacket(iceIdx++, count, df, 0);
				}
				timestamp += tcCycle[idx];
				byte[] buf = formBufToSend(pkt, dataIndex, seq, timestamp, data, tcCycle[idx]);
				// RTP sequence numbers are 16 bits, so they wrap from 65535 back to 0;
				// testWrapConditions starts at 65534 to cross this point.
				seq = (seq + 1) & 0xffff;
				dataIndex += (tcCycle[idx]*this.df.getBPA());
				++idx;
				// idx walks the packet-size cycle, so each frame is split into tcCycle.length
				// packets in the same order, e.g. 512, 896 and 640 elements.
				idx = (idx == tcCycle.length)?0:idx;
				if(b.length <= wIdx) {
					 byte[][] bx = new byte[b.length+1][];
					 System.arraycopy(b, 0, bx, 0, b.length);
					 b = bx;
				}
				b[wIdx++] = buf;
			}
			// After the given number of frames, generation continues from dfFrameSizeChange with a
			// new cycle and sequence start, which simulates a sender that changes its frame size
			// mid-stream.
			if(packets_counted == num_packets_to_frame_change) {
				// The local df is swapped, but dataIndex below still uses this.df's BPA, so both
				// files must share the same bytes per element.
				df = dfFrameSizeChange;
				df.xferLength = 1;
				tcCycle = tcCycle_final;
				seq = seq_start_final;
				iceIdx = 0;
				count = 0;
			}
		}
		return b;
	}
	
	/**
	 * Constructs test data for unit testing.
	 */
	private byte[][] createRestartData(String type) { //RestartType == XDELTA_RESTART, or XSTART_RESTART,
		int seq = 100;
		int timestamp = 0;
		final int[] tcCyc = {512, 896, 640};
		int idx = 0;
		df.xferLength = 1;
		Data data = df.getDataBuffer(df.xferLength);
		int inc = 10;
		byte[][] b = new byte[tcCyc.length*inc][];
		int wIdx     = 0;
		int iceIdx   = 0;
		long count   = 0;
		int packets_counted = 0;
		// Only the field selected by type is carried into the user data; the other keeps its
		// placeholder value and is never sent.
		double xDelta = Double.MIN_VALUE, xStart = Double.MIN_VALUE;
		int restartTypeCode = -1;
		if(type.equalsIgnoreCase(XDELTA_RESTART)) {
			xDelta      = df.getXDelta();
			restartTypeCode = 0;
		} else {
			xStart = df.getXStart();
			restartTypeCode = 1;
		}
		
		while(df.read(data) > 0) {
			int dataIndex = 0;
			for(int i = 0; i < tcCyc.length; i++) {
				ICEPacket pkt = null;
				if(i == 0) {
					++packets_counted;
					count = (count + 1) & 0xffffffffL;
					pkt = formICEPacket(iceIdx++, count, df, 0);
					// From the fourth frame on, the chosen value is 2 higher, which exceeds the
					// tolerance of 1 set in readIcePacketRestart and should cause a restart.
					if(packets_counted == 4) {
						xDelta += 2;
						xStart += 2;
					}
					if(restartTypeCode == 0) {
						pkt.setUserData(xDelta, restartTypeCode);
					} else {
						pkt.setUserData(xStart, restartTypeCode);
					}
				}
				timestamp += tcCyc[idx];
				byte[] buf = formBufToSend(pkt, dataIndex, seq, timestamp, data, tcCyc[idx]);
				seq = (seq + 1) & 0xffff;
				dataIndex += (tcCyc[idx]*df.getBPA());
				++idx;
				idx = (idx == tcCyc.length)?0:idx;
				// There is no growth check here, so the file must hold at most ten frames or this
				// write goes past the array.
				b[wIdx++] = buf;
			}
		}
		return b;
	}
	
	/**
	 * Constructs test data for unit testing.
	 */
	private byte[][] createTestDataPackets(int seq_start, int iceStart, int[] tcCycle) { 
		int seq = seq_start;
		int timestamp = 0;
		int idx = 0;
		df.xferLength = 1;
		Data data = df.getDataBuffer(df.xferLength);
		int inc = 10;
		byte[][] b = new byte[tcCycle.length*inc][];
		int wIdx     = 0;
		int iceIdx   = 0;
		int count    = iceStart;
		
		while(df.read(data) > 0) {
			int dataIndex = 0;
			for(int i = 0; i < tcCycle.length; i++) {
				ICEPacket pkt = null;
				if(i == 0) {
					// The count is masked to 31 bits, so it stays a non-negative int.
					count = (count + 1) & 0x7fffffff;
					pkt = formICEPacket(iceIdx++, count, df, 0);
				}
				timestamp += tcCycle[idx];
				byte[] buf = formBufToSend(pkt, dataIndex, seq, timestamp, data, tcCycle[idx]);
				seq = (seq + 1) & 0xffff;
				dataIndex += (tcCycle[idx]*df.getBPA());
				++idx;
				idx = (idx == tcCycle.length)?0:idx;
				b[wIdx++] = buf;
			}
		}
		return b;
	}
	
	/**
	 * Constructs test data for unit testing.
	 */
	private byte[][] createTestDataStreamRestart(boolean timecode_restart) {
		int seq = 100;
		int timestamp = 0;
		int[] tcCyc = {512, 896, 640};
		int idx = 0;
		DataFile df = this.df;
		df.xferLength = 1;
		Data data = df.getDataBuffer(df.xferLength);
		int inc = 10, iceIdx = 0; 
		byte[][] b = new byte[tcCyc.length*inc][];
		int wIdx = 0;
		int seqReset = 900;
		int[] tcCyc_switch = {512, 512};
		long count = 0;
		int packets_counted = 0;
		while(true) {
			if(df.read(data) > 0) {
				int dataIndex = 0;
				Time t_last = null;
				for(int i = 0; i < tcCyc.length; i++) {
					ICEPacket pkt = null;
					if(i == 0) {
						++packets_counted;
						if (i == 0) {
							// iceIdx is advanced here and again in formICEPacket, so the time
							// index jumps by two per frame; the timecode is then overwritten from
							// t_last.
							t_last = df.getTimeAt(iceIdx++, new Time());
							double tcSec = t_last.getWSec();
							double tcNsc = t_last.getFSec();
							// From the fourth frame on, the whole seconds move back by 1000 so the
							// receiver sees a jump in timecode.
							if(timecode_restart && packets_counted >= 4) {
								tcSec -= 1000;
							}
							count = (count + 1) & 0xffffffffL;
							pkt = formICEPacket(iceIdx++, count, df, 0);
							pkt.setTC(0, 0, 0, tcSec, tcNsc);
						}						
					}
					timestamp += tcCyc[idx];
					byte[] buf = formBufToSend(pkt, dataIndex, seq, timestamp, data, tcCyc[idx]);
					seq = (seq + 1) & 0xffff;
					dataIndex += (tcCyc[idx]*this.df.getBPA());
					++idx;
					idx = (idx == tcCyc.length)?0:idx;
					if(b.length <= wIdx) {
						 byte[][] bx = new byte[b.length+1][];
						 System.arraycopy(b, 0, bx, 0, b.length);
						 b = bx;
					}
					b[wIdx++] = buf;
				}
				//if not a change in time code, switch to a new file with new packet size
				if(!timecode_restart && packets_counted == 4) {
					count = 0;
					seq = seqReset;
					df = this.dfFrameSizeChange; 
					df.xferLength = 1;
					idx = 0; 
					tcCyc = tcCyc_switch;
					iceIdx = 0;
				}
			} else {
				return b;
			}
		}
	}
	
	/**
	 * Constructs test data for unit testing.
	 */
	private byte[][] createTestDataStreamRestartSeq() {
		int seq = 100;
		int timestamp = 0;
		final int[] tcCyc = {512, 896, 640};
		int idx = 0;
		df.xferLength = 1;
		Data data = df.getDataBuffer(df.xferLength);
		int inc = 10; 
		byte[][] b = new byte[tcCyc.length*inc][];
		int wIdx = 0;
		int seqReset = 1;
		int count = 0;
		int iceIdx = 0;
		int packets_counted = 0;
		while(true) {
			if(df.read(data) > 0) {
				int dataIndex = 0;
				for(int i = 0; i < tcCyc.length; i++) {
					ICEPacket pkt = null;
					if(i == 0) {
						++packets_counted;
						// The count is masked to 16 bits here, unlike the 32-bit masks used by the
						// other builders.
						count = (count + 1) & 0xffff;
						pkt = formICEPacket(iceIdx++, count, df, 0);	
					}
					timestamp += tcCyc[idx];
					byte[] buf = formBufToSend(pkt, dataIndex, seq, timestamp, data, tcCyc[idx]);
					seq = (seq + 1) & 0xffff;
					dataIndex += (tcCyc[idx]*df.getBPA());
					++idx;
					idx = (idx == tcCyc.length)?0:idx;
					if(b.length <= wIdx) {
						 byte[][] bx = new byte[b.length+1][];
						 System.arraycopy(b, 0, bx, 0, b.length);
						 b = bx;
					}
					b[wIdx++] = buf;
				}
				//Switch to a new sequence at packet 4
				if(packets_counted == 4) {
					seq = seqReset;
				}
			} else {
				return b;
			}
		}
	}
	
	/**
	 * Constructs test data for unit testing.
	 */
	private byte[][] createTestDataThreePacketsPerFrame(int seq_start, int iceStart) { 
		int seq = seq_start;
		int timestamp = 0;
		final int[] tcCyc = {512, 896, 640};
		int idx = 0;
		df.xferLength = 1;
		Data data = df.getDataBuffer(df.xferLength);
		int inc = 10;
		byte[][] b = new byte[tcCyc.length*inc][];
		int wIdx     = 0;
		int iceIdx   = 0;
		int count    = iceStart;
		
		while(df.read(data) > 0) {
			int dataIndex = 0;
			for(int i = 0; i < tcCyc.length; i++) {
				ICEPacket pkt = null;
				if(i == 0) {
					count = (count + 1) & 0x7fffffff;
					pkt = formICEPacket(iceIdx++, count, df, 0);
				}
				timestamp += tcCyc[idx];
				byte[] buf = formBufToSend(pkt, dataIndex, seq, timestamp, data, tcCyc[idx]);
				seq = (seq + 1) & 0xffff;
				dataIndex += (tcCyc[idx]*df.getBPA());
				++idx;
				idx = (idx == tcCyc.length)?0:idx;
				b[wIdx++] = buf;
			}
		}
		return b;
	}
	
	/**
	 * Constructs test data for unit testing.
	 */
	private byte[][] createTestDataYdelta(boolean swapFirstAndLast) {
		int seq = 100;
		int timestamp = 0;
		final int[] tcCyc = {512, 512};
		int idx = 0;
		dfFrameSizeChange.xferLength = 1;
		Data data = dfFrameSizeChange.getDataBuffer(dfFrameSizeChange.xferLength);
		int inc = 10;
		byte[][] b = new byte[tcCyc.length*inc][];
		int wIdx     = 0;
		int iceIdx   = 0;
		long iceCount   = 0;
		
		double tolerance = 0.0;
		int ydelta_offset = 1;
		
		while(true) { 
			
			// From the fifth frame on, each frame's timecode is shifted by a further 0.0005 s
			// (0.0005, 0.001, ...), which is more than the 0.0004 tolerance set in
			// readIcePacketYDeltaRestart.
			if(iceCount >= 4) {
				tolerance = 0.0005 * ydelta_offset++;
			}
			
			if(dfFrameSizeChange.read(data) > 0) {
				int dataIndex = 0;
				for(int i = 0; i < tcCyc.length; i++) {
					ICEPacket pkt = null;
					if(i == 0) {
						iceCount = (iceCount + 1) & 0xffffffffL;
						pkt = formICEPacket(iceIdx++, iceCount, dfFrameSizeChange, tolerance);
					}
					timestamp += tcCyc[idx];
					byte[] buf = formBufToSend(pkt, dataIndex, seq, timestamp, data, tcCyc[idx]);
					seq = (seq + 1) & 0xffff;
					// The step uses df's BPA while reading dfFrameSizeChange, so both files must
					// share the same bytes per element.
					dataIndex += (tcCyc[idx]*df.getBPA());
					++idx;
					idx = (idx == tcCyc.length)?0:idx;
					b[wIdx++] = buf;
				}
			} else {
				//Swap the first and third buffers so that one of the buffers will have an error
				if(swapFirstAndLast) {
					byte[] b1 = b[0]; 
					b[0] = b[2];
					b[2] = b1;
				}
				return b;
			}
		}
	}
	
	/**
	 * Construct a buffer to send to the SourceDg (or in any destination socket), with a given
	 * data buffer, an ICE Packet, sequence number and timestamp, as well as the count of
	 * samples to include in the data portion of the buffer.
	 */
	private byte[] formBufToSend(ICEPacket pkt, int dataIndex, int seq, int timestamp, Data data, int pkt_byte_displacement) {
		// An ICE header is only prepended when a packet is given; the 64-byte offset tells
		// setRTPHeader where the payload begins after it.
		int iceOffset  = ((pkt != null )?64:0);
		byte[] headbuf = (pkt != null )?pkt.buf:null;
		byte[] rts_buf = new byte[32768];
		int header_len = new dgnetsend().setRTPHeader(rts_buf, headbuf, iceOffset, (byte)16, null, 0,
				(byte)18, (short)98, RTP_HEADER_SSRCID, seq, timestamp, RTP_HEADER_CSRC0ID);
		// The payload holds pkt_byte_displacement elements of df's BPA bytes each, so with BPA 2 a
		// 512-element packet carries 1024 bytes after the header.
		byte[] buf     = new byte[header_len + (pkt_byte_displacement*df.getBPA())];
		System.arraycopy(rts_buf, 0, buf, 0, header_len);
		// This copies from data.buf at dataIndex, so the running dataIndex in the callers must
		// stay inside the frame read from the file.
		System.arraycopy(data.buf, dataIndex, buf, header_len, (pkt_byte_displacement*df.getBPA()));
		return buf;
	}
	
	/**
	 * Forms an ICE Packet to include an ICE Packet header in the data sent to
	 * the source dg.
	 */
	private ICEPacket formICEPacket(int timeAtIndex, long count, DataFile df, double tolerance) {
		Time t = df.getTimeAt(timeAtIndex, new Time());
		// A nonzero tolerance moves the timecode away from the file's own time, which is how the
		// YDELTA restart data is built.
		t.addSec(tolerance);
		ICEPacket pkt = new ICEPacket(df.getFormat(), df.getFrameSize(), 0);
		pkt.setTC(0, 0, 0, t.getWSec(), t.getFSec());
		pkt.setBPA(df.getBPA());
		pkt.setFormat(df.getFormat());
		// Slot 0 holds XDELTA and slot 1 holds XSTART; createRestartData later overwrites one of
		// these slots.
		pkt.setUserData(df.getXDelta(), 0);
		pkt.setUserData(df.getXStart(), 1);
		pkt.setCount(count);
		return pkt;
	}
	
	/**
	 * Use a separate thread to send data to the sourcedg socket (optionally skipping one specific packet).
	 * This is best used for individual packets that have their tcyc included in
	 * the ICEHeader.  This thread will send buf[i] at a time.
	 * @param packetToDrop
	 * @param dropPackets
	 * @param sleep_secs
	 * @return
	 */
	private Thread getDataSocketThread(final int packetToDrop, final boolean dropPackets, final double sleep_secs) {
		return new Thread(new Runnable() {
			public void run() { 
				try {
					DatagramSocket datagramSocket = new DatagramSocket();
					for(int i = 0; i < buffers.length; ++i) {
						DatagramPacket p = new DatagramPacket(buffers[i], buffers[i].length, InetAddress.getByName(INET_ADDR), sourcedgTest.PORT);
						if(dropPackets) {
							// Only the packet at index packetToDrop is skipped; a negative index
							// never matches, so every packet is sent.
							if(i != packetToDrop) {
								datagramSocket.send(p);
							}
						} else {
							datagramSocket.send(p);
						}
						
						// On Windows the sender pauses between packets, which gives the receiver
						// time to keep up.
						if(isWindows()) {
							Time.sleep(0.1);
						}
					}
					// The final sleep lets sourcedg drain what it has received before it is told
					// to exit.
					Time.sleep(sleep_secs);
					sdg.processMessage(new Message("EXITNET", 0, null));
					// The state is forced to 9 after EXITNET; the test loop waits only for this
					// thread, not for sourcedg itself.
					sdg.state = 9;
					datagramSocket.close();
				} catch (IOException e) {e.printStackTrace(); }
			}
		});
	}
	
	/**
	 * Use a separate thread to send data to the sourcedg socket, dropping packets whose
	 * sequence number is a multiple of dropMod.  This is best used for individual packets
	 * that have their tcyc included in the ICEHeader.  This thread will send buf[i] at a time.
	 * @param dropMod
	 * @param sleep_secs
	 * @return
	 */
	private Thread getDataSocketThread(final int dropMod, final double sleep_secs) {
		return new Thread(new Runnable() {
			public void run() { 
				try {
					DatagramSocket datagramSocket = new DatagramSocket();
					for(int i = 0; i < buffers.length; ++i) {
						DatagramPacket p = new DatagramPacket(buffers[i], buffers[i].length, InetAddress.getByName(INET_ADDR), sourcedgTest.PORT);
						// The drop test uses the RTP sequence number, not the array index, so it
						// still works after buffers have been swapped. A dropMod larger than any
						// sequence drops only sequence 0.
						if(RTPHeader.parseSequenceNumber(buffers[i], 0)%dropMod != 0) {
							datagramSocket.send(p);
						}
						if(isWindows()) {
							Time.sleep(0.1);
						}
					}
					Time.sleep(sleep_secs);
					sdg.processMessage(new Message("EXITNET", 0, null));
					sdg.state = 9;
					datagramSocket.close();
				} catch (IOException e) {e.printStackTrace(); }
			}
		});
	}
	
	/**
	 * Use a separate thread to send data to the sourcedg socket.  This is best used for individual packets that have their
	 * tcyc included in the ICEHeader.  This thread will send buf[i] at a time.
	 * @param sleep_secs
	 * @return
	 */
	private Thread getGenericThread(final double sleep_secs) {
		return new Thread(new Runnable() {
			public void run() { 
				try {
					DatagramSocket datagramSocket = new DatagramSocket();
					for(int i = 0; i < buffers.length; ++i) {
						DatagramPacket p = new DatagramPacket(buffers[i], buffers[i].length, InetAddress.getByName(INET_ADDR), PORT);
						datagramSocket.send(p);
						Time.sleep(0.1);
					}
					Time.sleep(sleep_secs);
					sdg.processMessage(new Message("EXITNET", 0, null));
					sdg.state = 9;
					datagramSocket.close();
				} catch (IOException e) {e.printStackTrace(); }
			}
		});
	}
	
	/**
	 * Use a separate thread to send data to the sourcedg socket.  This is best used for individual packets that have their
	 * tcyc included in the ICEHeader.  This thread will send buf[i] at a time, skipping every
	 * third buffer among the first seven.
	 * @param sleep_secs
	 * @return
	 */
	private Thread getPacketDropOldThread(final double sleep_secs) {
		return new Thread(new Runnable() {
			public void run() { 
				try {
					DatagramSocket datagramSocket = new DatagramSocket();
					for(int i = 0; i < buffers.length; ++i) {
						DatagramPacket p = new DatagramPacket(buffers[i], buffers[i].length, InetAddress.getByName(INET_ADDR), PORT);
						//Let's see if this drop is undone after sufficient packets
						if(i > 6 || i%3 != 0) {
							datagramSocket.send(p);
							if(isWindows()) {
								Time.sleep(.1);
							}
						}
					}
					Time.sleep(sleep_secs);
					sdg.processMessage(new Message("EXITNET", 0, null));
					sdg.state = 9;
					datagramSocket.close();
				} catch (IOException e) {e.printStackTrace(); }
			}
		});
	}
	
	/**
	 * Use a separate thread to send data to the sourcedg socket.  This is best used for individual frames of
	 * frameSize-samples each.  In other words, a single byte array can have multiple icepackets inserted
	 * into it, and many datagram packets will be sent.
	 * @param sleep_secs
	 * @return
	 */
	private Thread getRestartThread(final double sleep_secs) {
		return new Thread(new Runnable() {
			public void run() { 
				try {
					DatagramSocket datagramSocket = new DatagramSocket();
					for(int i = 0; i < buffers.length; ++i) {
						// A null entry marks the first unused slot of a preallocated array, so
						// sending stops there.
						if(buffers[i] == null) {
							break;
						}
						DatagramPacket p = new DatagramPacket(buffers[i], buffers[i].length, InetAddress.getByName(INET_ADDR), PORT);
						datagramSocket.send(p);
						Time.sleep(sleep_secs);
					}
					Time.sleep(sleep_secs);
					sdg.processMessage(new Message("EXITNET", 0, null));
					sdg.state = 9;
					datagramSocket.close();
				} catch (IOException e) {e.printStackTrace(); }
			}
		});
	}
	
	/**
	 * Use a separate thread to send data to the sourcedg socket.  This is best used for individual frames of
	 * frameSize-samples each.  In other words, a single byte array can have multiple icepackets inserted
	 * into it, and many datagram packets will be sent.
	 * @param sleep_secs
	 * @return
	 */
	private Thread getStreamRestartOutOfOrderIceHeadersThread(final double sleep_secs) {
		return new Thread(new Runnable() {
			public void run() { 
				try {
					DatagramSocket datagramSocket = new DatagramSocket();
					for(int i = 0; i < buffers.length; ++i) {
						DatagramPacket p = new DatagramPacket(buffers[i], buffers[i].length, InetAddress.getByName(INET_ADDR), PORT);
						int seq_num = RTPHeader.parseSequenceNumber(buffers[i], 0);
						//Drop the packets with seq nums 2 through 4
						if(seq_num > 1 && seq_num < 5) {
						} else {
							datagramSocket.send(p);
						}
						Time.sleep(0.1);
					}
					Time.sleep(sleep_secs);
					sdg.processMessage(new Message("EXITNET", 0, null));
					sdg.state = 9;
					datagramSocket.close();
				} catch (IOException e) {e.printStackTrace(); }
			}
		});
	}
	
	/**
	 * Tests that dropped 3-packet/frame ICE packets are handled properly.
	 * Tests both useframesizepatternistrue and false
	 */
	private void readIcePacketDropOld(boolean useframesizepattern, String outfn) {
		df.open();
		buffers = createTestDataThreePacketsPerFrame(100, 0);
		df.close();
		String cmd = getCommand((useframesizepattern?"":"/USEPACKETSIZEPATTERN=false")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getPacketDropOldThread(0.1);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", df.getBPE(), df2.getBPE());
		// The three packets withheld at indices 0, 3 and 6 are expected to cost exactly three
		// elements in the output size.
		assertEquals("These files should have 3 less the original size.", df.getSize()-3, df2.getSize());
		assertEquals("The resulting file should Y Units of TIME_S.", "TIME_S", df2.getYUnitsName());
		df2.close();
	}
	
	/**
	 * Tests a change of frame size partway through the stream.
	 * Tests both useframesizepatternistrue and false
	 */
	private void readIcePacketFrameSize(boolean useframesizepattern, String outfn) {
		df.open();
		dfFrameSizeChange.open();
		
		final int[] tcyc1 = {512, 896, 640};
		final int[] tcyc2 = {512, 512};
		buffers = createFrameChange(100, tcyc1, 100, tcyc2, 4);
		df.close();
		dfFrameSizeChange.close();
		String cmd = getCommand((useframesizepattern?"":"/USEPACKETSIZEPATTERN=false")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getRestartThread(0.1);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", dfFrameSizeChange.getBPE(), df2.getBPE());
		// Only dfFrameSizeChange's size is expected in the output, so the data from the first file
		// is not counted.
		assertEquals("These files should have 3 less the original size.", dfFrameSizeChange.getSize(), df2.getSize());
		df2.close();
	}
	
	/**
	 * Tests that out of order single-packet/frame ICE packets drop IceHeaders properly
	 * with swap or drops.  chk for two packets that were delivered out of order or dropped. 
	 * In this case, tycs are embedded into packet headers for each sample (single packet per
	 * frame.
	 */
	private void readIcePacketOutOfOrderSinglePacketPerFrame(int swapOrDropPackets, boolean useframesizepattern, String outfn, boolean dropPackets) {
		df.open();
		final int[] tcyc = {2048};
		buffers = createTestDataPackets(100, 0, tcyc);
		df.close();
		//Puts packets out of order in the buffers set to test RTP Receipt in sourcedg
		if(!dropPackets && swapOrDropPackets >= 0) {
			swapBuffers(0, 2);
			swapBuffers(5, 3);
			// This swap depends on swapOrDropPackets, so each case moves a different packet to
			// index 1.
			swapBuffers(swapOrDropPackets, 1);
			swapBuffers(7, 8);
		}
		String cmd = (useframesizepattern?getCommand(""):getCommand("/USEPACKETSIZEPATTERN=FALSE")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getDataSocketThread(swapOrDropPackets, dropPackets, 0.1);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", df.getBPE(), df2.getBPE());

		//If the sizes differ, allow them to be up to 2 apart; otherwise compare the contents.
		if(df.getSize() != df2.getSize()) {
			// With a delta of 2.1, the sizes may differ by at most 2 elements.
			assertEquals("The sizes should be less than or equal to 2 apart", df.getSize(), df2.getSize(), 2.1);
		} else {
			assertTrue(DataFile.compare(df, df2, 0, df2.getSize(), 8));
		}
	}
	
	/**
	 * Tests that out of order or dropped 3-packet/frame ICE packets are handled properly.
	 * Tests both useframesizepatternistrue and false
	 */
	private void readIcePacketOutOfOrderThreePackets(int swapOrDropPackets, boolean useframesizepattern, String outfn, boolean dropPackets) {
		df.open();
		buffers = createTestDataThreePacketsPerFrame(100, 0);
		df.close();
		//Puts packets out of order in the buffers set to test RTP Receipt in sourcedg
		if(!dropPackets && swapOrDropPackets >= 0) {
			swapBuffers(0, 2);
			swapBuffers(13, 12);
			// The swap targets index 18, so swapOrDropPackets must be a valid index into buffers;
			// 21 and 23 move packets from a later frame.
			swapBuffers(swapOrDropPackets, 18);
			swapBuffers(25, 27);
		}
		String cmd = (useframesizepattern?getCommand(""):getCommand("/USEPACKETSIZEPATTERN=FALSE")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		// The longer final wait of 0.5 s gives the receiver time to reorder the held packets
		// before it exits.
		Thread t = getDataSocketThread(swapOrDropPackets, dropPackets, 0.5);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", df.getBPE(), df2.getBPE());
		assertTrue(DataFile.compare(df, df2, 0, df2.getSize(), 8));
		df2.close();
	}
	
	/**
	 * Tests a stream restart caused by an XDELTA or XSTART change in the ICE packets.
	 * Tests both useframesizepatternistrue and false
	 */
	private void readIcePacketRestart(boolean useframesizepattern, String outfn, String use_restart_type) {
		df.open();
		buffers = createRestartData(use_restart_type);
		df.close();
		String restart_flag = "";
		if(use_restart_type.equalsIgnoreCase(XDELTA_RESTART)) {
			restart_flag = "/XDELTA_RESTART_TOLERANCE=1";
		} else if(use_restart_type.equalsIgnoreCase(XSTART_RESTART)) {
			restart_flag = "/XSTART_RESTART_TOLERANCE=1";
		}
		String cmd = getCommand((useframesizepattern?restart_flag:restart_flag + "/USEPACKETSIZEPATTERN=false")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getRestartThread(0.1);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", df.getBPE(), df2.getBPE());
		assertEquals("These files should have 3 less the original size.", df.getSize()-3, df2.getSize());
		df2.close();
	}
	
	/**
	 * Tests swapped and dropped packets, checking the output size against the
	 * expected number of missing frames.
	 */
	private void readIcePacketsSwapAndDrop(int seq_start, int iceStart, boolean useframesizepattern, int swapMod, int dropPacketMod, int[] tcyc, String outfn, int missing_frames) {
		df.open(); 
		buffers = createTestDataPackets(seq_start, iceStart, tcyc);
		df.close();
		
		// The loop stops one short of the end so i+1 is always in range, and after a swap it skips
		// the partner so no packet is swapped twice.
		for(int i = 0; i < buffers.length - 1; ++i) {
			int seq_num = RTPHeader.parseSequenceNumber(buffers[i], 0);
			//Swap the packet with the next one when its seq num is a multiple of swapMod
			if(seq_num % swapMod == 0) {
				swapBuffers(i, i+1);
				i += 1;
			}
		}
		
		String cmd = getCommand("") + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getDataSocketThread(dropPacketMod, 0.5);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", df.getBPE(), df2.getBPE());
		// missing_frames is the expected size loss; with a drop modulus of 20 the call expects a
		// loss of 1, and with very large moduli it expects none.
		assertEquals("These files should have the same size less the framesMissing value of " + missing_frames, df.getSize() - missing_frames, df2.getSize());
		df2.close();
	}
	
	/**
	 * Tests a stream restart caused by a time offset (YDELTA) change in the ICE packets.
	 * Tests both useframesizepatternistrue and false
	 */
	private void readIcePacketYDeltaRestart(boolean useframesizepattern, String outfn, boolean swapFirstAndLast) {
		dfFrameSizeChange.open();
		// dfFrameSizeChange must be open here because the builder reads from it.
		buffers = createTestDataYdelta(swapFirstAndLast);
		
		dfFrameSizeChange.close();
		String restart_flag = "/YDELTA_RESTART_TOLERANCE=0.0004"; 
		String cmd = getCommand((useframesizepattern?restart_flag:restart_flag + "/USEPACKETSIZEPATTERN=false")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getRestartThread(0.1);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", dfFrameSizeChange.getBPE(), df2.getBPE());
		// The frames that carry timecode offsets past the tolerance are expected to cost 4
		// elements in the output size.
		assertEquals("These files should have 4 less the original size.", dfFrameSizeChange.getSize()-4, df2.getSize());
		df2.close();
	}
	
	/**
	 * Tests a stream restart with a new sequence number and packet size pattern.
	 * Tests both useframesizepatternistrue and false
	 */
	private void readStreamRestart(boolean useframesizepattern, String outfn) {
		df.open();
		dfFrameSizeChange.open();
		buffers = createTestDataStreamRestart(false);
		dfFrameSizeChange.close();
		df.close();
		
		String cmd = getCommand((useframesizepattern?"":"/USEPACKETSIZEPATTERN=false")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getGenericThread(0.1);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", dfFrameSizeChange.getBPE(), df2.getBPE());
		// The output is expected to match the second file's size, so data written before the
		// restart is not counted.
		assertEquals("These files should have 3 less the original size.", dfFrameSizeChange.getSize(), df2.getSize());
		df2.close();
	}
	
	/**
	 * Tests that out of order ICE packets sent across a frame size change
	 * in Stream restart mode, with no changes in time.  The sourcedg should simply dump
	 * corrupt data while continuing to read.
	 */
	private void readStreamRestartOutOfOrderPackets(boolean useframesizepattern, String outfn) {
		df.open();
		dfFrameSizeChange.open();
		final int[] tcCyc1 = {1024, 1024};
		final int[] tcCyc2 = {512, 128, 256, 128};
		buffers = createFrameChange(100, tcCyc1, 1, tcCyc2, 4);
		dfFrameSizeChange.close();
		df.close();
		for(int i = 0; i < buffers.length - 1; ++i) {
			int seq_num = RTPHeader.parseSequenceNumber(buffers[i], 0);
			//Swap packets with seq num mod 5 = 0, but only below seq num 100
			if(seq_num % 5 == 0 && seq_num < 100) {
				swapBuffers(i, i+1);
				i += 1;
			}
		}
		
		String cmd = getCommand((useframesizepattern?"":"/USEPACKETSIZEPATTERN=false")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getStreamRestartOutOfOrderIceHeadersThread(0.1);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		
		
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", dfFrameSizeChange.getBPE(), df2.getBPE());
		assertEquals("These files should have the same size", dfFrameSizeChange.getSize(), df2.getSize());
		df2.close();
	}
	
	/**
	 * Tests that when sequence numbers reset, the processor continues to 
	 * process properly with useframesizepatternistrue or false
	 */
	private void readStreamRestartResetSequenceNumber(boolean useframesizepattern, String outfn) {
		df.open();
		buffers = createTestDataStreamRestartSeq();
		df.close();
		String cmd = getCommand((useframesizepattern?"":"/USEPACKETSIZEPATTERN=false")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getGenericThread(0.1);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", df.getBPE(), df2.getBPE());
		// Four elements are expected to be lost around the sequence reset.
		assertEquals("These files should have 4 less the original size.", df.getSize()-4, df2.getSize());
		df2.close();
	}
	
	/**
	 * Tests that processor can identify a stream restart via timecode change.
	 */
	private void readStreamRestartTimecode(boolean useframesizepattern, String outfn) {
		df.open();
		buffers = createTestDataStreamRestart(true);
		df.close();
		String cmd = getCommand((useframesizepattern?"":"/USEPACKETSIZEPATTERN=false")) + outfn;
		Args args = Args.parseCommand(getMidas(), cmd);
		sdg = (sourcedg) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), sdg);
		Thread t = getGenericThread(0.1);
		t.start();
		while(t.isAlive()) {Time.sleep(0.1);}
		DataFile df2 = new DataFile(getMidas(), outfn);
		df2.open();
		assertEquals("These files should be the same bytes per element", df.getBPE(), df2.getBPE());
		// The timecode jump at the fourth frame is expected to cost three elements in the output
		// size.
		assertEquals("These files should have 3 less the original size.", df.getSize()-3, df2.getSize());
		df2.close();
	}
	
	/**
	 * Opens a simple plot with the given filename, if openPlotAfterTest is true
	 */
	private void executePlot(String outfn) {
		if(!openPlotAfterTest) {return;}
		String cmd = "plot/READOUT=Show|OnAxis|X|T|ExtPrec|Units|DateString/DATEFORMAT=\"HMS\" "+outfn+" view=YX";
		Args args = Args.parseCommand(getMidas(), cmd);
		plot plt = (plot) Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), plt);
	}
	
	/**
	 * Returns a string that represents a command that begins 'sourcedg/ON', with
	 * FTYPE=2000.  Note that the output specifier should follow this command.
	 * This method appends more options before OUT=...
	 */
	private String getCommand(String more_options) {
		// MAXMISSINGFRAMES=2 and OUTOFORDER govern how sourcedg handles the gaps and swaps these
		// tests create. The command ends with OUT= so the caller's file name completes it.
		return "sourcedg/ON"+more_options+"/bg/FTYPE=2000/OUTOFORDER/MAXMISSINGFRAMES=2" +
				"/id=SDG " + "HOSTPORT=:"+PORT+" OUT=";
	}
	
	/**
	 * Swaps the entries of buffers at indices first and last.
	 */
	private void swapBuffers(int first, int last) {
		byte[] b1 = buffers[first]; 
		buffers[first] = buffers[last];
		buffers[last] = b1;
	}
}
