/*
 * Splits a URL string into its parts once, in the constructor, and keeps each part in a field for
 * the getters. Parts missing from the text stay null, and the port stays -1. The text is read left
 * to right: protocol before "://", authority before an "@" that comes before the host's end, then
 * host, then path and file, then query and ref. Inside the host, ";" starts the exception and ":"
 * the port. getQueryValue later splits the stored query into key/value pairs and caches them.
 */
package EDU.cmu.softagents.util;

import java.util.Hashtable;
import java.util.StringTokenizer;

/*******************************************************************************
URL.java

A URL object provides the following service:
	break an URL into its component parts

URL String = {service major}:{service minor}://{userid}:{password}@
             {host};{exception}/{path}/{filename}.{extension}?{query}#{ref}

            = {service major}:{service minor}://{authority}/{path}/{file}?{query}#{ref}

            = {service major}:{service minor}://{host}/{path}/{file}?{query}#{ref}

            = {service major}:{service minor}://{host}/{path}/{filename}.{extension}?{query}#{ref}

            = {protocol}://{authority}/{path}/{file}?{query}#{ref}

            = {protocol}://{host}/{path}/{file}?{query}#{ref}

            = {protocol}://{host}/{path}/{filename}.{extension}?{query}#{ref}

      protocol = {service major} [ : {service minor} ]

      {authority} = {userid} [ : {password} ]

      {host}      = {host name} [ ; {exception} ]

      {file}      = {filename} [ . {extension} ]
*******************************************************************************/
public class URL
	{
	private String svcMajor = null;
	private String svcMinor = null;

	private String protocol = null;

	private String userid = null;
	private String password = null;

	private String authority = null;

	private String host = null;
	private String hostName = null;
	/**
	 * Stays -1 when the host name has no ":" or the text after it is not an integer.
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

	/**
	 * Key/value map from the query, built by the first getQueryValue call that gets past its blank
	 * checks; null until then.
	 */
	private Hashtable queryHash = null;

	public URL(String s)
		{
		boolean noFile     = false;
		boolean noQuery    = false;
		int     delim      = -1;
		String  fileAndRef = null;

		url = s.trim();

		String temp = url;

		delim = temp.indexOf("://");
		// The "://" must have text before it; otherwise protocol, svcMajor and svcMinor stay null
		// and the whole string is read from the authority onward.
		if (delim > 0)
			{
			protocol = temp.substring(0,delim).trim();
			temp = temp.substring(delim+3);

			delim = protocol.indexOf(":");
			if (delim > 0)
				{
				svcMajor = protocol.substring(0,delim).trim();
				svcMinor = protocol.substring(delim+1);
				}

			else
				{
				svcMajor = protocol;
				}
			}

		// The first "@" before any "/" or "?" ends the authority.
		delim = temp.indexOf("@");
		// hostEnd is whichever of the first "/" and the first "?" comes earlier, or the end of the
		// text, so an "@" in the path or query is not taken as the end of an authority.
		int hostEnd = temp.length();
		if (temp.indexOf("/") >= 0) hostEnd = temp.indexOf("/");
		if (temp.indexOf("?") >= 0 && temp.indexOf("?") < hostEnd) hostEnd = temp.indexOf("?");
		if (delim >= 0 && delim < hostEnd)
			{
			authority = temp.substring(0,delim).trim();
			temp = temp.substring(delim+1);

			delim = authority.indexOf(":");
			if (delim >= 0)
				{
				userid = authority.substring(0,delim).trim();
				password = authority.substring(delim+1);
				}
			else
				userid = authority;
			}

		delim = temp.indexOf("/");
		// With no "/", a "?" still ends the host and there is no file. With neither, noQuery is
		// set and the whole remainder, "#" included, becomes the host.
		if (delim < 0)
			{
			noFile = true;

			delim = temp.indexOf("?");
			if (delim < 0) { noQuery = true; query = null; }
			}

		if (delim < 0)
			{
			host = temp.trim();
			fileAndRef = "";
			}

		else
			{
			host = temp.substring(0,delim).trim();
			fileAndRef = temp.substring(delim+1);
			}

		delim = host.indexOf(";");
		if (delim >= 0)
			{
			exception = host.substring(delim+1);
			hostName = host.substring(0,delim).trim();
			}

		else
			{
			hostName = host;
			}

		delim = hostName.indexOf(":");
		if (delim >= 0)
			{
			try { hostPort = Integer.parseInt(hostName.substring(delim+1)); }
			catch (NumberFormatException nfe) { hostPort = -1; }

			hostName = hostName.substring(0,delim).trim();
			}

		if (!noFile)
			{
			delim = fileAndRef.indexOf("?");
			if (delim >= 0)
				{
				file = fileAndRef.substring(0,delim).trim();
				temp = fileAndRef.substring(delim+1);
				}
			else
				{
				delim = fileAndRef.indexOf("#");
				// With no "?", temp keeps its leading "#" (or is empty), so the ref step below
				// strips the "#" and the query becomes null.
				if (delim < 0) { delim = fileAndRef.length(); }
				file = fileAndRef.substring(0,delim).trim();
				temp = fileAndRef.substring(delim);
				}

			delim = file.lastIndexOf("/");
			if (delim >= 0)
				{
				// A "/" at position 0 leaves path null; the slash right after the host is never
				// part of the path.
				if (delim > 0)
					path = file.substring(0,delim).trim();

				file = file.substring(delim+1);
				}

			// Splits at the first dot, so "a.tar.gz" gives filename "a" and extension "tar.gz";
			// with no "/" these stay null.
			delim = file.indexOf(".");
			if (delim >= 0)
				{
				extension = file.substring(delim+1);
				filename = file.substring(0,delim).trim();
				}

			else
				{
				filename = file;
				}
			}
		else
			{
			temp = fileAndRef;
			}

		// "#" is searched only in the text after "?" (or after the file when there is no "?"), so the ref is cut from the query.
		delim = temp.indexOf("#");
		if (delim >= 0)
			{
			ref = temp.substring(delim+1).trim();
			temp = temp.substring(0,delim);
			}

		if (!noQuery)
			{
			query = temp.trim();
			if (query.equals("")) { query=null; }
			}
		}

	public String getSvcMajor() { return svcMajor; }
	public String getSvcMinor() { return svcMinor; }

	public String getProtocol() { return protocol; }

	/***************************************************************************
	authority = userid + password
	***************************************************************************/
	public String getUserid() { return userid; }
	public String getPassword() { return password; }

	public String getAuthority() { return authority; }

	public String getHost() { return host; }
	public String getHostName() { return hostName; }
	public int getPort() { return hostPort; }

	/***************************************************************************
	host = host name + exception name
	***************************************************************************/
	public String getException() { return exception; }

	public String getPath() { return path; }

	public String getFilename() { return filename; }
	public String getExtension() { return extension; }

	/**
	 * Returns only the last path segment, without path, query or ref.
	 */
	public String getFile() { return file; }

	public String getRef() { return ref; }

	public String getQuery() { return query; }

	public String toString() { return url; }
	/**
	 * Hashes the trimmed input text, so two URLs built from the same text hash alike.
	 */
	public int hashCode() { if (url != null) { return url.hashCode(); } else { return 0; } }

	/***************************************************************************
	query string = "k1=v1&k2=v2&..."
	getQueryValue(key)
		return the associated value if there is (or null if not)
	***************************************************************************/
	public String getQueryValue(String k)
		{
		String  v = null;

		if (isBlank(k)) { return v; }
		if (isBlank(query)) { return v; }

		StringTokenizer st = null;
		String tok = null;
		int ii = -1;
		String vv = null;
		String kk = null;

		// query never changes after construction, so the map is built once and reused. Each "&"
		// piece is split at its first "="; keys are trimmed and lower-cased. Pieces with no "=" or
		// starting with "=" are skipped, and a trailing "=" stores "". A repeated key keeps its
		// last value. Lookups lower-case too, so for "A=1&b=&a=2" both "a" and "A" give "2", and
		// "b" gives "".
		if (queryHash==null)
			{
			queryHash=new Hashtable();

			st=new StringTokenizer(query,"&");
			while (st.hasMoreTokens())
				{
				kk = vv = null;
				tok=st.nextToken();
				if (isBlank(tok)) { continue; }
				ii=tok.indexOf("=");
				if (ii<=0) { continue; }
				kk=tok.substring(0,ii).trim().toLowerCase();
				if ( (ii+1) < tok.length() ) { vv=tok.substring(ii+1).trim(); }
				else vv="";
				queryHash.remove(kk);
				queryHash.put(kk,vv);
				}
			}
		k=k.trim().toLowerCase();
		v=(String)queryHash.get(k);
		return v;
		}

	private boolean isBlank(String s)
		{
		if (s==null) { return true; }
		if (s.trim().equals("")) { return true; }
		return false;
		}
		
	}  // URL.java  ==================================================================
