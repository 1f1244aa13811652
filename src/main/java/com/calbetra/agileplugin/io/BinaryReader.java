/*
 * Reads unsigned little- or big-endian integers and raw bytes from a wrapped InputStream, counting
 * consumed bytes in position. init sets the stream and byte order and resets the count; the
 * constructor and close both go through it, and setBigEndian can switch the byte order mid-stream.
 * Integer reads all go through readUnsigned, and expectInt and expectIntOrOther read an int and
 * throw IOException on a mismatch, which lets callers check fixed marker values in a binary
 * format.
 */
package com.calbetra.agileplugin.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class BinaryReader {
  private InputStream input;
  private boolean bigEndian;
  private int position;

  public BinaryReader(InputStream input, boolean bigEndian) {
    this.init(input, bigEndian);
  }

  /**
   * After the first close, input is null and later calls return early; an IOException from close
   * is discarded.
   */
  public final void close() {
    if (this.input == null) {
      return;
    }
    try {
      this.input.close();
    } catch (IOException e) {

    }
    this.init(null, false);
  }

  public final int available() throws IOException {
    return this.input.available();
  }

  public final int readByte() throws IOException {
    return readUnsigned(1);
  }

  /**
   * A single read call can return fewer bytes than requested; a short read is reported as
   * EOFException and is not retried.
   */
  public final byte[] readBytes(int size) throws IOException {
    byte[] buff = new byte[size];
    int read = this.input.read(buff);
    position += read;
    if (read != size) {
      throw new EOFException();
    }
    return buff;
  }

  /**
   * DataInputStream.readFully keeps reading until buff is full, or throws EOFException at the end
   * of the stream.
   */
  public final void readFully(byte[] buff) throws IOException {
    DataInputStream dataInputStream = new DataInputStream(this.input);
    dataInputStream.readFully(buff);
  }

  public final int readShort() throws IOException {
    return readUnsigned(2);
  }

  public final int readInt() throws IOException {
    return readUnsigned(4);
  }

  /**
   * size ranges from 0 to 4 bytes, and 0 reads nothing and returns 0. Example: bytes 0x12 0x34
   * give 0x1234 big-endian and 0x3412 little-endian. With size 4, the last byte shifted in lands
   * in bits 24 to 31, so results from 0x80000000 up come back as negative ints.
   */
  public final int readUnsigned(int size) throws IOException {
    if (size < 0 || size > 4) {
      throw new IllegalArgumentException();
    }
    int ret = 0;
    int byteRead;
    if (bigEndian) {
      for (int shiftBits = (size - 1) * 8; shiftBits >= 0; shiftBits -= 8) {
        byteRead = this.input.read();
        if (byteRead == -1) {
          throw new EOFException();
        }
        position++;
        ret |= (byteRead << shiftBits);
      }
    } else {
      int count = size * 8;
      for (int shiftBits = 0; shiftBits != count; shiftBits += 8) {
        byteRead = this.input.read();
        if (byteRead == -1) {
          throw new EOFException();
        }
        position++;
        ret |= (byteRead << shiftBits);
      }
    }
    return ret;
  }

  /**
   * Reads ints, skipping any equal to ignored or signed-below expected; the first other value must
   * equal expected. After the first read ignored is -1, so only -1 or values below expected are
   * skipped.
   */
  public void expectInt(int expected, int ignored) throws IOException {
    int val = readInt();
    if (!(val == ignored || val < expected)) {
      if (val != expected) {
        throw new IOException(
            String.format("Expected: 0x%08x, got: 0x%08x", expected, val));
      }
      return;
    }
    // Each skipped value adds one level of recursion before the next int is read.
    expectInt(expected, -1);
  }

  public void expectIntOrOther(int expected, int other) throws IOException {
    int val = readInt();
    if (val != expected && val != other) {
      throw new IOException(String.format("Expected: 0x%08x or 0x%08x, got: 0x%08x", expected, other, val));
    }
  }

  public final void setBigEndian(boolean bigEndian) {
    this.bigEndian = bigEndian;
  }

  /**
   * 跳过一个int
   */
  public final void skipInt() throws IOException {
    skip(4);
  }

  /**
   * Fills values[offset] through values[offset + number - 1]; a number of zero or less reads
   * nothing.
   */
  public final void readInts(int[] values, int offset, int number) throws IOException {
    while (number > 0) {
      values[offset] = readInt();
      number--;
      offset++;
    }
  }

  public final int[] readIntArray(int size) throws IOException {
    int[] ret = new int[size];
    readInts(ret, 0, size);
    return ret;
  }

  public final void init(InputStream input, boolean bigEndian) {
    this.input = input;
    this.bigEndian = bigEndian;
    this.position = 0;
  }

  public final InputStream getInputStream() {
    return this.input;
  }

  public final boolean isBigEndian() {
    return this.bigEndian;
  }

  public final int getPosition() {
    return this.position;
  }

  /**
   * Offsets of zero or less are ignored. InputStream.skip may skip fewer bytes; position still
   * grows by the amount actually skipped before EOFException is thrown.
   */
  public final void skip(int offset) throws IOException {
    if (offset <= 0) {
      return;
    }
    long skipped = this.input.skip(offset);
    this.position += skipped;
    if (skipped != offset) {
      throw new EOFException();
    }
  }
}
