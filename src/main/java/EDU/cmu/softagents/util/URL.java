/*
 * Parses a URL string in the constructor by cutting it at separators in a fixed order: "://" for
 * the protocol, the first "/" (or "?" when there is no "/") to end the host part, "@" for userid
 * and password, ";" for exception, ":" for the port, then file, path, extension, "#" ref and
 * query. Getters return the parts, with null where a part was absent. Each setter replaces one
 * part and rebuilds the parts tied to it: protocol with its svc halves, authority with userid and
 * password, host with name and port, file with filename and extension. Query pairs are parsed
 * lazily into a Hashtable with lower-cased keys.
 */
package EDU.cmu.softagents.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class URL {
	/**
	 * Null means the constructor found no such part; setters store "" for blank input instead.
	 */
	private String svcMajor = null;
	private String svcMinor = null;
	private String protocol = null;
	private String userid = null;
	private String password = null;
	private String authority = null;
	private String host = null;
	private String hostName = null;
	/**
	 * Stays -1 when there is no port or it is not a number.
	 */
	private int hostPort = -1;
	private String exception = null;
	private String path = null;
	private String filename = null;
	private String extension = null;
	private String file = null;
	private String ref = null;
	private String query = null;
	private String url = null;
	private Hashtable queryHash = null;
	public URL(String url) {
		boolean noPath = false;
		boolean noParams = false;
		String urlString;
		this.url = urlString = url.trim();
		int location = urlString.indexOf("://");
		// Requires location > 0, so text that starts with "://" gets no protocol.
		if (location > 0) {
			protocol = urlString.substring(0, location).trim();
			urlString = urlString.substring(location + 3);
			location = protocol.indexOf(":");
			if (location > 0) {
				svcMajor = protocol.substring(0, location).trim();
				svcMinor = protocol.substring(location + 1);
			} else {
				svcMajor = protocol;
			}
		}
		location = urlString.indexOf("/");
		// Without "/", a "?" ends the host, and the file fields stay null. With neither separator,
		// noParams keeps query null.
		if (location < 0) {
			noPath = true;
			location = urlString.indexOf("?");
			if (location < 0) {
				noParams = true;
				query = null;
			}
		}
		if (location < 0) {
			host = urlString.trim();
			urlString = "";
		} else {
			host = urlString.substring(0, location).trim();
			urlString = urlString.substring(location + 1);
		}
		location = host.indexOf("@");
		if (location >= 0) {
			authority = host.substring(0, location).trim();
			host = host.substring(location + 1);
			location = authority.indexOf(":");
			if (location >= 0) {
				userid = authority.substring(0, location).trim();
				password = authority.substring(location + 1);
			} else {
				userid = authority;
			}
		}
		// host keeps the ";" part; only hostName drops it.
		location = host.indexOf(";");
		if (location >= 0) {
			exception = host.substring(location + 1);
			hostName = host.substring(0, location).trim();
		} else {
			hostName = host;
		}
		// A non-numeric port leaves hostPort at -1, but hostName is still cut at the ":".
		location = hostName.indexOf(":");
		if (location >= 0) {
			try {
				hostPort = Integer.parseInt(hostName.substring(location + 1));
			} catch (NumberFormatException nfe) {
				hostPort = -1;
			}
			hostName = hostName.substring(0, location).trim();
		}
		if (!noPath) {
			location = urlString.indexOf("?");
			if (location >= 0) {
				file = urlString.substring(0, location).trim();
				urlString = urlString.substring(location + 1);
			} else {
				// With no "?", the file ends at "#" or at the end of the string. The rest then
				// starts with "#" or is empty.
				location = urlString.indexOf("#");
				if (location < 0) {
					location = urlString.length();
				}
				file = urlString.substring(0, location).trim();
				urlString = urlString.substring(location);
			}
			location = file.lastIndexOf("/");
			// A slash at index 0 leaves path null but still strips the slash, so "/a.txt" gives
			// file "a.txt".
			if (location >= 0) {
				if (location > 0) {
					path = file.substring(0, location).trim();
				}
				file = file.substring(location + 1);
			}
			// Splits at the first dot, so "a.tar.gz" gives filename "a" and extension "tar.gz".
			location = file.indexOf(".");
			if (location >= 0) {
				extension = file.substring(location + 1);
				filename = file.substring(0, location).trim();
			} else {
				filename = file;
			}
		}
		// A "#" is looked for in the text after "?", or after the file when there is no "?".
		location = urlString.indexOf("#");
		if (location >= 0) {
			ref = urlString.substring(location + 1).trim();
			urlString = urlString.substring(0, location);
		}
		if (!noParams) {
			query = urlString.trim();
			if (query.equals("")) {
				query = null;
			}
		}
	}
	public String getSvcMajor() {
		return svcMajor;
	}
	public String getSvcMinor() {
		return svcMinor;
	}
	public String getProtocol() {
		return protocol;
	}
	public String getUserid() {
		return userid;
	}
	public String getPassword() {
		return password;
	}
	public String getAuthority() {
		return authority;
	}
	public String getHost() {
		return host;
	}
	public String getHostName() {
		return hostName;
	}
	public int getPort() {
		return hostPort;
	}
	public String getException() {
		return exception;
	}
	public String getPath() {
		return path;
	}
	public String getFilename() {
		return filename;
	}
	public String getExtension() {
		return extension;
	}
	public String getFile() {
		return file;
	}
	public String getRef() {
		return ref;
	}
	public String getQuery() {
		return query;
	}
	/**
	 * This reassigns url, which hashCode reads. exception is not written back.
	 */
	public String toString() {
		url = "";
		if (!isBlank(protocol)) {
			url += protocol + "://";
		}
		if (!isBlank(authority)) {
			url += authority + "@";
		}
		url += host;
		if (!isBlank(path)) {
			url += "/" + path;
		}
		if (!isBlank(file)) {
			url += "/" + file;
		}
		if (!isBlank(query)) {
			url += "?" + query;
		}
		if (!isBlank(ref)) {
			url += "#" + ref;
		}
		return url;
	}
	public int hashCode() {
		if (url != null) {
			return url.hashCode();
		}
		return 0;
	}
	/**
	 * Lookup ignores case because both stored and requested keys are lower-cased. A pair written
	 * "k=" returns "", and a missing key returns null.
	 */
	public String getQueryValue(String key) {
		if (isBlank(key)) {
			return null;
		}
		if (isBlank(query)) {
			return null;
		}
		if (queryHash == null) {
			setupQueryHash();
		}
		return (String) queryHash.get(key.trim().toLowerCase());
	}
	/**
	 * On a null query, setupQueryHash sets query to "", so getQuery returns "" from then on.
	 */
	public Enumeration getQueryAttributes() {
		if (queryHash == null) {
			setupQueryHash();
		}
		return queryHash.keys();
	}
	public Enumeration getQueryValues() {
		if (queryHash == null) {
			setupQueryHash();
		}
		return queryHash.elements();
	}
	/**
	 * A string of only whitespace counts as blank.
	 */
	private boolean isBlank(String value) {
		if ((value == null) ||
				(value.trim().equals(""))) {
			return true;
		}
		return false;
	}
	public String setSvcMajor(String value) {
		if (isBlank(value)) {
			svcMajor = "";
		} else {
			svcMajor = value;
		}
		if (isBlank(svcMinor)) {
			protocol = svcMajor;
		} else {
			protocol = svcMajor + ":" + svcMinor;
		}
		return svcMajor;
	}
	public String setSvcMinor(String value) {
		if (isBlank(value)) {
			svcMinor = "";
		} else {
			svcMinor = value;
		}
		protocol = svcMajor + ":" + svcMinor;
		return svcMinor;
	}
	/**
	 * Splits at the first ":" only when it is not the first character, so ":x" stays whole in
	 * svcMajor.
	 */
	public String setProtocol(String value) {
		if (isBlank(value)) {
			protocol = "";
		} else {
			protocol = value;
		}
		svcMinor = "";
		int spot = protocol.indexOf(":");
		if (spot > 0) {
			svcMajor = protocol.substring(0, spot);
			if (spot < protocol.length()) {
				svcMinor = protocol.substring(spot + 1);
			}
		} else {
			svcMajor = protocol;
		}
		return protocol;
	}
	public String setUserid(String value) {
		if (isBlank(value)) {
			userid = "";
		} else {
			userid = value;
		}
		if (isBlank(password)) {
			authority = userid;
		} else {
			authority = userid + ":" + password;
		}
		return userid;
	}
	public String setPassword(String value) {
		if (isBlank(value)) {
			password = "";
		} else {
			password = value;
		}
		authority = userid + ":" + password;
		return password;
	}
	public String setAuthority(String value) {
		if (isBlank(value)) {
			authority = "";
		} else {
			authority = value;
		}
		password = "";
		int spot = authority.indexOf(":");
		if (spot > 0) {
			userid = authority.substring(0, spot);
			if (spot < authority.length()) {
				password = authority.substring(spot + 1);
			}
		} else {
			userid = authority;
		}
		return authority;
	}
	/**
	 * Unlike the constructor, this does not handle "@" or ";". The port resets to -1 and stays -1
	 * when the text after ":" is not a number.
	 */
	public String setHost(String value) {
		if (isBlank(value)) {
			host = "";
		} else {
			host = value;
		}
		hostPort = -1;
		int spot = host.indexOf(":");
		if (spot >= 0) {
			hostName = host.substring(0, spot).trim();
			if (spot < host.length()) {
				try {
					hostPort = Integer.parseInt(host.substring(spot + 1));
				} catch (NumberFormatException nfe) {}
			}
		} else {
			hostName = host;
		}
		return host;
	}
	public String setHostName(String value) {
		if (isBlank(value)) {
			hostName = "";
		} else {
			hostName = value;
		}
		// For example, hostName "h" with port 80 rebuilds host as "h:80".
		host = hostName + ":" + hostPort;
		return hostName;
	}
	public int setPort(int value) {
		hostPort = value;
		host = hostName + ":" + hostPort;
		return hostPort;
	}
	public String setException(String value) {
		if (isBlank(value)) {
			exception = "";
		} else {
			exception = value;
		}
		return exception;
	}
	public String setPath(String value) {
		if (isBlank(value)) {
			path = "";
		} else {
			path = value;
		}
		return path;
	}
	public String setFilename(String value) {
		if (isBlank(value)) {
			filename = "";
		} else {
			filename = value;
		}
		if (isBlank(extension)) {
			file = filename;
		} else {
			file = filename + "." + extension;
		}
		return filename;
	}
	public String setExtension(String value) {
		if (isBlank(value)) {
			extension = "";
		} else {
			extension = value;
		}
		file = filename + "." + extension;
		return extension;
	}
	/**
	 * Splits at the first dot, as the constructor does; path is left unchanged.
	 */
	public String setFile(String value) {
		if (isBlank(value)) {
			file = "";
		} else {
			file = value;
		}
		int spot = file.indexOf(".");
		if (spot >= 0) {
			if (spot < file.length()) {
				extension = file.substring(spot + 1);
			} else {
				extension = "";
			}
			filename = file.substring(0, spot).trim();
		} else {
			filename = file;
		}
		return file;
	}
	public String setRef(String value) {
		if (isBlank(value)) {
			ref = "";
		} else {
			ref = value;
		}
		return ref;
	}
	public String setQuery(String value) {
		if (isBlank(value)) {
			query = "";
		} else {
			query = value;
		}
		// Dropping the cache makes the next query lookup parse the new string.
		queryHash = null;
		return query;
	}
	/**
	 * A null key throws NullPointerException. A blank value removes the key. The query is then
	 * rebuilt in Hashtable order with lower-cased keys, so "B=2&a=1" with a blank value for "a"
	 * becomes "b=2". Pairs the parser skipped are lost. The value is returned as passed,
	 * untrimmed.
	 */
	public String setQueryValue(String key, String value) {
		String newKey = key.trim().toLowerCase();
		if (isBlank(newKey)) {
			return null;
		}
		if (queryHash == null) {
			setupQueryHash();
		}
		queryHash.remove(newKey);
		if (!isBlank(value)) {
			queryHash.put(newKey, value.trim());
		}
		query = "";
		String target;
		for(Enumeration keys = queryHash.keys(); keys.hasMoreElements(); ) {
			target = (String) keys.nextElement();
			if (!isBlank(query)) {
				query += "&";
			}
			query += target + "=" + (String) queryHash.get(target);
		}
		return value;
	}
	/**
	 * Splits on "&" and skips pairs with no "=" or with "=" first; a later duplicate key replaces
	 * an earlier one. For example, "x=1&=2&y&X=3" maps only x to "3".
	 */
	void setupQueryHash() {
		queryHash = new Hashtable();
		if (query == null) {
			query = "";
		}
		StringTokenizer st = new StringTokenizer(query, "&");
		String newKey = null;
		String value = null;
		String pair = null;
		int location = -1;
		while (st.hasMoreTokens()) {
			newKey = null;
			value = null;
			pair = st.nextToken();
			if (isBlank(pair)) {
				continue;
			}
			location = pair.indexOf("=");
			if (location <= 0) {
				continue;
			}
			newKey = pair.substring(0, location).trim().toLowerCase();
			if (location + 1 < pair.length()) {
				value = pair.substring(location + 1).trim();
			} else {
				value = "";
			}
			queryHash.remove(newKey);
			queryHash.put(newKey, value);
		}
	}
}
