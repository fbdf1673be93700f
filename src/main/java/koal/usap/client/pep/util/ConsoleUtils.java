package koal.usap.client.pep.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 控制台工具类
 */
public class ConsoleUtils {
    public static void pause() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        
            reader.readLine();
        } catch (Exception e) {
            //pass
        }
    }
    
    public static String readString(String defaultValue) {
        String sz = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        
        try {
        	sz = reader.readLine();
        } catch (IOException e) {
            //pass
        }
            
        if ((sz == null) || (sz.length() == 0)) {
           return defaultValue;
        }
        
        return sz;
    }
    
    public static int readInt(int defaultValue) {
        int choose = defaultValue;
        try {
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
