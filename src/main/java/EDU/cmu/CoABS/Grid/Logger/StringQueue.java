package EDU.cmu.CoABS.Grid.Logger;

//
// Class to implement a FIFO queue of Strings

// The queue contains both a fixed size array of Strings and
// pointer indexes for the point of enQueue and deQueue.

public class StringQueue {

    /**
     * One slot always stays empty so that full (end one behind start) can be told apart from empty
     * (end equals start). A queueMax of 10 holds 9 strings, and a queueMax of 1 or less holds
     * none.
     */
    private String queue[] = null;
    private int queueMax = 10;
    // Pointer to position to take next Object from.
    // Initially, set to zero, progressing from here.
    private int queueStart = 0;

    // Pointer to position to place next Object to.
    // Initially, set to zero, progressing from here.
    private int queueEnd = 0;

    //
    // Constructor, allocate a queue of the given size.
    //

    public StringQueue(int queueMax) 
    {
	this.queueMax = queueMax;
	queue = new String[queueMax];
    }

    //
    // Add a String to the queue
    // Ignore the String if queue is full.
    //

    public void put(String s)
    {
	// When the queue is full the string is dropped without notice.
	if (this.isFull())
	    return;

	queue[queueEnd] = s;
	queueEnd = next(queueEnd);
    }

    //
    // Return the next String in the queue.
    // Return null if queue is empty
    //

    public String get()
    {
	if (this.isEmpty()) {
	    return null;
	}

	String s = null;
	s= queue[queueStart];
	queueStart = next(queueStart);

	return s;
    }

    //
    // Return the index value of the next location in the
    // queue, wrapping as necessary.
    //

    private int next(int pos)
    {
	// Wraps back to 0 after index queueMax - 1.
	if (pos + 1 < queueMax)
	    return pos + 1;
	else
	    return 0;
    }

    //
    // See if the queue is full.  Return true if it is full,
    // false if not.

    public boolean isFull()
    {
	if (next(queueEnd) == queueStart) {
	    return true;
	} else {
	    return false;
	}
    }

    public boolean isEmpty()
    {
	if (queueStart == queueEnd) {
	    return true;
	} else {
	    return false;
	}
    }

}
