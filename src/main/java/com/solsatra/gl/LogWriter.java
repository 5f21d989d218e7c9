/*
 * A Writer that gathers characters into a buffer and sends each finished line to the verbose log
 * under the tag GLF.
 */
package com.solsatra.gl;

import android.util.Log;

import java.io.Writer;

final class LogWriter extends Writer {
	private StringBuilder buffer;

	LogWriter() {
		this.buffer = new StringBuilder();
	}

	private void flushBuffer() {
		if (this.buffer.length() > 0) {
			Log.v("GLF", this.buffer.toString());
			// The buffer is cleared after logging, so a line is logged only once. Close and flush
			// both log any partial line still waiting.
			this.buffer.delete(0, this.buffer.length());
		}
	}

	@Override
	public final void close() {
		flushBuffer();
	}

	@Override
	public final void flush() {
		flushBuffer();
	}

	@Override
	public final void write(final char[] value, final int start, final int count) {
		// (buf, 4, 3) reads buf[4] to buf[6]. Newlines are dropped, and empty lines log nothing.
		for (int i = 0; i < count; i++) {
			final char ch = value[start + i];
			if (ch == '\n') {
				flushBuffer();
			} else
				this.buffer.append(ch);
			
		}
	}
}
