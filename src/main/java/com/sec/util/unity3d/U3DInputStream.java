/*
 * Wraps an InputStream and decodes bytes, 32- and 64-bit integers and zero-terminated strings,
 * counting consumed bytes in offset. Byte order starts big-endian and is switched by
 * setLittleEndian/setBigEndian. Bytes read straight from getInputStream() bypass the counter.
 */
package com.sec.util.unity3d;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class U3DInputStream {
	
	private InputStream in;
	private int offset = 0;
	private boolean littleEndian = false;
	
	public U3DInputStream(InputStream in){
		this.in = in;
	}
	
	public InputStream getInputStream(){
		return in;
	}
	
	
	public int getOffset(){
		return offset;
	}
	
	public boolean isLittleEndian(){
		return littleEndian;
	}
	
	public byte readByte() throws IOException{
		int b = in.read();
		
		// End of stream becomes an exception here, so callers never see -1.
		if (b == -1){
			throw new IOException("InputStream doesn't have enough bytes.");
		}
		
		offset++;
		
		return (byte) b;
	}
	
	public int readInt() throws IOException {
		
		byte[] b = new byte[4];
		
		// readNBytes blocks until 4 bytes or end of stream, so a short count means the input ran
		// out.
		if (in.readNBytes(b, 0, 4) < 4){
			throw new IOException("InputStream doesn't have enough bytes.");
		}
		
		offset +=4;
		
		// For bytes 01 02 03 04 this gives 0x04030201 in little-endian and 0x01020304 in
		// big-endian.
		if (littleEndian){
			return (b[3] & 0xFF) << 24 | (b[2] & 0xFF) << 16
					| (b[1] & 0xFF) << 8 | (b[0] & 0xFF);
		} else {
			return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16
					| (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
		}
		
	}
	
	public long readLong() throws IOException{
		byte[] b = new byte[8];
		
		if (in.readNBytes(b, 0, 8) < 8){
			throw new IOException("InputStream doesn't have enough bytes.");
		}
		
		offset += 8;
		
		if (littleEndian){
			return (b[7] & 0xFFL) << 56 | (b[6] & 0xFFL) << 48 | (b[5] & 0xFFL) << 40
					| (b[4] & 0xFFL) << 32 |(b[3] & 0xFFL) << 24 | (b[2] & 0xFFL) << 16
					| (b[1] & 0xFFL) << 8 | (b[0] & 0xFFL);	
		} else {
			return (b[0] & 0xFFL) << 56 | (b[1] &0xFFL) << 48 | (b[2] & 0xFFL) << 40
					| (b[3] & 0xFFL) << 32 | (b[4] & 0xFFL) << 24 | (b[5] & 0xFFL) << 16
					| (b[6] & 0xFFL) << 8 | (b[7] & 0xFFL);
		}
	}
	
	/**
	 * Reads at most len bytes one at a time; a zero byte ends the string and is consumed but not
	 * returned, and with no zero exactly len bytes are taken.
	 */
	public String readStringNull(int len) throws IOException{
		byte[] buf = new byte[len];
		
		int i = 0;
		for ( ; i < buf.length ; i++){
			
			byte b = readByte();
			if (b == 0){
				break;
			} else if (b == 255){
				throw new IOException("InputStream doesn't have enough bytes.");
			} else{
				buf[i] = b;
			}
		}
		
		return new String(buf, 0, i, Charset.forName("ASCII"));
	}
	
	public void setBigEndian(){
		littleEndian = false;
	}
	
	public void setLittleEndian(){
		littleEndian = true;
	}
	
	public void skipByte(int skipNum) throws IOException{
		
		long len = skipNum;
		// Zero or negative counts skip nothing, yet offset below still changes by skipNum.
		if (0 < len){
			if (in.skip(len) == 0){
				throw new IOException("InputStream doesn't have enough bytes.");
			}
		}
		
		// The counter grows by the requested count, not by the number skip() reports.
		offset += skipNum;
	}
	
}
