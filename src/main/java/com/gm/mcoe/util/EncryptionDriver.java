package com.gm.mcoe.util;

/**
 * Driver class to check the EncryptionUtil class
 * Purpose: This class is to check if the encryption and decrytion logic is working fine
 */
public class EncryptionDriver {
	
	/*
	 * Class driver that will check the funcationality of the encryption utility class
	 * Create an instance of the EnryptionUtil class
	 * Check if the decryption of an empty String works 
	 * @param  String array of input 
	 * return void
	 */
	public static void main(String[] args) {
		EncryptionUtil temp = new EncryptionUtil();
		System.out.println("decypting empty string = " + temp.decrypt("") + ";");
		
	}

}
