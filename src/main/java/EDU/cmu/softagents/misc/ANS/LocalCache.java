package EDU.cmu.softagents.misc.ANS;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The server's registration table. Each entry remembers when it was last added, and is dropped
 * once AgentNameServer.registrationTTL seconds have passed, unless the server runs with -NoExpire.
 * Adding a name again renews it. All methods are synchronized.
 */
public class LocalCache implements CacheInterface {
  private Hashtable values = new Hashtable();
  private Hashtable addedAt = new Hashtable();
  /** Under -UseBackup, the permanentCache that an expired name is removed from. */
  BackupLocalCache backup;

public synchronized String add( Object key, Object value )
{
  expire();
  addedAt.put(key, Long.valueOf(System.currentTimeMillis()));
  return (String)values.put(key, value);
}

public synchronized Object lookup( Object key )
{
  expire();
  return values.get(key);
}

public synchronized String remove( Object key )
{
  addedAt.remove(key);
  return (String)values.remove(key);
}

/**
 * The names registered now, as a snapshot that later changes don't touch.
 */
public synchronized Enumeration listAll()
{
  expire();
  return new Vector(values.keySet()).elements();
}

public synchronized int size()
{
  expire();
  return values.size();
}

private void expire()
{
  if (AgentNameServer.DontExpireRegistrations)
    return;
  long oldest = System.currentTimeMillis() - AgentNameServer.registrationTTL*1000L;
  Enumeration keys = new Vector(addedAt.keySet()).elements();
  while (keys.hasMoreElements()) {
    Object key = keys.nextElement();
    if (((Long)addedAt.get(key)).longValue() < oldest) {
      remove(key);
      if (backup != null)
        backup.remove((String)key);
    }
  }
}

}
