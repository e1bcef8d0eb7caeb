/*
 * Saves text to a file in three parts and reads it back only if it checks out. The first line
 * holds the device id from Utils.CreatePMID, the second line holds the decimal String.hashCode of
 * the plain text, and the rest is the text encrypted by CryptoManager. load calls checkHeader to
 * match the id and take the hash, joins the remaining lines and decrypts them. It returns null
 * unless the hash of the result equals the stored one. Both methods report an IOException as false
 * or null instead of throwing it.
 */
package com.belnenex.defender;

import android.content.Context;

import com.belnenex.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileProtector {
	public static boolean save(Context context, String path, String text)
	{
		try {

            File saveFile = new File(path);
            
            // createNewFile returns false if the file already exists; the output stream below then
            // truncates that file.
            saveFile.createNewFile();            
         
            FileOutputStream fos = new FileOutputStream(saveFile);
            
            fos.write(Utils.CreatePMID(context).getBytes());
            fos.write('\n');
            
            String hashCode = Integer.toString(text.hashCode());
            fos.write(hashCode.getBytes());
            fos.write('\n');
                    
            fos.write( CryptoManager.encrypt(context, text).getBytes());
         
            fos.close();
            
            return true;
         
        } 
		catch (IOException e) {
            e.printStackTrace();
		}
		
		return false;
	}

	static String checkHeader(Context context, BufferedReader reader)
	{
		try {
			String id = reader.readLine();
			String pmid= Utils.CreatePMID(context);
			// A file written on another device fails here, and so does an empty file, because
			// readLine gives null.
			if(pmid.equals(id) == false)
			{
				return null;
			}
			
			// The hash line is returned unchecked; load compares it only after decrypting.
			String hashcode = reader.readLine();
			return hashcode;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static String load(Context context, String path)
	{
		try {
	        File loadFile = new File(path);
	         
	        //생성자에는 FileInputStream 객체를 넣어주면 된다.
	         
	        FileInputStream fis = new FileInputStream(loadFile);
	        BufferedReader reader = new BufferedReader( new InputStreamReader(fis));
	        String hashcode = checkHeader(context, reader);
	        if(hashcode==null)
	        {
	        	fis.close();
	        	return null;
	        }
	        
	        StringBuffer buf = new StringBuffer();
	         
	        try {
	            while(true) {
	            	String line = reader.readLine();
	            	
	            	if(line==null)
	            		break;
	                // Lines are joined without their line breaks, so any newline inside the
	                // encrypted text is dropped before decrypt.
	                buf.append(line);
	            }
	        } catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
	        fis.close();
	         
	        String result = CryptoManager.decrypt(context, buf.toString());
	        String rs_hashcode = Integer.toString(result.hashCode());
	        
	        // Example: for the text "abc", line two holds 96354; a decrypted result with any other
	        // hash makes load return null.
	        if(!rs_hashcode.equals(hashcode))
				return null;
	        
	        return result;
		}
		catch (IOException e) 
        {
            e.printStackTrace();
        }
         
        return null;
    }
}
