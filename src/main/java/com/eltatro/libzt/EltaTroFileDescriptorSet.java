/*
 * A fixed table of 1024 byte flags, set, cleared and tested by descriptor index; indexes outside 0
 * to 1023 throw.
 */
package com.eltatro.libzt;

public class EltaTroFileDescriptorSet {
	public EltaTroFileDescriptorSet(){
		fds_bits = new byte[1024];
	}
	byte fds_bits[];
	public void CLR(int fd){
		fds_bits[fd] = 0;
	}
	public boolean ISSET(int fd){
		return fds_bits[fd] == 1;
	}
	public void SET(int fd){
		fds_bits[fd] = 1;
	}
	public void ZERO(){
		for(int i=0;i<1024;i++)
			fds_bits[i] = 0;
	}
}
