/*
 * Reads console lines with fallback defaults and prints prompts in the form "name: value? ". Every
 * reader method shares one buffered reader on System.in.
 */
package koal.usap.client.pep.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 控制台工具类
 */
public class ConsoleUtils {
    // One reader on System.in for all calls, so lines it has read ahead are kept for the next
    // call; a new one is made only when System.in is replaced.
    private static BufferedReader reader = null;
    private static InputStream readerIn = null;

    /**
     * Synchronized so that concurrent first calls cannot build two readers, which would split
     * buffered input between them.
     */
    private static synchronized BufferedReader reader() {
        if (reader == null || readerIn != System.in) {
            readerIn = System.in;
            reader = new BufferedReader(new InputStreamReader(System.in));
        }
        return reader;
    }

    public static void pause() {
        // Any read failure is ignored, so the method simply returns.
        try {
            reader().readLine();
        } catch (Exception e) {
            //pass
        }
    }
    
    public static String readString(String defaultValue) {
        String sz = null;
        
        try {
        	sz = reader().readLine();
        } catch (IOException e) {
            //pass
        }
            
        // End of input (null) and a blank line both give the default, so pressing Enter accepts
        // the value shown by writeString.
        if ((sz == null) || (sz.length() == 0)) {
           return defaultValue;
        }
        
        return sz;
    }
    
    public static int readInt(int defaultValue) {
        int choose = defaultValue;
        try {
            // Blank input becomes the default's own text, which parses back to it. Non-numeric
            // input such as "abc" makes parseInt throw, so the default is kept.
            choose = Integer.parseInt(readString(String.valueOf(defaultValue)));
        } catch (Exception e) {
            //pass
        }
        
        return choose;
    }

    public static boolean readBoolean(boolean defaultValue) {
        boolean b = defaultValue;
        try {
            String sz = readString(String.valueOf(defaultValue));
            
            // Blank input yields "true" or "false", and only "true" matches, so the default comes
            // back. Any other text such as "no" or "x" gives false.
            if(sz.equalsIgnoreCase("Y") || sz.equalsIgnoreCase("YES") || sz.equalsIgnoreCase("TRUE")) {
                b = true;
            } else {
                b = false;
            }
        } catch (Exception e) {
            //pass
        }
        
        return b;
    }
    
    public static void writeString(String name, String value) {
        System.out.print(name + ": ");
        // With a null or empty value, only "name: " is printed, with no suggested default.
        if ((value != null) && (value.length() > 0)) {
            System.out.print(value);
            System.out.print("? ");
        }
    }
    
    public static void writeInt(String name, int value) {
        System.out.print(name + ": ");
        System.out.print(value);
        System.out.print("? ");
    }
}
