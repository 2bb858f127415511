package EDU.cmu.softagents.util;

/**
 * A thread-safe first-in first-out queue of objects, kept in a circular array that grows as
 * needed. addObject never refuses; removeObject waits while the queue is empty.
 */
public class GenericQueue
{
  Object queue[];
  int front = 0;          // index of the oldest element
  int back = 0;           // index where the next element goes
  int size = 16;          // length of the array; one slot always stays free

  public GenericQueue() {
    queue = new Object[size];
  }

  /**
   * Appends obj and wakes a thread waiting in removeObject.
   */
  public synchronized void addObject(Object obj) {
    if ((back + 1) % size == front) {
      Object bigger[] = new Object[size * 2];
      int n = numberOfElements();
      for (int i = 0; i < n; i++)
        bigger[i] = queue[(front + i) % size];
      queue = bigger;
      size = size * 2;
      front = 0;
      back = n;
    }
    queue[back] = obj;
    back = (back + 1) % size;
    notifyAll();
  }

  /**
   * Takes the oldest object off the queue, waiting while the queue is empty. Returns null when
   * the waiting thread is interrupted.
   */
  public synchronized Object removeObject() {
    while (front == back) {
      try {
        wait();
      } catch (InterruptedException e) {
        return null;
      }
    }
    Object obj = queue[front];
    queue[front] = null;
    front = (front + 1) % size;
    return obj;
  }

  public synchronized boolean isEmpty() {
    return front == back;
  }

  public synchronized int numberOfElements() {
    return (back - front + size) % size;
  }
}
