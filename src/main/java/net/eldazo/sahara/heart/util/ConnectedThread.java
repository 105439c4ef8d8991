package net.eldazo.sahara.heart.util;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import net.eldazo.sahara.R;

/**
 * This Thread reads a data stream from an InputStream (currently a raw
 * resource) and passes the bytes through its StreamParser.
 */
public class ConnectedThread extends Thread {
	Context context;
	private BluetoothSocket btSocket;
	private InputStream inStream;
	boolean isReadable = true;

	StreamParser parser;

	// Constructor
	public ConnectedThread(Handler handler, Context context) {
		this.context = context;
		parser = new StreamParser(handler, true);
	}

	@Override
	public final void run() {
		Log.d("TGDevice", "Begin ConnectedThread");
		this.setName("ConnectedThread");
		try {
			try {
				inStream = context.getResources()
						.openRawResource(R.raw.rrr);
				byte[] buffer = new byte[1];
				// The loop stops when closeStream clears isReadable, when read throws, or at the end
				// of the stream.
				do {
					// Sleeps 250,000 ns (0.25 ms) before each byte, which limits parsing to about
					// 4000 bytes per second.
					sleep(0L, 250000); //对数据的解析间隔时间
					if (inStream.read(buffer) == -1) {
						break;
					}
					parser.parseByte(buffer[0]); 
				} while (isReadable);
				inStream.close();
			} catch (IOException e1) {
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
			}
			// Runs however the loop ended (flag cleared, IO error or interrupt), so a socket is
			// always closed here.
			try {
				if (btSocket != null) {
					btSocket.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Clears the flag before closing the stream so the loop exits. An IOException in run that
	 * follows the close is swallowed there.
	 */
	public void closeStream()  {
		try {
			Log.d("TGDevice", "ConnectedThreadEnding");
			this.isReadable = false;
			this.inStream.close();
			if (this.btSocket != null) {
				this.btSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
