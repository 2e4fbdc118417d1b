/*
 * Generates pseudo-random doubles and ints from two 32-bit states kept in static fields, shared by
 * all instances.
 */
package com.qualera.gen;

public class SeededRandom 
{
	public static long 
		seedA = 45656,
		seedB = 62568;
	private static long modulus = (long) Math.pow(2,32);
	
	public SeededRandom(long seedA, long seedB){ SeededRandom.seedA=seedA; SeededRandom.seedB = seedB; }

	/**
	 * Keeps the low bits of the 32-bit form, shifted up: lowBits(5, 16) gives 327680.
	 */
	private static long lowBits(long num, int bits)
	{
		return Long.valueOf(pad(
				pad(Long.toBinaryString(num),"0",32,true)
				.substring(bits),"0",32,false),2);
	}
	public static String pad(String txt,String chr,int max,boolean toLeft) {
		int rem = max - txt.length();
		if(rem <= 0) return txt;
		for(int i=0;i<rem;i++){
			txt = toLeft ? chr+txt : txt +chr;
		}
		return txt;
	}
	private long nextState(){
		seedA = (seedA & 0xffff) * 36969 /*0x9069*/ + (seedA >>> 16);
		if (seedA >= modulus) seedA = seedA - modulus;
		seedB = (seedB & 0xffff) * 18000 /*0x4650*/ + (seedB >>> 16);
		if (seedB >= modulus) seedB = seedB - modulus;
		long l = lowBits(seedA, 16) + seedB;
		if (l >= modulus) l = l - modulus;
		return l;
	}
	/**
	 * With l from 0 to 2^32 - 1, results never reach 0 or 1.
	 */
	public double nextDouble(){ return (double)(nextState() +1) / ((Math.pow(2, 32) + 2)); }//in [0,1[
	/**
	 * Yields min to max - 1 when max > min; nextInt(1, 7) with 0.5 gives 4.
	 */
	public int nextInt(int min, int max){ return (int) Math.floor((max - min) * nextDouble()) + min; }
}
