/*
 * Fetches a URL's content as a String. getPageData takes a String result from getContent as is,
 * drains a stream or reader returned by it, and for any other content kind reopens the URL and
 * reads its raw bytes. It returns null when nothing is read or an IOException occurs; main only
 * prints a message.
 */
package EDU.cmu.softagents.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class WebUtils
{
    public static String getPageData(URL persisURL)
    {
        String persisInfo = null;
        try{
            // The object type returned here, chosen by the connection's content handler, decides
            // which of the three branches runs.
            Object urlobj = persisURL.getContent();
            if (urlobj instanceof String)
            {
                persisInfo = (String) urlobj;
            }
            else if (urlobj instanceof InputStream || urlobj instanceof Reader){

                BufferedReader inputread = null;
                if (urlobj instanceof InputStream)
                    inputread = new BufferedReader(new InputStreamReader((InputStream)urlobj));
                else if (urlobj instanceof BufferedReader)
                    inputread = (BufferedReader)urlobj;
                else
                    inputread = new BufferedReader((Reader)urlobj);
                StringBuffer strbuff = new StringBuffer();
                try{
                int read = inputread.read();
                int numread = 0;
                while (read != -1){
                    strbuff.append((char)read);
                    read = inputread.read();
                    numread++;
                }
                // An empty body gives null, the same result callers get for an IOException.
                if (numread == 0)
                    persisInfo = null;
                else{
                    persisInfo = new String(strbuff);
                }
                } finally {
                    // Closing in finally runs even when read throws, and the IOException then
                    // reaches the outer catch.
                    inputread.close();
                }
            } else {
                System.out.println("Getting Map Image data");
                // This branch opens a second connection, since the object from getContent cannot
                // be read as text here.
                BufferedInputStream is = new BufferedInputStream(persisURL.openStream());
                StringBuffer strbuff = new StringBuffer();
                try{
                int read = is.read();
                int numread = 0;
                while (read != -1){
                    // Each byte becomes one char unchanged, so multibyte text is not decoded.
                    strbuff.append((char)read);
                    read = is.read();
                    numread++;
                }
                if (numread == 0)
                    persisInfo = null;
                else{
                    persisInfo = new String(strbuff);
                }
                } finally {
                    is.close();
                }
            }
        } catch (IOException ex){
            // The error is not rethrown; callers only see null.
            persisInfo = null;
            System.out.println("WebUtils::getPageData: IO Exception while reading URL data input stream");
        }
        return persisInfo;
    }

    public static void main(String[] args)
    {
        System.out.println("Running WebUtils::main()");
    }
}
