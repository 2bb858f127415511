package EDU.cmu.softagents.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

/** GenericQueue and GenericPublisher as the Communicator and the logger use them. */
class GenericQueueTest {

  @Test
  void fifoAcrossWrapAndGrowth() {
    GenericQueue q = new GenericQueue();
    for (int i = 0; i < 10; i++) q.addObject("x" + i);
    for (int i = 0; i < 10; i++) assertEquals("x" + i, q.removeObject());
    // front now sits mid-array, so the next 40 wrap around and force the array to grow.
    for (int i = 0; i < 40; i++) q.addObject(i);
    for (int i = 0; i < 40; i++) assertEquals(i, q.removeObject());
    assertTrue(q.isEmpty());
  }

  @Test
  void removeWaitsForAddAndGivesNullWhenInterrupted() throws Exception {
    GenericQueue q = new GenericQueue();
    AtomicReference<Object> got = new AtomicReference<>("unset");
    Thread t = new Thread(() -> got.set(q.removeObject()));
    t.start();
    Thread.sleep(200);
    assertTrue(t.isAlive(), "removeObject returned from an empty queue");
    q.addObject("msg");
    t.join(2000);
    assertEquals("msg", got.get());

    // FileLogReceiver.stop(): the interrupt ends the wait with null, so the loop can end.
    Thread w = new Thread(() -> got.set(q.removeObject()));
    w.start();
    Thread.sleep(200);
    w.interrupt();
    w.join(2000);
    assertFalse(w.isAlive());
    assertNull(got.get());
  }

  @Test
  void publisherCopiesToEverySubscribedQueue() {
    GenericPublisher pub = new GenericPublisher();
    GenericQueue file = new GenericQueue(), vis = new GenericQueue();
    pub.subscribe(file);
    pub.subscribe(vis);
    pub.addObject("a");
    pub.unsubscribe(vis);
    pub.addObject("b");
    assertEquals("a", file.removeObject());
    assertEquals("b", file.removeObject());
    assertEquals("a", vis.removeObject());
    assertTrue(vis.isEmpty());
  }
}
