package com.gm.mcoe.util;

import java.io.IOException;
import java.util.Random;

public class EncryptionUtil {

	// alphaNum1 is a list of used characters as input
	private static String alphaNum1 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789`-=~!@#$%^&*()_+[]\\{}|;':\",./<>? ";
	
	// alphaNum2 is a list of all random characters
	// so that the size of alphaNum2 is three times that of alphaNum1
	private static String alphaNum2 = "VWXYZ0123456789`-=~!@#$%^&*()_+[]\\{}|;':\",./<>? abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789`-=~!@#$%^&*()_+[]\\{}|;':\",./<>? abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789`-=~!@#$%^&*()_+[]\\{}|;':\",./<>? abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTU";
	
	// Extended character sets including typographic quotes and Spanish characters
	private static String alphaNum3 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789`-=~!@#$%^&*()_+[]\\{}|;':\",./<>?’—‘“åáéíóúüñÀÈÌÒÙ¿¡ ";
	private static String alphaNum4 = "VWXYZ0123456789`-=~!@#$%^&*()_+[]\\{}|;':’—‘“åáéíóúüñÀÈÌÒÙ¿¡\",./<>? abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789`-=~!@#$%^&*()_+[]\\{}|;':’—‘“åáéíóúüñÀÈÌÒÙ¿¡\",./<>? abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789`-=~!@#$%^&*()_+[]\\{}|;':’—‘“åáéíóúüñÀÈÌÒÙ¿¡\",./<>? abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTU";

	// Size of the encoded password
	private static int codeLength = 1000;
	private static int minInputLength = 0;
	// Max length of the string that you want to encrypt and decrypt
	private static int maxOutputLength =	codeLength / 2;
	
	/*
	 * Main method to call the encryption logic and return the encrypted input
	 * Private static method that will validate the input
	 * Validates the length and compares the string of the input with the string of the local variable
	 * @param  input	string to encrypt
	 * return encryptedString	encrypted input
	 */
	public static String encrypt(String input) throws IOException {
	
		String encryptedString = "";
		
		int length1 = input.length();
		
		if(!isValidInput(input))
			throw new IOException();		
		encryptedString = initOutput();
				
		char temp = alphaNum2.charAt(length1);
		encryptedString = replace(encryptedString, codeLength - 2, temp);
		encryptedString = replace(encryptedString, codeLength - 4, '0');
		
		if(length1 >= 95 && length1 < 190)
			encryptedString = replace(encryptedString, codeLength - 4, '1');
		
		if(length1 >= 190 && length1 < 286)
			encryptedString = replace(encryptedString, codeLength - 4, '2');

		
		for (int i = 0; i < length1; i++) {
				encryptedString = replace(encryptedString, (i+1)*2-1, alphaNum2.charAt(alphaNum1.indexOf(input.charAt(i))));
			}
		
		return encryptedString;		
	}
	
	// Spanish encryption
	public static String encryptNew(String input) throws IOException {
		
		String encryptedString = "";
		
		int length1 = input.length();
		
		if(!isValidInputNew(input))
			throw new IOException();		
		encryptedString = initOutputNew();
				
		char temp = alphaNum4.charAt(length1);
		encryptedString = replace(encryptedString, codeLength - 2, temp);
		encryptedString = replace(encryptedString, codeLength - 4, '0');
		
		if(length1 >= 110 && length1 < 190)
			encryptedString = replace(encryptedString, codeLength - 4, '1');
		
		if(length1 >= 190 && length1 < 286)
			encryptedString = replace(encryptedString, codeLength - 4, '2');

		
		for (int i = 0; i < length1; i++) {
				encryptedString = replace(encryptedString, (i+1)*2-1, alphaNum4.charAt(alphaNum3.indexOf(input.charAt(i))));
			}
		
		return encryptedString;		
	}
	
	/*
	 * Private static method that will validate the input
	 * Validates the length and compares the string of the input with the string of the local variable
	 * @param  input	string to validate
	 * return boolean	
	 */
	private static boolean isValidInput(String input) {
		if ((input.length() > maxOutputLength) || (input.length() < minInputLength))
			return false;
		for (int i=0; i < input.length(); i++)
			if (alphaNum1.indexOf(input.charAt(i)) == -1)
				return false;
		return true;
	}
	
	private static boolean isValidInputNew(String input) {
		if ((input.length() > maxOutputLength) || (input.length() < minInputLength))
			return false;
		for (int i=0; i < input.length(); i++)
			if (alphaNum3.indexOf(input.charAt(i)) == -1)
				return false;
		return true;
	}
	
	/*
	 * Public static method that will decrypt the encrypted input
	 * Compares the decrypted input with the local variable
	 * @param  input	string to decrypt
	 * return decryptedString	string after decryption
	 */
    public static String decrypt(String input) {
		String decryptedString = "";
			if (input.equals(""))
				return "";
			
			int length1 = alphaNum2.indexOf(input.charAt(codeLength - 2));
			
			char temp = input.charAt(codeLength - 4);
			
			if(temp == '1')
				length1 = length1 +  95;
			
			if(temp == '2')
				length1 = length1 +  190;	
			
			for (int i = 0; i < length1; i++) {
				decryptedString = decryptedString + getChar(input, i);
			}
			
		return decryptedString;
	}
    
    public static String decryptNew(String input) {
		String decryptedString = "";
			if (input.equals(""))
				return "";
			
			int length1 = alphaNum4.indexOf(input.charAt(codeLength - 2));
			
			char temp = input.charAt(codeLength - 4);
			
			if(temp == '1')
				length1 = length1 +  110;
			
			if(temp == '2')
				length1 = length1 +  190;	
			
			for (int i = 0; i < length1; i++) {
				decryptedString = decryptedString + getCharNew(input, i);
			}
			
		return decryptedString;
	}
    
    
	/*
	 * Private static method that will decrypt the encrypted string
	 * Compares the input with the location of the input string in the local variable
	 * @param  input	string to decrypt
	 * @param  pos		The position from where the input string is to be taken
	 * return alphaNum3.charAt(position) The decoded character
	 */  
	private static char getCharNew(String input, int pos) {
		char tempChar = input.charAt((pos+1)*2-1);
		int position = alphaNum4.indexOf(tempChar);
		return alphaNum3.charAt(position);
		
	}
	
	private static char getChar(String input, int pos) {
		char tempChar = input.charAt((pos+1)*2-1);
		int position = alphaNum2.indexOf(tempChar);
		return alphaNum1.charAt(position);
		
	}
	
	/*
	 * Method to replace characters from the start position
	 * String will remain the same till the starting position
	 * Add the Input string the characters after start position
	 * @param s			String to remain the same 
	 * @param start		start position of different string
	 * @param input		Character to input 
	 * return string		String after replacement
	 */
	private static String replace(String s, int start, char input) {
		return s.substring(0, start) + input + s.substring(start + 1);
	}
	
	/*
	 * Generates output string for encryption
	 * return out	codeLength random characters taken from the first 94 of the character set
	 */
	private static String initOutputNew() {
		String out ="";
		
		Random gen = new Random();
		int rand = gen.nextInt(94);
		for(int i=0;i<codeLength;i++) {
			out = out + alphaNum4.charAt(rand);
			rand = gen.nextInt(94);
		}
		
		return out;
	}
	
	private static String initOutput() {
		String out ="";
		
		Random gen = new Random();
		int rand = gen.nextInt(94);
		for(int i=0;i<codeLength;i++) {
			out = out + alphaNum2.charAt(rand);
			rand = gen.nextInt(94);
		}
		
		return out;
	}
	
	public static void main(String[] args)  throws IOException  {
		String text1 = "spfUrlException=https://portal.example/api/maintenancemenu/retrieveadditionalmenu";
		 
		String text = "spfUrlException=https://portal.example/api/maintenancemenu/retrieveadditionalmenu";
		long startTime = System.currentTimeMillis();
		String enc = encrypt(text1);
		String enc1 = encryptNew(text);
		long endTime = System.currentTimeMillis();
		System.out.println("input = "+text+" string length = "+text.length());
		System.out.println("Encrypted text: " + enc);
		System.out.println("EncryptedNew text: " + enc1);
		System.out.println(endTime - startTime + " ms");
		
		startTime = System.currentTimeMillis();		
		String dec = decrypt(enc);
		String dec1 = decryptNew(enc1);
		endTime = System.currentTimeMillis();
		System.out.println("Decrypted text: " + dec);
		System.out.println("DecryptedNew text: " + dec1);
		System.out.println("string length = "+text.length());
		System.out.println("string length = "+text1.length());
		System.out.println(endTime - startTime + " ms");
	}
}
