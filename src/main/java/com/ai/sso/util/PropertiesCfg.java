/*
 * Loads pppp.properties once, when the class is first used, into a shared Properties object and
 * serves string and int lookups from it. A failed load is only logged, which leaves every lookup
 * returning its default.
 */
package com.ai.sso.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesCfg
{

    private static final Log LOG = LogFactory.getLog(PropertiesCfg.class);

    private static Properties configProp = new Properties();

    static
    {
        try
        {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            InputStream inputStream = classLoader.getResourceAsStream("pppp.properties");

            if (inputStream != null){
                configProp.load(inputStream);
                inputStream.close();
            }else{
            	// Fallback used when the context class loader finds nothing; a null stream here
            	// throws inside the try and is logged.
            	InputStream resourceStream = Resource.class.getResourceAsStream("/pppp.properties");
            	BufferedReader reader = new BufferedReader(new InputStreamReader(resourceStream, "ISO-8859-1"));  
                configProp.load(reader);
                reader.close();
            }
        }
        catch (Exception e)
        {
            LOG.error(e,e);
        }
    }

    public static int getIntValue(String propName)
    {
        String value = getStrValue(propName);
        if (value == null)
            return 0;
        // A missing key gives 0; a value that is not an integer throws NumberFormatException to
        // the caller.
        return Integer.parseInt(value);
    }

    public static String getStrValue(String propName)
    {
        return getStrValue(propName, null);
    }

    public static String getStrValue(String propName, String def)
    {
        if (configProp.containsKey(propName))
        {
        	try {

        		// Properties.load on a byte stream reads bytes as ISO-8859-1. Turning the chars
        		// back into those bytes and decoding them as UTF-8 recovers text that the file
        		// stored in UTF-8.
        		return new String(configProp.getProperty(propName).getBytes("ISO-8859-1"),"UTF-8");
        	} catch (UnsupportedEncodingException e)
        	{
        		return null;
        	}
        }
        else
        {
            return def;
        }
    }

    public static void main(String[] args)
    {
        System.out.println(PropertiesCfg.getStrValue("TEST"));
    }
}
