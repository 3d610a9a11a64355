/*
 * Drives a modem over serial streams. The constructor shares the output stream with the inherited
 * state and starts the modem task. cmdReply then writes a command under a write timeout and waits
 * for an expected reply.
 */
package Serialio.modem;

import Serialio.ExTimeout;
import Serialio.SerInputStream;
import Serialio.SerOutputStream;

import java.io.IOException;

public class SerModem extends Modem {
	private static String banner1 = "Serialio.SerModem: version 1.2";
	private static String banner2 = "Copyright (c) 1999-2004 Example Vendor, All Rights Reserved.";

	protected SerOutputStream mos;
	private boolean writeCallReturned;
	private Timer stallTimer;

	public SerModem(ModemInterfaceProvider mip, SerOutputStream out, SerInputStream in) {
		this.mip = mip;
		mos = out;
		// The subclass field shadows the inherited one, so both must be set for inherited code to
		// use this stream.
		super.mos = out;
		mis = in;
		mTask = new ModemTask();
		mTask.start();
	}

	public boolean cmdReply(byte[] cmdStr, byte[] replyStr, int timeout) throws IOException, InterruptedException, ExTimeout {
		eMsg = sMsgs.getString("sendingCmd")+": "+new String(cmdStr);
		statusMsgExpert(eMsg);
		mos.setWriteTimeout(timeout);
		try {
			mos.write(cmdStr);
		} finally {
			// Restored even when the write throws, so later writes never inherit this command's
			// timeout.
			mos.setWriteTimeout(0); // no timeout (infinite)
		}
		eMsg = sMsgs.getString("waiting")+" "+timeout+" ms "+
				sMsgs.getString("forReplyOf")+": "+new String(replyStr);
		statusMsgExpert(eMsg);
		
		// Any non-negative result counts as the reply arriving; a negative one means it never came
		// within timeout.
		int ret = spy.waitFor(replyStr, timeout);
		if(ret > -1) {
			return true;
		} else {
			return false;
		}
	}
	
	public void write(String txtMsg) throws IOException, ExTimeout {
		mos.write(txtMsg.getBytes());
	}
	
	public void write(byte[] mb) throws IOException, ExTimeout {
		mos.write(mb);
	}
}
