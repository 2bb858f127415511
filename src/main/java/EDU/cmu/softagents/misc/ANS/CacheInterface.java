/*
 * Key-value store for registrations; listAll enumerates the keys, which rebuildLocalCacheBackup
 * then looks up.
 */
package EDU.cmu.softagents.misc.ANS;

import java.util.Enumeration;

public interface CacheInterface {

  public String add( Object key, Object value );
  public Object lookup( Object key );
  public String remove( Object key );
  public Enumeration listAll();
  public int size();
}
