package com.mitabex.crosseditor.controller;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads a stream and skips its leading byte-order mark; getEncoding() names the charset
 * that mark gave, else the default encoding given to the constructor.
 */
public class UnicodeInputStream extends InputStream {

	private PushbackInputStream internalIn;

	private String encoding;

	public UnicodeInputStream(InputStream in, String defaultEncoding) throws IOException {
		internalIn = new PushbackInputStream(in, 4);
		encoding = defaultEncoding;

		byte[] bom = new byte[4];
		int n = 0;
		int read;
		while (n < bom.length && (read = internalIn.read(bom, n, bom.length - n)) != -1) {
			n += read;
		}

		int skip = 0;
		if (n >= 4 && bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
			encoding = "UTF-32BE";
			skip = 4;
		} else if (n >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
			encoding = "UTF-32LE";
			skip = 4;
		} else if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
			encoding = "UTF-8";
			skip = 3;
		} else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
			encoding = "UTF-16BE";
			skip = 2;
		} else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
			encoding = "UTF-16LE";
			skip = 2;
		}

		if (n > skip) {
			internalIn.unread(bom, skip, n - skip);
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public int read() throws IOException {
		return internalIn.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return internalIn.read(b, off, len);
	}

	public void close() throws IOException {
		internalIn.close();
	}
}
