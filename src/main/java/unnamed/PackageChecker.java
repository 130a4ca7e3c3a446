/*
 * Holds small static helpers for checking whether a package is installed, reading and writing a
 * whole file in the app's private storage, and a log tag used by the write path. Failures are
 * printed and logged, not thrown.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PackageChecker {
    /**
     * Keeps the part after "vendor.", which here gives "analogclocksbatterysavewallpaper".
     */
    public static String logTag = "com.vendor.analogclocksbatterysavewallpaper".substring("com.vendor.analogclocksbatterysavewallpaper".indexOf("vendor.")+7);

    /**
     * Only NameNotFoundException maps to false; any other exception from the package manager
     * propagates.
     */
    public static boolean isPackageInstalled(String pkgname, PackageManager pm) {
      try {
          pm.getPackageInfo(pkgname, PackageManager.GET_ACTIVITIES);
          return true;
      } catch (PackageManager.NameNotFoundException e) {
          return false;
      }
  	}
    
    /**
     * Reads as many bytes as available() reports in one read and decodes them as UTF-8; an empty
     * file or an IOException gives null.
     */
    public static String readFile(Context context, String fileName) {
    	try (FileInputStream fis = context.openFileInput(fileName)) {
    		int size = fis.available();
    		
    		if (size <= 0)
    			return null;
    		
    		byte[] buffer = new byte[size];
    		fis.read(buffer);
    		
    		return new String(buffer, "UTF-8");
    	}
	   	catch (IOException e) {
	   		e.printStackTrace();
	   	}
    	return null;
    }

    /**
     * MODE_PRIVATE replaces any earlier contents. Opening and writing are tried separately so each
     * failure gets its own log message.
     */
    public static void writeFile(Context context, String fileName, String fileContents) {
    	FileOutputStream outputStream;
    	try {
    	  	outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    	} 
   		catch (FileNotFoundException e) {
    		e.printStackTrace();
    		Log.e(PackageChecker.logTag, "File "+fileName+" is not found or inaccessible!");
    		return;    		
    	} 
    	try (outputStream) {
    		outputStream.write(fileContents.getBytes());
    		return;
    	} 
   		catch (IOException e) {
    		e.printStackTrace();
    		Log.e(PackageChecker.logTag, "Couldn't write to file "+fileName+": IOException");
    		return;
    	}    	
    }

}
