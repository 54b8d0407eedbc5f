package com.belrifen.dev.utilities;

import java.math.BigInteger;

public class ByteUtility { 

	public static final String HEXES = "0123456789ABCDEF";

	public static final String SEPARATOR = ":::";



	/**
	 * Utiliy-function that returns an subarray copied from the original `byte[]`,
	 * starting at index `start` (inclusive).
	 * <p>
	 * For example, if original was [0x01, 0x02, 0x03, 0x04] and start=1, then new array would contain [0x02, 0x03, 0x04]
	 * 
	 * @param array
	 *            the original array from which to copy 
	 * @param start
	 *            the index to start from (inclusive)
	 * */
	public static byte[] copyByteArray(byte[] array, int start) {
		
		int len = array.length;
		byte[] newArray = new byte[len-start];
		for(int i=start; i<len; i++) {
			newArray[i-start] = array[i];
		}
		
		return newArray;
	}
	
	
	/**
	 * Utiliy-function that returns a subarray copied from the original `byte[]`,
	 * starting at index `start` (inclusive) and ending at index `end` (inclusive). 
	 * Returns null if `end` is outside the array.
	 * <p>
	 * For example, if original was [0x01, 0x02, 0x03, 0x04, 0x05, 0x06] and start=2 and end=4, then new array would contain [0x03, 0x04, 0x05]
	 * 
	 * @param array
	 *            the original array from which to copy 
	 * @param start
	 *            the index to start from (inclusive)
	 * @param end
	 *            the index to end at (inclusive)
	 * */
	public static byte[] copyByteArray(byte[] array, int start, int end) {
		if(end >= array.length) {
			return null;
		}
		
		byte[] newArray = new byte[end-start+1];
		for(int i=start; i<=end; i++) {
			newArray[i-start] = array[i];
		}
		
		return newArray;
	}
	
	
	/** Utility function that reverses the order of bytes in an array. */
	public static byte[] reverseByteArray(byte[] array) {
		
		int len = array.length;
		byte[] newArray = new byte[len];
		for(int i=0; i<len; i++) {
			newArray[i] = array[len-i-1];
		}
		
		return newArray;
	}
	
	
	/** 
	 * Utility function that returns the hex-representation of a byte-array 
	 * as a hex-value String, without separator.
	 * */
	public static String printByteArray(byte[] raw) {
		return printByteArray(raw, false);
	}
	
	/** 
	 * Utility function that returns the hex-representation of a byte-array 
	 * as a hex-value String. It has the option of using separator symbols.
	 * */
	public static String printByteArray(byte[] raw, boolean withSeparator) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < raw.length; i++) {
			// If to put in the separator
			if (withSeparator && i != 0) {
				sb.append(SEPARATOR);
			}
			// Print the actual bytes
			sb.append(HEXES.charAt((raw[i] & 0xF0) >> 4)).append(
					HEXES.charAt((raw[i] & 0x0F)));
		}
		return sb.toString();
	}
	
	
	/** 
	 * Utility function that returns the hex-representation of the low half of a single byte
	 * as a hex-digit. For example 9 is printed as `9`, 15 is printed as F, etc. 
	 * */
	public static char printByte(byte raw) {
		return HEXES.charAt(raw & 0x0F);
	}
	
	/** 
	 * Utility function that returns an integer value for a single byte.
	 * For example, if byte value is 0b1, then returns 1 [1-character decimal]. 
	 * If byte value is 0b11111111, then returns 255 [3-character decimal].
	 * */
	public static int getIntValueFromByte(byte b) { 
		return Integer.valueOf((int) b & 0xFF);
	}
	
	/** 
	 * Utility function that returns an integer value for an byte-array.
	 * For example, if byte-array is [0x01, 0x02], then [read as unsigned big-endian value 0x0102
	 * and thereafter] returns 258 [3-character decimal]. Only the lowest 32 bits are kept.
	 * */
	public static int getIntValueFromByteArray(byte[] array) {
		return new BigInteger(1, array).intValue();
	}




}
