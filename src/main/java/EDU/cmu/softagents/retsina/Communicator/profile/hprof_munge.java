package EDU.cmu.softagents.retsina.Communicator.profile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Merges together duplicate entries in a CPU statistics profiler dump
 * read from standard input.
 */

public class hprof_munge {

    /**
     * One merged profiler entry. accum and count are summed over every line with the same trimmed
     * method name.
     */
    private class hprof_data {
	hprof_data() {
	}
	public double accum = 0;
	public double count = 0;
	String name = null;

	public String toString() {
	    return accum + "%    " + count + "        " + name;
	} 
    }

    Hashtable hash = new Hashtable();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    
    hprof_munge() {
	hprof_data hprof_data1 = null;
	String aline = null;
	int lines_scanned = 0;
	try {
	    // skip hprof header
	    while( (aline = in.readLine()) != null) {
		// The header must match this text exactly. Without it, this loop consumes all input and
		// nothing is merged.
		if(aline.equals("rank   self  accum   count trace method")) break;
	    }
	    // read in hprof profiler entries til trailer
	    while( (aline = in.readLine()) != null) {
		// Without this trailer line, every remaining line up to end of input is parsed as an
		// entry.
		if(aline.equals("CPU TIME (ms) END")) break;
		lines_scanned++;
		// create hprof_data entry from line from hprof output
		hprof_data1 = new hprof_data();
		// Fixed columns: the name runs from column 33 on, accum from 4 to 9 and count from 19 to
		// 25. A shorter line or a non-number there throws a runtime exception. The IOException
		// handler does not catch it, so the program ends.
		hprof_data1.name = aline.substring(33);
		hprof_data1.name = hprof_data1.name.trim();
		hprof_data1.accum = Float.parseFloat(aline.substring(4,10));
		hprof_data1.count = Float.parseFloat(aline.substring(19,26));
		// try if entry already exists
		hprof_data hprof_data2 = (hprof_data) hash.get(hprof_data1.name);
		// if entry already exists then update existing entry
		if(hprof_data2 != null) {
		    hprof_data2.accum += hprof_data1.accum;
		    hprof_data2.count += hprof_data1.count;
		    hprof_data1 = null;
		} else {
		    // store in new entry in Hashtable
		    hash.put(hprof_data1.name, hprof_data1);
		}
	    }
	    // show results
	    System.out.println("Digested " + lines_scanned + " lines." );
	    // Hashtable key order is unspecified, so merged entries print in no particular order.
	    Enumeration enm = hash.keys();
		
	    int condense_lines=0;
	    double total_accum=0.0;
	    // print them	
	    while(enm.hasMoreElements() ){
		String key = (String)enm.nextElement();
		hprof_data entry = (hprof_data)hash.get(key);
		condense_lines++;
		total_accum += entry.accum ;
		System.out.println(entry.toString());
	    }
	    System.out.println("Condensed to " + condense_lines +
	       " lines, total accum = " + total_accum);
	} catch(IOException ex) {
	    System.err.println("Exception: " + ex);

	}
    }
    
    public static void main(String[] args) {
	hprof_munge hprof_munge1 = new hprof_munge();
    }

}
