/*
 * Doubly linked list node holding one element; both links start null.
 */
package EDU.cmu.softagents.util;

public class LinkListNode {
  Object element;
  LinkListNode next;
  LinkListNode prev;


  public LinkListNode( Object input ) {
    element = input;
    next = null;
    prev = null;
  }
}
