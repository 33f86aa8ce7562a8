package com.misarel.genlib.util;

/**
 * This class implements a hash table, mapping keys to values.  The
 * methods just mirror the method provided by the "standard java package
 * implementation, except that a long value is used for the key
 * instead of an object.  This allows a fast access method and
 * avoids wrapper objects created as a result of 
 * the normal "Hashtable" method of doing things.  Otherwise, this 
 * class is very similar to the "Hashtable" class, and null
 * values are not allowed.
 */
public final class LongHashtable {
    /**
     * Masking with this clears the sign bit, so the modulo is never negative; key -1 becomes
     * Long.MAX_VALUE before the remainder is taken. Keys that differ only in the sign bit share a
     * bucket and are told apart by the full key comparison.
     */
    private static final long CODE=Long.MAX_VALUE;


	private transient HashEntry[] table;

	private transient int count;

	/**
	 * The count at which the next new key triggers a rehash. 101 buckets at 0.75 give 75.
	 */
	private int threshold;

	private float loadFactor;


    /**
     * Constructs a new, empty hastable with a default capacity
	 * and load factor, which is <code>101</code> and <code>0.75</code>.
     */
	public LongHashtable() {
		this(101,0.75f);
	}


   /**
	* Constructs a new, empty hastable with the specified initial 
	* capacity and default load factor, which is <code>0.75</code>.
	*
	* @param initcap the initial number of buckets
	*/
	public LongHashtable(int initcap) {
		this(initcap,0.75f);
	}

	
   /**
	* Constructs a new, empty hastable with the specified initial 
	* capacity and the specified load factor.
	* 
	* @param initcap the initial number of buckets
	* @param loadfact a number between 0.0 and 1.0, it defines
	* 		 the threshold for rehashing the hashtable into
	* 		 a bigger one.
	* @exception  IllegalArgumentException  if the initial capacity is less
	*               	  than or equal to zero.
	* @exception  IllegalArgumentException  if the load factor is less
	*              	  than or equal to zero.
	*/
    public LongHashtable(int initcap,float loadfact) {
		// Only non-positive values are rejected. A load factor above 1 is accepted and lets chains
		// grow longer before rehashing.
		if( (initcap<=0)||(loadfact<=0.0) )	
			throw new IllegalArgumentException();
			
		this.loadFactor=loadfact;
		
		this.table=new HashEntry[initcap];
		this.threshold=(int)(initcap*loadFactor);
    }
    
    
   /**
	* Returns the number of keys in this hashtable.
	*
	* @return  the number of keys in this hashtable.
	*/
    public int size() {
        return count;
    }
    

   /**
	* Tests if this hashtable maps no keys to values.
	*
	* @return  <code>true</code> if this hashtable contains no entries;
	*          <code>false</code> otherwise.
	*/
    public boolean isEmpty() {
		if( count==0 )
			return true;
			
		return false;
	}
	

	/**
	* Tests if the specified object is a value in this hashtable.
	* This operation is more expensive than the <code>containsKey</code>
	* method.
	*
	* @param   obj   a value to search for.
	* @return  <code>true</code> if and only if the specified object
	*          is a value in this hashtable, as determined by 
	*          reference identity; <code>false</code> otherwise.
	* @exception  NullPointerException  if the value is <code>null</code>.
	* @see     #containsKey(long)
	*/
	public synchronized boolean contains(Object obj) {
		HashEntry tab[]=table;
		
		if( obj==null )
			throw new NullPointerException();

		for( int i=tab.length;i-->0; ) {
			HashEntry e=tab[i];
			
			while(e!=null) {
				// Compares by reference identity, not equals.
				if( e.value==obj )
		   			return true;

		   		e=e.next;
	   	    }
		}
		
		return false;
	}


   /**
	* Tests if the specified key is in this hashtable.
	*
	* @param   key   key to search for.
	* @return  <code>true</code> if and only if the specified key
	*          is a key in this hashtable; <code>false</code> otherwise.
	* @see     #contains(Object)
	*/
	public synchronized boolean containsKey(long key) {
	    HashEntry tab[]=table;
	    int index=(int)((key&CODE)%tab.length);
	    HashEntry e=tab[index];
	    
	    while(e!=null) {
	    	if( e.key==key )
	    		return true;
	    		
	    	e=e.next;
	    }
	    
	    return false;
	}


   /**
	* Returns an array of the hashtable's keys.
	*
	* @return  an array of the hashtable's keys.
	*/
	public synchronized long[] keys() {
		HashEntry[] tab=this.table;
    	HashEntry e;
    	// Sized from count. Order follows bucket, then chain, and changes after a rehash; keys and
    	// elements walk the table the same way, so their indexes match while the table is
    	// unchanged.
    	long[] keys=new long[count];
		int cnt=0;
    	
    	for( int i=0;i<tab.length;i++ ) {
    		e=tab[i];
    		
    		while(e!=null) {
    			keys[cnt++]=e.key;
    			e=e.next;
    		}
    	}

		return keys;
    }


   /**
	* Returns an array of the elements.
	*
	* @return  an array of the values of this hashtable.
	*/
	public synchronized Object[] elements() {
    	HashEntry[] tab=this.table;
        HashEntry e;
        Object[] vals=new Object[count];
        int cnt=0;
        
    	for( int i=0;i<tab.length;i++ ) {
    		e=tab[i];
    		
    		while(e!=null) {
    			vals[cnt++]=e.value;
			e=e.next;
    		}
    	}
    	
    	return vals;
    }


   /**
	* Gets the object associated with the specified key in the hashtable.
	* @param key key for the desired object
	* @return the element for the key or <code>null</code> if the key
	*         	  is not defined in the hash table.
	* @see	   #put(long, Object)
	*/
	public synchronized Object get(long key) {
    	HashEntry tab[]=table;
        int index=(int)((key&CODE)%tab.length);
        HashEntry e=tab[index];
        
        while(e!=null) {
			if( e.key==key )
			    return e.value;

			e=e.next;
	    }

   	    return null;
    }


   /**
	* Puts the key and value into the hashtable.  If an entry with
	* a matching key exists, an the value is replaced with the newly
	* supplied value (no need to call "remove" and then "put" when
	* a value already exists for the key). 
	*
	* @param key the key to put the value
	* @param value the value for the key
	* @return the previous value of the specified key in this hashtable,
	*		  or <code>null</code> if it did not have one.
	* @exception  NullPointerException  if the value is <code>null</code>.
	*/
	public synchronized Object put(long key,Object value) {
    	HashEntry tab[]=table;
        int index=(int)((key&CODE)%tab.length);

        if( value==null )
        	throw new NullPointerException();

		// Replace the value if the key is already in the hashtable.
        HashEntry e=tab[index];
        // An existing key is replaced before the threshold check, so replacing never grows the
        // table.
        while(e!=null) {
			if( e.key==key ) {
				Object old=e.value;
				e.value=value;
				return old;
			}

			e=e.next;
	    }

		// With the defaults, adding the 76th distinct key first rehashes 101 buckets to 203
		// (threshold 152). The recursive call then recomputes the index against the new table.
		if( count>=threshold ) {
			// Rehash the table if the threshold is exceeded.
			rehash();
			
			return put(key,value);
		}

		e=new HashEntry();		

		e.key=key;
		e.value=value;
		// New entries go to the front of their chain.
		e.next=tab[index];
		    
		tab[index]=e;
		count++;

		return null;
    }
    
    
  /**
   * Removes the key (and its corresponding value) from this
   * hashtable. This method does nothing if the key is not in the
   * hashtable.
   *
   * @param   key the key that needs to be removed.
   * @return  the value to which the key had been mapped in this hashtable,
   *          or <code>null</code> if the key did not have a mapping.
   */
   public synchronized Object remove(long key) {
	   HashEntry tab[]=table;
       int index=(int)((key&CODE)%tab.length);
       HashEntry e=tab[index];
       HashEntry prev=null;
       
       while(e!=null) {
		   if( e.key==key ) {
		       if( prev!=null )
			   		prev.next=e.next;
			   else
			   		tab[index]=e.next;

		       count--;

			   return e.value;
		   }

		   prev=e;
		   e=e.next;
	   }
	   
	   return null;
   }


   /**
	* Clears this hashtable so that it contains no keys.
	*/
	public synchronized void clear() {
		HashEntry tab[]=table;
		
		// Capacity is kept; only the entries are dropped.
		for(int index=tab.length;--index>=0;)
	 	   tab[index]=null;

		count=0;
    }


   /**
	* Rehashes the content of the table into a bigger table.
	* This method is called automatically when the hashtable's 
	* size exceeds the threshold.
	*/
	protected void rehash() {
        // Called only from put, which already holds the lock. Capacity grows to 2n+1 and stays
        // odd: 101, 203, 407.
        int oldCapacity=table.length;
        HashEntry[] oldTable=table;
		int newCapacity=oldCapacity*2+1;
		HashEntry[] newTable=new HashEntry[newCapacity];

		threshold=(int)(newCapacity*loadFactor);
		table=newTable;
    
		for( int i=oldCapacity;i-->0; ) {
			HashEntry e,old=oldTable[i];
		    
		    while(old!=null) {
		    	e=old;

			    old=old.next;
    
			    int index=(int)((e.key&CODE)%newCapacity);
			    // Entries are relinked into the new table, not copied.
			    e.next=newTable[index];
			    newTable[index]=e;
			}
	    }
	}
	
	
	/*
	 * Inner-class that represents the real entry for a 
	 * specific hash table position.  The key is used
	 * to test if a row matches, and next links to the
	 * following entry in the same bucket.
	 */
	private final class HashEntry {
	    long key;
	    Object value;
	    HashEntry next;


	    
	    protected Object clone() {
	    	HashEntry entry=new HashEntry();
			entry.key=key;
			entry.value=value;
			entry.next=(next!=null)?((HashEntry)next.clone()):null;
			
			return entry;
		}
	}	

}
