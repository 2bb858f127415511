package EDU.cmu.softagents.util;

import java.awt.List;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A list that shows the labels of objects and keeps the objects behind them.
 */
public class ObjectList extends List {
	/**
	 * An object with its label and whether it is displayed.
	 */
	public class Pair {
		public String label;
		public Object ob;
		public boolean displayed;


		public Pair( String _label, Object _object ) {
			label = _label;
			ob = _object;
			displayed = true;
		}


		/**
		 * Gets the label attribute of the Pair object
		 *
		 * @return   The label value
		 */
		public String label() {
			return label;
		}


		/**
		 * Gets the object attribute of the Pair object
		 *
		 * @return   The object value
		 */
		public Object object() {
			return ob;
		}


		/**
		 * Gets the displayed attribute of the Pair object
		 *
		 * @return   The displayed value
		 */
		public boolean displayed() {
			return displayed;
		}


		/**
		 * Sets the displayed attribute of the Pair object
		 *
		 * @param d  The new displayed value
		 */
		public void setDisplayed( boolean d ) {
			displayed = d;
		}
	}

	public Vector pairs;


	public ObjectList() {
		this( 0, false );
	}


	public ObjectList( int i ) {
		this( i, false );
	}


	public ObjectList( int i, boolean allowed ) {
		super( i, allowed );
		pairs = new Vector();
	}


	public synchronized void addObject( Object object ) {
		addObject( object, true );
	}


	public synchronized void addObject( Object object, int I ) {
		addObject( object, I, true );
	}


	public synchronized void addObject( Object object, boolean display ) {
		String label = getObjectLabel( object );
		Pair pair = new Pair( label, object );
		if ( display ) {
			alphabeticalAddItem( label );
		}
		pair.setDisplayed( display );
		alphabeticalAddElement( pair );
	}


	/**
	 * Inserts the pair into pairs in alphabetical order of its label.
	 */
	public synchronized void alphabeticalAddElement( Pair pair ) {
		if ( pairs.isEmpty() ) {
			pairs.addElement( pair );
			return;
		}
		Pair[] elems = new Pair[pairs.size()];
		pairs.copyInto( elems );

		String newItem = pair.label();
		if ( newItem.compareTo( elems[0].label() ) <= 0 ) {
			pairs.insertElementAt( pair, 0 );
			return;
		}
		if ( elems.length == 1 ) {
			if ( newItem.compareTo( elems[0].label() ) > 0 ) {
				pairs.addElement( pair );
			} else {
				pairs.insertElementAt( pair, 0 );
			}
			return;
		}
		for ( int i = 0; i < elems.length - 1 ; i++ ) {
			if ( newItem.compareTo( elems[i].label() ) >= 0 &&
					newItem.compareTo( elems[i + 1].label() ) < 0 ) {
				pairs.insertElementAt( pair, i + 1 );
				return;
			}
		}
		pairs.addElement( pair );
	}


	/**
	 * Inserts the item into the displayed list in alphabetical order.
	 */
	public synchronized void alphabeticalAddItem( String item ) {
		String[] items = getItems();
		if ( items.length == 0 ) {
			super.add( item );
			return;
		}
		if ( item.compareTo( items[0] ) <= 0 ) {
			super.add( item, 0 );
			return;
		}
		if ( items.length == 1 ) {
			if ( item.compareTo( items[0] ) > 0 ) {
				super.add( item );
			} else {
				super.add( item, 0 );
			}
			return;
		}
		for ( int i = 0; i < items.length - 1 ; i++ ) {
			if ( item.compareTo( items[i] ) >= 0 &&
					item.compareTo( items[i + 1] ) < 0 ) {
				super.add( item, i + 1 );
				return;
			}
		}
		super.add( item );
	}


	public synchronized void addObject( Object object, int I, boolean display ) {
		String label = getObjectLabel( object );
		Pair pair = new Pair( label, object );
		if ( display ) {
			int d = 0;
			for ( int i = 0; i < I; i++ ) {
				if ( ( ( Pair )pairs.elementAt( i ) ).displayed() ) {
					d++;
				}
			}
			super.add( label, d );
		}
		pair.setDisplayed( display );
		pairs.insertElementAt( pair, I );
	}


	public void displayAll() {
		Enumeration e = pairs.elements();
		while ( e.hasMoreElements() ) {
			( ( Pair )e.nextElement() ).setDisplayed( true );
		}
		redisplay();
	}


	public void redisplay() {
		Enumeration e = pairs.elements();
		super.removeAll();
		while ( e.hasMoreElements() ) {
			Pair pair = ( ( Pair )e.nextElement() );
			if ( pair.displayed() ) {
				super.addItem( pair.label() );
			}
		}
	}


	public void setDisplay( Object object, boolean display ) {
		if ( display ) {
			setDisplayOn( object );
		} else {
			setDisplayOff( object );
		}
	}


	public void setDisplayOff( Object object ) {
		Pair pair = findPair( object );
		int dloc = objectDisplayLoc( object );
		if ( dloc != -1 ) {
			super.delItem( dloc );
		}
		pair.setDisplayed( false );
	}


	public void setDisplayOn( Object object ) {
		findPair( object ).setDisplayed( true );
		super.removeAll();
		Enumeration e = pairs.elements();
		while ( e.hasMoreElements() ) {
			Pair pair = ( Pair )e.nextElement();
			if ( pair.displayed() ) {
				super.addItem( pair.label() );
			}
		}
	}


	public void turnDisplay( Object object, boolean display ) {
		findPair( object ).setDisplayed( display );
	}


	Pair findPair( Object object ) {
		Enumeration e = pairs.elements();
		Pair pair;
		while ( e.hasMoreElements() ) {
			pair = ( Pair )e.nextElement();
			if ( object == pair.object() ) {
				return pair;
			}
		}
		return null;
	}


	void removePair( Object object ) {
		Enumeration e = pairs.elements();
		Pair pair;
		while ( e.hasMoreElements() ) {
			pair = ( Pair )e.nextElement();
			if ( pair.object() == object ) {
				pairs.removeElement( pair );
				return;
			}
		}
	}


	public synchronized void delObject( Object obj ) {
		int loc = objectLoc( obj );
		if ( loc != -1 ) {
			int dloc = objectDisplayLoc( obj );
			if ( dloc != -1 ) {
				super.delItem( dloc );
			}
			removePair( obj );
		}
	}


	public synchronized void replaceObject( Object oldObj, Object newObj ) {
		int loc = objectLoc( oldObj );
		int dloc = objectDisplayLoc( oldObj );
		if ( loc != -1 ) {
			if ( dloc != -1 ) {
				super.delItem( dloc );
			}
			removePair( oldObj );
			addObject( newObj, loc, true );
		}
	}


	public synchronized void delItem( int displayIndex ) {
		Object obj = displayedObjectAt( displayIndex );
		super.delItem( displayIndex );
		removePair( obj );
	}


	private Object displayedObjectAt( int index ) {
		int i = 0;
		for ( int j = 0; j < pairs.size(); j++ ) {
			Pair pair = ( Pair )pairs.elementAt( j );
			if ( pair.displayed() ) {
				if ( i == index ) {
					return pair.object();
				}
				i++;
			}
		}
		return null;
	}


	public synchronized void delAll() {
		super.removeAll();
		pairs = new Vector();
	}


	/**
	 * Gets the selectedObject attribute of the ObjectList object
	 *
	 * @return   The selectedObject value
	 */
	public synchronized Object getSelectedObject() {
		int index = super.getSelectedIndex();
		if ( index == -1 ) {
			return null;
		}
		int i = 0;
		Enumeration e = pairs.elements();
		while ( e.hasMoreElements() ) {
			Pair pair = ( Pair )e.nextElement();
			if ( pair.displayed() ) {
				if ( i == index ) {
					return pair.object();
				} else {
					i++;
				}
			}
		}
		return null;
	}


	public boolean isObjectSelected( Object object ) {
		int i = objectDisplayLoc( object );
		if ( i == -1 ) {
			return false;
		}
		return super.isIndexSelected( i );
	}


	int objectLoc( Object obj ) {
		for ( int i = 0; i < pairs.size(); i++ ) {
			if ( ( ( Pair )pairs.elementAt( i ) ).object() == obj ) {
				return i;
			}
		}
		return -1;
	}


	int objectDisplayLoc( Object object ) {
		Pair pair = findPair( object );
		if ( pair != null && pair.displayed() ) {
			for ( int i = 0; i < getItemCount(); i++ ) {
				if ( getItem( i ).equals( pair.label ) ) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}


	public synchronized void makeObjectVisisble( Object object ) {
		int i = objectDisplayLoc( object );
		if ( i != -1 ) {
			super.makeVisible( i );
		}
	}


	public synchronized void deselect( Object object ) {
		int i = objectDisplayLoc( object );
		if ( i != -1 ) {
			super.deselect( i );
		}
	}


	public synchronized void select( Object object ) {
		int i = objectDisplayLoc( object );
		if ( i != -1 ) {
			super.select( i );
		}
	}


	/**
	 * Gets the objectLabel attribute of the ObjectList object
	 *
	 * @return        The objectLabel value
	 */
	public String getObjectLabel( Object object ) {
		return object.toString();
	}

	/**
	 * Selects the first item starting with str, or deselects the current one.
	 */
	public void findMatch( String str ) {
		String[] objs = getItems();
		int selIndex;

		// if the item is already selected then ignore it
		selIndex = getSelectedIndex();
		if ( selIndex != -1 && str.equals( getItem( selIndex ) ) ) {
			return;
		}

		// go through the items looking for the one that starts the same.
		for ( int i = 0; i < objs.length ; i++ ) {
			if ( objs[i].startsWith( str ) ) {
				// make it visible and select it
				makeVisible( i );
				select( i );
				return;
			}
		}

		// otherwise, if something is selected, deselect it
		selIndex = getSelectedIndex();
		if ( selIndex != -1 ) {
			deselect( selIndex );
		}
	}


	/**
	 * Gets the objects attribute of the ObjectList object
	 *
	 * @return   The objects value
	 */
	public Object[] getObjects() {
		Object[] obs = new Object[pairs.size()];
		for ( int i = 0; i < pairs.size(); i++ ) {
			obs[i] = ( ( Pair )pairs.elementAt( i ) ).object();
		}
		return obs;
	}
}
