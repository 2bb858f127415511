/*
 * Copies a GenericQueue's elements into an array at construction, so later changes to the queue do
 * not affect the iteration.
 */
package EDU.cmu.softagents.util;

import java.util.Enumeration;

/**
 * Enumerates a snapshot of the elements of a GenericQueue, front to back.
**/
class QueueEnumeration implements Enumeration
{
        Object[] enumList = null;
        int enumIndex = 0, enumSize = 0;

	public QueueEnumeration(GenericQueue q) {
		enumSize = q.numberOfElements();
		enumList = new Object[enumSize];
		int front = q.front;
		int i = 0;

		// Walks from front to back, wrapping modulo size: with size 5, front 3 and back 1 it
		// copies slots 3, 4, 0.
		while (front != q.back) {
			enumList[i] = q.queue[front];
			front = (front+1)%q.size;
			i++;
		}
		enumIndex = 0;
	}

        public boolean hasMoreElements() {
                return (enumIndex < enumSize);
        }

        /**
         * Past the end, returns null instead of throwing.
         */
        public Object nextElement() {
                Object obj = null;
                if (enumIndex < enumSize) {
                  obj = enumList[enumIndex];
                  enumIndex++;
                }
                return obj;
        }
}
